/*
 * Builds a Swing panel that confirms who owns a certificate. The user types the resident (or
 * business) registration number and, for a file-stored certificate, its password, then presses the
 * verify button or Enter in the number field. The constructor used sets the mode: a CertBag means
 * password mode, and a PKCS11CertBag means security-token mode, where the password field is
 * read-only and never read. initialize must run after construction, because it caches the
 * access-controller map and the enclosing dialog that the handlers use, and then builds the
 * component tree through lazy getters. Both triggers pass the input to IndividualProcess, report
 * the outcome in message dialogs and dispose the dialog on a match.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.jcaos.exception.IdentifyException;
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
import java.security.PrivateKey;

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
import javax.swing.border.TitledBorder;

/**
 * Stacks three sections top to bottom: the password box, the registration-number box and the
 * button row. Each section is built once by a null-checked getter.
 */
public class UserVerifyWindow extends MPanel{
	 
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JPanel buttonJPanel = null;
    private JPanel numberJPanel = null;
    private JPanel passwdBorderJPanel = null;
    private JPanel passwdJPanel = null;
    private JPanel stringJPanel = null;
    private JPanel identityBorderJPanel = null;
    private JPanel identityJPanel = null;
    private JPanel certPWJPanel = null;
    private JTextArea strJTextArea = null;
    private JLabel numberJLabel = null;
    private JLabel stringJLabel = null;
    private JLabel stringJLabel1 = null;
    private JLabel certPWJLabel = null;
    private JTextField numberJTextField = null;
    private JPasswordField certPWJPasswordField = null;
    private JButton okJButton = null;
    private JButton cancleJButton = null;
    private int X;
    private int Y;
    /**
     * Set only by the constructors and never changed afterwards. When true, both handlers take the
     * PKCS11 branch and the password field is made read-only.
     */
    private boolean securityTokenState = false;
    /**
     * Only the bag that matches the mode is assigned; the other bag stays null. The handlers read
     * only the bag that matches securityTokenState.
     */
    private CertBag chooseCertBag;
    private PKCS11CertBag choosePKCS11CertBag;
    /**
     * A new IndividualProcess is assigned at the start of every verify attempt, from the button or
     * from Enter.
     */
    private IndividualProcess individualProcess;
    /**
     * Set to true in three places: a token-mode match, from either trigger, and a cancel in token
     * mode. Password-mode success and cancel leave it false.
     */
    private boolean closeState = false;
    private AccessControllerMap oAccessControllerMap;
    /**
     * Captured once in initialize and used as the parent of every message dialog. Disposal calls
     * getCurrentJDialog() again instead of using this field.
     */
    private Window thisJDialog;
    
    /**
     * Password mode. X and Y are kept for initialize, which applies them as the panel's position;
     * no components are built here.
     */
    public UserVerifyWindow(int X, int Y, CertBag chooseCertBag){
    	this.X = X;
    	this.Y = Y;
    	securityTokenState = false;
    	this.chooseCertBag = chooseCertBag;
    }
    
    /**
     * Token mode. It differs from the other constructor only in the flag and in which bag it
     * stores.
     */
    public UserVerifyWindow(int X, int Y, PKCS11CertBag choosePKCS11CertBag){
    	this.X = X;
    	this.Y = Y;
    	securityTokenState = true;
    	this.choosePKCS11CertBag = choosePKCS11CertBag;
    }
    
    /**
     * Must run before the panel is shown, because the handlers depend on oAccessControllerMap and
     * thisJDialog being set. Bounds are fixed at 340 by 310 pixels at (X, Y).
     */
    public void initialize(){
    	oAccessControllerMap = AccessControllerMap.getInstance();
    	this.setBounds(new Rectangle(X, Y, 340, 310));
    	this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    	thisJDialog = this.getCurrentJDialog();
    	this.getJContentPane();
    }
	
    /**
     * Replaces the zero-width border set in initialize with a 7 px margin. The BorderLayout's
     * vertical gap of 7 separates the three sections.
     */
    private void getJContentPane() {
        this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        this.setLayout(new BorderLayout(0,7));
        this.add(this.getPasswdBorderJPanel(), BorderLayout.NORTH);
        this.add(this.getIdentityBorderJPanel(), BorderLayout.CENTER);
        this.add(this.getButtonJPanel(), BorderLayout.SOUTH);
    }
    
	private JPanel getPasswdBorderJPanel() {
		if (passwdBorderJPanel == null) {
			passwdBorderJPanel = new JPanel();
			// Titled "certificate password"; the font name comes from StringValueMng, as in every
			// label and button here.
			passwdBorderJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " 인증서 비밀번호 ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12)));
			passwdBorderJPanel.add(this.getPasswdJPanel(), null);
		}
		return passwdBorderJPanel;
	}
	
	private JPanel getPasswdJPanel() {
		if (passwdJPanel == null) {
			passwdJPanel = new JPanel();
			passwdJPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
			// 58 px of height holds the two instruction lines above the password row, which are
			// separated by a 2 px gap.
			passwdJPanel.setPreferredSize(new Dimension(312, 58));
			passwdJPanel.setLayout(new BorderLayout(0, 2));
			passwdJPanel.add(getStringJPanel(), BorderLayout.NORTH);
			passwdJPanel.add(getCertPWJPanel(), BorderLayout.SOUTH);
		}
		return passwdJPanel;
	}
	
	private JPanel getStringJPanel() {
		if (stringJPanel == null) {
			stringJPanel = new JPanel();
			stringJPanel.setLayout(new BorderLayout());
			stringJPanel.add(getStringJLabel(), BorderLayout.NORTH);
			stringJPanel.add(getStringJLabel1(), BorderLayout.SOUTH);
		}
		return stringJPanel;
	}
	
	private JPanel getIdentityBorderJPanel() {
		if (identityBorderJPanel == null) {
			identityBorderJPanel = new JPanel();
			// Titled with the resident/business registration-number heading.
			identityBorderJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), " 주민등록(사업자등록)번호 ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12)));
			identityBorderJPanel.add(getIdentityJPanel(), null);
		}
		return identityBorderJPanel;
	}
	
	private JPanel getIdentityJPanel() {
		if (identityJPanel == null) {
			identityJPanel = new JPanel();
			identityJPanel.setLayout(new BorderLayout());
			identityJPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
			// 100 px of height covers the 55 px instruction area plus the label and text field
			// below it.
			identityJPanel.setPreferredSize(new Dimension(312, 100));
			identityJPanel.add(getStrJTextArea(), BorderLayout.NORTH);
			identityJPanel.add(getNumberJPanel(), BorderLayout.CENTER);
		}
		return identityJPanel;
	}
	
	private JPanel getButtonJPanel() {
		if (buttonJPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			// Internal padding widens each button by 36 px and heightens it by 7 px beyond the
			// size it would otherwise get.
			gridBagConstraints1.ipadx = 36;
			gridBagConstraints1.ipady = 7;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.ipadx = 36;
			gridBagConstraints2.ipady = 7;
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new GridBagLayout());
			buttonJPanel.add(getOKJButton(), gridBagConstraints1);
			buttonJPanel.add(getCancleJButton(), gridBagConstraints2);
			// Listeners are attached here and not in the button getters. This depends on the two
			// add calls above having already filled okJButton and cancleJButton.
			okJButton.addActionListener(new okAction());
			cancleJButton.addActionListener(new cancelAction());
		}
		return buttonJPanel;
	}
	
	private JLabel getStringJLabel() {
		if (stringJLabel == null) {
			stringJLabel = new JLabel();
			stringJLabel.setText("인증서 비밀번호를 입력하십시오.");
			stringJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return stringJLabel;
	}
	
	private JLabel getStringJLabel1() {
		if (stringJLabel1 == null) {
			stringJLabel1 = new JLabel();
			// Tells token users to leave the password empty, matching the read-only field in token
			// mode.
			stringJLabel1.setText("(보안토큰 사용시 비밀번호를 입력하지 마십시오.)");
			stringJLabel1.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return stringJLabel1;
	}
	
	private JPanel getCertPWJPanel() {
		if (certPWJPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;
			certPWJPanel = new JPanel();
			certPWJPanel.setLayout(new GridBagLayout());
			certPWJPanel.add(getCertPWJLabel(), gridBagConstraints3);
			certPWJPanel.add(getCertPWJPasswordField(), gridBagConstraints4);
		}
		return certPWJPanel;
	}
	
	private JLabel getCertPWJLabel() {
		if (certPWJLabel == null) {
			certPWJLabel = new JLabel();
			certPWJLabel.setText("비밀번호 ");
			certPWJLabel.setPreferredSize(new Dimension(65, 23));
			certPWJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return certPWJLabel;
	}
	
	private JPasswordField getCertPWJPasswordField() {
		if (certPWJPasswordField == null) {
			certPWJPasswordField = new JPasswordField();
			certPWJPasswordField.setPreferredSize(new Dimension(230, 23));
			certPWJPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		// Sits outside the null check, so read-only mode is applied again on each call.
		if(securityTokenState){
			certPWJPasswordField.setEditable(false);
		}
		return certPWJPasswordField;
	}
	
	private JTextArea getStrJTextArea() {
		if (strJTextArea == null) {
			strJTextArea = new JTextArea();
			// Asks for digits only, with no spaces or hyphens. Nothing in this class removes them;
			// the text goes to IndividualProcess as typed.
			strJTextArea.setText("인증서 소유자 확인을 위한 주민등록(사업자 등록)번호를 입력하십시오. \n(공백이나 -없이 숫자만 입력하십시오.)");
			strJTextArea.setPreferredSize(new Dimension(312, 55));
		}
		// These settings are applied again on every call, not just on creation.
		strJTextArea.setLineWrap(true);
		strJTextArea.setBackground(new Color(238, 238, 238));
		strJTextArea.setEditable(false);
		return strJTextArea;
	}
	
	private JPanel getNumberJPanel() {
		if (numberJPanel == null) {
			numberJPanel = new JPanel();
			numberJPanel.setLayout(new BorderLayout());
			numberJPanel.add(getNumberJLabel(), BorderLayout.NORTH);
			numberJPanel.add(getNumberJTextField(), BorderLayout.SOUTH);
		}
		return numberJPanel;
	}
	
	private JLabel getNumberJLabel() {
		if (numberJLabel == null) {
			numberJLabel = new JLabel();
			numberJLabel.setPreferredSize(new Dimension(286, 23));
			numberJLabel.setText("주민등록(사업자등록)번호 ");
			numberJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return numberJLabel;
	}
	
	private JTextField getNumberJTextField() {
		if (numberJTextField == null) {
			numberJTextField = new JTextField();
			numberJTextField.setPreferredSize(new Dimension(286, 23));
			numberJTextField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		// A new verifyAction is attached on every call. This getter must therefore be reached
		// once, through numberJPanel's first build, or Enter would run the check once per
		// listener.
		numberJTextField.addKeyListener(new verifyAction());
		return numberJTextField;
	}
	
	private JButton getOKJButton() {
		if (okJButton == null) {
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText("검  증");
			okJButton.setPreferredSize(new Dimension(78, 20));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return okJButton;
	}
	
	private JButton getCancleJButton() {
		if (cancleJButton == null) {
			cancleJButton = new JButton();
			cancleJButton.setHorizontalAlignment(SwingConstants.CENTER);
			cancleJButton.setText("취  소");
			cancleJButton.setPreferredSize(new Dimension(78, 20));
			cancleJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			cancleJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return cancleJButton;
	}
	
	/**
	 * Lets the code that opened the dialog read whether a token-mode check succeeded or was
	 * cancelled.
	 */
	protected boolean getCloseState(){
		return this.closeState;
	}
    
	/**
	 * Handles the verify button. verifyAction repeats the same steps for Enter in the number
	 * field.
	 */
	class okAction implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			try{
				individualProcess = new IndividualProcess();
				String userPasswd = "";
				String identityNumber = numberJTextField.getText();
				
				if(securityTokenState){ // 보안토큰의 경우
					// A blank or whitespace-only number does nothing: no message appears and no
					// field is cleared.
					if ((identityNumber != null) && (!identityNumber.trim().equals(""))) {
						try { // 주민등록번호 비교
							// In token mode only the number and the PKCS11 bag are compared; no
							// password is involved.
							individualProcess.comparison(choosePKCS11CertBag, identityNumber);
							oAccessControllerMap.showMessageDialog(thisJDialog, "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
							closeState = true;
							getCurrentJDialog().dispose();
						} catch (IdentifyException ie) {
							oAccessControllerMap.showMessageDialog(thisJDialog, "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.", "", JOptionPane.INFORMATION_MESSAGE);
							// A mismatch clears only the number, so the user can retype it.
							numberJTextField.setText("");
						} catch (Exception ex) {
							// Any other failure shows the insufficient-information message and
							// leaves the number in place.
							oAccessControllerMap.showMessageDialog(thisJDialog, "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}else{ // 보안토큰이 아닌 경우
					// The char array from the password field becomes a String so it can be trimmed
					// and passed on.
					userPasswd = new String(certPWJPasswordField.getPassword());
					// Both inputs must be non-blank; otherwise no check runs and the clearing
					// below still happens.
					if (((userPasswd != null) && (!userPasswd.trim().equals(""))) && ((identityNumber != null) && (!identityNumber.trim().equals("")))) {
						try {  // 패스워드 비교
							// If getPriKey throws, control jumps to the catch below and shows the
							// textJLabel5 message, skipping the number comparison. The returned
							// key is only held and then set to null.
							PrivateKey userPriKey = individualProcess.getPriKey(chooseCertBag, userPasswd);	
							try { // 주민등록번호 비교
								// The password mode comparison also needs the password, along with
								// the file-based bag.
								individualProcess.comparison(chooseCertBag, identityNumber, userPasswd);
								oAccessControllerMap.showMessageDialog(thisJDialog, "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
								// Password-mode success disposes the dialog without setting
								// closeState.
								getCurrentJDialog().dispose();
							} catch (IdentifyException ie) {
								oAccessControllerMap.showMessageDialog(thisJDialog, "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.", "", JOptionPane.INFORMATION_MESSAGE);
								numberJTextField.setText("");
								userPasswd = "";
								userPasswd = null;
								userPriKey = null;
							} catch (Exception ex) {
								oAccessControllerMap.showMessageDialog(thisJDialog, "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
								numberJTextField.setText("");
								certPWJPasswordField.setText("");
								userPasswd = "";
								userPasswd = null;
								userPriKey = null;
							}
							userPriKey = null;
						} catch (Exception ex) {
							oAccessControllerMap.showMessageDialog(thisJDialog, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
							numberJTextField.setText("");
							certPWJPasswordField.setText("");
							userPasswd = "";
							userPasswd = null;
						}
					}
					// Runs on every password-mode click, so both fields end up empty after a
					// success, a failure or blank input.
					numberJTextField.setText("");
					certPWJPasswordField.setText("");
					userPasswd = "";
					userPasswd = null;
				}
			}catch(Exception ex){
				numberJTextField.setText("");
				certPWJPasswordField.setText("");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * In token mode a cancel is recorded through closeState, just as a success is. The fields are
	 * cleared after the dialog is disposed.
	 */
	class cancelAction implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if(securityTokenState){
				closeState = true;
			}
			getCurrentJDialog().dispose();
			numberJTextField.setText("");
			certPWJPasswordField.setText("");
		}
	}
	
	/**
	 * Lets Enter in the number field run the same verification as the verify button.
	 */
	class verifyAction implements KeyListener{
		@Override
		public void keyReleased(KeyEvent e) {
			// Reacts on key release, and only for Enter; every other key is ignored.
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				try{
					individualProcess = new IndividualProcess();
					// Starting at null has no effect: the token branch never reads it and the
					// password branch assigns it before use.
					String userPasswd = null;
					String identityNumber = numberJTextField.getText();
					
					if(securityTokenState){ // 보안토큰의 경우
						if ((identityNumber != null) && (!identityNumber.trim().equals(""))) {
							try { // 주민등록번호 비교
								individualProcess.comparison(choosePKCS11CertBag, identityNumber);
								oAccessControllerMap.showMessageDialog(thisJDialog, "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
								closeState = true;
								getCurrentJDialog().dispose();
							} catch (IdentifyException ie) {
								oAccessControllerMap.showMessageDialog(thisJDialog, "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.", "", JOptionPane.INFORMATION_MESSAGE);
								numberJTextField.setText("");
							} catch (Exception ex) {
								oAccessControllerMap.showMessageDialog(thisJDialog, "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
							}
						}
					}else{ // 보안토큰이 아닌 경우
						// From here on the steps repeat okAction's password branch, with the same
						// messages and the same field clearing.
						userPasswd = new String(certPWJPasswordField.getPassword());
						if (((userPasswd != null) && (!userPasswd.trim().equals(""))) && ((identityNumber != null) && (!identityNumber.trim().equals("")))) {
							try {  // 패스워드 비교
								PrivateKey userPriKey = individualProcess.getPriKey(chooseCertBag, userPasswd);	
								try { // 주민등록번호 비교
									individualProcess.comparison(chooseCertBag, identityNumber, userPasswd);
									oAccessControllerMap.showMessageDialog(thisJDialog, "입력된 주민등록(사업자등록)번호가 인증서의 주민등록(사업자등록)번호화 일치합니다.\n인증서 본인확인을 성공하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
									getCurrentJDialog().dispose();
								} catch (IdentifyException ie) {
									oAccessControllerMap.showMessageDialog(thisJDialog, "인증서 본인확인을 실패하였습니다. 주민등록(사업자등록)번호를 다시 입력하세요.", "", JOptionPane.INFORMATION_MESSAGE);
									numberJTextField.setText("");
									userPasswd = "";
									userPasswd = null;
									userPriKey = null;
								} catch (Exception ex) {
									oAccessControllerMap.showMessageDialog(thisJDialog, "인증서의 정보부족으로 인증서 본인확인을 실패하였습니다.", "", JOptionPane.INFORMATION_MESSAGE);
									numberJTextField.setText("");
									certPWJPasswordField.setText("");
									userPasswd = "";
									userPasswd = null;
									userPriKey = null;
								}
								userPriKey = null;
							} catch (Exception ex) {
								oAccessControllerMap.showMessageDialog(thisJDialog, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
								numberJTextField.setText("");
								certPWJPasswordField.setText("");
								userPasswd = "";
								userPasswd = null;
							}
						}
						// Clears both fields unconditionally, as in okAction.
						numberJTextField.setText("");
						certPWJPasswordField.setText("");
						userPasswd = "";
						userPasswd = null;
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		@Override
		public void keyPressed(KeyEvent e) {}
		@Override
		public void keyTyped(KeyEvent e) {}
	}
}
