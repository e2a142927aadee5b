/*
 * Builds a Swing panel that changes the password of a certificate held in a CertStoreList. The
 * constructor only stores the position, the store, the certArgs selector and a location string.
 * initialize must run next: it resolves the certificate and assembles three stacked areas. These
 * are a header with the certificate's subject, issuer, validity, policy and location plus fixed
 * notes, a grid of old, new and confirm password fields, and OK and Cancel buttons. Pressing OK
 * runs ConfirmListener, which checks the old password against the stored signing key and, if the
 * new entries pass, rewrites the key files and closes the dialog; isAccepted then reports whether
 * that write happened.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStoreList;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateManager;

import java.awt.BorderLayout;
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
 * Each component field starts null and is built once by its get method; the getters are chained
 * from initialize, so each of the header, password and button panels pulls in its own children
 * when it is first built.
 */
public final class CertPasswordPanel2 extends MPanel {

	// swing component
	private JPanel headerPanel = null;
	private JPanel passwordPanel = null;
	private JPanel buttonPanel = null;
	private JPanel certInfoPanel = null;

	private JTextArea descriptionArea = null;

	private JPasswordField oldPasswordField = null;

	private JPasswordField newPasswordField = null;

	private JPasswordField confirmPasswordField = null;

	private JLabel oldPasswordLabel = null;

	private JLabel newPasswordLabel = null;

	private JLabel confirmPasswordLabel = null;

	private JLabel subjectLabel = null;

	private JLabel issuerLabel = null;

	private JLabel validityLabel = null;

	private JLabel typeLabel = null;

	private JLabel locationLabel = null;

	private JTextArea noteArea = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	// instance variable
	private int boundsX;

	/**
	 * With boundsX, the top-left corner passed to setBounds in initialize; the size is fixed there
	 * at 360 by 360.
	 */
	private int boundsY;

	private CertificateManager certHelper;

	/**
	 * Shown as-is in the location label, and searched by ConfirmListener for a fixed substring
	 * before the key files are written.
	 */
	private String location;

	/**
	 * Together with the next two fields, holds the text of the password fields as read on the
	 * latest OK click; the values stay set after the handler returns.
	 */
	private String oldPassword;

	private String newPassword;

	private String confirmPassword;

	/**
	 * Resolved in initialize before any label is built; the subject, issuer, validity and type
	 * labels all read it.
	 */
	private X509Certificate certificate;

	private CertStoreList certStoreList;

	/**
	 * Passed whole to getCertificateFromStore, while ConfirmListener casts element 0 to Integer
	 * and uses it as the index for getCertBag, so element 0 must be an Integer.
	 */
	private Object[] certArgs;

	/**
	 * Value returned by isAccepted: set true only after writeKeyFiles returns on OK, and set false
	 * on cancel and on the mismatch and exception paths.
	 */
	private boolean accepted = false;

	private String name;

	/**
	 * Captured once in initialize and used as the parent of every message dialog; closing the
	 * dialog instead calls getCurrentJDialog again.
	 */
	private Window dialog;

	/**
	 * Only stores the arguments; nothing is built and the certificate is not looked up until
	 * initialize runs.
	 */
	public CertPasswordPanel2(int x, int y, CertStoreList certStoreList, Object[] certArgs, String location,
	                          String name) {
		super();
		boundsX = x;
		boundsY = y;
		this.certStoreList = certStoreList;
		this.certArgs = certArgs;
		this.location = location;
		this.name = name;
	}

	/**
	 * This method initializes this
	 *
	 * @return void
	 */
	public final void initialize() {

		certHelper = new CertificateManager();
		dialog = this.getCurrentJDialog();
		// Must run before the panels below are built, because the label getters reached through
		// getHeaderPanel read certificate; if one of them throws, the exception leaves initialize
		// before any panel is added.
		certificate = CertificateManager.getCertificateFromStore(certStoreList, certArgs);

		// Places the panel at the constructor's coordinates, then lays it out top to bottom as
		// header, password grid and buttons, with a 7 pixel gap between rows.
		this.setBounds(new Rectangle(boundsX, boundsY, 360, 360));
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		this.setLayout(new BorderLayout(0, 7));
		this.add(getHeaderPanel(), BorderLayout.NORTH);
		this.add(getPasswordPanel(), BorderLayout.CENTER);
		this.add(getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * This method initializes headerPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getHeaderPanel() {
		// The first call also builds the certificate labels, so certificate must already be set
		// when it runs.
		if (headerPanel == null) {
			headerPanel = new JPanel();
			headerPanel.setLayout(new BorderLayout(0, 4));
			headerPanel.add(getCertInfoPanel(), BorderLayout.NORTH);
			headerPanel.add(getDescriptionArea(), BorderLayout.CENTER);
			headerPanel.add(getNoteArea(), BorderLayout.SOUTH);
		}
		return headerPanel;
	}

	/**
	 * This method initializes certInfoPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getCertInfoPanel() {
		// The constraints are rebuilt on each call but used only when the panel is first created;
		// they stack the five labels in column 0, rows 0 to 4, each filling its cell.
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 4;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;

		if (certInfoPanel == null) {
			certInfoPanel = new JPanel();
			// The title font, like every label font here, takes its family name from
			// StringValueMng under the key stringFont, plain at 12 points.
			certInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "인증서 정보", TitledBorder.DEFAULT_JUSTIFICATION,
			        TitledBorder.DEFAULT_POSITION, new Font(
			                StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), java.awt.Color.black));
			certInfoPanel.setPreferredSize(new Dimension(336, 107));
			certInfoPanel.setLayout(new GridBagLayout());
			certInfoPanel.add(getSubjectLabel(), gridBagConstraints);
			certInfoPanel.add(getIssuerLabel(), gridBagConstraints1);
			certInfoPanel.add(getValidityLabel(), gridBagConstraints2);
			certInfoPanel.add(getTypeLabel(), gridBagConstraints3);
			certInfoPanel.add(getLocationLabel(), gridBagConstraints4);
		}
		return certInfoPanel;
	}

	/**
	 * This method initializes descriptionArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getDescriptionArea() {
		if (descriptionArea == null) {
			descriptionArea = new JTextArea();
			descriptionArea
			        .setText("선택하신 인증서 비밀번호를 변경합니다.\n기존의 인증서 비밀번호를 입력하시고 새로운 비밀번호를 입력하십시오. 인증서 비밀번호는 영문와 특수문자를 반드시 포함하여 8자리이상 입력하셔야 합니다.");
			descriptionArea.setPreferredSize(new Dimension(336, 73));
		}
		// Unlike the other getters, these three settings run on every call, not only on creation;
		// the fixed grey background and setEditable(false) make the area display-only text.
		descriptionArea.setLineWrap(true);
		descriptionArea.setBackground(new java.awt.Color(238, 238, 238));
		descriptionArea.setEditable(false);
		return descriptionArea;
	}

	/**
	 * This method initializes passwordPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getPasswordPanel() {
		// Lays out three rows with a label in column 0 and a field in column 1; only the field
		// cells have weightx, so extra width goes to the fields, and the confirm label gets ipadx
		// 9 rather than 25.
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 25;
		gridBagConstraints.ipady = 4;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.gridx = 1;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.ipadx = 25;
		gridBagConstraints2.ipady = 4;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.gridx = 1;
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.ipadx = 9;
		gridBagConstraints4.ipady = 4;
		gridBagConstraints5.fill = GridBagConstraints.BOTH;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.weightx = 1.0;
		gridBagConstraints5.gridx = 1;

		if (passwordPanel == null) {
			passwordPanel = new JPanel();
			passwordPanel.setLayout(new GridBagLayout());
			passwordPanel.add(getOldPasswordLabel(), gridBagConstraints);
			passwordPanel.add(getOldPasswordField(), gridBagConstraints1);
			passwordPanel.add(getNewPasswordLabel(), gridBagConstraints2);
			passwordPanel.add(getNewPasswordField(), gridBagConstraints3);
			passwordPanel.add(getConfirmPasswordLabel(), gridBagConstraints4);
			passwordPanel.add(getConfirmPasswordField(), gridBagConstraints5);
		}
		return passwordPanel;
	}

	/**
	 * This method initializes oldPasswordField
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getOldPasswordField() {
		// Each password field is created once with a fixed 180 by 20 preferred size;
		// ConfirmListener reads it with getPassword and clears it with setText.
		if (oldPasswordField == null) {
			oldPasswordField = new JPasswordField();
			oldPasswordField.setPreferredSize(new Dimension(180, 20));
			oldPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return oldPasswordField;
	}

	/**
	 * This method initializes newPasswordField
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getNewPasswordField() {
		if (newPasswordField == null) {
			newPasswordField = new JPasswordField();
			newPasswordField.setPreferredSize(new Dimension(180, 20));
			newPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return newPasswordField;
	}

	/**
	 * This method initializes confirmPasswordField
	 *
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getConfirmPasswordField() {
		if (confirmPasswordField == null) {
			confirmPasswordField = new JPasswordField();
			confirmPasswordField.setPreferredSize(new Dimension(180, 20));
			confirmPasswordField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}
		return confirmPasswordField;
	}

	/**
	 * This method initializes buttonPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel() {
		// OK sits in column 0 and Cancel in column 1 of a single row, both padded by 36 by 7
		// pixels.
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 36;
		gridBagConstraints.ipady = 7;
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.ipadx = 36;
		gridBagConstraints1.ipady = 7;

		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.add(getOkButton(), gridBagConstraints);
			buttonPanel.add(getCancelButton(), gridBagConstraints1);
			// Listeners are attached only inside the creation branch, so later calls of
			// getButtonPanel add no duplicates; the button fields are set by the two getters just
			// above, which is why they can be read directly here.
			okButton.addActionListener(new ConfirmListener());
			cancelButton.addActionListener(new CancelListener());
		}
		return buttonPanel;
	}

	/**
	 * This method initializes subjectLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getSubjectLabel() {
		if (subjectLabel == null) {
			subjectLabel = new JLabel();
			// If the lookup throws, the label keeps only its prefix and the exception is rethrown;
			// because subjectLabel is already assigned, a later call returns that prefix-only
			// label instead of retrying.
			try {
				subjectLabel.setText("소유자명 : " + CertificateDisplay.getSubjectCommonName(certificate));
			}
			catch (Exception e) {
				subjectLabel.setText("소유자명 : ");
				throw e;
			}
			subjectLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			subjectLabel.setPreferredSize(new Dimension(322, 15));
		}
		return subjectLabel;
	}

	/**
	 * This method initializes issuerLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getIssuerLabel() {
		if (issuerLabel == null) {
			issuerLabel = new JLabel();
			try {
				// Follows the subject label's pattern: prefix-only text is left on failure and the
				// exception propagates out through getCertInfoPanel.
				issuerLabel.setText("발급기관 : " + CertificateManager.getIssuerDisplayName(certificate));
			}
			catch (Exception e) {
				issuerLabel.setText("발급기관 : ");
				throw e;
			}
			issuerLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			issuerLabel.setPreferredSize(new Dimension(258, 15));
		}
		return issuerLabel;
	}

	/**
	 * This method initializes validityLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getValidityLabel() {
		if (validityLabel == null) {
			validityLabel = new JLabel();
			try {
				// The text is the getStartDate result, then " 부터 ", then the getExpirationDate
				// result.
				validityLabel.setText("유효기간 : " + CertificateManager.getStartDate(certificate) + " 부터 "
				        + CertificateManager.getExpirationDate(certificate));
			}
			catch (Exception e) {
				// As with the other certificate labels, only the prefix stays and the same
				// exception propagates.
				validityLabel.setText("유효기간 : ");
				throw e;
			}
			validityLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			validityLabel.setPreferredSize(new Dimension(258, 15));
		}
		return validityLabel;
	}

	/**
	 * This method initializes typeLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getTypeLabel() {
		if (typeLabel == null) {
			typeLabel = new JLabel();
			try {
				// getPolicyName supplies the type text; failure handling matches the subject
				// label.
				typeLabel.setText(" 구    분  : " + CertificateManager.getPolicyName(certificate));
			}
			catch (Exception e) {
				typeLabel.setText(" 구    분  : ");
				throw e;
			}
			typeLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			typeLabel.setPreferredSize(new Dimension(258, 15));
		}
		return typeLabel;
	}

	/**
	 * This method initializes locationLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getLocationLabel() {
		if (locationLabel == null) {
			locationLabel = new JLabel();
			// Nothing here can throw from a lookup; location is concatenated directly, so a null
			// location shows as the text null.
			locationLabel.setText(" 위    치  : " + location);
			locationLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			locationLabel.setPreferredSize(new Dimension(258, 15));
		}
		return locationLabel;
	}

	/**
	 * This method initializes oldPasswordLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getOldPasswordLabel() {
		if (oldPasswordLabel == null) {
			oldPasswordLabel = new JLabel();
			oldPasswordLabel.setText("기존 비밀번호 : ");
			oldPasswordLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return oldPasswordLabel;
	}

	/**
	 * This method initializes newPasswordLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getNewPasswordLabel() {
		if (newPasswordLabel == null) {
			newPasswordLabel = new JLabel();
			newPasswordLabel.setText(" 새   비밀번호 : ");
			newPasswordLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return newPasswordLabel;
	}

	/**
	 * This method initializes confirmPasswordLabel
	 *
	 * @return javax.swing.JLabel
	 */
	private JLabel getConfirmPasswordLabel() {
		if (confirmPasswordLabel == null) {
			confirmPasswordLabel = new JLabel();
			confirmPasswordLabel.setText("새 비밀번호 확인 : ");
			confirmPasswordLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return confirmPasswordLabel;
	}

	/**
	 * This method initializes noteArea
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getNoteArea() {
		// Red, wrapped, read-only text placed in the header's SOUTH slot under the description.
		if (noteArea == null) {
			noteArea = new JTextArea();
			noteArea
			        .setText("(단, 암호화용 인증서가 존재할 경우 암호화용 인증서의 비밀번호 역시 수정됩니다.)");
			noteArea
			        .setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			noteArea.setForeground(java.awt.Color.RED);
			noteArea.setLineWrap(true);
			noteArea.setBackground(new java.awt.Color(238, 238, 238));
			noteArea.setEditable(false);
		}
		return noteArea;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			// Pressing it runs ConfirmListener, which getButtonPanel attaches.
			okButton.setHorizontalAlignment(SwingConstants.CENTER);
			okButton.setText("확  인");
			okButton.setPreferredSize(new java.awt.Dimension(78, 20));
			okButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			okButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return okButton;
	}

	/**
	 * Runs the whole change on OK: reads the three fields, ignores the click if any is blank,
	 * checks the new length, verifies the old password by loading the signing private key,
	 * compares new and confirm, then writes. Each failure shows a message and leaves the dialog
	 * open.
	 */
	final class ConfirmListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			AccessControllerMap m = AccessControllerMap.getInstance();
			// getPassword returns a char array; building a String from it keeps the typed text,
			// spaces included.
			oldPassword = new String(oldPasswordField.getPassword());
			newPassword = new String(newPasswordField.getPassword());
			confirmPassword = new String(confirmPasswordField.getPassword());

			// A field holding only spaces counts as blank, so the click does nothing, shows no
			// message and leaves accepted unchanged.
			if (oldPassword == null || oldPassword.trim().equals("")) {
				return;
			}
			if (newPassword == null || newPassword.trim().equals("")) {
				return;
			}
			if (confirmPassword == null || confirmPassword.trim().equals("")) {
				return;
			}

			boolean checkingOldPassword = false;
			try {
				// Only the length is checked here, so any characters are allowed. Leading and
				// trailing spaces do not count. For example, "1234567" (7 characters) is rejected
				// and "12345678" passes.
				if (newPassword.trim().length() > 7) {
					// A non-Integer at certArgs[0] throws ClassCastException here, which reaches
					// the generic catch with checkingOldPassword still false and is shown as a
					// change error.
					CertBag certBag = certStoreList.getCertBag(((Integer) certArgs[0]).intValue());
					// checks the current password against the stored key before changing it
					checkingOldPassword = true;
					// The returned key is discarded; only whether the call throws matters. An
					// InvalidKeyException goes to the first catch, and any other exception reaches
					// the generic catch with the flag still true.
					CertificateManager.getSignPrivateKey(certBag, oldPassword);
					// Reset right after the call, so an exception from writeKeyFiles is not
					// reported as a wrong old password.
					checkingOldPassword = false;
					// The match compares the values exactly as typed, the same values that
					// writeKeyFiles receives, so "abcdefgh " and "abcdefgh" do not match.
					if (newPassword.equals(confirmPassword)) {
						if (location.indexOf("저장토큰") > -1) {
							// accepted is set only after writeKeyFiles returns; if it throws,
							// these lines are skipped and the catch sets accepted to false.
							CertificateManager.writeKeyFiles(certBag, oldPassword, newPassword);
							accepted = true;
							CertPasswordPanel2.this.getCurrentJDialog().dispose();
						}
						else {
							CertificateManager.writeKeyFiles(certBag, oldPassword, newPassword);
							accepted = true;
							CertPasswordPanel2.this.getCurrentJDialog().dispose();
						}
					}
					else {
						// Only the new and confirm fields are cleared; the verified old password
						// stays for the retry.
						newPasswordField.setText("");
						confirmPasswordField.setText("");
						accepted = false;
						m.showMessageDialog(
						                    dialog,
						                    "새 비밀번호가 서로 다릅니다. 새 비밀번호를 다시 입력하여 주십시오.", "", JOptionPane.INFORMATION_MESSAGE
						                   );
					}
				}
				else {
					// A too-short new password shows this message but clears no field and leaves
					// accepted unchanged; the old password is not checked on this path.
					m.showMessageDialog(
					dialog,
					"인증서 비밀번호는 영문을 반드시 포함하여 8자리이상 입력하셔야 합니다.\n새 비밀번호를 다시 입력하여 주십시오.", "", JOptionPane.INFORMATION_MESSAGE
					                   );
				}
			}
			catch (InvalidKeyException e1) {
				// Reached when getSignPrivateKey rejects the old password, and also for an
				// InvalidKeyException from writeKeyFiles since both calls sit in the same try; all
				// three fields are cleared and the message text comes from StringValueMng under
				// key textJLabel8.
				oldPasswordField.setText("");
				newPasswordField.setText("");
				confirmPasswordField.setText("");
				accepted = false;
				m.showMessageDialog(dialog, StringValueMng.getMessage("textJLabel8"),
				                    "", JOptionPane.INFORMATION_MESSAGE);
			}
			catch (Exception e2) {
				// An exception from the old-password check shows the old-password message. One
				// thrown elsewhere, such as by writeKeyFiles or the certBag lookup, is shown as is.
				if (!checkingOldPassword) {
					// Error path: the fields keep their text and the exception's toString is
					// appended to the message.
					accepted = false;
					m.showMessageDialog(dialog, "비밀번호 변경 중 오류가 발생하였습니다.\n" + e2, "",
					                    JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Old-password path: every field is cleared so the user enters all three again.
				oldPasswordField.setText("");
				newPasswordField.setText("");
				confirmPasswordField.setText("");
				accepted = false;
				m.showMessageDialog(
					dialog,
					"기존 비밀번호가 다릅니다. 기존 비밀번호를 다시 입력하여 주십시오.", "", JOptionPane.INFORMATION_MESSAGE
					                   );
			}
		}

	}

	/**
	 * Closes without writing anything; accepted is forced to false so isAccepted reports no
	 * change.
	 */
	final class CancelListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			accepted = false;
			CertPasswordPanel2.this.getCurrentJDialog().dispose();
		}

	}


	/**
	 * This method initializes cancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		// Pressing it runs CancelListener, which getButtonPanel attaches.
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
			cancelButton.setText("취  소");
			cancelButton.setPreferredSize(new java.awt.Dimension(78, 20));
			cancelButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return cancelButton;
	}

	/**
	 * @return whether the password was changed
	 */
	public final boolean isAccepted() {
		// Meaningful once the dialog has closed: true only if an OK click got past writeKeyFiles
		// without an exception.
		return accepted;
	}

	public final void okAction() {
		new ConfirmListener();
	}

}
