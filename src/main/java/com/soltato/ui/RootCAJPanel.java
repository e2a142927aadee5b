/*
 * Builds a Swing panel that lists root CA certificates and lets the user export, check, view,
 * install or delete them. Each getter creates its component on the first call, caches it in a
 * field and returns the cached one after that, so the constructor's single call to initialize
 * builds the whole tree once. The table's data comes from a CertTableProcess model loaded for the
 * "NPKI" domain, and every action reads the selected row and asks that model for its certificate.
 * The action handlers get their modal dialogs from AccessControllerMap, and the certificate view
 * reports back through static flags on CertViewWindow, which are reset before a dialog opens and
 * read after it closes. Install and delete change the stored certificate data and then reload the
 * model so the table shows the change.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.process.CertInfoProcess;
import com.soltato.ui.process.CertTableProcess;
import com.soltato.ui.process.DataFileFilter;
import com.soltato.ui.process.IndividualProcess;
import com.soltato.ui.util.PropertiesUtil;
import com.soltato.ui.util.Util;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.InputStream;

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
 * Panel made of three regions: a titled row of storage-location buttons at the top, the
 * certificate table in the center and five action buttons with description labels at the bottom.
 */
public class RootCAJPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// Main Panel
	private JPanel mainJPanel = null;
	
	// Top Panel
	private JPanel chooseButtonJPanel = null;
	/**
	 * Holds the five storage-location button panels in a single GridBagLayout row.
	 */
	private JPanel chooseRadioButtonJPanel = null;
	
	// Center Panel
	private JPanel certTableJPanel = null;

	// Bottom Panel
	private JPanel actionButtonJPanel = null;

	// chooseRadioButtonJPanel Child Components
	private JPanel hardDiskJPanel = null;
	/**
	 * Each of these wraps one storage-location button in a 62x62 BorderLayout cell.
	 */
	private JPanel movableJPanel = null;
	private JPanel securityTokenJPanel = null;
	private JPanel storageTokenJPanel = null;
	private JPanel phoneJPanel = null;
	
	// certTableJPanel Child Components
	private JScrollPane scrollPane = null; 
	/**
	 * Table view over certTableValue, limited to single selection; every action reads its selected
	 * row.
	 */
	private JTable certTable = null;

	// actionButtonJPanel Child Components
	private JLabel certOutPutJLabel = null;
	/**
	 * Not built by any shown getter, so it stays null, as do certInPutJButton and its listener.
	 */
	private JLabel certInPutJLabel = null;
	private JLabel certVerifyJLabel = null;
	private JLabel certAuthJLabel = null;
	private JLabel certInstallJLabel = null;
	private JLabel certDeleteJLabel = null;

	// Buttons
	private JButton hardDiskJButton = null;
	private JButton movableDiskJButton = null;
	private JButton securityTokenJButton = null;
	private JButton storageTokenJButton = null;
	private JButton phoneJButton = null;

	/**
	 * Each action button sits in column 0 of the action panel, with its description label in
	 * column 1 of the same row.
	 */
	private JButton certOutPutJButton = null;
	private JButton certInPutJButton = null;  
	private JButton certVerifyJButton = null;  
	private JButton certAuthJButton = null;
	private JButton certInstallJButton = null;
	private JButton certDeleteJButton = null;

	// Table Model
	private CertTableProcess certTableValue;
	
	/**
	 * Not assigned anywhere in the shown code; dialogs are owned by parentWindow instead.
	 */
	private Frame parentFrame = null;
	/**
	 * Owner passed to every dialog and message box this panel opens.
	 */
	private Window parentWindow = null;
	// List Select
	private ListSelectionModel listMod;
	// WindowSize
	private int screenWidth;
	/**
	 * Stored by the constructor from its arguments, but no shown method reads this pair.
	 */
	private int screenHeight;

	// Class Components
	private IndividualProcess individualProcess;
	// ResourceStorage
	private ResourceStorage resource;

	/**
	 * Declared to throw Exception because building the table loads the certificate model, and any
	 * failure there aborts construction.
	 */
	public RootCAJPanel(int width, int height, Window dialog) throws Exception {
		// The three fields are assigned before initialize runs, so they are already set while the
		// component tree is being built.
		super();
		parentWindow = dialog;
		screenWidth = width;
		screenHeight = height;
		// Builds the whole component tree once; later getter calls return the cached components.
		initialize();
	}

	/**
	 * resource must be set before getMainJPanel, because the storage button getters load their
	 * icons through it during that call and would fail if it were null.
	 */
	private void initialize() throws Exception	{
		resource = ResourceStorage.getInstance();
		add(getMainJPanel());
		// The outer size is a little larger than the main panel's preferred 366x395, leaving a
		// small margin around it.
		setSize(375, 412);
		individualProcess = new IndividualProcess();
	}

	/**
	 * Assembles the three regions in BorderLayout, with a 6-pixel vertical gap between them; the
	 * table in CENTER takes whatever height the other two leave.
	 */
	private JPanel getMainJPanel() throws Exception	{
		if (mainJPanel == null)	{
			mainJPanel = new JPanel();
			mainJPanel.setLayout(new BorderLayout(0, 6));
			mainJPanel.setPreferredSize(new Dimension(366, 395));
			mainJPanel.add(getChooseButtonJPanel(), BorderLayout.NORTH);
			mainJPanel.add(getCertTableJPanel(), BorderLayout.CENTER);
			mainJPanel.add(getActionButtonJPanel(), BorderLayout.SOUTH);
		}
		return mainJPanel;
	}

	/**
	 * Wraps the button row in a lowered etched border whose title is drawn in the font named by
	 * the "stringFont" message, at 12 points, in black.
	 */
	private JPanel getChooseButtonJPanel() {
		if (chooseButtonJPanel == null) {
			chooseButtonJPanel = new JPanel();
			chooseButtonJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
					"저장위치 선택", TitledBorder.DEFAULT_JUSTIFICATION, 
					TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			chooseButtonJPanel.add(getChooseRadioButtonJPanel());
		}
		return chooseButtonJPanel;
	}

	/**
	 * Places the buttons left to right in cells 0 to 4: movable disk, security token, storage
	 * token, hard disk, phone. The first cell has no left inset and the last no right inset, so
	 * each pair of neighbours is 6 pixels apart and the edges stay flush.
	 */
	private JPanel getChooseRadioButtonJPanel() {
		if (chooseRadioButtonJPanel == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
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
			GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
			gridBagConstraints0.gridx = 0;
			gridBagConstraints0.gridy = 0;
			gridBagConstraints0.insets = new Insets(0, 0, 0, 3);
			chooseRadioButtonJPanel = new JPanel();
			chooseRadioButtonJPanel.setLayout(new GridBagLayout());
			chooseRadioButtonJPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			chooseRadioButtonJPanel.setPreferredSize(new Dimension(350, 75));
			// Adding the panels calls the button getters, which set the button fields that the
			// setEnabled and listener calls below rely on; moving those calls above this block
			// would hit null fields.
			chooseRadioButtonJPanel.add(getMovableJPanel(), gridBagConstraints0);
			chooseRadioButtonJPanel.add(getSecurityTokenJPanel(), gridBagConstraints1);
			chooseRadioButtonJPanel.add(getStorageTokenJPanel(), gridBagConstraints2);
			chooseRadioButtonJPanel.add(getHardDiskJPanel(), gridBagConstraints3);
			chooseRadioButtonJPanel.add(getPhoneJPanel(), gridBagConstraints4);
			// Only the hard disk location is active; the other four buttons are shown disabled.
			hardDiskJButton.setEnabled(true);
			movableDiskJButton.setEnabled(false);
			securityTokenJButton.setEnabled(false);
			storageTokenJButton.setEnabled(false);
			phoneJButton.setEnabled(false);
			// Each button gets a mouse-motion listener that sets its tooltip from a message key
			// while the pointer moves over it.
			hardDiskJButton.addMouseMotionListener(new HardDiskButtonTooltipAction());
			movableDiskJButton.addMouseMotionListener(new MovableDiskButtonTooltipAction());
			securityTokenJButton.addMouseMotionListener(new SecurityTokenButtonTooltipAction());
			storageTokenJButton.addMouseMotionListener(new StorageTokenButtonTooltipAction());
			phoneJButton.addMouseMotionListener(new PhoneButtonTooltipAction());
		}
		return chooseRadioButtonJPanel;
	}
	
	/**
	 * The scroll pane is the only component in the grid, and fill BOTH with weights of 1.0 lets it
	 * stretch over the whole 250x150 preferred area.
	 */
	private JPanel getCertTableJPanel() throws Exception {
		if (certTableJPanel == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0;
			gridBagConstraints8.weighty = 1.0;
			gridBagConstraints8.gridwidth = 2;
			gridBagConstraints8.gridx = 1;
			certTableJPanel = new JPanel();
			certTableJPanel.setPreferredSize(new Dimension(250, 150));

			certTableJPanel.setLayout(new GridBagLayout());
			certTableJPanel.add(getScrollPane(), gridBagConstraints8);
			certTableJPanel.setBackground(Color.white);

		}
		return certTableJPanel;
	}

	/**
	 * Lays out five rows, each with a button in column 0 and its label in column 1. ipadx 36 and
	 * ipady 4 enlarge the button's laid-out size, so a 78x20 button is laid out at 114x24 when
	 * space allows. The labels fill their cells.
	 */
	private JPanel getActionButtonJPanel()	{
		if (actionButtonJPanel == null)	{
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridy = 0;
			gridBagConstraints9.ipadx = 36;
			gridBagConstraints9.ipady = 4;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 1;
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.ipadx = 36;
			gridBagConstraints11.ipady = 4;

			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 1;
			gridBagConstraints12.gridy = 1;
			gridBagConstraints12.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.gridy = 2;
			gridBagConstraints13.ipadx = 36;
			gridBagConstraints13.ipady = 4;

			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 1;
			gridBagConstraints14.gridy = 2;
			gridBagConstraints14.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
			gridBagConstraints15.gridx = 0;
			gridBagConstraints15.gridy = 3;
			gridBagConstraints15.ipadx = 36;
			gridBagConstraints15.ipady = 4;
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.gridx = 1;
			gridBagConstraints16.gridy = 3;
			gridBagConstraints16.fill = GridBagConstraints.BOTH;

			GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.gridy = 4;
			gridBagConstraints17.ipadx = 36;
			gridBagConstraints17.ipady = 4;

			GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.gridx = 1;
			gridBagConstraints18.gridy = 4;
			gridBagConstraints18.fill = GridBagConstraints.BOTH;

			actionButtonJPanel = new JPanel();
			actionButtonJPanel.setLayout(new GridBagLayout());
			// Each getter call creates its button or label and sets its field, so the
			// addActionListener calls after this block find non-null buttons.
			actionButtonJPanel.add(getCertOutPutJButton(), gridBagConstraints9);
			actionButtonJPanel.add(getCertOutPutJLabel(), gridBagConstraints10);
			actionButtonJPanel.add(getCertVerifyJButton(), gridBagConstraints11);
			actionButtonJPanel.add(getCertVerifyJLabel(), gridBagConstraints12);
			actionButtonJPanel.add(getCertAuthJButton(), gridBagConstraints13);
			actionButtonJPanel.add(getCertAuthJLabel(), gridBagConstraints14);
			actionButtonJPanel.add(getCertInstallJButton(), gridBagConstraints15);
			actionButtonJPanel.add(getCertInstallJLabel(), gridBagConstraints16);
			actionButtonJPanel.add(getCertDeleteJButton(), gridBagConstraints17);
			actionButtonJPanel.add(getCertDeleteJLabel(), gridBagConstraints18);
			certOutPutJButton.addActionListener(new certOutputAction());
			certVerifyJButton.addActionListener(new certVerifyAction());
			certAuthJButton.addActionListener(new certAuthAction());
			certInstallJButton.addActionListener(new certInstallAction());
			certDeleteJButton.addActionListener(new certDeleteAction());
		}
		return actionButtonJPanel;
	}
	
	// Storage Location Button Panels
	private JPanel getHardDiskJPanel() {
		// Lazily wraps the hard disk button; the four getters below do the same for the other
		// locations.
		if (hardDiskJPanel == null) {
			hardDiskJPanel = new JPanel();
			hardDiskJPanel.setLayout(new BorderLayout());
			hardDiskJPanel.setPreferredSize(new Dimension(62, 62));
			hardDiskJPanel.add(getHardDiskJButton(), BorderLayout.CENTER);
		}
		return hardDiskJPanel;
	}

	private JPanel getMovableJPanel(){
		if (movableJPanel == null){
			movableJPanel = new JPanel();
			movableJPanel.setLayout(new BorderLayout());
			movableJPanel.setPreferredSize(new Dimension(62, 62));
			movableJPanel.add(getMovableDiskJButton(), BorderLayout.CENTER);
		}
		return movableJPanel;
	}

	private JPanel getSecurityTokenJPanel()	{
		if (securityTokenJPanel == null)	{
			securityTokenJPanel = new JPanel();
			securityTokenJPanel.setLayout(new BorderLayout());
			securityTokenJPanel.setPreferredSize(new Dimension(62, 62));
			securityTokenJPanel.add(getSecurityTokenJButton(), BorderLayout.CENTER);
		}
		return securityTokenJPanel;
	}

	private JPanel getStorageTokenJPanel() {
		if (storageTokenJPanel == null) {
			storageTokenJPanel = new JPanel();
			storageTokenJPanel.setLayout(new BorderLayout());
			storageTokenJPanel.setPreferredSize(new Dimension(62, 62));
			storageTokenJPanel.add(getStorageTokenJButton(), BorderLayout.CENTER);
		}
		return storageTokenJPanel;
	}

	private JPanel getPhoneJPanel() {
		if (phoneJPanel == null){
			phoneJPanel = new JPanel();
			phoneJPanel.setLayout(new BorderLayout());
			phoneJPanel.setPreferredSize(new Dimension(62, 62));
			phoneJPanel.add(getPhoneJButton(), BorderLayout.CENTER);
		}
		return phoneJPanel;
	}
	
	/**
	 * The icon is read through ResourceStorage from a classpath-style path. With no border and no
	 * filled content area, only the image shows as the button.
	 */
	private JButton getHardDiskJButton() {
		if (hardDiskJButton == null) {
			hardDiskJButton = new JButton();
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
			hardDiskJButton.setBorderPainted(false); //테두리 라인 없애기
			hardDiskJButton.setContentAreaFilled(false); // 칠해주기 하는<button>에서 해제
		}
		return hardDiskJButton;
	}

	private JButton getMovableDiskJButton()	{
		if (movableDiskJButton == null)	{
			movableDiskJButton = new JButton();
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
			movableDiskJButton.setBorderPainted(false); //테두리 라인 없애기
			movableDiskJButton.setContentAreaFilled(false); // 칠해주기 하는<button>에서 해제
		}
		return movableDiskJButton;
	}
	
	private JButton getSecurityTokenJButton()	{
		if (securityTokenJButton == null)	{
			securityTokenJButton = new JButton();
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
			securityTokenJButton.setBorderPainted(false); //테두리 라인 없애기
			securityTokenJButton.setContentAreaFilled(false); // 칠해주기 하는<button>에서 해제
		}
		return securityTokenJButton;
	}

	private JButton getStorageTokenJButton() {
		if (storageTokenJButton == null) {
			storageTokenJButton = new JButton();
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
			storageTokenJButton.setBorderPainted(false); //테두리 라인 없애기
			storageTokenJButton.setContentAreaFilled(false); // 칠해주기 하는<button>에서 해제
		}
		return storageTokenJButton;
	}

	private JButton getPhoneJButton() {
		if (phoneJButton == null) {
			phoneJButton = new JButton();
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
			phoneJButton.setBorderPainted(false); //테두리 라인 없애기
			phoneJButton.setContentAreaFilled(false); // 칠해주기 하는<button>에서 해제
		}
		return phoneJButton;
	}

	// Certificate Table View Private Method 
	private JScrollPane getScrollPane() throws Exception	{
		// Creating the scroll pane calls getCertTable, which builds and loads the table, so this
		// getter can throw.
		if (scrollPane == null)	{
			scrollPane = new JScrollPane(getCertTable());
			scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			scrollPane.setBackground(Color.white);
		}
		return scrollPane;
	}

	/**
	 * The table and its model are created once, but the steps after the null check run on every
	 * call. In the shown code that happens once, through getScrollPane, so the model loads once
	 * and each listener is added once.
	 */
	private JTable getCertTable() throws Exception	{
		if (certTable == null) {
			certTableValue = new CertTableProcess();
			certTable = new JTable(certTableValue);
			// Finds the column by its header text, which comes from the "col1" message;
			// JTable.getColumn throws IllegalArgumentException when no column has that identifier.
			certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);
			listMod = certTable.getSelectionModel();
			// With single selection, getSelectedRow names exactly one certificate or returns -1,
			// and every action checks for -1.
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JTableHeader header = certTable.getTableHeader();
			// Column reordering is off so that column 0 stays the icon column that the view
			// actions overwrite with setValueAt(..., 0).
			header.setReorderingAllowed(false);
			certTable.setTableHeader(header);
			certTable.setShowGrid(false);
		}
		// Puts the selection model's anchor and lead at the first row before the rows are loaded.
		listMod.setAnchorSelectionIndex(0);
		listMod.setLeadSelectionIndex(0);
		// Fills the model with the certificates of the "NPKI" domain; the install and delete
		// actions call this again after changing stored data.
		certTableValue.rootCAProcess("NPKI");
		// Refreshes the table's look after the model has changed.
		certTable.updateUI();
		certTable.addMouseListener(new CertTableDoubleClickAction());
		certTable.addMouseMotionListener(new CertTableTooltipAction());
		return certTable;
	}

	// Certificate Work Buttons
	private JButton getCertOutPutJButton() {
		// The text and font come from message keys; the five action button getters differ only in
		// the key used for the text.
		if (certOutPutJButton == null) {
			certOutPutJButton = new JButton();
			certOutPutJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certOutPutJButton.setText(StringValueMng.getMessage("certOutputJButton"));
			certOutPutJButton.setPreferredSize(new Dimension(78, 20));
			certOutPutJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certOutPutJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certOutPutJButton;
	}

	private JButton getCertVerifyJButton() {
		if (certVerifyJButton == null) {
			certVerifyJButton = new JButton();
			certVerifyJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certVerifyJButton.setText(StringValueMng.getMessage("rootCertVerifyJButton"));
			certVerifyJButton.setPreferredSize(new Dimension(78, 20));
			certVerifyJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certVerifyJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certVerifyJButton;
	}

	private JButton getCertAuthJButton() {
		if (certAuthJButton == null) {
			certAuthJButton = new JButton();
			certAuthJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certAuthJButton.setText(StringValueMng.getMessage("rootCertAuthJButton"));
			certAuthJButton.setPreferredSize(new Dimension(78, 20));
			certAuthJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certAuthJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certAuthJButton;
	}

	private JButton getCertInstallJButton()	{
		if (certInstallJButton == null)	{
			certInstallJButton = new JButton();
			certInstallJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certInstallJButton.setText(StringValueMng.getMessage("certInstallJButton"));
			certInstallJButton.setPreferredSize(new Dimension(78, 20));
			certInstallJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certInstallJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certInstallJButton;
	}

	private JButton getCertDeleteJButton() {
		if (certDeleteJButton == null) {
			certDeleteJButton = new JButton();
			certDeleteJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certDeleteJButton.setText(StringValueMng.getMessage("certDeleteJButton"));
			certDeleteJButton.setPreferredSize(new Dimension(78, 20));
			certDeleteJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certDeleteJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certDeleteJButton;
	}

	// Certificate Work Button Descriptions
	private JLabel getCertOutPutJLabel() {
		// The text is fixed in the code, and the font comes from the "stringFont" message. The
		// 252-pixel width matches the other four labels, so the column lines up.
		if (certOutPutJLabel == null) {
			certOutPutJLabel = new JLabel();
			certOutPutJLabel.setText(" 선택된 인증서를 DER형태로 내보냅니다.");
			certOutPutJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certOutPutJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certOutPutJLabel;
	}
	private JLabel getCertVerifyJLabel() {
		if (certVerifyJLabel == null)	{
			certVerifyJLabel = new JLabel();
			certVerifyJLabel.setText(" 선택된 인증서의 신뢰여부를 확인합니다.");
			certVerifyJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certVerifyJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certVerifyJLabel;
	}
	private JLabel getCertAuthJLabel() {
		if (certAuthJLabel == null)	{
			certAuthJLabel = new JLabel();
			certAuthJLabel.setText(" 선택된 인증서의 자세한 내용을 봅니다.");
			certAuthJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certAuthJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certAuthJLabel;
	}
	private JLabel getCertInstallJLabel() {
		if (certInstallJLabel == null)	{
			certInstallJLabel = new JLabel();
			certInstallJLabel.setText(" 최상위 인증서를 설치합니다.");
			certInstallJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certInstallJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certInstallJLabel;
	}
	private JLabel getCertDeleteJLabel() {
		if (certDeleteJLabel == null)	{
			certDeleteJLabel = new JLabel();
			certDeleteJLabel.setText(" 선택된 최상위 인증서를 삭제합니다.");
			certDeleteJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certDeleteJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certDeleteJLabel;
	}
	
	/**
	 * Writes the selected root certificate to a file the user picks. It does nothing when the
	 * table is empty or no row is selected.
	 */
	class certOutputAction implements ActionListener { 
		public void actionPerformed(ActionEvent e){
			try	{	
				// getSelectedRow returns -1 when nothing is selected, so this test stops any
				// lookup with a negative row.
				if (certTableValue.getRowCount() == 0 || certTable.getSelectedRow() <= -1)	{	
				}	else	{
					// The returned location is not stored.
					certOutPutJButton.getLocationOnScreen();
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					try {
						// The filter accepts "cer" and "der" files in the save dialog.
						DataFileFilter dataFileFilter = new DataFileFilter("cer");
						dataFileFilter.addExtension("der");
						dataFileFilter.setDescription("인증서 파일");
						// Returns null when the user cancels; in that case nothing is written and
						// no message is shown.
						File file = oAccessControllerMap.getJFileChooserForSave("", dataFileFilter, RootCAJPanel.this);
						
						if(file != null){
							String sFileAbsolutePath = file.getAbsolutePath();
							// ".der" is added only when the path contains neither ".cer" nor
							// ".der" anywhere. For example, "C:\root" becomes "C:\root.der", while
							// "C:\root.cer" is left as is.
							if(sFileAbsolutePath.indexOf(".cer") == -1 && sFileAbsolutePath.indexOf(".der") == -1)
								sFileAbsolutePath += ".der";
							
							X509Certificate oRootX509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
							// getEncoded gives the certificate's bytes, which are written
							// unchanged to the chosen path.
							byte[] baRootX509Cert = oRootX509Cert.getEncoded();
							oAccessControllerMap.writeToFile(sFileAbsolutePath, baRootX509Cert);
							oAccessControllerMap.showMessageDialog(parentWindow, 
									"선택하신 인증서는 " + sFileAbsolutePath + "로 저장 되었습니다.", "내보내기", JOptionPane.INFORMATION_MESSAGE);
						}
					} catch(Exception ex){
						// Failures while choosing, encoding or writing are reported to the user
						// with an error dialog; the outer catch below only prints.
						ex.printStackTrace();
						oAccessControllerMap.showMessageDialog(parentWindow, "인증서 내보내기 중 오류가 발생했습니다.", "오류",
								JOptionPane.ERROR_MESSAGE);
					}
				}	
			}	catch(Exception ex)	{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens a modal dialog that checks the selected root certificate, placed relative to the
	 * verify button.
	 */
	class certVerifyAction implements ActionListener { 
		public void actionPerformed(ActionEvent e)	{
			try	{	
				if (certTableValue.getRowCount() == 0 || certTable.getSelectedRow() <= -1)	{	
				}	else	{
					// The dialog position is worked out from the button's screen location: a
					// button at (400, 700) gives (420, 400).
					Point XY = certVerifyJButton.getLocationOnScreen();
					X509Certificate X509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
					RootCACertVerifyWindow rootCACertVerify = new RootCACertVerifyWindow(X509Cert, XY.x+20, XY.y-300);
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow,	"최상위 인증기관 신뢰성 확인", true);
					// The dialog is handed to the window before initialize, and the window's
					// bounds are read only after initialize, so this order must stay.
					rootCACertVerify.setCurrentJDialog(oRealDialog);
					rootCACertVerify.initialize();
					oRealDialog.setContentPane(rootCACertVerify);
					oRealDialog.setBounds(rootCACertVerify.getBounds());
					oRealDialog.setResizable(false);
					// Because the dialog is modal, setVisible blocks here until it is closed.
					oRealDialog.setVisible(true);
				}
			}	catch(Exception ex)	{
				ex.printStackTrace();
			}	
		}
	}

	/**
	 * Shows the selected certificate in a CertViewWindow. If that window reports a successful
	 * check, the row's icon cell is updated.
	 */
	class certAuthAction implements ActionListener { 		
		/**
		 * Holds the certificate last shown by this listener, which is needed again after the
		 * dialog closes to pick the icon.
		 */
		X509Certificate X509Cert;
		public void actionPerformed(ActionEvent e)	{
			try	{	
				// The static flags are cleared first so that a result left by an earlier dialog
				// cannot update this row.
				CertViewWindow.certVerifyState = false;
				CertViewWindow.certVerifyStateResult = false;
				
				if (certTableValue.getRowCount() == 0 || certTable.getSelectedRow() <= -1)	{
				}	else	{
					Point XY = certAuthJButton.getLocationOnScreen();
					X509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
					
					// Placed 400 pixels above and 20 pixels right of the button's screen location.
					CertViewWindow certViewFrame = new CertViewWindow(X509Cert, XY.x+20, XY.y-400);	
					
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, 
							StringValueMng.getMessage("certViewWindowString"), true);
					certViewFrame.setCurrentJDialog(oRealDialog);
					certViewFrame.initialize();
					oRealDialog.setContentPane(certViewFrame);
					oRealDialog.setBounds(certViewFrame.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);
					
					// This test runs only after the modal dialog has closed, and it requires both
					// flags to be true: the check must have run and succeeded.
					if(CertViewWindow.certVerifyState && CertViewWindow.certVerifyStateResult){
						// Replaces the cell in column 0 of the selected row with an icon whose
						// resource path CertInfoProcess derives from the certificate.
						certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))), certTable.getSelectedRow(), 0);
						certTable.updateUI();
					}
				}
			} catch (BuildCertPathException e1){
				e1.printStackTrace();
			}	catch(Exception ex) {
				ex.printStackTrace();
			}	
		}
	}

	/**
	 * Opens the root certificate install dialog. No row needs to be selected, and the table is
	 * reloaded after the dialog closes, whatever happened in it.
	 */
	class certInstallAction implements ActionListener { 
		X509Certificate X509Cert;
		public void actionPerformed(ActionEvent e)	{
			try	{	
				// The position is taken from the view button, not the install button, and the
				// dialog is placed 30 pixels left of it and 170 pixels above it.
				Point XY = certAuthJButton.getLocationOnScreen();
				// These flags are not read anywhere in this handler.
				CertViewWindow.certVerifyState = false;
				CertViewWindow.certVerifyStateResult = false;
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("certInstallJButton"), true);
				// The install window gets the dialog through its constructor, so it has no
				// separate setCurrentJDialog step.
				RootCACertInstallWindow oRootCACertInstallWindow = new RootCACertInstallWindow(oRealDialog, XY.x - 30, XY.y - 170);
				oRootCACertInstallWindow.initialize();
				oRealDialog.setContentPane(oRootCACertInstallWindow);
				oRealDialog.setBounds(oRootCACertInstallWindow.getBounds());
				oRealDialog.setResizable(false);
				oRealDialog.setVisible(true);
				
				// initialize Properties
				certTableValue.initProperties();
				certTableValue.rootCAProcess("NPKI");
				certTable.updateUI();
			} catch (BuildCertPathException e1) {
				e1.printStackTrace();
			} catch(Exception ex) {
				ex.printStackTrace();
			}	
		}
	}

	/**
	 * After the user confirms, deletes the selected root certificate. It removes the certificate's
	 * entry from the IssuerOidProps list, stores the rewritten list back, removes the certificate
	 * file and reloads the table.
	 */
	class certDeleteAction implements ActionListener { 
		X509Certificate X509Cert;
		public void actionPerformed(ActionEvent e)	{
			try	{	
				CertViewWindow.certVerifyState = false;
				CertViewWindow.certVerifyStateResult = false;
				if ( certTableValue.getRowCount() == 0 || certTable.getSelectedRow() <= -1)	{
				}	else	{
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					int iSelectedIndex = oAccessControllerMap.showConfirmDialog(parentWindow,
							StringValueMng.getMessage("msgToDeleteCert"), StringValueMng.getMessage("certDeleteJButtonII"),
							JOptionPane.YES_NO_OPTION);
					// Proceeds only on YES_OPTION. A No answer or a closed dialog leaves everything
					// unchanged.
					if(iSelectedIndex == JOptionPane.YES_OPTION){
						// The certificate's subject DN decides its domain and therefore both the
						// file path and the property prefix used below.
						X509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
						int iCertDomain = 0;
						String sSubjectDN = X509Cert.getSubjectDN().getName().toLowerCase();
						if(sSubjectDN.indexOf("gpki") > -1)	// NPKI is default domain
							iCertDomain = 1;
						
						StringBuffer oRootCACertFilePath = new StringBuffer();
						// Domain 1 uses a single fixed file path. Any other domain gets a path
						// built from the subject key identifier as a hex string, an underscore and
						// the serial number, such as "/cert/NPKI/KISA/<hex>_5.der" for serial 5.
						if(iCertDomain == 1){ 
							oRootCACertFilePath.append("/cert/GPKI/gpki_rootca.cer");
						} else {
							oRootCACertFilePath.append("/cert/NPKI/KISA/");
							oRootCACertFilePath.append(Util.bytearr2HexStr(X509Cert.getSubjectKeyIdentifier()));
							oRootCACertFilePath.append("_");
							// BigInteger.intValue keeps only the low 32 bits, so the serial in the
							// path equals the real serial only when it fits in an int.
							oRootCACertFilePath.append(X509Cert.getSerialNumber().intValue());
							oRootCACertFilePath.append(".der");
						}
						String sRootCACertFilePath = oRootCACertFilePath.toString();
						
						String sPropsFileName = "/props/IssuerOidProps";
						InputStream in = resource.getResourceAsStream(sPropsFileName);
						try {
						PropertiesUtil oPropertiesUtil = new PropertiesUtil();
						oPropertiesUtil.initProperties(in);
						
						// Entries are named prefix.i (the file path) and prefix.i.0 (the data
						// paired with it) for i from 0 to prefixCNT minus 1. The prefix is
						// "trustedRoot", or "GPKIRoot" for domain 1.
						String sPropName = "trustedRoot";
						if(iCertDomain == 1)
							sPropName = "GPKIRoot";
						
						String sTrustedRootCNT = oPropertiesUtil.getValue(sPropName + "CNT");
						if(sTrustedRootCNT == null){
							// With no count entry the delete stops here, and the outer catch shows
							// the delete error dialog.
							throw new Exception("trustedRootCNT in prop file is null");
						} else {
							boolean bIsModified = false;
							// A count that is not a number makes parseInt throw, which also
							// reaches the error dialog.
							int itrustedRootCNT = Integer.parseInt(sTrustedRootCNT);
							// Removes the matching index and moves every later pair down by one.
							// For example, with CNT 3 and a match at 1: index 1 is deleted, index
							// 2 is copied into 1 and then deleted, and CNT becomes 2. A match at
							// the last index is only deleted, and nothing is shifted.
							for(int i=0; i<itrustedRootCNT; i++){
								if(!bIsModified){
									String sRootCAFilePathInProp = oPropertiesUtil.getValue(sPropName + "." + i);
									// Only the first matching path is removed; once bIsModified is
									// set, later entries are shifted rather than compared.
									if(sRootCAFilePathInProp.equals(sRootCACertFilePath)){
										oPropertiesUtil.deleteItem(sPropName + "." + i);
										oPropertiesUtil.deleteItem(sPropName + "." + i + ".0");
										bIsModified = true;
									}
								} else {
									String sRootCAFilePathInProp = oPropertiesUtil.getValue(sPropName + "." + i);
									String sRootCAMetaInfoInProp = oPropertiesUtil.getValue(sPropName + "." + i + ".0");
									oPropertiesUtil.setItem(sPropName + "." + (i-1), sRootCAFilePathInProp);
									oPropertiesUtil.setItem(sPropName + "." + (i-1) + ".0", sRootCAMetaInfoInProp);
									// The top index is now duplicated one slot lower, so its
									// original slot is cleared.
									if(i == itrustedRootCNT - 1){
										oPropertiesUtil.deleteItem(sPropName + "." + i);
										oPropertiesUtil.deleteItem(sPropName + "." + i + ".0");
									}
								}
							}
							// The count entry is rewritten so it stays in step with the highest
							// index, which is CNT minus one; without a match nothing is written.
							if(!bIsModified)
								throw new Exception("certificate not found in prop file");
							oPropertiesUtil.setItem(sPropName + "CNT", String.valueOf(itrustedRootCNT-1));
							
							// The rewritten properties are serialized and replace the old entry.
							// The old entry is removed first, then the new one is written.
							byte[] baTbWriteJarData = oPropertiesUtil.storeProperties();
							oAccessControllerMap.removeJarElement(sPropsFileName);
							oAccessControllerMap.setJarElement(sPropsFileName, baTbWriteJarData);
						}
						} finally {
							// The properties stream is closed here whether or not the rewrite
							// throws.
							in.close();
						}
						// The certificate file is removed only after the property list has been
						// rewritten; if any step above throws, this line is skipped.
						oAccessControllerMap.removeJarElement(sRootCACertFilePath);
						
						// initialize Properties
						certTableValue.initProperties();
						certTableValue.rootCAProcess("NPKI");
						certTable.updateUI();
						// A row is selected again only when rows are left, because
						// setRowSelectionInterval(0, 0) on an empty table would throw.
						if(certTable.getRowCount() > 0)
							certTable.setRowSelectionInterval(0, 0);
					}
				}
			}	catch(Exception ex) {
				// Any failure in the delete steps ends here, and the user sees the delete error
				// message.
				ex.printStackTrace();
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("DeleteCertError"),
						StringValueMng.getMessage("msgError"), JOptionPane.ERROR_MESSAGE);
			}	
		}
	}
	/**
	 * Does the same as the view button when a table row is double-clicked, placing the dialog from
	 * the view button's position.
	 */
	class CertTableDoubleClickAction extends MouseAdapter {
		X509Certificate X509Cert;
		
		public void mouseClicked(MouseEvent e){
			// Single clicks are left to the table's own selection handling; only a second click
			// opens the view.
			if (e.getClickCount() == 2)	{	
				try	{	
					CertViewWindow.certVerifyState = false;
					CertViewWindow.certVerifyStateResult = false;
					if (certTableValue.getRowCount() == 0 || certTable.getSelectedRow() <= -1)	{	
					}	else	{
						Point XY = certAuthJButton.getLocationOnScreen();
						X509Cert = certTableValue.getRootCertificate(certTable.getSelectedRow());
						
						CertViewWindow certViewFrame = new CertViewWindow(X509Cert, XY.x+20, XY.y-400);
						
						AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
						JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("certViewWindowString"), true);
						certViewFrame.setCurrentJDialog(oRealDialog);
						certViewFrame.initialize();
						oRealDialog.setContentPane(certViewFrame);
						oRealDialog.setBounds(certViewFrame.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
						
						// As with the view button, the icon is updated only when the dialog both
						// ran its check and reported success.
						if(CertViewWindow.certVerifyState && CertViewWindow.certVerifyStateResult){
							certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))), certTable.getSelectedRow(), 0);
							certTable.updateUI();
						}
					}
				}	catch (BuildCertPathException e1)	{
					e1.printStackTrace();
				}	catch(Exception ex)	{
					ex.printStackTrace();
				}
			}
		}
	}
	
	// Table Tooltip Listener (MouseMoveAction)
	class CertTableTooltipAction extends MouseMotionAdapter {
		
		/**
		 * Updates the tooltip on every mouse move so it follows the cell under the pointer.
		 */
		public void mouseMoved(MouseEvent e)	{
			certTable.setToolTipText(getToolTipText(e));
		}
		
		public String getToolTipText(MouseEvent e)	{
			java.awt.Point p = e.getPoint();
			// rowAtPoint and columnAtPoint return -1 outside the cells. The lookup then throws,
			// the tooltip stays null, and a null tooltip removes it from the table.
			int row = certTable.rowAtPoint(p);
			int column = certTable.columnAtPoint(p);
			String toolTipText = null;
			try {
				// Cells that hold a non-String value, such as an icon, fail this cast, so those
				// cells get no tooltip.
				toolTipText = (String) certTableValue.getValueAt(row, column);
			}	catch (Exception e1)	{ }
			return toolTipText;
		}
	}
	
	// Storage Location Button Tooltip Listener (MouseMoveAction)
	class HardDiskButtonTooltipAction extends MouseMotionAdapter {
		/**
		 * Sets the button's tooltip from a message key on each move; if the lookup throws, the
		 * tooltip is null and none is shown.
		 */
		public void mouseMoved(MouseEvent e){
			hardDiskJButton.setToolTipText(getToolTipText(e));
		}
		
		public String getToolTipText(MouseEvent e)	{
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("hardDiskJLabel");
			}	catch (Exception e1)	{		}
			return toolTipText;
		}
	}
	
	/**
	 * Gives the movable disk button its tooltip from the "movableDiskJLabel" message; a failed
	 * lookup leaves it null.
	 */
	class MovableDiskButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e)	{
			movableDiskJButton.setToolTipText(getToolTipText(e));
		}
		
		public String getToolTipText(MouseEvent e){
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("movableDiskJLabel");
			}	catch (Exception e1){	}
			return toolTipText;
		}
	}
	
	/**
	 * Gives the security token button its tooltip from the "securityTokenJLable" message, using
	 * that key exactly as spelled.
	 */
	class SecurityTokenButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			securityTokenJButton.setToolTipText(getToolTipText(e));
		}
		
		public String getToolTipText(MouseEvent e)	{
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("securityTokenJLable");
			}	catch (Exception e1)	{ }
			return toolTipText;
		}
	}
	
	/**
	 * Gives the storage token button its tooltip from the "storageTokenJLabel" message; a failed
	 * lookup leaves it null.
	 */
	class StorageTokenButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e)	{
			storageTokenJButton.setToolTipText(getToolTipText(e));
		}
		
		public String getToolTipText(MouseEvent e){
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("storageTokenJLabel");
			}	catch (Exception e1) {	}
			return toolTipText;
		}
	}
	
	/**
	 * Gives the phone button its tooltip from the "phoneJLabel" message; a failed lookup leaves it
	 * null.
	 */
	class PhoneButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			phoneJButton.setToolTipText(getToolTipText(e));
		}
		
		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("phoneJLabel");
			}	catch (Exception e1)	{ }
			return toolTipText;
		}
	}
}
