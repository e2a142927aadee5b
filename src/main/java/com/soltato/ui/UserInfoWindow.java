/*
 * Shows a certificate's policy notice text in a read-only text area above two buttons. One button
 * closes the window returned by getCurrentJDialog(). The other reports the CPS URI from the first
 * policy qualifier. The constructor only stores the certificate and position, and initialize()
 * builds the panels and wires the listeners. The additional-information handlers either speak
 * their message through the shared speak listener or show it in a dialog, depending on the status
 * that listener last recorded.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509PolicyQualifiers;
import com.soltato.ui.event.DefaultSpeakListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class UserInfoWindow extends MPanel {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel infoJPanel = null;
	private JPanel buttonJPanel = null;
	private JTextArea infoJTextArea = null;
	private JButton closeJButton = null;
	private JButton additionInfoJButton = null;

	/**
	 * Source of both the notice text and the CPS URI, and read again on each
	 * additional-information request.
	 */
	private X509Certificate oCert = null;
	private int X;
	private int Y;
	private Window thisJDialog;
	
	private AccessControllerMap oAccessControllerMap;
	/**
	 * Used as the focus listener for both buttons and by the additional-information handlers,
	 * where its status chooses between speech and a dialog.
	 */
	DefaultSpeakListener o_DefaultSpeakListener = new DefaultSpeakListener();
	
	public UserInfoWindow(X509Certificate oCert,int x ,int y) {
		super();
		this.X = x;
		this.Y = y;
		this.oCert = oCert;
	}

  public void initialize() {
	  oAccessControllerMap = AccessControllerMap.getInstance(); 
  		
		// Uses a fixed size of 432 by 311 at the position given to the constructor.
		this.setBounds(X, Y, 432, 311);
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Must run before the lines below because the buttons and text area are created lazily
		// inside it. Otherwise the enable and focus-listener calls would dereference null fields.
		getJContentPane();
		// Captured once here so the additional-information handlers can use it as the parent of
		// their dialog.
		thisJDialog = getCurrentJDialog();
		String sCertCPSUrl = null;
		// Any exception while reading the policies is swallowed and leaves the URI null, which
		// disables the additional-information button.
		try{
			sCertCPSUrl = oCert.getCertificatePolicies().getPolicyQualifiers(0).getCPSuri();
		}catch(Exception e){}
		if(sCertCPSUrl == null)
		{

			additionInfoJButton.setEnabled(false);
		}   
		closeJButton.addFocusListener(o_DefaultSpeakListener);
		additionInfoJButton.addFocusListener(o_DefaultSpeakListener);
		// This listener gets the notice text as it stands now, so focusing the text area speaks
		// that text instead of the component's name and type.
		infoJTextArea.addFocusListener(new DefaultSpeakListener(infoJTextArea.getText()));
	}
	
	private void  getJContentPane() {
			this.setLayout(new BorderLayout());
			this.add(getInfoJPanel(), BorderLayout.CENTER);
			this.add(getButtonJPanel(), BorderLayout.SOUTH);
	}

	private JPanel getInfoJPanel() {
		if (infoJPanel == null) {
			infoJPanel = new JPanel();
			infoJPanel.setLayout(new BorderLayout());
			infoJPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			infoJPanel.add(getInfoJTextArea(), BorderLayout.CENTER);
		}
		return infoJPanel;
	}

	private JPanel getButtonJPanel() {
		if (buttonJPanel == null) {
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new BorderLayout());
			buttonJPanel.setSize(new Dimension(339, 50));
			buttonJPanel.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));
			buttonJPanel.add(getAdditionInfoJButton(), BorderLayout.WEST);
			buttonJPanel.add(getCloseJButton(), BorderLayout.EAST);
			
			// These listeners sit inside the null check, so repeated calls never register
			// duplicates.
			additionInfoJButton.addActionListener(new additionInfoAction());
			additionInfoJButton.addKeyListener(new additionInfoButtonKeyAction());
			closeJButton.addActionListener(new closeAction());
			closeJButton.addKeyListener(new closeButtonKeyAction());
		}
		return buttonJPanel;
	}

	/**
	 * Joins the user-notice explicit text of each certificate policy, one per line: notices A and
	 * B give "A\nB\n". Any exception while reading the policies falls back to the default message.
	 */
	private JTextArea getInfoJTextArea() {
		String infoString = "";
		if (infoJTextArea == null) {
			infoJTextArea = new JTextArea();
			infoJTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));				
			try {
				for (int i = 0; i < oCert.getCertificatePolicies().size(); i++) {	
					X509PolicyQualifiers oX509PolicyQualifiers = oCert.getCertificatePolicies().getPolicyQualifiers(i);
					if (oX509PolicyQualifiers != null && oX509PolicyQualifiers.getUserNotice_ExplicitText() != null) {
						infoString += oX509PolicyQualifiers.getUserNotice_ExplicitText() + "\n";
					}
				}
				// A notice text holding "null", or none at all, gives the default message.
				if (infoString.indexOf("null") > -1 || infoString.length() == 0) {
					infoString = StringValueMng.getMessage("UserInfoString");
				}				
			} catch (Exception e) {
				e.printStackTrace();
				infoString = StringValueMng.getMessage("UserInfoString");
			}   
			infoJTextArea.setText(infoString);	
		}
		// Wrapping and read-only mode are applied on every call, while the text is set only when
		// the area is first created.
		infoJTextArea.setLineWrap(true);
		infoJTextArea.setEditable(false);
		return infoJTextArea;
	}

	private JButton getCloseJButton() {
		if (closeJButton == null) {
			closeJButton = new JButton();
			closeJButton.setHorizontalAlignment(SwingConstants.CENTER);
			closeJButton.setText(StringValueMng.getMessage("closeJButton"));
			closeJButton.setPreferredSize(new Dimension(100, 28));
			closeJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			closeJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return closeJButton;
	}

	private JButton getAdditionInfoJButton() {
		if (additionInfoJButton == null) {
			additionInfoJButton = new JButton();
			additionInfoJButton.setHorizontalAlignment(SwingConstants.CENTER);
			additionInfoJButton.setText(StringValueMng.getMessage("additionInfoJButton"));
			additionInfoJButton.setPreferredSize(new Dimension(100, 28));
			additionInfoJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			additionInfoJButton.setBorder(new BevelBorder(BevelBorder.RAISED));

		}
		return additionInfoJButton;
	}

   class closeAction implements ActionListener {	
		public void actionPerformed(ActionEvent e) {
			// Pressing Enter on the close button is handled separately below, on key release.
			getCurrentJDialog().dispose();
		}
    }
   
   class closeButtonKeyAction implements KeyListener {
	
	public void keyTyped(KeyEvent keyEvent) {}
	
	/**
	 * Reacts to the release of Enter and disposes the window just as a click does.
	 */
	public void keyReleased(KeyEvent keyEvent) {
		if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER){
			getCurrentJDialog().dispose();
		}
	}
	
	public void keyPressed(KeyEvent keyEvent) {}
   }
   
 
   
   class additionInfoAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				
				// Any exception here, including a certificate without policies, is only printed,
				// so nothing is spoken or shown.
				String path = oCert.getCertificatePolicies().getPolicyQualifiers(0).getCPSuri();
				
				String text = "이 인증서의 추가 정보는 \n"+path+"\n에서 확인하시기 바랍니다.";
				
				// Status is 0 until the shared listener has spoken at least once. After that it
				// holds the reader status from that listener's latest speaking call, which each
				// focus on either button refreshes.
				if(o_DefaultSpeakListener.getStatus() == 0)
				{
					o_DefaultSpeakListener.speaking(text);						
				}
				else
				{
					oAccessControllerMap.showMessageDialog( thisJDialog, text, "추가 정보", JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ex) {					
				ex.printStackTrace();
			}
		}
	}
   
   class additionInfoButtonKeyAction implements KeyListener {
		
		public void keyTyped(KeyEvent keyEvent) {}
		
		public void keyReleased(KeyEvent keyEvent) {
			if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER){
								
				String path = "";
				String text = "";
				
				try {
					
					path = oCert.getCertificatePolicies().getPolicyQualifiers(0).getCPSuri();
					
					text = "이 인증서의 추가 정보는 \n"+path+"\n에서 확인하시기 바랍니다.";

				} catch (IOException e) {				
					e.printStackTrace();
					path = "";
					text = "이 인증서의 추가 정보가 없습니다.";
				}
				// Makes the same speech-versus-dialog choice as the click handler.
				if(o_DefaultSpeakListener.getStatus() == 0)
				{					
					o_DefaultSpeakListener.speaking(text);						
				}
				else
				{
					oAccessControllerMap.showMessageDialog( thisJDialog, text, "추가 정보", JOptionPane.INFORMATION_MESSAGE);
				}
			
				
			}			
		}
		
		public void keyPressed(KeyEvent keyEvent) {}
   }
}
