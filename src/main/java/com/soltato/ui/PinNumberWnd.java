/*
 * Shows a PIN entry panel whose typed text can be passed through an optional KeyboardSecurity
 * object before it is stored. initialize records the window from getCurrentJDialog as
 * parentWindow, builds the layout and wires the focus listeners: DefaultSpeakListener on the field
 * and both buttons, and passwdFocusAction on the field, which calls startKBS when focus arrives.
 * Confirming by Enter in the field, Enter on the OK button or an OK click reads the field, swaps
 * in the result of getPWfromeKBS when security is present, calls stopKBS, and disposes only for a
 * non-empty PIN. Cancelling stops security, sets state false and disposes. Callers then read
 * getPinNumber and getOKState.
 */
package com.soltato.ui;

import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.logger.Log;
import com.soltato.ui.event.DefaultSpeakListener;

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
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class PinNumberWnd extends MPanel {
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel pinNumberJPanel = null;

	private JPanel buttonJPanel = null;

	private JButton okJButton = null;

	private JButton cancelJButton = null;

	private JLabel pinNumberJLabel = null;

	private JPasswordField pinNumberJPasswordField = null;

	private String pinNumber;

	/**
	 * Starts true, so getOKState reports true if it is read before any handler runs. Only the two
	 * cancel handlers set it false.
	 */
	private boolean state = true;
	private int X;
	private int Y;
	private Window parentWindow = null;
	private KeyboardSecurity oKeyboardSecurity = null;

	/**
	 * Delegates the coordinates, then keeps the security object. With the two-argument constructor
	 * this stays null, and every handler then skips startKBS, getPWfromeKBS and stopKBS.
	 */
	public PinNumberWnd(int X, int Y, KeyboardSecurity kbs)
	{
		this(X, Y);
		oKeyboardSecurity = kbs;
	}
	public PinNumberWnd(int X, int Y) {
		this.X = X;
		this.Y = Y;
	}

	/**
	 * getCurrentJDialog is called first, so parentWindow is fixed for every later startKBS and
	 * stopKBS call. getJContentPane must run before the focus listeners are added, because it is
	 * what creates okJButton, cancelJButton and the field.
	 */
	public void initialize() {
		parentWindow = getCurrentJDialog();
		setBounds(new Rectangle(X, Y, 270, 116));
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		getJContentPane();
		okJButton.addFocusListener(new DefaultSpeakListener());
		cancelJButton.addFocusListener(new DefaultSpeakListener());
		pinNumberJPasswordField
		.addFocusListener(new DefaultSpeakListener(
		StringValueMng.getMessage("pinNumberJLabelString"))); //$NON-NLS-1$
		
		// Keyboard security is started every time the field gains focus. Losing focus does not
		// stop it. Only the confirm and cancel handlers call stopKBS.
		pinNumberJPasswordField.addFocusListener(new passwdFocusAction());
	}

	private void getJContentPane() {
		setLayout(new BorderLayout());
		add(getPinNumberJPanel(), BorderLayout.NORTH);
		add(getButtonJPanel(), BorderLayout.SOUTH);	
	}

	/**
	 * The right-aligned label sits in column 0 and the field in column 1. weightx 1.0 on the
	 * field's cell gives that column all the extra width of the 268-pixel panel.
	 */
	private JPanel getPinNumberJPanel() {
		if (pinNumberJPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.gridx = 1;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			pinNumberJLabel = new JLabel();
			pinNumberJLabel
			.setText(StringValueMng.getMessage("pinNumberJLabel")); //$NON-NLS-1$
			pinNumberJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13)); //$NON-NLS-1$
			pinNumberJLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			pinNumberJLabel.setPreferredSize(new Dimension(65, 18));
			pinNumberJPanel = new JPanel();
			pinNumberJPanel.setLayout(new GridBagLayout());
			pinNumberJPanel.setPreferredSize(new Dimension(268, 50));
			pinNumberJPanel.add(pinNumberJLabel, gridBagConstraints3);
			pinNumberJPanel.add(getPinNumberJPasswordField(),gridBagConstraints4);
		}
		return pinNumberJPanel;
	}

	/**
	 * Both buttons sit in row 0, OK in column 0 and cancel in column 1, each padded by 40
	 * horizontally and 10 vertically. Each button gets an action listener for clicks and a key
	 * listener for Enter; both are registered inside the null check, so only once.
	 */
	private JPanel getButtonJPanel() {
		if (buttonJPanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.ipadx = 40;
			gridBagConstraints5.ipady = 10;
			gridBagConstraints5.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.ipadx = 40;
			gridBagConstraints.ipady = 10;
			gridBagConstraints.gridy = 0;
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new GridBagLayout());
			buttonJPanel.setPreferredSize(new Dimension(268, 40));
			buttonJPanel.add(getOkJButton(), gridBagConstraints);
			buttonJPanel.add(getCancelJButton(), gridBagConstraints5);
			okJButton.addActionListener(new okAction());
			okJButton.addKeyListener(new okButtonKeyAction());
			cancelJButton.addActionListener(new cancelAction());
			cancelJButton.addKeyListener(new cancelButtonKeyAction());
		}
		return buttonJPanel;
	}

	private JButton getOkJButton() {
		if (okJButton == null) {
			okJButton = new JButton();
			okJButton.setText(StringValueMng.getMessage("okButton")); //$NON-NLS-1$
			okJButton.setPreferredSize(new Dimension(80, 20));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13)); //$NON-NLS-1$
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			okJButton.setContentAreaFilled(false);
		}
		return okJButton;
	}

	private JButton getCancelJButton() {
		if (cancelJButton == null) {
			cancelJButton = new JButton();
			cancelJButton.setText(StringValueMng
			.getMessage("cancleButton")); //$NON-NLS-1$
			cancelJButton.setPreferredSize(new Dimension(80, 20));
			cancelJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13)); //$NON-NLS-1$
			cancelJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			cancelJButton.setContentAreaFilled(false);
		}
		return cancelJButton;
	}

	/**
	 * The key listener is added on every call, outside the null check. Here the getter is called
	 * once, during the first build of the PIN panel.
	 */
	private JPasswordField getPinNumberJPasswordField() {
		if (pinNumberJPasswordField == null) {
			pinNumberJPasswordField = new JPasswordField();
			pinNumberJPasswordField.setPreferredSize(new Dimension(170, 22));
			pinNumberJPasswordField.setBorder(BorderFactory
			.createBevelBorder(BevelBorder.LOWERED));
		}
		pinNumberJPasswordField.addKeyListener(new passwordAction());
		return pinNumberJPasswordField;
	}

	protected String getPinNumber() {
		return pinNumber;
	}
	
	public class passwdFocusAction implements FocusListener {

		public void focusGained(FocusEvent e)
		{
			// With no KeyboardSecurity, gaining focus has no effect.
			if(oKeyboardSecurity != null){
				oKeyboardSecurity.startKBS(parentWindow);
			}

		}

		public void focusLost(FocusEvent e) {

		}
		
	}
	
	class passwordAction implements KeyListener {
		public void keyTyped(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			// getText returns the field content as a String. When security is present, that String
			// is passed to getPWfromeKBS and its result replaces pinNumber. If the call throws,
			// the stack trace is printed and pinNumber keeps the raw field text. stopKBS runs in
			// both cases.
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				pinNumber = new String(pinNumberJPasswordField.getText());
				if (oKeyboardSecurity != null)
				{
					try {
						pinNumber = oKeyboardSecurity.getPWfromeKBS(pinNumber);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Log.println(this, "Passwd received");
					oKeyboardSecurity.stopKBS(parentWindow);
				}
				state = true;
				if (pinNumber != null && !pinNumber.equals("")) { //$NON-NLS-1$
					getCurrentJDialog().dispose();
				} else if (oKeyboardSecurity != null) {
					oKeyboardSecurity.startKBS(parentWindow);
				}
			}
		}
	}

	/**
	 * Follows the same sequence as the Enter path but without the restart. After an empty result
	 * the dialog stays open and keyboard security stays stopped until the field gains focus again,
	 * which triggers passwdFocusAction.
	 */
	class okAction implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			pinNumber = new String(pinNumberJPasswordField.getText());
			if (oKeyboardSecurity != null)
			{
				try {
					pinNumber = oKeyboardSecurity.getPWfromeKBS(pinNumber);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.println(this, "Passwd received");
				oKeyboardSecurity.stopKBS(parentWindow);
			}
			state = true;
			if (pinNumber != null && !pinNumber.equals("")) { //$NON-NLS-1$
				getCurrentJDialog().dispose();
			}

		}
	}

	/**
	 * Handles Enter released while the OK button has focus, and repeats the steps of okAction
	 * exactly.
	 */
	class okButtonKeyAction implements KeyListener {

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				pinNumber = new String(pinNumberJPasswordField.getText());
				if (oKeyboardSecurity != null)
				{
					try {
						pinNumber = oKeyboardSecurity.getPWfromeKBS(pinNumber);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Log.println(this, "Passwd received");
					oKeyboardSecurity.stopKBS(parentWindow);
				}
				state = true;
				if (pinNumber != null && !pinNumber.equals("")) { //$NON-NLS-1$
					getCurrentJDialog().dispose();
				}
			}
		}
	}

	/**
	 * Stops keyboard security when present, then disposes whatever the field holds. pinNumber is
	 * left untouched, so getPinNumber can still return a value stored by an earlier confirm.
	 */
	class cancelAction implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (oKeyboardSecurity != null) {
				oKeyboardSecurity.stopKBS(parentWindow);
			}
			state = false;
			getCurrentJDialog().dispose();
		}
	}

	/**
	 * Enter released on the cancel button follows the same path as clicking it.
	 */
	class cancelButtonKeyAction implements KeyListener {

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (oKeyboardSecurity != null) {
					oKeyboardSecurity.stopKBS(parentWindow);
				}
				state = false;
				getCurrentJDialog().dispose();
			}
		}
	}

	/**
	 * Returns false only after a cancel. It is true after any confirm, even one with an empty PIN
	 * that left the dialog open.
	 */
	public boolean getOKState() {
		return state;
	}
}
