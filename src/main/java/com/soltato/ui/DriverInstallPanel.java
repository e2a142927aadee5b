/*
 * Builds a panel that lists security tokens in a table, with a button that opens a driver install
 * page and OK and Cancel buttons. getTable fills the table from a SecurityTokenModel, and
 * initialize lays out the whole panel; the listeners read table, tokenModel and selfPanel, so
 * initialize must run before any of them fires. Choosing a row (OK click, Enter on OK, or Enter in
 * the table) checks the row's signature data through the model and asks whether to go on if that
 * check fails or the data is absent. It then records the row's driver name and label and, when
 * pinRequired is set, collects a PIN in a second dialog. The results are kept in fields exposed
 * through three getters.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.logging.DebugLog;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;
import com.soltato.ui.certificate.SecurityTokenModel;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.JTableHeader;

public final class DriverInstallPanel extends MPanel 
{
	private JPanel centerPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	private JPanel buttonPanel = null;
	private JButton installButton = null;
	private JLabel messageLabel = null;
	private JScrollPane tableScrollPane = null;
	private JTable table = null;
	/**
	 * Set from the model's driver name for the chosen row; it stays null until a row passes the
	 * confirm step.
	 */
	private String selectedTokenId = null;
	/**
	 * Only written when pinRequired is true, from the PIN panel after its dialog returns.
	 */
	private String pinNumber = null;
	private String selectedTokenName = null;
	/**
	 * posX and posY place this panel and are also given to the PIN panel, so both dialogs open at
	 * the same origin.
	 */
	private int posX;
	private int posY;
	/**
	 * When false, choosing a row records the token and closes the dialog without asking for a PIN.
	 */
	private boolean pinRequired = false;
	
	/**
	 * The owner for the PIN dialog, read once in initialize.
	 */
	private Window parentWindow = null;
	
	/**
	 * Parent component for the confirm dialogs raised from the inner listener classes.
	 */
	DriverInstallPanel selfPanel;
	/**
	 * Shared by the table and every listener, and created inside getTable, so it is null until the
	 * table exists.
	 */
	SecurityTokenModel tokenModel;
  
	public DriverInstallPanel(boolean pinRequired, int posX, int posY) 
	{
		this.pinRequired = pinRequired;
		this.posX = posX;
		this.posY = posY;
	}
	
	public final void initialize()
	{
		// Bounds are 430 by 330 at the given origin; the PIN dialog later copies its own panel's
		// bounds the same way.
		this.setBounds(new Rectangle(posX, posY, 430, 330));
        
        // Whatever getCurrentJDialog returns at this moment becomes the owner of the PIN dialog,
        // so the current dialog has to be set before initialize is called.
        parentWindow = this.getCurrentJDialog();
        this.setLayout(new BorderLayout(5,5));
        this.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        this.setPreferredSize(new Dimension(420, 300));
        this.add(getCenterPanel(), BorderLayout.CENTER);
        this.add(getButtonPanel(), BorderLayout.SOUTH);
        // Using okButton, cancelButton and table below relies on getCenterPanel and getButtonPanel
        // having already built them in the two add calls above.
        selfPanel = this;
        // accessibility listeners for the buttons and the table's row/column selection
        okButton.addFocusListener(new ComponentAccessibilityListener());
        cancelButton.addFocusListener(new ComponentAccessibilityListener());
        // One listener watches row selection and a second watches column selection, tagged ROW and
        // COL.
        ComponentAccessibilityListener rowListener = new ComponentAccessibilityListener(table, table.getSelectionModel(), "ROW");
        table.getSelectionModel().addListSelectionListener(rowListener);
        ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
        columnSelectionModel.addListSelectionListener(new ComponentAccessibilityListener(table, columnSelectionModel, "COL"));
	}
	
	private JPanel getCenterPanel()
	{
		if (centerPanel == null)
		{
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the table spans the rest of
			// its row.
			gridBagConstraints6.gridwidth = 0;
			gridBagConstraints6.gridy = 0;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.insets = new Insets(0, 5, 0, 0);
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 2;
			// The 220-pixel right inset pushes the install button toward the left edge of its
			// cell.
			gridBagConstraints8.insets = new Insets(0, 5, 0, 220);
			centerPanel = new JPanel();
			centerPanel.setPreferredSize(new Dimension(410, 250));
			centerPanel.setBorder(BorderFactory.createTitledBorder(StringValueMng.getMessage("driverJLabel")));
			centerPanel.setLayout(new GridBagLayout());
			centerPanel.add(getTableScrollPane(), gridBagConstraints6);
			centerPanel.add(getMessageLabel(), gridBagConstraints7);
			centerPanel.add(getInstallButton(), gridBagConstraints8);
		}
		return centerPanel;
	}
	
	private JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			// ipadx 25 and ipady 10 enlarge each button beyond its 78 by 20 preferred size, giving
			// about 103 by 30.
			gridBagConstraints9.ipadx = 25;
			gridBagConstraints9.ipady = 10;
			gridBagConstraints9.gridy = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.ipadx = 25;
			gridBagConstraints10.ipady = 10;
			gridBagConstraints10.gridy = 0;
			// The 150-pixel left inset on OK shifts the OK and Cancel pair to the right side of
			// the panel.
			gridBagConstraints10.insets = new Insets(0, 150, 0, 0);
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setPreferredSize(new Dimension(360, 40));
			buttonPanel.add(getOkButton(), gridBagConstraints10);
			buttonPanel.add(getCancelButton(), gridBagConstraints9);
			// Both mouse clicks and Enter key releases are wired for each button, and each path
			// leads to the same outcome.
			okButton.addActionListener(new OkButtonListener());
			okButton.addKeyListener(new OkKeyListener());
			cancelButton.addActionListener(new CancelButtonListener());
			cancelButton.addKeyListener(new CancelKeyListener());
		}
		return buttonPanel;
	}
	
	 private JButton getOkButton()
	 {
	  if (okButton == null)
	  {
	   okButton = new JButton();
	   okButton.setHorizontalAlignment(SwingConstants.CENTER);
	   okButton.setText(StringValueMng.getMessage("okButton"));
	   okButton.setPreferredSize(new Dimension(78, 20));
	   okButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
	   okButton.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
	   okButton.setContentAreaFilled(false);
	  }
	  return okButton;
	 }
	 
	 private JButton getCancelButton()
	 {
	  if (cancelButton == null)
	  {
	   cancelButton = new JButton();
	   cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
	   cancelButton.setText(StringValueMng.getMessage("cancleButton"));
	   cancelButton.setPreferredSize(new Dimension(78, 20));
	   cancelButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
	   cancelButton.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
	   cancelButton.setContentAreaFilled(false);
	  }
	  return cancelButton;
	 }
	
	 private JButton getInstallButton()
	 {
	  if (installButton == null)
	  {
	   installButton = new JButton();
	   installButton.setHorizontalAlignment(SwingConstants.CENTER);
	   installButton.setText(StringValueMng.getMessage("driverJButton"));
	   installButton.setPreferredSize(new Dimension(140, 30));
	   installButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 11));
	   installButton.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
	   installButton.setContentAreaFilled(false);
	   // Click and Enter both open the install page; neither changes the selection or closes the
	   // dialog.
	   installButton.addActionListener(new InstallButtonListener());
	   installButton.addKeyListener(new InstallKeyListener());
	  }
	  return installButton;
	 }
	 
	 private JLabel getMessageLabel()
	 {
	  if (messageLabel == null)
	  {
	   messageLabel = new JLabel();
	   messageLabel.setText(StringValueMng.getMessage("textJLabel15"));
	   messageLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 11));
	   messageLabel.setPreferredSize(new Dimension(360, 80));
	  }
	  return messageLabel;
	 }
	 
	 private JScrollPane getTableScrollPane()
	 {
	  if (tableScrollPane == null)
	  {
	   tableScrollPane = new JScrollPane();
	   tableScrollPane.setViewportView(getTable());
	   tableScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	   tableScrollPane.setPreferredSize(new Dimension(355, 95));
	  }
	  return tableScrollPane;
	 }
	 
	 private JTable getTable()
	 {
	  if (table == null)
	  {
	   tokenModel = new SecurityTokenModel();
	   table = new JTable(tokenModel);
	   ListSelectionModel rowSelectionModel = table.getSelectionModel();
	   // With single selection, getSelectedRow names the one chosen token, or returns -1; the OK
	   // handlers do nothing while it is -1.
	   rowSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	   rowSelectionModel.setAnchorSelectionIndex(0);
	   rowSelectionModel.setLeadSelectionIndex(0);
	   JTableHeader head = table.getTableHeader();
	   head.setReorderingAllowed(false);
	   table.setTableHeader(head);
	   Set<AWTKeyStroke> keys1, keys2;
	   
	   keys1 = new HashSet<AWTKeyStroke>();
	   keys2 = new HashSet<AWTKeyStroke>();
	   keys1.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
	   keys2.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
	   
	   // Plain Tab and Shift+Tab become focus traversal keys, so Tab leaves the table instead of
	   // moving between its cells.
	   table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
		keys1);
	   table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
		keys2);
	   // The model loads its rows before the table is first shown; updateUI then repaints the
	   // table with them.
	   tokenModel.refreshRows();
	   table.updateUI();
	  }
	  
	  // Enter in the table runs the same handler as the OK button.
	  table.addKeyListener(new TableKeyListener());
	  return table;
	 } 
	 
	 /**
	  * Null until a row has passed the confirm step; it is also set when the PIN dialog is later
	  * cancelled.
	  */
	 public final String getSelectedTokenId()
	 {
	  return this.selectedTokenId;
	 }
	 
	 public final String getPinNumber()
	 {
	  return this.pinNumber;
	 }
	 
	 public final String getSelectedTokenName()
	 {
	  return this.selectedTokenName;
	 }
	 
	 final class InstallButtonListener implements ActionListener
	 {
	  public final void actionPerformed(ActionEvent e)
	  {
	   // The install address comes from the message key secureTokenInstallURL and is opened
	   // through processBrowser.
	   DebugLog.log(this, "드라이버 설치 페이지 이동");
	   AccessControllerMap act = AccessControllerMap.getInstance();
	   try
	   {
	    act.processBrowser(StringValueMng.getMessage("secureTokenInstallURL"));
	   }
	   catch (Exception ex)
	   {
	    // Any failure to open the browser is logged only, so the panel stays open and the user can
	    // try again.
	    DebugLog.log(this, "드라이버 설치 페이지 이동 실패 : "+ex.getMessage());
	   }
	  }
	 }
	 
	 final class InstallKeyListener implements KeyListener
	 {   
	  public final void keyReleased(KeyEvent e)
	  {
	   // Only the release of Enter acts, which matches the OK and Cancel key listeners.
	   if(e.getKeyCode() != KeyEvent.VK_ENTER) return;
	   DebugLog.log(this, "드라이버 설치 페이지 이동");
	   AccessControllerMap act = AccessControllerMap.getInstance();
	   try
	   {
	    act.processBrowser(StringValueMng.getMessage("secureTokenInstallURL"));
	   }
	   catch (Exception ex)
	   {
	    DebugLog.log(this, "드라이버 설치 페이지 이동 실패 : "+ex.getMessage());
	   }
	  }
	  
	  public final void keyPressed(KeyEvent e){}
	  public final void keyTyped(KeyEvent e){}
	 }
	 
	 final class TableKeyListener implements KeyListener
	 {
	  public final void keyReleased(KeyEvent e){}
	  
	  public final void keyTyped(KeyEvent e){}
	  
	  public final void keyPressed(KeyEvent e)
	  {
	   // Enter on a row takes the same steps as the OK button: the signature check, the
	   // question for an untrusted token and the PIN.
	   if(e.getKeyCode() == KeyEvent.VK_ENTER)
	   {
	    // A null event is passed because actionPerformed never reads it.
	    new OkButtonListener().actionPerformed(null);
	   }
	  }
	 }
	 
	 final class OkButtonListener implements ActionListener
	 {   
	  public final void actionPerformed(ActionEvent e)
	  {
	   AccessControllerMap act = AccessControllerMap.getInstance();
	   // With no row selected, nothing happens and the dialog stays open.
	   if(table.getSelectedRow() >= 0)
	   {      
	    Object[] choices = {"네", "아니오"};
	    boolean result = false;
	    
	    // tokens without program or signature data are treated as failed verification
	    if((tokenModel.getPrograms(table.getSelectedRow()) != null) &&
	      (tokenModel.getSignatureToken(table.getSelectedRow()) != null))
	    {
	     try
	     {
	      result = tokenModel.verifySignatureTokens(
	       tokenModel.getDriverName(table.getSelectedRow()), 
	       tokenModel.getPrograms(table.getSelectedRow()), 
	       tokenModel.getSignatureToken(table.getSelectedRow()));
	     }catch(Exception ex) {ex.printStackTrace();}
	     if(!result)
	     {
	      int ret = act.showConfirmDialog(selfPanel, "보안토큰 서명검증이 실패하였습니다." +
	        "\n신뢰하지 못한 보안토큰을 사용하시겠습니까?","경고 메시지", JOptionPane.YES_NO_OPTION);
	      // Yes goes on with the untrusted token, while No closes the dialog without recording any
	      // selection.
	      if(ret == JOptionPane.YES_OPTION) 
	      {
	       int index = table.getSelectedRow();
	       showPinDialog();
	      }
	      else getCurrentJDialog().dispose();
	     }
	     else 
	     {
	      int index = table.getSelectedRow();
	      showPinDialog();
	     }
	    }
	    else 
	    {
	     int ret = act.showConfirmDialog(selfPanel, "보안토큰 서명검증이 실패하였습니다." +
	       "\n신뢰하지 못한 보안토큰을 사용하시겠습니까?","경고 메시지", JOptionPane.YES_NO_OPTION);
	     if(ret == JOptionPane.YES_OPTION) 
	     {
	      int index = table.getSelectedRow();
	      showPinDialog();
	     }
	     else getCurrentJDialog().dispose();
	    }
	    // Without a PIN, the dialog closes here whatever the verification outcome. With a PIN
	    // required, it closes only through showPinDialog on a confirmed PIN or through a No
	    // answer.
	    if(!pinRequired) getCurrentJDialog().dispose();
	   }
	  }
	  
	  /**
	   * Records the token before any PIN is asked for. For example, with pinRequired true and the
	   * PIN dialog cancelled, selectedTokenId and selectedTokenName stay set, pinNumber takes
	   * whatever getPassword returns, and this panel's dialog stays open for another try.
	   */
	  private void showPinDialog()
	  {
	   selectedTokenId = tokenModel.getDriverName(table.getSelectedRow());
	   // Column 0 of the model is read as the token's display name.
	   selectedTokenName = (String)tokenModel.getValueAt(table.getSelectedRow(), 0);
	   if(pinRequired)
	   {
	    PinPasswordPanel pinDialog = new PinPasswordPanel(posX, posY);
	    AccessControllerMap factory = AccessControllerMap.getInstance();
	    JDialog dialog = factory.getJDialog(parentWindow, 
	      StringValueMng.getMessage("PinNumberWndString"), true);
	    // The PIN panel receives its dialog before initialize, which is the order initialize in
	    // this class depends on.
	    pinDialog.setCurrentJDialog(dialog);
	    pinDialog.initialize();
	    dialog.setContentPane(pinDialog);
	    dialog.setBounds(pinDialog.getBounds());
	    dialog.setResizable(false);
	    dialog.setVisible(true);
	    // Password and confirmation are read right after setVisible returns.
	    pinNumber = pinDialog.getPassword();
	    if(pinDialog.isConfirmed())
	    {
	     getCurrentJDialog().dispose();
	    }
	   }
	  }
	 }
	 
	 final class OkKeyListener implements KeyListener
	 {   
	  public final void keyReleased(KeyEvent e)
	  {
	   // Mirrors OkButtonListener step for step on Enter release, including its own showPinDialog,
	   // so any change to the selection flow has to be made in both classes.
	   if(e.getKeyCode() == KeyEvent.VK_ENTER)
	   {
	    AccessControllerMap act = AccessControllerMap.getInstance();
	    if(table.getSelectedRow() >= 0)
	    {
	     Object[] choices = {"네", "아니오"};
	     int ret;
	     boolean result = false;
	     
	     if((tokenModel.getPrograms(table.getSelectedRow()) != null) &&
	       (tokenModel.getSignatureToken(table.getSelectedRow()) != null))
	     {
	      try
	      {
	       result = tokenModel.verifySignatureTokens(
	        tokenModel.getDriverName(table.getSelectedRow()), 
	        tokenModel.getPrograms(table.getSelectedRow()), 
	        tokenModel.getSignatureToken(table.getSelectedRow()));
	      }catch(Exception ex) {ex.printStackTrace();}
	      if(!result)
	      {
	       ret = act.showConfirmDialog(selfPanel, "보안토큰 서명검증이 실패하였습니다." +
	         "\n신뢰하지 못한 보안토큰을 사용하시겠습니까?","경고 메시지", JOptionPane.YES_NO_OPTION);
	       if(ret == JOptionPane.YES_OPTION) 
	       {
	        int index = table.getSelectedRow();
	        showPinDialog();
	       }
	       else getCurrentJDialog().dispose();
	      }
	      else 
	      {
	       int index = table.getSelectedRow();
	       showPinDialog();
	      }
	     }
	     else 
	     {
	      ret = act.showConfirmDialog(selfPanel, "보안토큰 서명검증이 실패하였습니다." +
	        "\n신뢰하지 못한 보안토큰을 사용하시겠습니까?","경고 메시지", JOptionPane.YES_NO_OPTION);
	      if(ret == JOptionPane.YES_OPTION) 
	      {
	       int index = table.getSelectedRow();
	       showPinDialog();
	      }
	      else getCurrentJDialog().dispose();
	     }
	     // Same closing rule as the click path: without a PIN, the dialog closes once the question
	     // or the verification is done.
	     if(!pinRequired) getCurrentJDialog().dispose();
	    }
	   }
	  }
	  
	  public final void keyPressed(KeyEvent e){}
	  
	  public final void keyTyped(KeyEvent e){}
	  
	  private void showPinDialog()
	  {
	   selectedTokenId = tokenModel.getDriverName(table.getSelectedRow());
	   selectedTokenName = (String)tokenModel.getValueAt(table.getSelectedRow(), 0);
	   if(pinRequired)
	   {
	    PinPasswordPanel pinDialog = new PinPasswordPanel(posX, posY);
	    AccessControllerMap factory = AccessControllerMap.getInstance();
	    JDialog dialog = factory.getJDialog(parentWindow, 
	      StringValueMng.getMessage("PinNumberWndString"), true);
	    pinDialog.setCurrentJDialog(dialog);
	    pinDialog.initialize();
	    dialog.setContentPane(pinDialog);
	    dialog.setBounds(pinDialog.getBounds());
	    dialog.setResizable(false);
	    dialog.setVisible(true);
	    pinNumber = pinDialog.getPassword();
	    if(pinDialog.isConfirmed())
	    {
	     getCurrentJDialog().dispose();
	    }
	   }
	  }
	 }
	 
	 final class CancelButtonListener implements ActionListener
	 {   
	  public final void actionPerformed(ActionEvent e)
	  {
	   // Closes without touching the selection fields, so the getters keep whatever an earlier
	   // attempt set, or null.
	   getCurrentJDialog().dispose();
	  }
	 }
	 
	 final class CancelKeyListener implements KeyListener
	 {
	  public final void keyReleased(KeyEvent e)
	  {
	   if(e.getKeyCode() == KeyEvent.VK_ENTER)
	   {
	    getCurrentJDialog().dispose();
	   }
	  }
	  
	  public final void keyPressed(KeyEvent e){}
	  
	  public final void keyTyped(KeyEvent e){}
	 }
	 
	 public final void okAction()
	 {
	  OkButtonListener okButtonListener = new OkButtonListener(); 
	 }
}
