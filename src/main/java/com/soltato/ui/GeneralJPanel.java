/*
 * Builds the Swing panel used to pick one certificate and check its password before the parent
 * window closes. Media buttons (removable disk, security token, storage token, hard disk, phone)
 * and a PFX search button each refill the shared CertTableProcess model shown in certTable, and
 * set the state flags securityTokenState, storageTokenState, phoneState and pkcs12State. When OK
 * is pressed, ButtonActionContent.okAction reads those flags to decide where the chosen CertBag
 * comes from and how the password is checked. On success it stores the bag and password, sets
 * okState and disposes the parent window. The caller then reads getOkState, getCertBag or
 * getPKCS11CertBag and getPassword. An optional KeyboardSecurity object is started when the
 * password field gains focus and stopped on table focus, cancel, OK and storage-token selection.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.accesscontroller.FileListAccessController;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.CheckTokenException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11Exception;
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
import com.soltato.ui.process.MobilePhoneProcess;
import com.soltato.ui.process.Pkcs12Process;
import com.soltato.ui.process.SecurityTokenProcess;
import com.soltato.ui.util.FileAccessControlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.security.AccessController;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * 공인인증서를 선택하는 창의 구성.<br>
 * 인증서를 선택하는 버튼의 선택에 따라서(매체별 선택버튼) JTable에 공인인증서의 이름이 나오고 <br>
 * JTable에서 하나의 row를 선택한 후 패스워드와 확인을 클릭함으로 하나의 공인인증서 선택이 종료됨.
 *
 */
@SuppressWarnings("unchecked")
public class GeneralJPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel mainJPanel = null;						//"메인 JPanel"

	private JPanel dreamJPanel = null;						//"로고 JPanel"

	private JPanel chooseRadioButtonJPanel = null;			//"매체를 선택하는 Radio Button JPanel"

	private JPanel buttonJPanel = null;						//"확인, 취소, 인증서 보기 Button JPanel"
	
	private JPanel inputIdAndPwJPanel = null;				//"인증서 목록, Password, Label를 담는 JPanel"
	
	private JPanel passwdPanel = null;						//"패스워드 입력JPanel"

	private JPanel certTableJPanel = null;					//"인증서 정보를 보여주는 JTable JPanel"

	private JPanel labelJPanel = null;						//Label를 보여주는 JPanel

	private JPanel hardDiskJPanel=null;						//"하드디스크 선택 버튼"
	
	private JPanel movableJPanel = null;					//"이동식디스크 선택 버튼"

	private JPanel securityTokenJPanel = null;				//"보안토큰 선택 버튼"

	private JPanel storageTokenJPanel = null;				//"저장토큰 선택 버튼"
	

	private JLabel textJLabel = null;						//"Text를 보여주는 Label"

	private JLabel passwdJLabel = null;						//"패스워드를 보여주는 Label"

	private JScrollPane scrollPane = null;					//"찾은 공인인증서의 정보를 보여주는 JScroll"

	private JPasswordField pwJPasswordField = null;			//"사용할 공인인증서의 패스워드를 입력하는 곳"

	private JTable certTable = null;					//"찾은 공인인증서의 정보 리스트"

	private JButton hardDiskJButton = null;					//"하드디스크 선택 버튼"
	
	private JButton movableDiskJButton = null;				//"이동식디스크 선택 버튼"

	private JButton securityTokenJButton = null;			//"보안토큰 선택 버튼"

	private JButton storageTokenJButton = null;				//"저장토큰 선택 버튼"

	private JButton phoneJButton = null;					//"휴대폰 선택하는 버튼"

	private JButton okJButton = null;						//"확인 버튼"

	private JButton certAuthJButton = null;					//"인증서 정보 보여 버튼"

	private JButton cancelJButton = null;					//"취소 버튼"
		
	private PKCS12 pkcs12;
	
	private CertBag chooseCertBag;							//"사용할 공인인증서를 선택할 때 사용하는 객체"

	private PKCS11CertBag choosePKCS11CertBag;				//"보안토큰인 경우 사용할 공인인증서를 선택할 때 사용하는 객체"
	
	/**
	 * Only securityTokenAction leaves this true; every other media handler sets it briefly and
	 * then clears it. While true, okAction and the view actions read PKCS#11 certificates by row
	 * instead of CertBag objects.
	 */
	private boolean securityTokenState = false;				//"현재 공인인증서 선택 매체가 보안토큰 선택 유/무 확인"

	private boolean storageTokenState = false;				//"현재 공인인증서 선택 매체가 저장토큰 선택 유/무 확인"

	private boolean phoneState = false;						//"현재 공인인증서 선택 매체가 휴대폰 선택 유/무 확인"
	
	/**
	 * Set true only after a PFX file has loaded in searchPkcs12CertAction. While true and
	 * phoneState is false, okAction takes the bag from oPKCS12Process instead of from the table
	 * row.
	 */
	private boolean pkcs12State = false;

	/**
	 * Reset to false by cancelAction and set true only after the password has been checked in
	 * okAction. Callers read it through getOkState after the dialog closes.
	 */
	private boolean okState = false;						//"확인 버튼을(ok) 누르는 유무확인"

	private String dllPath;									//"보안토큰 DLL경로"

	private String tokenName;								//"보안토큰 이름"

	private String pinNum;									//"저장토큰 PIN Number"

	/**
	 * Keeps the plain password after a successful okAction so getPassword can return it. It is set
	 * to null on each PKCS#11 failure path, but it is not cleared on the other return paths.
	 */
	private String password = null;							//"인증서 패스워드"

	/**
	 * Operating-system name from AccessControllerMap. The substrings "Windows", "Solaris", "Linux"
	 * and "Mac" are matched with indexOf to choose drive listing and path handling.
	 */
	private String oSName;

	/**
	 * On Windows this holds the system drive, and on other systems the user home. The hard-disk
	 * search uses it, and on Windows it also marks the root that is left out of the
	 * removable-drive list.
	 */
	private String userAccount;								//"사용자 계정"

	/**
	 * Only used to build the log line when password checking fails in okAction.
	 */
	private String driveName;								//"사용하는 드라이브"

	/**
	 * The two screen sizes are used only to size CertViewWindow, with 60 and 30 added to width and
	 * height.
	 */
	private int screenHeight;								//"스크린의 높이"

	private int screenWidth;								//"스크린의 넓이"

	/**
	 * Table model shared by every media handler. Its process overloads take a boolean that selects
	 * the meaning of the second argument: a drive or path when false, a PIN when true.
	 */
	private CertTableProcess certTableValue;

	/**
	 * Recreated on each phone-button press, so okAction and viewCertAction read the phone bag from
	 * the latest instance.
	 */
	private MobilePhoneProcess oMobilePhoneProcess;

	/**
	 * Created for each PFX file that is loaded. It is only read when pkcs12State is true.
	 */
	private Pkcs12Process oPKCS12Process;

	private SecurityTokenProcess stp;						//"보안토큰을 사용하기 위해서 사용하는 객체"

	/**
	 * Rebuilt by getDiskJList on each removable-disk press, so the drive list reflects the drives
	 * present at that moment.
	 */
	private JPopupMenu diskJMenu;							//"이동식디스크를 리스트할때 이용하는 객체"	

	/**
	 * Selection model of certTable, set to single selection. Handlers reset its anchor and lead to
	 * row 0 after each reload.
	 */
	private ListSelectionModel listMod;

	/**
	 * Modal owner for every sub-dialog and the window that is disposed on OK or cancel. The first
	 * phone-menu entry casts it to JDialog.
	 */
	private Window parentWindow = null;					//"부모 JDialog윈도우"

	private ResourceStorage resource;

	private JPanel phoneJPanel = null;
	
	private Parameters oParameters;
	
	private KeyboardSecurity oKeyboardSecurity;
	
	/**
	 * Shared AccessControllerMap instance used for OS data, file listing, the file chooser and
	 * message dialogs.
	 */
	AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
	
	/**
	 * Null when the four-argument constructor is used. AWT ignores null when it is passed to
	 * add*Listener, but direct calls such as speaking need a value.
	 */
	DefaultSpeakListener o_SpeakListener;
	
	private JMenuItem infovineJMenuItem = null;

	private JMenuItem signgateJMenuItem = null;
	
	private JPanel searchJPanel = null;
	
	private JLabel searchJLabel = null;
	
	private JButton searchJButton = null;
	
	private JPanel jPanel = null;

	int ballonRowIdx = -1;
	/**
	 * GeneralJPanel 생성자
	 * @param width 생성될 창의 넓이
	 * @param heigth 생성될 창의 높이
	 * @param dialog 생생될 창의 부모 JDialog의 창
	 * @param keyboardSecurity
	 */
	public GeneralJPanel(int width, int heigth, Window dialog, 
			KeyboardSecurity keyboardSecurity) throws Exception {
		super();
		parentWindow = dialog;
		screenWidth = width;
		screenHeight = heigth;
		oKeyboardSecurity = keyboardSecurity;
		// initialize runs last because the layout it builds reads oKeyboardSecurity, the window
		// and, in the other constructor, the speak listener.
		initialize();
	}	
	/**
	 * GeneralJPanel 생성자
	 * @param width 생성될 창의 넓이
	 * @param heigth 생성될 창의 높이
	 * @param dialog 생생될 창의 부모 JDialog의 창
	 * @param keyboardSecurity
	 * @param o_SpeakListener 음성 출력 리스너
	 */
	public GeneralJPanel(int width, int heigth, Window dialog, 
			KeyboardSecurity keyboardSecurity, DefaultSpeakListener o_SpeakListener) throws Exception {
		super();
		parentWindow = dialog;
		screenWidth = width;
		screenHeight = heigth;
		oKeyboardSecurity = keyboardSecurity;
		// The only difference from the other constructor: the focus and change events of buttons,
		// table and menus are passed to this listener for speech output.
		this.o_SpeakListener = o_SpeakListener;
		initialize();
	}
	/**
	 * This method initializes this
	 */
	private void initialize() throws Exception{	
		Log.println(this, "===========================================" + "oKeyboardSecurity" + oKeyboardSecurity);
		// getUserAccount must run before the table and buttons exist, because the hard-disk search
		// and the removable-drive filter read userAccount and oSName.
		getUserAccount();
		// resource must be set before getJContentPane, because the logo and every image button
		// load their icons through it.
		resource = ResourceStorage.getInstance();
		oParameters = Parameters.getInstance();
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		this.setSize(370, 460);
		this.add(getJContentPane(), BorderLayout.NORTH);
	}


	/**
	 * Works only after initialize has created the password field; before that the field is null.
	 */
	protected void setFocus(){
		pwJPasswordField.requestFocusInWindow();
	}
	/**
	 * 사용자의 계정 및 시스템의 이름을 확인한다.<br>
	 * Windows이면 시스템 드라이브, 그 외에는 사용자 홈을 사용한다.
	 * @throws Exception
	 */
	private void getUserAccount() throws Exception{
		oSName = map.getOsName();
		Log.println(GeneralJPanel.class, "os Name(CertManagerWindow) : " + oSName);
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		userAccount = map.getUserHome();
		// A name such as "Windows 10" contains "Windows", so the home directory is replaced by the
		// system drive; other systems keep the home directory.
		if(oSName.indexOf("Windows") > -1){
			userAccount = map.getSystemDrive() ;
		}
		Log.println(GeneralJPanel.class, "CertManagerWindow : " + userAccount);
	}

	/**
	 * This method initializes jContentPane
	 * @return JPanel
	 */
	private JPanel getJContentPane() throws Exception{
		// Lazy build: the logo goes at the top and the main area in the center, and both are
		// created on the first call only.
		if(jContentPane == null){
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout(10,5));
			jContentPane.setSize(388, 460);
			jContentPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			jContentPane.add(getDreamJPanel(), BorderLayout.NORTH);
			jContentPane.add(getMainJPanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * 로고 JPanel를 만든다.
	 * @return JPanel
	 */
	private JPanel getDreamJPanel(){
		if(dreamJPanel == null){
			dreamJPanel = new JPanel();
			
			String imgPath = "/img/client_main.png";
			// Prefers the alternative logo when that resource exists, and otherwise falls back to
			// the default image.
			if (resource.getResource("/img/client_main1.png") != null) {
				imgPath = "/img/client_main1.png";
			}
			ImageIcon icon = new ImageIcon(resource.getResource(imgPath));
			
			JLabel dreamJLabel = new JLabel(icon);
			dreamJPanel.add(dreamJLabel);
		}
		return dreamJPanel;
	}

	/**
	 * This method initializes jPanel
	 * @return JPanel
	 */
	private JPanel getMainJPanel() throws Exception{
		if(mainJPanel == null){
			mainJPanel = new JPanel();
			mainJPanel.setLayout(new BorderLayout(20,10));
			mainJPanel.setBorder(BorderFactory.createEmptyBorder(0,7,10,7));			
			mainJPanel.setPreferredSize(new Dimension(388, 375));			
			mainJPanel.add(getChooseRadioButtonJPanel(), BorderLayout.NORTH);
			mainJPanel.add(getInputIdAndPwJPanel(), BorderLayout.CENTER);			
			mainJPanel.add(getButtonJPanel(), BorderLayout.SOUTH);
		}
		return mainJPanel;
	}

	/**
	 * 매체를 선택하는 Radio Button JPanel를 만드는 중에 Swing에서 제공하는 GridBagLayout을 이용하여 버튼들을 구성<br>
	 * chooseRadioButtonJPanel에서는 GridBagLayout으로 매체를 선택하는 버튼의 구성 및 위치결정
	 * @return
	 */
	private JPanel getChooseRadioButtonJPanel(){
		// The GridBag columns 0 to 4 put the buttons in the order removable disk, security token,
		// storage token, hard disk, phone. The outer insets of the first and last buttons are 0.
		if(chooseRadioButtonJPanel == null){		

			// 새 GridBagConstraints 만들기 - 이동식디스크
			GridBagConstraints gridBagConstraints0 = new GridBagConstraints();			
			gridBagConstraints0.gridx = 0;
			gridBagConstraints0.gridy = 0;
			gridBagConstraints0.insets = new Insets(0, 0, 0, 4); 
			// 새 GridBagConstraints 만들기 - 보안토큰
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;		
			gridBagConstraints1.insets = new Insets(0, 4, 0, 4); 

			// 새 GridBagConstraints 만들기 - 저장토큰
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.insets = new Insets(0, 4, 0, 4); 
			// 새 GridBagConstraints 만들기 - 하드디스크
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 3;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new Insets(0, 4, 0, 4); 
			
			// 새 GridBagConstraints 만들기 - 휴대폰
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 4;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.insets = new Insets(0, 4, 0, 0); 
			

			// 새 JPanel를 만들고 NORTH 배열 방식에 추가
			chooseRadioButtonJPanel = new JPanel();
			chooseRadioButtonJPanel.setLayout(new GridBagLayout());
			chooseRadioButtonJPanel.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
					StringValueMng.getMessage("chooseRadioButtonJPanel"), 
					TitledBorder.DEFAULT_JUSTIFICATION, 
					TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			
			chooseRadioButtonJPanel.setPreferredSize(new Dimension(350,100));

			
			// 그 GridBagLayout개체와 속성들에 따라 버튼 추가
			chooseRadioButtonJPanel.add(getMovableJPanel(),gridBagConstraints0);
			// 그 GridBagLayout개체와 속성들에 따라 버튼 추가
			chooseRadioButtonJPanel.add(getSecurityTokenJPanel(),gridBagConstraints1);
			//그 GridBagLayout개체와 속성들에 따라 버튼 추가
			chooseRadioButtonJPanel.add(getStorageTokenJPanel(),gridBagConstraints2);
			//그 GridBagLayout개체와 속성들에 따라 버튼 추가
			chooseRadioButtonJPanel.add(getHardDiskJPanel(),gridBagConstraints3);
			
			chooseRadioButtonJPanel.add(getPhoneJPanel(), gridBagConstraints4);

			// The button fields are read directly here, so the getXxxJPanel calls above must come
			// first; they are what create the buttons.
			hardDiskJButton.addActionListener(new hardDiskButtonAction());
			movableDiskJButton.addActionListener(new movableDiskButtonAction());
			securityTokenJButton.addActionListener(new securityTokenButtonAction());
			storageTokenJButton.addActionListener(new storageTokenButtonAction());
			phoneJButton.addActionListener(new phoneButtonAction());
			
			// Tooltip text comes from the same message keys used as accessible names.
			// UIFocusAction relies on those names to find which button has focus.
			hardDiskJButton.addMouseMotionListener(new TooltipAction(hardDiskJButton, StringValueMng.getMessage("hardDiskJLabel")));
			movableDiskJButton.addMouseMotionListener(new TooltipAction(movableDiskJButton, StringValueMng.getMessage("movableDiskJLabel")));
			securityTokenJButton.addMouseMotionListener(new TooltipAction(securityTokenJButton, StringValueMng.getMessage("securityTokenJLable")));
			storageTokenJButton.addMouseMotionListener(new TooltipAction(storageTokenJButton, StringValueMng.getMessage("storageTokenJLabel")));
			phoneJButton.addMouseMotionListener(new TooltipAction(phoneJButton, StringValueMng.getMessage("phoneJLabel")));
		}
		return chooseRadioButtonJPanel;
	}

	/**
	 * 확인, 취소, 인증서 보기 버튼 JPanel를 만드는 중에 <br>
	 * Swing에서 제공하는 GridBagLayout을 이용하여 버튼들을 구성<br>
	 * buttonJPanel에서는 GridBagLayout으로 버튼의 구성 및 위치 결정
	 * @return
	 */
	private JPanel getButtonJPanel(){
		// Visual order comes from gridx, not from add order: OK at 0, cancel at 1,
		// view-certificate at 2.
		if(buttonJPanel == null){	

			//  새 GridBaConstraints 제작- 확인 버튼
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.ipadx = 46;
			gridBagConstraints.ipady = 10;
			gridBagConstraints.gridy = 0;
			//  새 GridBaConstraints 제작- 취소 버튼
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.ipadx = 46;
			gridBagConstraints1.ipady = 10;
			gridBagConstraints1.gridy = 0;
			//  새 GridBaConstraints 제작- 인증서 보기
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.ipadx = 47;
			gridBagConstraints2.ipady = 10;
			gridBagConstraints2.gridy = 0;

			// 새 JPanel를 만들고 SOUTH 배열 방식에 추가(GridBagLayout)
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new GridBagLayout());
			buttonJPanel.setBorder(BorderFactory.createEmptyBorder(0,0,7,0));
			buttonJPanel.setPreferredSize(new Dimension(388, 45));

			
			// 그 GridBagLayout개체와 속성들에 따라 버튼 추가
			buttonJPanel.add(getOkJButton(),gridBagConstraints);		
			// 그 GridBagLayout개체와 속성들에 따라 버튼 추가
			buttonJPanel.add(getCertAuthJButton(),gridBagConstraints2);	
			//  그 GridBagLayout개체와 속성들에 따라 버튼 추가
			buttonJPanel.add(getCancelJButton(),gridBagConstraints1);	

			// Listeners are attached here and not in gPanelMainButton, so OK, cancel and view each
			// get exactly one ActionListener from this lazy block.
			okJButton.addActionListener(new okAction());
			cancelJButton.addActionListener(new cancelAction());
			certAuthJButton.addActionListener(new certAuthAction());
			
		}

		return buttonJPanel;
	}

	/**
	 * 이동식디스크를 리스트하는 JButton를 만듬.
	 * @return movableJButton
	 */
	private JButton getMovableDiskJButton(){
		if(movableDiskJButton == null){
			movableDiskJButton = getImageButton(movableDiskJButton,"bnt1", StringValueMng.getMessage("movableDiskJLabel"), new GeneralJPanel.movableDiskButtonKeyAction(), Parameters.STORAGE_TYPE_REMOVABLEDISK);
		}
		return movableDiskJButton;
	}
	
	/**
	 * Creates a media button only when pJbutton is null, and otherwise returns it unchanged. The
	 * icon ending _01 is the normal image and _03 the rollover image, while changeButton uses _02
	 * for the selected medium. The button is disabled when Parameters does not allow the given
	 * storage type.
	 */
	private JButton getImageButton(JButton pJbutton, String preImgFileName, String labelName, KeyListener btnKeyEvent, String strType){
		JButton comJButton = pJbutton;
		if(comJButton == null){
			comJButton = new JButton();	
			comJButton.setIcon(new ImageIcon(resource.getResource("/img/" + preImgFileName + "_01.png")));
			comJButton.setRolloverIcon(new ImageIcon(resource.getResource("/img/" + preImgFileName + "_03.png")));
			comJButton.setBorderPainted( false ); 
			comJButton.setContentAreaFilled( false );   
			comJButton.getAccessibleContext().setAccessibleName(labelName);
			comJButton.addFocusListener(new UIFocusAction());
			comJButton.addFocusListener(o_SpeakListener);
			comJButton.addKeyListener(btnKeyEvent);
			// A disabled button fires neither its action nor its Enter key handler, so that medium
			// cannot be chosen at all.
			if (!oParameters.getStorageType(strType)) {
				comJButton.setEnabled(false);
			}

		}
		return comJButton;
	} 

	/**
	 * 보안토큰를 사용가능하게 하는 JButton를 만듬.
	 * @return securityButtonJButton
	 */
	private JButton getSecurityTokenJButton(){
		if(securityTokenJButton == null){
			securityTokenJButton = getImageButton(securityTokenJButton,"bnt2", StringValueMng.getMessage("securityTokenJLable"), new GeneralJPanel.securityTokenButtonKeyAction(), Parameters.STORAGE_TYPE_PKCS11TOKEN);
		}
		// Runs on every call, outside the lazy check, and refreshes the look of the existing
		// button.
		securityTokenJButton.updateUI();
		return securityTokenJButton;
	}

	/**
	 * 저장토큰를 사용가능하게 하는 JButton를 만듬.
	 * @return storageTokenJButton
	 */
	private JButton getStorageTokenJButton(){
		if(storageTokenJButton == null){
			storageTokenJButton = getImageButton(storageTokenJButton,"bnt3", StringValueMng.getMessage("storageTokenJLabel"), new GeneralJPanel.storageTokenButtonKeyAction(), Parameters.STORAGE_TYPE_SMARTCARD);
		}
		return storageTokenJButton;
	}
	
	/**
	 * 하드디스크를 사용가능하게 하는 JButton를 만듬.
	 * @return hardDiskJButton
	 */
	private JButton getHardDiskJButton(){
		if(hardDiskJButton == null){
			hardDiskJButton = getImageButton(hardDiskJButton,"bnt4", StringValueMng.getMessage("hardDiskJLabel"), new GeneralJPanel.hardDiskButtonKeyAction(), Parameters.STORAGE_TYPE_DISK);
		}
		return hardDiskJButton;
	}
	
	/**
	 * 휴대폰을 사용가능하게 하는 JButton를 만듬.
	 * @return phoneJButton
	 */
	private JButton getPhoneJButton() {
		if (phoneJButton == null) {
			phoneJButton = getImageButton(phoneJButton,"bnt5", StringValueMng.getMessage("phoneJLabel"), new GeneralJPanel.phoneButtonKeyAction(), Parameters.STORAGE_TYPE_PHONE);				
		}
		phoneJButton.updateUI();
		return phoneJButton;
	}

	/**
	 * 패스워드의 입력,정보를 보여주는 JTable 및 확인,취소,인증서 버튼 JPanel
	 * @return inputIdAndPwJPanel
	 */
	private JPanel getInputIdAndPwJPanel() throws Exception{
		// Order matters: getCertTableJPanel creates certTable before getPasswdPanel, and
		// getPwJPasswordField reads certTable.getSelectedRow.
		if(inputIdAndPwJPanel == null){

			//  새 GridBaConstraints 제작-CertTable의 JPanel
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.ipadx = 350;
			gridBagConstraints1.ipady = 100;
			gridBagConstraints1.gridwidth = 1;
			gridBagConstraints1.gridy = 0;

			//  새 GridBaConstraints 제작-SearchJPanel의 JPanel	
			GridBagConstraints certSearchGridBagConstraints = new GridBagConstraints();
			certSearchGridBagConstraints.fill = GridBagConstraints.BOTH;
			certSearchGridBagConstraints.gridx=0;
			certSearchGridBagConstraints.gridy=1;
			
			//  새 GridBaConstraints 제작-CertPassword의 JPanel
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 2;

			//  새 GridBaConstraints 제작-텍스트의 크기
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.ipady = 10;
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.gridy = 3;		

			// 새 JPanel를 만들고 CENTER 배열 방식에 추가
			inputIdAndPwJPanel = new JPanel();	

			inputIdAndPwJPanel.setLayout(new GridBagLayout());
			
			inputIdAndPwJPanel.add(getCertTableJPanel(), gridBagConstraints1);
			inputIdAndPwJPanel.add(getSearchJPanel(), certSearchGridBagConstraints);
			inputIdAndPwJPanel.add(getPasswdPanel(), gridBagConstraints2);
			inputIdAndPwJPanel.add(getTextJLabel(), gridBagConstraints8);
			inputIdAndPwJPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));			
			// textJLabel is already in this panel at row 3. getLabelJPanel adds it to labelJPanel,
			// and Swing then removes it from its first parent, so it ends up shown inside
			// labelJPanel.
			inputIdAndPwJPanel.add(getLabelJPanel(), gridBagConstraints8);
		}		
		return inputIdAndPwJPanel;
	}

	/**
	 * Builds a text button for the bottom row when pJButton is null. The accessible name equals
	 * the label so the speak listener can read it, and the Enter handler is passed in because each
	 * button acts differently.
	 */
	private JButton gPanelMainButton(JButton pJButton, String pBtnName, KeyListener pBtnKeyListener){
		JButton comJButton = pJButton;
		if(comJButton == null){
			comJButton = new JButton();
			comJButton.setHorizontalAlignment(SwingConstants.CENTER);
			comJButton.setText(pBtnName);
			comJButton.setPreferredSize(new java.awt.Dimension(78,20));
			comJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			comJButton.setBorder(new BevelBorder(BevelBorder.RAISED));			
			comJButton.setContentAreaFilled(false);
			comJButton.getAccessibleContext().setAccessibleName(pBtnName);
			comJButton.addFocusListener(o_SpeakListener);
			comJButton.addKeyListener(pBtnKeyListener);
		}
		return comJButton;
	}

	/**
	 * 확인 버튼 JButton를 만든다.
	 * @return okJButton
	 */
	private JButton getOkJButton(){		
		// Each call builds a new Enter listener object, but gPanelMainButton only attaches it when
		// the button is first created.
		okJButton = gPanelMainButton(okJButton, StringValueMng.getMessage("okButton"), new GeneralJPanel.okButtonKeyAction());
		return okJButton;
	}

	/**
	 * 인증서 보기 버튼 JButton를 만든다.
	 * @return certAuthJButton
	 */
	private JButton getCertAuthJButton(){		
		certAuthJButton = gPanelMainButton(certAuthJButton, StringValueMng.getMessage("certAuthJButton"), new GeneralJPanel.certAuthKeyAction());
		return certAuthJButton;
	}

	/**
	 * 취소 버튼 JButton를 만든다.
	 * @return cancelJButton
	 */
	private JButton getCancelJButton(){
		cancelJButton = gPanelMainButton(cancelJButton, StringValueMng.getMessage("cancleButton"), new GeneralJPanel.cancelButtonKeyAction());
		return cancelJButton;
	}

	/**
	 * 패스워드 입력 JLabel와 JPasswordField를 만들고 BorderLayout 배열 방식에 추가
	 * @return passwdPanel
	 */
	private JPanel getPasswdPanel(){
		// The label sits WEST with a fixed width of 110 and the field fills the CENTER, so the
		// field takes the remaining width of the 350-wide row.
		if(passwdPanel == null){
			passwdPanel = new JPanel();
			passwdPanel.setPreferredSize(new java.awt.Dimension(350,30));
			passwdPanel.setLayout(new BorderLayout());
			passwdPanel.setBorder(BorderFactory.createEmptyBorder(4,0,3,0));
			passwdPanel.add(getPasswdJLabel(), BorderLayout.WEST);
			passwdPanel.add(getPwJPasswordField(), BorderLayout.CENTER);
		}
		return passwdPanel;
	}

	/**
	 * 패스워드 문자 Label를 만든다.
	 * @return passwdJLabel
	 */
	private JLabel getPasswdJLabel(){	
		if(passwdJLabel == null){
			passwdJLabel = new JLabel();
			passwdJLabel.setText(StringValueMng.getMessage("passwdJLabel")); 
			passwdJLabel.setHorizontalAlignment(SwingConstants.LEFT);
			passwdJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			passwdJLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
			passwdJLabel.setPreferredSize(new Dimension(110, 23));
		}		
		return passwdJLabel;
	}

	/**
	 *  사용자 패스워드를 입력하는 JPasswordField를 만든다.
	 * @return pwJPasswordField
	 */
	private JPasswordField getPwJPasswordField(){	
		// Created once, but the code after this block runs on every call and adds another key and
		// focus listener each time.
		if(pwJPasswordField == null){
			pwJPasswordField = new JPasswordField();
			pwJPasswordField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			pwJPasswordField.grabFocus();
			pwJPasswordField.addMouseListener(new PasswdMouseAction());
			if (oKeyboardSecurity != null) {
				Log.println(this, "oKeyboardSecurity is not null!");
				// The focus listener starts keyboard security only when such an object was passed
				// in; otherwise input goes straight to the field.
				pwJPasswordField.addFocusListener(new passwdFocusAction());
			}
			
		}
		pwJPasswordField.updateUI();
		pwJPasswordField.addKeyListener(new passwordAction());
		
		// Editable only when a row is already selected. At build time the table is usually empty,
		// so the field starts read-only.
		if(certTable.getSelectedRow() >= 0 ){			
			pwJPasswordField.setEditable(true);
		}else{
			pwJPasswordField.setEditable(false);
		}

		pwJPasswordField.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("passwdJLabelDesc"));
		pwJPasswordField.addFocusListener(o_SpeakListener);
		return pwJPasswordField;
	}

	/**
	 * certTable는 Scroll를 포함해서 화면에 보여주기 BorderLayout 배열 방식며 화면에 출력하는 테이블
	 * @return certTableJPanel
	 */
	private JPanel getCertTableJPanel()throws Exception{	
		if(certTableJPanel == null){	

			//  새 GridBaConstraints 제작- 인증서 테이블
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.fill = GridBagConstraints.BOTH;
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.weighty = 1.0;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.gridx = 1;			


			// 새 JPanel를 만들고 GridBagLayout 배열 방식에 추가
			certTableJPanel = new JPanel();
			certTableJPanel.setLayout(new GridBagLayout());			
			certTableJPanel.add(getScrollPane(), gridBagConstraints6);
			certTableJPanel.setPreferredSize(new Dimension(350,100));		
		}		
		return certTableJPanel;
	}

	/**
	 * 선택한 매체에 공인인증서 List정보를 보여주는 JScroll를 만듬.
	 * @return scrollPane
	 */
	private JScrollPane getScrollPane()throws Exception{
		if(scrollPane == null){

			// The table is created inside this call, which is why getCertTableJPanel must run
			// before anything that reads certTable or listMod.
			scrollPane = new JScrollPane(getCertTable());
			scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// Scrollbars are left out of focus traversal so that Tab goes from the table straight
			// to the next control.
			scrollPane.getVerticalScrollBar().setFocusable(false);
			scrollPane.getHorizontalScrollBar().setFocusable(false);
		}
		return scrollPane;
	}

	/**
	 * 선택한 매체에 공인인증서 List정보를 크게 보여주는 JTable만듬.
	 * @return certTable
	 */
	private JTable getCertTable()throws Exception{
		// The model is created together with the table, so certTableValue and certTable are always
		// created as a pair. The first column is made narrow at 25 pixels. Column reordering is
		// turned off because handlers such as viewCertAction write an icon to column 0.
		if(certTable == null){
			certTableValue = new CertTableProcess();
			certTable = new JTable(certTableValue);						
			certTable.getAccessibleContext().setAccessibleName("인증서");
			certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);
			listMod = certTable.getSelectionModel();
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JTableHeader header = certTable.getTableHeader();			
			header.setReorderingAllowed(false);
			certTable.setTableHeader(header);
			certTable.setShowGrid(false);	
		}
		// Everything from here runs on every call, outside the lazy block, so each call adds more
		// listeners. The panels call it once.
		listMod.setAnchorSelectionIndex(0);
		listMod.setLeadSelectionIndex(0);
		certTable.addMouseMotionListener(new CertTableTooltipAction());
		listMod.addListSelectionListener(new certTableAction());		
		// When the table gains focus, the hint text and password are reset and keyboard security
		// is stopped. A password typed before changing the row therefore cannot carry over to a
		// different certificate.
		certTable.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
				pwJPasswordField.setText("");
				if (oKeyboardSecurity != null) {
					oKeyboardSecurity.stopKBS(parentWindow);
				}
			}
		});
		certTable.addMouseListener(new CertTableDoubleClickAction());
		// Tab / Shift+Tab으로 테이블 밖으로 포커스 이동
		Set forwardTraversalKeys = new HashSet();
		Set backwardTraversalKeys = new HashSet();
		forwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		backwardTraversalKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
		certTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversalKeys);
		certTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversalKeys);
		certTable.addKeyListener(new CertTableKeyAction());
		// Two speak listeners report row and column selection changes separately, labelled "ROW"
		// and "COL".
		DefaultSpeakListener r = new DefaultSpeakListener(certTable, listMod, "ROW");
		listMod.addListSelectionListener(r);
		ListSelectionModel colModel = certTable.getColumnModel().getSelectionModel();
		DefaultSpeakListener c = new DefaultSpeakListener(certTable, colModel, "COL");
		colModel.addListSelectionListener(c);
		certTable.addFocusListener(o_SpeakListener);
				
		// 키보드 액션
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		InputMap map = certTable.getInputMap(JComponent.WHEN_FOCUSED);
		map.put(enter, "moveSelectionTo");
		
		return certTable;
	}


	/**
	 * 확인,취소버튼처럼 화면에 보여주는 JLabel JPanel
	 * @return labelJPanel
	 */
	private JPanel getLabelJPanel(){
		// Holds the shared textJLabel that shows hints and error messages, under the password row.
		if(labelJPanel == null){
			labelJPanel = new JPanel();
			labelJPanel.setPreferredSize(new java.awt.Dimension(350,40));
			labelJPanel.add(getTextJLabel());
		}
		return labelJPanel;
	}

	/**
	 * 확인,취소버튼처럼 화면에 보여주는 JLabel를 만듬.
	 * @return textJLabel
	 */
	private JLabel getTextJLabel(){
		if(textJLabel == null){	
			
			textJLabel = new JLabel();
			textJLabel.setText(StringValueMng.getMessage("textJLabel1")); 		
			textJLabel.setHorizontalAlignment(SwingConstants.LEFT);
			textJLabel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
			textJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			textJLabel.setPreferredSize(new Dimension(375, 23));

		}
		return textJLabel;
	}


	/**
	 * 하드디스크 매채에서 공인인증서를 읽기위한 동작한다.
	 */
	class hardDiskButtonAction implements ActionListener{		
		public void actionPerformed(ActionEvent e){
			hardDiskAction();
		}
	}

	/**
	 * 하드디스크 매채에서 공인인증서를 읽기위한 동작한다. 키보드 전용 하드디스크 하나만 엔터를 칠경우
	 */
	class hardDiskButtonKeyAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		/**
		 * Reacts on key release, so one Enter press triggers hardDiskAction only once.
		 */
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				hardDiskAction();
			}
		}
	}
	/**
	 * 하드디스크 매채에서 공인인증서를 읽기위한 동작한다.
	 */
	private void hardDiskAction(){

		// Clears the old list first, so a failed load leaves an empty table instead of
		// certificates from the previous medium.
		certTableValue.clearTable();
		certTable.updateUI();
		changeButton(hardDiskJButton);
		storageTokenState = false;
		phoneState = false;
		pkcs12State = false;
		textJLabel.setText(StringValueMng.getMessage("textJLabel1")); 
		pwJPasswordField.setText("");
		// The condition always holds, so securityTokenState ends false and the label is reset to
		// the certificate-password text. The same pattern appears in the other non-token handlers.
		securityTokenState = true;
		if(true != false){
			passwdJLabel.setText("인증서 비밀번호"); 			
			securityTokenState = false;
		}

		try {			
			driveName = userAccount;
			
			// false means the second argument is a location: the system drive on Windows or the
			// home directory elsewhere.
			certTableValue.process(storageTokenState, userAccount);
			listMod.setAnchorSelectionIndex(0);
			listMod.setLeadSelectionIndex(0);
			certTable.updateUI();

			//하드디스크에서 읽어왔을 때 인증서 테이블로 포커스 주기
			certTable.requestFocusInWindow();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}


	/**
	 * 이동식디스크 매채에서 드라이브를 선택하기 위한 버튼
	 */
	class movableDiskButtonAction implements ActionListener{		
		public void actionPerformed(ActionEvent e){
			movableDiskAction();
		}
	}

	/**
	 * 이동식디스크 버튼에서 엔터를 칠 경우 드라이브 선택 메뉴를 보여준다.
	 *
	 */
	class movableDiskButtonKeyAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				movableDiskAction();
			}
		}
	}
	/**
	 * 이동식디스크 매채에서 드라이브를 선택하기 위한 버튼
	 */
	private void movableDiskAction(){	

		// Unlike the hard-disk path, this does not load anything itself. It only shows the drive
		// menu, and MenuItemAction or MenuItemKeyAction load the chosen drive.
		try {			
			certTableValue.clearTable();
			certTable.updateUI();
			changeButton(movableDiskJButton);

			storageTokenState = false;
			phoneState = false;
			pkcs12State = false;
			textJLabel.setText(StringValueMng.getMessage("textJLabel1")); 
			pwJPasswordField.setText("");
			securityTokenState = true;
			if(true != false){
				passwdJLabel.setText("인증서 비밀번호"); 				

				securityTokenState = false;
								
			}
			// Rebuilds diskJMenu for the current OS. Its return value is not needed because the
			// field is updated.
			getDiskJList();
			// The popup opens 60 pixels to the right of the button's origin, next to the button.
			diskJMenu.show(movableDiskJButton, 60, 0);
			certTable.requestFocusInWindow();
			
			// 드라이브 선택 메뉴 활성 음성 출력
			o_SpeakListener.speaking("드라이브 선택  메뉴활성. 화살표 상하 버튼을 이용하십시오.");

		} catch (Exception ei) {			
			ei.printStackTrace();
		}		
	}

	/**
	 * 보안토큰 선택을 실행하는 버튼
	 */
	class securityTokenButtonAction implements ActionListener{		
		public void actionPerformed(ActionEvent e){
			securityTokenAction();
		}
	}

	/**
	 * 보안토큰 선택을 실행하는 버튼(보안토큰 엔터쳐서 선택가능하게)
	 */
	class securityTokenButtonKeyAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				securityTokenAction();
			}
		}
	}
	/**
	 * 보안토큰 선택을 실행하는 버튼
	 */
	private void securityTokenAction(){
		// securityTokenState stays true after this method, so the later OK and view paths use
		// PKCS#11 row access instead of CertBag objects.
		certTableValue.clearTable();
		certTable.updateUI();
		changeButton(securityTokenJButton);		
		securityTokenState = true;	
		storageTokenState = false;
		phoneState = false;
		pkcs12State = false;
		textJLabel.setText(StringValueMng.getMessage("textJLabel1")); 
		
		// Screen position of the button, used to place the token-selection window 51 pixels to its
		// left.
		Point XY = securityTokenJButton.getLocationOnScreen();
		pwJPasswordField.setText("");
		passwdJLabel.setText("보안토큰 비밀번호"); 
		SecurityTokenWindow stw = new SecurityTokenWindow(false,XY.x-51, XY.y);

		AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
		JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("securityTokenWindowString") , true);
		
		stw.setCurrentJDialog(oRealDialog);
		try {
			stw.initialize();
		} catch (Exception e1) {
			e1.printStackTrace();
			textJLabel.setText(StringValueMng.getMessage("textJLabel9"));
		}

		try{
			// The selection dialog opens only when at least one token row was found. With zero
			// rows the table stays empty and dllPath keeps its earlier value.
			if(stw.securityTokenInfo.getRowCount() != 0){
				oRealDialog.setContentPane(stw);
				oRealDialog.setSize(new Dimension(430,350));
				oRealDialog.setResizable(false);
				oRealDialog.setVisible(true);			

				// The dialog is modal, so setVisible returns only after it closes, and these
				// getters then return what the user chose.
				dllPath = stw.getChooseDLLPath();
				tokenName = stw.getChooseTokenName();
				// A null DLL path means no token was chosen, and the table stays empty.
				if(dllPath != null){				
					try {
						certTableValue.process(tokenName, dllPath, parentWindow, XY);
						listMod.setAnchorSelectionIndex(0);
						listMod.setLeadSelectionIndex(0);
						certTable.updateUI();
					}catch(CheckTokenException tokenEx){
						tokenEx.printStackTrace();
						textJLabel.setText(StringValueMng.getMessage("textJLabel2"));
						certTableValue.clearTable();
						certTable.updateUI();
						
					}catch (Exception e1) {
						textJLabel.setText(StringValueMng.getMessage("textJLabel2"));
						certTableValue.clearTable();
						certTable.updateUI();
						e1.printStackTrace();
					}
				}
			}
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}

	/**
	 * 저장토큰 선택을 실행하는 버튼
	 */
	class storageTokenButtonAction implements ActionListener{		
		public void actionPerformed(ActionEvent e){
			storageTokenAction();
		}
	}	

	/**
	 * 저장토큰 선택을 실행하는 버튼(저장토큰 엔터쳐서 선택가능하게)
	 */
	class storageTokenButtonKeyAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				storageTokenAction();
			}
		}
	}

	/**
	 * 저장토큰 선택을 실행하는 버튼
	 */
	private void storageTokenAction(){	
		// Keyboard security is stopped first, because the PIN window takes its own input through
		// the same KeyboardSecurity object.
		certTableValue.clearTable();
		certTable.updateUI();
		//키보드 보안 초기화
		if (oKeyboardSecurity != null) {
			oKeyboardSecurity.stopKBS(parentWindow);
			Log.println(this, "====================================KetBoard Security Stop===========");
		}
		// storageTokenState is set true only for the PIN lookup that follows. securityTokenState
		// is cleared, so okAction later treats the rows as ordinary CertBag entries.
		changeButton(storageTokenJButton);
		storageTokenState = true;
		phoneState = false;
		pkcs12State = false;
		textJLabel.setText(StringValueMng.getMessage("textJLabel1")); 
		pwJPasswordField.setText("");
		securityTokenState = true;
		if(true != false){
			passwdJLabel.setText("인증서 비밀번호");
			securityTokenState = false;
		}
		
		Point XY = storageTokenJButton.getLocationOnScreen();
		textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
		// The PIN window opens 145 pixels left of the button. It is shown in a modal dialog, so
		// the code continues only after it closes.
		PinNumberWnd storageTokenPinNum = new PinNumberWnd(XY.x-145, XY.y, oKeyboardSecurity);
				
		AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
		JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("PinNumberWndString") ,true);
		
		storageTokenPinNum.setCurrentJDialog(oRealDialog);
		storageTokenPinNum.initialize();					
		oRealDialog.setContentPane(storageTokenPinNum);				
		oRealDialog.setBounds(storageTokenPinNum.getBounds());
		oRealDialog.setResizable(false);		
		oRealDialog.setVisible(true);

		// Only a confirmed PIN window loads certificates; cancelling leaves an empty table and the
		// default hint.
		if(storageTokenPinNum.getOKState()){
			pinNum = storageTokenPinNum.getPinNumber();			
			try {
				// With storageTokenState true, the second argument is the PIN, not a drive.
				certTableValue.process(storageTokenState, pinNum);				
				listMod.setAnchorSelectionIndex(0);
				listMod.setLeadSelectionIndex(0);
				certTable.updateUI();
			} catch (Exception ex) {				
				textJLabel.setText(StringValueMng.getMessage("textJLabel3"));
				certTableValue.clearTable();
				certTable.updateUI();
				ex.printStackTrace();
			}	
		}else{
			textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
			certTableValue.clearTable();
			certTable.updateUI();
		}		
	}

	/**
	 * 휴대폰를 선택하는 버튼
	 *
	 */
	class phoneButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			phoneAction();
		}
	}
	
	/**
	 * 휴대폰 선택을 실행하는 버튼(휴대폰의 엔터쳐서 선택가능하게)
	 */
	class phoneButtonKeyAction implements KeyListener {
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if (e.getKeyCode() == KeyEvent.VK_ENTER){
				phoneAction();
			}
		}
	}

	/**
	 * 휴대폰를 선택하는 버튼
	 *
	 */
	private void phoneAction() {		
		// Sets phoneState but does not clear pkcs12State. okAction checks phoneState first, so the
		// phone bag still wins.
		try {
			oMobilePhoneProcess = new MobilePhoneProcess();
			certTableValue.clearTable();
			certTable.updateUI();
			changeButton(phoneJButton);

			storageTokenState = false;
			phoneState = true;
			textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
			pwJPasswordField.setText("");
			securityTokenState = true;
			if (true != false) {
				passwdJLabel.setText("인증서 비밀번호");
				securityTokenState = false;
			}
			// The menu opens 200 pixels to the left of the button, because the phone button is the
			// last one in the row.
			getMobileJPopupMenu().show(phoneJButton, -200, 0);
			o_SpeakListener.speaking("휴대폰 선택  메뉴활성");

		} catch (Exception ei) {
			ei.printStackTrace();
		}
	}

	/**
	 * 취소버튼을 클릭하면 창을 종료한다.
	 */
	class cancelAction implements ActionListener{
		/**
		 * Each press creates a new ButtonActionContent. It has no fields of its own, so all state
		 * lives in the outer panel.
		 */
		public void actionPerformed(ActionEvent e){
			new ButtonActionContent().cancelAction();
		}
	}

	/**
	 * 취소버튼을 클릭하면 창을 종료한다.(엔터 판독하기 위해서)
	 */
	class cancelButtonKeyAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				new ButtonActionContent().cancelAction();
			}
		}
	}

	/**
	 * 확인버튼을 클릭하면  인증서의 정보에 있는 패스워드를 판독하여 맞으면 확인버튼을 종요
	 */
	class okAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			new ButtonActionContent().okAction();			
		}
	}
	/**
	 * 확인버튼을 클릭하면  인증서의 정보에 있는 패스워드를 판독하여 맞으면 확인버튼을 종요(엔터에 대하여)
	 */
	class okButtonKeyAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				new ButtonActionContent().okAction();
			}
		}
	}
	
	/**
	 * 패스워드를 입력시 엔터를 쳤을시 합격이면 통과 불합격이면 아무일 없다.
	 */
	
	class passwordAction implements KeyListener{
		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				// okAction stops keyboard security, so the code below restarts it when the
				// password was rejected and the user is still in the field.
				new ButtonActionContent().okAction();
				// Checks are ordered so startKBS runs only on failure, with a row selected and the
				// field still focused. After a success the window is already disposed.
				if (!okState && oKeyboardSecurity != null && certTable.getSelectedRow() > -1
						&& pwJPasswordField.isFocusOwner()) {
					oKeyboardSecurity.startKBS(parentWindow);
				}
			}
		}
	}

	/**
	 * Holds the view, cancel and OK logic shared by the mouse and Enter-key listeners. Every
	 * instance reads and writes the outer panel's fields.
	 */
	class ButtonActionContent{
		/**
		 * 인증서 보기
		 * @param X509Cert 인증서 보기위한 정보
		 */
		public void viewCertAction(X509Certificate X509Cert){
			try{
				// CertViewWindow reports the verification result through these static flags, so
				// they are reset before each view to keep an earlier result from being read here.
				CertViewWindow.certVerifyState = false;			
				CertViewWindow.certVerifyStateResult = false;
				if(certTableValue.getRowCount() != 0){		
					//초기화면의 인증서 없을 때는 화면 그려주지 않는다.
					if(certTable.getSelectedRow() > -1){

						textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
						// The bag source follows the same priority as okAction: phone, then
						// PKCS#12 file, then table row.
						if(!securityTokenState){
							try{
								// 휴대폰 인증서
								if (phoneState) {
									Log.println(this, "휴대폰");
									chooseCertBag = oMobilePhoneProcess.getPhoneCertBag();
								} else if (pkcs12State) {
									Log.println(this, "PKCS12 가져오기");
									chooseCertBag = oPKCS12Process.getPKCS12CertBag();
								} else {
									chooseCertBag = certTableValue.getCertBag(certTable.getSelectedRow());
								}
								// 서명인증서가 없으면 암호화용 인증서를 보여준다.
								if (chooseCertBag.getSignCert() != null) {
									// The signing certificate is preferred; for example a bag with
									// only a key-management certificate shows that one instead.
									X509Cert = chooseCertBag.getSignCert();
								} else {
									X509Cert = chooseCertBag.getKMCert();
								}
							}catch(Exception e1){
								e1.printStackTrace();
							}
						}else{						
							try {								
								X509Cert = certTableValue.getPKCS11X509Certificate(certTable.getSelectedRow());							
							} catch(Exception e1) {
								textJLabel.setText(StringValueMng.getMessage("textJLabel6"));
								e1.printStackTrace();
							}					
						}

						// If the PKCS#11 lookup failed, X509Cert still holds the value passed in,
						// which for the view buttons is their unset field.
						CertViewWindow certViewFrame = new CertViewWindow(X509Cert, screenWidth + 60, screenHeight + 30);	
						AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
						JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, 
								StringValueMng.getMessage("certViewWindowString") , true);
						
						certViewFrame.setCurrentJDialog(oRealDialog);
						certViewFrame.initialize();
						
						oRealDialog.setContentPane(certViewFrame);
						oRealDialog.setBounds(certViewFrame.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);						
						
						// Only a verification that ran and failed swaps the row's column-0 icon
						// for the image chosen by CertInfoProcess.getKeyUsageImage1.
						if(CertViewWindow.certVerifyState == true){
							if(CertViewWindow.certVerifyStateResult == false){
								certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))), certTable.getSelectedRow(), 0);
								certTable.updateUI();
							}
						}	

					}else{
						textJLabel.setText(StringValueMng.getMessage("textJLabel6"));						
					}
				}					
			}catch(BuildCertPathException e1){
				e1.printStackTrace();
				textJLabel.setText(StringValueMng.getMessage("textJLabel7")); 
				
			}		
			catch (Exception ex) {				
				ex.printStackTrace();
			}	
		}
		
		/**
		 * 취소 동작: 키보드 보안을 멈추고 패스워드를 지운 뒤 창을 닫는다.
		 */
		public void cancelAction(){
			// Cleared first so a caller reading getOkState after disposal sees a cancelled choice.
			okState = false;
			Log.println(this, "Cancel Event Created!!");
			
			// 키보드보안
			if (oKeyboardSecurity != null) {
				oKeyboardSecurity.stopKBS(parentWindow);
				Log.println(this, "============================KetBoard Security Stop===========");
			}
			pwJPasswordField.setText("");
			closeBalloonTip();
			// Disposing the owner ends the modal dialog, so the code that opened it continues and
			// reads this panel's getters.
			parentWindow.dispose();		
		}

		public void okAction(){	
			try{	
				if(certTable.getSelectedRow() > -1){		
					Date expireData = null;

					// The field's char array is copied into a String, which stays in the password
					// field after success so getPassword can return it.
					password= new String(pwJPasswordField.getPassword());
					Log.println(this, "Passwd : ******");
					
					// With keyboard security active the field holds protected input, and
					// getPWfromeKBS turns it into the real password. KBS is stopped here and
					// passwordAction restarts it on failure.
					if (oKeyboardSecurity != null) {
						password = oKeyboardSecurity.getPWfromeKBS(password);
						Log.println(this, "Passwd : ******");
						oKeyboardSecurity.stopKBS(parentWindow);
					}

					// An empty or whitespace-only password returns early without touching the
					// certificate, and the spoken message repeats the label text.
					if(password == null || password.trim().equals("")){							
						textJLabel.setText(StringValueMng.getMessage("textJLabel4"));
						o_SpeakListener.speaking(StringValueMng.getMessage("textJLabel4"));
						
						return;
					}					

					// Non-token media decrypt the private key from the CertBag. Tokens log in with
					// the password as the PIN in the else branch.
					if(!securityTokenState){		
						PrivateKey priKey = null;
						try {
							if (phoneState) {
								chooseCertBag = oMobilePhoneProcess.getPhoneCertBag();
							} else if (pkcs12State) {
								chooseCertBag = oPKCS12Process.getPKCS12CertBag();
							} else {
								chooseCertBag = certTableValue.getCertBag(certTable.getSelectedRow());															
							}
							// The expiry date is read from the signing certificate before the key
							// check. It is used after both branches for the day count.
							expireData = chooseCertBag.getSignCert().getNotAfter();
							// Password checking happens here: InvalidKeyException means a wrong
							// password, and any other exception uses the general error message.
							priKey = certTableValue.getPriKey(chooseCertBag, password);
							okState = true;
							pwJPasswordField.setText("");	
						}catch(InvalidKeyException ike){
							String errMsg = StringValueMng.getMessage("textJLabel8");
							pwJPasswordField.setText("");							
							textJLabel.setText(errMsg);
							ike.printStackTrace();	
							o_SpeakListener.speaking(errMsg);
							// The media type is logged from the hard-disk button's selected state
							// only, so every other medium is logged as MovableDisk.
							String mediaType = hardDiskJButton.isSelected() ? "HardDisk" : "MovableDisk";
							driveName = (driveName != null) ? driveName : "";
							Log.println(this, errMsg + " Media Type=" + mediaType + "," + "Drive=" + driveName);
							return;
						}catch (Exception ex) {
							String errMsg = StringValueMng.getMessage("textJLabel5");
							pwJPasswordField.setText("");
							
							textJLabel.setText(errMsg);							
							o_SpeakListener.speaking(errMsg);
							
							ex.printStackTrace();	
							String mediaType = hardDiskJButton.isSelected() ? "HardDisk" : "MovableDisk";
							driveName = (driveName != null) ? driveName : "";
							Log.println(this, errMsg + " Media Type=" + mediaType + "," + "Drive=" + driveName);
							return;
						}									
					}else{							
						try{
							// The password is used as the PIN. A CheckPINException means a wrong
							// PIN, and PKCS11Exception means a token error.
							choosePKCS11CertBag = certTableValue.getPKCS11CertBag(certTable.getSelectedRow(), password);
							expireData = choosePKCS11CertBag.getX509Certificate().getNotAfter();
							
							okState = true;
							pwJPasswordField.setText("");
						}catch(CheckPINException pine){
							// password is set to null on each token failure so getPassword cannot
							// return a rejected PIN.
							pwJPasswordField.setText("");
							password = null;
							
							textJLabel.setText(StringValueMng.getMessage("textJLabel11"));							
							o_SpeakListener.speaking(StringValueMng.getMessage("textJLabel11"));
							String mediaType = "SecurityToken";
							Log.println(this, StringValueMng.getMessage("textJLabel11") + " Media Type=" + mediaType);
							return;
						}catch(PKCS11Exception pkcs11ex){
							pwJPasswordField.setText("");
							password = null;
							
							textJLabel.setText(StringValueMng.getMessage("textJLabel2"));
							o_SpeakListener.speaking(StringValueMng.getMessage("textJLabel2"));
							String mediaType = "SecurityToken";
							Log.println(this, StringValueMng.getMessage("textJLabel11") + " Media Type=" + mediaType);
							return;
						}catch (Exception ex) {
							pwJPasswordField.setText("");
							password = null;
							
							
							ex.printStackTrace();		
							String mediaType = "SecurityToken";
							Log.println(this, ex.getMessage() + " Media Type=" + mediaType);
							return;
						}	
					}					
					// Shown only after a successful check, before the window is disposed.
					new MessageWindow(parentWindow);

					Date today = new Date();

					SimpleDateFormat formatter;
					formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
					long timegap;
					// Milliseconds until expiry, negative for an expired certificate.
					timegap = expireData.getTime() - today.getTime();
					
					// Integer division by 86,400,000 ms per day truncates toward zero. For
					// example, 36 hours left gives 1, and 12 hours past expiry gives 0.
					int daygap = (int)(timegap / (60*60*24*1000));

					closeBalloonTip();
					// Disposing the owner ends the modal dialog; okState, the bag and password
					// stay set for the caller.
					parentWindow.dispose();					
				}else{						
					textJLabel.setText(StringValueMng.getMessage("textJLabel6"));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}	
		}	
	}


	/**
	 * AccessControllerMap의 content내용을 보이기위한 JButton을 선택했을때 동작<br>
	 * certViewWindow에 객체를 선언하여 setCurrentJDailog를 이용해서 새로운 파라미터인 JDailog를 보냄 그 객체는 <br>
	 * AccessControllerMap로 부터 받음<br>
	 * 받은 AccessControllerMap를 이용해서 주로 Dialog를 생성하거나 돌리는 것으로 함.(정보를 보여줌)
	 *
	 */
	class certAuthAction implements ActionListener{

		/**
		 * Never assigned here, so null is passed; viewCertAction assigns its own certificate
		 * before opening the view.
		 */
		X509Certificate X509Cert;		

		public void actionPerformed(ActionEvent e){
			new ButtonActionContent().viewCertAction(X509Cert);	
		}
	}
	
	/**
	 * 인증서 보기 버튼에 대하여 키보드 event연결
	 */
	class certAuthKeyAction implements KeyListener{

		X509Certificate X509Cert;		

		public void keyTyped(KeyEvent e){}
		public void keyPressed(KeyEvent e){	}
		public void keyReleased(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				new ButtonActionContent().viewCertAction(X509Cert);
			}
		}	
	}
	
	/**
	 * 저장매체 선택 버튼을 담는 JPanel을 만든다.
	 * @param panel
	 * @param typeBtn
	 * @return
	 */
	private JPanel getCertStoragePanel(JPanel panel, JButton typeBtn)
	{
		// Wraps a media button in a fixed 62 by 62 transparent panel, and only builds one when
		// panel is null.
		JPanel tmpJPnl = panel;
		if(tmpJPnl == null){
			tmpJPnl = new JPanel();
			tmpJPnl.setLayout(new BorderLayout());
			tmpJPnl.setPreferredSize(new Dimension(62, 62));
			tmpJPnl.add(typeBtn, BorderLayout.CENTER);
			tmpJPnl.setOpaque(false);
		}
		return tmpJPnl;
	}
	
	/**
	 * 하드디스크 JPanel를 만들고 BorderLayout 배열 방식을 추가
	 * @return hardDiskJPanel
	 */
	private JPanel getHardDiskJPanel(){
		// The result is not stored in hardDiskJPanel, so each call wraps the button in a new
		// panel. The chooser panel calls it once.
		JPanel tmpJPnl = getCertStoragePanel(hardDiskJPanel, getHardDiskJButton());
		return tmpJPnl;
	}
	
	/**
	 * 이동식디스크 JPanel를 만들고 BorderLayout 배열 방식을 추가
	 * @return movableJPanel
	 */
	private JPanel getMovableJPanel() {	
		// The null check and the helper's own null check both pass on the first call, so one panel
		// is built and kept.
		if(movableJPanel == null){
			movableJPanel = getCertStoragePanel(movableJPanel, getMovableDiskJButton());
		}				
		return movableJPanel;
	}	
	
	/**
	 * 보안토큰 JPanel를 만들고 BorderLayout 배열 방식을 추가
	 * @return securityTokenJPanel
	 */
	private JPanel getSecurityTokenJPanel(){	
		if(securityTokenJPanel == null){
			securityTokenJPanel = getCertStoragePanel(securityTokenJPanel, getSecurityTokenJButton());
		}		
		return securityTokenJPanel;
	}

	/**
	 * 저장토큰 JPanel를 만들고 BorderLayout 배열 방식을 추가
	 * @return storageTokenJPanel
	 */
	private JPanel getStorageTokenJPanel(){	
		if(storageTokenJPanel == null){
			storageTokenJPanel = getCertStoragePanel(storageTokenJPanel, getStorageTokenJButton());
		}		
		return storageTokenJPanel;
	}

	/**
	 * 휴대폰 JPanel를 만들고 BorderLayout 배열 방식을 추가
	 * @return phoneJPanel;
	 */
	private JPanel getPhoneJPanel() {	
		if(phoneJPanel == null){
			phoneJPanel = getCertStoragePanel(phoneJPanel, getPhoneJButton());
		}				
		return phoneJPanel;
	}


	/**
	 * 선택된 공인인증서의 정보를 리턴하는 함수. 
	 * @return CertBag X509Cert를 포함하고 있는 객체
	 */
	public CertBag getCertBag(){
		// Set by okAction, viewCertAction and selection changes. A selection change can update it
		// even when OK was not pressed, so check getOkState first.
		return chooseCertBag;
	}
	public PKCS11CertBag getPKCS11CertBag(){
		return choosePKCS11CertBag;
	}
	/**
	 * 선택된 공인인증서의 비밀번호를 리턴하는 함수
	 * @return password 패스워드 정보를 가지고 있는 String
	 */
	public String getPassword(){		
		// Holds the last password accepted by okAction, or null if none was entered or a token PIN
		// was rejected.
		return password;
	}
	/**
	 * 보안토큰 선택상태 유/무
	 * @return securityTokenState 보안토큰 비밀번호를 요구하기 때문에 판별을 이 함수를 이용한다.
	 */
	public boolean getChooseState(){		
		// True means the chosen certificate is on a security token; getPKCS11CertBag then holds
		// the result instead of getCertBag.
		return securityTokenState;
	}
	/**
	 * 저장토큰 선택상태 유/무
	 * @return 저장토큰 비밀번호를 요구하기 때문에 판별을 이 함수를 이용한다.
	 */
	public boolean getStorageTokenState(){
		return storageTokenState;
	}
	
	/**
	 * 확인,취소중 확인버튼을 눌렀는지 유/무 판별
	 * @return okState
	 */
	public boolean getOkState(){
		return okState;
	}

	/**
	 * 보안토큰과의 연동(로그인)을 종료한다.
	 * @throws Exception
	 */
	protected void pkcs11Close() throws Exception{
		// Logs out of the token session that certTableValue opened during a token load.
		certTableValue.logoutPKCS11();
	}

	/**
	 * 하드디스크의 인증서 목록으로 테이블을 초기화한다.
	 */
	protected void certTableUpdate()throws Exception{			
		// Resets to the hard-disk view: clears the non-token flags and reloads from userAccount.
		// Failures are only logged.
		storageTokenState = false;
		phoneState = false;
		textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
		pwJPasswordField.setText("");


		// Unlike the button handlers, this resets the label only when a token was active.
		if(securityTokenState){		
			passwdJLabel.setText("인증서 비밀번호"); 			

			securityTokenState = false;
		}
		try{
			driveName = userAccount;
			changeButton(hardDiskJButton);
			// storageTokenState was just set false, so the second argument is the system drive or
			// home directory.
			certTableValue.process(storageTokenState, userAccount);
			listMod.setAnchorSelectionIndex(0);
			listMod.setLeadSelectionIndex(0);
			certTable.updateUI();	
		}catch(Exception ex){
			Log.println(this, "cert Table init is fail! " + ex.getMessage());
		}		
	}

	/**
	 * 이동식디스크를 선택하기 위한 MenuItem생성 함수.<br>
	 * OSName 변수를 이용하여 OS에 따라서 사용가능한 디스크 정보를 리스트
	 * @return diskJMenu  lists 정보를 가지는 diskJMenu
	 * @throws Exception
	 */	
	private JPopupMenu getDiskJList() throws Exception{
		// For example, on Windows with roots C:\, E:\ and system drive C:, the menu shows "E:". On
		// Linux a match such as /media/usb/NPKI shows "/media/usb".
		AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
		if(oSName.indexOf("Windows") > -1){
			File[] list = getChooseList(oAccessControllerMap.getFileListRoots());
			String[] data = new String[list.length];
			diskJMenu = new JPopupMenu();

			for(int i = 0;i < data.length; i++){
				// Cuts each root at its backslash, so "E:\" becomes "E:", the form MenuItemAction
				// passes to the table model.
				data[i] = list[i].toString().substring(0, list[i].toString().indexOf("\\"));
				JMenuItem menuItem = new JMenuItem(data[i]);
				menuItem.addActionListener(new MenuItemAction());
				menuItem.addChangeListener(o_SpeakListener);
				diskJMenu.add(menuItem); 
			}
		}else if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1 || oSName.indexOf("Mac") > -1){
			File[] list = getChooseList();
			String[] data = new String[list.length];
			diskJMenu = new JPopupMenu();

			if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1){
				for(int i = 0; i < data.length;i++){
					// Every entry from getChooseList ends in "/NPKI", so cutting there leaves the
					// mount point, for example "/mnt/disk".
					data[i] = (list[i].toString().substring(0, list[i].toString().indexOf("/NPKI")));

					JMenuItem menuItem = new JMenuItem(data[i]);
					menuItem.addActionListener(new MenuItemAction());
					menuItem.addChangeListener(o_SpeakListener);
					diskJMenu.add(menuItem);
				}	
			}else{
				for(int i = 0; i < data.length;i++){
					// On Mac the entries are under /Volumes, so the item text starts with
					// "/Volumes/", which MenuItemAction later strips.
					data[i] = list[i].toString().substring(0, list[i].toString().indexOf("/NPKI"));
					JMenuItem menuItem = new JMenuItem(data[i]);
					menuItem.addActionListener(new MenuItemAction());
					menuItem.addChangeListener(o_SpeakListener);
					diskJMenu.add(menuItem);
				}
			}

		}
		// Listeners go on the popup itself; MenuItemKeyAction acts on Enter while the popup has
		// key focus.
		diskJMenu.addMouseListener(new listMouseAction());
		diskJMenu.addKeyListener(new MenuItemKeyAction());
		diskJMenu.addFocusListener(o_SpeakListener);
		return diskJMenu;
	}
	/**
	 * Returns the part of a file's description before the last " (", so "USB DISK (E:)" becomes
	 * "USB DISK". It returns null when the description is null or blank after trimming.
	 */
	private static String getVolumeLabel(final String path) throws PrivilegedActionException {
		
		String name = FileListAccessController.getFileDescrtiption(path);
  
		if (name == null)
			return null;
		// Strip off all parenthetical drive name info
		name = name.trim(); 
		if (name == null || name.length() < 1)
			return null;
		// index > 0 keeps a description that starts with " (" unchanged instead of cutting it to
		// an empty string.
		int index = name.lastIndexOf(" (");
		if (index > 0)
			name = name.substring(0, index);
		return name;
	}
	/**
	 * UNIX 운영체제 계열에서 NPKI 디렉토리를 가진 마운트 지점 목록을 구한다.<br>
	 * Linux, Solaris인 경우 /media와 /mnt 안의 mount point 지점들을 검색함.<br>
	 * 그 외(Mac)인 경우 /Volumes 안을 검색함.
	 * @return File[] 인증서 디렉토리(NPKI)가 존재하는 File List
	 * @throws Exception
	 */
	private File[] getChooseList() throws Exception{
		// Collects mount points that contain an NPKI folder, as Files ending in "/NPKI". Linux and
		// Solaris merge /media and /mnt; other systems search /Volumes.
		File diskFileName = null;
		Vector diskFileVector;
		File[] diskFileList = (File[])null;
		if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1){
			diskFileName = new File("/media");
			diskFileVector = getDiskFileList(diskFileName);
			diskFileName = new File("/mnt");
			Vector diskFileVector1 = getDiskFileList(diskFileName);
			// /media entries come first, then /mnt, and the menu keeps this order.
			diskFileVector.addAll(diskFileVector1);
			diskFileList = new File[diskFileVector.size()];
		}else{
			diskFileName = new File("/Volumes");
			diskFileVector = getDiskFileList(diskFileName);
			diskFileList = new File[diskFileVector.size()];
		}

		for(int i = 0;i < diskFileList.length; i++){
			diskFileList[i] = (File)diskFileVector.get(i);
		}

		return diskFileList;
	}

	private Vector getDiskFileList(File fileName) throws Exception{
		Vector diskFileVector = new Vector();
		// Only direct children of the given folder are checked; deeper mounts are not found.
		File[] diskFile = map.getFileList(fileName);
		for(int i = 0; i < diskFile.length; i++){

			// Each child is replaced by its NPKI subfolder and kept only if that folder exists;
			// the kept Files therefore end in "/NPKI".
			diskFile[i] = new File(diskFile[i].getAbsolutePath() + "/NPKI");
			boolean dirExists = map.getFileExist(diskFile[i].getAbsolutePath());
			if(dirExists == true){
				diskFileVector.addElement(diskFile[i]);
			}
		}
		return diskFileVector;
	}
	
	/**
	 * 윈도우같은 경우 인증서 데이타가 여러개의 Drive에 존재하고 있을 수 있다.<br>
	 * 현재 사용자의 시스템 드라이브(HardDisk)를 제외한 드라이브 목록을 만든다.
	 * @param temp
	 * @return
	 */
	private File[] getChooseList(File[] temp){
		// The result is one shorter than the input, so exactly one root is expected to equal
		// userAccount plus a backslash. With roots C:\, D:\, E:\ and userAccount "C:", the result
		// is D:\ and E:\.
		if(temp.length > 0){
			File[] file = new File[temp.length - 1];
			int j = 0;
			for(int i = 0; i < temp.length; i++){
				// Uses an exact string comparison, so "C:" plus "\\" matches the root "C:\" as
				// File.toString prints it on Windows.
				if(temp[i].toString().equals(userAccount + "\\") != true){
						file[j] = temp[i];
						j++;
				}
			}
			return file;
		}else{
			return new File[0];
		}
	}
	
	/**
	 * 마우스가 드라이브 선택 메뉴를 벗어나면 메뉴를 닫는다.
	 *
	 */
	class listMouseAction extends MouseAdapter{
		/**
		 * The first exit only arms the flag and the second one hides the popup. This gives the
		 * pointer one exit, for example while the menu first appears, before it closes.
		 */
		boolean b = false;
		public void mouseExited(MouseEvent e){
			if(b){
				diskJMenu.setVisible(false);
				b = false;
			}else{
				b = true;
			}
		}
	}

	/**
	 * certTable 눌러서 선택하면 선택한 인증서 정보를 가져오기 위한 클래스.
	 *
	 */
	class certTableAction implements ListSelectionListener{
		/**
		 * Keeps chooseCertBag in step with the highlighted row for non-token media, so getCertBag
		 * reflects the selection before OK. For tokens it only checks the row can be read.
		 */
		public void valueChanged(ListSelectionEvent event) {

			X509Certificate X509Cert = null;
			int iSelectedRow = certTable.getSelectedRow();
			try{
				CertViewWindow.certVerifyState = false;			
				CertViewWindow.certVerifyStateResult = false;

				if(certTableValue.getRowCount() != 0){		
					//초기화면의 인증서 없을 때는 화면 그려주지 않는다.
					if(certTable.getSelectedRow() > -1){
						textJLabel.setText(StringValueMng.getMessage("textJLabel1"));
						if(!securityTokenState){
							try{
								iSelectedRow = certTable.getSelectedRow();
								// Reads the table bag even in phone or PKCS#12 mode; okAction
								// chooses the bag again, by the mode flags, when OK is pressed.
								chooseCertBag = certTableValue.getCertBag(iSelectedRow);
								if(chooseCertBag.getSignCert() != null){
									X509Cert = chooseCertBag.getSignCert();
								}else{
									X509Cert = chooseCertBag.getKMCert();
								}
							}catch(Exception e1){
								e1.printStackTrace();
							}
						}else{
							try{
								iSelectedRow = certTable.getSelectedRow();
								X509Cert = certTableValue.getPKCS11X509Certificate(iSelectedRow);
							}catch(Exception e1){
								textJLabel.setText(StringValueMng.getMessage("textJLabel6"));
								e1.printStackTrace();	
							}
						}
					}else{
						textJLabel.setText(StringValueMng.getMessage("textJLabel6"));
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Opens the certificate view for the selected row on double click or Enter. Unlike
	 * viewCertAction it takes non-token bags only from the table, because each row holds its own
	 * bag.
	 */
	private void CertTableTouchAction() {
		X509Certificate X509Cert = null;
		int iSelectedRow = certTable.getSelectedRow();
		try {
			CertViewWindow.certVerifyState = false;
			CertViewWindow.certVerifyStateResult = false;
			if (certTableValue.getRowCount() != 0) {
				// 초기화면의 인증서 없을 때는 화면 그려주지 않는다.
				if (certTable.getSelectedRow() > -1) {
					textJLabel.setText(StringValueMng
							.getMessage("textJLabel1"));
					if (!securityTokenState) {
						try {
							iSelectedRow = certTable.getSelectedRow();
							chooseCertBag = certTableValue
									.getCertBag(iSelectedRow);
							if (chooseCertBag.getSignCert() != null) {
								X509Cert = chooseCertBag.getSignCert();
							} else {
								X509Cert = chooseCertBag.getKMCert();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							iSelectedRow = certTable.getSelectedRow();
							X509Cert = certTableValue
									.getPKCS11X509Certificate(iSelectedRow);
						} catch (Exception e1) {
							textJLabel.setText(StringValueMng
									.getMessage("textJLabel6"));
							e1.printStackTrace();
						}
					}

					CertViewWindow certViewFrame = new CertViewWindow(
							X509Cert, screenWidth + 60, screenHeight + 30);
					AccessControllerMap oAccessControllerMap = AccessControllerMap
							.getInstance();
					JDialog oRealDialog = oAccessControllerMap.getJDialog(
							parentWindow, StringValueMng
									.getMessage("certViewWindowString"), true);

					certViewFrame.setCurrentJDialog(oRealDialog);
					certViewFrame.initialize();

					oRealDialog.setContentPane(certViewFrame);
					oRealDialog.setBounds(certViewFrame.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);
					if (CertViewWindow.certVerifyState == true) {
						if (CertViewWindow.certVerifyStateResult == false) {
							certTableValue.setValueAt(new ImageIcon(
									resource.getResource(CertInfoProcess
											.getKeyUsageImage1(X509Cert))),
									certTable.getSelectedRow(), 0);
							certTable.updateUI();
						}
					}

				} else {
					textJLabel.setText(StringValueMng
							.getMessage("textJLabel6"));
				}
			}
		} catch (BuildCertPathException e1) {
			e1.printStackTrace();
			textJLabel.setText(StringValueMng.getMessage("textJLabel7"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Restores anchor and lead to the row that was selected when the method started, since the
		// modal view and table refresh can move them.
		listMod.setAnchorSelectionIndex(iSelectedRow);
		listMod.setLeadSelectionIndex(iSelectedRow);
	}
	
	/**
	 * Called before the window is disposed on OK and cancel. The body is empty, so it does
	 * nothing.
	 */
	public void closeBalloonTip() {
	}

	/**
	 * certTable 키보드로 엔터를 선택시 CertTabelTouchAction 함수를 호출 
	 *
	 */
	class CertTableKeyAction extends KeyAdapter {
		public void keyTyped(KeyEvent e) {
		}

		/**
		 * Handles Enter on key press; the table's WHEN_FOCUSED binding for Enter keeps the
		 * selection on the same row.
		 */
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				CertTableTouchAction();
			}
		}

		public void keyReleased(KeyEvent e) {
		}
	}
	/**
	 * certTable 두번 클릭 했을 때 더블 클릭 동작을 클래스.
	 *
	 */
	class CertTableDoubleClickAction extends MouseAdapter{
		X509Certificate X509Cert;		

		public void mouseClicked(MouseEvent e) {
			// A click count of exactly 2 triggers the view, so a triple click does not open it
			// twice.
			if (e.getClickCount() == 2) {
				CertTableTouchAction();
			}
		}
	}

	/**
	 * certTable에서 마우스를 움직였때 tooltip AccessControl
	 *
	 */
	class CertTableTooltipAction extends MouseMotionAdapter{
		/**
		 * The tooltip is the text of the cell under the pointer; non-String cells such as icons
		 * give a ClassCastException that is ignored, leaving no tooltip.
		 */
		public void mouseMoved(MouseEvent e){
			certTable.setToolTipText(this.getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e){
			Point p = e.getPoint();
			int row = certTable.rowAtPoint(p);
			int column = certTable.columnAtPoint(p);			
			String toolTipText = null;
			try{
				toolTipText = (String)certTableValue.getValueAt(row, column);			
			}catch(Exception e1){

			}
			return toolTipText;
		}
	}
	
	/**
	 * 이미지 버튼에 대한 toopTip 부여
	 *
	 */
	class TooltipAction extends MouseMotionAdapter{
		/**
		 * Holds a fixed label that is set as the tooltip on every mouse move over the button.
		 */
		JButton m_jbtn;
		String m_label;
		public TooltipAction(JButton jbt, String label)
		{
			m_jbtn = jbt;
			m_label = label;
		}
		public void mouseMoved(MouseEvent e){
			m_jbtn.setToolTipText(this.getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e){
			String toolTipText = null;
			try{
				toolTipText = m_label;				
			}catch(Exception e1){

			}
			return toolTipText;
		}
	}

	/**
	 * 선택된 매체의 Icon 이미지를 바꿈
	 * 
	 * @param oJButton JButton
	 */
	private void changeButton(JButton oJButton) {
		// Marks exactly one medium as selected. The passed button gets its _02 image and selected
		// state, and each other button goes back to _01 and unselected.
		if (oJButton.equals(movableDiskJButton)){
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_02.png")));
			movableDiskJButton.setSelected(true);
		}else{
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
			movableDiskJButton.setSelected(false);
		}
		if (oJButton.equals(securityTokenJButton)){
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_02.png")));
			securityTokenJButton.setSelected(true);
		}else{
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
			securityTokenJButton.setSelected(false);
		}
		if (oJButton.equals(storageTokenJButton)){
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_02.png")));
			storageTokenJButton.setSelected(true);
		}else{
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
			storageTokenJButton.setSelected(false);
		}
		if (oJButton.equals(hardDiskJButton)){
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
			hardDiskJButton.setSelected(true);
		}else{
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_01.png")));
			hardDiskJButton.setSelected(false);
		}
		if (oJButton.equals(phoneJButton)) {
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_02.png")));
			phoneJButton.setSelected(true);
		} else {
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
			phoneJButton.setSelected(false);
		}
	}
	
	/**
	 * Focus gained된 매체의 Icon 이미지를 바꿈
	 * 
	 * @param oJButton JButton
	 */
	private void focusChangeButton(JButton oJButton) {
		// Shows the _03 image on the focused medium and resets all others to _01. It does not
		// change the selected state, so focus moves can overwrite the selected _02 image.
		if (oJButton.equals(movableDiskJButton)){
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_03.png")));
		}else{
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
		}
		if (oJButton.equals(securityTokenJButton)){
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_03.png")));
		}else{
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
		}
		if (oJButton.equals(storageTokenJButton)){
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_03.png")));
		}else{
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
		}
		if (oJButton.equals(hardDiskJButton)){
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_03.png")));
		}else{
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_01.png")));
		}
		if (oJButton.equals(phoneJButton)) {
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_03.png")));
		} else {
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
		}
	}

	/**
	 * 이동식디스크 드라이브 MenuItem Action Listener
	 *
	 */
	class MenuItemAction implements ActionListener  {
		/**
		 * Loads certificates from the clicked drive. For Windows and Linux the item text is passed
		 * unchanged, for example "E:" or "/media/usb".
		 */
		public void actionPerformed(ActionEvent e) {
			JMenuItem menuItem = (JMenuItem)e.getSource();
			String selectedDrive = menuItem.getText();
			try {
				if(oSName.indexOf("Windows") > -1){
					certTableValue.process(storageTokenState, selectedDrive);
					driveName = menuItem.getText();
				}else if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1){					
					certTableValue.process(storageTokenState, selectedDrive);					
					driveName = menuItem.getText();
				}else if(oSName.indexOf("Mac") > -1){
					String itemName = selectedDrive;
					// Index 9 is the length of "/Volumes/", so "/Volumes/USB" passes "USB" to the
					// table model.
					certTableValue.process(storageTokenState, itemName.substring(9, itemName.length()));
					driveName = itemName.substring(9, itemName.length());
				}
				listMod.setAnchorSelectionIndex(0);
				listMod.setLeadSelectionIndex(0);
				certTable.updateUI();
				
				
			} catch (Exception ex) {
				
				ex.printStackTrace();	
			}	
		}		
	}
	/**
	 * 드라이브 Item을 선택하고 enter버튼을 눌렀을시 
	 * Enter Key에 동작에 대해서 실행할 액션 추가
	 *
	 */
	class MenuItemKeyAction implements KeyListener  {
		public void keyTyped(KeyEvent e){	}
		public void keyReleased(KeyEvent e){		
		}
		/**
		 * Uses keyPressed, unlike the button handlers, so the popup is hidden and the table loaded
		 * before the key release reaches another component.
		 */
		public void keyPressed(KeyEvent e){	
			if (e.getKeyCode() == KeyEvent.VK_ENTER){				
				JPopupMenu jpop = (JPopupMenu)e.getSource();				
				try {
					if(oSName.indexOf("Windows") > -1){
						// The popup has no armed-item lookup here; it uses the text the speak
						// listener recorded from the last item change, which is the highlighted
						// item.
						driveName = o_SpeakListener.getStateChangedText();
						certTableValue.process(storageTokenState, o_SpeakListener.getStateChangedText());
					}else if(oSName.indexOf("Solaris") > -1 || oSName.indexOf("Linux") > -1){					
						driveName = o_SpeakListener.getStateChangedText();
						certTableValue.process(storageTokenState, o_SpeakListener.getStateChangedText());
					}else if(oSName.indexOf("Mac") > -1){
						String itemName = o_SpeakListener.getStateChangedText();
						// Same "/Volumes/" prefix removal as in MenuItemAction, giving the volume
						// name.
						driveName = itemName.substring(9, itemName.length());
						certTableValue.process(storageTokenState, itemName.substring(9, itemName.length()));
					}
					Log.println(this, "==================");
					diskJMenu.setVisible(false);
					listMod.setAnchorSelectionIndex(0);
					listMod.setLeadSelectionIndex(0);
					certTable.updateUI();
					changeButton(movableDiskJButton);
					
					certTable.requestFocusInWindow();
				} catch (Exception ex) {
					ex.printStackTrace();	
				}	
			}
		}
	}

	/**
	 * Starts keyboard security whenever the password field gains focus; it is stopped elsewhere,
	 * for example when the table gains focus.
	 */
	public class passwdFocusAction implements FocusListener {
		
		public void focusGained(FocusEvent e) {
			if (oKeyboardSecurity != null) {
				oKeyboardSecurity.startKBS(parentWindow);
			}
		}

		public void focusLost(FocusEvent e) {
			
		}
	}
	private class PasswdMouseAction implements MouseListener {
		
		public void mouseClicked(MouseEvent e) {
		}

		
		public void mouseEntered(MouseEvent e) {
		}

		
		public void mouseExited(MouseEvent e) {
		}

		
		public void mousePressed(MouseEvent e) {
		}

		
		@Override
		public void mouseReleased(MouseEvent e) {
			// Keeps the caret at the end after a click, so new characters are added after what was
			// already typed.
			pwJPasswordField.setCaretPosition(pwJPasswordField.getPassword().length);
		}
		
	}
	
	/**
	 * Builds the phone popup from the mobile phone list in Parameters. Each entry is shown with
	 * the service name looked up in oMobilePhoneProcess's table, so a missing key gives an item
	 * with no text.
	 */
	private JPopupMenu getMobileJPopupMenu() {
		JPopupMenu mobileJPopupMenu = null;
		// The popup and items are created inside doPrivileged, so their construction runs with
		// this code's own permissions.
		mobileJPopupMenu = (JPopupMenu) AccessController.doPrivileged(	
				new PrivilegedAction() {
					public Object run() {
						return new JPopupMenu();
					}
				}
		);
		List oMobilePhoneList = oParameters.getMobilePhoneList();
		Hashtable oMobilePhoneServiceName = oMobilePhoneProcess.getMobilePhoneServiceNameHashtable();
		for (int i = 0; i < oMobilePhoneList.size(); i++) {
			JMenuItem oPhoneMenuItem = (JMenuItem) AccessController.doPrivileged(	
					new PrivilegedAction() {
						public Object run() {
							return new JMenuItem();
						}
					}
			);
			oPhoneMenuItem.setText((String) oMobilePhoneServiceName.get(oMobilePhoneList.get(i)));
			oPhoneMenuItem.addActionListener(new PhoneMenuItemAction());
			oPhoneMenuItem.addChangeListener(o_SpeakListener);
			mobileJPopupMenu.add(oPhoneMenuItem);
		}
		// Same two-step close as listMouseAction: the first exit arms the flag and the second
		// hides the popup.
		mobileJPopupMenu.addMouseListener(new MouseAdapter() {
			boolean b = false;

			public void mouseExited(MouseEvent e) {
				if (b) {
					((JPopupMenu) e.getComponent()).setVisible(false);
					b = false;
				} else {
					b = true;
				}
			}
		});
		// A second PhoneMenuItemAction handles Enter on the popup itself, because arrow-key
		// selection does not fire the item's ActionListener.
		mobileJPopupMenu.addKeyListener(new PhoneMenuItemAction());
		return mobileJPopupMenu;
	}
	
	/**
	 * One class serves both paths: actionPerformed for mouse clicks on items, and keyPressed for
	 * Enter on the popup.
	 */
	class PhoneMenuItemAction implements ActionListener, KeyListener {
		public void actionPerformed(ActionEvent e) {
			JMenuItem menuItem = (JMenuItem) e.getSource();
			
			actionPhoneMenu(menuItem);
		}
		public void keyPressed(KeyEvent keyevent) {
			if (keyevent.getKeyCode() == KeyEvent.VK_ENTER) {
				JPopupMenu popup = (JPopupMenu) keyevent.getSource();
				for (MenuElement element : popup.getSubElements()) {
					// The armed item is the one highlighted by the arrow keys; only the first
					// armed item is used.
					if (element instanceof JMenuItem && ((JMenuItem) element).isArmed()) {
						actionPhoneMenu((JMenuItem) element);
						break;
					}
				}
			}
		}

		public void keyReleased(KeyEvent keyevent) {
		}

		public void keyTyped(KeyEvent keyevent) {
		}
		
		/**
		 * Chooses the action by comparing the item text with two localized service names; text
		 * matching neither does nothing.
		 */
		private void actionPhoneMenu(JMenuItem obj) {
			JMenuItem menuItem = obj;
			try {
				if (menuItem.getText().trim().equals(StringValueMng.getMessage("infovineString"))) {
					Log.println(this, "InfoVine");
					phoneState = true;
					List<String> oInfovineInfo = oParameters.getInfovineValueList();
					for (int i = 0; i < oInfovineInfo.size(); i++) {
						Log.println(this, oInfovineInfo.get(i));
					}
					// Blocks until the phone exchange finishes. A return value of 1 means a bag
					// was received and goes into the table as one row.
					int rtn = oMobilePhoneProcess.processInfovine((JDialog) parentWindow, oInfovineInfo);
					if (rtn == 1) {
						certTableValue.phoneProcess(oMobilePhoneProcess.getPhoneCertBag());
						listMod.setAnchorSelectionIndex(0);
						listMod.setLeadSelectionIndex(0);
						certTable.updateUI();
					}
				} else if (menuItem.getText().trim().equals(StringValueMng.getMessage("signgateString"))) {
					Log.println(this, "signgate");
					// phoneState and pkcs12State are cleared so okAction reads a row from the Z:
					// list as a table CertBag.
					phoneState = false;
					pkcs12State = false;
					
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();					
					
					if (oSName.indexOf("Windows") > -1) {
						try {
							File[] list = getChooseList(oAccessControllerMap.getFileListRoots());
							boolean bZDiskState = false;
							for (int i = 0; i < list.length; i++) {
								// Takes the part before ":" of each non-system root, so "Z:\"
								// gives "Z".
								String sDiskName = list[i].toString().substring(0, list[i].toString().indexOf(":"));
								if (sDiskName.toUpperCase().trim().equals("Z")) {
									bZDiskState = true;
									break;
								}
							}
							if (bZDiskState) {
								// A Z: drive is read like a removable disk; the certificates found
								// there are listed in the table.
								certTableValue.process(storageTokenState, "Z:");
								listMod.setAnchorSelectionIndex(0);
								listMod.setLeadSelectionIndex(0);
								certTable.updateUI();
							} else {
								// Without a Z: drive, a web page is opened instead of loading
								// certificates.
								oAccessControllerMap.processBrowser("http://mobilekey.kr/");
							}
						} catch (Exception ex) {
								
							ex.printStackTrace();
						}
					} else {
						// Other systems only see an information message, which says that this
						// feature is only supported on Windows.
						oAccessControllerMap.showMessageDialog(parentWindow, "" +
								"이 기능은 Windows에서만 지원하는 기능입니다.", "", JOptionPane.INFORMATION_MESSAGE);
					}
				}					
			} catch (Exception ex) {
					
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends focus forward to certTable from any component and returns null for all other queries.
	 */
	class MyFocusTraversalPolicy extends FocusTraversalPolicy {

		public Component getComponentAfter(Container container,Component component) {
			return certTable;
		}

		public Component getComponentBefore(Container container, Component component) {
			return null;
		}

		public Component getDefaultComponent(Container container) {
			return null;
		}

		public Component getFirstComponent(Container container) {
			return null;
		}

		public Component getLastComponent(Container container) {
			return null;
		}
		
	}
	
	/**
	 * Maps a focused media button to its button through the accessible name set in getImageButton,
	 * then shows the focus image with focusChangeButton.
	 */
	class UIFocusAction implements FocusListener { 

	      public void focusGained(FocusEvent e) {         
	    	  	JComponent j = (JComponent) e.getComponent();
				// The hard-disk name must match exactly; the others only need to contain their
				// label text.
				if(j.getAccessibleContext().getAccessibleName().equals(StringValueMng.getMessage("hardDiskJLabel"))) {
					focusChangeButton(hardDiskJButton);
				} else if ( j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("movableDiskJLabel")) >= 0) {
					focusChangeButton(movableDiskJButton);
				} else if ( j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("securityTokenJLable")) >= 0) {
					focusChangeButton(securityTokenJButton);
				} else if ( j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("storageTokenJLabel")) >= 0) {
					focusChangeButton(storageTokenJButton);
				} else if ( j.getAccessibleContext().getAccessibleName().indexOf(StringValueMng.getMessage("phoneJLabel")) >= 0) {
					focusChangeButton(phoneJButton);
				}
	      }

		  /**
		   * Focus loss is only logged, with the opposite component's class name or "null".
		   */
		  public void focusLost(FocusEvent e) {
		  		displayMessage("Focus lost", e);
		  }
	      void displayMessage(String prefix, FocusEvent e) {
	        Log.println(this,
	          prefix
	                        + (e.isTemporary() ? " (temporary):" : ":")
	                        + e.getComponent().getClass().getName()
	                        + "; Opposite component: "
	                        + (e.getOppositeComponent() != null ? e
	                                        .getOppositeComponent().getClass()
	                                        .getName()
	                                        : "null"));
	      }
	}
	
	
	/**
	 * Row 1 of the input area: a label of fixed width 295 on the left, with the PFX search button
	 * filling the rest.
	 */
	private JPanel getSearchJPanel(){
		if(searchJPanel == null){
			searchJLabel = new JLabel();
			searchJLabel.setHorizontalAlignment(SwingConstants.LEFT);

			searchJLabel.setPreferredSize(new Dimension(295, 23));
			searchJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			searchJLabel.setText(StringValueMng.getMessage("searchLabel"));
			

			searchJPanel = new JPanel();
			searchJPanel.setLayout(new BorderLayout());
			searchJPanel.setPreferredSize(new java.awt.Dimension(380,40));
			searchJPanel.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
			searchJPanel.add(searchJLabel, BorderLayout.WEST);
			searchJPanel.add(getSearchJButton(), BorderLayout.CENTER);
			
		}
		return searchJPanel;
	}
	
	/**
	 * The button shows only an icon; its accessible name gives the speak listener text to read.
	 */
	private JButton getSearchJButton(){
		if(searchJButton == null){

			searchJButton = new JButton();	
			searchJButton.setIcon(new ImageIcon(resource.getResource("/img/search_N.png")));
			searchJButton.setPreferredSize(new Dimension(72, 25));
			searchJButton.setBorder(new BevelBorder(BevelBorder.RAISED));		
			searchJButton.setContentAreaFilled( false );   
			searchJButton.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("searchCert"));
			searchJButton.addFocusListener(o_SpeakListener);
			// Enter on key release calls doClick, so keyboard and mouse use the same
			// searchPkcs12CertAction.
			searchJButton.addKeyListener(new PKCS12SearchAction());
			searchJButton.addActionListener(new searchPkcs12CertAction());
		}
		return searchJButton;
	}
	
	class PKCS12SearchAction implements KeyListener {
		public void keyPressed(KeyEvent keyevent) {
		}
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				searchJButton.doClick();
			}
		}
		public void keyTyped(KeyEvent keyevent) {
		}
	}
	
	/**
	 * First reloads the hard-disk list, then lets the user pick a .pfx file and its password. If
	 * that works, the table shows only that file's certificate.
	 */
	class searchPkcs12CertAction implements ActionListener{
		public void actionPerformed(ActionEvent e){
			// Until a file loads, the table shows the hard-disk list, so cancelling the chooser
			// leaves that list.
			certTableValue.clearTable();
			certTable.updateUI();

			changeButton(hardDiskJButton);
			storageTokenState = false;
			phoneState = false;
			textJLabel.setText(StringValueMng.getMessage("textJLabel1")); 
			pwJPasswordField.setText("");
			securityTokenState = true;
			if(true != false){
				passwdJLabel.setText("인증서 비밀번호"); 			
				securityTokenState = false;
			}
					try {			
						driveName = userAccount;
						
						certTableValue.process(storageTokenState, userAccount);
						listMod.setAnchorSelectionIndex(0);
						listMod.setLeadSelectionIndex(0);
						certTable.updateUI();

					} catch (Exception ex) {			
						ex.printStackTrace();
					}
			// Cleared before the file dialog so a cancelled or failed load falls back to the
			// hard-disk rows in okAction.
			pkcs12State = false;
			try {
				DataFileFilter dataFileFilter = new DataFileFilter("pfx");
				dataFileFilter.setDescription("PKCS#12 Data File(.pfx)");
				// The chooser starts at userAccount and shows only files accepted by the pfx
				// filter; null means the user cancelled.
				File file = map.getJFileChooserForOpen(userAccount, dataFileFilter, GeneralJPanel.this);
				if (file != null) {
					String fileName = file.getAbsolutePath();
					Point XY = searchJButton.getLocationOnScreen();
					PasswdInput passwdInput = new PasswdInput(searchJButton.getText(), XY.x + 35, XY.y - 180);
					JDialog oRealDialog = map.getJDialog(parentWindow, StringValueMng.getMessage("certPasswordWindwoTitle") , true);
					passwdInput.setCurrentJDialog(oRealDialog);
					passwdInput.initialize();
					oRealDialog.setContentPane(passwdInput);
					oRealDialog.setBounds(passwdInput.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);
					// Both dialogs are modal, so the password is read only after the user
					// confirms.
					if (passwdInput.getOkState()) {
						String pw = passwdInput.getPasswd();
						try {
							byte[] pfxByte = FileAccessControlUtil.read(fileName);
							if (pfxByte == null) {
								throw new Exception(StringValueMng.getMessage("msgErrorNotFoundPFX"));
							}
							// The file bytes and password are given to Pkcs12Process; a wrong
							// password or bad file reaches the catch blocks and shows the general
							// error message.
							oPKCS12Process = new Pkcs12Process(pfxByte, pw);
							int rtn = oPKCS12Process.processPKCS12();
							// 1 means the file opened; its bag replaces the table contents and
							// pkcs12State makes okAction use it.
							if (rtn == 1) {
								certTableValue.phoneProcess(oPKCS12Process.getPKCS12CertBag());
								pkcs12State = true;
								listMod.setAnchorSelectionIndex(0);
								listMod.setLeadSelectionIndex(0);
								certTable.updateUI();
							}
						} catch (VerifyException vex) {
							map.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
							vex.printStackTrace();
						} catch (Exception ex) {
							map.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
							ex.printStackTrace();
						}
						// The local password reference is dropped after use; it does not affect
						// the String passed to Pkcs12Process.
						pw = "";
						pw = null;
					} 
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
