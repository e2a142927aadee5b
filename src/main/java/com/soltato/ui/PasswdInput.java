/*
 * Builds a small panel that asks for a certificate password and records whether the user confirmed
 * or cancelled. initialize lays out three regions: a prompt label on top, a label and password
 * field in the middle, and OK and cancel buttons at the bottom; each component is created lazily
 * by its getter. Pressing Enter in the field or clicking OK copies the typed characters into
 * certPassword and sets okState, but disposes the window from getCurrentJDialog only when the text
 * is non-empty. Cancel clears the field, resets okState and disposes. Callers read getPasswd and
 * getOkState afterwards.
 */
package com.soltato.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class PasswdInput extends MPanel {
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JPanel certPWJPanel = null;
	private JPanel buttonJPanel = null;
	private JLabel certPWJLabel = null;
	private JLabel stringJLabel = null;
	private JButton okJButton = null;
	private JButton cancleJButton = null;

	private JPasswordField certPWJPasswordField = null;
	
	private String buttonName = null;
	private String certPassword = null;
	private PasswdInput passwdInput;
	
	private int X;
	private int Y;

	private boolean okState = false;
	
	/**
	 * Only stores the arguments; no child components exist until initialize runs, and the button
	 * fields that the listeners use are first assigned there.
	 */
	public PasswdInput(String buttonName,int X, int Y){
		this.buttonName = buttonName;
		this.X = X;
		this.Y = Y;
	}
		/**
		 * Places the panel in a fixed 300 by 120 box at the stored X, Y origin, then builds the
		 * children. The empty border set here is replaced at once by the 7-pixel one in
		 * getJContentPane.
		 */
		public void initialize() {
		setBounds(new Rectangle(X, Y, 300, 120));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		getJContentPane();
		passwdInput = this;
	}
	
	/**
	 * Returns nothing; it adds the three regions straight to this panel under BorderLayout, inside
	 * a 7-pixel empty inset on every side.
	 */
	private void getJContentPane() {
		setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		setLayout(new BorderLayout());
		add(getStringJLabel(), BorderLayout.NORTH);
		add(getCertPWJPanel(), BorderLayout.CENTER);
		add(getButtonJPanel(), BorderLayout.SOUTH);
	}
	
	private JLabel getStringJLabel() {
		if (stringJLabel == null) {
			stringJLabel = new JLabel();
			stringJLabel.setText("인증서 비밀번호를 입력하십시오.");
			stringJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return stringJLabel;
	}
	
	/**
	 * Puts the label in column 0 and the password field in column 1 of a single row; fill BOTH
	 * lets each one stretch to fill its cell.
	 */
	private JPanel getCertPWJPanel() {
		if (certPWJPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			certPWJPanel = new JPanel();
			certPWJPanel.setLayout(new GridBagLayout());
			certPWJPanel.add(getCertPWJLabel(), gridBagConstraints1);
			certPWJPanel.add(getCertPWJPasswordField(), gridBagConstraints2);
		}
		return certPWJPanel;
	}
	
	/**
	 * Both buttons share row 0 and get the same internal padding, so the layout adds 36 pixels to
	 * the width and 4 to the height it gives each one. The action listeners are attached inside
	 * the null check, so each button gets one listener when the panel is first built.
	 */
	private JPanel getButtonJPanel() {
		if (buttonJPanel == null) {
			GridBagConstraints gridBagConstraintsOKButton = new GridBagConstraints();
			gridBagConstraintsOKButton.gridx = 0;
			gridBagConstraintsOKButton.gridy = 0;
			gridBagConstraintsOKButton.ipadx = 36;
			gridBagConstraintsOKButton.ipady = 4;
			
			GridBagConstraints gridBagConstraintsCancelButton = new GridBagConstraints();
			gridBagConstraintsCancelButton.gridx = 1;
			gridBagConstraintsCancelButton.gridy = 0;
			gridBagConstraintsCancelButton.ipadx = 36;
			gridBagConstraintsCancelButton.ipady = 4;
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new GridBagLayout());
			buttonJPanel.add(getOKJButton(), gridBagConstraintsOKButton);
			buttonJPanel.add(getCancleJButton(), gridBagConstraintsCancelButton);
			okJButton.addActionListener(new okAction());
			cancleJButton.addActionListener(new cancelAction());
		}
			
		return buttonJPanel;
	}
	
	private JLabel getCertPWJLabel() {
		if (certPWJLabel == null) {
			certPWJLabel = new JLabel();
			certPWJLabel.setText("비밀번호 ");
			certPWJLabel.setPreferredSize(new Dimension(65, 25));
			certPWJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return certPWJLabel;
	}
	
	/**
	 * The key listener is added outside the null check, so each call to this getter adds one more
	 * passwordAction. Within this class it is called once, from the first build of
	 * getCertPWJPanel.
	 */
	private JPasswordField getCertPWJPasswordField() {
		if (certPWJPasswordField == null) {
			certPWJPasswordField = new JPasswordField();
			certPWJPasswordField.setPreferredSize(new Dimension(200, 22));
			certPWJPasswordField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		certPWJPasswordField.addKeyListener(new passwordAction());
		return certPWJPasswordField;
	}
	
	private JButton getOKJButton() {
		if (okJButton == null) {
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText("확  인");
			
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
	 * Returns null until Enter or OK has been handled. After a cancel it still returns any value
	 * an earlier confirm stored, because cancel clears only the field.
	 */
	protected String getPasswd() {
		
		return this.certPassword;
	}

	
	 /**
	  * Acts on key release, not key press. getPassword returns a char array, which is turned into
	  * a String. okState becomes true even for an empty entry, but the dialog is disposed only
	  * when the text is non-empty, so the user stays in the dialog and can type again.
	  */
	 class passwordAction implements KeyListener {

/**
* @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
*/
public void keyTyped(KeyEvent e) {

}

/**
* @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
*/
public void keyPressed(KeyEvent e) {
}

/**
* @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
*/
public void keyReleased(KeyEvent e) {
	if(e.getKeyCode()==KeyEvent.VK_ENTER){
		certPassword = new String(certPWJPasswordField.getPassword());
		okState = true;
		if(certPassword != null && !certPassword.equals("")){
			getCurrentJDialog().dispose();			
		}
	}
}
}
	 /**
	  * Empties the field, clears okState and disposes the dialog whatever was typed; certPassword
	  * itself is not reset.
	  */
	 class cancelAction implements ActionListener {

/**
* @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
*/
public void actionPerformed(ActionEvent arg0) {
	certPWJPasswordField.setText("");
	okState = false;
	getCurrentJDialog().dispose();
}

}
	 /**
	  * Follows the same steps as the Enter path in passwordAction. For example, clicking OK on an
	  * empty field sets okState to true, stores an empty certPassword and leaves the dialog open.
	  */
	 class okAction implements ActionListener {

/**
* @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
*/
public void actionPerformed(ActionEvent e) {
	certPassword = new String(certPWJPasswordField.getPassword());
	okState = true;
	if(certPassword != null && !certPassword.equals("")){
		getCurrentJDialog().dispose();			
	}

}
}
	/**
	 * Starts false and is false again after cancel. It is true after any Enter or OK, including
	 * one with empty text.
	 */
	public boolean getOkState(){
		return okState ;
	}
}
