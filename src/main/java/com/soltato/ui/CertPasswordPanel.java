package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.ui.certificate.CertificateManager;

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
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;

/**
 * 인증서 비밀번호와 주민등록(사업자등록)번호를 입력 받아 본인확인을 하는 클래스
 *
 */
public final class CertPasswordPanel extends MPanel {

    /* Instance Field Area */
    private int x = 0;                                //창 X위치

    private int y = 0;                                //창 Y위치

    /**
     * Set only by the constructor. It picks which bag the check uses, whether the password field
     * can be edited, and whether a password is asked for at all.
     */
    private boolean pkcs11 = false;                   //PKCS#11 토큰사용유무

    
    private JPanel buttonPanel = null;                //버튼패널

    private JPanel juminFieldPanel = null;            //주민번호 입력창패널

    private JPanel certPasswordPanel = null;          //인증서 비밀번호 패널

    private JPanel passwordArea = null;               //비밀번호 입력영역패널

    private JPanel noticePanel = null;                //안내메시지 패널

    private JPanel juminNoPanel = null;               //주민번호 입력패널

    private JPanel juminNoArea = null;                //주민번호 입력영역패널

    private JPanel passwordFieldPanel = null;         //비밀번호 입력창 패널

    private JTextArea noticeText = null;              //안내메세지 영역

    private JLabel juminLabel = null;                 //주민번호 입력라벨

    private JLabel certNoticeLabel = null;            //안내메세지 라벨

    private JLabel tokenNoticeLabel = null;           //안내메세지 라벨

    private JLabel passwordLabel = null;              //비밀번호 입력라벨

    private JTextField juminField = null;               //주민번호 입력창

    private JPasswordField passwordField = null;        //비밀번호 입력창

    private JButton verifyButton = null;              //검증버튼

    private JButton cancelButton = null;              //취소버튼

    /**
     * Set only by the file-based constructor. It stays null when the PKCS#11 constructor is used.
     */
    private CertBag certBag;                  //사용자 인증서
    
    /**
     * Set only by the PKCS#11 constructor. It stays null when the file-based constructor is used.
     */
    private PKCS11CertBag pkcs11CertBag;           //PKCS#11 인증서
    
    private CertificateManager verifier;          //인증서 확인 클래스

    /**
     * Becomes true only after a successful PKCS#11 check. Cancel sets it back to false.
     */
    private boolean verified = false;             //검증여부의 대한 boolean값 변수

    /**
     * Stays null until initialize() runs, so initialize() must be called before any button or
     * Enter key handler fires.
     */
    private AccessControllerMap accessControllerMap;

    /**
     * Captured once in initialize(). Every result dialog is shown against this window.
     */
    private Window parentWindow;


    /**
     * 생성자.
     *
     * @param xLocation X위치
     * @param yLocation Y위치
     */
    public CertPasswordPanel(int xLocation, int yLocation,CertBag cert_bag) {
        x = xLocation;
        y = yLocation;
        // The password branch of the check reads certBag and the password field. pkcs11CertBag is
        // not touched here.
        pkcs11 = false;
		certBag = cert_bag;
    }

    public CertPasswordPanel(int xLocation, int yLocation,PKCS11CertBag cert_bag) {
        x = xLocation;
        y = yLocation;
        // In this mode only the registration number is checked. The password field is made
        // read-only when it is built.
        pkcs11 = true;
        pkcs11CertBag = cert_bag;
    }

    /**
     * 화면구성 메소드.
     */
    public void initialize() {

    	accessControllerMap = AccessControllerMap.getInstance();

        // Fixed bounds of 340 by 310 at the given location, sized to fit the three stacked panels
        // below.
        this.setBounds(new Rectangle(x, y, 340, 310));
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        parentWindow = getCurrentJDialog();

        // This replaces the zero-width border set above, leaving a 7-pixel margin on every side.
        this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        this.setLayout(new BorderLayout(0, 7));
        // Order of add calls does not matter here. BorderLayout places each panel by its region,
        // with a 7-pixel vertical gap between them.
        this.add(getCertPasswordPanel(), BorderLayout.NORTH);//인증서 비밀번호 패널 추가
        this.add(getJuminNoPanel(), BorderLayout.CENTER);//주민번호 입력 패널 추가
        this.add(getButtonPanel(), BorderLayout.SOUTH); //버튼패널 추가
    }

    /**
     * 인증서 비밀번호 패널
     * @return JPanel 인증서 비밀번호 패널
     */
    private JPanel getCertPasswordPanel() {
        // Like the other getters below, this builds the component once. Later calls return the
        // same instance.
        if (certPasswordPanel == null) {
            //패널 생성
            certPasswordPanel = new JPanel();
            //기본폰트사이즈 추가
             certPasswordPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " 인증서 비밀번호 ",0,0, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12)));
            //비밀번호 입력 영역 패널 추가
            certPasswordPanel.add(getPasswordArea());
        }
        return certPasswordPanel;
    }

    /**
     * 비밀번호 입력영역 패널
     * @return JPanel 비밀번호 입력영역 패널
     */
    private JPanel getPasswordArea() {
        if (passwordArea == null) {
            //패널 생성
            passwordArea = new JPanel();
            //화면여백설정
            passwordArea.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
            //화면크기설정
           passwordArea.setPreferredSize(new Dimension(312, 58));
            //Layout설정
            passwordArea.setLayout(new BorderLayout(0, 2));
            //안내메세지 영역 패널추가
            passwordArea.add(getNoticePanel(), BorderLayout.NORTH);
            //비밀번호 입력창 패널추가
            passwordArea.add(getPasswordFieldPanel(), BorderLayout.SOUTH);
        }
        return passwordArea;
    }

    /**
     * 안내메세지 영역 패널
     * @return JPanel 안내메세지 영역 패널
     */
    private JPanel getNoticePanel() {
        if (noticePanel == null) {
            //패널 생성
            noticePanel = new JPanel();
            //Layout설정
            noticePanel.setLayout(new BorderLayout());
            //안내 메세지 추가
            noticePanel.add(getCertNoticeLabel(), BorderLayout.NORTH);
            //안내 메세지 추가
            noticePanel.add(getTokenNoticeLabel(), BorderLayout.SOUTH);
        }
        return noticePanel;
    }

    /**
     * 비밀번호 입력창 패널
     * @return JPanel 비밀번호 입력창 패널
     */
    private JPanel getPasswordFieldPanel() {
        if (passwordFieldPanel == null) {
            //GridBagConstraints 생성
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            //Grid x,y값 설정
            gridBagConstraints.gridx = 0;
            // Label in column 0 and field in column 1 of the same row, so the label sits to the
            // left of the field.
            gridBagConstraints.gridy = 0;

            //GridBagConstraints 설정값 정의
            gridBagConstraints.fill = GridBagConstraints.BOTH;

            //GridBagConstraints 생성
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

            //Grid x,y값 설정
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 0;

            //GridBagConstraints 설정값 정의
            gridBagConstraints1.fill = GridBagConstraints.BOTH;

            //패널 생성
            passwordFieldPanel = new JPanel();
            //Layout 설정
            passwordFieldPanel.setLayout(new GridBagLayout());
            //비밀번호 입력 라벨추가
            passwordFieldPanel.add(getPasswordLabel(), gridBagConstraints);
            //비밀번호 입력창추가
            passwordFieldPanel.add(getPasswordField(), gridBagConstraints1);
        }
        return passwordFieldPanel;
    }

    /**
     * 안내메세지 라벨
     * @return JLabel 안내메세지 라벨
     */
    private JLabel getCertNoticeLabel() {
        if (certNoticeLabel == null) {
            //라벨 생성
            certNoticeLabel = new JLabel();
            //초기값 설정
            certNoticeLabel.setText("인증서 비밀번호를 입력하십시오.");
            //기본폰트사이즈 추가
            certNoticeLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return certNoticeLabel;
    }

    /**
     * 안내메세지 라벨
     * @return JLabel 안내메세지 라벨
     */
    private JLabel getTokenNoticeLabel() {
        if (tokenNoticeLabel == null) {
            //라벨 생성
            tokenNoticeLabel = new JLabel();
            //초기값 설정
            tokenNoticeLabel.setText("(보안토큰 사용시 비밀번호를 입력하지 마십시오.)");
            //기본폰트사이즈 추가
            tokenNoticeLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return tokenNoticeLabel;
    }

    /**
     * 비밀번호 입력라벨
     * @return JLabel 비밀번호 입력라벨
     */
    private JLabel getPasswordLabel() {
        if (passwordLabel == null) {
            //라벨 생성
            passwordLabel = new JLabel();
            //초기값 설정
            passwordLabel.setText("비밀번호 ");
            //초기 싸이즈 설정
            passwordLabel.setPreferredSize(new Dimension(65, 23));
            //기본폰트사이즈 추가
            passwordLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return passwordLabel;
    }

    /**
     * 비밀번호 입력창
     * @return JPasswordField 비밀번호 입력창
     */
    private JPasswordField getPasswordField() {
        if (passwordField == null) {
            //텍스트 필드 생성
            passwordField = new JPasswordField();
            //초기 싸이즈 설정
            passwordField.setPreferredSize(new Dimension(230, 23));
            //텍스트 박스 경계선 설정
            passwordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
        }

        //pkcs11인경우 텍스트 필드 Disable
        if (pkcs11) {
            passwordField.setEditable(false);
        }

        return passwordField;
    }

    /**
     * 주민번호입력패널
     * @return JPanel 주민번호입력패널
     */
    private JPanel getJuminNoPanel() {
        if (juminNoPanel == null) {
            //패널 생성
            juminNoPanel = new JPanel();
            //기본폰트 및 타이틀 설정
            juminNoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " 주민등록(사업자등록)번호 ",0,0, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12)));
            //주민번호 입력영역 패널
            juminNoPanel.add(getJuminNoArea());
        }
        return juminNoPanel;
    }

    /**
     * 주민번호 입력영역 패널
     * @return JPanel 주민번호 입력영역 패널
     */
    private JPanel getJuminNoArea() {
        if (juminNoArea == null) {
            //패널 생성
            juminNoArea = new JPanel();
            //Layout 설정
            juminNoArea.setLayout(new BorderLayout());
            //여백 설정
            juminNoArea.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
           //크기 설정
            juminNoArea.setPreferredSize(new Dimension(312, 100));
            //주민번호 입력 안내영역 추가
            juminNoArea.add(getNoticeText(), BorderLayout.NORTH);
            //주민번호 입력 영역 추가
            juminNoArea.add(getJuminFieldPanel(), BorderLayout.CENTER);
         }
        return juminNoArea;
    }

    /**
     * 주민번호 입력 안내영역
     * @return JTextArea 주민번호 입력 안내영역
     */
    private JTextArea getNoticeText() {
        if (noticeText == null) {
            //안내 영역 생성
            noticeText = new JTextArea();
            //초기값 설정
            noticeText.setText("인증서 소유자 확인을 위한 주민등록(사업자 등록)번호를 입력하십시오. "+"\n"+
            		"(공백이나 -없이 숫자만 입력하십시오.)");
            //크기 설정
            noticeText.setPreferredSize(new Dimension(312, 55));
        }
        // These settings are applied on every call, not only when the text area is first created.
        noticeText.setLineWrap(true);
        //백그라운드 색설정
        noticeText.setBackground(new Color(238, 238, 238));
        //안내 입력창 수정불허
        noticeText.setEditable(false);
        return noticeText;
    }

    /**
     * 주민번호 입력 패널
     * @return JPanel 주민번호 입력 패널
     */
    private JPanel getJuminFieldPanel() {
        if (juminFieldPanel == null) {
            //패널 생성
            juminFieldPanel = new JPanel();
            //Layout 설정
            juminFieldPanel.setLayout(new BorderLayout());
           //주민번호 입력라벨 추가
            juminFieldPanel.add(getJuminLabel(), BorderLayout.NORTH);
            //주민번호 입력창 추가
            juminFieldPanel.add(getJuminField(), BorderLayout.SOUTH);
        }
        return juminFieldPanel;
    }

    /**
     * 주민번호 입력라벨
     * @return JLabel 주민번호 입력라벨
     */
    private JLabel getJuminLabel() {
        if (juminLabel == null) {
            //라벨생성
            juminLabel = new JLabel();
            //크기설정
            juminLabel.setPreferredSize(new Dimension(286, 23));
            //초기 값설정
            juminLabel.setText("주민등록(사업자등록)번호 ");
           //기본폰트사이즈 추가
            juminLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
        }
        return juminLabel;
    }

    /**
     * 주민번호 입력창
     * @return JTextField 주민번호 입력창
     */
    private JTextField getJuminField() {
        if (juminField == null) {
            //텍스트 필드 생성
            juminField = new JTextField();
            //크기설정
           juminField.setPreferredSize(new Dimension(286, 23));
            //테두리 경계선 설정
            juminField.setBorder(new BevelBorder(BevelBorder.LOWERED));
        }
        // Pressing Enter in this field runs the same check as the verify button.
        juminField.addKeyListener( new EnterKeyListener());
        return juminField;
    }

    /**
     * 버튼패널
     * @return JPanel 버튼패널
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
        	GridBagConstraints gridBagConstraints = new GridBagConstraints();
        	gridBagConstraints.gridx = 0;
        	gridBagConstraints.gridy = 0;
        	// GridBagLayout adds ipadx and ipady to the preferred size. A 78 by 20 button is laid
        	// out about 114 by 27.
        	gridBagConstraints.ipadx = 36;
        	gridBagConstraints.ipady = 7;

        	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        	gridBagConstraints1.gridx = 1;
        	gridBagConstraints1.gridy = 0;
        	gridBagConstraints1.ipadx = 36;
        	gridBagConstraints1.ipady = 7;

            //패널 생성
            buttonPanel = new JPanel();
            //레이아웃 설정
            buttonPanel.setLayout(new GridBagLayout());
            //버튼 추가
            buttonPanel.add(getVerifyButton(), gridBagConstraints);
            //버튼 추가
            buttonPanel.add(getCancelButton(), gridBagConstraints1);
            //이벤트 리스너추가
            verifyButton.addActionListener(new VerifyListener());
            //이벤트 리스너추가
            cancelButton.addActionListener(new CancelListener());
        }
        return buttonPanel;
    }

    /**
     * 검증버튼
     * @return JButton 검증버튼
     */
    private JButton getVerifyButton() {
        if (verifyButton == null) {
            //버튼생성
            verifyButton = new JButton();
            //수평정렬
            verifyButton.setHorizontalAlignment(SwingConstants.CENTER);
            //초기값설정
            verifyButton.setText("검  증");
            //크기설정
            verifyButton.setPreferredSize(new Dimension(78, 20));
            //기본폰트사이즈 추가
            verifyButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            //테두리 경계선 설정
            verifyButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        }
        return verifyButton;
    }

    /**
     * 취소버튼
     * @return JButton 취소버튼
     */
    private JButton getCancelButton() {
        if (cancelButton == null) {
            //버튼 생성
            cancelButton = new JButton();
            //수평정렬
            cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
            //초기값 설정
            cancelButton.setText("취  소");
            //크기설정
            cancelButton.setPreferredSize(new Dimension(78, 20));
            //기본폰트사이즈 추가
            cancelButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
            //테두리 경계선 설정
            cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
        }
        return cancelButton;
    }

    /**
     * 검증여부의 대한 boolean값 리턴
     * @return boolean 검증여부의 대한 boolean값
     */
    protected boolean isVerified() {
        // False until a PKCS#11 check succeeds. Cancel resets it to false.
        return verified;
    }


/*
 * 검증 리스너를 생성하는 메소드 (검증은 실행하지 않음)
 */
    public void okAction(){
        ActionListener VerifyAction = new VerifyListener();
    }
    
    
    /**
     * 검증버튼 클릭시 동작이벤트
     */
    final class VerifyListener implements ActionListener {

        /**
         * In PKCS#11 mode only the registration number is checked. Otherwise both a password and a
         * number are required. A blank or whitespace-only value skips the check without any
         * message.
         */
        public void actionPerformed(ActionEvent ev) {
            try {
                verifier = new CertificateManager();

                String juminReg = juminField.getText();
                //pkcs#11을 통한 검증일경우
                if(pkcs11)
                {
                    // A null, empty or whitespace-only number does nothing: no dialog, and the
                    // field is left as it is.
                    if(juminReg != null && !juminReg.trim().equals("")) {
                        try
                        {
                    	// IdentifyException means the number did not match the certificate. Any
                    	// other exception is reported as the certificate lacking the needed
                    	// information.
                    	CertificateManager.verifyCertVid(pkcs11CertBag, juminReg);
                        accessControllerMap.showMessageDialog(parentWindow , "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                        verified = true;
                        getCurrentJDialog().dispose();
                        }
                        catch (IdentifyException ex){
                            accessControllerMap.showMessageDialog(parentWindow , "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.","",JOptionPane.INFORMATION_MESSAGE);
                            // Only the number is cleared, since no password is used in this mode.
                            juminField.setText("");
                        }
                        catch (Exception ex){
                        // Here the number is left in the field.
                        accessControllerMap.showMessageDialog(parentWindow , "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
                //pkcs#11을 통한 검증이 아닌경우
                else {
                    // The password is read only in this branch, because the field is read-only in
                    // PKCS#11 mode.
                    String pass = new String(passwordField.getPassword());

                    // A whitespace-only password counts as empty and skips the check.
                    if (!pass.trim().equals("")) {
                        if(juminReg != null && !juminReg.trim().equals("")) {
                        try {
                        //인증서 비밀번호오류 확인
                        CertificateManager.getSignPrivateKey(certBag,pass);
                        try
						{
							// Runs only after the password opened the key. An IdentifyException
							// here therefore means a number mismatch, not a bad password.
							CertificateManager.verifySignCertVid(certBag,juminReg, pass);
                            accessControllerMap.showMessageDialog(parentWindow , "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                            getCurrentJDialog().dispose();
						}catch (IdentifyException ex){
							accessControllerMap.showMessageDialog(parentWindow , "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.","",JOptionPane.INFORMATION_MESSAGE);
                            juminField.setText("");
                            
                        }
                        catch (Exception ex){
                            accessControllerMap.showMessageDialog(parentWindow , "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                            juminField.setText("");
                            passwordField.setText("");
                        }

                        }catch (Exception e){
                        	// Reached when the password check above throws. The message text comes
                        	// from StringValueMng under the key textJLabel5.
                        	accessControllerMap.showMessageDialog(parentWindow , StringValueMng.getMessage("textJLabel5"),"",JOptionPane.INFORMATION_MESSAGE);
                            juminField.setText("");
                            passwordField.setText("");
                        }
                        }
                    }
                    // After every attempt on this path, whether it succeeds, fails, or is skipped
                    // for blank input, both fields end up empty.
                    juminField.setText("");
                    passwordField.setText("");
                }
            } catch (Exception e) {
                // Any other exception clears both fields and prints the stack trace. No dialog is
                // shown.
                juminField.setText("");
                passwordField.setText("");
                e.printStackTrace();
            }
        }
    }


    /**
     * 취소버튼 클릭시 동작이벤트
     */
    final class CancelListener implements ActionListener {

        public void actionPerformed(ActionEvent ev) {
            // The flag is cleared before the dialog is disposed. The fields are emptied afterwards
            // so a reopened panel starts blank.
            verified = false;
            getCurrentJDialog().dispose();
            juminField.setText("");
            passwordField.setText("");
        }
    }


    /**
     * 주민번호 입력창 키이벤트
     */
    final class EnterKeyListener implements KeyListener {

        public void keyTyped(KeyEvent ev) {
        }

        public void keyPressed(KeyEvent ev) {
        }

        public void keyReleased(KeyEvent ev) {
            // The check runs on key release, so it fires once per press.
            if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                try {
                    // This block mirrors VerifyListener step for step. A change to the check must
                    // be made in both places.
                    verifier = new CertificateManager();
                    String juminReg = juminField.getText();
                    //pkcs#11을 통한 검증일경우
                    if(pkcs11)
                    {
                        if(juminReg != null && !juminReg.trim().equals("")) {
                            try
                            {
                                CertificateManager.verifyCertVid(pkcs11CertBag, juminReg);
                                accessControllerMap.showMessageDialog(parentWindow , "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                                verified = true;
                                getCurrentJDialog().dispose();
                            }
                            catch (IdentifyException ex){
                                accessControllerMap.showMessageDialog(parentWindow , "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.","",JOptionPane.INFORMATION_MESSAGE);
                                juminField.setText("");
                                
                            }
                            catch (Exception ex){
                                accessControllerMap.showMessageDialog(parentWindow , "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                    }
                    //pkcs#11을 통한 검증이 아닌경우
                    else {
                        String pass = new String(passwordField.getPassword());

                        if (!pass.trim().equals("")) {
                            if(juminReg != null && !juminReg.trim().equals("")) {
                            try {
                            //인증서 비밀번호오류 확인
                            CertificateManager.getSignPrivateKey(certBag,pass);
                            try
							{
								CertificateManager.verifySignCertVid(certBag,juminReg, pass);
                                accessControllerMap.showMessageDialog(parentWindow , "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                                getCurrentJDialog().dispose();
							}catch (IdentifyException ex){
								accessControllerMap.showMessageDialog(parentWindow , "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.","",JOptionPane.INFORMATION_MESSAGE);
                                juminField.setText("");
                            }
                            catch (Exception ex){
                                accessControllerMap.showMessageDialog(parentWindow , "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.","",JOptionPane.INFORMATION_MESSAGE);
                                juminField.setText("");
                                passwordField.setText("");
                            }

                            }catch (Exception e){
                                accessControllerMap.showMessageDialog(parentWindow , StringValueMng.getMessage("textJLabel5"),"",JOptionPane.INFORMATION_MESSAGE);
                                juminField.setText("");
                                passwordField.setText("");
                            }
                            }
                        }
                        juminField.setText("");
                        passwordField.setText("");
                    }
                } catch (Exception e) {
                    // Unlike the button path, an unexpected exception here only prints the stack
                    // trace and leaves both fields as they were.
                    e.printStackTrace();
                }
            }
        }
    }
}
