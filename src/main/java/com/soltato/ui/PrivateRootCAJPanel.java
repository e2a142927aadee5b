/*
 * Builds a Swing panel that lists root CA certificates in a table and lets the user export, verify
 * or inspect the selected one. The constructor calls initialize, which builds the component tree
 * through lazily created getters: a top row of five storage-location buttons, the certificate
 * table in the middle, and three action buttons with caption labels at the bottom. The table
 * model, certTableValue, is shared by the action and tooltip listeners. Each action reads the
 * selected row and fetches that row's certificate from the model. It then either writes the
 * certificate's encoding to a file or opens it in a dialog owned by parentWindow.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.applet.launcher.Parameters;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.process.CertInfoProcess;
import com.soltato.ui.process.CertTableProcess;
import com.soltato.ui.process.DataFileFilter;
import com.soltato.ui.process.IndividualProcess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

/**
 * This panel keeps JPanel's default layout, so mainJPanel is laid out at its own preferred size of
 * 366 by 395 rather than stretched to the panel's bounds.
 */
public class PrivateRootCAJPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	//Panel
	private JPanel mainJPanel = null;
	private JPanel chooseButtonJPanel = null;
	private JPanel chooseRadioButtonJPanel = null;
	private JPanel certTableJPanel = null;
	private JPanel actionButtonJPanel = null;
	
	//SubPanel
	private JPanel hardDiskJPanel = null;
	private JPanel movableJPanel = null;
	private JPanel securityTokenJPanel = null;
	private JPanel storageTokenJPanel = null;
	private JPanel phoneJPanel = null;
	
	//Button
	private JButton hardDiskJButton = null;
	private JButton movableDiskJButton = null;
	private JButton securityTokenJButton = null;
	private JButton storageTokenJButton = null;
	private JButton phoneJButton = null;
	
	//ScrollPane
	private JScrollPane scrollPane = null;
	
	//Table
	private JTable certTable = null;
	
	//ActionButton
	private JLabel certOutPutJLabel = null;
	private JLabel certInPutJLabel = null;
	private JLabel certVerifyJLabel = null;
	private JLabel certAuthJLabel = null;
	
	private JButton certOutPutJButton = null;
	private JButton certInPutJButton = null;
	private JButton certVerifyJButton = null;
	private JButton certAuthJButton = null;
	
	/**
	 * Table model shared by the table, the three action listeners and the cell tooltip listener;
	 * created in getCertTable.
	 */
	private CertTableProcess certTableValue;
	/**
	 * Selection model of certTable, set to single selection so the actions always work on one
	 * certificate.
	 */
	private ListSelectionModel listMod;
	private Frame parentFrame = null;
	/**
	 * Owner passed to every dialog and message box this panel opens.
	 */
	private Window parentWindow = null;
	
	private int screenWidth;
	private int screenHeight;
	
	private IndividualProcess individualProcess;
	
	/**
	 * Image source for the storage buttons' icons; it must be set before any button getter runs.
	 */
	private ResourceStorage resource;
	
	/**
	 * Stores the owner window and the given size values, then builds the whole component tree; any
	 * exception from loading the table model propagates to the caller.
	 */
	public PrivateRootCAJPanel(int width, int height, Window dialog) throws Exception {
		super();
		this.parentWindow = dialog;
		this.screenWidth = width;
		this.screenHeight = height;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() throws Exception {  
		// Must come before getMainJPanel, because the button getters reached from it call
		// resource.getResource and would throw NullPointerException on a null field.
		this.resource = ResourceStorage.getInstance();
		this.add(getMainJPanel());
		this.setSize(375,412);	
		this.individualProcess = new IndividualProcess();	
	}
	
	private JPanel getMainJPanel() throws Exception {
		if(mainJPanel == null) {
			mainJPanel = new JPanel();
			// The vertical gap of 6 pixels separates the storage row, the table and the action
			// rows.
			mainJPanel.setLayout(new BorderLayout(0,6));
			mainJPanel.setPreferredSize(new Dimension(366,395));
			mainJPanel.add(getChooseButtonJPanel(), BorderLayout.NORTH);
			mainJPanel.add(getCertTableJPanel(), BorderLayout.CENTER);
			mainJPanel.add(getActionButtonJPanel(), BorderLayout.SOUTH);
		}
		return mainJPanel;
	}
	
	private JPanel getChooseButtonJPanel() {
		if(chooseButtonJPanel == null) {
			chooseButtonJPanel = new JPanel();
			// Titled etched border; the title font name comes from the message key stringFont,
			// with a 12-point plain style.
			chooseButtonJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "\uc800\uc7a5\uc704\uce58 \uc120\ud0dd",
					TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,
					new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12),
					Color.black));
			chooseButtonJPanel.add(getChooseRadioButtonJPanel());
		}
		return chooseButtonJPanel;
	}
	
	private JPanel getChooseRadioButtonJPanel() {
		if(chooseRadioButtonJPanel == null) {
			
			// The five cells share row 0 in columns 0 to 4: movable disk, security token, storage
			// token, hard disk and phone, with 3-pixel insets between neighbours.
			GridBagConstraints phoneConstraints = new GridBagConstraints();
			phoneConstraints.gridx = 4;
			phoneConstraints.gridy = 0;
			phoneConstraints.insets = new Insets(0,3,0,0);
			
			GridBagConstraints hardDiskConstraints = new GridBagConstraints();
			hardDiskConstraints.gridx = 3;
			hardDiskConstraints.gridy = 0;
			hardDiskConstraints.insets = new Insets(0,3,0,3);
			
			GridBagConstraints storageTokenConstraints = new GridBagConstraints();
			storageTokenConstraints.gridx = 2;
			storageTokenConstraints.gridy = 0;
			storageTokenConstraints.insets = new Insets(0,3,0,3);
			
			GridBagConstraints securityTokenConstraints = new GridBagConstraints();
			securityTokenConstraints.gridx = 1;
			securityTokenConstraints.gridy = 0;
			securityTokenConstraints.insets = new Insets(0,3,0,3);
			
			GridBagConstraints movableConstraints = new GridBagConstraints();
			movableConstraints.gridx = 0;
			movableConstraints.gridy = 0;
			movableConstraints.insets = new Insets(0,0,0,3);
			
			// The preferred width of 350 fits the row: five 62-pixel cells (310) plus 24 pixels of
			// insets plus the 5+5 empty border gives 344.
			chooseRadioButtonJPanel = new JPanel();
			chooseRadioButtonJPanel.setLayout(new GridBagLayout());
			chooseRadioButtonJPanel.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
			chooseRadioButtonJPanel.setPreferredSize(new Dimension(350,75));
			chooseRadioButtonJPanel.add(getMovableJPanel(), movableConstraints);
			chooseRadioButtonJPanel.add(getSecurityTokenJPanel(), securityTokenConstraints);
			chooseRadioButtonJPanel.add(getStorageTokenJPanel(), storageTokenConstraints);
			chooseRadioButtonJPanel.add(getHardDiskJPanel(), hardDiskConstraints);
			chooseRadioButtonJPanel.add(getPhoneJPanel(), phoneConstraints);
			// The panel getters above create the buttons, so these direct field uses depend on
			// them running first. Only the hard disk button ends up enabled, whatever
			// getPhoneJButton decided.
			hardDiskJButton.setEnabled(true);
			movableDiskJButton.setEnabled(false);
			securityTokenJButton.setEnabled(false);
			storageTokenJButton.setEnabled(false);
			phoneJButton.setEnabled(false);
			// Each button gets its own listener that sets its tooltip from a message key whenever
			// the mouse moves over it.
			hardDiskJButton.addMouseMotionListener(new HardDiskButtonTooltipAction());
			movableDiskJButton.addMouseMotionListener(new MovableDiskButtonTooltipAction());
			securityTokenJButton.addMouseMotionListener(new SecurityTokenButtonTooltipAction());
			storageTokenJButton.addMouseMotionListener(new StorageTokenButtonTooltipAction());
			phoneJButton.addMouseMotionListener(new PhoneButtonTooltipAction());
		}
		return chooseRadioButtonJPanel;
	}
		
	private JPanel getCertTableJPanel() throws Exception {
		if(certTableJPanel == null) {
			
			// With fill BOTH and weights of 1.0, the scroll pane is the only child and takes all
			// of the table panel's space.
			GridBagConstraints scrollPaneConstraints = new GridBagConstraints();
			scrollPaneConstraints.fill = GridBagConstraints.BOTH;
			scrollPaneConstraints.gridy = 0;
			scrollPaneConstraints.weightx = 1.0;
			scrollPaneConstraints.weighty = 1.0;
			scrollPaneConstraints.gridwidth = 2;
			scrollPaneConstraints.gridx = 1;
			
			certTableJPanel = new JPanel();
			certTableJPanel.setPreferredSize(new Dimension(250,150));
			certTableJPanel.setLayout(new GridBagLayout());	
			certTableJPanel.add(getScrollPane(), scrollPaneConstraints);
			certTableJPanel.setBackground(Color.white);
		}
		return certTableJPanel;
	}
	
	private JPanel getActionButtonJPanel() {
		if(actionButtonJPanel == null) {
			
			// Buttons sit in column 0 and captions in column 1, one row per action. The padding
			// grows a 78 by 20 button to about 114 by 24.
			GridBagConstraints certOutPutButtonConstraints = new GridBagConstraints();
			certOutPutButtonConstraints.gridx = 0;
			certOutPutButtonConstraints.gridy = 0;
			certOutPutButtonConstraints.ipadx = 36;
			certOutPutButtonConstraints.ipady = 4;
				
			GridBagConstraints certOutPutLabelConstraints = new GridBagConstraints();
			certOutPutLabelConstraints.gridx = 1;
			certOutPutLabelConstraints.gridy = 0;
			// The caption fills its cell so its text lines up on the left next to its button.
			certOutPutLabelConstraints.fill = GridBagConstraints.BOTH;
			
			GridBagConstraints certVerifyButtonConstraints = new GridBagConstraints();
			certVerifyButtonConstraints.gridx = 0;
			certVerifyButtonConstraints.gridy = 1;
			certVerifyButtonConstraints.ipadx = 36;
			certVerifyButtonConstraints.ipady = 4;
			
			GridBagConstraints certVerifyLabelConstraints = new GridBagConstraints();
			certVerifyLabelConstraints.gridx = 1;
			certVerifyLabelConstraints.gridy = 1;
			certVerifyLabelConstraints.fill = GridBagConstraints.BOTH;
				
			GridBagConstraints certAuthButtonConstraints = new GridBagConstraints();
			certAuthButtonConstraints.gridx = 0;
			certAuthButtonConstraints.gridy = 2;
			certAuthButtonConstraints.ipadx = 36;
			certAuthButtonConstraints.ipady = 4;

			GridBagConstraints certAuthLabelConstraints = new GridBagConstraints();
			certAuthLabelConstraints.gridx = 1;
			certAuthLabelConstraints.gridy = 2;
			certAuthLabelConstraints.fill = GridBagConstraints.BOTH;
							
			// Rows are output (0), verify (1) and details (2); the caption labels are 252 pixels
			// wide.
			actionButtonJPanel = new JPanel();
			actionButtonJPanel.setLayout(new GridBagLayout());
			actionButtonJPanel.add(getCertOutPutJButton(), certOutPutButtonConstraints);
			actionButtonJPanel.add(getCertOutPutJLabel(), certOutPutLabelConstraints);
			actionButtonJPanel.add(getCertVerifyJButton(), certVerifyButtonConstraints);
			actionButtonJPanel.add(getCertVerifyJLabel(), certVerifyLabelConstraints);
			actionButtonJPanel.add(getCertAuthJButton(), certAuthButtonConstraints);
			actionButtonJPanel.add(getCertAuthJLabel(), certAuthLabelConstraints);
			
			// The listeners are registered here, after the buttons exist, and only once, because
			// this block runs only while actionButtonJPanel is null.
			certOutPutJButton.addActionListener(new certOutputAction());
			certVerifyJButton.addActionListener(new certVerifyAction());
			certAuthJButton.addActionListener(new certAuthAction());
		}
		return actionButtonJPanel;
	}
	
	/**
	 * Each storage button sits in a 62 by 62 BorderLayout cell and fills it.
	 */
	private JPanel getHardDiskJPanel() {
		if(hardDiskJPanel == null) {
			hardDiskJPanel = new JPanel();
			hardDiskJPanel.setLayout(new BorderLayout());
			hardDiskJPanel.setPreferredSize(new Dimension(62,62));
			hardDiskJPanel.add(getHardDiskJButton(), BorderLayout.CENTER);
		}
		return hardDiskJPanel;
	}
	
	private JPanel getMovableJPanel() {
		if(movableJPanel == null) {
			movableJPanel = new JPanel();
			movableJPanel.setLayout(new BorderLayout());
			movableJPanel.setPreferredSize(new Dimension(62,62));
			movableJPanel.add(getMovableDiskJButton(), BorderLayout.CENTER);
		}
		return movableJPanel;
	}
	
	private JPanel getSecurityTokenJPanel() {
		if(securityTokenJPanel == null) {
			securityTokenJPanel = new JPanel();
			securityTokenJPanel.setLayout(new BorderLayout());
			securityTokenJPanel.setPreferredSize(new Dimension(62,62));
			securityTokenJPanel.add(getSecurityTokenJButton(), BorderLayout.CENTER);
		}
		return securityTokenJPanel;
	}
	
	private JPanel getStorageTokenJPanel() {
		if(storageTokenJPanel == null) {
			storageTokenJPanel = new JPanel();
			storageTokenJPanel.setLayout(new BorderLayout());
			storageTokenJPanel.setPreferredSize(new Dimension(62,62));
			storageTokenJPanel.add(getStorageTokenJButton(), BorderLayout.CENTER);
		}
		return storageTokenJPanel;
	}
	
	private JPanel getPhoneJPanel() {
		if(phoneJPanel == null) {
			phoneJPanel = new JPanel();
			phoneJPanel.setLayout(new BorderLayout());
			phoneJPanel.setPreferredSize(new Dimension(62,62));
			phoneJPanel.add(getPhoneJButton(), BorderLayout.CENTER);
			// Only the phone cell is made transparent; the other four cells paint their own
			// background.
			phoneJPanel.setOpaque(false);
		}
		return phoneJPanel;
	}
	
	private JButton getHardDiskJButton() {
		if(hardDiskJButton == null) {
			hardDiskJButton = new JButton();
			// The icon alone draws the button: the border and content fill are turned off.
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
			hardDiskJButton.setBorderPainted(false);
			hardDiskJButton.setContentAreaFilled(false);
		}
		return hardDiskJButton;
	}
	
	private JButton getMovableDiskJButton() {
		if(movableDiskJButton == null) {
			movableDiskJButton = new JButton();
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
			movableDiskJButton.setBorderPainted(false);
			movableDiskJButton.setContentAreaFilled(false);
		}
		return movableDiskJButton;
	}
	
	private JButton getSecurityTokenJButton() {
		if(securityTokenJButton == null) {
			securityTokenJButton = new JButton();
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
			securityTokenJButton.setBorderPainted(false);
			securityTokenJButton.setContentAreaFilled(false);
		}
		return securityTokenJButton;
	}
	
	private JButton getStorageTokenJButton() {
		if(storageTokenJButton == null) {
			storageTokenJButton = new JButton();
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
			storageTokenJButton.setBorderPainted(false);
			storageTokenJButton.setContentAreaFilled(false);
		}
		return storageTokenJButton;
	}
	
	private JButton getPhoneJButton() {
		if(phoneJButton == null) {
			phoneJButton = new JButton();
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
			phoneJButton.setBorderPainted(false);
			phoneJButton.setContentAreaFilled(false);
			// The button is disabled here when the SMARTCARD storage type is not set in
			// Parameters; getChooseRadioButtonJPanel later disables it in every case.
			Parameters oParameters = Parameters.getInstance();
			if(oParameters.getStorageType(Parameters.STORAGE_TYPE_SMARTCARD) == false){
				phoneJButton.setEnabled(false);
			}
		}
		return phoneJButton;
	}
	
	/**
	 * Wraps the table so its rows scroll inside the lowered bevel border.
	 */
	private JScrollPane getScrollPane() throws Exception {
		if(scrollPane == null) {
			scrollPane = new JScrollPane(getCertTable());
			scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			scrollPane.setBackground(Color.white);
		}
		return scrollPane;
	}
	
	/**
	 * Reached once: getScrollPane, getCertTableJPanel and getMainJPanel each call the next getter
	 * only while their own field is null. The lines after the if block would also run on any later
	 * call.
	 */
	private JTable getCertTable() throws Exception {
		if(certTable == null) {
			certTableValue = new CertTableProcess();
			certTable = new JTable(certTableValue);
			// The column is looked up by the header text stored under message key col1.
			// JTable.getColumn throws IllegalArgumentException if no column has that identifier.
			certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);
			listMod = certTable.getSelectionModel();
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JTableHeader header = certTable.getTableHeader();
			// Column order is fixed, so column 0 stays the one certAuthAction writes its icon
			// into.
			header.setReorderingAllowed(false);
			certTable.setTableHeader(header);
			certTable.setShowGrid(false);
		}
		// Setting the anchor and lead does not select a row, so getSelectedRow stays -1 and the
		// action buttons do nothing until the user clicks a row.
		listMod.setAnchorSelectionIndex(0);
		listMod.setLeadSelectionIndex(0);
		// Fills the shared model through rootCAProcess with the PrivateRoot argument; updateUI
		// then repaints the table with the loaded rows.
		certTableValue.rootCAProcess("PrivateRoot");
		certTable.updateUI();
		certTable.addMouseMotionListener(new CertTableTooltipAction());
		return certTable;
	}
	
	private JButton getCertOutPutJButton() {
		if(certOutPutJButton == null) {
			certOutPutJButton = new JButton();
			certOutPutJButton.setHorizontalAlignment(SwingConstants.CENTER);
			// Button and caption texts are fixed escaped strings; only the font name comes from
			// the message file.
			certOutPutJButton.setText("\ub0b4\ubcf4\ub0b4\uae30");
			certOutPutJButton.setPreferredSize(new Dimension(78,20));
			certOutPutJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certOutPutJButton.setBorder(new javax.swing.border.BevelBorder(BevelBorder.RAISED));
		}
		return certOutPutJButton;
	}
	
	private JButton getCertVerifyJButton() {
		if(certVerifyJButton == null) {
			certVerifyJButton = new JButton();
			certVerifyJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certVerifyJButton.setText("\ub8e8\ud2b8\uc778\uc99d\uc11c \ud655\uc778");
			certVerifyJButton.setPreferredSize(new Dimension(78,20));
			certVerifyJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certVerifyJButton.setBorder(new javax.swing.border.BevelBorder(BevelBorder.RAISED));
		}
		return certVerifyJButton;
	}
	
	private JButton getCertAuthJButton() {
		if(certAuthJButton == null) {
			certAuthJButton = new JButton();
			certAuthJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certAuthJButton.setText("\uc778\uc99d\uc11c \ubcf4\uae30");
			certAuthJButton.setPreferredSize(new Dimension(78,20));
			certAuthJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certAuthJButton.setBorder(new javax.swing.border.BevelBorder(BevelBorder.RAISED));
		}
		return certAuthJButton;
	}
	
	private JLabel getCertOutPutJLabel() {
		if(certOutPutJLabel == null) {
			certOutPutJLabel = new JLabel();
			certOutPutJLabel.setText(" \uc120\ud0dd\ub41c \uc778\uc99d\uc11c\ub97c DER\ud615\ud0dc\ub85c \ub0b4\ubcf4\ub0c5\ub2c8\ub2e4.");
			certOutPutJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certOutPutJLabel.setPreferredSize(new Dimension(252,20));
		}
		return certOutPutJLabel;
	}
	
	private JLabel getCertVerifyJLabel() {
		if(certVerifyJLabel == null) {
			certVerifyJLabel = new JLabel();
			certVerifyJLabel.setText(" \uc120\ud0dd\ub41c \uc778\uc99d\uc11c\uc758 \uc2e0\ub8b0\uc5ec\ubd80\ub97c \ud655\uc778\ud569\ub2c8\ub2e4.");
			certVerifyJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certVerifyJLabel.setPreferredSize(new Dimension(252,20));
		}
		return certVerifyJLabel;
	}
	
	private JLabel getCertAuthJLabel() {
		if(certAuthJLabel == null) {
			certAuthJLabel = new JLabel();
			certAuthJLabel.setText(" \uc120\ud0dd\ub41c \uc778\uc99d\uc11c\uc758 \uc790\uc138\ud55c \ub0b4\uc6a9\uc744 \ubd05\ub2c8\ub2e4.");
			certAuthJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certAuthJLabel.setPreferredSize(new Dimension(252,20));
		}
		return certAuthJLabel;
	}
	
	//저장된 인증서 내보내기 class
	class certOutputAction implements ActionListener {
		/**
		 * Runs only with a non-empty table and a selected row; otherwise the click is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			try{
				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1){
					certOutPutJButton.getLocationOnScreen();
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					
					try{
						// The filter accepts the cer and der extensions in the save chooser.
						DataFileFilter dataFileFilter = new DataFileFilter("cer");
						dataFileFilter.addExtension("der");
						dataFileFilter.setDescription("\uc778\uc99d\uc11c \ud30c\uc77c");
						// A null result skips the write and shows no message.
						File file = oAccessControllerMap.getJFileChooserForSave("", dataFileFilter, PrivateRootCAJPanel.this);
						
						if(file != null){
							String sFileAbsolutePath = file.getAbsolutePath();
							// The check looks for .cer or .der anywhere in the path. For example,
							// C:\certs\root becomes C:\certs\root.der, while root.cer is kept
							// unchanged.
							if((sFileAbsolutePath.indexOf(".cer") == -1)&&(sFileAbsolutePath.indexOf(".der") == -1)){
								sFileAbsolutePath += ".der";
							}
							// No row sorter is set, so the view row index is used directly as the
							// model row.
							X509Certificate oRootX509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
							byte[] baRootX509Cert = oRootX509Cert.getEncoded();
							oAccessControllerMap.writeToFile(sFileAbsolutePath, baRootX509Cert);
							// The success message shows the full path that was written.
							oAccessControllerMap.showMessageDialog(parentWindow, "\uc120\ud0dd\ud558\uc2e0 \uc778\uc99d\uc11c\ub294 " + sFileAbsolutePath + "\ub85c \uc800\uc7a5 \ub418\uc5c8\uc2b5\ub2c8\ub2e4.", "\ub0b4\ubcf4\ub0b4\uae30", JOptionPane.INFORMATION_MESSAGE);
						}
					}catch(Exception ex){
						// Failures in the chooser, the encoding or the write are shown to the user
						// as an error dialog. The outer catch only logs failures from the guard
						// and AccessControllerMap.getInstance.
						ex.printStackTrace();
						oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("msgFailToExportCert"), "\uc624\ub958", JOptionPane.ERROR_MESSAGE);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
		//Root CA 인증서 확인
		class certVerifyAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				try{
					// The same guard as export: no rows or no selection means nothing happens.
					if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1){
						Point XY = certVerifyJButton.getLocationOnScreen();
						X509Certificate X509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
						// The window is placed 20 pixels right of and 300 pixels above the button.
						// For example, a button at (400, 500) gives (420, 200).
						RootCACertVerifyWindow rootCACertVerify = new RootCACertVerifyWindow(X509Cert ,XY.x + 20, XY.y - 300);
						
						AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
						JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("label01"), true);
						// The dialog is handed over before initialize runs, and the window's
						// bounds are copied only after initialize, so the dialog takes whatever
						// position and size initialize leaves.
						rootCACertVerify.setCurrentJDialog(oRealDialog);
						rootCACertVerify.initialize();
						oRealDialog.setContentPane(rootCACertVerify);
						oRealDialog.setBounds(rootCACertVerify.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);	
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
		//저장된 인증서의 자세한 내용 보기
		class certAuthAction implements ActionListener {
			/**
			 * Held on the listener instance, so it keeps the last viewed certificate between
			 * clicks; each click that passes the guard overwrites it.
			 */
			X509Certificate X509Cert;
			public void actionPerformed(ActionEvent e) {
				try{
					// The static result flags are cleared before the viewer opens, so a result
					// left from an earlier viewing cannot change this row's icon.
					CertViewWindow.certVerifyState = false;
					CertViewWindow.certVerifyStateResult = false;
					if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1){
						Point XY = certAuthJButton.getLocationOnScreen();
						X509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
						CertViewWindow certViewFrame = new CertViewWindow(X509Cert ,XY.x + 20, XY.y - 400);
						
						AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
						JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("certViewWindowString"), true);
						certViewFrame.setCurrentJDialog(oRealDialog);
						certViewFrame.initialize();
						oRealDialog.setContentPane(certViewFrame);
						oRealDialog.setBounds(certViewFrame.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
						// Both flags are read once setVisible returns. The row is updated only
						// when the viewer marked the check as done and successful.
						if(CertViewWindow.certVerifyState == true && CertViewWindow.certVerifyStateResult == true){
							//검증에 성공한 경우 선택된 행의 아이콘을 키 용도 이미지로 갱신
							certTableValue.setValueAt(new ImageIcon(getClass().getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))), certTable.getSelectedRow(), 0);
							certTable.updateUI();
						}
					}
				}catch(BuildCertPathException e1){
					// A certificate path failure is only logged, the same as any other exception
					// here; no dialog is shown.
					e1.printStackTrace();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
		//테이블 마우스 이벤트 class
		class CertTableTooltipAction extends MouseMotionAdapter 
		{
			public void mouseMoved(MouseEvent e) 
			{
				// Setting a null tooltip turns the tooltip off, so moving over a cell without text
				// shows nothing.
				certTable.setToolTipText(getToolTipText(e));
			}
			
			public String getToolTipText(MouseEvent e) 
			{
				String toolTipText = null;
				
				Point p = e.getPoint();                                                              
				// rowAtPoint and columnAtPoint return -1 outside the table's rows or columns. The
				// getValueAt call below then fails and is caught.
				int row = certTable.rowAtPoint(p);                                                   
				int column = certTable.columnAtPoint(p);
				try {
					// A cell whose value is not a String, such as the ImageIcon that
					// certAuthAction puts in column 0, throws ClassCastException. This is
					// swallowed and leaves the tooltip null.
					toolTipText = (String)certTableValue.getValueAt(row, column);
				} catch (Exception e1) {
				}                            
				return toolTipText;
			}               
		}
		
		//버튼 마우스 이벤트 class
		class HardDiskButtonTooltipAction extends MouseMotionAdapter 
		{
			public void mouseMoved(MouseEvent e) 
			{
				// The event position is not used; the tooltip text is the same anywhere on the
				// button.
				hardDiskJButton.setToolTipText(getToolTipText(e));
			}
			
			public String getToolTipText(MouseEvent e) 
			{
				String toolTipText = null;
				try {
					// Any failure to read the message key yields null, which turns the button's
					// tooltip off.
					toolTipText = StringValueMng.getMessage("hardDiskJLabel");
				} catch (Exception e1) {
				}                            
				return toolTipText;
			}               
		}
		
		//버튼 마우스 이벤트 class
		class MovableDiskButtonTooltipAction extends MouseMotionAdapter 
		{
			public void mouseMoved(MouseEvent e) 
			{
				movableDiskJButton.setToolTipText(getToolTipText(e));
			}
			
			public String getToolTipText(MouseEvent e) 
			{
				String toolTipText = null;
				try {
					// Uses the movableDiskJLabel key; a lookup failure leaves no tooltip.
					toolTipText = StringValueMng.getMessage("movableDiskJLabel");
				} catch (Exception e1) {
				}                            
				return toolTipText;
			}               
		}
		
		//버튼 마우스 이벤트 class
		class SecurityTokenButtonTooltipAction extends MouseMotionAdapter 
		{
			public void mouseMoved(MouseEvent e) 
			{
				securityTokenJButton.setToolTipText(getToolTipText(e));
			}
			
			public String getToolTipText(MouseEvent e) 
			{
				String toolTipText = null;
				try {
					// The key is spelled securityTokenJLable, and the lookup uses that exact
					// spelling.
					toolTipText = StringValueMng.getMessage("securityTokenJLable");
				} catch (Exception e1) {
				}                            
				return toolTipText;
			}               
		}
		
		//버튼 마우스 이벤트 class
		class StorageTokenButtonTooltipAction extends MouseMotionAdapter 
		{
			public void mouseMoved(MouseEvent e) 
			{
				storageTokenJButton.setToolTipText(getToolTipText(e));
			}
			
			public String getToolTipText(MouseEvent e) 
			{
				String toolTipText = null;
				try {
					// Uses the storageTokenJLabel key; a lookup failure leaves no tooltip.
					toolTipText = StringValueMng.getMessage("storageTokenJLabel");
				} catch (Exception e1) {
				}                            
				return toolTipText;
			}               
		}
		//버튼 마우스 이벤트 class
			class PhoneButtonTooltipAction extends MouseMotionAdapter 
			{
				public void mouseMoved(MouseEvent e) 
				{
					// Even when the phone button is disabled, this listener still sets its tooltip
					// as the mouse moves over it.
					phoneJButton.setToolTipText(getToolTipText(e));
				}
				
				public String getToolTipText(MouseEvent e) 
				{
					String toolTipText = null;
					try {
						// Uses the phoneJLabel key; an exception yields null and clears the
						// tooltip.
						toolTipText = StringValueMng.getMessage("phoneJLabel");
					} catch (Exception e1) {
					}                            
					return toolTipText;
				}               
			}
	
}
