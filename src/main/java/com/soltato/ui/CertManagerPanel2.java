/*
 * Builds a Swing panel that lists the certificates of one chosen storage (hard disk, removable
 * disk, PKCS#11 security token, storage token or phone) in a JTable backed by CertTableModel. It
 * runs copy, delete, export, import, password change, owner verification and detail view on the
 * selected row. Storage buttons and their Enter-key twins set shared state (statusText, tokenMode,
 * storageTokenMode, selectedDiskPath, storageTokenPath, selectedTokenId, tokenLabel, slotId) and
 * load the table; the operation listeners read that state to choose between CertBag calls and
 * token calls. refreshCertTable and CertUsageComboListener pick the reload source by searching
 * statusText for a storage marker, so any code that switches storage must keep statusText and the
 * mode flags in step. Each step opens a modal dialog from AccessControllerMap.getJDialog and reads
 * that dialog's result only after setVisible(true) returns.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStoreList;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;
import com.soltato.ui.certificate.CertTableModel;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateManager;
import com.soltato.ui.certificate.ExtensionFileFilter;
import com.soltato.ui.certificate.PfxImporter;
import com.soltato.ui.support.CertificateHelper;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.JTableHeader;

public class CertManagerPanel2 extends JPanel
{
	private JPanel storageTypePanel = null;
  private JPanel storageLocationContainer = null;
  private JPanel storageLocationPanel = null;
  private JPanel storageButtonPanel = null;
  private JPanel certUsagePanel = null;
  private JPanel tablePanel = null;
  private JPanel certButtonPanel = null;
  private JPanel hardDiskPanel = null;
  private JPanel movableDiskPanel = null;
  private JPanel securityTokenPanel = null;
  private JPanel storageTokenPanel = null;
  private JPanel phonePanel = null;
  private JScrollPane tableScrollPane = null;
  private JTable certTable = null;
  private JLabel certUsageLabel = null;
  private JLabel copyLabel = null;
  private JLabel deleteLabel = null;
  private JLabel exportLabel = null;
  private JLabel importLabel = null;
  private JLabel changeLabel = null;
  private JLabel verifyLabel = null;
  private JLabel detailLabel = null;
  private JButton hardDiskButton = null;
  private JButton movableDiskButton = null;
  private JButton securityTokenButton = null;
  private JButton storageTokenButton = null;
  private JButton phoneButton = null;
  private JButton copyCertButton = null;
  private JButton deleteCertButton = null;
  private JButton exportCertButton = null;
  private JButton importCertButton = null;
  private JButton changeCertPwButton = null;
  private JButton verifyOwnerButton = null;
  private JButton viewCertButton = null;
  private JComboBox certUsageCombo = null;
  /**
   * Value of the os.name system property. Drive listing, menu labels and path handling branch on
   * whether it contains Windows, Solaris, Linux or Mac.
   */
  private String osName;
  /**
   * Hard-disk path passed to loadCertTable and compared with the destinations chosen during copy
   * and import. On Windows it holds the system drive instead of the user home, and the drive menu
   * leaves out the root equal to it plus a backslash.
   */
  private String userHome;
  /**
   * True while a PKCS#11 security token is listed. View, verify and delete then use token calls
   * and PIN dialogs instead of CertBag and password dialogs, and copy, export and password change
   * are disabled.
   */
  private boolean tokenMode = false;
  /**
   * Passed as the first argument of every loadCertTable call that uses the field. It becomes true
   * only after a storage-token listing loads, or after a copy or import targets a storage token.
   */
  private boolean storageTokenMode = false;
  private CertTableModel certTableModel;
  private JPopupMenu popupMenu;
  /**
   * Token identifier taken from the driver dialog or from StorageSelectPanel. Token reloads run
   * only while it is non-null.
   */
  private String selectedTokenId;
  private String tokenLabel;
  /**
   * Path argument for storage-token loads, also handed to CertPasswordPanel2. Each assignment
   * takes a PIN or password value from a dialog: PinPasswordPanel.getPassword,
   * DriverInstallPanel.getPinNumber or StorageSelectPanel.getPin.
   */
  private String storageTokenPath = null;
  /**
   * Names the storage currently listed. getCertTable sets it during construction. Refresh logic
   * calls indexOf on it, so it must be non-null before any refresh or filter change runs.
   */
  private String statusText = null;
  /**
   * PKCS#11 slot chosen in StorageSelectPanel. It is assigned just before saveCertToToken or
   * importPfxToToken, which take it to open the token session.
   */
  private Long slotId;
  private ListSelectionModel tableSelectionModel;
  private CertBag selectedCertBag;
  private PKCS11CertBag selectedPkcs11Bag;
  /**
   * Position received by the constructor. The certificate view dialog opens at an offset of 60 and
   * 30 pixels from it, so (100, 200) gives (160, 230).
   */
  private int dialogX;
  private int dialogY;
  /**
   * Removable-disk path last chosen from the drive menu or as a copy or import destination. It
   * starts empty and is used only when statusText carries the removable-disk marker.
   */
  private String selectedDiskPath = "";
  /**
   * Writes copied or imported certificates to a disk path or a storage token. Only listeners use
   * it.
   */
  private CertificateManager certFileSaver;
  private ResourceStorage resourceStorage;
  private AccessControllerMap accessControllerMap;
  /**
   * Owner of every modal dialog, file chooser and message box that this panel opens.
   */
  private Window parentWindow = null;

  /**
   * Accessibility listener shared by the storage buttons, operation buttons, table and drive menu.
   * The phone and removable-disk handlers also use it to speak announcements.
   */
  private ComponentAccessibilityListener focusHandler;
  


  /**
   * Stores the dialog position, parent window and focus handler, resolves the hard-disk path, then
   * builds the component tree. Building the tree already loads the first hard-disk listing.
   */
  public CertManagerPanel2(int dialogX, int dialogY, Window parentWindow, KeyboardSecurity keyboardSecurity, ComponentAccessibilityListener focusHandler)
  {
  	this.parentWindow = parentWindow;
  	this.dialogX = dialogX;
  	this.dialogY = dialogY;
  	this.focusHandler = focusHandler;
  	
    osName = System.getProperty("os.name");
    Log.println(CertManagerPanel2.class, "os Name(controlJPanel) : " + osName);
    // The local variable, looked up through AccessControllerMapHandler, supplies both paths here.
    // The field with the same name is assigned separately from AccessControllerMap.getInstance().
    AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
    userHome = accessControllerMap.getUserHome();
    Log.println(CertManagerPanel2.class, "user Account : " + userHome);
    // On Windows the system drive replaces the user home. The hard-disk listing then reads from
    // that drive, and the drive menu can exclude it by comparing each root with userHome plus a
    // backslash.
    if (osName.indexOf("Windows") > -1)
    {
    	userHome = accessControllerMap.getSystemDrive();
    }
    Log.println(CertManagerPanel2.class, "CertManagerWindow : " + userHome);
    // resourceStorage must be set before the tree is built, because createToolButton loads the
    // button icons through it.
    this.resourceStorage = ResourceStorage.getInstance();
    this.accessControllerMap = AccessControllerMap.getInstance();
    this.setLayout(new BorderLayout());
    // Building the tree runs getCertTable, which loads the hard-disk listing with usage filter 0
    // and sets statusText. userHome must therefore be final by this point.
    this.add(getStorageTypePanel());
    this.setSize(375, 412);
    
    // Created after the tree because only button listeners use it, and they run from user events
    // after construction.
    certFileSaver = new CertificateManager();
}

  /**
   * This method initializes storageTypePanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getStorageTypePanel()
  {
      // The location area is added before the table panel. Building the location area creates
      // certUsageCombo, whose selected index getCertTable reads at once, so swapping these two
      // adds would hit a null combo.
      if (storageTypePanel == null)
      {
          storageTypePanel = new JPanel();
          storageTypePanel.setLayout(new BorderLayout(0, 6));
          storageTypePanel.setPreferredSize(new Dimension(366, 395));
          storageTypePanel.add(getStorageLocationContainer(), java.awt.BorderLayout.NORTH);
          storageTypePanel.add(getTablePanel(), java.awt.BorderLayout.CENTER);
          storageTypePanel.add(getCertButtonPanel(), java.awt.BorderLayout.SOUTH);
      }
      return storageTypePanel;
  }


  /**
   * This method initializes storageLocationContainer
   *
   * @return javax.swing.JPanel
   */
  private JPanel getStorageLocationContainer()
  {
      if (storageLocationContainer == null)
      {
          storageLocationContainer = new JPanel();
          storageLocationContainer.setLayout(new BorderLayout(0, 4));
          storageLocationContainer.add(getStorageLocationPanel(), java.awt.BorderLayout.NORTH);
          storageLocationContainer.add(getCertUsagePanel(), java.awt.BorderLayout.CENTER);
      }
      return storageLocationContainer;
  }

  /**
   * This method initializes storageLocationPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getStorageLocationPanel()
  {
      if (storageLocationPanel == null)
      {
          storageLocationPanel = new JPanel();
          // The font name is read from StringValueMng under stringFont, like the other labels; the
          // border title text is written here directly.
          storageLocationPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "저장위치 선택", 0, 0, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
          storageLocationPanel.add(getStorageButtonPanel(), null);
      }
      return storageLocationPanel;
  }

  /**
   * This method initializes storageButtonPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getStorageButtonPanel()
  {
      if (storageButtonPanel == null)
      {
          GridBagConstraints gridBagConstraints4 = new GridBagConstraints();

          // All five storage buttons share row 0. Columns run removable disk, security token,
          // storage token, hard disk, phone, and each cell gets a 3-pixel inset on the sides that
          // face a neighbour, none on the outer edges.
          gridBagConstraints4.gridx = 4;

          gridBagConstraints4.gridy = 0;

          gridBagConstraints4.insets = new Insets(0, 3, 0, 0);

          GridBagConstraints gridBagConstraints3 = new GridBagConstraints();

          gridBagConstraints3.gridx = 3;

          gridBagConstraints3.gridy = 0;

          gridBagConstraints3.insets = new Insets(0, 3, 0, 3);

          GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

          gridBagConstraints2.gridx = 2;

          gridBagConstraints2.gridy = 0;

          gridBagConstraints2.insets = new Insets(0, 3, 0, 3);

          GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

          gridBagConstraints1.gridx = 1;

          gridBagConstraints1.gridy = 0;

          gridBagConstraints1.insets = new Insets(0, 3, 0, 3);

          GridBagConstraints gridBagConstraints = new GridBagConstraints();

          gridBagConstraints.gridx = 0;

          gridBagConstraints.gridy = 0;

          gridBagConstraints.insets = new Insets(0, 0, 0, 3);

          storageButtonPanel = new JPanel();
          storageButtonPanel.setLayout(new GridBagLayout());
          storageButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
          storageButtonPanel.setPreferredSize(new Dimension(350, 75));

          // The panel getters assign the button fields through their getButton calls. The
          // listeners below can be attached only after these adds have run.
          storageButtonPanel.add(getMovableDiskPanel(), gridBagConstraints);
          storageButtonPanel.add(getSecurityTokenPanel(), gridBagConstraints1);
          storageButtonPanel.add(getStorageTokenPanel(), gridBagConstraints2);

          storageButtonPanel.add(getHardDiskPanel(), gridBagConstraints3);
          storageButtonPanel.add(getPhonePanel(), gridBagConstraints4);

          // Click and mouse-move listeners go on here. The Enter-key listeners were already
          // attached inside createToolButton.
          hardDiskButton.addActionListener(new ReloadListener());
          movableDiskButton.addActionListener(new MovableDiskListener());
          securityTokenButton.addActionListener(new SecurityTokenListener());
          storageTokenButton.addActionListener(new StorageTokenListener());
          phoneButton.addActionListener(new PhoneListener());

          hardDiskButton.addMouseMotionListener(new HardDiskTooltipListener());
          movableDiskButton.addMouseMotionListener(new MovableDiskTooltipListener());
          securityTokenButton.addMouseMotionListener(new SecurityTokenTooltipListener());
          storageTokenButton.addMouseMotionListener(new StorageTokenTooltipListener());
          phoneButton.addMouseMotionListener(new PhoneTooltipListener());
          
          // The phone button starts disabled here, whatever the storage-type parameters allowed in
          // createToolButton.
          phoneButton.setEnabled(false);
      }
      return storageButtonPanel;
  }

  /**
   * This method initializes hardDiskPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getHardDiskPanel()
  {
      if (hardDiskPanel == null)
      {
          // createButtonPanel wraps the button only when it is passed null; the field is checked
          // first, so the wrap happens once.
          hardDiskPanel = createButtonPanel(hardDiskPanel, getHardDiskButton());
      }
      return hardDiskPanel;
  }

  /**
   * This method initializes movableDiskPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getMovableDiskPanel()
  {
      if (movableDiskPanel == null)
      {
          movableDiskPanel = createButtonPanel(movableDiskPanel, getMovableDiskButton());
      }
      return movableDiskPanel;
  }

  /**
   * This method initializes securityTokenPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getSecurityTokenPanel()
  {
      if (securityTokenPanel == null)
      {
          securityTokenPanel = createButtonPanel(securityTokenPanel, getSecurityTokenButton());
      }
      return securityTokenPanel;
  }

  /**
   * This method initializes storageTokenPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getStorageTokenPanel()
  {
      if (storageTokenPanel == null)
      {
          storageTokenPanel = createButtonPanel(storageTokenPanel, getStorageTokenButton());
      }
      return storageTokenPanel;
  }

  /**
   * This method initializes phonePanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getPhonePanel()
  {
      if (phonePanel == null)
      {
          phonePanel = createButtonPanel(phonePanel, getPhoneButton());
      }
      return phonePanel;
  }

  /**
   * This method initializes tablePanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getTablePanel()
  {
      if (tablePanel == null)
      {
          java.awt.GridBagConstraints gridBagConstraints5 = new GridBagConstraints();

          gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
          gridBagConstraints5.gridy = 0;

          gridBagConstraints5.weightx = 1.0;

          gridBagConstraints5.weighty = 1.0;

          gridBagConstraints5.gridwidth = 2;

          gridBagConstraints5.gridx = 1;
          tablePanel = new JPanel();
          tablePanel.setPreferredSize(new Dimension(250, 83));
          tablePanel.setLayout(new GridBagLayout());
          tablePanel.add(getTableScrollPane(), gridBagConstraints5);
      }
      return tablePanel;
  }


  /**
   * This method initializes certButtonPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getCertButtonPanel()
  {
      if (certButtonPanel == null)
      {
      	
          // Seven grid rows, one per operation. Column 0 holds the button, padded internally by 36
          // by 4 pixels, and column 1 holds its description label, filling the cell. From the top
          // the rows are copy, delete, export, import, password change, owner verification and
          // view.
          java.awt.GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
          gridBagConstraints19.gridx = 1;
          gridBagConstraints19.gridy = 6;
          gridBagConstraints19.fill = GridBagConstraints.BOTH;

          java.awt.GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
          gridBagConstraints18.gridx = 0;
          gridBagConstraints18.gridy = 6;
          gridBagConstraints18.ipadx = 36;
          gridBagConstraints18.ipady = 4;

          java.awt.GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
          gridBagConstraints24.gridx = 1;
          gridBagConstraints24.gridy = 5;
          gridBagConstraints24.fill = GridBagConstraints.BOTH;

          java.awt.GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
          gridBagConstraints23.gridx = 0;
          gridBagConstraints23.gridy = 5;
          gridBagConstraints23.ipadx = 36;
          gridBagConstraints23.ipady = 4;


          java.awt.GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
          gridBagConstraints21.gridx = 1;
          gridBagConstraints21.gridy = 4;
          gridBagConstraints21.fill = GridBagConstraints.BOTH;

          java.awt.GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
          gridBagConstraints30.gridx = 0;
          gridBagConstraints30.gridy = 4;
          gridBagConstraints30.ipadx = 36;
          gridBagConstraints30.ipady = 4;


          java.awt.GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
          gridBagConstraints27.gridx = 1;
          gridBagConstraints27.gridy = 3;
          gridBagConstraints27.fill = GridBagConstraints.BOTH;

          java.awt.GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
          gridBagConstraints26.gridx = 0;
          gridBagConstraints26.gridy = 3;
          gridBagConstraints26.ipadx = 36;
          gridBagConstraints26.ipady = 4;


          java.awt.GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
          gridBagConstraints15.gridx = 1;
          gridBagConstraints15.gridy = 2;
          gridBagConstraints15.fill = GridBagConstraints.BOTH;


          java.awt.GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
          gridBagConstraints14.gridx = 0;
          gridBagConstraints14.gridy = 2;
          gridBagConstraints14.ipadx = 36;
          gridBagConstraints14.ipady = 4;

          java.awt.GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
          gridBagConstraints12.gridx = 1;
          gridBagConstraints12.gridy = 1;
          gridBagConstraints12.fill = GridBagConstraints.BOTH;

          java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
          gridBagConstraints2.gridx = 0;
          gridBagConstraints2.gridy = 1;
          gridBagConstraints2.ipadx = 36;
          gridBagConstraints2.ipady = 4;

          java.awt.GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
          gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
          gridBagConstraints10.gridy = 0;

          gridBagConstraints10.gridx = 1;

          java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
          gridBagConstraints1.gridx = 0;
          gridBagConstraints1.gridy = 0;
          gridBagConstraints1.ipadx = 36;
          gridBagConstraints1.ipady = 4;
          certButtonPanel = new JPanel();
          certButtonPanel.setLayout(new GridBagLayout());
          // Buttons and labels are added row by row, pairing each button with its label through
          // the constraints built above.
          certButtonPanel.add(getCopyCertButton(), gridBagConstraints1);
          certButtonPanel.add(getCopyLabel(), gridBagConstraints10);
          certButtonPanel.add(getDeleteCertButton(), gridBagConstraints2);
          certButtonPanel.add(getDeleteLabel(), gridBagConstraints12);
          certButtonPanel.add(getExportCertButton(), gridBagConstraints14);
          certButtonPanel.add(getExportLabel(), gridBagConstraints15);
          certButtonPanel.add(getImportCertButton(), gridBagConstraints26);
          certButtonPanel.add(getImportLabel(), gridBagConstraints27);
          certButtonPanel.add(getChangeCertPwButton(), gridBagConstraints30);
          certButtonPanel.add(getChangeLabel(), gridBagConstraints21);
          certButtonPanel.add(getVerifyOwnerButton(), gridBagConstraints23);
          certButtonPanel.add(getVerifyLabel(), gridBagConstraints24);
          certButtonPanel.add(getViewCertButton(), gridBagConstraints18);
          certButtonPanel.add(getDetailLabel(), gridBagConstraints19);

      }
      return certButtonPanel;
  }

  /**
   * This method initializes hardDiskButton
   *
   * @return javax.swing.JButton
   */
  private JButton getHardDiskButton()
  {      
      // The current field is passed back in, so createToolButton builds the button only on the
      // first call and returns it unchanged later. updateUI then reapplies the look and feel. The
      // button stays disabled when Parameters does not allow the disk storage type.
      hardDiskButton = createToolButton(hardDiskButton, "bnt4", StringValueMng.getMessage("hardDiskJLabel"), new ReloadKeyListener(), Parameters.STORAGE_TYPE_DISK);
      
      hardDiskButton.updateUI();
      
      return hardDiskButton;
  }

  /**
   * This method initializes movableDiskButton
   *
   * @return javax.swing.JButton
   */
  private JButton getMovableDiskButton()
  {      
      // Same pattern as the hard-disk button, with icon prefix bnt1 and the removable-disk storage
      // type deciding whether it is enabled.
      movableDiskButton = createToolButton(movableDiskButton, "bnt1", StringValueMng.getMessage("movableDiskJLabel"), new MovableDiskKeyListener(), Parameters.STORAGE_TYPE_REMOVABLEDISK);
      
      movableDiskButton.updateUI();
      
      return movableDiskButton;
  }

  /**
   * This method initializes securityTokenButton
   *
   * @return javax.swing.JButton
   */
  private JButton getSecurityTokenButton()
  { 
  	// Icon prefix bnt2; whether it is enabled depends on the PKCS#11 token storage type in
  	// Parameters.
  	securityTokenButton = createToolButton(securityTokenButton, "bnt2", StringValueMng.getMessage("securityTokenJLable"), new SecurityTokenKeyListener(), Parameters.STORAGE_TYPE_PKCS11TOKEN);
  	
  	securityTokenButton.updateUI();
  	
    return securityTokenButton;
  }
  


  /**
   * This method initializes storageTokenButton
   *
   * @return javax.swing.JButton
   */
  private JButton getStorageTokenButton()
  {
  	// Icon prefix bnt3; whether it is enabled depends on the smart-card storage type, which the
  	// handlers treat as the storage token.
  	storageTokenButton = createToolButton(storageTokenButton, "bnt3", StringValueMng.getMessage("storageTokenJLabel"), new StorageTokenKeyListener(), Parameters.STORAGE_TYPE_SMARTCARD);
    
  	storageTokenButton.updateUI();
  	
    return storageTokenButton;
  }

  /**
   * This method initializes phoneButton
   *
   * @return javax.swing.JButton
   */
  private JButton getPhoneButton()
  {
  	// Icon prefix bnt5. getStorageButtonPanel later disables this button whatever Parameters says.
  	phoneButton = createToolButton(phoneButton, "bnt5", StringValueMng.getMessage("phoneJLabel"), new PhoneKeyListener(), Parameters.STORAGE_TYPE_PHONE);
  	
  	phoneButton.updateUI();
  	
    return phoneButton;
  }

  /**
   * This method initializes copyCertButton
   *
   * @return javax.swing.JButton
   */
  private JButton getCopyCertButton()
  {
      // This getter is reached only from the one-time build block in getCertButtonPanel, so the
      // action and focus listeners are attached once each.
      copyCertButton = createButton(copyCertButton, StringValueMng.getMessage("copyCert"));
        
      copyCertButton.addActionListener(new CopyCertListener());
      copyCertButton.addFocusListener(focusHandler);
      return copyCertButton;
  }

  /**
   * This method initializes deleteCertButton
   *
   * @return javax.swing.JButton
   */
  private JButton getDeleteCertButton()
  {
      deleteCertButton = createButton(deleteCertButton, StringValueMng.getMessage("deleteCert"));
        
      deleteCertButton.addActionListener(new DeleteCertListener());
      deleteCertButton.addFocusListener(focusHandler);
      return deleteCertButton;
  }

  /**
   * This method initializes exportCertButton
   *
   * @return javax.swing.JButton
   */
  private JButton getExportCertButton()
  {
      exportCertButton = createButton(exportCertButton, StringValueMng.getMessage("exportCert"));
        
      exportCertButton.addActionListener(new ExportCertListener());
      exportCertButton.addFocusListener(focusHandler);
      return exportCertButton;
  }

  /**
   * This method initializes importCertButton
   *
   * @return javax.swing.JButton
   */
  private JButton getImportCertButton()
  {
      importCertButton = createButton(importCertButton, StringValueMng.getMessage("importCert"));
      
      importCertButton.addActionListener(new ImportCertListener());
      importCertButton.addFocusListener(focusHandler);
      return importCertButton;
  }

  /**
   * This method initializes changeCertPwButton
   *
   * @return javax.swing.JButton
   */
  private JButton getChangeCertPwButton()
  {
      changeCertPwButton = createButton(changeCertPwButton, StringValueMng.getMessage("changeCertPw"));
      
      changeCertPwButton.addActionListener(new ChangePasswordListener());
      changeCertPwButton.addFocusListener(focusHandler);
      return changeCertPwButton;
  }

  /**
   * This method initializes verifyOwnerButton
   *
   * @return javax.swing.JButton
   */
  private JButton getVerifyOwnerButton()
  {
      verifyOwnerButton = createButton(verifyOwnerButton, StringValueMng.getMessage("verifyCertOwner"));
      
      verifyOwnerButton.addActionListener(new VerifyOwnerListener()); 
      verifyOwnerButton.addFocusListener(focusHandler);
      return verifyOwnerButton;
  }

  /**
   * This method initializes viewCertButton
   *
   * @return javax.swing.JButton
   */
  private JButton getViewCertButton()
  {
      viewCertButton = createButton(viewCertButton, StringValueMng.getMessage("viewCert"));
        
      viewCertButton.addActionListener(new CertViewActionListener());
      viewCertButton.addFocusListener(focusHandler);
      return viewCertButton;
  }


  /**
   * This method initializes certUsagePanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getCertUsagePanel()
  {
      if (certUsagePanel == null)
      {
          certUsagePanel = new JPanel();
          certUsagePanel.setLayout(new BorderLayout(0, 0));
          certUsagePanel.add(getCertUsageLabel(), java.awt.BorderLayout.WEST);
          certUsagePanel.add(getCertUsageCombo(), java.awt.BorderLayout.CENTER);
      }
      return certUsagePanel;
  }

  /**
   * This method initializes copyLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getCopyLabel()
  {
      // The leading space keeps the label text clear of the button column.
      copyLabel = createLabel(copyLabel, " "+StringValueMng.getMessage("certMangerCopyLabel"));

      return copyLabel;
  }

  /**
   * This method initializes deleteLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getDeleteLabel()
  {
      deleteLabel = createLabel(deleteLabel, " "+StringValueMng.getMessage("certMangerDeleteLabel"));
      

      return deleteLabel;
  }

  /**
   * This method initializes exportLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getExportLabel()
  {
      exportLabel = createLabel(exportLabel, " "+StringValueMng.getMessage("certMangerOutLabel"));

      return exportLabel;
  }

  /**
   * This method initializes importLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getImportLabel()
  {
  	importLabel = createLabel(importLabel, " "+StringValueMng.getMessage("certMangerInLabel"));
  	
    return importLabel;
  }

  /**
   * This method initializes changeLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getChangeLabel()
  {
  	changeLabel = createLabel(changeLabel, " "+StringValueMng.getMessage("certMangerChangeLabel"));
  	
    return changeLabel;
  }

  /**
   * This method initializes verifyLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getVerifyLabel()
  {
  	verifyLabel = createLabel(verifyLabel, " "+StringValueMng.getMessage("certMangerVerifyLabel"));
  	
    return verifyLabel;
  }

  /**
   * This method initializes detailLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getDetailLabel()
  {
  	detailLabel = createLabel(detailLabel, " "+StringValueMng.getMessage("certMangerDetailLabel"));
  	
    return detailLabel;
  }

  /**
   * This method initializes certUsageLabel
   *
   * @return javax.swing.JLabel
   */
  private JLabel getCertUsageLabel()
  {
      if (certUsageLabel == null)
      {
      	certUsageLabel = new JLabel();
      	certUsageLabel.setText(StringValueMng.getMessage("CertUsageLabel"));
      	certUsageLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
      	certUsageLabel.setPreferredSize(new Dimension(80, 15));
      }
      return certUsageLabel;
  }

  /**
   * This method initializes certUsageCombo
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getCertUsageCombo()
  {
      if (certUsageCombo == null)
      {
      	// Three usage filters. The selected index goes to every table load as a filter, and index
      	// 2 also disables owner verification (see CertUsageComboListener).
      	String combo_str[] = new String[3];
      	combo_str[0] = StringValueMng.getMessage("CertUsageValue01");
      	combo_str[1] = StringValueMng.getMessage("CertUsageValue02");
      	combo_str[2] = StringValueMng.getMessage("CertUsageValue03");
      	certUsageCombo = new JComboBox(combo_str);
        certUsageCombo.setFont(new Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
        certUsageCombo.setPreferredSize(new Dimension(80, 22));
        certUsageCombo.setBackground(Color.WHITE);
        certUsageCombo.setBorder(new BevelBorder(BevelBorder.LOWERED));
      }
      // The index is set before the listener is added, so this selection cannot trigger a reload
      // through CertUsageComboListener during construction.
      certUsageCombo.setSelectedIndex(0);
      certUsageCombo.addActionListener(new CertUsageComboListener());
      return certUsageCombo;
  }

  /**
   * This method initializes tableScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getTableScrollPane()
  {
      if (tableScrollPane == null)
      {
      	tableScrollPane = new JScrollPane(getCertTable());
      	tableScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      }
      return tableScrollPane;
  }

  /**
   * This method initializes certTable
   *
   * @return javax.swing.JTable
   */
  private JTable getCertTable()
  {
      if (certTable == null)
      {
          // The model is created with the table and is shared by every listener; all row lookups
          // go through its getCertIndexEntry.
          certTableModel = new CertTableModel();
          certTable = new JTable(certTableModel);
          certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);
          
          tableSelectionModel = certTable.getSelectionModel();
          // Single selection: every operation acts on getSelectedRow alone and maps it through
          // getCertIndexEntry to a bag index and a certificate kind.
          tableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
          
          JTableHeader certTableHeader = certTable.getTableHeader();
          // Column reordering is disabled, so the model's column positions always match what is
          // shown. The icon written into column 0 after a verification relies on this.
          certTableHeader.setReorderingAllowed(false);
          certTable.setTableHeader(certTableHeader);
          
          certTable.setShowGrid(false);

      }
      
      // The code from here on runs on every call, not just the first. Anchor and lead move to row
      // 0, then the hard-disk listing loads with storageTokenMode, which is false at construction.
      tableSelectionModel.setAnchorSelectionIndex(0);
      tableSelectionModel.setLeadSelectionIndex(0);
      certTableModel.loadCertTable(storageTokenMode, userHome, certUsageCombo.getSelectedIndex());
      certTable.updateUI();
      
      // The hard-disk status text contains none of the markers that refresh logic looks for, so
      // later reloads fall through to userHome.
      this.statusText = "하드디스크( " + userHome + " )";
      
      certTable.addMouseMotionListener(new TableToolTipListener());
      certTable.addMouseListener(new CertViewMouseListener());
      
  	 // Plain Tab and Shift+Tab become the table's focus traversal keys. The focus manager then
  	 // handles them before JTable's own Tab binding, so they move focus out of the table instead
  	 // of between cells.
  	 Set<AWTKeyStroke> forwardKeys = new HashSet<AWTKeyStroke>();
     Set<AWTKeyStroke> backwardKeys = new HashSet<AWTKeyStroke>();
     forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
     backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
     certTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
     certTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
     
     // Separate listeners, tagged ROW and COL, report row and column selection changes for
     // accessibility.
     ComponentAccessibilityListener rowFocusListener = new ComponentAccessibilityListener(certTable, tableSelectionModel, "ROW");
     tableSelectionModel.addListSelectionListener(rowFocusListener);
     ListSelectionModel columnSelectionModel = certTable.getColumnModel().getSelectionModel();
     ComponentAccessibilityListener colFocusListener = new ComponentAccessibilityListener(certTable, columnSelectionModel, "COL");
     columnSelectionModel.addListSelectionListener(colFocusListener);
     certTable.addFocusListener(focusHandler);

  	// Enter in the focused table is mapped to the action name moveSelectionTo. WHEN_FOCUSED
  	// bindings are consulted before the ancestor input map, which holds JTable's default Enter
  	// binding.
  	KeyStroke enterKeyStroke = KeyStroke.getKeyStroke("ENTER");
  	InputMap certTableInputMap = certTable.getInputMap(JComponent.WHEN_FOCUSED);
  	certTableInputMap.put(enterKeyStroke, "moveSelectionTo");
  	
      return certTable;
  }
  
  /**
   * Wraps a storage button in a transparent 62 by 62 border-layout panel. A panel that is already
   * built is returned unchanged.
   */
  private static JPanel createButtonPanel(JPanel buttonPanel, JButton button)
  {
  	if (buttonPanel == null)
  	{
  		buttonPanel = new JPanel();
  		buttonPanel.setLayout(new BorderLayout());
  		buttonPanel.setPreferredSize(new Dimension(62,62));
  		buttonPanel.add(button, BorderLayout.CENTER);
  		buttonPanel.setOpaque(false);
  	}
  	return buttonPanel;
  	
  }
  
  /**
   * Builds a storage button once. It shows imgPrefix_01 normally and imgPrefix_03 on rollover,
   * with no border or fill, and altText as its accessible name. ButtonFocusListener uses that name
   * to tell the buttons apart. For example, prefix bnt4 loads /img/bnt4_01.png and
   * /img/bnt4_03.png.
   */
  private JButton createToolButton(JButton button, String imgPrefix, String altText, KeyListener keyListener, String storageType)
  {
  	if (button == null)
  	{
  		button = new JButton();
  		button.setIcon(new ImageIcon(resourceStorage.getResource("/img/" + imgPrefix + "_01.png")));
  		button.setRolloverIcon(new ImageIcon(resourceStorage.getResource("/img/" + imgPrefix + "_03.png")));
  		button.setBorderPainted(false);
  		button.setContentAreaFilled(false);
  		button.getAccessibleContext().setAccessibleName(altText);
  		// ButtonFocusListener swaps icons on focus, and focusHandler serves accessibility. Both
  		// are added only when the button is first built.
  		button.addFocusListener(new ButtonFocusListener());
  		button.addFocusListener(focusHandler);
  		button.addKeyListener(keyListener);
  		Parameters params = Parameters.getInstance();
  		// Parameters decides per storage type whether the button is usable; a false answer leaves
  		// it disabled.
  		if (!params.getStorageType(storageType))
  		{
  			button.setEnabled(false);
  		}
  	}
  	return button;
  }
  
  /**
   * Builds a 78 by 20 operation button with a raised bevel and the message font. The null check
   * makes repeat calls return the same instance.
   */
  private static JButton createButton(JButton button, String label)
  {
  	if (button == null)
  	{
  		button = new JButton();
  		button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setText(label);
      button.setPreferredSize(new Dimension(78, 20));
      button.setFont(new Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
      button.setBorder(new BevelBorder(BevelBorder.RAISED));
  	}
  	return button;
  }
  
  /**
   * Builds a 252 by 20 description label once. The text is fixed at creation, so later calls with
   * different text do not change it.
   */
  private static JLabel createLabel(JLabel label, String labelValue)
  {
  	if (label == null)
  	{
  		label = new JLabel();
  		label.setText(labelValue);
  		label.setFont(new Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
  		label.setPreferredSize(new Dimension(252, 20));
  	}
  	
  	return label;
  }

  /**
   * Returns the panel to the hard-disk listing. It marks the hard-disk button, resets the usage
   * filter, re-enables copy, export and password change if a security token was listed, clears
   * storageTokenMode and statusText, and reloads from userHome. Unlike ReloadListener it does not
   * clear the table first.
   */
  protected final void resetToHardDisk()
  {
  	highlightButton(hardDiskButton);
  	// Setting the index programmatically fires CertUsageComboListener, which reloads from whatever
  	// storage statusText still names. The load below replaces that listing once statusText names
  	// the hard disk.
  	certUsageCombo.setSelectedIndex(0);
  	// The three buttons are re-enabled only when tokenMode was set; otherwise they keep their
  	// current state.
  	if (tokenMode)
  	{
  		tokenMode = false;
  		copyCertButton.setEnabled(true);
  		exportCertButton.setEnabled(true);
  		changeCertPwButton.setEnabled(true);
  	}
  	storageTokenMode = false;
  	statusText = "하드디스크( " + userHome + " )";
  	try
  	{
  		// The selection is reset after the load here, the opposite order from refreshCertTable. A
  		// load failure is printed, and the table keeps whatever the combo-triggered reload
  		// produced.
  		certTableModel.loadCertTable(storageTokenMode, userHome, certUsageCombo.getSelectedIndex());
  		tableSelectionModel.setAnchorSelectionIndex(0);
  		tableSelectionModel.setLeadSelectionIndex(0);
  		certTable.updateUI();
  	}
  	catch (Exception ex)
  	{
  		ex.printStackTrace();
  	}
  }
  
  /**
   * Finds mounted volumes that contain an NPKI folder: /media and /mnt on Solaris or Linux,
   * /Volumes for any other OS name. The array is sized from both lists before addAll merges them.
   * For example, two hits in /media and one in /mnt give three entries, with the /media ones
   * first.
   */
  private File[] findDiskRoots()
  {
  	File mountDir;
  	Vector usbTargetDirectories;
  	File[] diskTargetFiles;

  	if ((osName.indexOf("Solaris") > -1) || (osName.indexOf("Linux") > -1))
  	{
  		usbTargetDirectories = findNpkiDirectories(new File("/media"));
  		Vector usbTargetDirectories2 = findNpkiDirectories(new File("/mnt"));

  		diskTargetFiles = new File[usbTargetDirectories.size() + usbTargetDirectories2.size()];
  		usbTargetDirectories.addAll(usbTargetDirectories2);
  	}
  	else
  	{
  		usbTargetDirectories = findNpkiDirectories(new File("/Volumes"));
  		diskTargetFiles = new File[usbTargetDirectories.size()];
  	}

  	for (int i = 0; i < diskTargetFiles.length; i++)
  	{
  		diskTargetFiles[i] = ((File)usbTargetDirectories.get(i));
  	}

  	return diskTargetFiles;
  }
  
  /**
   * Appends /NPKI to each entry of the given directory and keeps those whose path exists through
   * AccessControllerMap. For example, /media/usb becomes /media/usb/NPKI. The listed array is
   * overwritten in place with the extended paths.
   */
  private static Vector findNpkiDirectories(File directory)
  {
  	Vector npkiFiles = new Vector();
  	AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
  	
  	File[] rootFiles = accessControllerMap.getFileList(directory);
  	for (int j = 0; j < rootFiles.length; j++)
  	{
  		rootFiles[j] = new File(rootFiles[j].getAbsolutePath() + "/NPKI");
  		if (accessControllerMap.getFileExist(rootFiles[j].getAbsolutePath()))
  		{
  			npkiFiles.addElement(rootFiles[j]);
  		}
  	}
  	return npkiFiles;
  	
  }
  

  /**
   * Marks the chosen storage button: it gets its _02 icon with rollover off, and every other
   * button gets _01 with rollover on. JButton equals is identity, so exactly one of the five is
   * marked when sourceButton is one of them.
   */
  private void highlightButton(JButton sourceButton)
  {
  	// 이동식디스크
  	if (sourceButton.equals(movableDiskButton))
  	{
  		movableDiskButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt1_02.png")));
  		movableDiskButton.setRolloverEnabled(false);
  	}
  	else
  	{
  		movableDiskButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")));
  		movableDiskButton.setRolloverEnabled(true);
  	}
  	
  	// 보안토큰
  	if (sourceButton.equals(securityTokenButton))
  	{
  		securityTokenButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt2_02.png")));
  		securityTokenButton.setRolloverEnabled(false);
  	}
  	else
  	{
  		securityTokenButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")));
  		securityTokenButton.setRolloverEnabled(true);
  	}
  	
  	// 저장토큰
  	if (sourceButton.equals(storageTokenButton))
  	{
  		storageTokenButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt3_02.png")));
  		storageTokenButton.setRolloverEnabled(false);
  	}
  	else
  	{
  		storageTokenButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")));
  		storageTokenButton.setRolloverEnabled(true);
  	}
  	
  	// 하드디스크
  	if (sourceButton.equals(hardDiskButton))
  	{
  		hardDiskButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")));
  		hardDiskButton.setRolloverEnabled(false);
  	}
  	else
  	{
  		hardDiskButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt4_01.png")));
  		hardDiskButton.setRolloverEnabled(true);
  	}
  	
  	//휴대폰
  	if (sourceButton.equals(phoneButton))
  	{
  		phoneButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt5_02.png")));
  		phoneButton.setRolloverEnabled(false);
  	}
  	else
  	{
  		phoneButton.setIcon(new ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")));
  		phoneButton.setRolloverEnabled(true);
  	}
  
  }

  // Reloads the table from the storage that statusText currently names
  private void refreshCertTable() throws Exception
  {
  	// Anchor and lead move to row 0 before the reload, so the new listing starts with its first
  	// row as the lead.
  	tableSelectionModel.setAnchorSelectionIndex(0);
  	tableSelectionModel.setLeadSelectionIndex(0);
  	// Branch order matters. statusText is tested for the removable-disk marker, then the
  	// security-token marker, then the storage-token marker. A hard-disk status text contains none
  	// of them and falls through to userHome.
  	if (statusText.indexOf("이동식") > -1)
  	{
  		copyCertButton.setEnabled(true);
  		exportCertButton.setEnabled(true);
  		changeCertPwButton.setEnabled(true);
  		certTableModel.loadCertTable(storageTokenMode, selectedDiskPath, certUsageCombo.getSelectedIndex());
  	}
  	else if (statusText.indexOf("보안토큰") > -1)
  	{
  		// Security tokens allow no copy, export or password change. Token certificates reload only
  		// when a token was chosen; with selectedTokenId null the table keeps its current rows.
  		copyCertButton.setEnabled(false);
  		exportCertButton.setEnabled(false);
  		changeCertPwButton.setEnabled(false);
  		if (selectedTokenId != null)
  		{
  			certTableModel.loadTokenCerts(tokenLabel, selectedTokenId, certUsageCombo.getSelectedIndex());
  		}
  	}
  	else if (statusText.indexOf("저장토큰") > -1)
  	{
  		copyCertButton.setEnabled(true);
  		exportCertButton.setEnabled(true);
  		changeCertPwButton.setEnabled(true);
  		// Storage-token listings reload from storageTokenPath, the value taken from the PIN
  		// dialog, with storageTokenMode as the first argument.
  		certTableModel.loadCertTable(storageTokenMode, storageTokenPath, certUsageCombo.getSelectedIndex());
  	}
  	else
  	{
  		copyCertButton.setEnabled(true);
  		exportCertButton.setEnabled(true);
  		changeCertPwButton.setEnabled(true);
  		certTableModel.loadCertTable(storageTokenMode, userHome, certUsageCombo.getSelectedIndex());
  	}
  	certTable.updateUI();
  }
  
  /**
   * On a double click, opens the detail dialog for the selected row. When the dialog reports a
   * passed verification, the icon in the row's column 0 is replaced.
   */
  final class CertViewMouseListener extends MouseAdapter
  {
  	 /**
  	  * Certificate handed to the last detail dialog. It is assigned from the bag or the token
  	  * before each dialog opens.
  	  */
  	 private X509Certificate certificate;
  	 private CertManagerPanel2 owner;

      CertViewMouseListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseClicked(MouseEvent me)
      {
      	// A single click only selects the row, through the table's own handling; only the second
      	// click of a double click opens the dialog.
      	if (me.getClickCount() == 2) 
      	{
      		try 
      		{
      			boolean verifyAttempted = false;
      			boolean verifyPassed = false;
      			
      			// CertViewPanel reports its outcome through static fields, so both are reset to
      			// false before the dialog opens. Without the reset, a result left over from an
      			// earlier dialog would be read as this one's.
      			CertViewPanel.verifyAttempted = verifyAttempted;
      			CertViewPanel.verifyPassed = verifyPassed;
      			
      			// Nothing happens on an empty table or when no row is selected; getSelectedRow
      			// returns -1 in that case.
      			if ((owner.certTableModel.getRowCount() == 0) || (owner.certTable.getSelectedRow() <= -1)) 
      			{
      				return;
      			}
      			if (!owner.tokenMode) 
      			{
      				try 
      				{
      					// certIndex[0] is the bag index and certIndex[1] chooses the certificate
      					// inside the bag: 1 is the signing certificate, 2 the KM certificate. For
      					// example, {3, 2} shows the KM certificate of bag 3. selectedCertBag also
      					// records the bag for other actions.
      					Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());
      					owner.selectedCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());
      					if (((Integer)certIndex[1]).intValue() == 1) 
      					{
      						this.certificate = owner.selectedCertBag.getSignCert();
      					} 
      					else if (((Integer)certIndex[1]).intValue() == 2) 
      					{
      						this.certificate = owner.selectedCertBag.getKMCert();
      					}
      				} 
      				catch (Exception e) 
      				{
      					e.printStackTrace();
      				}  
      			} 
      			else 
      			{
      				try 
      				{
      					Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());
      					// In token mode the certificate is read from the token through the model,
      					// using only the index part of the entry.
      					this.certificate = owner.certTableModel.readTokenCert(((Integer)certIndex[0]).intValue());
      				} 
      				catch (Exception e) 
      				{
      					e.printStackTrace();
      				}  
      			} 
      			CertViewPanel certViewpanel = new CertViewPanel(this.certificate, owner.dialogX + 60, owner.dialogY + 30);
      			
      			JDialog certViewDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("certViewWindowString"), true);
      			certViewpanel.setCurrentJDialog(certViewDialog);
      			
      			certViewpanel.initialize();
      			certViewDialog.setContentPane(certViewpanel);
      			certViewDialog.setBounds(certViewpanel.getBounds());
      			certViewDialog.setResizable(false);
      			
      			// The dialog is modal, so this call returns only after it closes; the static flags
      			// are read afterwards.
      			certViewDialog.setVisible(true);
      			
      			verifyAttempted = CertViewPanel.verifyAttempted;
      			verifyPassed = CertViewPanel.verifyPassed;
      			// The icon changes only when verification was both attempted and passed; any other
      			// outcome leaves the row as it was.
      			if ((!verifyAttempted) || (!verifyPassed)) 
      			{
      				return;
      			}
      			// The replacement icon path comes from CertificateDisplay for this certificate. It
      			// is loaded through resourceStorage and written into column 0 of the row that is
      			// still selected.
      			owner.certTableModel.setValueAt(new ImageIcon(owner.resourceStorage.getResource(CertificateDisplay.getDefaultImagePath(this.certificate))), owner.certTable.getSelectedRow(), 0);
      			owner.certTable.updateUI();
      		} 
      		catch (BuildCertPathException bcpex) 
      		{
      			bcpex.printStackTrace();
      		} 
      		catch (Exception e) 
      		{
      			e.printStackTrace();
      		}
      	}
      }
  }
  
  /**
   * Shows the text of the cell under the mouse as the table's tooltip.
   */
  final class TableToolTipListener extends MouseMotionAdapter
  {
      private CertManagerPanel2 owner;

      TableToolTipListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseMoved(MouseEvent me)
      {
          owner.certTable.setToolTipText(this.getCellText(me));

      }

      /**
       * The cell is found from the mouse point. Any exception from the lookup or the String cast,
       * such as for the icon column, is swallowed and null is returned, and setting a null tooltip
       * text removes the tooltip.
       */
      private String getCellText(MouseEvent me)
      {
          Point point = me.getPoint();
          int rowIndex = owner.certTable.rowAtPoint(point);
          int colIndex = owner.certTable.columnAtPoint(point);
          String retVal = null;
          try
          {
              retVal = (String)owner.certTableModel.getValueAt(rowIndex, colIndex);
          }
          catch(Exception ex)
          {
          }
          return retVal;
      }
  }
  
  /**
   * Sets the hard-disk button's tooltip on each mouse move. The text comes from the same message
   * key as the button's accessible name.
   */
  final class HardDiskTooltipListener extends MouseMotionAdapter
  {
      private CertManagerPanel2 owner;

      HardDiskTooltipListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseMoved(MouseEvent me)
      {
          owner.hardDiskButton.setToolTipText(getHardDiskTooltip());


      }

      /**
       * A failed message lookup yields null, which clears the tooltip instead of raising an error.
       */
      private static String getHardDiskTooltip()
      {
          String retVal = null;
          try
          {
              retVal = StringValueMng.getMessage("hardDiskJLabel");
          }
          catch(Exception ex)
          {
          }
          return retVal;
      }
  }
  
  /**
   * Button version of CertViewMouseListener: the same bag or token lookup, modal detail dialog,
   * static-flag handshake and icon swap, triggered by an action instead of a double click.
   */
  final class CertViewActionListener implements ActionListener
  {
      private X509Certificate certificate;
      private CertManagerPanel2 owner;

      CertViewActionListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
      	try 
      	{
      		boolean verifyAttempted = false;
      		boolean verifyPassed = false;
      		
      		// The static flags are cleared before the dialog, for the same reason as in the
      		// double-click handler.
      		CertViewPanel.verifyAttempted = verifyAttempted;
      		CertViewPanel.verifyPassed = verifyPassed;
      		
      		if ((owner.certTableModel.getRowCount() == 0) || (owner.certTable.getSelectedRow() <= -1)) 
      		{
      			return;
      		}
      		if (!owner.tokenMode) 
      		{
      			try 
      			{
      				Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());
      				owner.selectedCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());
      				if (((Integer)certIndex[1]).intValue() == 1) 
      				{
      					this.certificate = owner.selectedCertBag.getSignCert();
      				} 
      				else if (((Integer)certIndex[1]).intValue() == 2) 
      				{
      					this.certificate = owner.selectedCertBag.getKMCert();
      				}
      			} 
      			catch (Exception e) 
      			{
      				e.printStackTrace();
      			}  
      		} 
      		else 
      		{
      			try 
      			{
      				Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());
      				this.certificate = owner.certTableModel.readTokenCert(((Integer)certIndex[0]).intValue());
      			} 
      			catch (Exception e) 
      			{
      				e.printStackTrace();
      			}  
      		} 
      		// The dialog position comes from the panel's stored coordinates, not from the button,
      		// so both view paths open at the same place.
      		CertViewPanel certViewPanel = new CertViewPanel(this.certificate, owner.dialogX + 60, owner.dialogY + 30);
      		
      		JDialog certViewDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("certViewWindowString"), true);
      		certViewPanel.setCurrentJDialog(certViewDialog);
      		
      		certViewPanel.initialize();
      		certViewDialog.setContentPane(certViewPanel);
      		certViewDialog.setBounds(certViewPanel.getBounds());
      		certViewDialog.setResizable(false);
      		
      		certViewDialog.setVisible(true);
      		
      		verifyAttempted = CertViewPanel.verifyAttempted;
      		verifyPassed = CertViewPanel.verifyPassed;
      		if ((!verifyAttempted) || (!verifyPassed)) 
      		{
      			return;
      		}
      		// The icon is replaced only after an attempted and passed verification; the row is
      		// found again through getSelectedRow.
      		owner.certTableModel.setValueAt(new ImageIcon(owner.resourceStorage.getResource(CertificateDisplay.getDefaultImagePath(this.certificate))), owner.certTable.getSelectedRow(), 0);
      		owner.certTable.updateUI();
      	} 
      	catch (BuildCertPathException bcpex) 
      	{
      		bcpex.printStackTrace();
      	} 
      	catch (Exception e) 
      	{
      		e.printStackTrace();
      	} 
      }
  }
  
  /**
   * Sets the security-token button's tooltip on each mouse move, using the same message key as
   * that button's accessible name; null on a failed lookup.
   */
  final class SecurityTokenTooltipListener extends MouseMotionAdapter
  {
      private CertManagerPanel2 owner;

      SecurityTokenTooltipListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseMoved(MouseEvent me)
      {
          owner.securityTokenButton.setToolTipText(getSecurityTokenTooltip());


      }

      private static String getSecurityTokenTooltip()
      {
          String retVal = null;
          try
          {
              retVal = StringValueMng.getMessage("securityTokenJLable");
          }
          catch(Exception ex)
          {
          }
          return retVal;
      }
  }
  
  /**
   * Sets the storage-token button's tooltip on each mouse move, using that button's
   * accessible-name key; null on a failed lookup.
   */
  final class StorageTokenTooltipListener extends MouseMotionAdapter
  {
      private CertManagerPanel2 owner;

      StorageTokenTooltipListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseMoved(MouseEvent me)
      {
          owner.storageTokenButton.setToolTipText(getStorageTokenTooltip());


      }

      private static String getStorageTokenTooltip()
      {
          String retVal = null;
          try
          {
              retVal = StringValueMng.getMessage("storageTokenJLabel");
          }
          catch(Exception ex)
          {
          }
          return retVal;
      }
  }
  
  /**
   * Sets the removable-disk button's tooltip on each mouse move, using that button's
   * accessible-name key; null on a failed lookup.
   */
  final class MovableDiskTooltipListener extends MouseMotionAdapter
  {
      private CertManagerPanel2 owner;

      MovableDiskTooltipListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseMoved(MouseEvent me)
      {
          owner.movableDiskButton.setToolTipText(getMovableDiskTooltip());


      }

      private static String getMovableDiskTooltip()
      {
          String retVal = null;
          try
          {
              retVal = StringValueMng.getMessage("movableDiskJLabel");
          }
          catch(Exception ex)
          {
          }
          return retVal;
      }
  }
  
  /**
   * Sets the phone button's tooltip on each mouse move, using that button's accessible-name key;
   * null on a failed lookup.
   */
  final class PhoneTooltipListener extends MouseMotionAdapter
  {
      private CertManagerPanel2 owner;

      PhoneTooltipListener()
      {
          owner = CertManagerPanel2.this;
      }

      @Override
      public final void mouseMoved(MouseEvent me)
      {
          owner.phoneButton.setToolTipText(getPhoneTooltip());


      }

      private static String getPhoneTooltip()
      {
          String retVal = null;
          try
          {
              retVal = StringValueMng.getMessage("phoneJLabel");
          }
          catch(Exception ex)
          {
          }
          return retVal;
      }
  }
  

  /**
   * Gives the storage button that gains keyboard focus its _03 rollover icon and resets the other
   * four to _01, so keyboard users see which button is current. This also replaces the _02 icon
   * that highlightButton gives the selected storage.
   */
  final class ButtonFocusListener implements FocusListener
  {
  	private CertManagerPanel2 owner;
  	
      ButtonFocusListener()
      {
          owner = CertManagerPanel2.this;
      }
  	
      public final void focusGained(FocusEvent fe)
      {
          JComponent focusComponent = (JComponent)fe.getComponent();
          // The focused button is identified by its accessible name: an exact match for the hard
          // disk, a contains test for the others, tried in this order. The first matching branch
          // wins.
          if (focusComponent.getAccessibleContext().getAccessibleName().equals(StringValueMng.getMessage("hardDiskJLabel")))
          {
          	// eventComponent is fixed in each branch, so exactly one of the five equals tests in
          	// that branch is true, and only that button gets _03.
          	JButton eventComponent = owner.hardDiskButton;
          	if (eventComponent.equals(owner.movableDiskButton))
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png")));
          	else
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png")));
          	
          	if (eventComponent.equals(owner.securityTokenButton))
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png")));
          	else
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png")));

          	if (eventComponent.equals(owner.storageTokenButton))
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png")));
          	else
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png")));

          	if (eventComponent.equals(owner.hardDiskButton))
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png")));
          	else
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png")));

          	if (eventComponent.equals(owner.phoneButton))
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png")));
          	else
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png")));
          }
          else if(focusComponent.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("movableDiskJLabel")) >= 0)
          {
          	JButton eventComponent = owner.movableDiskButton;
          	if (eventComponent.equals(owner.movableDiskButton))
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png")));
          	else
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png")));
          	
          	if (eventComponent.equals(owner.securityTokenButton))
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png")));
          	else
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png")));

          	if (eventComponent.equals(owner.storageTokenButton))
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png")));
          	else
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png")));

          	if (eventComponent.equals(owner.hardDiskButton))
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png")));
          	else
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png")));

          	if (eventComponent.equals(owner.phoneButton))
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png")));
          	else
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png")));
          }
          else if(focusComponent.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("securityTokenJLable")) >= 0)
          {
          	JButton eventComponent = owner.securityTokenButton;
          	if (eventComponent.equals(owner.movableDiskButton))
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png")));
          	else
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png")));
          	
          	if (eventComponent.equals(owner.securityTokenButton))
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png")));
          	else
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png")));

          	if (eventComponent.equals(owner.storageTokenButton))
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png")));
          	else
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png")));

          	if (eventComponent.equals(owner.hardDiskButton))
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png")));
          	else
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png")));

          	if (eventComponent.equals(owner.phoneButton))
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png")));
          	else
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png")));
          }
          else if(focusComponent.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("storageTokenJLabel")) >= 0)
          {
          	JButton eventComponent = owner.storageTokenButton;
          	if (eventComponent.equals(owner.movableDiskButton))
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png")));
          	else
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png")));
          	
          	if (eventComponent.equals(owner.securityTokenButton))
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png")));
          	else
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png")));

          	if (eventComponent.equals(owner.storageTokenButton))
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png")));
          	else
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png")));

          	if (eventComponent.equals(owner.hardDiskButton))
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png")));
          	else
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png")));

          	if (eventComponent.equals(owner.phoneButton))
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png")));
          	else
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png")));
          }
          else if(focusComponent.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("phoneJLabel")) >= 0)
          {
          	JButton eventComponent = owner.phoneButton;
          	if (eventComponent.equals(owner.movableDiskButton))
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png")));
          	else
          		owner.movableDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png")));
          	
          	if (eventComponent.equals(owner.securityTokenButton))
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png")));
          	else
          		owner.securityTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png")));

          	if (eventComponent.equals(owner.storageTokenButton))
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png")));
          	else
          		owner.storageTokenButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png")));

          	if (eventComponent.equals(owner.hardDiskButton))
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png")));
          	else
          		owner.hardDiskButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png")));

          	if (eventComponent.equals(owner.phoneButton))
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png")));
          	else
          		owner.phoneButton.setIcon(new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png")));
          }
      }

      /**
       * Builds a log line with the component class, whether the loss is temporary, and the
       * opposite component or null. Icons are not touched on focus loss.
       */
      public final void focusLost(FocusEvent fe)
      {
          String sb = "Focus lost";
          sb += fe.isTemporary() ? " (temporary):" : ":";
          sb += fe.getComponent().getClass().getName();
          sb += "; Opposite component: ";
          sb += (fe.getOppositeComponent() != null) ? fe.getOppositeComponent().getClass().getName() : "null";

          Log.println(this,sb);
      }
  }
  

  
  /**
   * Copies the selected certificate to another storage. The policy of its certificate sets the
   * mode of the destination dialog, the certificate password is requested, the bag is written to
   * the chosen destination, and the panel then switches to that destination and reloads.
   */
  final class CopyCertListener implements ActionListener
  {
      private CertManagerPanel2 owner;

      CopyCertListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          Point copyBtnPoint = null;
          try
          {
          	// An empty table or a missing selection ends the action before any dialog opens.
          	if ((owner.certTableModel.getRowCount() == 0) || (owner.certTable.getSelectedRow() <= -1))
          	{
          		return;
          	}

          	// The button's screen position anchors both dialogs: the storage choice opens at x+3,
          	// y-180 and the password prompt at x+30, y-200. For example, a button at (400, 600)
          	// puts them at (403, 420) and (430, 400).
          	copyBtnPoint = owner.copyCertButton.getLocationOnScreen();

          	Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());


          	int dialogX = copyBtnPoint.x + 3;
          	int dialogY = copyBtnPoint.y - 180;
          	
          	CertBag ownerCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());
          	// The signing certificate decides the policy. A bag holding only a KM certificate
          	// falls back to that, and a bag with neither throws into the outer catch, which only
          	// prints the error.
          	X509Certificate certificate = ownerCertBag.getSignCert();
          	if (certificate == null)
          	{
          		certificate = ownerCertBag.getKMCert();
          	}
          	if (certificate == null)
          	{
          		throw new Exception("선택한 CertBag 내 인증서가 없습니다.");
          	}
          	
          	// The policy type goes to StorageSelectPanel through setMode before the panel is
          	// initialized.
          	int storageDialogType = CertificateHelper.getPolicyType(certificate);
          	
          	JDialog storageSelectPanelHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("copyCertWindowTitle"), true);
          	StorageSelectPanel storageSelectPanel = new StorageSelectPanel(StringValueMng.getMessage("copyCertWindowTitle"), dialogX, dialogY);
          	storageSelectPanel.setMode(storageDialogType);
          	storageSelectPanel.setCurrentJDialog(storageSelectPanelHandler);
          	
          	storageSelectPanel.initialize();
          	storageSelectPanelHandler.setContentPane(storageSelectPanel);
          	storageSelectPanelHandler.setBounds(storageSelectPanel.getBounds());
          	storageSelectPanelHandler.setResizable(false);

          	storageSelectPanelHandler.setVisible(true);

          	// An unconfirmed storage dialog ends the copy with no password prompt.
          	if (storageSelectPanel.isConfirmed())
          	{
          		dialogX = copyBtnPoint.x + 30;
          		dialogY = copyBtnPoint.y - 200;

          		JDialog certPasswordDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("certPasswordWindwoTitle"),true);
            	PasswordPanel passwordPanel = new PasswordPanel(owner.copyCertButton.getText(), dialogX,dialogY);
            	passwordPanel.setCurrentJDialog(certPasswordDialog);
            	
            	passwordPanel.initialize();
            	certPasswordDialog.setContentPane(passwordPanel);
            	certPasswordDialog.setBounds(passwordPanel.getBounds());
            	certPasswordDialog.setResizable(false);

            	certPasswordDialog.setVisible(true);

            	// A cancelled dialog and a null or blank password both end the copy before
            	// anything is written.
            	if (!passwordPanel.isConfirmed())
            	{
            		return;
            	}

            	String password = passwordPanel.getPassword();

            	if ((password == null) || (password.trim().equals("")))
            	{
            		return;
            	}

            	try
            	{
            		// selectedCertBag records the source bag. The writes below take the bag by its
            		// index and through the model's CertStoreList.
            		owner.selectedCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());
            		if (storageSelectPanel.isSecurityTokenSelected())
            		{
            			// After a copy the panel switches to the destination, so that refreshCertTable
            			// at the end reloads from there. statusText, highlight and mode flags are set
            			// only after the write: if it throws, the panel stays on the listed storage.
            			owner.slotId = storageSelectPanel.getSlotId();
            			this.saveCertToToken(storageSelectPanel.getTokenName(), storageSelectPanel.getTokenUser(), storageSelectPanel.getPin(), ((Integer)certIndex[0]).intValue(), owner.certTableModel.getCertStoreList(), password);
            			owner.statusText = "보안토큰()";
            			owner.highlightButton(owner.securityTokenButton);
            			owner.tokenMode = true;
            			owner.storageTokenMode = false;
            			owner.selectedTokenId = storageSelectPanel.getTokenUser();
            			// storageTokenPath receives the value of getPin(), the PIN saveCertToToken
            			// took as its userPin argument.
            			owner.storageTokenPath = storageSelectPanel.getPin();
            			owner.tokenLabel = storageSelectPanel.getTokenName();
            			
            			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("completeToSaveCertToSecurityToken"), "", JOptionPane.INFORMATION_MESSAGE);
            		}
            		else if (storageSelectPanel.isSmartCardSelected()) 
            		{
            			// With true, writeCertificatesFromStore targets a storage token, and the
            			// PIN is passed where the disk branch passes a path. storageTokenPath
            			// receives the same value so later reloads open that token.
            			owner.certFileSaver.writeCertificatesFromStore(true, storageSelectPanel.getPin(), owner.certTableModel.getCertStoreList(), certIndex, password);
            			owner.statusText = "저장토큰";
            			owner.highlightButton(owner.storageTokenButton);
            			owner.tokenMode = false;
            			owner.storageTokenMode = true;
            			owner.storageTokenPath = storageSelectPanel.getPin();
             
            			// The storage-token status text carries the storage-token marker, so the
            			// reload below and later refreshes list that token.
            			owner.accessControllerMap.showMessageDialog(owner.parentWindow, "선택하신 인증서는  " + owner.statusText + "에 복사되었습니다.", "", JOptionPane.INFORMATION_MESSAGE);
            		}
            		else
            		{
            			// The disk branch expects at least one written path. A null or empty
            			// result becomes an exception, which the generic handler below reports as
            			// textJLabel5.
            			String[] writePaths = owner.certFileSaver.writeCertificatesFromStore(false, storageSelectPanel.getSelectedPath(), owner.certTableModel.getCertStoreList(), certIndex, password);

            			if ((writePaths == null) || (writePaths.length == 0))
            			{
            				throw new Exception(StringValueMng.getMessage("copyingError") + "(sWrittenPath is null)");
            			}
            			// A destination equal to userHome counts as the hard disk; any other path
            			// is treated as a removable disk, with its status text taken from
            			// StorageSelectPanel. refreshCertTable reloads selectedDiskPath only if
            			// that text contains the removable-disk marker, and reloads userHome
            			// otherwise.
            			if (storageSelectPanel.getSelectedPath().equals(owner.userHome))
            			{
            				owner.statusText = "하드디스크( " + owner.userHome + " )";
            				owner.highlightButton(owner.hardDiskButton);
            				owner.tokenMode = false;
            				owner.storageTokenMode = false;
            			}
            			else
            			{
            				owner.statusText = storageSelectPanel.getStatusMessage();
            				owner.highlightButton(owner.movableDiskButton);
            				owner.tokenMode = false;
            				owner.storageTokenMode = false;
            			}
            			owner.selectedDiskPath = storageSelectPanel.getSelectedPath();
            			// The folder shown to the user is the first written path up to and
            			// including its last separator. For example, a/b/c.der gives a/b/.
            			String writeDir = writePaths[0].substring(0, writePaths[0].lastIndexOf(File.separator) + 1);

            			owner.accessControllerMap.showMessageDialog(owner.parentWindow, "선택하신 인증서는  " + owner.statusText + "(" + writeDir + ")" + "에 복사되었습니다.", "", JOptionPane.INFORMATION_MESSAGE);
            		}
            		
            		// Reloads from the storage this branch just switched to, using the updated
            		// statusText and mode flags.
            		owner.refreshCertTable();

            	}
            	catch (InvalidKeyException ike)
            	{
            		owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel8"), "", JOptionPane.INFORMATION_MESSAGE);
            	}
            	catch (Exception ex)
            	{
            		owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
            		ex.printStackTrace();
            	}
          	}
          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }
      }
      
      /**
       * Writes a bag's certificates with their private keys to a PKCS#11 token. The wrapper from
       * AccessControllerMap is set to providerName and userSlot, a session is opened on
       * owner.slotId and logged in with userPin, and certPassword unlocks each key info.
       */
      private void saveCertToToken(String providerName, String userSlot, String userPin, int bagIndex, CertStoreList certStoreList, String certPassword) throws Exception
      {
			AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
      	PKCS11Wrapper pkcs11Wrapper = (PKCS11Wrapper) accessControllerMap.getPKCS11Wrapper();
      	// setParams, openSession and login run before the try block. The logout in finally
      	// therefore covers only the writes that follow a successful login.
      	pkcs11Wrapper.setParams(providerName, userSlot);
      	pkcs11Wrapper.openSession(owner.slotId);
      	pkcs11Wrapper.login(userPin);
      	try
      	{
      	
      	CertBag bagObj = certStoreList.getCertBag(bagIndex);
      	X509Certificate signCert = bagObj.getSignCert();
      	// The signing pair and the KM pair are written independently. A missing certificate or a
      	// null key info skips that pair without error, so a bag with both pairs produces two
      	// writes.
      	if(signCert != null)
      	{
      		PKCS8PrivateKeyInfo signKeyInfo = bagObj.getSignKeyInfo(certPassword);
      		if(signKeyInfo != null)
      			pkcs11Wrapper.writeCertAndPriKey(signCert, signKeyInfo);
      	}
      	
      	X509Certificate kmCert = bagObj.getKMCert();
      	if(kmCert != null)
      	{
      		PKCS8PrivateKeyInfo kmKeyInfo = bagObj.getKMKeyInfo(certPassword);
      		if(kmKeyInfo != null)
      			pkcs11Wrapper.writeCertAndPriKey(kmCert, kmKeyInfo);
      	}
      	
      	}
      	finally
      	{
      		// Logout runs whether the calls above return normally or throw. An exception still
      		// propagates to the caller's catch.
      		pkcs11Wrapper.logout();
      	}
      }
  }
  
  /**
   * Opens owner verification for the selected certificate. Token certificates need the token PIN
   * and are fetched as a PKCS11CertBag; file certificates go straight to CertPasswordPanel with
   * their CertBag.
   */
  final class VerifyOwnerListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      VerifyOwnerListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent e)
      {
      	try 
      	{
      		if ((owner.certTableModel.getRowCount() == 0) || (owner.certTable.getSelectedRow() <= -1)) 
      		{
      			return;
      		}
      		Point verifyBtnPoint = null;
      		verifyBtnPoint = owner.verifyOwnerButton.getLocationOnScreen();
      		Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());
      		// Token branch: the PIN dialog opens at x+50, y-310 from the verify button. For
      		// example, a button at (400, 600) puts it at (450, 290).
      		if (owner.tokenMode) 
      		{
      			int dialogX = verifyBtnPoint.x + 50;
      			int dialogY = verifyBtnPoint.y - 310;

      			PinPasswordPanel smartDialog = new PinPasswordPanel(dialogX, dialogY);
      			
      			JDialog pinDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("PinNumberWndString"), true);
      			smartDialog.setCurrentJDialog(pinDialogHandler);
      			
      			smartDialog.initialize();
      			pinDialogHandler.setContentPane(smartDialog);
      			pinDialogHandler.setBounds(smartDialog.getBounds());
      			pinDialogHandler.setResizable(false);

      			pinDialogHandler.setVisible(true);

      			String password = smartDialog.getPassword();

      			// A null or blank PIN ends the action; no other cancellation check is made here.
      			if ((password == null) || (password.trim().equals(""))) 
      			{
      				return;
      			}

      			try 
      			{
      				// The PIN unlocks the token bag. A CheckPINException anywhere in this block
      				// shows textJLabel5 in place of the verification dialog, and the logoutToken
      				// call below is then skipped.
      				owner.selectedPkcs11Bag = owner.certTableModel.getTokenCertBag(((Integer)certIndex[0]).intValue(), password);
      				dialogX = verifyBtnPoint.x + 15;
          			dialogY = verifyBtnPoint.y - 300;
          			CertPasswordPanel verifyPanel = new CertPasswordPanel(dialogX, dialogY, owner.selectedPkcs11Bag);
          			
          			JDialog verifyDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("msgVerifyOwnerForCert"), true);
          			verifyPanel.setCurrentJDialog(verifyDialogHandler);
          			
          			verifyPanel.initialize();
          			verifyDialogHandler.setContentPane(verifyPanel);
          			verifyDialogHandler.setBounds(verifyPanel.getBounds());
          			verifyDialogHandler.setResizable(false);

          			verifyDialogHandler.setVisible(true);

          			// The token is logged out whether or not the verification passed.
          			owner.certTableModel.logoutToken();
      			}
      			catch(CheckPINException checkPinEx)
      			{
      				owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
      			}
      		}
      		else 
      		{
      			// File branch: no password is asked here; CertPasswordPanel receives the bag and
      			// handles the check itself.
      			owner.selectedCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());

      			int dialogX = verifyBtnPoint.x + 15;
      			int dialogY = verifyBtnPoint.y - 300;
      			CertPasswordPanel verifyPanel = new CertPasswordPanel(dialogX, dialogY, owner.selectedCertBag);
      			
      			JDialog verifyDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("msgVerifyOwnerForCert"), true);
      			verifyPanel.setCurrentJDialog(verifyDialogHandler);
      			
      			verifyPanel.initialize();
      			verifyDialogHandler.setContentPane(verifyPanel);
      			verifyDialogHandler.setBounds(verifyPanel.getBounds());
      			verifyDialogHandler.setResizable(false);

      			verifyDialogHandler.setVisible(true);
      		}
      	}
      	catch (Exception ex) 
      	{
      		// Failures outside the PIN catch, including in the file branch, are only printed.
      		ex.printStackTrace();
      	}
      }
  }
  
  

  /**
   * Opens CertPasswordPanel2 for the selected row and reloads the listing afterwards. The panel is
   * handed the store list, the certIndex entry, statusText and storageTokenPath.
   */
  final class ChangePasswordListener implements ActionListener
  {
      private CertManagerPanel2 owner;

      ChangePasswordListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
      	try 
      	{
      		// Only the selection is checked here, not the row count. With no selection no dialog
      		// opens, but the reload below still runs.
      		if (owner.certTable.getSelectedRow() > -1) 
      		{
      			Point changePwBtnPoint = null;

      			changePwBtnPoint = owner.changeCertPwButton.getLocationOnScreen();

      			Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());

      			int dialogX = changePwBtnPoint.x + 3;
      			int dialogY = changePwBtnPoint.y - 300;
      			// The dialog opens at x+3, y-300 from the change button. For example, a button at
      			// (400, 600) gives (403, 300).
      			CertPasswordPanel2 changePasswordPanel = new CertPasswordPanel2(dialogX, dialogY, owner.certTableModel.getCertStoreList(), certIndex, owner.statusText, owner.storageTokenPath);
      			
      			JDialog changePwDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("msgChangeCertPwWindow"), true);
      			changePasswordPanel.setCurrentJDialog(changePwDialogHandler);
      			
      			changePasswordPanel.initialize();
      			changePwDialogHandler.setContentPane(changePasswordPanel);
      			changePwDialogHandler.setBounds(changePasswordPanel.getBounds());
      			changePwDialogHandler.setResizable(false);

      			changePwDialogHandler.setVisible(true);
      			// Success is announced only when the panel reports isAccepted; a cancelled dialog
      			// closes silently.
      			if (changePasswordPanel.isAccepted()) 
      			{
      				owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("msgCompleteToChnageCertPW"), "", JOptionPane.INFORMATION_MESSAGE);
      			}
      		}
      		// The reload runs whether the dialog was accepted, cancelled or never opened. It also
      		// resets the enabled state of copy, export and password change for the current
      		// storage.
      		owner.refreshCertTable();
      	} 
      	catch (Exception ex) 
      	{
      		// Any failure, in the dialog or in the reload, shows the change-failed message and is
      		// printed.
      		owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("msgFailToChnageCertPW"), "", JOptionPane.INFORMATION_MESSAGE);
      		ex.printStackTrace();
      	} 
      }
  }

  /**
   * Reloads the current storage with the newly chosen usage filter. The branches match
   * refreshCertTable, and owner verification is then enabled for filters 0 and 1 and disabled for
   * filter 2.
   */
  final class CertUsageComboListener implements ActionListener
  {
      private CertManagerPanel2 owner;

      CertUsageComboListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          try
          {
          		owner.certUsageCombo.getSelectedItem();

              // Anchor and lead go to row 0 before the listing is replaced, as in
              // refreshCertTable.
              owner.tableSelectionModel.setAnchorSelectionIndex(0);
              owner.tableSelectionModel.setLeadSelectionIndex(0);
              
          		// Markers are tested in the same order as in refreshCertTable: removable disk,
          		// security token, storage token, then the hard-disk fallback. Because
          		// setSelectedIndex fires this listener, each storage switch first runs it against
          		// the storage that statusText still names.
          		if (owner.statusText.indexOf("이동식") > -1) 
          		{
          			owner.copyCertButton.setEnabled(true);
          			owner.exportCertButton.setEnabled(true);
          			owner.changeCertPwButton.setEnabled(true);
          			owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
          		} 
          		else if (owner.statusText.indexOf("보안토큰") > -1) 
          		{
          			owner.copyCertButton.setEnabled(false);
          			owner.exportCertButton.setEnabled(false);
          			owner.changeCertPwButton.setEnabled(false);
          			// A security-token listing reloads only when a token id is known; otherwise
          			// the rows stay as they are.
          			if (owner.selectedTokenId != null) 
          			{
          				owner.certTableModel.loadTokenCerts(owner.tokenLabel, owner.selectedTokenId, owner.certUsageCombo.getSelectedIndex());
          			}
          		} 
          		else if (owner.statusText.indexOf("저장토큰") > -1) 
          		{
          			owner.copyCertButton.setEnabled(true);
          			owner.exportCertButton.setEnabled(true);
          			owner.changeCertPwButton.setEnabled(true);
          			owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.storageTokenPath, owner.certUsageCombo.getSelectedIndex());
          		} 
          		else 
          		{
          			owner.copyCertButton.setEnabled(true);
          			owner.exportCertButton.setEnabled(true);
          			owner.changeCertPwButton.setEnabled(true);
          			owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.userHome, owner.certUsageCombo.getSelectedIndex());
          		} 
          		owner.certTable.updateUI();
          		// Index 2 is the third usage entry. Switching to it disables verifyOwnerButton,
          		// and switching back to 0 or 1 enables it again.
          		if (owner.certUsageCombo.getSelectedIndex() == 2) 
          		{
          			owner.verifyOwnerButton.setEnabled(false);
          		} 
          		else 
          		{
          			owner.verifyOwnerButton.setEnabled(true);
          		} 
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
      }
  }
  
  /**
   * Deletes the selected certificate after a credential check. Security-token entries need the
   * token PIN, and file entries need the certificate password, checked before the delete dialog
   * opens.
   */
  final class DeleteCertListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      DeleteCertListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          try
          {
          	Point deleteBtnPoint = null;
          	if ((owner.certTableModel.getRowCount() == 0) || (owner.certTable.getSelectedRow() <= -1)) 
          	{
          		return;
          	}

          	// The button's screen position anchors the PIN or password prompt and the confirmation
          	// dialog.
          	deleteBtnPoint = owner.deleteCertButton.getLocationOnScreen();
          	Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());

          	// Token branch: the PIN dialog opens at x+50, y-310. CertDeleteDialog then receives
          	// the model's PKCS#11 wrapper, the certIndex entry, the PIN and statusText.
          	if (owner.tokenMode) 
          	{
          		int dialogX = deleteBtnPoint.x + 50;
          		int dialogY = deleteBtnPoint.y - 310;
          		
          		PinPasswordPanel pinDialog = new PinPasswordPanel(dialogX, dialogY);
          		
          		JDialog certDeleteDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("PinNumberWndString"), true);
          		pinDialog.setCurrentJDialog(certDeleteDialog);
          		
          		pinDialog.initialize();
          		certDeleteDialog.setContentPane(pinDialog);
          		certDeleteDialog.setBounds(pinDialog.getBounds());
          		certDeleteDialog.setResizable(false);

          		certDeleteDialog.setVisible(true);

          		String password = pinDialog.getPassword();

          		// Cancellation shows up only as a null or blank PIN, which ends the action.
          		if ((password == null) || (password.trim().equals("")))
          		{
          			return;
          		}
          		try
          		{
              		dialogX = deleteBtnPoint.x + 30;
                 	dialogY = deleteBtnPoint.y - 300;
                 	CertDeleteDialog deleteConfirmPanel = new CertDeleteDialog(dialogX, dialogY, owner.certTableModel.getPkcs11Wrapper(), certIndex, password, owner.statusText);
              		
              		JDialog deleteConfirmDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("msgDeletCert"), true);
              		deleteConfirmPanel.setCurrentJDialog(deleteConfirmDialogHandler);
              		
              		deleteConfirmPanel.initialize();
              		deleteConfirmDialogHandler.setContentPane(deleteConfirmPanel);
              		deleteConfirmDialogHandler.setBounds(deleteConfirmPanel.getBounds());
              		deleteConfirmDialogHandler.setResizable(false);

              		deleteConfirmDialogHandler.setVisible(true);
              		// After a reported deletion the token is logged out before the reload, and the
              		// success message follows the reload.
              		if (deleteConfirmPanel.isDeleted()) 
              		{
              			owner.certTableModel.logoutToken();
              			owner.refreshCertTable();
              			
              			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("msgCompleteToDeleteCert"), "", JOptionPane.INFORMATION_MESSAGE);
              		}
          		}
          		catch(CheckPINException e)
          		{
          			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("msgNotEqualOnSecurityToken"), "", JOptionPane.INFORMATION_MESSAGE);
              		return;
          		}
            }
            else
            {
            	int dialogX = deleteBtnPoint.x + 30;
               	int dialogY = deleteBtnPoint.y - 300;
            	// File branch: the password prompt opens at x+30, y-300. It is not checked for
            	// confirmation; a null or blank password is what ends the action.
            	PasswordPanel passwordPanel = new PasswordPanel(owner.deleteCertButton.getText(), dialogX,dialogY);
            	
           		JDialog certPasswordDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("certPasswordWindwoTitle"), true);
           		passwordPanel.setCurrentJDialog(certPasswordDialog);
           		
           		passwordPanel.initialize();
           		certPasswordDialog.setContentPane(passwordPanel);
           		certPasswordDialog.setBounds(passwordPanel.getBounds());
           		certPasswordDialog.setResizable(false);

           		certPasswordDialog.setVisible(true);

           		String password = passwordPanel.getPassword();

           		if ((password == null) || (password.trim().equals(""))) 
           		{
           			return;
           		}

           		try 
           		{
           			owner.selectedCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());
           			// Called only to check the password; its return value is dropped. An
           			// InvalidKeyException from it leads to textJLabel8 before any delete dialog
           			// appears.
           			CertTableModel.getPrivateKey(owner.selectedCertBag, password, ((Integer)certIndex[1]).intValue());
              		
              		dialogX = deleteBtnPoint.x + 30;
                 	dialogY = deleteBtnPoint.y - 300;
                 	// The file variant of CertDeleteDialog takes the store list instead of a token
                 	// wrapper, and no PIN.
                 	CertDeleteDialog deleteConfirmPanel = new CertDeleteDialog(dialogX, dialogY, owner.certTableModel.getCertStoreList(), certIndex, owner.statusText);
              		
              		JDialog deleteConfirmDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("msgDeletCert"), true);
              		deleteConfirmPanel.setCurrentJDialog(deleteConfirmDialogHandler);
              		
              		deleteConfirmPanel.initialize();
              		deleteConfirmDialogHandler.setContentPane(deleteConfirmPanel);
              		deleteConfirmDialogHandler.setBounds(deleteConfirmPanel.getBounds());
              		deleteConfirmDialogHandler.setResizable(false);

              		deleteConfirmDialogHandler.setVisible(true);

              		// The reload and message happen only when the dialog reports isDeleted. The
              		// message uses the same key as the dialog title.
              		if (deleteConfirmPanel.isDeleted()) 
              		{
              			owner.refreshCertTable();
              			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("msgDeletCert"), "", JOptionPane.INFORMATION_MESSAGE);
              		}
           		}
           		catch (InvalidKeyException ike) 
           		{
           			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel8"), "", JOptionPane.INFORMATION_MESSAGE);
           		} 
           		catch (Exception ex) 
           		{
           			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
           			ex.printStackTrace();
           		} 
      		}
          }
          catch(Exception ex)
          {
          		ex.printStackTrace();
          }
      }
  }

    
  /**
   * Imports a .pfx file. The user picks the file starting at userHome and enters its password; the
   * file is read and parsed, a destination is chosen by the policy of its first certificate, and
   * after the write the panel switches to that destination and reloads.
   */
  final class ImportCertListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      ImportCertListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          try
          {
              ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter("pfx");
              extensionFileFilter.setDescription("PKCS#12 Data File(.pfx)");
              // The chooser accepts the pfx extension. A cancelled chooser returns null and ends
              // the action.
              File selectedFile = owner.accessControllerMap.getJFileChooserForOpen(owner.userHome, extensionFileFilter, owner);
              if(selectedFile == null)
              	return;
              	
              String selectedPFXFile = selectedFile.getAbsolutePath();
              Point pfxBtnPoint = owner.importCertButton.getLocationOnScreen();
              
              // The password prompt opens at x+35, y-180 from the import button, and the
              // destination dialog later at x+3, y-280.
              int dialogX = pfxBtnPoint.x + 35;
              int dialogY = pfxBtnPoint.y - 180;
              PasswordPanel passwordPanel = new PasswordPanel(owner.importCertButton.getText(), dialogX,dialogY);
              
            	JDialog certPasswordDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("certPasswordWindwoTitle"), true);
            	passwordPanel.setCurrentJDialog(certPasswordDialog);
            	
            	passwordPanel.initialize();
            	certPasswordDialog.setContentPane(passwordPanel);
            	certPasswordDialog.setBounds(passwordPanel.getBounds());
            	certPasswordDialog.setResizable(false);

            	certPasswordDialog.setVisible(true);

            	// Only cancellation is checked. Unlike copy and export, a blank password is passed
            	// on to PKCS12.
            	if (!passwordPanel.isConfirmed())
            	{
            		return;
            	}

            	String password = passwordPanel.getPassword();            

              try
              { 
              	PKCS12 pkcs12 = null;
									
                dialogX = pfxBtnPoint.x + 3;
                dialogY = pfxBtnPoint.y - 280;
             		
                // The raw bytes are kept: every destination branch imports from them with the same
                // password instead of from the parsed PKCS12 object.
                byte[] pkcs12Bytes = PfxImporter.readAccessFileBytes(selectedPFXFile);
                
                pkcs12 = new PKCS12(password);
              	pkcs12.importPFX(pkcs12Bytes);
                
              	pkcs12 = new PKCS12(password);
               	pkcs12.importPFX(pkcs12Bytes);

            	// The first certificate of the PFX decides the destination policy. An empty list
            	// throws from get(0), which the generic handler reports as textJLabel5.
            	ArrayList certList = pkcs12.getCerts();
               	X509Certificate certificate = (X509Certificate)certList.get(0);
               	
               	if(certificate == null)
               	{
               		throw new Exception(StringValueMng.getMessage("msgErrorNotFoundPFX"));
               	}
               	
               	int storageDialogType = CertificateHelper.getPolicyType(certificate);
               	
              		StorageSelectPanel storageSelectPanel = new StorageSelectPanel(StringValueMng.getMessage("msgPoistionToSaveCert"), dialogX, dialogY);
              		storageSelectPanel.setMode(storageDialogType);
              		JDialog storageSelectDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("msgPoistionToSaveCert"), true);
              		storageSelectPanel.setCurrentJDialog(storageSelectDialogHandler);
              		
              		storageSelectPanel.initialize();
              		storageSelectDialogHandler.setContentPane(storageSelectPanel);
              		storageSelectDialogHandler.setBounds(storageSelectPanel.getBounds());
              		storageSelectDialogHandler.setResizable(false);

              		storageSelectDialogHandler.setVisible(true);
	              	// An unconfirmed destination dialog ends the import without writing or
	              	// reloading.
	              	if (storageSelectPanel.isConfirmed()) 
	              	{
	              		// Destination handling mirrors CopyCertListener: state is switched to the
	              		// chosen storage after the import, so the reload at the end shows it and a
	              		// failed import leaves the panel on the listed storage.
	              		if (storageSelectPanel.isSecurityTokenSelected()) 
	              		{
	              			owner.slotId = storageSelectPanel.getSlotId();
	              			// importPfxToToken takes the token name, user, PIN, raw PFX bytes, PFX
	              			// password and the slot that was just stored in owner.slotId.
	              			CertificateManager.importPfxToToken(storageSelectPanel.getTokenName(), storageSelectPanel.getTokenUser(), storageSelectPanel.getPin(), pkcs12Bytes, password, owner.slotId);
	              			owner.statusText = "보안토큰()";
	              			owner.highlightButton(owner.securityTokenButton);
	              			owner.tokenMode = true;
	              			owner.storageTokenMode = false;
	              			owner.selectedTokenId = storageSelectPanel.getTokenUser();
	              			owner.storageTokenPath = storageSelectPanel.getPin();
	              			owner.tokenLabel = storageSelectPanel.getTokenName();
	              		} 
	              		else if (storageSelectPanel.isSmartCardSelected()) 
	              		{
	              			// With true, importPfxCertificates writes to a storage token, and the
	              			// PIN is passed where the disk branch passes a path; storageTokenPath
	              			// keeps that value for later reloads.
	              			owner.certFileSaver.importPfxCertificates(true, storageSelectPanel.getPin(), pkcs12Bytes, password);
	              			owner.statusText = "저장토큰";
	              			owner.highlightButton(owner.storageTokenButton);
	              			owner.tokenMode = false;
	              			owner.storageTokenMode = true;
	              			owner.storageTokenPath = storageSelectPanel.getPin();
	              		} 
	              		else 
	              		{
              			owner.certFileSaver.importPfxCertificates(false, storageSelectPanel.getSelectedPath(), pkcs12Bytes, password);
	              			// A destination equal to userHome selects the hard-disk state; any
	              			// other path is treated as a removable disk. The reload then follows
	              			// the same statusText rule as in copy.
	              			if (storageSelectPanel.getSelectedPath().equals(owner.userHome)) 
	              			{
	              				owner.statusText = "하드디스크( " + owner.userHome + " )";
	              				owner.highlightButton(owner.hardDiskButton);
	              				owner.tokenMode = false;
	              				owner.storageTokenMode = false;
	              			}
	              			else 
	              			{
	              				owner.statusText = storageSelectPanel.getStatusMessage();
	              				owner.highlightButton(owner.movableDiskButton);
	              				owner.tokenMode = false;
	              				owner.storageTokenMode = false;
	              			}
               			owner.selectedDiskPath = storageSelectPanel.getSelectedPath();
              			// Only the disk branches show a completion message; for token destinations
              			// the reload is the only feedback.
              			owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel17"), "", JOptionPane.INFORMATION_MESSAGE);
	              		}
	              		// Reloads from the destination just recorded in statusText and the mode
	              		// flags.
	              		owner.refreshCertTable();
	              	}
              }
              catch(VerifyException ve)
              {
              	// VerifyException and any other failure show the same textJLabel5 message and are
              	// printed. A failure before the state assignments leaves the panel on the storage
              	// it was listing.
              	owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
              	ve.printStackTrace();
              }
              catch(Exception ex)
              {
              	owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
              	ex.printStackTrace();
              }
          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }
      }
  }

  /**
   * Exports the selected file certificate as a PKCS#12 file. The certificate password is checked
   * before the save location is chosen, and the PFX bytes are built and written through
   * AccessControllerMap.
   */
  final class ExportCertListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      ExportCertListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          try
          {
              if ((owner.certTableModel.getRowCount() == 0) || (owner.certTable.getSelectedRow() <= -1)) 
              {
              	return;
              }
          	  
          	  Point exportBtnPoint = null;

          	  exportBtnPoint = owner.exportCertButton.getLocationOnScreen();
          	  
              Object[] certIndex = owner.certTableModel.getCertIndexEntry(owner.certTable.getSelectedRow());

              // The password prompt opens at x+35, y-253 from the export button. For example, a
              // button at (400, 600) gives (435, 347).
              int dialogX = exportBtnPoint.x + 35;
              int dialogY = exportBtnPoint.y - 253;
              PasswordPanel passwordPanel = new PasswordPanel(owner.exportCertButton.getText(), dialogX,dialogY);
              
            	JDialog certPasswordDialog = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("certPasswordWindwoTitle"), true);
            	passwordPanel.setCurrentJDialog(certPasswordDialog);
            	
            	passwordPanel.initialize();
            	certPasswordDialog.setContentPane(passwordPanel);
            	certPasswordDialog.setBounds(passwordPanel.getBounds());
            	certPasswordDialog.setResizable(false);

            	certPasswordDialog.setVisible(true);

            	if (!passwordPanel.isConfirmed())
            	{
            		return;
            	}

            	String password = passwordPanel.getPassword();
              
              // Both a cancelled dialog and a null or blank password end the export before any key
              // is read.
              if ((password == null) || (password.trim().equals("")))
              {
                  return;
              }

              try
              {                  
                  owner.selectedCertBag = owner.certTableModel.getCertBag(((Integer)certIndex[0]).intValue());
                  // Password check through getPrivateKey. A wrong password surfaces as
                  // InvalidKeyException and stops the export before the save chooser opens.
                  CertTableModel.getPrivateKey(owner.selectedCertBag, password,((Integer)certIndex[1]).intValue());
                  try
                  {
                  	  ExtensionFileFilter extensionFileFilter = new ExtensionFileFilter("pfx");
                      extensionFileFilter.setDescription("PKCS#12 Data File(.pfx)");
                      
                  	  // The save chooser starts in the bag's parent folder, with the password
                  	  // panel as its parent component, and filters for pfx.
                  	  File selectedFile = owner.accessControllerMap.getJFileChooserForSave(owner.selectedCertBag.getParentPath(),
                      												extensionFileFilter, passwordPanel);
                  	  if(selectedFile != null)
                  	  {
             
                        String exportFilename;
                        // The suffix .pfx is appended unless the path already contains it
                        // anywhere. For example, /tmp/mycert becomes /tmp/mycert.pfx, while
                        // /tmp/a.pfx.bak is kept as it is.
                        if(selectedFile.getAbsolutePath().indexOf(".pfx") > -1)
                        	exportFilename = selectedFile.getAbsolutePath();
                        else
                        	exportFilename = selectedFile.getAbsolutePath() + ".pfx";
                        
                        
                        byte[] exportPFXBytes = this.exportToPFX(owner.selectedCertBag, password);

                        AccessControllerMap handler = AccessControllerMapHandler.getInstance().getAccessControllerMap();
                        handler.writeToFile(exportFilename, exportPFXBytes);

                        owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel12") + "\n" + exportFilename +
                        		StringValueMng.getMessage("textJLabel14"), "", JOptionPane.INFORMATION_MESSAGE);
                  	  }
                      // The action ends here whether or not a file was chosen. Errors inside this
                      // inner block are only printed, so the user sees no failure message for
                      // them.
                      return;
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                      return;
                  }
              }
              catch (InvalidKeyException ike)
              {
            	  owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel8"), "", JOptionPane.INFORMATION_MESSAGE);
                  ike.printStackTrace();
              }
              catch (Exception ex)
              {
            	  owner.accessControllerMap.showMessageDialog(owner.parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
                  ex.printStackTrace();
              }
          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }
      }

      /**
       * Builds a PKCS#12 container protected by password. The signing pair and the KM pair are
       * added, each only when both the certificate and its key info are present; each key info is
       * fetched twice with the password, once for the test and once for the add.
       */
      private byte[] exportToPFX(CertBag bagData, String password) throws Exception
      {
      	PKCS12 pkcs12 = new PKCS12(password);
          if ((bagData.getSignCert() != null) && (bagData.getSignKeyInfo(password) != null)) 
          {
          	pkcs12.add(bagData.getSignCert(), bagData.getSignKeyInfo(password));
          }

          if ((bagData.getKMCert() != null) && (bagData.getKMKeyInfo(password) != null)) 
          {
          	pkcs12.add(bagData.getKMCert(), bagData.getKMKeyInfo(password));
          }

          byte[] pfxData = pkcs12.exportPFX();
          return pfxData;
      }
  }
  
  /**
   * Enter on the focused hard-disk button does what ReloadListener does on a click. It acts in
   * keyReleased, so it runs once when the key comes up.
   */
  final class ReloadKeyListener implements KeyListener
  {
      private CertManagerPanel2 owner;

      ReloadKeyListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void keyReleased(KeyEvent ke)
      {
      	 if (ke.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) 
      	 {
              
      		 // The table is cleared before the reload, so a failed load leaves it empty instead of
      		 // showing the previous storage.
      		 owner.certTableModel.clearTable();
      		 owner.certTable.updateUI();
      		 owner.highlightButton(owner.hardDiskButton);
      		 // This selection change fires CertUsageComboListener against the old statusText; the
      		 // load below then lists the hard disk.
      		 owner.certUsageCombo.setSelectedIndex(0);
      		 
      		 if (owner.tokenMode) 
      		 {
      			 owner.tokenMode = false;
      			 owner.copyCertButton.setEnabled(true);
      			 owner.exportCertButton.setEnabled(true);
      			 owner.changeCertPwButton.setEnabled(true);
      		 }
      		 owner.storageTokenMode = false;
      		 
      		 owner.statusText = "하드디스크( " + owner.userHome + " )";
      		
      		 try 
      		 {
      			 owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.userHome, owner.certUsageCombo.getSelectedIndex());
      			 owner.certTable.updateUI();
      		 } 
      		 catch (Exception ex) 
      		 {
      			 ex.printStackTrace();
      		 }
      	 }
      }

      public final void keyTyped(KeyEvent ke)
      {

      }

      public final void keyPressed(KeyEvent ke)
      {
      }
  }

  /**
   * Click handler of the hard-disk button. It clears the table, marks the button, resets the
   * filter and mode state, and reloads from userHome.
   */
  final class ReloadListener implements ActionListener
  {
      private CertManagerPanel2 owner;

      ReloadListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          owner.certTableModel.clearTable();
          owner.certTable.updateUI();
          owner.highlightButton(owner.hardDiskButton);
          // Setting the combo index fires CertUsageComboListener, which reloads from the storage
          // that statusText still names. The explicit load below replaces that listing once
          // statusText names the hard disk.
          owner.certUsageCombo.setSelectedIndex(0);
          if (owner.tokenMode) 
          {
          	owner.tokenMode = false;
          	owner.copyCertButton.setEnabled(true);
          	owner.exportCertButton.setEnabled(true);
          	owner.changeCertPwButton.setEnabled(true);
          }
          owner.storageTokenMode = false;
          
          owner.statusText = "하드디스크( " + owner.userHome + " )";
         
          try
          {
              // A load failure is printed only. statusText already names the hard disk at that
              // point, so later refreshes read from userHome.
              owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.userHome, owner.certUsageCombo.getSelectedIndex());

              owner.certTable.updateUI();
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
      }
  }
  
  /**
   * Switches to a storage token. It clears the table, marks the button, asks for a PIN beside the
   * button, and loads the token's listing using that PIN as the path.
   */
  final class StorageTokenListener implements ActionListener
  {
  	private CertManagerPanel2 owner;
  	
      StorageTokenListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          Point tokenPoint = null;

          owner.certTableModel.clearTable();
          owner.certTable.updateUI();

          owner.highlightButton(owner.storageTokenButton);
          owner.certUsageCombo.setSelectedIndex(0);
		          
          if (owner.tokenMode) 
          {
          	owner.tokenMode = false;
          	owner.copyCertButton.setEnabled(true);
          	owner.exportCertButton.setEnabled(true);
          	owner.changeCertPwButton.setEnabled(true); 
          }
          // storageTokenMode becomes true with statusText, after a successful load. When the PIN
          // dialog is cancelled or the load fails, both keep naming the previous storage.

          tokenPoint = owner.storageTokenButton.getLocationOnScreen();
          // The PIN dialog opens 145 pixels left of the button at the same height. For example, a
          // button at (500, 120) gives (355, 120).
          int dialogX = tokenPoint.x - 145;
          int dialogY = tokenPoint.y;

          PinPasswordPanel pinDialog = new PinPasswordPanel(dialogX, dialogY);
          
          JDialog storageTokenDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("PinNumberWndString"), true);
          pinDialog.setCurrentJDialog(storageTokenDialogHandler);
          
          pinDialog.initialize();
          storageTokenDialogHandler.setContentPane(pinDialog);
          storageTokenDialogHandler.setBounds(pinDialog.getBounds());
          storageTokenDialogHandler.setResizable(false);

          storageTokenDialogHandler.setVisible(true);
        	
          boolean isConfirmed = pinDialog.isConfirmed();
          
          if (isConfirmed) 
          {
          	// The PIN is stored before the load, so it remains in storageTokenPath even when the
          	// load fails.
          	owner.storageTokenPath = pinDialog.getPassword();

          	try 
          	{
          		// true is passed directly because storageTokenMode is set only after this load
          		// returns normally.
          		owner.certTableModel.loadCertTable(true, owner.storageTokenPath, owner.certUsageCombo.getSelectedIndex());

          		owner.certTable.updateUI();
          		owner.storageTokenMode = true;
          		owner.statusText = "저장토큰";
          	}
          	catch (Exception ex) 
          	{
          		ex.printStackTrace();
          		// On failure the table is emptied and a not-connected message is shown; the mode
          		// flag and statusText keep naming the previous storage.
          		owner.certTableModel.clearTable();
          		owner.certTable.updateUI();
          		
          		owner.accessControllerMap.showMessageDialog(owner.parentWindow, "저장토큰이 연결되어 있지 않습니다.", "", JOptionPane.INFORMATION_MESSAGE);
          	}
          }
          else
          {
          	// A cancelled PIN dialog leaves the table empty without changing statusText.
          	owner.certTableModel.clearTable();
          	owner.certTable.updateUI();
          }
               	          
          // Password change ends up disabled after every outcome, including cancel and a failed
          // load.
          owner.changeCertPwButton.setEnabled(false);
      }
  }

  /**
   * Enter-key version of StorageTokenListener. It runs the same steps, uses the same dialog
   * position and acts in keyReleased.
   */
  final class StorageTokenKeyListener implements KeyListener
  {
      private CertManagerPanel2 owner;

      StorageTokenKeyListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void keyReleased(KeyEvent ke)
      {
      	if (ke.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) 
      	{
              Point tokenPoint = null;

              owner.certTableModel.clearTable();
              owner.certTable.updateUI();

              owner.highlightButton(owner.storageTokenButton);
              owner.certUsageCombo.setSelectedIndex(0);
			          
              if (owner.tokenMode) 
              {
              	owner.tokenMode = false;
              	owner.copyCertButton.setEnabled(true);
              	owner.exportCertButton.setEnabled(true);
              	owner.changeCertPwButton.setEnabled(true); 
              }

              tokenPoint = owner.storageTokenButton.getLocationOnScreen();
              int dialogX = tokenPoint.x - 145;
              int dialogY = tokenPoint.y;

              PinPasswordPanel pinDialog = new PinPasswordPanel(dialogX, dialogY);
              
              JDialog storageTokenDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("PinNumberWndString"), true);
              pinDialog.setCurrentJDialog(storageTokenDialogHandler);
              
              pinDialog.initialize();
              storageTokenDialogHandler.setContentPane(pinDialog);
              storageTokenDialogHandler.setBounds(pinDialog.getBounds());
              storageTokenDialogHandler.setResizable(false);

              storageTokenDialogHandler.setVisible(true);
	        	
              boolean isConfirmed = pinDialog.isConfirmed();
              
              if (isConfirmed) 
              {
              	owner.storageTokenPath = pinDialog.getPassword();

              	try 
              	{
              		owner.certTableModel.loadCertTable(true, owner.storageTokenPath, owner.certUsageCombo.getSelectedIndex());

              		owner.certTable.updateUI();
              		owner.storageTokenMode = true;
              		owner.statusText = "저장토큰";
              	}
              	catch (Exception ex) 
              	{
              		ex.printStackTrace();
              		owner.certTableModel.clearTable();
              		owner.certTable.updateUI();
              		
              		owner.accessControllerMap.showMessageDialog(owner.parentWindow, "저장토큰이 연결되어 있지 않습니다.", "", JOptionPane.INFORMATION_MESSAGE);
              	}
              }
              else
              {
              	owner.certTableModel.clearTable();
              	owner.certTable.updateUI();
              }
	               	          
              owner.changeCertPwButton.setEnabled(false);
          }
      }

      public final void keyTyped(KeyEvent ke)
      {

      }

      public final void keyPressed(KeyEvent ke)
      {
      }
  }
  
  /**
   * Switches to a PKCS#11 security token. A DriverInstallPanel lists the available tokens; the one
   * chosen is logged into and its certificates listed with the current usage filter.
   */
  final class SecurityTokenListener implements ActionListener
  {
  	private CertManagerPanel2 owner;
  	
      SecurityTokenListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          Point tokenPoint = null;
          owner.certTableModel.clearTable();
          owner.certTable.updateUI();

          owner.highlightButton(owner.securityTokenButton);
          owner.certUsageCombo.setSelectedIndex(0);
          
          // tokenMode and storageTokenMode change before any dialog. They stay changed when no
          // token is found or none is chosen, while statusText still names the previous storage.
          owner.tokenMode = true;
          owner.storageTokenMode = false;

          tokenPoint = owner.securityTokenButton.getLocationOnScreen();
          // The driver dialog opens 51 pixels left of the button at the same height. For example,
          // a button at (500, 120) gives (449, 120).
          int dialogX = tokenPoint.x - 51;
          int dialogY = tokenPoint.y;
          
          DriverInstallPanel driverPanel = new DriverInstallPanel(false,dialogX, dialogY);
          JDialog securityTokenDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("securityTokenWindowString"), true);
          driverPanel.setCurrentJDialog(securityTokenDialogHandler);
          
          // An initialize failure is printed and the flow continues; the row count below decides
          // whether the dialog is shown at all.
          try 
          {
          	driverPanel.initialize();
          }catch(Exception ex){
          	ex.printStackTrace();
          }

          try 
          {
          	int rowCount = driverPanel.tokenModel.getRowCount();
          	// With no tokens in the model the dialog never opens and the table stays empty.
          	if(rowCount != 0){
          		securityTokenDialogHandler.setContentPane(driverPanel);
          		securityTokenDialogHandler.setBounds(driverPanel.getBounds());
          		securityTokenDialogHandler.setResizable(false);

          		securityTokenDialogHandler.setVisible(true);
          		// After the modal dialog closes, the token id, its PIN (kept in storageTokenPath)
          		// and its name are read. A null id means no token was chosen, and nothing is
          		// loaded.
          		owner.selectedTokenId = driverPanel.getSelectedTokenId();
          		owner.storageTokenPath = driverPanel.getPinNumber();
          		owner.tokenLabel = driverPanel.getSelectedTokenName();

          		if (owner.selectedTokenId != null) 
          		{
          			try 
          			{
          				// loginTokenFiltered receives the parent window and the button position
          				// together with the usage filter. statusText changes only if the call
          				// returns normally.
          				owner.certTableModel.loginTokenFiltered(owner.tokenLabel, owner.selectedTokenId, owner.certUsageCombo.getSelectedIndex(), owner.parentWindow, tokenPoint);
          				owner.certTable.updateUI();
          				owner.statusText = "보안토큰( " + driverPanel.getSelectedTokenName() + " )";
          			}
          			catch (Exception ex) 
          			{
          				// On failure the table is emptied and a not-connected message is shown;
          				// tokenMode stays true.
          				owner.certTableModel.clearTable();
          				owner.certTable.updateUI();
          				ex.printStackTrace();
          				owner.accessControllerMap.showMessageDialog(owner.parentWindow, "보안토큰이 연결되어 있지 않습니다.", "", JOptionPane.INFORMATION_MESSAGE);
          			}
          		}
          	}
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
              
          // Copy, export and password change are disabled on every path, whatever the outcome of
          // the dialog.
          owner.copyCertButton.setEnabled(false);
          owner.exportCertButton.setEnabled(false);
          owner.changeCertPwButton.setEnabled(false);
      }
  }
  
  /**
   * Enter-key version of SecurityTokenListener. It runs the same steps and dialog position, acting
   * in keyReleased.
   */
  final class SecurityTokenKeyListener implements KeyListener
  {
  	private CertManagerPanel2 owner;
  	
      SecurityTokenKeyListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void keyReleased(KeyEvent ke)
      {
      	if (ke.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) 
      	{
              Point tokenPoint = null;
              owner.certTableModel.clearTable();
              owner.certTable.updateUI();

              owner.highlightButton(owner.securityTokenButton);
              owner.certUsageCombo.setSelectedIndex(0);
              
              owner.tokenMode = true;
              owner.storageTokenMode = false;

              tokenPoint = owner.securityTokenButton.getLocationOnScreen();
              int dialogX = tokenPoint.x - 51;
              int dialogY = tokenPoint.y;
              
              DriverInstallPanel driverPanel = new DriverInstallPanel(false,dialogX, dialogY);
              JDialog securityTokenDialogHandler = owner.accessControllerMap.getJDialog(owner.parentWindow, StringValueMng.getMessage("securityTokenWindowString"), true);
              driverPanel.setCurrentJDialog(securityTokenDialogHandler);
              
              try 
              {
              	driverPanel.initialize();
              }catch(Exception ex){
              	ex.printStackTrace();
              }

              try 
              {
              	int rowCount = driverPanel.tokenModel.getRowCount();
              	if(rowCount != 0){
              		securityTokenDialogHandler.setContentPane(driverPanel);
              		securityTokenDialogHandler.setBounds(driverPanel.getBounds());
              		securityTokenDialogHandler.setResizable(false);

              		securityTokenDialogHandler.setVisible(true);
              		owner.selectedTokenId = driverPanel.getSelectedTokenId();
              		owner.storageTokenPath = driverPanel.getPinNumber();
              		owner.tokenLabel = driverPanel.getSelectedTokenName();

              		if (owner.selectedTokenId != null) 
              		{
              			try 
              			{
              				owner.certTableModel.loginTokenFiltered(owner.tokenLabel, owner.selectedTokenId, owner.certUsageCombo.getSelectedIndex(), owner.parentWindow, tokenPoint);
              				owner.certTable.updateUI();
              				owner.statusText = "보안토큰( " + driverPanel.getSelectedTokenName() + " )";
              			}
              			catch (Exception ex) 
              			{
              				owner.certTableModel.clearTable();
              				owner.certTable.updateUI();
              				ex.printStackTrace();
              				owner.accessControllerMap.showMessageDialog(owner.parentWindow, "보안토큰이 연결되어 있지 않습니다.", "", JOptionPane.INFORMATION_MESSAGE);
              			}
              		}
              	}
              }
              catch (Exception ex)
              {
                  ex.printStackTrace();
              }
	              
              owner.copyCertButton.setEnabled(false);
              owner.exportCertButton.setEnabled(false);
              owner.changeCertPwButton.setEnabled(false);
          }
      }

      public final void keyTyped(KeyEvent ke)
      {

      }

      public final void keyPressed(KeyEvent ke)
      {
      }
  }
  
  /**
   * Marks the phone button and empties the table, leaving statusText unchanged. It resets the
   * filter and token state, then speaks an announcement through the focus handler.
   */
  final class PhoneListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      PhoneListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          owner.certTableModel.clearTable();
          owner.certTable.updateUI();

          owner.highlightButton(owner.phoneButton);
          owner.storageTokenMode = false;
          owner.certUsageCombo.setSelectedIndex(0);
          if (owner.tokenMode) 
          {
          	owner.tokenMode = false;
          	owner.copyCertButton.setEnabled(true);
          	owner.exportCertButton.setEnabled(true);
          	owner.changeCertPwButton.setEnabled(true);
          }
          
          // The announcement goes through the accessibility handler, since nothing visible changes
          // besides the button icon.
          owner.focusHandler.speak("휴대폰 선택  메뉴활성");
      }
  }
  
  /**
   * Enter-key version of PhoneListener, acting in keyReleased.
   */
  final class PhoneKeyListener implements KeyListener
  {
  	private CertManagerPanel2 owner;

      PhoneKeyListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void keyReleased(KeyEvent ke)
      {
          if(ke.getKeyCode() == KeyEvent.VK_ENTER)
          {
              owner.certTableModel.clearTable();
              owner.certTable.updateUI();

              owner.highlightButton(owner.phoneButton);
              owner.storageTokenMode = false;
              owner.certUsageCombo.setSelectedIndex(0);
              if (owner.tokenMode) 
              {
              	owner.tokenMode = false;
              	owner.copyCertButton.setEnabled(true);
              	owner.exportCertButton.setEnabled(true);
              	owner.changeCertPwButton.setEnabled(true);
              }
              owner.focusHandler.speak("휴대폰 선택  메뉴활성");
          }
      }

      public final void keyTyped(KeyEvent ke)
      {
          
      }

      public final void keyPressed(KeyEvent ke)
      {
          
      }
  }

  /**
   * Builds and shows a popup menu of removable drives beside the button. Picking an entry loads
   * that drive through DiskMenuItemListener.
   */
  final class MovableDiskListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      MovableDiskListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
      	
          try
          {
              // Clearing first leaves the table empty until a drive is picked; statusText keeps
              // naming the previous storage until then.
              owner.certTableModel.clearTable();
              owner.certTable.updateUI();

              owner.highlightButton(owner.movableDiskButton);
              owner.certUsageCombo.setSelectedIndex(0);
              owner.storageTokenMode = false;
              
              if (owner.tokenMode) 
              {
              	owner.tokenMode = false;
              	owner.copyCertButton.setEnabled(true);
              	owner.exportCertButton.setEnabled(true);
              	owner.changeCertPwButton.setEnabled(true);
              }
              
              File[] diskFiles;
              String[] diskPaths;

              // 2. 디스크 리스트 조회
              if (owner.osName.indexOf("Windows") > -1)
              {
                  // Windows roots are filtered by leaving out the one equal to userHome plus a
                  // backslash. The array is one smaller than the root count, so exactly one root
                  // must match. For example, roots C:\ and D:\ with userHome C: leave only D:\.
                  File[] rootFiles = owner.accessControllerMap.getFileListRoots();
              
                  diskFiles = new File[rootFiles.length-1];
                  
                  int j = 0;
                  for (int i = 0; i < rootFiles.length; i++)
                  {
                      if (!rootFiles[i].toString().equals(owner.userHome + "\\"))
                      {
                          diskFiles[j] = rootFiles[i];
                          j += 1;
                      }
                  }
                  
                  diskPaths = new String[diskFiles.length];

                  // 3. 메뉴 rebuild
                  owner.popupMenu = new JPopupMenu();

                  // 3. 디스크 목록을 메뉴에 추가.
                  for(int k = 0; k < diskPaths.length; k++)
                  {
                      // The menu label is the root text before its first backslash, so D:\ becomes
                      // D:. DiskMenuItemListener uses the label directly as the path on Windows.
                      diskPaths[k] = diskFiles[k].toString().substring(0, diskFiles[k].toString().indexOf("\\"));
                      JMenuItem diskMenuItem = new JMenuItem(diskPaths[k]);
                      diskMenuItem.addActionListener(new DiskMenuItemListener());
                      owner.popupMenu.add(diskMenuItem);
                  }
               }
               else if (owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1 || owner.osName.indexOf("Mac") > -1)
               {
               	// On Solaris, Linux and Mac the candidates are the NPKI folders that findDiskRoots
               	// finds.
               	diskFiles = owner.findDiskRoots();
               	
               	diskPaths = new String[diskFiles.length];
               	// 3. 메뉴 rebuild
               	owner.popupMenu = new JPopupMenu();
               	
               	// 3. 디스크 목록을 메뉴에 추가.
               	if (owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1) {
               		for(int k = 0; k < diskPaths.length; k++)
               		{
               			
               			// Labels drop the /NPKI suffix, so /media/usb/NPKI becomes /media/usb. The
               			// Solaris/Linux branch and the Mac branch build the labels in the same
               			// way.
               			diskPaths[k] = diskFiles[k].toString().substring(0, diskFiles[k].toString().indexOf("/NPKI"));
               			JMenuItem diskMenuItem = new JMenuItem(diskPaths[k]);
               			diskMenuItem.addActionListener(new DiskMenuItemListener());
               			owner.popupMenu.add(diskMenuItem);
               		}
               	}else {
               		for(int k = 0; k < diskPaths.length; k++)
               		{
               			
               			diskPaths[k] = diskFiles[k].toString().substring(0, diskFiles[k].toString().indexOf("/NPKI"));
               			JMenuItem diskMenuItem = new JMenuItem(diskPaths[k]);
               			diskMenuItem.addActionListener(new DiskMenuItemListener());
               			owner.popupMenu.add(diskMenuItem);
               		}
               	}
               }
       
              // The exit, key and focus listeners are added to the menu just built, so each menu
              // starts with a fresh exit counter.
              owner.popupMenu.addMouseListener(owner.new PopupExitListener());
              owner.popupMenu.addKeyListener(owner.new DiskMenuKeyListener());
              owner.popupMenu.addFocusListener(focusHandler);
              // The menu opens at offset (60, 0) from the button's origin.
              owner.popupMenu.show(owner.movableDiskButton, 60, 0);
              
              owner.focusHandler.speak("드라이브 선택  메뉴활성. 화살표 상하 버튼을 이용하십시오.");
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
      }
  }
  
  /**
   * Enter-key version of MovableDiskListener. It builds the same drive menu in keyReleased and
   * wraps the work in the same catch.
   */
  final class MovableDiskKeyListener implements KeyListener
  {
  	private CertManagerPanel2 owner;
  	
      MovableDiskKeyListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void keyReleased(KeyEvent ke)
      {
      	if (ke.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) 
      	{
              try
              {
                  owner.certTableModel.clearTable();
                  owner.certTable.updateUI();

                  owner.highlightButton(owner.movableDiskButton);
                  owner.certUsageCombo.setSelectedIndex(0);
                  owner.storageTokenMode = false;
                  
                  if (owner.tokenMode) 
                  {
                  	owner.tokenMode = false;
                  	owner.copyCertButton.setEnabled(true);
                  	owner.exportCertButton.setEnabled(true);
                  	owner.changeCertPwButton.setEnabled(true);
                  }
                  
                  File[] diskFiles;
                  String[] diskPaths;

                  // 2. 디스크 리스트 조회
                  if (owner.osName.indexOf("Windows") > -1)
                  {
                      File[] rootFiles = owner.accessControllerMap.getFileListRoots();
                  
                      diskFiles = new File[rootFiles.length-1];
                      
                      int j = 0;
                      for (int i = 0; i < rootFiles.length; i++)
                      {
                          if (!rootFiles[i].toString().equals(owner.userHome + "\\"))
                          {
                              diskFiles[j] = rootFiles[i];
                              j += 1;
                          }
                      }
                      
                      diskPaths = new String[diskFiles.length];

                      // 3. 메뉴 rebuild
                      owner.popupMenu = new JPopupMenu();

                      // 3. 디스크 목록을 메뉴에 추가.
                      for(int k = 0; k < diskPaths.length; k++)
                      {
                          diskPaths[k] = diskFiles[k].toString().substring(0, diskFiles[k].toString().indexOf("\\"));
                          JMenuItem diskMenuItem = new JMenuItem(diskPaths[k]);
                          diskMenuItem.addActionListener(new DiskMenuItemListener());
                          owner.popupMenu.add(diskMenuItem);
                      }
                  }
                  else if (owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1 || owner.osName.indexOf("Mac") > -1)
                  {
                  	diskFiles = owner.findDiskRoots();
                  	
                  	diskPaths = new String[diskFiles.length];
                  	// 3. 메뉴 rebuild
                  	owner.popupMenu = new JPopupMenu();
                  	
                  	// 3. 디스크 목록을 메뉴에 추가.
                  	if (owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1) {
                  		for(int k = 0; k < diskPaths.length; k++)
                  		{
                  			diskPaths[k] = diskFiles[k].toString().substring(0, diskFiles[k].toString().indexOf("/NPKI"));
                  			
                  			JMenuItem diskMenuItem = new JMenuItem(diskPaths[k]);
                  			diskMenuItem.addActionListener(new DiskMenuItemListener());
                  			owner.popupMenu.add(diskMenuItem);
                  		}
                  	}else {
                  		for(int k = 0; k < diskPaths.length; k++)
                  		{
                  			
                  			diskPaths[k] = diskFiles[k].toString().substring(0, diskFiles[k].toString().indexOf("/NPKI"));
                  			JMenuItem diskMenuItem = new JMenuItem(diskPaths[k]);
                  			diskMenuItem.addActionListener(new DiskMenuItemListener());
                  			owner.popupMenu.add(diskMenuItem);
                  		}
                  	}
                  }
         
                owner.popupMenu.addMouseListener(owner.new PopupExitListener());
                owner.popupMenu.addKeyListener(owner.new DiskMenuKeyListener());
                owner.popupMenu.addFocusListener(focusHandler);
                owner.popupMenu.show(owner.movableDiskButton, 60, 0);
                
                owner.focusHandler.speak("드라이브 선택  메뉴활성. 화살표 상하 버튼을 이용하십시오.");
              }
              catch (Exception ex)
              {
                  ex.printStackTrace();
              }
      	}
      }

      public final void keyTyped(KeyEvent ke)
      {
      }

      public final void keyPressed(KeyEvent ke)
      {
          
      }
  }

  final class PopupExitListener extends MouseAdapter
  {
  	/**
  	 * Counts mouse exits for this menu only; the count resets to false when the menu is hidden.
  	 */
  	private boolean exitedOnce = false;
  	private CertManagerPanel2 owner;

      PopupExitListener()
      {
          owner = CertManagerPanel2.this;
      }

      // The popup is hidden on the second mouse exit
      @Override
      public final void mouseExited(MouseEvent me)
      {
          if (exitedOnce)
          {
              owner.popupMenu.setVisible(false);
              exitedOnce = false;
          }
          else
          {
              exitedOnce = true;
          }
      }
  }

  /**
   * Loads the removable drive named by the clicked menu item and records it as the current
   * storage.
   */
  final class DiskMenuItemListener implements ActionListener
  {
  	private CertManagerPanel2 owner;

      DiskMenuItemListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void actionPerformed(ActionEvent ae)
      {
          JMenuItem target = (JMenuItem)ae.getSource();
          try
          {
              if (owner.osName.indexOf("Windows") > -1)
              {
                  // On Windows and on Solaris or Linux the label itself is the path, such as D: or
                  // /media/usb.
                  owner.selectedDiskPath = target.getText();
                  owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
              }
              else if (owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1)
              {
              	owner.selectedDiskPath = target.getText();
              	owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
              }
              else if (owner.osName.indexOf("Mac") > -1)
              {
              	// On Mac the first nine characters of the label, the length of /Volumes/, are cut.
              	// For example, /Volumes/USB yields USB as the path.
              	owner.selectedDiskPath = target.getText().substring(9, target.getText().length());
              	owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
              }
              owner.certTable.updateUI();

              // statusText is set after the load, so a failed load keeps the previous status. The
              // removable-disk marker in this text is what refreshCertTable and the usage-filter
              // listener look for.
              owner.statusText =  "이동식 디스크(" + owner.selectedDiskPath + ")";

          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
      }
  }
  
  /**
   * Key version of DiskMenuItemListener, added to the popup menu. It acts on Enter in keyPressed
   * and takes the event source as the menu item.
   */
  final class DiskMenuKeyListener implements KeyListener
  {
  	private CertManagerPanel2 owner;

      DiskMenuKeyListener()
      {
          owner = CertManagerPanel2.this;
      }

      public final void keyPressed(KeyEvent ke)
      {
          if(ke.getKeyCode() == KeyEvent.VK_ENTER)
          {
          	
              JMenuItem target = (JMenuItem)ke.getSource();
              try
              {
                  if (owner.osName.indexOf("Windows") > -1)
                  {
                      owner.selectedDiskPath = target.getText();
                      owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
                  }
                  else if (owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1)
                  {
                  	owner.selectedDiskPath = target.getText();
                  	owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
                  }
                  else if (owner.osName.indexOf("Mac") > -1) 
                  {
                  	owner.selectedDiskPath = target.getText().substring(9, target.getText().length());
                  	owner.certTableModel.loadCertTable(owner.storageTokenMode, owner.selectedDiskPath, owner.certUsageCombo.getSelectedIndex());
                  }
                  owner.certTable.updateUI();

                  // As with a click, statusText changes only after the load returns normally.
                  owner.statusText =  "이동식 디스크(" + owner.selectedDiskPath + ")";

              }
              catch (Exception ex)
              {
                  ex.printStackTrace();
              }
          }
      }

      public final void keyTyped(KeyEvent ke)
      {
          
      }

      public final void keyReleased(KeyEvent ke)
      {
          
      }
  }
}
