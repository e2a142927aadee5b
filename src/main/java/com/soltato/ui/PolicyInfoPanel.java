/*
 * Builds the panel that shows the notice texts from a certificate's policies. It has an extra-info
 * button that reports the CPS URI of the first policy, and a close button that disposes the dialog
 * returned by getCurrentJDialog. The constructor only stores the certificate and position, so
 * initialize must run before the panel is shown. initialize creates the text area and buttons,
 * registers the listeners and captures parentWindow, and the inner listeners later read these
 * fields. A single focusListener is shared by both buttons, and its status decides whether a
 * message is spoken through it or shown in a message dialog.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509PolicyQualifiers;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;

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

public final class PolicyInfoPanel
    extends MPanel {
  /**
   * These components stay null until initialize or their getters create them. The null checks let
   * a second initialize call reuse them instead of building new ones.
   */
  private JPanel contentPanel = null;
  private JPanel buttonPanel = null;
  private JTextArea infoTextArea = null;
  private JButton closeButton = null;
  private JButton additionInfoButton = null;
  /**
   * A null certificate, or one with no policies, leaves the extra-info button disabled and the
   * text area showing the fallback message, because both reads sit inside catch blocks.
   */
  private X509Certificate certificate = null;
  /**
   * posX and posY are used only as the origin passed to setBounds in initialize.
   */
  private int posX;
  private int posY;
  /**
   * This is set at the end of initialize and passed as the owner of the extra-info message dialog.
   */
  private Window parentWindow;
  private AccessControllerMap accessControllerMap;
  //프로그램 접근성 지원을 위한 객체들...
  ComponentAccessibilityListener focusListener = new ComponentAccessibilityListener();
  
  /**
   * The constructor builds no components. Everything visible comes from initialize.
   */
  public PolicyInfoPanel(X509Certificate x509Certificate, int posX, int posY) {
    this.posX = posX;
    this.posY = posY;
    this.certificate = x509Certificate;
  }

  public final void initialize() {
    this.accessControllerMap = AccessControllerMap.getInstance();
    // The panel gets a fixed size of 432 by 311 pixels at the position given to the constructor.
    this.setBounds(this.posX, this.posY, 432, 311);
    this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    this.setLayout(new BorderLayout());
    if (this.contentPanel == null) {
      this.contentPanel = new JPanel();
      this.contentPanel.setLayout(new BorderLayout());
      this.contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
      this.contentPanel.add(createInfoTextArea(), BorderLayout.CENTER);
    }
    this.add(this.contentPanel, BorderLayout.CENTER);
    if (this.buttonPanel == null) {
      this.buttonPanel = new JPanel();
      this.buttonPanel.setLayout(new BorderLayout());
      this.buttonPanel.setSize(new Dimension(339, 50));
      this.buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 10, 7, 10));

      this.buttonPanel.add(getAdditionInfoButton(), BorderLayout.WEST);
      this.buttonPanel.add(getCloseButton(), BorderLayout.EAST);

      // Listeners are attached only in the branch that creates the button panel, so calling
      // initialize again adds no duplicate handlers.
      this.additionInfoButton.addActionListener(new AdditionInfoButtonListener());
      this.additionInfoButton.addKeyListener(new AdditionInfoKeyListener());
      this.closeButton.addActionListener(new CloseButtonListener());
      this.closeButton.addKeyListener(new CloseKeyListener());
    }
    this.add(this.buttonPanel, BorderLayout.SOUTH);
    // The panel is captured only after it has been assembled, and it serves as the parent for the
    // extra-info dialog.
    this.parentWindow = this.getCurrentJDialog();
    
    String string = null;
    // Any exception here leaves string null, for example when there is no policy or no qualifier
    // at index 0.
    try {
      string = this.certificate.getCertificatePolicies().getPolicyQualifiers(0).getCPSuri();
    }
    catch (Exception ex) {}
    // Without a CPS URI on the first policy, the extra-info button stays disabled, so its
    // listeners cannot fire from a click.
    if (string == null) {
      this.additionInfoButton.setEnabled(false);
    }
    
    this.closeButton.addFocusListener(this.focusListener);
    this.additionInfoButton.addFocusListener(this.focusListener);
    // The text area gets its own listener, built from its current text, rather than the shared
    // one.
    infoTextArea.addFocusListener( new ComponentAccessibilityListener(infoTextArea.getText()) );
  }

  /**
   * Creates the close button once, taking its label and font family from StringValueMng, with a
   * 100 by 28 preferred size.
   */
  private JButton getCloseButton() {
    if (this.closeButton == null) {
      this.closeButton = new JButton();
      this.closeButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.closeButton.setText(StringValueMng.getMessage("closeJButton"));
      this.closeButton.setPreferredSize(new Dimension(100, 28));
      this.closeButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
      this.closeButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    return this.closeButton;
  }

  private JButton getAdditionInfoButton() {
    if (this.additionInfoButton == null) {
      this.additionInfoButton = new JButton();
      this.additionInfoButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.additionInfoButton.setText(StringValueMng.getMessage("additionInfoJButton"));
      this.additionInfoButton.setPreferredSize(new Dimension(100, 28));
      this.additionInfoButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
      this.additionInfoButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    return this.additionInfoButton;
  }

  /**
   * Joins the explicit user-notice text of every policy, one per line, and skips policies with no
   * qualifiers or no explicit text. For example, two policies with texts A and B give "A\nB\n".
   * The text is set only when the area is first created, while wrapping and read-only mode are
   * applied on every call.
   */
  private JTextArea createInfoTextArea() {
    String string = "";
    if (this.infoTextArea == null) {
      this.infoTextArea = new JTextArea();
      this.infoTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      try {
    	  
        for (int i = 0; i < this.certificate.getCertificatePolicies().size(); i++) {
          X509PolicyQualifiers x509PolicyQualifiers = null;
          if ( (x509PolicyQualifiers = this.certificate.getCertificatePolicies().getPolicyQualifiers(i)) != null
              && x509PolicyQualifiers.getUserNotice_ExplicitText() != null) {
            string += x509PolicyQualifiers.getUserNotice_ExplicitText() + "\n";
          }
        }
        
        // An empty result, or the substring "null" anywhere in the joined text, is replaced by the
        // UserInfoString message.
        if (string.indexOf("null") > -1 || string.length()==0) {
          string = StringValueMng.getMessage("UserInfoString");
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
        string = StringValueMng.getMessage("UserInfoString");
      }
      this.infoTextArea.setText(string);
    }
    this.infoTextArea.setLineWrap(true);
    this.infoTextArea.setEditable(false);

    return this.infoTextArea;
  }

  /**
   * Pressing Enter on the extra-info button builds the same message as a click, wrapping the first
   * policy's CPS URI in fixed text. An IOException gives a fixed no-information message instead.
   */
  final class AdditionInfoKeyListener
      implements KeyListener {
    private PolicyInfoPanel owner;

    AdditionInfoKeyListener() {
      this.owner = PolicyInfoPanel.this;
    }

    public final void keyReleased(KeyEvent keyEvent) {
      String str;
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        try {
          String string = this.owner.certificate.getCertificatePolicies().getPolicyQualifiers(0).getCPSuri();
          str = "이 인증서의 추가 정보는 \n" + string + "\n에서 확인하시기 바랍니다.";
        }
        catch (IOException io) {
          io.printStackTrace();
          str = "이 인증서의 추가 정보가 없습니다.";
        }
        
        // A status of 0 sends the text to speech. Any other status opens an information dialog
        // owned by parentWindow.
        if(this.owner.focusListener.getStatus() == 0){
        	this.owner.focusListener.speak(str);
        }else{
        	this.owner.accessControllerMap.showMessageDialog(this.owner.parentWindow, str, "추가 정보", JOptionPane.INFORMATION_MESSAGE);
        }
      }
    }

    public final void keyTyped(KeyEvent keyEvent) {}

    public final void keyPressed(KeyEvent keyEvent) {}
  }

  /**
   * Handles a click on the extra-info button. It reads the first policy's CPS URI and either
   * speaks the message or shows it. Any exception is printed and nothing is shown.
   */
  final class AdditionInfoButtonListener
      implements ActionListener {
    private PolicyInfoPanel owner;

    AdditionInfoButtonListener() {
      this.owner = PolicyInfoPanel.this;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
      try {
        String string = this.owner.certificate.getCertificatePolicies().getPolicyQualifiers(0).getCPSuri();
        String str = "이 인증서의 추가 정보는 \n" + string + "\n에서 확인하시기 바랍니다.";
        if(this.owner.focusListener.getStatus() == 0){
        	this.owner.focusListener.speak(str);
        }else{
        	this.owner.accessControllerMap.showMessageDialog(this.owner.parentWindow, str, "추가 정보", JOptionPane.INFORMATION_MESSAGE);
        } 
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Pressing Enter on the close button disposes the dialog, just as a click does.
   */
  final class CloseKeyListener
      implements KeyListener {
    private PolicyInfoPanel owner;

    CloseKeyListener() {
      this.owner = PolicyInfoPanel.this;
    }

    public final void keyReleased(KeyEvent keyEvent) {
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        this.owner.getCurrentJDialog().dispose();
      }
    }

    public final void keyTyped(KeyEvent keyEvent) {}

    public final void keyPressed(KeyEvent keyEvent) {}
  }

  final class CloseButtonListener
      implements ActionListener {
    private PolicyInfoPanel owner;

    CloseButtonListener() {
      this.owner = PolicyInfoPanel.this;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
      this.owner.getCurrentJDialog().dispose();
    }
  }

  public final void okAction() {
    new AdditionInfoButtonListener();
  }
}
