/*
 * Builds a Swing panel that changes the password of one stored certificate and shows that
 * certificate's details above the password fields. The constructor only stores its arguments, and
 * initialize() must run before the panel is shown. initialize() creates the IndividualProcess,
 * looks up the certificate and builds the layout, and the label getters read both of those while
 * the layout is built. On OK, okAction verifies the old password by loading the private key,
 * checks the new password and its confirmation, then calls getPriKeyChange with either the PIN or
 * a drive path taken from the location name. Callers read getOkState after the dialog closes to
 * learn whether a change completed.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStoreList;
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
import java.security.InvalidKeyException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel placed inside the dialog that getCurrentJDialog returns; both buttons close that dialog,
 * and okState records the outcome.
 */
public class PasswdChangeWindow extends MPanel {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel textJPanel = null;

	private JPanel pwJPanel = null;

	private JPanel buttonJPanel = null;

	private JPanel certInfoJPanel = null;

	private JTextArea strJTextArea = null;

	private JPasswordField oldPWJPasswordField = null;

	private JPasswordField newPWJPasswordField = null;

	private JPasswordField rePWJPasswordField = null;

	private JLabel oldPWJLabel = null;

	private JLabel newPWJLabel = null;

	private JLabel rePWJLabel = null;

	private JLabel subjectNameJLabel = null;

	private JLabel issureNameJLabel = null;

	private JLabel nextUpdateJLabel = null;

	private JLabel certPolicyJLabel = null;

	private JLabel locationJLabel = null;

	private JTextArea attentionJTextArea = null;

	private JButton okJButton = null;

	private JButton cancleJButton = null;

	/**
	 * Left edge of the bounds set in initialize; the size is fixed at 360 by 360.
	 */
	private int X;

	private int Y;

	//통합프로세서와의 연결을 위한 프로세서 클래스
	private IndividualProcess individualProcess;

	// /////// 전달받는 자료들
	//하드디스크/이동식/전자토큰
	private String chooseDiskName;

	//기존비밀번호
	private String oldPasswd;

	//새로운비밀번호
	private String newPasswd;

	//비밀번호 확인용
	private String rePasswd;

	//x509 Certificate
	private X509Certificate x509Cert;

	//통합프로세서의 CertStoreList
	private CertStoreList certList;

	//Object-index(0)
	private Object[] certBagInfo;

	//확인버튼 클릭시에 true로 되게 함
	private boolean okState = false;

	//전자토큰인 경우에 Pin번호를 가지고 있다.
	private String pinNum;

	//현재 JDialog
	private Window thisJDialog;

	/**
	 * Only stores values; no lookup or layout happens until initialize. certBagInfoList[0] must
	 * hold an Integer index into oCertStoreList, because okAction casts it. name is shown as the
	 * location and also picks between the token branch and the disk branch, and pin is used only
	 * in the token branch.
	 */
	public PasswdChangeWindow(int x, int y, CertStoreList oCertStoreList,
			Object[] certBagInfoList, String name, String pin) throws Exception {
		super();
		X = x;
		Y = y;
		certList = oCertStoreList;
		certBagInfo = certBagInfoList;
		chooseDiskName = name;
		pinNum = pin;
	}

	/**
	 * Order matters: x509Cert must be set before getJContentPane, because the certificate labels
	 * read it during layout. thisJDialog must also be set before any click, since okAction uses it
	 * as the parent of its message dialogs.
	 */
	public void initialize() throws Exception {
		// 통합프로세서 클래스와 연결
		individualProcess = new IndividualProcess();
		// 부모의 JDialog 얻어옴
		thisJDialog = getCurrentJDialog();

		//certBagInfo에 해당하는 인증서를 가져온다.
		x509Cert = individualProcess.getX509Certificate(certList, certBagInfo);

		// Uses the position given to the constructor with a fixed 360 by 360 size.
		this.setBounds(new Rectangle(X, Y, 360, 360));
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Any exception from a certificate label getter propagates out of initialize and stops the
		// rest of the layout.
		this.getJContentPane();
	}

	/**
	 * This method initializes JPanel
	 *
	 */
	private void getJContentPane() throws Exception{

		//주변부의 여백 설정
		this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		// Leaves a 7-pixel vertical gap between the three regions added below.
		this.setLayout(new BorderLayout(0, 7));

		// North holds the certificate info and notices, center holds the password grid, and south
		// holds the buttons.
		this.add(this.getTextJPanel(),BorderLayout.NORTH);
		this.add(this.getPWJPanel(),BorderLayout.CENTER);
		this.add(this.getButtonJPanel(),BorderLayout.SOUTH);
	}

	/**
	 * Built once: the certificate box goes on top, the instruction text in the middle and the red
	 * notice at the bottom.
	 */
	private JPanel getTextJPanel() throws Exception{
		if(textJPanel == null){
			textJPanel = new JPanel();
			textJPanel.setLayout(new BorderLayout(0, 4));

			textJPanel.add(this.getCertInfoJPanel(), BorderLayout.NORTH);
			textJPanel.add(this.getStringJTextArea(), BorderLayout.CENTER);

			textJPanel.add(this.getAttentionJTextArea(), BorderLayout.SOUTH);
		}
		return textJPanel;
	}

	/**
	 * Three rows with a label in column 0 and its password field in column 1. Each field fills its
	 * cell and takes all extra width through weightx 1.0, while the labels get internal padding
	 * (ipadx 9 on the confirm row, 25 on the others).
	 */
	private JPanel getPWJPanel(){
		if(pwJPanel == null){
			GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
			gridBagConstraints0.gridx = 0;
			gridBagConstraints0.gridy = 0;
			gridBagConstraints0.ipadx = 25;
			gridBagConstraints0.ipady = 4;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridx = 1;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.ipadx = 25;
			gridBagConstraints2.ipady = 4;

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.gridx = 1;

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 2;
			gridBagConstraints4.ipadx = 9;
			gridBagConstraints4.ipady = 4;

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.gridx = 1;

			pwJPanel = new JPanel();
			pwJPanel.setLayout(new GridBagLayout());
			pwJPanel.add(this.getOldPWJLabel(), gridBagConstraints0);
			pwJPanel.add(this.getOldPWJPasswordField(), gridBagConstraints1);
			pwJPanel.add(this.getNewPWJLabel(), gridBagConstraints2);
			pwJPanel.add(this.getNewPWJPasswordField(), gridBagConstraints3);
			pwJPanel.add(this.getRePWJLabel(), gridBagConstraints4);
			pwJPanel.add(this.getRePWJPasswordField(), gridBagConstraints5);

		}
		return pwJPanel;
	}
	/**
	 * The two buttons sit side by side in one row. The listeners are attached inside the null
	 * check, so each button gets exactly one listener no matter how often this getter runs.
	 */
	private JPanel getButtonJPanel(){
		if(buttonJPanel == null){
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.ipadx = 36;
			gridBagConstraints6.ipady = 7;

			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.ipadx = 36;
			gridBagConstraints7.ipady = 7;

			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new GridBagLayout());
			buttonJPanel.add(this.getOKJButton(), gridBagConstraints6);
			buttonJPanel.add(getCancleJButton(), gridBagConstraints7);

			// The button fields are used directly here; this is only valid because the getters
			// called just above have already assigned them.
			okJButton.addActionListener(new okAction());
			cancleJButton.addActionListener(new cancelAction());

		}
		return buttonJPanel;
	}

	/**
	 * The five labels stack in column 0, rows 0 to 4, in this order: owner, issuer, validity,
	 * policy and location.
	 */
	private JPanel getCertInfoJPanel() throws Exception{
		if(certInfoJPanel == null){
			GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
			gridBagConstraints0.gridx = 0;
			gridBagConstraints0.gridy = 0;
			gridBagConstraints0.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 2;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 3;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 4;
			gridBagConstraints4.fill = GridBagConstraints.BOTH;

			certInfoJPanel = new JPanel();
			certInfoJPanel.setBorder(BorderFactory.createTitledBorder(null, "인증서 정보", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			// The 336 by 107 preferred size matches the width of the instruction text area so both
			// line up.
			certInfoJPanel.setPreferredSize(new Dimension(336, 107));

			certInfoJPanel.setLayout(new GridBagLayout());
			certInfoJPanel.add(this.getSubjectNameJLabel(), gridBagConstraints0);
			certInfoJPanel.add(this.getIssureNameJLabel(), gridBagConstraints1);
			certInfoJPanel.add(this.getNextUpdateJLabel(), gridBagConstraints2);
			certInfoJPanel.add(this.getCertPolicyJLabel(), gridBagConstraints3);
			certInfoJPanel.add(this.getLocationJLabel(), gridBagConstraints4);

		}
		return certInfoJPanel;
	}

	/**
	 * Every certificate label follows the same pattern. If the lookup fails, the label keeps only
	 * its prefix and the exception is rethrown, which aborts panel building and initialize.
	 */
	private JLabel getSubjectNameJLabel() throws Exception{
		if(subjectNameJLabel == null){
			subjectNameJLabel = new JLabel();
			try{
				subjectNameJLabel.setText("소유자명 : " + individualProcess.getSubjectName(x509Cert));
			}
			catch(Exception e){
				subjectNameJLabel.setText("소유자명 : ");
				throw e;
			}
			subjectNameJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			subjectNameJLabel.setPreferredSize(new Dimension(322, 15));
		}
		return subjectNameJLabel;
	}

	/**
	 * Same pattern as the owner label; the issuer comes from IndividualProcess using the
	 * certificate loaded in initialize.
	 */
	private JLabel getIssureNameJLabel() throws Exception{
		if(issureNameJLabel == null){
			issureNameJLabel = new JLabel();
			try{
				issureNameJLabel.setText("발급기관 : " + individualProcess.getIssureName(x509Cert));
			}
			catch(Exception e){
				issureNameJLabel.setText("발급기관 : ");
				throw e;
			}
			issureNameJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			issureNameJLabel.setPreferredSize(new Dimension(258, 15));
		}
		return issureNameJLabel;
	}
	/**
	 * The validity text is the not-before date followed by the not-after date. Both come from
	 * static IndividualProcess methods rather than the instance.
	 */
	private JLabel getNextUpdateJLabel() throws Exception{
		if(nextUpdateJLabel == null){
			nextUpdateJLabel = new JLabel();
			try{
				nextUpdateJLabel.setText("유효기간 : " + IndividualProcess.getNotBeforeDateString(x509Cert) + " 부터 " + IndividualProcess.getNotAfterDateString(x509Cert));
			}
			catch(Exception e){
				nextUpdateJLabel.setText("유효기간 : ");
				throw e;
			}
			nextUpdateJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			nextUpdateJLabel.setPreferredSize(new Dimension(258, 15));
		}
		return nextUpdateJLabel;
	}
	/**
	 * Same prefix-then-rethrow pattern, using the policy string for the certificate.
	 */
	private JLabel getCertPolicyJLabel() throws Exception{
		if(certPolicyJLabel == null){
			certPolicyJLabel = new JLabel();
			try{
				certPolicyJLabel.setText(" 구    분  : " + individualProcess.getCertPolicyString(x509Cert));
			}
			catch(Exception e){
				certPolicyJLabel.setText(" 구    분  : ");
				throw e;
			}
			certPolicyJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certPolicyJLabel.setPreferredSize(new Dimension(258, 15));
		}
		return certPolicyJLabel;
	}
	/**
	 * Shows chooseDiskName exactly as passed to the constructor; nothing here can fail, so no
	 * throws clause is needed.
	 */
	private JLabel getLocationJLabel(){
		if(locationJLabel == null){
			locationJLabel = new JLabel();
			locationJLabel.setText(" 위    치  : " + this.chooseDiskName);
			locationJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			locationJLabel.setPreferredSize(new Dimension(258, 15));
		}
		return locationJLabel;

	}

	/**
	 * The text is set only once, but line wrap, background and read-only state are applied again
	 * on every call.
	 */
	private JTextArea getStringJTextArea(){

		if (strJTextArea == null){
			strJTextArea = new JTextArea();
			strJTextArea.setText("선택하신 인증서 비밀번호를 변경합니다.\n"+
					"기존의 인증서 비밀번호를 입력하시고 새로운 비밀번호를 입력하십시오. "+
					"인증서 비밀번호는 영문와 특수문자를 반드시 포함하여 8자리이상 입력하셔야 합니다.");
			strJTextArea.setPreferredSize(new Dimension(336, 73));
		}

		strJTextArea.setLineWrap(true);
		strJTextArea.setBackground(new Color(238, 238, 238));
		strJTextArea.setEditable(false);

		return strJTextArea;
	}

	/**
	 * Red, read-only notice; the grey 238 background matches the other text area so it reads as
	 * plain text.
	 */
	private JTextArea getAttentionJTextArea(){

		if (attentionJTextArea == null){
			attentionJTextArea = new JTextArea();
			attentionJTextArea.setText("(단, 암호화용 인증서가 존재할 경우 암호화용 인증서의 비밀번호 역시 수정됩니다.)");

			attentionJTextArea.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			attentionJTextArea.setForeground(Color.RED);

			attentionJTextArea.setLineWrap(true);
			attentionJTextArea.setBackground(new Color(238, 238, 238));
			attentionJTextArea.setEditable(false);
		}

		return attentionJTextArea;
	}

	private JLabel getOldPWJLabel(){
		if(oldPWJLabel == null){
			oldPWJLabel = new JLabel();
			oldPWJLabel.setText("기존 비밀번호 : ");
			oldPWJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return oldPWJLabel;
	}
	private JLabel getNewPWJLabel(){
		if(newPWJLabel == null){
			newPWJLabel = new JLabel();
			newPWJLabel.setText(" 새   비밀번호 : ");
			newPWJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return newPWJLabel;
	}
	private JLabel getRePWJLabel(){
		if(rePWJLabel == null){
			rePWJLabel = new JLabel();
			rePWJLabel.setText("새 비밀번호 확인 : ");
			rePWJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return rePWJLabel;
	}

	/**
	 * All three password fields share the same 180 by 20 size and lowered bevel, so the grid rows
	 * line up.
	 */
	private JPasswordField getOldPWJPasswordField(){
		if(oldPWJPasswordField == null){
			oldPWJPasswordField = new JPasswordField();
			oldPWJPasswordField.setPreferredSize(new Dimension(180, 20));
			oldPWJPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return oldPWJPasswordField;
	}
	private JPasswordField getNewPWJPasswordField(){
		if(newPWJPasswordField == null){
			newPWJPasswordField = new JPasswordField();
			newPWJPasswordField.setPreferredSize(new Dimension(180, 20));
			newPWJPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return newPWJPasswordField;
	}
	private JPasswordField getRePWJPasswordField(){
		if(rePWJPasswordField == null){
			rePWJPasswordField = new JPasswordField();
			rePWJPasswordField.setPreferredSize(new Dimension(180, 20));
			rePWJPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return rePWJPasswordField;
	}

	/**
	 * The OK and cancel buttons share the same 78 by 20 size, font and raised bevel.
	 */
	private JButton getOKJButton(){
		if(okJButton == null){
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText("확  인");
			okJButton.setPreferredSize(new Dimension(78, 20));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return okJButton;
	}

	private JButton getCancleJButton(){
		if(cancleJButton == null){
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
	 * Clears okState before disposing, so a caller sees false after cancel even if an earlier OK
	 * attempt had set it.
	 */
	class cancelAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			okState = false;
			getCurrentJDialog().dispose();
		}
	}

	/**
	 * Runs the whole change on the event thread: input checks, old-password verification,
	 * confirmation match and the store-specific change call. Every failure path shows a message
	 * and leaves the dialog open.
	 */
	class okAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Used here only to show message dialogs.
			AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();

			// new String over getPassword() never yields null, so the check below filters only
			// empty or all-whitespace entries.
			oldPasswd = new String(oldPWJPasswordField.getPassword());
			newPasswd = new String(newPWJPasswordField.getPassword());
			rePasswd = new String(rePWJPasswordField.getPassword());

			// If any field is blank, the handler ends silently with no message and keeps all the
			// input.
			if(oldPasswd != null && !oldPasswd.trim().equals("") && newPasswd != null && !newPasswd.trim().equals("") &&
					rePasswd != null && !rePasswd.trim().equals("")){

				// Set only after getPriKey returns. This lets the generic catch tell a failed
				// old-password check apart from a failure during the change itself.
				boolean oldVerified = false;
				try{
					// 8자리 이상 입력되었다면...
					if(newPasswd.trim().length() > 7){

						// A non-Integer at certBagInfo[0] throws ClassCastException here. The
						// generic catch then sees oldVerified false and reports it as a wrong old
						// password.
						CertBag certBag = certList.getCertBag(((Integer)certBagInfo[0]).intValue());
						// 기존 비밀번호 검증
						individualProcess.getPriKey(certBag, oldPasswd);
						// Reached only when loading the private key with oldPasswd did not throw.
						oldVerified = true;
						// The comparison is exact, so both entries must match character for
						// character. The length check above ignores leading and trailing spaces.
						if(newPasswd.equals(rePasswd)){
							// 이동식 / 하드디스크 / 전자토큰에 따라서 비밀번호 변경을 처리한다.
							// 전자토큰의 비밀번호 변경의 경우...
							if(chooseDiskName.indexOf("저장토큰") > -1){
								//비밀번호 변경을 전자토큰의 경우로 처리한다.
								individualProcess.getPriKeyChange(true, pinNum, certBag, oldPasswd, newPasswd);
								//확인버튼이 눌러지면 true
								okState = true;
								// In the token branch the PIN is passed where the disk branch
								// passes a path. okState becomes true and the dialog closes only
								// if getPriKeyChange returned normally.
								getCurrentJDialog().dispose();
							}
							// 이동식 또는하드디스크의 비밀번호 변경의 경우...
							else{
								// (A:) --> A: 만 추출하여 파일경로로 만든다.
								String path = chooseDiskName.substring(chooseDiskName.indexOf("(")+1,
										chooseDiskName.indexOf(")")).trim();
								// The path is the text between the first "(" and the first ")".
								// For example, "이동식 디스크 (A:)" gives "A:". A name without both
								// parentheses makes substring throw, and the generic catch reports
								// that as a failed change.
								individualProcess.getPriKeyChange(false, path, certBag, oldPasswd, newPasswd);
								//확인버튼이 눌러지면 true
								okState = true;
								// Same success rule as the token branch: if getPriKeyChange
								// throws, this line is skipped, okState stays false and the dialog
								// stays open.
								getCurrentJDialog().dispose();
							}
						}else{
							// 새로운 비밀번호 초기화
							newPWJPasswordField.setText("");
							// The old password is kept because it has already been verified, so
							// only the mismatched pair needs retyping.
							rePWJPasswordField.setText("");
							okState = false;

							// thisJDialog, captured in initialize, is the parent of this message.
							oAccessControllerMap.showMessageDialog(thisJDialog,
									"새 비밀번호가 서로 다릅니다. 새 비밀번호를 다시 입력하여 주십시오.",
									"",JOptionPane.INFORMATION_MESSAGE);

							return;
						}
					}else{
						// Reached when the trimmed new password has 7 or fewer characters. For
						// example, "  abcdefg " trims to 7 and lands here. Only the length is
						// tested, and all three fields keep their input.
						oAccessControllerMap.showMessageDialog(thisJDialog,
								"인증서 비밀번호는 영문을 반드시 포함하여 8자리이상 입력하셔야 합니다.\n" +
								"새 비밀번호를 다시 입력하여 주십시오.","",JOptionPane.INFORMATION_MESSAGE);
						return;
					}
				}catch(InvalidKeyException ike){

					// 비밀번호 입력란 초기화
					oldPWJPasswordField.setText("");
					// On this failure all three fields are cleared, so the user must re-enter the
					// old password too.
					newPWJPasswordField.setText("");
					// Clearing everything here matches the generic catch's handling of a failed
					// verification.
					rePWJPasswordField.setText("");

					okState = false;

					// InvalidKeyException gets its own message text. Every other exception is
					// reported by the catch below.
					oAccessControllerMap.showMessageDialog(thisJDialog,StringValueMng.getMessage("textJLabel8"),"",JOptionPane.INFORMATION_MESSAGE);

					return;
				}catch(Exception ex){

					// With the old password verified, the failure came from building the path or
					// from getPriKeyChange. The fields are kept and the exception text is appended
					// so the cause is visible.
					if(oldVerified){
						okState = false;
						oAccessControllerMap.showMessageDialog(thisJDialog,"비밀번호 변경 중 오류가 발생하였습니다.\n" + ex.toString(),"",JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					// 비밀번호 입력란 초기화
					oldPWJPasswordField.setText("");
					newPWJPasswordField.setText("");
					rePWJPasswordField.setText("");

					okState = false;

					oAccessControllerMap.showMessageDialog(thisJDialog,"기존 비밀번호가 다릅니다. 기존 비밀번호를 다시 입력하여 주십시오.","",JOptionPane.INFORMATION_MESSAGE);

					return;
				}

			}

		}
	}

	/**
	 * @return Returns the okState.
	 */
	public boolean getOkState() {
		// True only after a change call returned without an exception. Cancel and every failure
		// path leave it false, and it starts false.
		return okState;
	}
}
