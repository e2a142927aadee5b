/*
 * Builds a small password-entry panel with a prompt, a masked field and confirm and cancel
 * buttons, and records whether the user confirmed. initialize lays the panel out at the position
 * given to the constructor, and each child is created lazily through its getter. Confirming, by
 * button or by releasing Enter, copies the field's characters into password, sets confirmed to
 * true and disposes the dialog from getCurrentJDialog. Cancelling clears the field, sets confirmed
 * to false and disposes the same dialog. Callers read isConfirmed and getPassword once the dialog
 * has closed.
 */
package com.soltato.ui;

import java.awt.BorderLayout;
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

// 비밀번호 입력창
public final class PasswordPanel extends MPanel
{
  /**
   * Each child component stays null until its getter first builds it, so later calls return the
   * same instance.
   */
  private JPanel       inputPanel    = null;
  private JPanel       buttonPanel   = null;
  private JLabel       passwordLabel = null;
  private JLabel       messageLabel = null;
  private JButton      okButton      = null;
  private JButton      cancelButton  = null;
  private JPasswordField passwordField = null;
  /**
   * Set only by a confirm; it stays null if the user cancels without ever confirming.
   */
  private String password = null;
  private int posX; // dialog x
  private int posY; // dialog y
  /**
   * Starts false, and a cancel resets it to false even after an earlier confirm.
   */
  private boolean confirmed = false;
  
  /**
   * x and y are kept for initialize, which uses them as the panel's top-left corner.
   */
  public PasswordPanel(String title, int x, int y)
  {
    super();
    this.posX = x; this.posY = y;
  }
  
  // 화면초기화
  public final void initialize() 
  {
    // Fixed 300 by 120 size at the stored position, so (100, 50) spans from (100, 50) to (400,
    // 170).
    this.setBounds(new Rectangle(posX, posY, 300, 120));
    this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    this.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
    this.setLayout(new BorderLayout());
    this.add(getMessageLabel(), BorderLayout.NORTH);
    this.add(getInputPanel(), BorderLayout.CENTER);
    // MainPanel의 South영역에 추가되는 JPanel
    this.add(getButtonPanel(), BorderLayout.SOUTH);
  }

  private JPanel getInputPanel() 
  {
    if(this.inputPanel == null)
    {
      // The label goes in column 0 and the field in column 1 of a single row, and both fill their
      // cells.
      GridBagConstraints gridBag1 = new GridBagConstraints();
      gridBag1.gridx = 0 ;
      gridBag1.gridy = 0 ;
      gridBag1.fill = GridBagConstraints.BOTH;
      GridBagConstraints gridBag2 = new GridBagConstraints();
      gridBag2.gridx = 1 ;
      gridBag2.gridy = 0 ;
      gridBag2.fill = GridBagConstraints.BOTH;
      
      this.inputPanel = new JPanel();
      this.inputPanel.setLayout(new GridBagLayout());

      this.inputPanel.add(getPasswordLabel(), gridBag1);
      this.inputPanel.add(getPasswordField(), gridBag2);
    }
    
    return this.inputPanel;
  }

  private JPanel getButtonPanel()
  {
    if (this.buttonPanel == null) 
    {      
      GridBagConstraints gridBag1 = new GridBagConstraints();
      gridBag1.gridx = 0 ; 
      gridBag1.gridy = 0 ;
      // ipadx and ipady add 36 and 4 pixels of internal padding on top of each button's 78 by 20
      // preferred size.
      gridBag1.ipadx = 36;
      gridBag1.ipady = 4;

      GridBagConstraints gridBag2 = new GridBagConstraints();
      gridBag2.gridx = 1 ;
      gridBag2.gridy = 0 ;
      gridBag2.ipadx = 36;
      gridBag2.ipady = 4;
            
      this.buttonPanel = new JPanel();
      this.buttonPanel.setLayout(new GridBagLayout());
      this.buttonPanel.add(getOkButton(), gridBag1);
      this.buttonPanel.add(getCancelButton(), gridBag2);

      // The listeners are attached inside the null check, so they are registered only when the
      // panel is first built; okButton and cancelButton were set by the getters just above.
      okButton.addActionListener(new OkListener());

      cancelButton.addActionListener(new CancelListener());
    }

    return this.buttonPanel;
  }

  private JLabel getMessageLabel()
  {
    if(this.messageLabel == null) {
      this.messageLabel = new JLabel();
      this.messageLabel.setText("인증서 비밀번호를 입력하십시오.");
      // The font family is looked up from StringValueMng under the key "stringFont" at 12 point
      // plain, and the other label and both buttons use the same lookup.
      this.messageLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
    }
    return this.messageLabel;
  }
  
  private JLabel getPasswordLabel()
  {
    if(this.passwordLabel == null)
    {
      this.passwordLabel = new JLabel();
      this.passwordLabel.setText("비밀번호 ");
      this.passwordLabel.setPreferredSize(new java.awt.Dimension(65,25));
      this.passwordLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
    }
    return this.passwordLabel;
  }
  
  private JButton getOkButton()
  {
    if(this.okButton == null)
    {
      this.okButton = new JButton();
      this.okButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.okButton.setText("확  인");
      this.okButton.setPreferredSize(new java.awt.Dimension(78,20));
      this.okButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
      this.okButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    return this.okButton;
  }
  
  private JButton getCancelButton()
  {
    if(this.cancelButton == null)
    {
      this.cancelButton = new JButton();
      this.cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.cancelButton.setText("취  소");
      this.cancelButton.setPreferredSize(new java.awt.Dimension(78,20));
      this.cancelButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
      this.cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    return this.cancelButton;
  }
  
  private JPasswordField getPasswordField()
  {
    if(this.passwordField  == null) 
    {
      this.passwordField = new JPasswordField();
      this.passwordField.setPreferredSize(new java.awt.Dimension(200,22));
      this.passwordField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    }
    this.passwordField.addKeyListener(new PasswordKeyListener());
    return this.passwordField;
  }

  /**
   * Returns null until a confirm has happened.
   */
  protected final String getPassword()
  {
     return this.password;
  }

  public final boolean isConfirmed()
  {
     return this.confirmed;
  }

  public final void okAction()
  {
     new OkListener();
  }

  final class CancelListener implements ActionListener
  {
     public final void actionPerformed(ActionEvent e)
     {
        // Only the field's text is cleared; a password stored by an earlier confirm is left as it
        // was.
        passwordField.setText("");
        confirmed = false;
        getCurrentJDialog().dispose();
     }
  }

  final class OkListener implements ActionListener
  {
     public final void actionPerformed(ActionEvent e)
     {
        // getPassword on the field returns a char array, and wrapping it in a String gives the
        // value that getPassword() later returns, so an empty field yields "".
        password = (new String(passwordField.getPassword()));
        confirmed = true;

        if (password != null || password.equals(""))
          getCurrentJDialog().dispose();
     }
  }

  final class PasswordKeyListener implements KeyListener
  {
    public final void keyPressed(KeyEvent e)
    {
    }
 
    public final void keyReleased(KeyEvent e)
    {
      // The check runs on key release, not on key press, and e.VK_ENTER is the static KeyEvent
      // constant read through the instance.
      if(e.getKeyCode() == e.VK_ENTER)
      {
        // These are the same steps as OkListener, so releasing Enter in the field acts like
        // pressing the confirm button.
        password = (new String(passwordField.getPassword()));
        confirmed = true;
  
        if ((password != null) || password.equals("")) getCurrentJDialog().dispose();
      }
    }

    public final void keyTyped(KeyEvent e)
    {
    }
  }
}
