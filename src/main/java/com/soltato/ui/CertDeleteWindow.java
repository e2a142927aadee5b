/*
 * Shows a confirmation panel for deleting one selected certificate, held either in disk storage
 * behind a CertStoreList or on a security token behind a PKCS11Wrapper. When the user confirms, it
 * deletes the certificate through IndividualProcess. One of two constructors stores the source and
 * the selection. initialize then loads the X509 certificate and builds the panel, and the button
 * listeners run the deletion and dispose the enclosing dialog. Whether the location name contains
 * "보안토큰" chooses the token path or the disk path, both when the certificate is loaded and when it
 * is deleted. The caller reads getOkState afterwards to learn whether a deletion succeeded.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStoreList;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.process.IndividualProcess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel whose fields are filled in two stages: the constructor only stores its arguments, and
 * initialize must run before the panel is shown, because the label builders and the action
 * listeners rely on individualProcess, x509Cert and msgWindow.
 */
public class CertDeleteWindow extends MPanel {
    
    private static final long serialVersionUID = 1L;

    // GUI 항목
    private JPanel jContentPane = null;
    private JPanel certInfoJPanel = null;
    private JPanel labelJPanel = null;
    private JPanel buttonJPanel = null;
    private JButton okJButton = null;
    private JButton cancleJButton = null;
    private JLabel subjectNameJLabel = null;
    private JLabel issureNameJLabel = null;
    private JLabel certPolicyJLabel = null;
    private JLabel nextUpdateJLabel = null;
    private JLabel locationJLabel = null;
    private JLabel stringJLabel = null;
    private JLabel stringJLabel1 = null;
    
    // 변수
    private int X;
    /**
     * X and Y are the top-left position later passed to setBounds together with the fixed 300 by
     * 215 size.
     */
    private int Y;
    /**
     * Shown in the location label and searched for "보안토큰" to choose between the token path and the
     * disk path.
     */
    private String chooseDiskName;
    private IndividualProcess individualProcess;
    CertDeleteWindow certDeleteWindow;
    /**
     * Starts false and becomes true only after deleteCertNKey returns without throwing; cancelling
     * or any failure leaves it false.
     */
    private boolean okState;
    private X509Certificate x509Cert;     
    /**
     * Set only by the token constructor; it stays null on the disk path.
     */
    private PKCS11Wrapper pkcs11;
    /**
     * Index 0 holds an Integer that picks the certificate: an int slot for the token lookup, or a
     * CertBag key in certList. On the disk path, index 1 holds an Integer whose value 1 selects
     * the confirmation text that offers to delete the encryption certificate as well.
     */
    private Object []certBagInfo;
    /**
     * Set only by the token constructor and passed to deleteCertNKey, which may reject it with
     * CheckPINException.
     */
    private String pinNumber;
    /**
     * Set only by the disk constructor; the token path never reads it.
     */
    private CertStoreList certList;
    MessageWindow msgWindow; 
    /**
     * Cached dialog used as the parent of the wrong-PIN message.
     */
    private Window thisJDialog;
        
    //하드디스크, 이동식 디스크용 생성자
    public CertDeleteWindow(int x, int y, CertStoreList oCertStoreList, Object []certBagInfoList, String name) throws Exception {
        // Leaves pkcs11 and pinNumber null, so name must not contain "보안토큰", or initialize will
        // take the token branch with a null wrapper.
        this.X = x;
        this.Y = y;        
        this.chooseDiskName = name;
        this.certList = oCertStoreList;
        this.certBagInfo = certBagInfoList;    
    }
    //보안토큰용 생성자
    public CertDeleteWindow(int x, int y, PKCS11Wrapper pkcs11, Object []certBagInfoList, String pinNumber, String name) throws Exception {
        // Leaves certList null, so name is expected to contain "보안토큰" and select the token branch.
        this.X = x;
        this.Y = y;        
        this.pkcs11 = pkcs11;
        this.pinNumber = pinNumber;
        this.chooseDiskName = name;
        this.certBagInfo = certBagInfoList;    
    }
    
    /**
     * Loads the certificate before building any label, because every label getter except the
     * location label reads x509Cert. If the lookup or a label throws, the exception leaves this
     * method and the panel is only partly built.
     */
    public void initialize() throws Exception {        
        this.individualProcess = new IndividualProcess();
        // A non-Integer value at certBagInfo[0] fails this cast with ClassCastException, and
        // nothing here catches it.
        if(this.chooseDiskName.indexOf("보안토큰") > -1)        
            this.x509Cert = this.individualProcess.getX509Certificate(this.pkcs11, ((Integer)this.certBagInfo[0]).intValue());                
        else
            this.x509Cert = this.individualProcess.getX509Certificate(this.certList, this.certBagInfo);
        this.setBounds(new Rectangle(this.X, this.Y, 300, 215));
        this.thisJDialog = this.getCurrentJDialog();
        // Temporary border; getJContentPane, called two lines below, replaces it with a 7-pixel
        // empty border.
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0)); 
        this.getJContentPane();
        this.certDeleteWindow = this;
        // Created last and used only by the action listeners to report deletion errors.
        this.msgWindow=new MessageWindow(this.getCurrentJDialog());
    }
    
    /**
     * Despite its name this returns nothing; it lays out the panel itself: certificate details at
     * the top, the two prompt lines in the middle and the buttons at the bottom, separated by 7
     * pixels vertically.
     */
    private void getJContentPane() throws Exception {
        this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7)); 
        this.setLayout(new BorderLayout(0,7));
        this.add(this.getCertInfoJPanel(), BorderLayout.NORTH);          
        this.add(this.getLabelJPanel(), BorderLayout.CENTER);
        this.add(this.getButtonJPanel(), BorderLayout.SOUTH);         
    }
    
    /**
     * Built once and cached. Each detail label gets its own row, 0 to 4 in the order subject,
     * issuer, validity, policy and location, and fills its cell so the texts line up on the left
     * edge of the titled box.
     */
    private JPanel getCertInfoJPanel() throws Exception {
        if(this.certInfoJPanel == null) {            
            GridBagConstraints subjectNameConstraints = new GridBagConstraints();
            subjectNameConstraints.gridx = 0;
            subjectNameConstraints.gridy = 0;
            subjectNameConstraints.fill = GridBagConstraints.BOTH;
            
            GridBagConstraints issureNameConstraints = new GridBagConstraints();
            issureNameConstraints.gridx = 0;
            issureNameConstraints.gridy = 1;
            issureNameConstraints.fill = GridBagConstraints.BOTH;            

            GridBagConstraints nextUpdateConstraints = new GridBagConstraints();
            nextUpdateConstraints.gridx = 0;
            nextUpdateConstraints.gridy = 2;
            nextUpdateConstraints.fill = GridBagConstraints.BOTH;
            
            GridBagConstraints certPolicyConstraints = new GridBagConstraints();
            certPolicyConstraints.gridx = 0;
            certPolicyConstraints.gridy = 3;
            certPolicyConstraints.fill = GridBagConstraints.BOTH;
            
            GridBagConstraints locationConstraints = new GridBagConstraints();
            locationConstraints.gridx = 0;
            locationConstraints.gridy = 4;
            locationConstraints.fill = GridBagConstraints.BOTH;
            
            this.certInfoJPanel = new JPanel();
            this.certInfoJPanel.setBorder(BorderFactory.createTitledBorder(null, "인증서 정보", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12), java.awt.Color.black)); 
            this.certInfoJPanel.setPreferredSize(new Dimension(250, 107));
            this.certInfoJPanel.setLayout(new GridBagLayout());
            this.certInfoJPanel.add(this.getSubjectNameJLabel(), subjectNameConstraints);
            this.certInfoJPanel.add(this.getIssureNameJLabel(), issureNameConstraints);
            this.certInfoJPanel.add(this.getNextUpdateJLabel(), nextUpdateConstraints);
            this.certInfoJPanel.add(this.getCertPolicyJLabel(), certPolicyConstraints);
            this.certInfoJPanel.add(this.getLocationJLabel(), locationConstraints);            
        }
        return this.certInfoJPanel;
    }
    /**
     * If the subject lookup throws, the label keeps only its prefix and the exception is rethrown.
     * Because the field is already non-null, a later call returns that prefix-only label instead
     * of retrying. The issuer, validity and policy getters follow the same pattern.
     */
    private JLabel getSubjectNameJLabel() throws Exception {
        
        if(this.subjectNameJLabel == null) {
            this.subjectNameJLabel = new JLabel();
            try {
                this.subjectNameJLabel.setText("소유자명 : "+this.individualProcess.getSubjectName(this.x509Cert));
            }catch(Exception e) {
                this.subjectNameJLabel.setText("소유자명 : ");
                throw e;
            }
            this.subjectNameJLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.subjectNameJLabel.setPreferredSize(new Dimension(258, 15));
        }
        return this.subjectNameJLabel;
    }
    
    private JLabel getIssureNameJLabel() throws Exception {
        
        if(this.issureNameJLabel == null) {
            this.issureNameJLabel = new JLabel();
            try {
                this.issureNameJLabel.setText("발급기관 : "+this.individualProcess.getIssureName(this.x509Cert));
            }catch(Exception e) {
                this.issureNameJLabel.setText("발급기관 : ");
                throw e;
            }
            this.issureNameJLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.issureNameJLabel.setPreferredSize(new Dimension(258, 15));
        }    
        return this.issureNameJLabel;
    }

    private JLabel getNextUpdateJLabel() throws Exception {
        
        if(this.nextUpdateJLabel == null) {
            this.nextUpdateJLabel = new JLabel();
            try {
                // Builds the text as the notBefore date, the word "부터", and then the notAfter
                // date, both taken from static IndividualProcess helpers.
                this.nextUpdateJLabel.setText("유효기간 : "+ IndividualProcess.getNotBeforeDateString(this.x509Cert) +  " 부터 " +  IndividualProcess.getNotAfterDateString(this.x509Cert));
            }catch(Exception e) {
                this.nextUpdateJLabel.setText("유효기간 : ");
                throw e;
            }
            this.nextUpdateJLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.nextUpdateJLabel.setPreferredSize(new Dimension(258, 15));
        }    
        return this.nextUpdateJLabel;
    }
    
    private JLabel getCertPolicyJLabel() throws Exception {
        
        if(this.certPolicyJLabel == null) {                
            this.certPolicyJLabel = new JLabel();
            try {
                this.certPolicyJLabel.setText(" 구    분  : "+this.individualProcess.getCertPolicyString(this.x509Cert));
            }catch(Exception e) {
                this.certPolicyJLabel.setText(" 구    분  : ");
                throw e;
            }
            this.certPolicyJLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.certPolicyJLabel.setPreferredSize(new Dimension(258, 15));
        }    
        return this.certPolicyJLabel;
    }
    
    /**
     * Cannot fail on the certificate because it only shows chooseDiskName, although it still
     * declares Exception.
     */
    private JLabel getLocationJLabel() throws Exception {
        
        if(this.locationJLabel == null) {                
            this.locationJLabel = new JLabel();
            this.locationJLabel.setText(" 위    치  : "+this.chooseDiskName);            
            this.locationJLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.locationJLabel.setPreferredSize(new Dimension(258, 15));
        }    
        return this.locationJLabel;
    }
    
    private JPanel getLabelJPanel() {
        
        if(this.labelJPanel == null) {
            this.labelJPanel = new JPanel();
            this.labelJPanel.setLayout(new BorderLayout());
            this.labelJPanel.add(this.getStringJLabel(), BorderLayout.NORTH);
            this.labelJPanel.add(this.getStringJLabel1(), BorderLayout.CENTER);            
        }
        return this.labelJPanel;
    }
    
    private JLabel getStringJLabel() {
        
        if(this.stringJLabel == null) {
            this.stringJLabel = new JLabel();
            this.stringJLabel.setText("선택된 인증서를 삭제합니다.");                
            this.stringJLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return this.stringJLabel;
    }

    private JLabel getStringJLabel1() {
        
        if(this.stringJLabel1 == null) {
            this.stringJLabel1 = new JLabel();
            this.stringJLabel1.setText("인증서를 삭제하시겠습니까?");                
            this.stringJLabel1.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return this.stringJLabel1;
    }
    
    /**
     * The listeners are attached here, after getOKJButton and getCancleJButton have created the
     * buttons, so the fields read on the next lines are non-null. The null check ensures each
     * button gets only one listener even if this method runs again.
     */
    private JPanel getButtonJPanel() {
        
        if(this.buttonJPanel == null) {
            GridBagConstraints okConstraints = new GridBagConstraints();
            okConstraints.gridx = 0;
            okConstraints.gridy = 0;
            // ipadx 36 and ipady 7 enlarge each button beyond its 78 by 20 preferred size, giving
            // about 114 by 27 pixels.
            okConstraints.ipadx = 36;
            okConstraints.ipady = 7;
            
            GridBagConstraints cancleConstraints = new GridBagConstraints();
            cancleConstraints.gridx = 1;
            cancleConstraints.gridy = 0;
            cancleConstraints.ipadx = 36;
            cancleConstraints.ipady = 7;
            
            this.buttonJPanel = new JPanel();
            this.buttonJPanel.setLayout(new GridBagLayout());
            this.buttonJPanel.add(this.getOKJButton(), okConstraints);
            this.buttonJPanel.add(this.getCancleJButton(), cancleConstraints);            
            this.okJButton.addActionListener(new okAction());    
            this.cancleJButton.addActionListener(new cancelAction());
        }
        return this.buttonJPanel;
    }
    
    private JButton getOKJButton() {
        
        if(this.okJButton == null) {                
            this.okJButton = new JButton();
            this.okJButton.setHorizontalAlignment(SwingConstants.CENTER);
            this.okJButton.setText("삭  제");                
            this.okJButton.setPreferredSize(new Dimension(78, 20));
            this.okJButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.okJButton.setBorder(new javax.swing.border.BevelBorder(BevelBorder.RAISED));
                
        }    
        return this.okJButton;
    }
    
    private JButton getCancleJButton() {
        
        if(this.cancleJButton == null) {                
            this.cancleJButton = new JButton();
            this.cancleJButton.setHorizontalAlignment(SwingConstants.CENTER);
            this.cancleJButton.setText("취  소");                
            this.cancleJButton.setPreferredSize(new Dimension(78, 20));
            this.cancleJButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            this.cancleJButton.setBorder(new javax.swing.border.BevelBorder(BevelBorder.RAISED));            
        }    
        return this.cancleJButton;
    }

    /**
     * Closes the enclosing dialog without deleting anything, so getOkState still returns false.
     */
    class cancelAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            getCurrentJDialog().dispose();            
        }         
    }

    /**
     * Runs the deletion when the delete button is pressed. The dialog closes only on success; on
     * any exception it stays open so the user can retry or cancel.
     */
    class okAction implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            
            AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
            
            // On the token path only the PIN is passed to deleteCertNKey, so the certificate it
            // removes depends on state held inside individualProcess.
            if(chooseDiskName.indexOf("보안토큰") > -1) {
                try {
                    individualProcess.deleteCertNKey(pinNumber);
                    okState = true; 
                    getCurrentJDialog().dispose();
                }catch(CheckPINException pinEx){
                    oAccessControllerMap.showMessageDialog(thisJDialog, "보안토큰  비밀번호가 다릅니다.", "", JOptionPane.INFORMATION_MESSAGE);
                }catch(Exception exc) {
                    exc.printStackTrace();
                    msgWindow.showInfoMsgDialog(StringValueMng.getMessage("ActionErrorMsg")+StringValueMng.getMessage("DeleteCertError"),JOptionPane.ERROR_MESSAGE);
                }
            }else {
                try {
                    CertBag certBag = certList.getCertBag((Integer)certBagInfo[0]);
                    // The extra prompt appears only when the bag holds both a sign-encrypted
                    // private key and a KM-encrypted private key. Otherwise the delete call is
                    // made with false and the user is not asked.
                    if(certBag.getByteSignEncPriKey() != null && certBag.getKMEncPriKey() != null) { 
                        boolean isMoreCert = false;                
                        Object[] options = { "네", "아니오" };
                        int result;
                        // certBagInfo[1] equal to 1 asks whether to delete the encryption
                        // certificate too; any other value asks whether to delete the signing
                        // certificate too.
                        if(((Integer)certBagInfo[1]).intValue() == 1)
                            result = oAccessControllerMap.showConfirmDialog(certDeleteWindow, "서명용인증서 이외에 암호화용 인증서도 있습니다.\n암호화용인증서도 함께 삭제하시겠습니까?", "삭제 메시지", JOptionPane.YES_NO_OPTION);
                        else
                            result = oAccessControllerMap.showConfirmDialog(certDeleteWindow, "암호화용인증서 이외에 서명용 인증서도 있습니다.\n서명용인증서도 함께 삭제하시겠습니까?", "삭제 메시지", JOptionPane.YES_NO_OPTION);
                            
                            // true reaches deleteCertNKey only on YES_OPTION; any other result
                            // from the confirm dialog, such as NO, takes the false branch and
                            // still deletes.
                            if(result == JOptionPane.YES_OPTION) {            
                                individualProcess.deleteCertNKey(certList, certBagInfo, true);
                            }else {
                                individualProcess.deleteCertNKey(certList, certBagInfo, false);
                            }
                    }else {
                        individualProcess.deleteCertNKey(certList, certBagInfo, false);                                                
                    }
                    // Reached only when deleteCertNKey returned normally, so okState reports a
                    // completed deletion to the caller.
                    okState = true; 
                    getCurrentJDialog().dispose();
                }catch(Exception ex) {
                    ex.printStackTrace();
                    msgWindow.showInfoMsgDialog(StringValueMng.getMessage("ActionErrorMsg")+StringValueMng.getMessage("DeleteCertError"),JOptionPane.ERROR_MESSAGE);
                }            
            }
        }
    }

    /**
     * Repeats the okAction deletion flow on the release of any key, since the event's key code is
     * never checked.
     */
    class deleteAction implements KeyListener{
        public void keyReleased(KeyEvent e) {
            
            AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
            
            if(chooseDiskName.indexOf("보안토큰") > -1) {
                        
                try {
                     individualProcess.deleteCertNKey(pinNumber);
                     okState = true; 
                     getCurrentJDialog().dispose();
                }catch(CheckPINException pinEx){
                    oAccessControllerMap.showMessageDialog(thisJDialog, "보안토큰  비밀번호가 다릅니다.", "", JOptionPane.INFORMATION_MESSAGE);
                }catch(Exception exc) {
                    exc.printStackTrace();
                    msgWindow.showInfoMsgDialog(StringValueMng.getMessage("ActionErrorMsg")+StringValueMng.getMessage("DeleteCertError"),JOptionPane.ERROR_MESSAGE);
                }
                
            }else {

                try {
                    CertBag certBag = certList.getCertBag((Integer)certBagInfo[0]);
                    // This check differs from okAction: it looks for both a signing certificate
                    // and a KM certificate in the bag, not their encrypted private keys.
                    if(certBag.getSignCert() != null && certBag.getKMCert() != null) {                 
                            Object[] options = { "네", "아니오" };
                            int result;
                            if(((Integer)certBagInfo[1]).intValue() == 1) {
                                result = oAccessControllerMap.showConfirmDialog(certDeleteWindow, "서명용인증서 이외에 암호화용 인증서도 있습니다.\n암호화용인증서도 함께 삭제하시겠습니까?", "삭제 메시지", JOptionPane.YES_NO_OPTION);
                            }else {
                                result = oAccessControllerMap.showConfirmDialog(certDeleteWindow, "암호화용인증서 이외에 서명용 인증서도 있습니다.\n서명용인증서도 함께 삭제하시겠습니까?", "삭제 메시지", JOptionPane.YES_NO_OPTION);
                            }
                            
                            if(result == JOptionPane.YES_OPTION) {            
                                individualProcess.deleteCertNKey(certList, certBagInfo, true);
                            }else {
                                individualProcess.deleteCertNKey(certList, certBagInfo, false);
                            }
                    }else {
                        individualProcess.deleteCertNKey(certList, certBagInfo, false);                                                
                    }
                    // As in okAction, okState is set and the dialog disposed only after a deletion
                    // that did not throw.
                    okState = true; 
                    getCurrentJDialog().dispose();
                }catch(Exception ex) {
                    ex.printStackTrace();
                    msgWindow.showInfoMsgDialog(StringValueMng.getMessage("ActionErrorMsg")+StringValueMng.getMessage("DeleteCertError"), JOptionPane.ERROR_MESSAGE);
                }            
            }
        }
        public void keyTyped(KeyEvent e) {}
        public void keyPressed(KeyEvent e) {}
    }
    
    /**
     * Meaningful once the dialog has closed: true means deleteCertNKey succeeded, and false covers
     * cancelling as well as a failed attempt.
     */
    public boolean getOkState() {
        return this.okState;
    }        
}
