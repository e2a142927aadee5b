/*
 * Swing panel for managing personal certificates. The user picks a storage medium (hard disk,
 * removable drive, PKCS#11 security token, storage token or phone) and a usage, and sees matching
 * certificates in one table. Each selection clears and reloads the shared CertTableProcess model.
 * Seven buttons act on the selected row: copy, delete, export, import, password change, owner
 * check and view. Each one opens modal JDialogs from AccessControllerMap and reads their results
 * once setVisible(true) returns. The chooseDisk label, the two token flags and
 * dllPath/tokenName/pinNum/itemName record which storage is listed, and jTableUpdate reads them to
 * reload that same storage after a usage change or a write.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.event.DefaultSpeakListener;
import com.soltato.ui.process.CertInfoProcess;
import com.soltato.ui.process.CertTableProcess;
import com.soltato.ui.process.DataFileFilter;
import com.soltato.ui.process.IndividualProcess;
import com.soltato.ui.util.FileAccessControlUtil;
import com.soltato.ui.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * One instance owns every widget and the current-storage state. All handlers change the same
 * fields, so the token flags, chooseDisk and the model's contents have to move together, or
 * jTableUpdate will reload a different storage than the one on screen.
 */
public class IndividualJPanel extends JPanel{

	private static final long serialVersionUID = 1L;

	private JPanel mainJPanel = null;

	private JPanel chooseCertJPanel = null;

	private JPanel chooseButtonJPanel = null;

	private JPanel chooseRadioButtonJPanel = null;

	private JPanel chooseServiceJPanel = null;

	private JPanel certTableJPanel = null;

	private JPanel actionButtonJPanel = null;

	private JPanel hardDiskJPanel = null;

	private JPanel movableJPanel = null;

	private JPanel securityTokenJPanel = null;

	private JPanel storageTokenJPanel = null;

	private JPanel phoneJPanel = null;

	private JScrollPane scrollPane = null;

	private JTable certTable = null;

	private JLabel chooseServiceJLabel = null;

	private JLabel certCopyJLabel = null;

	private JLabel certDeleteJLabel = null;

	private JLabel certOutPutJLabel = null;

	private JLabel certInPutJLabel = null;

	private JLabel pwChangeJLabel = null;

	private JLabel userVerifyJLabel = null;

	private JLabel certAuthJLabel = null;

	private JButton hardDiskJButton = null;

	private JButton movableDiskJButton = null;

	private JButton securityTokenJButton = null;

	private JButton storageTokenJButton = null;

	private JButton phoneJButton = null;

	private JButton certCopyJButton = null;

	private JButton certDeleteJButton = null;

	private JButton certOutPutJButton = null;

	private JButton certInPutJButton = null;

	private JButton pwChangeJButton = null;

	private JButton userVerifyJButton = null;

	private JButton certAuthJButton = null;

	private JComboBox chooseServiceJComboBox = null;

	/**
	 * Raw os.name value. Platform checks here use substring tests such as indexOf("Windows"), so
	 * values like "Windows 10" or "Mac OS X" fall into their branch without an exact match.
	 */
	private  String oSName;

	/**
	 * Root used for the hard-disk listing. It is the user home from the access-controller map,
	 * replaced by the system drive when os.name contains Windows. It is also where the import file
	 * chooser starts, and the root left out of the Windows removable-drive menu.
	 */
	private  String userAccount;

	/**
	 * True while the table lists a PKCS#11 security token. Delete, owner check, view and
	 * double-click then take their PIN and PKCS11 paths, and copy, export and password change stay
	 * disabled.
	 */
	private  boolean securityTokenState = false;

	/**
	 * True while the storage-token listing is shown. It is the first argument of
	 * certTableValue.process, and at those call sites the string argument is pinNum when this is
	 * true and a disk root or drive name when it is false.
	 */
	private  boolean storageTokenState = false;

	/**
	 * Table model shared by every listing and action. process(...) reloads it and clearTable()
	 * empties it. getCertBagList(row) maps a table row to an Object[] whose element 0 is the bag
	 * index and element 1 the certificate kind (1 sign, 2 KM).
	 */
	private CertTableProcess certTableValue;

	private Frame parentFrame = null;

	/**
	 * Popup of removable drives. getDiskJList rebuilds it on each removable-disk selection, so its
	 * items come from the mounts present at that moment.
	 */
	private JPopupMenu diskJMenu;

	/**
	 * PKCS#11 library path chosen in the security-token window or in CertChoose. jTableUpdate
	 * reloads a token listing only while this is non-null.
	 */
	private String dllPath;

	/**
	 * Token name that goes with dllPath when a security-token listing is reloaded.
	 */
	private String tokenName;

	/**
	 * Last PIN taken from the security-token window, the storage-token PIN window or CertChoose.
	 * It is used for storage-token reloads and is handed to PasswdChangeWindow.
	 */
	private String pinNum = null;

	/**
	 * Label of the storage now listed; jTableUpdate picks its reload branch from it by substring:
	 * 이동식 → removable drive via itemName, 보안토큰 → security token, 저장토큰 → storage token, anything
	 * else → userAccount. The delete and password-change windows and the copy message also receive
	 * it.
	 */
	private String chooseDisk = null;

	/**
	 * Slot list chosen in CertChoose during the last copy or import onto a security token.
	 */
	private Long slotList;

	/**
	 * Row selection model of certTable, in single-selection mode. Its anchor and lead are moved to
	 * 0 before each reload.
	 */
	private ListSelectionModel listMod;

	/**
	 * Disk or storage-token bag of the row most recently acted on, fetched from the model by the
	 * index in certBagInfo[0].
	 */
	private CertBag chooseCertBag;

	/**
	 * Token-side bag loaded with the entered PIN for the owner check.
	 */
	private PKCS11CertBag choosePKCS11CertBag;

	/**
	 * Placement coordinates from the constructor. The certificate viewer opens at (screenWidth+60,
	 * screenHeight+30), so 100 and 200 give 160 and 230.
	 */
	private int screenWidth;

	private int screenHeight;

	/**
	 * Drive name last chosen from the removable-drive menu or as a CertChoose destination. The
	 * removable branch of jTableUpdate reloads from it. It starts as an empty string.
	 */
	private String itemName = "";

	/**
	 * Instance used for copyCertNKey and the PKCS#12 write calls. It is created after the layout
	 * is built, because only the button handlers use it.
	 */
	private IndividualProcess individualProcess;


	/**
	 * Icon source for every storage button. It has to be set before any getImageButton call.
	 */
	private ResourceStorage resource;

	/**
	 * Source of every dialog, message box, file chooser and file listing this panel opens.
	 */
	private AccessControllerMap oAccessControllerMap;

	/**
	 * Owner passed for every JDialog and message box the handlers open.
	 */
	private Window parentWindow = null;

	private KeyboardSecurity oKeyboardSecurity;

	/**
	 * Speech listener added to the buttons, the table and the disk popup. It stays null with the
	 * three-argument constructor, and addFocusListener ignores a null listener.
	 */
	DefaultSpeakListener o_SpeakListener;

	/**
	 * Builds the panel with no keyboard-security object and no speech listener. Failures in
	 * reading the access-controller map or building the layout propagate to the caller.
	 */
	public IndividualJPanel(int A_SwingX, int A_SwingY, Window A_Window) throws Exception {
		super();
		parentWindow = A_Window;
		screenWidth = A_SwingX;
		screenHeight = A_SwingY;
		initialize();

	}

	/**
	 * Also keeps the keyboard-security object and the speech listener. Both must be assigned
	 * before initialize(), because the button and table getters register o_SpeakListener as they
	 * build.
	 */
	public IndividualJPanel(int A_SwingX, int A_SwingY, Window A_Window, KeyboardSecurity A_KeyboardSecurity, DefaultSpeakListener A_SpeakListener) throws Exception {
		super();
		parentWindow = A_Window;
		screenWidth = A_SwingX;
		screenHeight = A_SwingY;
		oKeyboardSecurity = A_KeyboardSecurity;
		o_SpeakListener = A_SpeakListener;
		initialize();

	}


	/**
	 * Order matters here. userAccount and resource have to be ready before getMainJPanel, since
	 * the image buttons load their icons from resource and the first table listing reads
	 * userAccount.
	 */
	private void initialize() throws Exception {
		getUserAccount();
		resource = ResourceStorage.getInstance();
		oAccessControllerMap = AccessControllerMap.getInstance();
		this.setLayout(new BorderLayout());
		this.add(getMainJPanel());
		// Fixed size 375x412, a little larger than the main panel's 366x395 preferred size.
		this.setSize(375, 412);
		individualProcess = new IndividualProcess();
	}

	/**
	 * Resolves the hard-disk root, user home by default and system drive on Windows, and logs each
	 * step. It throws if the access-controller map cannot be obtained.
	 */
	private void getUserAccount() throws Exception{
		oSName = System.getProperty("os.name");
		Log.println(IndividualJPanel.class, "os Name(controlJPanel) : " + oSName);
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		userAccount = map.getUserHome();
		Log.println(IndividualJPanel.class, "user Account : " + userAccount);
		if(oSName.indexOf("Windows") > -1 ){
			userAccount = map.getSystemDrive();
		}
		Log.println(IndividualJPanel.class, "CertManagerWindow : " + userAccount);
	}

	/**
	 * mainJPanel 생성자
	 */
	private JPanel getMainJPanel() throws Exception{

		// Built once. The north part has to be created before the center, because getCertTable
		// reads the usage combo box's selected index, and that combo box is made inside
		// getChooseCertJPanel.
		if(mainJPanel == null){
			mainJPanel = new JPanel();
			mainJPanel.setLayout(new BorderLayout(0,6));
			mainJPanel.setPreferredSize(new Dimension(366,395));
			mainJPanel.add(getChooseCertJPanel(),BorderLayout.NORTH);
			mainJPanel.add(getCertTableJPanel(),BorderLayout.CENTER);
			mainJPanel.add(getActionButtonJPanel(),BorderLayout.SOUTH);
		}

		return mainJPanel;
	}

	/**
	 * 저장위치 선택 패널과 용도 선택 패널을 담는 JPanel 생성자
	 */
	private JPanel getChooseCertJPanel(){

		if(chooseCertJPanel == null){
			chooseCertJPanel = new JPanel();
			chooseCertJPanel.setLayout(new BorderLayout(0,4));
			chooseCertJPanel.add(getChooseButtonJPanel(),BorderLayout.NORTH);
			chooseCertJPanel.add(getChooseServiceJPanel(),BorderLayout.CENTER);
		}

		return chooseCertJPanel;
	}

	/**
	 * chooseServiceJLabel, chooseServiceJComboBox
	 */
	private JPanel getChooseServiceJPanel(){

		if(chooseServiceJPanel == null){
			chooseServiceJPanel = new JPanel();
			chooseServiceJPanel.setLayout(new BorderLayout(0,0));
			chooseServiceJPanel.add(getChooseServiceJLabel(),BorderLayout.WEST);
			chooseServiceJPanel.add(getChooseServiceJComboBox(),BorderLayout.CENTER);
		}

		return chooseServiceJPanel;
	}

	/**
	 * 저장위치 선택 테두리, radioButtonPanel
	 */
	private JPanel getChooseButtonJPanel(){

		if(chooseButtonJPanel == null){
			chooseButtonJPanel = new JPanel();
			// The border title is a literal. Only the font name comes from the stringFont message.
			chooseButtonJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "저장위치 선택"
					, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION
					, new Font (StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black ));
			chooseButtonJPanel.add(getChooseRadioButtonJPanel());
		}

		return chooseButtonJPanel;
	}

	/**
	 * 저장매체 버튼 패널
	 */
	private JPanel getChooseRadioButtonJPanel(){

		// Places five storage buttons in one GridBag row. Columns 0 to 4 are removable, security
		// token, storage token, hard disk and phone. The end cells get a 3px gap only on their
		// inner side.
		if(chooseRadioButtonJPanel == null){
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 4;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.insets = new Insets(0, 3, 0, 0);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 3;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 3);

			chooseRadioButtonJPanel = new JPanel();
			chooseRadioButtonJPanel.setLayout(new GridBagLayout());
			chooseRadioButtonJPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			chooseRadioButtonJPanel.setPreferredSize(new Dimension(350, 75));
			chooseRadioButtonJPanel.add(getMovableJPanel(), gridBagConstraints);
			chooseRadioButtonJPanel.add(getSecurityTokenJPanel(), gridBagConstraints1);
			chooseRadioButtonJPanel.add(getStorageTokenJPanel(), gridBagConstraints2);
			chooseRadioButtonJPanel.add(getHardDiskJPanel(), gridBagConstraints3);
			chooseRadioButtonJPanel.add(getPhoneJPanel(), gridBagConstraints4);

			// The button fields exist only after the getXJPanel calls above have run, so listeners
			// are attached afterwards. The null check keeps these registrations to one pass.
			hardDiskJButton.addActionListener(new hardDiskButtonAction());
			movableDiskJButton.addActionListener(new movableDiskButtonAction());
			securityTokenJButton.addActionListener(new securityTokenButtonAction());
			storageTokenJButton.addActionListener(new storageTokenButtonAction());
			phoneJButton.addActionListener(new phoneButtonAction());

			//인증서 저장매체에 마우스 올렸을때 설명나오게.
			hardDiskJButton.addMouseMotionListener(new HardDiskButtonTooltipAction());
			movableDiskJButton.addMouseMotionListener(new MovableDiskButtonTooltipAction());
			securityTokenJButton.addMouseMotionListener(new SecurityTokenButtonTooltipAction());
			storageTokenJButton.addMouseMotionListener(new StorageTokenButtonTooltipAction());
			phoneJButton.addMouseMotionListener(new PhoneButtonTooltipAction());
			
			// 휴대폰 설정 비활성화
			{
				phoneJButton.setEnabled(false);
			}
		}

		return chooseRadioButtonJPanel;
	}


	/**
	 * certTable, scrollPane
	 */
	private JPanel getCertTableJPanel() throws Exception{

		// The scroll pane fills its single cell both ways with weight 1, so it takes all the room
		// the BorderLayout center gives.
		if(certTableJPanel == null){
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 0;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.weighty = 1.0D;
			gridBagConstraints8.gridwidth = 2;
			gridBagConstraints8.gridx = 1;

			certTableJPanel = new JPanel();
			certTableJPanel.setPreferredSize(new Dimension(250, 83));
			certTableJPanel.setLayout(new GridBagLayout());
			certTableJPanel.add(getScrollPane(), gridBagConstraints8);
		}

		return certTableJPanel;
	}

	/**
	 * JButton, JLabel
	 */
	private JPanel getActionButtonJPanel(){

		// Seven rows, each with a button in column 0 padded 36x4 and a description label in column
		// 1 that fills its cell. Rows 0 to 6 are copy, delete, export, import, password change,
		// owner check and view.
		if (actionButtonJPanel == null){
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
			GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.gridx = 0;
			gridBagConstraints19.gridy = 5;
			gridBagConstraints19.ipadx = 36;
			gridBagConstraints19.ipady = 4;
			GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
			gridBagConstraints20.gridx = 1;
			gridBagConstraints20.gridy = 5;
			gridBagConstraints20.fill = GridBagConstraints.BOTH;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridy = 6;
			gridBagConstraints21.ipadx = 36;
			gridBagConstraints21.ipady = 4;
			GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.gridx = 1;
			gridBagConstraints22.gridy = 6;
			gridBagConstraints22.fill = GridBagConstraints.BOTH;

			actionButtonJPanel = new JPanel();
			actionButtonJPanel.setLayout(new GridBagLayout());

			actionButtonJPanel.add(getCertCopyJButton(), gridBagConstraints9);
			actionButtonJPanel.add(getCertCopyJLabel(), gridBagConstraints10);
			actionButtonJPanel.add(getCertDeleteJButton(), gridBagConstraints11);
			actionButtonJPanel.add(getCertDeleteJLabel(), gridBagConstraints12);
			actionButtonJPanel.add(getCertOutPutJButton(), gridBagConstraints13);
			actionButtonJPanel.add(getCertOutPutJLabel(), gridBagConstraints14);
			actionButtonJPanel.add(getCertInPutJButton(), gridBagConstraints15);
			actionButtonJPanel.add(getCertInPutJLabel(), gridBagConstraints16);
			actionButtonJPanel.add(getPWChangeJButton(), gridBagConstraints17);
			actionButtonJPanel.add(getPWChangeJLabel(), gridBagConstraints18);
			actionButtonJPanel.add(getUserVerifyJButton(), gridBagConstraints19);
			actionButtonJPanel.add(getUserVerifyJLabel(), gridBagConstraints20);
			actionButtonJPanel.add(getCertAuthJButton(), gridBagConstraints21);
			actionButtonJPanel.add(getCertAuthJLabel(), gridBagConstraints22);

			// The null check above keeps these to one registration per button. The add calls just
			// before are what create the buttons.
			certCopyJButton.addActionListener(new certCopyAction());
			certDeleteJButton.addActionListener(new certDeleteAction());
			certOutPutJButton.addActionListener(new certOutputAction());
			certInPutJButton.addActionListener(new certInputAction());
			pwChangeJButton.addActionListener(new pwChangeAction());
			userVerifyJButton.addActionListener(new userVerifyAction());
			certAuthJButton.addActionListener(new certAuthAction());

			//tts 음성 안내
			certCopyJButton.addFocusListener(o_SpeakListener);
			certDeleteJButton.addFocusListener(o_SpeakListener);
			certOutPutJButton.addFocusListener(o_SpeakListener);

			certInPutJButton.addFocusListener(o_SpeakListener);
			pwChangeJButton.addFocusListener(o_SpeakListener);
			userVerifyJButton.addFocusListener(o_SpeakListener);
			certAuthJButton.addFocusListener(o_SpeakListener);

		}

		return actionButtonJPanel;
	}

	/**
	 * chooseServiceJLabel 생성자
	 */
	private JLabel getChooseServiceJLabel(){

		if(chooseServiceJLabel == null){
			chooseServiceJLabel = new JLabel();
			chooseServiceJLabel.setText(StringValueMng.getMessage("CertUsageLabel"));
			chooseServiceJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			chooseServiceJLabel.setPreferredSize(new Dimension(80, 15));
		}

		return chooseServiceJLabel;
	}

	/**
	 * chooseService 생성자
	 */
	private JComboBox getChooseServiceJComboBox(){

		if(chooseServiceJComboBox == null){

			// Three usage choices. The selected index (0 to 2) goes to every process call to
			// filter the listing, and chooseCertType turns the owner check off at index 2.
			String[] chooseService = { StringValueMng.getMessage("CertUsageValue01"), StringValueMng.getMessage("CertUsageValue02"), StringValueMng.getMessage("CertUsageValue03")};

			chooseServiceJComboBox = new JComboBox(chooseService);
			chooseServiceJComboBox.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			chooseServiceJComboBox.setPreferredSize(new Dimension(80, 22));
			chooseServiceJComboBox.setBackground(Color.WHITE);
			chooseServiceJComboBox.setBorder(new BevelBorder(BevelBorder.LOWERED));
		}

		// The selection is reset before the listener is attached, so this reset cannot reach the
		// chooseCertType added on the next line.
		chooseServiceJComboBox.setSelectedIndex(0);
		chooseServiceJComboBox.addActionListener(new chooseCertType());
		return chooseServiceJComboBox;
	}

	/**
	 * 하드디스크 인증서 convert JPanel
	 */
	private JPanel getHardDiskJPanel(){

		if(hardDiskJPanel == null){
			hardDiskJPanel = getCertStoragePanel(hardDiskJPanel, getHardDiskJButton()) ;
		}
		return hardDiskJPanel;
	}

	private JPanel getMovableJPanel(){

		if(movableJPanel == null){
			movableJPanel = getCertStoragePanel(movableJPanel, getMovableDiskJButton()) ;
		}
		return movableJPanel;
	}

	/**
	 * Wraps a storage button in a transparent 62x62 BorderLayout cell. It returns panel as it is
	 * when it is already non-null.
	 */
	private JPanel getCertStoragePanel(JPanel panel, JButton typeBtn){
		JPanel tmpJPanel = panel;
		if(tmpJPanel == null){
			tmpJPanel = new JPanel();
			tmpJPanel.setLayout(new BorderLayout());
			tmpJPanel.setPreferredSize(new Dimension(62, 62));
			tmpJPanel.add(typeBtn,BorderLayout.CENTER);
			tmpJPanel.setOpaque(false);
		}

		return tmpJPanel;
	}

	/**
	 * 보안토큰 인증서 convert JPanel
	 */
	private JPanel getSecurityTokenJPanel(){

		if(securityTokenJPanel == null){
			securityTokenJPanel = getCertStoragePanel(securityTokenJPanel, getSecurityTokenJButton());
		}
		return securityTokenJPanel;
	}

	/**
	 * 저장토큰 인증서 convert JPanel
	 */
	private JPanel getStorageTokenJPanel(){

		if(storageTokenJPanel == null){
			storageTokenJPanel = getCertStoragePanel(storageTokenJPanel, getStorageTokenJButton());
		}
		return storageTokenJPanel;
	}

	/**
	 * 휴대폰 인증서 convert JPanel
	 */
	private JPanel getPhoneJPanel(){

		if(phoneJPanel == null){
			phoneJPanel = getCertStoragePanel(phoneJPanel, getPhoneJButton());
		}
		return phoneJPanel;
	}


	/**
	 * 하드디스크 인증서 convert JButton
	 */
	private JButton getHardDiskJButton(){

		if(hardDiskJButton == null){
			hardDiskJButton = getImageButton(hardDiskJButton, "bnt4", StringValueMng.getMessage("hardDiskJLabel"),
					new hardDiskButtonKeyAction(), Parameters.STORAGE_TYPE_DISK);
		}
		// updateUI reapplies the look and feel each time this getter is called, not only when the
		// button is first built.
		hardDiskJButton.updateUI();
		return hardDiskJButton;
	}


	private JButton getMovableDiskJButton(){
		if(movableDiskJButton == null){
			movableDiskJButton = getImageButton(movableDiskJButton, "bnt1", StringValueMng.getMessage("movableDiskJLabel"),
					new movableDiskButtonKeyAction(), Parameters.STORAGE_TYPE_REMOVABLEDISK);
		}
		movableDiskJButton.updateUI();
		return movableDiskJButton;
	}

	/**
	 * 보안토큰 인증서 convert JButton
	 */
	private JButton getSecurityTokenJButton(){
		if(securityTokenJButton == null){
			securityTokenJButton = getImageButton(securityTokenJButton, "bnt2", StringValueMng.getMessage("securityTokenJLable"),
					new securityTokenButtonKeyAction(), Parameters.STORAGE_TYPE_PKCS11TOKEN);
		}
		securityTokenJButton.updateUI();
		return securityTokenJButton;
	}

	/**
	 * 저장토큰 인증서 convert JButton
	 */
	private JButton getStorageTokenJButton(){

		if(storageTokenJButton == null){
			storageTokenJButton = getImageButton(storageTokenJButton, "bnt3", StringValueMng.getMessage("storageTokenJLabel"),
					new storageTokenButtonKeyAction(), Parameters.STORAGE_TYPE_SMARTCARD);
		}
		storageTokenJButton.updateUI();
		return storageTokenJButton;
	}

	/**
	 * 휴대폰 인증서 convert JButton
	 */
	private JButton getPhoneJButton(){

		if(phoneJButton == null){
			phoneJButton = getImageButton(phoneJButton, "bnt5", StringValueMng.getMessage("phoneJLabel")	,new phoneButtonKeyAction(), Parameters.STORAGE_TYPE_PHONE);
		}
		phoneJButton.updateUI();
		return phoneJButton;
	}

	/**
	 * Builds an icon-only storage button that shows <prefix>_01.png normally and _03.png on
	 * rollover, so "bnt4" uses /img/bnt4_01.png and /img/bnt4_03.png. The accessible name is what
	 * UIFocusAction matches, and the button starts disabled when Parameters rejects strType.
	 */
	private JButton getImageButton(JButton pJbutton, String preImgFileName, String labelName, KeyListener btnKeyEvent, String strType){
		JButton comJButton = pJbutton;
		if(comJButton == null){

			comJButton = new JButton();
			comJButton.setIcon(new ImageIcon(resource.getResource("/img/"+preImgFileName+"_01.png")));
			comJButton.setRolloverIcon(new ImageIcon(resource.getResource("/img/"+preImgFileName+"_03.png")));
			comJButton.setBorderPainted(false);
			comJButton.setContentAreaFilled(false);
			comJButton.getAccessibleContext().setAccessibleName(labelName);
			comJButton.addFocusListener(new UIFocusAction());
			comJButton.addFocusListener(o_SpeakListener);
			comJButton.addKeyListener(btnKeyEvent);

			Parameters oParameters = Parameters.getInstance();
			if(!oParameters.getStorageType(strType)){
				comJButton.setEnabled(false);
			}
		}
		return comJButton;
	}

	/**
	 * certTable을 포함하는 scrollPane
	 */
	private JScrollPane getScrollPane() throws Exception{

		if(scrollPane == null){
			scrollPane = new JScrollPane(getCertTable());
			scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}

		return scrollPane;
	}

	/**
	 * 인증서 목록을 보여주는 테이블
	 */
	private JTable getCertTable() throws Exception{

		if(certTable == null){
			certTableValue = new CertTableProcess();
			certTable = new JTable(certTableValue);
			// Sets the column whose header is the col1 message to 25px. Reordering is turned off
			// so model column 0 stays on screen as the first column, which the setValueAt(...,
			// row, 0) icon updates rely on.
			certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);
			listMod = certTable.getSelectionModel();
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JTableHeader header = certTable.getTableHeader();
			header.setReorderingAllowed(false);
			certTable.setTableHeader(header);
			certTable.setShowGrid(false);
		}

		// Anchor and lead go to row 0 ahead of the load, so keyboard navigation starts from the
		// top of the new listing.
		listMod.setAnchorSelectionIndex(0);
		listMod.setLeadSelectionIndex(0);

		// First listing is the hard disk, since storageTokenState is still false. It uses the
		// combo box's current index, which is why the combo box must already exist.
		certTableValue.process(storageTokenState, userAccount, chooseServiceJComboBox.getSelectedIndex());
		certTable.updateUI();
		chooseDisk = "하드디스크( " + userAccount + " )";

		//마우스 올려 놓을 때 말풍선 나타냄
		certTable.addMouseMotionListener(new CertTableTooltipAction());

		//mouse double click event
		certTable.addMouseListener(new CertTableDoubleClickAction());

		// Tab and Shift+Tab become the table's only traversal keys. Tab therefore moves focus out
		// of the table instead of stepping from cell to cell.
		Set FORWARD_TRAVERSAL = new HashSet();
		Set BACKWARD_TRAVERSAL = new HashSet();
		FORWARD_TRAVERSAL.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0));
		BACKWARD_TRAVERSAL.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,KeyEvent.SHIFT_MASK));
		certTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, FORWARD_TRAVERSAL );
		certTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, BACKWARD_TRAVERSAL );

		// One speech listener for row-selection changes and one for column-selection changes, each
		// tagged with its kind.
		DefaultSpeakListener r = new DefaultSpeakListener( certTable, listMod, "ROW");
		listMod.addListSelectionListener(r);
		ListSelectionModel colModel = certTable.getColumnModel().getSelectionModel();
		DefaultSpeakListener c = new DefaultSpeakListener(certTable, colModel, "COL");
		colModel.addListSelectionListener(c);

		certTable.addFocusListener(o_SpeakListener);

		// Enter in the focused table is bound to the action key moveSelectionTo. This replaces the
		// table's own Enter binding in this input map.
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		InputMap map = certTable.getInputMap(JComponent.WHEN_FOCUSED);
		map.put(enter, "moveSelectionTo");

		return certTable;
	}

	/**
	 * 인증서 명령어 관련 JButton convert method
	 */
	private JButton getCertCntJButton(JButton button, String text){
		// Creates a 78x20 raised-bevel text button when button is null. Otherwise it returns the
		// button untouched, so text and size are set only on the first build.
		JButton tmp = button;
		if(tmp == null){
			tmp = new JButton();
			tmp.setHorizontalAlignment(SwingConstants.CENTER);
			tmp.setText(text);
			tmp.setPreferredSize(new Dimension(78, 20));
			tmp.setFont(new Font (StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			tmp.setBorder(new BevelBorder(BevelBorder.RAISED));
		}

		return tmp;
	}

	/**
	 * 인증서 복사 JButton
	 */
	private JButton getCertCopyJButton(){

		certCopyJButton = getCertCntJButton(certCopyJButton, StringValueMng.getMessage("copyCert"));

		return certCopyJButton;
	}

	/**
	 * 인증서 삭제 JButton
	 */
	private JButton getCertDeleteJButton(){

		certDeleteJButton = getCertCntJButton(certDeleteJButton, StringValueMng.getMessage("deleteCert"));

		return certDeleteJButton;
	}

	/**
	 * 인증서 내보내기 JButton
	 */
	private JButton getCertOutPutJButton(){

		certOutPutJButton = getCertCntJButton(certOutPutJButton, StringValueMng.getMessage("exportCert"));

		return certOutPutJButton;
	}

	/**
	 * 인증서 가져오기 JButton
	 */
	private JButton getCertInPutJButton(){

		certInPutJButton = getCertCntJButton(certInPutJButton, StringValueMng.getMessage("importCert"));

		return certInPutJButton;
	}

	/**
	 * 비밀번호 변경 JButton
	 */
	private JButton getPWChangeJButton(){

		pwChangeJButton = getCertCntJButton(pwChangeJButton, StringValueMng.getMessage("changeCertPw"));

		return pwChangeJButton;
	}

	/**
	 * 인증서 소유확인 JButton
	 */
	private JButton getUserVerifyJButton(){

		userVerifyJButton = getCertCntJButton(userVerifyJButton, StringValueMng.getMessage("verifyCertOwner"));

		return userVerifyJButton;
	}

	/**
	 * 인증서 상세보기 JButton
	 */
	private JButton getCertAuthJButton(){

		certAuthJButton = getCertCntJButton(certAuthJButton, StringValueMng.getMessage("viewCert"));

		return certAuthJButton;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getCertJLabel(JLabel lbObject, String text){

		// Creates a 252x20 description label only when lbObject is null. The callers prefix the
		// message with one space.
		if(lbObject == null){
			lbObject = new JLabel();
			lbObject.setText(text);
			lbObject.setFont(new Font (StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			lbObject.setPreferredSize(new Dimension(252, 20));
		}
		return lbObject;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getCertCopyJLabel(){

		certCopyJLabel = getCertJLabel(certCopyJLabel, " "+StringValueMng.getMessage("certMangerCopyLabel"));

		return certCopyJLabel;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getCertDeleteJLabel(){

		certDeleteJLabel = getCertJLabel(certDeleteJLabel, " "+StringValueMng.getMessage("certMangerDeleteLabel"));

		return certDeleteJLabel;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getCertOutPutJLabel(){

		certOutPutJLabel = getCertJLabel(certOutPutJLabel, " "+StringValueMng.getMessage("certMangerOutLabel"));

		return certOutPutJLabel;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getCertInPutJLabel(){

		certInPutJLabel = getCertJLabel(certInPutJLabel, " "+StringValueMng.getMessage("certMangerInLabel"));

		return certInPutJLabel;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getPWChangeJLabel(){

		pwChangeJLabel = getCertJLabel(pwChangeJLabel, " "+StringValueMng.getMessage("certMangerChangeLabel"));

		return pwChangeJLabel;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getUserVerifyJLabel(){

		userVerifyJLabel = getCertJLabel(userVerifyJLabel, " "+StringValueMng.getMessage("certMangerVerifyLabel"));

		return userVerifyJLabel;
	}

	/**
	 * certJLabel 생성자
	 */
	private JLabel getCertAuthJLabel(){

		certAuthJLabel = getCertJLabel(certAuthJLabel, " "+StringValueMng.getMessage("certMangerDetailLabel"));

		return certAuthJLabel;
	}

	/**
	 * JTable 모델 프로세스 호출 초기화
	 */
	private void jTableUpdate() throws Exception{

		// Reloads the current storage with the current usage index, choosing the branch from
		// chooseDisk. After a drive pick it reads 이동식 디스크(E:) and reloads via itemName, and a 보안토큰
		// label reloads the token and disables copy, export and password change. Exceptions reach
		// the caller.
		try {
			listMod.setAnchorSelectionIndex(0);
			listMod.setLeadSelectionIndex(0);

			if(chooseDisk.indexOf("이동식") > -1) {
				certCopyJButton.setEnabled(true);
				certOutPutJButton.setEnabled(true);
				pwChangeJButton.setEnabled(true);
				certTableValue.process(storageTokenState, itemName, chooseServiceJComboBox.getSelectedIndex());
			} else if(chooseDisk.indexOf("보안토큰") > -1) {
				certCopyJButton.setEnabled(false);
				certOutPutJButton.setEnabled(false);
				pwChangeJButton.setEnabled(false);
				// A token listing is reloaded only when a library path is known. Otherwise the
				// model keeps whatever it held.
				if(dllPath != null){
					certTableValue.process(tokenName, dllPath, chooseServiceJComboBox.getSelectedIndex());
				}
			} else if(chooseDisk.indexOf("저장토큰") > -1) {
				certCopyJButton.setEnabled(true);
				certOutPutJButton.setEnabled(true);
				pwChangeJButton.setEnabled(true);
				// This branch is reached only after a storage-token load or write has succeeded,
				// so storageTokenState is true and pinNum is read as the token PIN.
				certTableValue.process(storageTokenState, pinNum, chooseServiceJComboBox.getSelectedIndex());
			} else {
				certCopyJButton.setEnabled(true);
				certOutPutJButton.setEnabled(true);
				pwChangeJButton.setEnabled(true);
				certTableValue.process(storageTokenState, userAccount, chooseServiceJComboBox.getSelectedIndex());
			}
			certTable.updateUI();

		} catch( Exception e ) {
			throw e;
		}

	}
	/**
	 * Resets to the hard-disk listing with usage 0 and re-enables the buttons the token view
	 * turned off. Unlike hardDiskAction it neither clears the table first nor changes the storage
	 * icons. Load failures are only printed and do not reach the caller.
	 */
	protected void certTableUpdate() throws Exception{
		// When this changes the selection, chooseCertType runs and reloads the storage named by
		// the old chooseDisk before the reset below.
		chooseServiceJComboBox.setSelectedIndex(0);
		if(securityTokenState){
			securityTokenState = false;
			certCopyJButton.setEnabled(true);
			certOutPutJButton.setEnabled(true);
			pwChangeJButton.setEnabled(true);
		}
		storageTokenState = false;
		chooseDisk = "하드디스크( " + userAccount + " )";

		try{
			certTableValue.process(storageTokenState, userAccount, chooseServiceJComboBox.getSelectedIndex());
			listMod.setAnchorSelectionIndex(0);
			listMod.setLeadSelectionIndex(0);
			certTable.updateUI();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Click handler. Enter on the hard-disk button reaches the same method through
	 * hardDiskButtonKeyAction.
	 */
	class hardDiskButtonAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			hardDiskAction();
		}
	}

	/**
	 * Switches to the hard disk. It empties the table, marks the button selected, resets usage and
	 * both token flags, re-enables the token-disabled buttons, sets chooseDisk and loads from
	 * userAccount. A load failure is only printed and leaves the table as process left it.
	 */
	private void hardDiskAction(){
		certTableValue.clearTable();
		certTable.updateUI();
		changeButton(hardDiskJButton);
		chooseServiceJComboBox.setSelectedIndex(0);
		if(securityTokenState){
			securityTokenState = false;
			certCopyJButton.setEnabled(true);
			certOutPutJButton.setEnabled(true);
			pwChangeJButton.setEnabled(true);
		}
		storageTokenState = false;
		chooseDisk = "하드디스크( " + userAccount + " )";

		try{
			certTableValue.process(storageTokenState, userAccount, chooseServiceJComboBox.getSelectedIndex());
			certTable.updateUI();
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	class movableDiskButtonAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			movableDiskAction();
		}
	}

	/**
	 * Loads nothing by itself. It empties the table, clears both flags, rebuilds the drive popup
	 * and shows it 60px right of the button's origin, and menuAction does the listing once a drive
	 * is picked. chooseDisk keeps its old label until then.
	 */
	private void movableDiskAction(){
		try {
			certTableValue.clearTable();
			certTable.updateUI();
			changeButton(movableDiskJButton);
			chooseServiceJComboBox.setSelectedIndex(0);
			storageTokenState = false;

			if(securityTokenState){
				securityTokenState = false;
				certCopyJButton.setEnabled(true);
				certOutPutJButton.setEnabled(true);
				pwChangeJButton.setEnabled(true);
			}
			getDiskJList();
			diskJMenu.show(movableDiskJButton, 60, 0);
			o_SpeakListener.speaking("드라이브 선택  메뉴활성. 화살표 상하 버튼을 이용하십시오.");

		} catch(Exception ei){
			ei.printStackTrace();
		}
	}

	class securityTokenButtonAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			securityTokenAction();
		}
	}

	/**
	 * securityTokenState is set to true before the token window opens, so it stays true when the
	 * window is cancelled or the load fails. The window is shown only when stw.securityTokenInfo
	 * has rows, and with no rows nothing is loaded and the table stays empty.
	 */
	private void securityTokenAction(){

		certTableValue.clearTable();
		certTable.updateUI();

		changeButton(securityTokenJButton);
		chooseServiceJComboBox.setSelectedIndex(0);

		securityTokenState = true;
		storageTokenState = false;

		// The token window is placed 51px left of the button's screen position.
		Point XY = securityTokenJButton.getLocationOnScreen();
		SecurityTokenWindow stw = new SecurityTokenWindow( false, XY.x-51, XY.y );
		JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
															   StringValueMng.getMessage("securityTokenWindowString"), 
															   true );
		stw.setCurrentJDialog( oRealDialog );
		try{
			stw.initialize();
		}
		catch(Exception e1){
			e1.printStackTrace();
		}
		

		try{
			if(stw.securityTokenInfo.getRowCount() != 0){
				oRealDialog.setContentPane(stw);
				oRealDialog.setBounds(stw.getBounds());
				oRealDialog.setResizable(false);
				oRealDialog.setVisible(true);

				// The choices are read once the modal window returns. A null dllPath means no
				// library was chosen, and nothing is loaded.
				dllPath = stw.getChooseDLLPath();
				pinNum = stw.getChoosePinNumber();

				tokenName = stw.getChooseTokenName();

				if(dllPath != null){
					try{
						certTableValue.process( tokenName, dllPath, chooseServiceJComboBox.getSelectedIndex(),parentWindow, XY);
						certTable.updateUI();
						chooseDisk = "보안토큰( " + stw.getChooseTokenName() + " )";
					}catch(Exception e1){
						certTableValue.clearTable();
						certTable.updateUI();
						e1.printStackTrace();
						oAccessControllerMap.showMessageDialog(
								parentWindow,
								"보안토큰이 연결되어 있지 않습니다.",
								"",
								JOptionPane.INFORMATION_MESSAGE
								);
					}
				}
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}

		// Runs on every way out of the method, including cancel and load failure, so in the token
		// view these three buttons are always off.
		certCopyJButton.setEnabled(false);
		certOutPutJButton.setEnabled(false);
		pwChangeJButton.setEnabled(false);
	}

	class storageTokenButtonAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			storageTokenAction();
		}
	}

	private void storageTokenAction() {

		certTableValue.clearTable();
		certTable.updateUI();
		changeButton(storageTokenJButton);

		chooseServiceJComboBox.setSelectedIndex(0);

		if(securityTokenState){
			securityTokenState = false;
			certCopyJButton.setEnabled(true);
			certOutPutJButton.setEnabled(true);
			pwChangeJButton.setEnabled(true);
		}

		Point XY = storageTokenJButton.getLocationOnScreen();
		// The PIN window opens 145px left of the button. Its OK state decides whether a load is
		// attempted.
		PinNumberWnd storageTokenPinNum = new PinNumberWnd(XY.x-145, XY.y);

		JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("PinNumberWndString"), true); 
		storageTokenPinNum.setCurrentJDialog( oRealDialog );
		storageTokenPinNum.initialize();

		oRealDialog.setContentPane(storageTokenPinNum);
		oRealDialog.setBounds(storageTokenPinNum.getBounds());
		oRealDialog.setResizable(false);
		oRealDialog.setVisible(true);

		// storageTokenState and chooseDisk become the storage token only after a successful load. On
		// cancel or failure the table is cleared, and both keep naming the previous storage.
		if(storageTokenPinNum.getOKState()){

			pinNum = storageTokenPinNum.getPinNumber();

			try{
				certTableValue.process(true, pinNum, chooseServiceJComboBox.getSelectedIndex() );
				certTable.updateUI();
				storageTokenState = true;
				chooseDisk = "저장토큰";
			}catch(Exception ex){
				ex.printStackTrace();
				certTableValue.clearTable();
				certTable.updateUI();
				oAccessControllerMap.showMessageDialog(
						parentWindow,
						"저장토큰이 연결되어 있지 않습니다.",
						"",
						JOptionPane.INFORMATION_MESSAGE
				);
			}
		}else{
			certTableValue.clearTable();
			certTable.updateUI();
		}
	}

	class phoneButtonAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			phoneAction();
		}
	}

	/**
	 * Only resets the view. It empties the table, marks the phone button, clears both token flags,
	 * re-enables the token-disabled buttons and speaks a prompt; it loads nothing and leaves
	 * chooseDisk as it was.
	 */
	private void phoneAction(){

		certTableValue.clearTable();
		certTable.updateUI();
		changeButton(phoneJButton);

		storageTokenState = false;

		chooseServiceJComboBox.setSelectedIndex(0);

		if(securityTokenState){
			securityTokenState = false;
			certCopyJButton.setEnabled(true);
			certOutPutJButton.setEnabled(true);
			pwChangeJButton.setEnabled(true);
		}
		o_SpeakListener.speaking("휴대폰 선택  메뉴활성");
	}

	class chooseCertType implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Runs on every usage change. It reloads the current storage, then sets the owner
			// check off for index 2 and on for 0 and 1; if jTableUpdate throws, the button keeps
			// its previous state and the error is only printed.
			try{
				((String)chooseServiceJComboBox.getSelectedItem()).trim();
				jTableUpdate();

				//세 번째 용도 선택 시 소유확인 비활성화
				if(chooseServiceJComboBox.getSelectedIndex() == 2 ){
					userVerifyJButton.setEnabled(false);
				}else
					userVerifyJButton.setEnabled(true);

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	class certCopyAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			try {
				// Needs a non-empty table and a selected row. Any exception outside the inner
				// write block is only printed.
				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {
					Point XY = certCopyJButton.getLocationOnScreen();
					Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
					CertBag oSelectCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);
					X509Certificate oCert = null;
					// The domain comes from the sign certificate, or from the KM certificate when
					// the bag has no sign certificate. A bag with neither raises an exception that
					// is only printed.
					oCert = oSelectCertBag.getSignCert();
					if( oCert == null )
						oCert = oSelectCertBag.getKMCert();

					if( oCert == null ) throw new Exception("선택한 CertBag 내 인증서가 없습니다.");

					int iCertDomain = Util.getCertDomain( oCert );
					JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("copyCertWindowTitle"), true); 
					CertChoose certChoose=new CertChoose(StringValueMng.getMessage("copyCertWindowTitle"),XY.x+3, XY.y-180);
					certChoose.setCertDomain(iCertDomain);
					certChoose.setCurrentJDialog( oRealDialog );
					certChoose.initialize();

					oRealDialog.setContentPane(certChoose);
					oRealDialog.setBounds(certChoose.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);

					//인증서 복사 위치지정 창에서 확인버튼을 눌렀을 경우
					if(certChoose.getButtonState()) {

						PasswdInput passwdInput = new PasswdInput(certDeleteJButton.getText(),
								XY.x+30, XY.y-200);

						JDialog oRealDialog1 = oAccessControllerMap.getJDialog( parentWindow, 
								StringValueMng.getMessage("certPasswordWindwoTitle"), true); 
						passwdInput.setCurrentJDialog( oRealDialog1 );
						passwdInput.initialize();

						oRealDialog1.setContentPane(passwdInput);
						oRealDialog1.setBounds(passwdInput.getBounds());
						oRealDialog1.setResizable(false);
						oRealDialog1.setVisible(true);

						if(passwdInput.getOkState()) {

							String certPasswd = passwdInput.getPasswd();

							if( certPasswd == null || certPasswd.trim().equals("") ) {

							}
							else {
								try{
									// The source bag is looked up before any state switches. Each
									// branch below then moves the panel to the destination after its
									// write, so the final jTableUpdate lists where the certificate
									// went, and a failed write leaves the panel on the listed storage.
									chooseCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);
									if(certChoose.getSecurityTokenState()){
										// Security-token destination. The write comes first, and
										// only when it succeeds does the panel take the token's
										// library, PIN, name and slot list for the next reload.
										IndividualProcess.copyCertNKeytoPKCS11(certChoose.getTokenName(), certChoose.getDllPath(),
												certChoose.getPinNum(), certTableValue.getCertStoreList(), 
												certBagInfo,certPasswd, certChoose.getChooseSlotList());
										// The text contains 보안토큰, which sends jTableUpdate to the
										// token branch. That branch reloads with the dllPath and
										// tokenName stored just below.
										chooseDisk = "보안토큰()";
										changeButton(securityTokenJButton);
										securityTokenState = true;
										storageTokenState = false;
										dllPath = certChoose.getDllPath();
										pinNum = certChoose.getPinNum();

										tokenName = certChoose.getTokenName();
										slotList = certChoose.getChooseSlotList();

										oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("completeToSaveCertToSecurityToken"), "",
												JOptionPane.INFORMATION_MESSAGE);

									}else if(certChoose.getstorageTokenState()){
										// Storage-token destination. copyCertNKey is called with
										// true and the CertChoose PIN in place of a drive name.
										individualProcess.copyCertNKey(true, certChoose.getPinNum(), certTableValue.getCertStoreList(), certBagInfo, certPasswd);
										chooseDisk = "저장토큰";

										changeButton(storageTokenJButton);
										securityTokenState = false;
										storageTokenState = true;
										pinNum = certChoose.getPinNum();
										oAccessControllerMap.showMessageDialog(parentWindow, "선택하신 인증서는  " + chooseDisk + "에 복사되었습니다.", "",
												JOptionPane.INFORMATION_MESSAGE);
									}
									else{
										// Disk destination. copyCertNKey returns the paths it
										// wrote, and a null or empty array is turned into an
										// exception so the generic failure message shows.
										String[] sWrittenPath = individualProcess.copyCertNKey(false, certChoose.getChooseDiskName(), certTableValue.getCertStoreList(), certBagInfo, certPasswd);
										if( sWrittenPath == null || sWrittenPath.length == 0 ) {
											throw new Exception(StringValueMng.getMessage("copyingError") + "(sWrittenPath is null)");
										}
										// A destination equal to userAccount counts as the hard
										// disk. Any other drive is treated as removable and
										// labelled with CertChoose's display string.
										if(certChoose.getChooseDiskName().equals(userAccount)){
											chooseDisk = "하드디스크( " + userAccount + " )";
											changeButton(hardDiskJButton);
											securityTokenState = false;
											storageTokenState = false;
										}else{
											chooseDisk = certChoose.getChooseDiskString();
											changeButton(movableDiskJButton);
											securityTokenState = false;
											storageTokenState = false;
										}

										itemName =  certChoose.getChooseDiskName();

										// Keeps the directory part of the first written path with
										// its trailing separator, so a/b/c.der becomes a/b/.
										String sWrittenDirName = sWrittenPath[0].substring( 0, sWrittenPath[0].lastIndexOf( File.separator ) + 1 );
										oAccessControllerMap.showMessageDialog(parentWindow, "선택하신 인증서는  " + chooseDisk + "(" + sWrittenDirName + ")" + "에 복사되었습니다.", "",
												JOptionPane.INFORMATION_MESSAGE);
									}
									jTableUpdate();

								}catch(InvalidKeyException ike){
									// A wrong password shows up as InvalidKeyException and gets
									// the textJLabel8 message. Every other failure shows
									// textJLabel5 and prints its trace.
									oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel8"), "",
											JOptionPane.INFORMATION_MESSAGE);
								}catch(Exception ex){
									oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "",
											JOptionPane.INFORMATION_MESSAGE);
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	class certDeleteAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			try{
				// Two paths by storage. On a token a PIN is asked and the delete window works
				// through the model's PKCS11 wrapper; elsewhere the certificate password is tested
				// first. The refresh and completion message come only when the delete window
				// reports OK.
				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {
					Point XY = pwChangeJButton.getLocationOnScreen();
					Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());

					if(securityTokenState){
						//비밀번호 가져옴
						PinNumberWnd tokenWnd = new PinNumberWnd(XY.x+50, XY.y-310);

						JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
								StringValueMng.getMessage("PinNumberWndString"), true); 
						tokenWnd.setCurrentJDialog( oRealDialog );
						tokenWnd.initialize();

						oRealDialog.setContentPane(tokenWnd);
						oRealDialog.setBounds(tokenWnd.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);

						// The PIN is read however the window closed. A null or blank value ends
						// the delete with no message.
						String choosePinNumber = tokenWnd.getPinNumber();
						if( choosePinNumber == null || choosePinNumber.trim().equals("") ) {

						}
						else {
							try{

								CertDeleteWindow certDeleteWin = new CertDeleteWindow(XY.x+30, XY.y-300, certTableValue.getPKCS11Wrapper(), certBagInfo, choosePinNumber, chooseDisk);

								JDialog oRealDialog1 = oAccessControllerMap.getJDialog( parentWindow, 
										StringValueMng.getMessage("msgDeletCert"), true); 
								certDeleteWin.setCurrentJDialog( oRealDialog1 );
								certDeleteWin.initialize();

								oRealDialog1.setContentPane(certDeleteWin);
								oRealDialog1.setBounds(certDeleteWin.getBounds());
								oRealDialog1.setResizable(false);
								oRealDialog1.setVisible(true);

								if(certDeleteWin.getOkState()){
									// logoutPKCS11 is called before the reload, so the token
									// listing is read again after the delete.
									certTableValue.logoutPKCS11();
									jTableUpdate();
									oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("msgCompleteToDeleteCert") , "",
											JOptionPane.INFORMATION_MESSAGE);
								}
								choosePinNumber = "";
								choosePinNumber = null;
							}catch(CheckPINException pinEx){
								oAccessControllerMap.showConfirmDialog(
										parentWindow,
										StringValueMng.getMessage("msgNotEqualOnSecurityToken"),
										"",
										1
								);
							}
						}
					}else{

						PasswdInput passwdInput = new PasswdInput(certDeleteJButton.getText(),
								XY.x+30, XY.y-300);

						JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
								StringValueMng.getMessage("certPasswordWindwoTitle"), true); 
						passwdInput.setCurrentJDialog( oRealDialog );
						passwdInput.initialize();

						oRealDialog.setContentPane(passwdInput);
						oRealDialog.setBounds(passwdInput.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);

						String certPasswd = passwdInput.getPasswd();

						if( certPasswd == null || certPasswd.trim().equals("") ) {

						}
						else{
							try{
								chooseCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);
								// The key returned here is not used. If it throws
								// InvalidKeyException the textJLabel8 message shows and the delete
								// window never opens.
								certTableValue.getPriKey(chooseCertBag, certPasswd, ((Integer)certBagInfo[1]).intValue());

								CertDeleteWindow certDeleteWin = new CertDeleteWindow(XY.x+30, XY.y-300, certTableValue.getCertStoreList(), certBagInfo, chooseDisk);

								JDialog oRealDialog1 = oAccessControllerMap.getJDialog( parentWindow, 
										StringValueMng.getMessage("msgDeletCert"), true); 
								certDeleteWin.setCurrentJDialog( oRealDialog1 );
								certDeleteWin.initialize();

								oRealDialog1.setContentPane(certDeleteWin);
								oRealDialog1.setBounds(certDeleteWin.getBounds());
								oRealDialog1.setResizable(false);
								oRealDialog1.setVisible(true);

								// The reload and message depend only on the delete window's OK
								// state. Cancelling it leaves the table as it is.
								if(certDeleteWin.getOkState()){
									jTableUpdate();
									oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("msgDeletCert") , "",
											JOptionPane.INFORMATION_MESSAGE);
								}
							}catch(InvalidKeyException ike){
								oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel8"), "",
										JOptionPane.INFORMATION_MESSAGE);
							}catch(Exception ex){
								oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "",
										JOptionPane.INFORMATION_MESSAGE);
								ex.printStackTrace();
							}
						}
						certPasswd = "";
						certPasswd = null;
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	class certOutputAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			try {
				// Exports the selected certificate and key to a .pfx file. The steps are password,
				// private-key load (a wrong password gives textJLabel8), save chooser opened at
				// the bag's parent path, then a write protected by the same password.
				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {
					Point XY = certOutPutJButton.getLocationOnScreen();
					Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
					//PKCS12 생성시 비밀번호 입력을 확인해야 한다.

					PasswdInput passwdInput = new PasswdInput(certOutPutJButton.getText(),
							XY.x+35, XY.y-253);

					JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
							StringValueMng.getMessage("certPasswordWindwoTitle"), true); 
					passwdInput.setCurrentJDialog( oRealDialog );
					passwdInput.initialize();

					oRealDialog.setContentPane(passwdInput);
					oRealDialog.setBounds(passwdInput.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);

					// Cancelling the password window, or entering a blank password, ends the
					// export with no message.
					if(passwdInput.getOkState()) {
						String certPasswd = passwdInput.getPasswd();
						if( certPasswd == null || certPasswd.trim().equals("") ) {

						}
						else {
							try{
								chooseCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);

								certTableValue.getPriKey(chooseCertBag, certPasswd, ((Integer)certBagInfo[1]).intValue());

								try{
									DataFileFilter dataFileFilter = new DataFileFilter("pfx");
									dataFileFilter.setDescription("PKCS#12 Data File(.pfx)");

									// The chooser opens at the bag's parent path. A null file
									// means the save was cancelled and nothing is written.
									File file = oAccessControllerMap.getJFileChooserForSave(chooseCertBag.getParentPath(), dataFileFilter, passwdInput);

									if( file != null ) {

										// .pfx is added only when the absolute path does not
										// already contain it anywhere, so /home/u/mycert becomes
										// /home/u/mycert.pfx and /home/u/a.pfx is kept as it is.
										String certPath = "";
										if( file.getAbsolutePath().indexOf(".pfx") > -1 )
											certPath = file.getAbsolutePath();
										else
											certPath = file.getAbsolutePath() + ".pfx";

										IndividualProcess.writePKCS12(certPath, chooseCertBag, certPasswd);
										oAccessControllerMap.showMessageDialog(parentWindow,
												StringValueMng.getMessage("textJLabel12") + "\n" + certPath + StringValueMng.getMessage("textJLabel14"),
												"",
												JOptionPane.INFORMATION_MESSAGE);
									}
								}catch(Exception ex){
									// Chooser and write failures are only printed here, without
									// the textJLabel5 message the outer catch would show.
									ex.printStackTrace();
								}
							}catch(InvalidKeyException ike){
								oAccessControllerMap.showMessageDialog(parentWindow,
										StringValueMng.getMessage("textJLabel8"),
										"",
										JOptionPane.INFORMATION_MESSAGE);
								ike.printStackTrace();
							}catch(Exception ex){
								oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "",
										JOptionPane.INFORMATION_MESSAGE);
								ex.printStackTrace();
							}
						}
						certPasswd = "";
						certPasswd = null;
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	class certInputAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			try{
				// Imports a .pfx file in five steps: chooser at userAccount, password, parse,
				// destination in CertChoose, write. Cancelling the chooser, the password window or
				// CertChoose ends it without a message.
				DataFileFilter dataFileFilter = new DataFileFilter("pfx");
				dataFileFilter.setDescription("PKCS#12 Data File(.pfx)");

				File file = oAccessControllerMap.getJFileChooserForOpen(userAccount, dataFileFilter, IndividualJPanel.this);

				if( file != null ) {
					String fileName = file.getAbsolutePath();
					Point XY = certInPutJButton.getLocationOnScreen();
					PasswdInput passwdInput = new PasswdInput(certInPutJButton.getText(),
							XY.x+35, XY.y-180);

					JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow,
							StringValueMng.getMessage("certPasswordWindwoTitle"), true); 
					passwdInput.setCurrentJDialog( oRealDialog );
					passwdInput.initialize();

					oRealDialog.setContentPane(passwdInput);
					oRealDialog.setBounds(passwdInput.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);

					if(passwdInput.getOkState()) {
						String pw = passwdInput.getPasswd();
						
						try{
							// The result of readPKCS12 is not used. Any exception it throws,
							// VerifyException included, ends the import with the textJLabel5
							// message before any destination window opens.
							byte[] pfxByte = FileAccessControlUtil.read( fileName );
							IndividualProcess.readPKCS12(pfxByte, pw);
							PKCS12 pkcs12 = new PKCS12(pw);
							pkcs12.importPFX(pfxByte);
							ArrayList certList = pkcs12.getCerts();
							// Only the first certificate in the file sets the domain for
							// CertChoose. An empty list throws IndexOutOfBoundsException and ends
							// in the generic failure message.
							X509Certificate cert = (X509Certificate)certList.get(0);
							if( cert == null ) throw new Exception(StringValueMng.getMessage("msgErrorNotFoundPFX"));

							int iCertDomain = Util.getCertDomain( cert );
							//인증서 저장 장소설정 창
							CertChoose certChoose = new CertChoose(StringValueMng.getMessage("msgPoistionToSaveCert"), XY.x+3, XY.y-280);
							certChoose.setCertDomain(iCertDomain);

							JDialog oRealDialog1 = oAccessControllerMap.getJDialog( parentWindow,
									StringValueMng.getMessage("msgPoistionToSaveCert"), true); 
							certChoose.setCurrentJDialog( oRealDialog1 );
							certChoose.initialize();

							oRealDialog1.setContentPane(certChoose);
							oRealDialog1.setBounds(certChoose.getBounds());
							oRealDialog1.setResizable(false);
							oRealDialog1.setVisible(true);
							//인증서 저장 위치지정 창에서 확인버튼을 눌렀을 경우
							if(certChoose.getButtonState()) {

								// The panel moves to the destination after the write, so a failed
								// import leaves it on the listed storage.
								if(certChoose.getSecurityTokenState()){
									// writePKCS12toPKCS11 takes the library, PIN and slot list
									// chosen in CertChoose together with the raw file bytes and
									// password.
									individualProcess.writePKCS12toPKCS11(certChoose.getTokenName(), certChoose.getDllPath(), certChoose.getPinNum(), pfxByte, pw, certChoose.getChooseSlotList());
									chooseDisk = "보안토큰()";
									changeButton(securityTokenJButton);
									securityTokenState = true;
									storageTokenState = false;

									dllPath = certChoose.getDllPath();
									pinNum = certChoose.getPinNum();

									tokenName = certChoose.getTokenName();
									slotList = certChoose.getChooseSlotList();
								}else if(certChoose.getstorageTokenState()){
									// The storage-token destination uses the same writer as the
									// disk case, with true and the PIN where the disk case passes
									// false and a drive name.
									individualProcess.writePKCS12toCertNKey(true, certChoose.getPinNum(), pfxByte, pw);
									chooseDisk = "저장토큰";

									changeButton(storageTokenJButton);
									securityTokenState = false;
									storageTokenState = true;
									pinNum = certChoose.getPinNum();
								}
								else{
									individualProcess.writePKCS12toCertNKey(false, certChoose.getChooseDiskName(), pfxByte, pw);
									// As in copying, a destination equal to userAccount counts as
									// the hard disk and any other drive as removable.
									if(certChoose.getChooseDiskName().equals(userAccount)){
										chooseDisk = "하드디스크( " + userAccount + " )";
										changeButton(hardDiskJButton);
										securityTokenState = false;
										storageTokenState = false;
									}else{
										chooseDisk = certChoose.getChooseDiskString();
										changeButton(movableDiskJButton);
										securityTokenState = false;
										storageTokenState = false;
									}

									itemName =  certChoose.getChooseDiskName();
									// Only disk destinations show a completion message. Token
									// imports just refresh the table below.
									oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel16"), "",
											JOptionPane.INFORMATION_MESSAGE);
								}
								jTableUpdate();
							}

						}catch(VerifyException vex){
							oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "",
									JOptionPane.INFORMATION_MESSAGE);
							vex.printStackTrace();
						}catch(Exception ex){
							oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "",
									JOptionPane.INFORMATION_MESSAGE);
							ex.printStackTrace();
						}
						pw = "";
						pw = null;
					}
				}
			}catch (Exception ex1){
				ex1.printStackTrace();
			}
		}
	}


	class pwChangeAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			try {
				// Needs only a selected row, with no row-count check. PasswdChangeWindow receives
				// the store list, the row's bag info, chooseDisk and pinNum.
				if(certTable.getSelectedRow() > -1 ) {
					Point XY = pwChangeJButton.getLocationOnScreen();
					Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());

					PasswdChangeWindow  passwdChangeWin = new PasswdChangeWindow(XY.x+3, XY.y-300, certTableValue.getCertStoreList(), certBagInfo, chooseDisk, pinNum);

					JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow,
							StringValueMng.getMessage("msgChangeCertPwWindow"), true); 
					passwdChangeWin.setCurrentJDialog( oRealDialog );
					passwdChangeWin.initialize();

					oRealDialog.setContentPane(passwdChangeWin);
					oRealDialog.setBounds(passwdChangeWin.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);

					if(passwdChangeWin.getOkState()) {
						oAccessControllerMap.showMessageDialog(parentWindow,
								StringValueMng.getMessage("msgCompleteToChnageCertPW"),
								"",
								JOptionPane.INFORMATION_MESSAGE
						);
					}
				}
				// Reloads after every attempt, whether or not a row was selected. An exception
				// from the window or the reload shows the change-failed message.
				jTableUpdate();
			}catch (Exception ex){
				oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("msgFailToChnageCertPW"), "",
						JOptionPane.INFORMATION_MESSAGE);
				ex.printStackTrace();
			}
		}
	}
	
	class userVerifyAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			try {
				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {
					Point XY = userVerifyJButton.getLocationOnScreen();
					Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
					UserVerifyWindow userVerifyWin = null;

					// On a token the PIN loads the token-side bag, and logoutPKCS11 is called when
					// the owner-check window reports getCloseState. A PIN mismatch shows
					// textJLabel5, and a blank PIN ends it silently.
					if(securityTokenState){
						//비밀번호 가져옴
						PinNumberWnd tokenWnd = new PinNumberWnd(XY.x+50, XY.y-310);

						JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
								StringValueMng.getMessage("PinNumberWndString"), true); 
						tokenWnd.setCurrentJDialog( oRealDialog );
						tokenWnd.initialize();

						oRealDialog.setContentPane(tokenWnd);
						oRealDialog.setBounds(tokenWnd.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
						String choosePinNumber = tokenWnd.getPinNumber();

						if(choosePinNumber == null || choosePinNumber.trim().equals("")) {

						}
						else {
							try{
								choosePKCS11CertBag = certTableValue.getPKCS11CertBag((Integer)certBagInfo[0], choosePinNumber);

								userVerifyWin = new UserVerifyWindow(XY.x+15, XY.y-300, choosePKCS11CertBag);

								JDialog oRealDialog1 = oAccessControllerMap.getJDialog( parentWindow, 
										StringValueMng.getMessage("msgVerifyOwnerForCert"), true); 
								userVerifyWin.setCurrentJDialog( oRealDialog1 );
								userVerifyWin.initialize();

								oRealDialog1.setContentPane(userVerifyWin);
								oRealDialog1.setBounds(userVerifyWin.getBounds());
								oRealDialog1.setResizable(false);
								oRealDialog1.setVisible(true);

								if(userVerifyWin.getCloseState()){
									certTableValue.logoutPKCS11();
								}
							}catch(CheckPINException pinEx){
								oAccessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "",
										JOptionPane.INFORMATION_MESSAGE);
							}
						}
						choosePinNumber = "";
						choosePinNumber = null;
					}else{
						// Off-token the bag goes straight to UserVerifyWindow. No password is
						// asked at this point.
						chooseCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);
						userVerifyWin = new UserVerifyWindow(XY.x+15, XY.y-300, chooseCertBag);

						JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
								StringValueMng.getMessage("msgVerifyOwnerForCert"), true); 
						userVerifyWin.setCurrentJDialog( oRealDialog );
						userVerifyWin.initialize();

						oRealDialog.setContentPane(userVerifyWin);
						oRealDialog.setBounds(userVerifyWin.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
					}
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	class certAuthAction implements ActionListener{
		/**
		 * Holds the certificate shown by the last click. If the lookup below throws, the viewer
		 * gets the previous click's certificate, or null on the first click.
		 */
		X509Certificate X509Cert;
		public void actionPerformed(ActionEvent e){
			try {
				// The viewer reports back through two static flags, which are cleared before it
				// opens so that only this viewing's outcome is read.
				CertViewWindow.certVerifyState = false;
				CertViewWindow.certVerifyStateResult = false;
				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {

					if(!securityTokenState){
						try{

							Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
							chooseCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);

							// Kind 1 shows the sign certificate and kind 2 the KM certificate. Any
							// other value leaves X509Cert as it was.
							if(((Integer)certBagInfo[1]).intValue() == 1)
								X509Cert = chooseCertBag.getSignCert();
							else if(((Integer)certBagInfo[1]).intValue() == 2)
								X509Cert = chooseCertBag.getKMCert();

						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
					else{
						try{
							Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
							X509Cert = certTableValue.getPKCS11X509Certificate((Integer) certBagInfo[0]);
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}

					CertViewWindow certViewFrame = new CertViewWindow(X509Cert, screenWidth+60 , screenHeight+30);

					JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
							StringValueMng.getMessage("certViewWindowString"), true); 
					certViewFrame.setCurrentJDialog( oRealDialog );
					certViewFrame.initialize();

					oRealDialog.setContentPane(certViewFrame);
					oRealDialog.setBounds(certViewFrame.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);

					// When the viewer ran verification and it passed, column 0 of the selected row
					// gets the icon that CertInfoProcess.getKeyUsageImage1 picks for this
					// certificate.
					if( (CertViewWindow.certVerifyState) && (CertViewWindow.certVerifyStateResult) ) {
						certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))),
								certTable.getSelectedRow(), 0);
						certTable.updateUI();
					}

				}
			}catch (BuildCertPathException e1) {
				e1.printStackTrace();
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

	private JPopupMenu getDiskJList() throws Exception{
		String[] data;

		// Builds a new popup of drives. On Windows each file-system root except the system drive
		// is labelled by its text before the first backslash, so E:\ becomes E:. On Solaris, Linux
		// and Mac each mount with an NPKI folder is labelled by its path before /NPKI, so
		// /media/usb/NPKI becomes /media/usb.
		if(oSName.indexOf("Windows") > -1 ) {
			File[] list = getChooseList(oAccessControllerMap.getFileListRoots());
			data = new String[list.length];
			diskJMenu = new JPopupMenu();
			for (int i=0; i<data.length; i++){
				data[i] = list[i].toString().substring(0,list[i].toString().indexOf("\\"));
				JMenuItem menuItem = new JMenuItem(data[i]);
				menuItem.addActionListener(new MenuItemAction());
				diskJMenu.add(menuItem);
			}
		} else if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1 || oSName.indexOf("Mac") > -1) {
			File[] list = getChooseList();
			data = new String[list.length];
			diskJMenu = new JPopupMenu();
			if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1){
				for (int i=0; i<data.length; i++){
					data[i] = list[i].toString().substring(0, list[i].toString().indexOf("/NPKI"));
					JMenuItem menuItem = new JMenuItem(data[i]);
					menuItem.addActionListener(new MenuItemAction());
					diskJMenu.add(menuItem);
				}
			}else{
				for (int i=0; i<data.length; i++){
					data[i] = list[i].toString().substring(0,list[i].toString().indexOf("/NPKI"));
					JMenuItem menuItem = new JMenuItem(data[i]);
					menuItem.addActionListener(new MenuItemAction());
					diskJMenu.add(menuItem);
				}
			}
		}
		// Each rebuild attaches new mouse, key and focus listeners to the new popup, so the
		// previous popup's listeners go with it.
		diskJMenu.addMouseListener( new listMouseAction());
		diskJMenu.addKeyListener( new MenuItemKeyAction());

		//tts 음성 안내
		diskJMenu.addFocusListener(o_SpeakListener);
		return diskJMenu;
	}

	/**
	 * Solaris and Linux scan /media and then /mnt and join the results in that order. Any other OS
	 * that reaches here scans /Volumes. The Vector is then copied into an array of the same size.
	 */
	private File[] getChooseList() throws Exception{

		File diskFileName = null;
		Vector diskFileVector;
		File[] diskFileList = null;
		if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1){
			diskFileName = new File("/media");
			diskFileVector = getDiskFileList( diskFileName );

			diskFileName = new File("/mnt");
			Vector diskFileVector1 = getDiskFileList( diskFileName );
			diskFileVector.addAll(diskFileVector1);

			diskFileList = new File[diskFileVector.size()];
		} else {
			diskFileName = new File("/Volumes");
			diskFileVector = getDiskFileList( diskFileName );
			diskFileList = new File[diskFileVector.size()];
		}

		for(int i=0; i<diskFileList.length; i++)
			diskFileList[i] = (File)diskFileVector.get(i);

		return diskFileList;
	}

	/**
	 * Lists fileName's entries through the access-controller map, adds /NPKI to each, and keeps
	 * only the paths that exist, so /mnt/usb is kept as /mnt/usb/NPKI. The Files returned point at
	 * those NPKI folders.
	 */
	private Vector getDiskFileList( File fileName ) throws Exception {
		Vector diskFileVector = new Vector();

		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();

		File[] diskFile = map.getFileList(fileName);
		for(int j=0; j<diskFile.length; j++) {
			diskFile[j] = new File(diskFile[j].getAbsolutePath()+"/NPKI");
			boolean dirExists = map.getFileExist(diskFile[j].getAbsolutePath());
			if(dirExists) {
				diskFileVector.addElement(diskFile[j]);
			}
		}

		return diskFileVector;
	}

	/**
	 * Drops the root whose text equals userAccount followed by a backslash, for example C:\ when
	 * userAccount is C:. The result array is one element shorter than temp.
	 */
	private File[] getChooseList(File[] temp){
		File[] file = new File[temp.length - 1];
		int j = 0;
		for(int i=0; i < temp.length; i++){
			if(!temp[i].toString().equals(userAccount+"\\")){
				file[j] = temp[i];
				j++;
			}
		}
		return file;
	}

	/**
	 * Marks oJButton as the selected medium with its _02 icon and rollover off, and puts the other
	 * four back to _01 with rollover on, so only one storage button looks selected.
	 */
	private void changeButton(JButton oJButton){

		//이동식 디스크

		if(oJButton.equals(movableDiskJButton)){
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_02.png")));
			movableDiskJButton.setRolloverEnabled(false);
		}else{
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
			movableDiskJButton.setRolloverEnabled(true);
		}

		//보안토큰

		if(oJButton.equals(securityTokenJButton)){
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_02.png")));
			securityTokenJButton.setRolloverEnabled(false);
		}else{
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
			securityTokenJButton.setRolloverEnabled(true);
		}

		//저장토큰

		if(oJButton.equals(storageTokenJButton)){
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_02.png")));
			storageTokenJButton.setRolloverEnabled(false);
		}else{
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
			storageTokenJButton.setRolloverEnabled(true);
		}

		//하드디스크

		if(oJButton.equals(hardDiskJButton)){
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
			hardDiskJButton.setRolloverEnabled(false);
		}else{
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_01.png")));
			hardDiskJButton.setRolloverEnabled(true);
		}

		//휴대폰

		if(oJButton.equals(phoneJButton)){
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_02.png")));
			phoneJButton.setRolloverEnabled(false);
		}else{
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
			phoneJButton.setRolloverEnabled(true);
		}

	}

	/**
	 * Gives the focused storage button its _03 icon and the others _01, which also replaces the
	 * _02 look set by changeButton. Rollover flags are left as they were.
	 */
	private void focusChangeButton(JButton oJButton){
		//이동식 디스크
		if(oJButton.equals(movableDiskJButton))
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_03.png")));
		else
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));

		//보안토큰
		if(oJButton.equals(securityTokenJButton))
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_03.png")));
		else
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));

		//저장토큰
		if(oJButton.equals(storageTokenJButton))
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_03.png")));
		else
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));

		//하드디스크
		if(oJButton.equals(hardDiskJButton))
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_03.png")));
		else
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_01.png")));

		//휴대폰
		if(oJButton.equals(phoneJButton))	
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_03.png")));
		else
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
	}

	/**
	 * Each drive item hands itself to menuAction as the selection.
	 */
	class MenuItemAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			JMenuItem menuItem = (JMenuItem)e.getSource();
			menuAction(menuItem);
		}
	}

	/**
	 * Loads the chosen drive with the current token flag and usage. Windows, Solaris and Linux use
	 * the item text as it is, and Mac drops the first nine characters, so /Volumes/USB becomes
	 * USB. chooseDisk is set only after the load succeeds, for example 이동식 디스크(E:), which later
	 * sends jTableUpdate to the removable branch.
	 */
	private void menuAction(JMenuItem menuItem){
		try{
			if (oSName.indexOf("Windows") > -1 ) {
				itemName = menuItem.getText();
				certTableValue.process(storageTokenState, itemName, chooseServiceJComboBox.getSelectedIndex());
			} else if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1) {
				itemName = menuItem.getText();
				certTableValue.process(storageTokenState, itemName, chooseServiceJComboBox.getSelectedIndex());
			} else if(oSName.indexOf("Mac") > -1) {
				// "/Volumes/" 접두어 제거
				itemName = menuItem.getText().substring(9, menuItem.getText().length());
				certTableValue.process(storageTokenState, itemName, chooseServiceJComboBox.getSelectedIndex());
			}
			certTable.updateUI();
			chooseDisk = "이동식 디스크(" + itemName + ")";
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	class MenuItemKeyAction implements KeyListener{

		public void keyPressed(KeyEvent e) {
			// Enter casts the event's source to JMenuItem and runs menuAction on it. The other two
			// key callbacks do nothing.
			if(e.getKeyCode()==KeyEvent.VK_ENTER){
				JMenuItem jpop = (JMenuItem) e.getSource();
				menuAction(jpop);
			}
		}

		public void keyReleased(KeyEvent e) {

		}

		public void keyTyped(KeyEvent e) {

		}

	}

	/**
	 * Hides the popup on every second mouseExited. The first exit only sets b, and the next one
	 * hides the popup and clears b.
	 */
	class listMouseAction extends MouseAdapter{

		/**
		 * Counts exits since the last hide: false means none yet, true means one.
		 */
		boolean b = false;

		public void mouseExited(MouseEvent e){

			if(b) {
				diskJMenu.setVisible(false);
				b = false;
				return;
			}
			b = true;
		}



	}

	class certTableAction implements ListSelectionListener{

		/**
		 * Sets the owner check from the selected row: kind 1 turns it on, kind 2 off. Off-token, a
		 * certificate whose domain is 1 also turns it off, and lookup errors are only printed,
		 * leaving the button as it was.
		 */
		public void valueChanged(ListSelectionEvent event){

			try {

				if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {

					if(!securityTokenState){
						try{

							Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
							if(((Integer)certBagInfo[1]).intValue() == 1)
								userVerifyJButton.setEnabled(true);
							else if(((Integer)certBagInfo[1]).intValue() == 2)
								userVerifyJButton.setEnabled(false);

							CertBag oSelectCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);
							X509Certificate oCert = null;
							oCert = oSelectCertBag.getSignCert();
							if( oCert == null )
								oCert = oSelectCertBag.getKMCert();

							if( oCert == null ) throw new Exception("선택한 CertBag 내 인증서가 없습니다.");

							int iCertDomain = Util.getCertDomain( oCert );
							//인증서 도메인이 1이면 소유확인 버튼을 비활성화 시킨다
							if(iCertDomain == 1){
								userVerifyJButton.setEnabled(false);
							}
						}catch (Exception e1){
							e1.printStackTrace();
						}
					} else {
						try{

							Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
							if(((Integer)certBagInfo[1]).intValue() == 1)
								userVerifyJButton.setEnabled(true);
							else if(((Integer)certBagInfo[1]).intValue() == 2)
								userVerifyJButton.setEnabled(false);

						}catch (Exception e1){
							e1.printStackTrace();
						}
					}

				}

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	//mouse double click event
	class CertTableDoubleClickAction extends MouseAdapter{
		/**
		 * Shows the same viewer as certAuthAction on a double click. This field likewise carries
		 * the certificate over from click to click.
		 */
		X509Certificate X509Cert;

		public void mouseClicked(MouseEvent e){
			// Only a click count of exactly 2 opens the viewer. The third click of a triple click
			// reports count 3 and is ignored.
			if (e.getClickCount() == 2) {
				try {
					CertViewWindow.certVerifyState = false;
					CertViewWindow.certVerifyStateResult = false;
					if(certTableValue.getRowCount() != 0 && certTable.getSelectedRow() > -1 ) {

						if(!securityTokenState){
							try{

								Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
								chooseCertBag = certTableValue.getCertBag((Integer)certBagInfo[0]);

								if(((Integer)certBagInfo[1]).intValue() == 1)
									X509Cert = chooseCertBag.getSignCert();
								else if(((Integer)certBagInfo[1]).intValue() == 2)
									X509Cert = chooseCertBag.getKMCert();

							}catch (Exception e1){
								e1.printStackTrace();
							}
						}
						else{
							try{
								Object[] certBagInfo = certTableValue.getCertBagList(certTable.getSelectedRow());
								X509Cert = certTableValue.getPKCS11X509Certificate((Integer) certBagInfo[0]);
							}catch (Exception e1){
								e1.printStackTrace();
							}
						}

						CertViewWindow certViewFrame = new CertViewWindow(X509Cert, screenWidth+60 , screenHeight+30);

						JDialog oRealDialog = oAccessControllerMap.getJDialog( parentWindow, 
								StringValueMng.getMessage("certViewWindowString"), true); 
						certViewFrame.setCurrentJDialog( oRealDialog );
						certViewFrame.initialize();

						oRealDialog.setContentPane(certViewFrame);
						oRealDialog.setBounds(certViewFrame.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);

						if( (CertViewWindow.certVerifyState) && (CertViewWindow.certVerifyStateResult) ) {
							certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))),
									certTable.getSelectedRow(), 0);

							certTable.updateUI();
						}


					}
				}catch (BuildCertPathException e1) {
					e1.printStackTrace();
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	//말풍선
	class CertTableTooltipAction extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			// Sets the table's tooltip on every mouse move.
			certTable.setToolTipText(getToolTipText(e));
		}

		/**
		 * Returns the hovered cell's value when it is a String. Off any row rowAtPoint gives -1,
		 * and that or a non-String cell throws inside the try, which leaves null and turns the
		 * tooltip off.
		 */
		public String getToolTipText(MouseEvent e) {
			java.awt.Point p = e.getPoint();
			int row = certTable.rowAtPoint(p);
			int column = certTable.columnAtPoint(p);
			String toolTipText = null;
			try {
				toolTipText = (String)certTableValue.getValueAt(row, column);
			}
			catch (Exception e1) {}
			return toolTipText;
		}
	}

	/**
	 * Every storage button's tooltip is its fixed label message, the same text given to it as its
	 * accessible name.
	 */
	class HardDiskButtonTooltipAction extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			hardDiskJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("hardDiskJLabel");
			}
			catch (Exception e1) {}
			return toolTipText;
		}
	}

	class MovableDiskButtonTooltipAction extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			movableDiskJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("movableDiskJLabel");
			}
			catch (Exception e1) {}
			return toolTipText;
		}
	}

	class SecurityTokenButtonTooltipAction extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			securityTokenJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("securityTokenJLable");
			}
			catch (Exception e1) {}
			return toolTipText;
		}
	}

	class StorageTokenButtonTooltipAction extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			storageTokenJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("storageTokenJLabel");
			}
			catch (Exception e1) {}
			return toolTipText;
		}
	}

	/**
	 * Releasing Enter on the focused button runs the same action as a click. The other two key
	 * callbacks do nothing.
	 */
	class storageTokenButtonKeyAction implements KeyListener{

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				storageTokenAction();
		}

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {

		}

	}

	class PhoneButtonTooltipAction extends MouseMotionAdapter{
		public void mouseMoved(MouseEvent e){
			phoneJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				toolTipText = StringValueMng.getMessage("phoneJLabel");
			}
			catch (Exception e1) {}
			return toolTipText;
		}
	}

	/**
	 * Releasing Enter starts the hard-disk switch, as the click does.
	 */
	class hardDiskButtonKeyAction implements KeyListener{

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				hardDiskAction();

		}

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {

		}

	}
	/**
	 * Releasing Enter runs the phone reset, as the click would.
	 */
	class phoneButtonKeyAction implements KeyListener{

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				phoneAction();

		}

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {

		}

	}
	/**
	 * Releasing Enter opens the security-token flow, as the click does.
	 */
	class securityTokenButtonKeyAction implements KeyListener{

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				securityTokenAction();

		}

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {

		}

	}
	/**
	 * Releasing Enter opens the drive popup, as the click does.
	 */
	class movableDiskButtonKeyAction implements KeyListener{

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode()==KeyEvent.VK_ENTER)
				movableDiskAction();

		}

		public void keyTyped(KeyEvent e) {

		}

		public void keyPressed(KeyEvent e) {

		}

	}

	class UIFocusAction implements FocusListener{

		/**
		 * Finds the focused button by its accessible name: exact match for the hard-disk label,
		 * substring match for the other four, tested in that order so the first match wins. A name
		 * that matches none changes no icon.
		 */
		public void focusGained(FocusEvent e) {
			JComponent j = (JComponent)e.getComponent();
			if(j.getAccessibleContext().getAccessibleName().equals(StringValueMng.getMessage("hardDiskJLabel")))
				focusChangeButton(hardDiskJButton);
			else if(j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("movableDiskJLabel")) >= 0)
				focusChangeButton(movableDiskJButton);
			else if(j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("securityTokenJLable")) >= 0)
				focusChangeButton(securityTokenJButton);
			else if(j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("storageTokenJLabel")) >= 0)
				focusChangeButton(storageTokenJButton);
			else if(j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("phoneJLabel")) >= 0)
				focusChangeButton(phoneJButton);
		}

		/**
		 * Losing focus only logs a line with the temporary flag and the class names of both
		 * components.
		 */
		public void focusLost(FocusEvent e) {
			displayMessage("Focus lost", e);
		}

		void displayMessage(String prefix, FocusEvent e) {
			Log.println(this, prefix
					+ (e.isTemporary() ? " (temporary):"
							: ":") + e.getComponent().getClass().getName()
							+ "; Opposite component: "
							+ ((e.getOppositeComponent() != null) ? e
									.getOppositeComponent().getClass().getName()
									: "null"));
		}

	}

}
