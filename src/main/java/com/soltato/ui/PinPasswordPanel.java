/*
 * Builds a PIN entry panel with a label, a masked field and OK and Cancel buttons, and disposes
 * its dialog when input is confirmed or cancelled. initialize must run before use, because it
 * captures the dialog and attaches the focus listeners. Clicking OK, pressing Enter on OK, and
 * pressing Enter in the field all read the field text and pass it through keyboardSecurity when
 * one is set. They close only if the result is non-empty. Cancel, by click or Enter, sets
 * confirmed to false and closes. When keyboardSecurity is set, focusing the field calls startKBS,
 * and each close path calls stopKBS before disposing.
 */
package com.soltato.ui;

import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.logger.Log;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.BevelBorder;

/**
 * 
 * 비밀번호 입력창
 *
 */
public final class PinPasswordPanel extends MPanel {
	
	//pin number 비밀번호 입력창
	
	private JPanel northPanel = null;

	private JPanel southPanel = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	private JLabel pinLabel = null;  

	private JPasswordField passwordField = null;
	
	//비밀번호 정보
	private String password;
	//확인으로 닫혔는지 여부 (취소 시 false)
	private boolean confirmed = true;
	//입력창 생성위치
	private int posX;
	private int posY;
	//입력창
	private Window dialog = null; 
			
	/**
	 * Stays null when the two-argument constructor is used; every use checks for null, so the
	 * panel then works without startKBS or stopKBS.
	 */
	private KeyboardSecurity keyboardSecurity;
	
	/**
	 * 
	 * @param x 입력창 생성 위치
	 * @param y 입력창 생성 위치
	 * @param keyboardSecurity
	 */
	public PinPasswordPanel(int x, int y , KeyboardSecurity keyboardSecurity) {
		// Delegates position setup first, then stores keyboardSecurity, which nothing in the
		// two-argument constructor touches.
		this(x, y);
		this.keyboardSecurity = keyboardSecurity;
		
	}
	//비밀번호 입력창 위치 설정
	public PinPasswordPanel(int x, int y) {
		super();
		this.posX = x;
		this.posY = y;
	}
	
	//입력창 생성
	public final void initialize() {
		// startKBS and stopKBS receive this reference, so they would get null if the listeners ran
		// before initialize.
		dialog = getCurrentJDialog();
		this.setBounds(new Rectangle(posX, posY, 270, 116));
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.setLayout(new BorderLayout());
		this.add(getNorthPanel(), java.awt.BorderLayout.NORTH);
		// Must run before the focus listeners below, since getSouthPanel is what creates okButton
		// and cancelButton; otherwise those calls would dereference null.
		this.add(getSouthPanel(), java.awt.BorderLayout.SOUTH);
		
		//접근성
		okButton.addFocusListener(new ComponentAccessibilityListener());
		cancelButton.addFocusListener(new ComponentAccessibilityListener());
		// The field gets two focus listeners: the accessibility one with its spoken message, and
		// FocusStartListener, which starts keyboard security.
		passwordField.addFocusListener(new ComponentAccessibilityListener(StringValueMng.getMessage("pinNumberJLabelString")));
		passwordField.addFocusListener(new FocusStartListener()); 
		
	}
		
	/**
	 * Returns null until an OK path has run, and Cancel does not clear a value set earlier.
	 */
	protected final String getPassword() {
		return password;
	}

	/**
	 * Starts true and only the Cancel paths set it false, so a panel closed any other way reports
	 * true.
	 */
	public final boolean isConfirmed() {
		return confirmed;
	}

	
	/**
	 * This method initializes northPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getNorthPanel() {
		if (northPanel == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			// Weight 1.0 gives the field column all spare width, while the label keeps its
			// 65-pixel preferred width, right-aligned in column 0.
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			pinLabel = new JLabel();
			pinLabel.setText(StringValueMng.getMessage("pinNumberJLabel"));
			pinLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			pinLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			pinLabel.setPreferredSize(new Dimension(65, 18));
			northPanel = new JPanel();
			northPanel.setLayout(new GridBagLayout());
			northPanel.setPreferredSize(new Dimension(268, 50));
			northPanel.add(pinLabel, gridBagConstraints);
			northPanel.add(getPasswordField(), gridBagConstraints1);
		}
		return northPanel;
	}

	/**
	 * This method initializes southPanel	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getSouthPanel() {
		if (southPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			// Internal padding is added to the 80x20 preferred size, so each button lays out at
			// 120x30, and the pair is 240 wide within the 268-pixel panel.
			gridBagConstraints3.ipadx = 40;
			gridBagConstraints3.ipady = 10;
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.ipadx = 40;
			gridBagConstraints2.ipady = 10;
			gridBagConstraints2.gridy = 0;
			southPanel = new JPanel();
			southPanel.setLayout(new GridBagLayout());
			southPanel.setPreferredSize(new Dimension(268, 40));
			southPanel.add(getOkButton(), gridBagConstraints2);
			southPanel.add(getCancelButton(), gridBagConstraints3);
			
			//Action & Key Listener Method
			okButton.addActionListener(new OkAction());
			okButton.addKeyListener(new OkKeyListener());
			cancelButton.addActionListener(new CancelAction());
			cancelButton.addKeyListener(new CancelKeyListener());
		}
		return southPanel;
	}

	/**
	 * This method initializes okButton	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(StringValueMng.getMessage("okButton"));
			okButton.setPreferredSize(new Dimension(80, 20));
			okButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			okButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			okButton.setContentAreaFilled(false);
		}
		return okButton;
	}

	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(StringValueMng.getMessage("cancleButton"));
			cancelButton.setPreferredSize(new Dimension(80, 20));
			cancelButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			cancelButton.setContentAreaFilled(false);
			
		}
		return cancelButton;
	}

	/**
	 * This method initializes passwordField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField();
			passwordField.setPreferredSize(new Dimension(170, 22));
			passwordField.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
			
		}
		// Sits outside the null check, so it runs on every call; getNorthPanel calls this only
		// inside its own null check, which leaves one listener.
		passwordField.addKeyListener(new PasswordKeyListener());
		return passwordField;
	}
	
	final class CancelKeyListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
			
		}

		public void keyReleased(KeyEvent e) {
			// Enter is handled on key release, not on press or typed.
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				confirmed = false;
				if(keyboardSecurity != null) {
					keyboardSecurity.stopKBS(dialog);
				}
				// Disposes whatever getCurrentJDialog returns now, while stopKBS above got the
				// reference stored in initialize.
				getCurrentJDialog().dispose();
			}
			
		}

		public void keyTyped(KeyEvent e) {
			
		}
	}
	
	final class CancelAction implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			confirmed = false;
			if(keyboardSecurity != null) {
				keyboardSecurity.stopKBS(dialog);
			}
			getCurrentJDialog().dispose();
		}
	}
	
	final class OkKeyListener implements KeyListener {
		
		public void keyPressed(KeyEvent e) {
			
		}

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				// If getPWfromeKBS throws below, password keeps this raw field text and the flow
				// continues as if it had succeeded.
				password = new String(passwordField.getText());
				if(keyboardSecurity != null) {
					try {
						password = keyboardSecurity.getPWfromeKBS(password);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Only a masked marker is logged, never the value.
					Log.println(this, "Passwd : ****");
					keyboardSecurity.stopKBS(dialog);
				}
				confirmed = true;
				// An empty or null result keeps the dialog open with confirmed still true, and
				// keyboard security already stopped until the field gains focus again.
				if(password != null && !password.equals("")) {
					getCurrentJDialog().dispose();
				}
			}
		}

		public void keyTyped(KeyEvent e) {
			
		}
	}

	final class OkAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Same steps as pressing Enter on OK: read the text, convert it through
			// keyboardSecurity, stop it, then close only on non-empty input.
			password = new String(passwordField.getText());
			if(keyboardSecurity != null) {
				try {
					password = keyboardSecurity.getPWfromeKBS(password);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.println(this, "Passwd : ****");
				keyboardSecurity.stopKBS(dialog);
			}
			confirmed = true;
			if(password != null && !password.equals("")) {
					getCurrentJDialog().dispose();
			}

		}
	}
	
	final class PasswordKeyListener implements KeyListener {

		public void keyPressed(KeyEvent e) {
			
		}

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				// Enter inside the field confirms directly, without moving focus to the OK button.
				password = new String(passwordField.getText());
				if(keyboardSecurity != null) {
					try {
						password = keyboardSecurity.getPWfromeKBS(password);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Log.println(this, "Passwd : ****");
					keyboardSecurity.stopKBS(dialog);
				}
				confirmed = true;
				if(password != null && !password.equals("")) {
					getCurrentJDialog().dispose();
				} else if(keyboardSecurity != null) {
					keyboardSecurity.startKBS(dialog);
				}
			}
		}

		public void keyTyped(KeyEvent e) {
			
		}
	
	}
	
	public final void okAction() {
	  new OkAction();
	}
	/**
	 * 
	 * 사용자의 입력 포커스가 가는 시점에서 시작
	 * 
	 *
	 */
	
	public final class FocusStartListener implements FocusListener {

		/**
		 * Runs on every focus gain, so leaving the field for a button and returning restarts
		 * keyboard security after an empty OK attempt stopped it.
		 */
		public void focusGained(FocusEvent e) {
			if(keyboardSecurity != null) {

				keyboardSecurity.startKBS(dialog);

			}
		}

		public void focusLost(FocusEvent e) {
		
		}		
	} 


}
