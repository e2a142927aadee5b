/*
 * Builds the Swing panel where the user picks a certificate storage medium, sees the certificates
 * found there in a table, views one, and enters its password before the owning window is closed.
 * Each media button, whether clicked or pressed with Enter, clears the table and sets the mode
 * flags passwordRequired, smartCardMode, phoneMode and pfxMode. It then refills certTableModel
 * from one of these sources: a directory, a removable drive picked from a popup, a token login, a
 * smart-card PIN, a phone import or a PFX file. Those flags later decide where
 * CertDialogController takes the certificate bag when showing or confirming. Mouse and keyboard
 * paths are written out twice, so a change to one handler normally needs the same change in its
 * twin. A successful confirm leaves password, certBag or pkcs11CertBag and passwordVerified for
 * callers to read through the public getters.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.CheckTokenException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11Exception;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;
import com.soltato.ui.certificate.CertTableModel;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.ExtensionFileFilter;
import com.soltato.ui.certificate.JUBIKeyImporter;
import com.soltato.ui.certificate.PfxImporter;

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
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

/**
 * 사용자 저장매체를 선택하고 사용자 저장매체에 존재하는 인증서목록을 테이블에 표시한다.
 * <p>이 클래스에서 스토리지에 대한 선택은 다음과 같다.</p>
 * <ul>
 * <li>하드디스크(hard disk)</li>
 * <li>이동식디스크(removable disk)</li>
 * <li>보안토큰(security token)</li>
 * <li>스마트카드(smart card)</li>
 * <li>휴대폰(phone)</li>
 * </ul>
 *
 */
public class CertManagerPanel extends JPanel {

	/**
	 * 테이블에 로드된 인증서에서 서명용 인증서가 존재하는 경우 서명용 인증서와 키쌍을 포함한다.
	 * 그렇지 않으면 암호용 인증서와 키쌍을 포함한다.
	 */
	private CertBag certBag;

    /**
     * 보안토큰에서 가져온 인증서 객체
     */
    private com.soltato.certstorage.pkcs11.PKCS11CertBag pkcs11CertBag;

	/**
	 * 보안토큰이 선택된 경우 true가 된다.
	 * true이면 인증서와 개인키를 보안토큰에서 읽는다.
	 */
	private boolean passwordRequired = false;

	/**
	 * 스마트카드가 선택된 경우 true가 된다.
	 * 인증서 목록을 읽을 때 사용된다.
	 */
	private boolean smartCardMode = false;
	
	/**
	 * Set by the phone button handlers and by the phone menu. While it is true, showCertificate
	 * and confirmPassword take the bag from phoneCertFetcher instead of the selected table row.
	 * Both methods test it before pfxMode, so it wins when both flags are true.
	 */
	private boolean phoneMode = false;
	
	/**
	 * True once the PFX search has loaded the chosen file's bag into the table. Certificate view and
	 * confirm then take the bag from pfxCertLoader.
	 */
	private boolean pfxMode = false; 
    

    /**
     * Becomes true only when confirmPassword opens a private key from a file bag or gets a token
     * bag with the entered PIN. cancel sets it back to false. Callers read it through
     * isPasswordVerified to tell a confirmed close from a cancelled one.
     */
    private boolean passwordVerified = false;
    /**
     * Id and display name returned by the token selection dialog. The security token handlers pass
     * them together to loginTokenWithDialog. A null id means no token was chosen, and then no
     * login is attempted.
     */
    private String selectedTokenId;
    private String selectedTokenLabel;

	/**
	 * PIN 번호를 필요로 하는 경우 PIN번호를 저장할 변수이다.
	 */
	private String pinNumber;

	/**
	 * 입력한 비밀번호 (인증서 비밀번호, 보안토큰 비밀번호)를 저장하는 멤버변수이다.
	 */
	private String password = null;

	/**
	 * OS 이름으로, OS에 따라서 사용자 저장매체를 검색하는데 사용한다.
	 */
	private String osName;

	/**
	 * 테이블을 기본적으로  채우고자하는 인증서 루트 디렉토리이다.
	 * 윈도우에서는 시스템 드라이브, 그 외에는 사용자 홈 디렉토리이다.
	 */
	private String defaultDirectory;

	/**
	 * 하드디스크나 이동식 디스크가 선택된 경우 선택된 드라이브 명칭을 가지고 있는다.
	 */
	private String selectedDrivePath;

	/**
	 * 부모로부터 전달받은 y좌표의 값으로, 자식 창을 그릴 때 사용된다.
	 */
	private int dialogY;

	/**
	 * 부모로부터 전달받은 x좌표의 값으로, 자식 창을 그릴 때 사용된다.
	 */
	private int dialogX;


	/**
	 * 테이블에 표시되는 값을 기록해 오는 데이터 객체
	 */
	private CertTableModel certTableModel;

    /**
     * 휴대폰에서 인증서를 가져오기 위한 객체
     */
    private JUBIKeyImporter phoneCertFetcher;
    
    
    /**
     * 파일에서 pfx파일을 가져오는 객체
     */
    private PfxImporter pfxCertLoader;


	/**
	 * 드라이브를 디스플레이하기 위한 팝업 메뉴
	 */
	private JPopupMenu popupMenu;

	/**
     * 테이블에서 인증서가 선택되는 경우 그 상태를 가지고 있는 객체
     */
    private ListSelectionModel selectionModel;



    /**
     * Window that hosts this panel. It is the parent of every modal dialog opened here, the window
     * keyboard security is started and stopped on, and the window disposed by a successful confirm
     * or by cancel.
     */
    private Window ownerWindow = null;
    private ResourceStorage resourceStorage;
    private Parameters parameters;
    private KeyboardSecurity keyboardSecurity;
    /**
     * Shared singleton used for the OS name, file listings and roots, file existence checks, modal
     * dialogs, the file chooser, message boxes and opening a browser.
     */
    private AccessControllerMapHandler accessControllerMapHandler = AccessControllerMapHandler.getInstance();
    AccessControllerMap accessControllerMap = accessControllerMapHandler.getAccessControllerMap();
    
    /**
     * Accessibility listener supplied by the constructor. It is attached to buttons, the table,
     * the password field, popups and menu items, and speak is called on it to announce status and
     * error messages.
     */
    ComponentAccessibilityListener focusHandler;


    /**
     * Containers and controls built by the get... methods below. Most of them create their
     * component on the first call and return the same instance afterwards, so getMainPanel, called
     * from the constructor, fixes the build order.
     */
    private JPanel mainPanel = null;
    private JPanel centerPanel = null;
    private JPanel logoPanel = null;
    private JPanel radioPanel = null;
    private JPanel buttonPanel = null;
    private JPanel listPanel = null;
    private JPanel passwordRowPanel = null;
    private JPanel tablePanel = null;
    private JPanel passwordSpacerPanel = null;
    private JPanel spacerPanel = null;
    private JPanel diskPanel = null;
    private JPanel tokenPanel = null;
    private JPanel smartCardPanel = null;
    private JPanel phonePanel = null;
    private JPanel searchPanel = null;
    private JLabel searchLabel = null;
    private JButton searchButton = null;
    private JLabel messageLabel = null;
    private JLabel passwordLabel = null;
    private JScrollPane tableScrollPane = null;
    private JPasswordField passwordField = null;
    private JTable certTable = null;
    private JButton hardDiskButton = null;
    private JButton movableDiskButton = null;
    private JButton securityTokenButton = null;
    private JButton smartCardButton = null;
    private JButton phoneButton = null;
    private JButton okButton = null;
    private JButton certAuthButton = null;
    private JButton cancelButton = null;
    
    

    

    
    /**
     * 생성자
     * @param dialogX 상위창에서 전달받은 X좌표
     * @param dialogY 상위창에서 전달받은 Y좌표
     * @param window 상위창 참조 객체
     */
    public CertManagerPanel( int dialogX, int dialogY, Window window, KeyboardSecurity keyboardSecurity_obj, ComponentAccessibilityListener focusListnener ){
    	// Owner, origin, keyboard security and focus handler are stored before getMainPanel runs.
    	// The builders it reaches read them: createMediaButton and createButton attach
    	// focusHandler, and getPasswordField decides from keyboardSecurity whether to add
    	// PasswordFocusListener.
    	ownerWindow = window;
    	this.dialogX = dialogX;
    	this.dialogY = dialogY;
    	keyboardSecurity = keyboardSecurity_obj;
    	focusHandler = focusListnener;

    	Log.println(this, "===========================================oKeyboardSecurity" + keyboardSecurity);

    	// Every OS test in this class is a substring search on this name, so "Windows", "Linux",
    	// "Solaris" and "Mac" anywhere in it select the matching branch.
    	osName = accessControllerMap.getOsName();	Log.println(CertManagerPanel.class, "os Name(CertManagerWindow) : " + osName);
    	AccessControllerMap miniAccessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
    	// The default root starts as the user home. It is replaced by the system drive when the OS
    	// name contains "Windows", so hard-disk loading and the file chooser start at, for
    	// example, the system drive on Windows and the home directory elsewhere.
    	defaultDirectory = miniAccessControllerMap.getUserHome();
    	if ( osName.indexOf("Windows") > -1 ){
	    	defaultDirectory = miniAccessControllerMap.getSystemDrive();
	    }

        Log.println(CertManagerPanel.class, "CertManagerWindow : " + defaultDirectory);

    	// Both singletons must be set before getMainPanel. Every icon is loaded through
    	// resourceStorage, and createMediaButton asks parameters whether each storage type is
    	// enabled.
    	resourceStorage = ResourceStorage.getInstance();
    	parameters = Parameters.getInstance();
		//패널의 기본 배치관리자를 보더레이아웃으로 설정
		this.setLayout ( new BorderLayout () );

		//패널의 테두리를 설정
		this.setBorder ( BorderFactory.createEmptyBorder(0, 0, 0, 0) );

		//패널의 크기를 설정
		this.setSize(370, 460);

		//--------------------------------------------------로고,디스크선택패널--------------------------------------
		this.add(getMainPanel(), BorderLayout.NORTH);

    }

    /**
     * Requests focus only within the focused window and does not bring it to the front. When
     * keyboard security exists, PasswordFocusListener reacts to the gained focus by starting it.
     */
    protected final void focusPasswordField() {
    	passwordField.requestFocusInWindow();
    }

    /**
     * Bag of the row last selected, viewed or confirmed on file media. In phone or PFX mode it is
     * the importer's bag instead. It stays null until one of those handlers sets it.
     */
    public final CertBag getCertBag() {
    	return certBag;
    }

    /**
     * Set only by a token confirm in which getTokenCertBag returns. It keeps the value of an
     * earlier successful token confirm otherwise.
     */
    public final PKCS11CertBag getPkcs11CertBag() {
    	return pkcs11CertBag;
    }

    /**
     * Text taken at the last confirm, after keyboard security processed it. Every token confirm
     * failure sets it back to null, and file-media failures leave the text as read.
     */
    public final String getPassword() {
    	return password;
    }

    public final void setPassword(String password) {
    	this.password = password;
    }

    /**
     * True while the security token medium is active. Viewing then reads the certificate with
     * readTokenCert, and confirming opens a token bag with the entered PIN instead of trying file
     * keys.
     */
    public final boolean isPasswordRequired() {
    	return passwordRequired;
    }

    public final boolean isSmartCardMode() {
    	return smartCardMode;
    }

    public final boolean isPasswordVerified() {
    	return passwordVerified;
    }

    /**
     * Only calls logoutToken on the table model. No reload or repaint happens here.
     */
    protected final void refreshCertTable() {
    	certTableModel.logoutToken();
    }

    /**
     * 하드디스크를 선택한 상태로 인증서 테이블을 다시 채운다.
     */
    protected final void initCertTable() {
    	// Clears the smart-card, phone and PFX flags, so later view and confirm calls read bags
    	// from the table rows again.
    	smartCardMode = false;
    	phoneMode = false;
    	pfxMode = false;
    	messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
    	passwordField.setText("");
    	// The label and the flag are reset only when a token session was active. Otherwise the
    	// label keeps whatever text it currently shows.
    	if ( passwordRequired ){
    		passwordLabel.setText("인증서 비밀번호");
    		passwordRequired = false;
    	}
    	try {
    		// This path is also written to the log by confirmPassword when the password is wrong,
    		// so it has to track the loaded location.
    		selectedDrivePath = defaultDirectory;
    		updateMediaButtonIcons(hardDiskButton);
    		// smartCardMode is false here, so the second argument is a directory root rather than
    		// a PIN.
    		certTableModel.loadCertStores( smartCardMode, defaultDirectory );
    		// Puts the keyboard anchor and lead on the first row, so arrow-key navigation starts
    		// there after the reload.
    		selectionModel.setAnchorSelectionIndex(0);
    		selectionModel.setLeadSelectionIndex(0);
    		certTable.updateUI();
    	} catch (Exception e) {
    		Log.println(this, "cert Table init is fail! " + e.getMessage());
    	}
    }

    /**
     * Built once: the logo fills the top and centerPanel, holding the media, table and buttons,
     * fills the rest.
     */
    private JPanel getMainPanel() {
		if ( mainPanel == null ){
			mainPanel = new JPanel();
			mainPanel.setLayout ( new BorderLayout ( 10, 5) );
			mainPanel.setSize ( 388, 460 );
			mainPanel.setBorder ( BorderFactory.createEmptyBorder (0, 0, 0, 0) );

			mainPanel.add( getLogoPanel(), BorderLayout.NORTH);

			mainPanel.add(getCenterPanel(), BorderLayout.CENTER);

		}
		return mainPanel;
	}

    /**
     * Built once, with three bands: media choice at the top, list and password in the middle, and
     * action buttons at the bottom.
     */
    private JPanel getCenterPanel() {
		if ( centerPanel == null ){
			centerPanel = new JPanel();
			centerPanel.setLayout ( new BorderLayout ( 20, 10) );
			centerPanel.setBorder ( BorderFactory.createEmptyBorder (0, 7, 10, 7) );
			centerPanel.setPreferredSize( new Dimension ( 388, 375) );

			//JPanel을 패널에 붙인다.
			centerPanel.add( getRadioPanel(), BorderLayout.NORTH);

			centerPanel.add( getListPanel(), BorderLayout.CENTER );

			centerPanel.add( getButtonPanel(), BorderLayout.SOUTH);
		}
		return centerPanel;
	}

 	/**
 	 * Uses client_main1.png when that resource exists and falls back to client_main.png otherwise.
 	 */
 	private JPanel getLogoPanel() {
		if ( logoPanel == null ){
			logoPanel = new JPanel();

			//패널에 추가되는 이미지를 정의하고 추가시킨다.
			String imagePath = "/img/client_main.png";
			if ( resourceStorage.getResource("/img/client_main1.png") != null )
				imagePath = "/img/client_main1.png";
			ImageIcon logoImage = new ImageIcon ( resourceStorage.getResource(imagePath) );
			JLabel logoImageLabel = new JLabel ( logoImage );
			logoPanel.add ( logoImageLabel );
		}
		return logoPanel;
	}

 	/**
 	 * Places the five media panels in one row. gridx 0 is the removable disk, 1 the security
 	 * token, 2 the smart card, 3 the hard disk and 4 the phone. The gbc numbers run opposite to
 	 * gridx, so gbc4 is the leftmost cell.
 	 */
 	private JPanel getRadioPanel() {
		if ( radioPanel == null ){
			GridBagConstraints gbc0 = new GridBagConstraints();
			gbc0.gridx = 4; gbc0.gridy = 0;	  gbc0.insets = new Insets ( 0, 4, 0, 0 );

	    	GridBagConstraints gbc1 = new GridBagConstraints();
	    	gbc1.gridx = 3; gbc1.gridy = 0;   gbc1.insets = new Insets ( 0, 4, 0, 4 );

            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridx = 2; gbc2.gridy = 0;   gbc2.insets = new Insets ( 0, 4, 0, 4 );

            GridBagConstraints gbc3 = new GridBagConstraints();
            gbc3.gridx = 1; gbc3.gridy = 0;   gbc3.insets = new Insets ( 0, 4, 0, 4 );

            GridBagConstraints gbc4 = new GridBagConstraints();
            gbc4.gridx = 0; gbc4.gridy = 0;   gbc4.insets = new Insets ( 0, 0, 0, 4 );


			radioPanel = new JPanel();
			radioPanel.setLayout ( new GridBagLayout () );

			// Titled, lowered etched border whose caption and font come from StringValueMng.
			radioPanel.setBorder(
			         BorderFactory.
			         createTitledBorder(
			                 BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
			                 StringValueMng.getMessage("chooseRadioButtonJPanel"),
			                 TitledBorder.DEFAULT_JUSTIFICATION,
			                 TitledBorder.DEFAULT_POSITION,
			                 new java.awt.Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12),
			                 Color.black
			         )
			 );


			radioPanel.setPreferredSize( new Dimension( 350, 100 ) );

			// Each get...Panel call creates its button first, so every button field is non-null by
			// the time the listeners below are attached.
			radioPanel.add ( getDiskPanel(), gbc4);

			radioPanel.add ( getTokenPanel(), gbc3);

			radioPanel.add ( getSmartCardPanel(), gbc2);

			radioPanel.add ( getHardDiskPanel(), gbc1);

			radioPanel.add ( getPhonePanel(), gbc0 );
			//이미지 버튼 클릭 이벤트를 제어할 리스너 객체를 등록한다.
	        hardDiskButton.addActionListener ( new HardDiskListener() );
	        // Action listeners handle clicks and the button's own activation keys. Enter is
	        // handled separately by the key listeners added in createMediaButton.
	        movableDiskButton.addActionListener( new MovableDiskListener());
	        securityTokenButton.addActionListener( new SecurityTokenListener());
	        smartCardButton.addActionListener( new SmartCardListener());
	        phoneButton.addActionListener( new PhoneListener());

	        //각 버튼에 마우스 모션 리스너를 등록한다.
	        hardDiskButton.addMouseMotionListener( new ButtonToolTipListener(hardDiskButton, StringValueMng.getMessage("hardDiskJLabel")) );
	        // Each tooltip is set on every mouse move over its button, with the same label text as
	        // the accessible name.
	        movableDiskButton.addMouseMotionListener(new ButtonToolTipListener(movableDiskButton, StringValueMng.getMessage("movableDiskJLabel")));
	        securityTokenButton.addMouseMotionListener(new ButtonToolTipListener(securityTokenButton, StringValueMng.getMessage("securityTokenJLable")));
	        smartCardButton.addMouseMotionListener(new ButtonToolTipListener(smartCardButton, StringValueMng.getMessage("storageTokenJLabel")));
	        phoneButton.addMouseMotionListener(new ButtonToolTipListener(phoneButton, StringValueMng.getMessage("phoneJLabel")));
		}
		return radioPanel;
	}

 	/**
 	 * createMediaButton builds only when the field is null, so repeated calls return the existing
 	 * button unchanged.
 	 */
 	private JButton getHardDiskButton() {
		hardDiskButton = createMediaButton(hardDiskButton, "bnt4", StringValueMng.getMessage("hardDiskJLabel"), new HardDiskKeyListener(), Parameters.STORAGE_TYPE_DISK);
		return hardDiskButton;
	}

 	private JButton getMovableDiskButton() {
		movableDiskButton = createMediaButton(movableDiskButton, "bnt1", StringValueMng.getMessage("movableDiskJLabel"), new MovableDiskKeyListener(), Parameters.STORAGE_TYPE_REMOVABLEDISK);
		return movableDiskButton;
	}

 	/**
 	 * Same lazy creation as the other media buttons. updateUI reinstalls the look-and-feel
 	 * delegate on every call.
 	 */
 	private JButton getSecurityTokenButton() {
		securityTokenButton = createMediaButton(securityTokenButton, "bnt2", StringValueMng.getMessage("securityTokenJLable"), new SecurityTokenKeyListener(), Parameters.STORAGE_TYPE_PKCS11TOKEN);
		securityTokenButton.updateUI();
		return securityTokenButton;
	}

 	private JButton getSmartCardButton() {
		smartCardButton = createMediaButton(smartCardButton, "bnt3", StringValueMng.getMessage("storageTokenJLabel"), new SmartCardKeyListener(), Parameters.STORAGE_TYPE_SMARTCARD);
		return smartCardButton;
	}

	private JButton getPhoneButton() {
		phoneButton = createMediaButton(phoneButton, "bnt5", StringValueMng.getMessage("phoneJLabel"), new PhoneKeyListener(), Parameters.STORAGE_TYPE_PHONE);
		phoneButton.updateUI();
		return phoneButton;
	}

	/**
	 * wrapButtonInPanel builds only when diskPanel is still null, otherwise it returns the stored
	 * panel.
	 */
	private JPanel getDiskPanel() {
		diskPanel = wrapButtonInPanel(diskPanel, getMovableDiskButton());
		return diskPanel;
	}

	/**
	 * Passes null every time, so each call builds a new wrapper. It is called only once, from
	 * getRadioPanel.
	 */
	private JPanel getHardDiskPanel() {
		return wrapButtonInPanel(null, getHardDiskButton());
	}

	private JPanel getTokenPanel() {
		tokenPanel = wrapButtonInPanel(tokenPanel, getSecurityTokenButton());
		return tokenPanel;
	}

	private JPanel getSmartCardPanel() {
		smartCardPanel = wrapButtonInPanel(smartCardPanel, getSmartCardButton());
		return smartCardPanel;
	}

	private JPanel getPhonePanel() {
		phonePanel = wrapButtonInPanel(phonePanel, getPhoneButton());
		return phonePanel;
	}


	/**
	 * OK sits at gridx 0, Cancel at 1 and certificate view at 2. The constraint variable numbers
	 * do not follow that order, so check gridx when rearranging the buttons.
	 */
	private JPanel getButtonPanel() {
		if ( buttonPanel == null ){
			GridBagConstraints gbc0 = new GridBagConstraints();
			gbc0.gridx = 2; gbc0.ipadx = 47; gbc0.ipady = 10; gbc0.gridy = 0;
			GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.gridx = 1; gbc1.ipadx = 46; gbc1.ipady = 10;   gbc1.gridy = 0;
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = 0; gbc2.ipadx = 46; gbc2.ipady = 10;   gbc2.gridy = 0;

			buttonPanel = new JPanel();
			buttonPanel.setLayout ( new GridBagLayout() );
			buttonPanel.setBorder ( BorderFactory.createEmptyBorder(0, 0, 7, 0) );
			buttonPanel.setPreferredSize( new Dimension (388, 45) );
			buttonPanel.add( getOkButton(), gbc2 );
			buttonPanel.add( getCertAuthButton(), gbc0 );
			buttonPanel.add( getCancelButton(), gbc1 );
		}
		return buttonPanel;
	}


	/**
	 * The table goes in row 0, the search row in 1 and the password row in 2. getTablePanel must
	 * run before getPasswordRowPanel, because getPasswordField reads certTable's selection.
	 */
	private JPanel getListPanel() {
		if ( listPanel == null ){
			GridBagConstraints gbc0 = new GridBagConstraints();
			gbc0.gridx = 0; gbc0.ipadx = 350; gbc0.ipady = 100; gbc0.gridwidth = 1; gbc0.gridy = 0;
			GridBagConstraints gbc1 = new GridBagConstraints();
			gbc1.fill = GridBagConstraints.BOTH;   gbc1.gridx = 0; gbc1.gridy = 1;
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.fill = GridBagConstraints.BOTH;   gbc2.gridx = 0; gbc2.gridy = 2;
			GridBagConstraints gbc3 = new GridBagConstraints();
			gbc3.fill = GridBagConstraints.BOTH;   gbc3.ipady = 10; gbc3.gridx = 0; gbc3.gridy = 3;

			listPanel = new JPanel();
			listPanel.setLayout( new GridBagLayout() );
			// 표지역
			listPanel.add ( getTablePanel(), gbc0 );

			// Search row: a label plus a button that starts the PFX import.
			listPanel.add(getSearchPanel(), gbc1);

			// 비밀번호 입력
			listPanel.add( getPasswordRowPanel(), gbc2 );

			// 에러메세지
			listPanel.add( getMessageLabel(), gbc3);
			listPanel.setBorder ( BorderFactory.createEmptyBorder(0, 0, 0, 0) );

			// getPasswordSpacerPanel adds messageLabel to itself, which moves the label out of
			// listPanel. Row 3 therefore ends up holding the spacer with the label inside it.
			listPanel.add( getPasswordSpacerPanel(), gbc3 );
		}
		return listPanel;
	}

	/**
	 * The scroll pane fills the panel in both directions, and the panel asks for 350 by 100
	 * pixels.
	 */
	private JPanel getTablePanel() {
		if ( tablePanel == null ){
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH; gbc.gridy = 0; gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.gridwidth = 2; gbc.gridx = 1;

			tablePanel = new JPanel();
			tablePanel.setLayout( new GridBagLayout() );
			tablePanel.add(getTableScrollPane(), gbc);
			tablePanel.setPreferredSize( new Dimension (350,100) );
		}
		return tablePanel;
	}

	/**
	 * Both scroll bars are made unfocusable so Tab moves from the table straight to the next
	 * control.
	 */
	private JScrollPane getTableScrollPane() {
		if ( tableScrollPane == null ){
			tableScrollPane = new JScrollPane( getCertTable() );
			tableScrollPane.setBorder ( BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED) );

            tableScrollPane.getVerticalScrollBar().setFocusable(false);
            tableScrollPane.getHorizontalScrollBar().setFocusable(false);

		}
		return tableScrollPane;
	}

	/**
	 * The model and table are created once. Everything after the null check runs on every call, so
	 * each extra call would register another full set of listeners. It is called once, from
	 * getTableScrollPane.
	 */
	private JTable getCertTable() {
		if ( certTable == null ){
			certTableModel = new CertTableModel();
			certTable = new JTable( certTableModel );
			certTable.getAccessibleContext().setAccessibleName("인증서");
			// The column is found by its header text. The message key col1 must match a column
			// name of the model, or getColumn throws IllegalArgumentException.
			certTable.getColumn( StringValueMng.getMessage("col1") ).setPreferredWidth(25);
			selectionModel = certTable.getSelectionModel();
			// Only one certificate can be selected at a time, and every handler reads just
			// getSelectedRow.
			selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			JTableHeader certTableHeader = certTable.getTableHeader();
			certTableHeader.setReorderingAllowed(false);
			certTable.setTableHeader(certTableHeader);
			certTable.setShowGrid(false);
		}
        selectionModel.setAnchorSelectionIndex(0);
        selectionModel.setLeadSelectionIndex(0);

        certTable.addMouseMotionListener( new TableToolTipListener());
        selectionModel.addListSelectionListener( new TableSelectionListener() );
        // Returning focus to the table resets the status text, empties the password and stops
        // keyboard security. It starts again when the password field regains focus.
        certTable.addFocusListener(new FocusAdapter(){
            public final void focusGained(FocusEvent e){
            	messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
            	passwordField.setText("");
    	        if(keyboardSecurity != null){
    	        	keyboardSecurity.stopKBS(ownerWindow);
    	        }
            }
        });

        // 인증서를 더블클릭하는 경우 그 인증서의 정보를 보여준다.
        certTable.addMouseListener( new TableDoubleClickListener() );

        // 탭 키와 Shift + 탭 키로 포커스를 이동한다.
        Set ck = new HashSet();
        // Plain Tab and Shift+Tab replace the table's traversal keys. By default JTable uses Tab
        // to move between cells, so without this focus would stay inside the table.
        Set ck2 = new HashSet();
        ck.add( KeyStroke.getKeyStroke(KeyEvent.VK_TAB,  0) );
        ck2.add( KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK) );
        certTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ck);
        certTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ck2);
        // Enter on key press opens the certificate view for the selected row.
        certTable.addKeyListener( new TableKeyListener() );


        //JTable 에 접근성 리스너 설정
        ComponentAccessibilityListener ta = new ComponentAccessibilityListener( certTable, selectionModel, "ROW" );
        // Announces row changes for accessibility. A second listener on the column selection
        // model, added next, announces column changes.
        selectionModel.addListSelectionListener( ta );

        ListSelectionModel tColm = certTable.getColumnModel().getSelectionModel();
        tColm.addListSelectionListener( new ComponentAccessibilityListener( certTable, tColm, "COL" ) );

        // 포커스 수신을 위한 리스너 추가
        certTable.addFocusListener( focusHandler );


        // 엔터 키를 "moveSelectionTo" 액션에 연결한다.
        KeyStroke enterKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        // Enter is mapped in the focused input map to the action key moveSelectionTo, replacing
        // the table's own Enter binding. TableKeyListener reacts to the same key separately.
        InputMap inputMap2 = certTable.getInputMap( JComponent.WHEN_FOCUSED );

        inputMap2.put( enterKeyStroke, "moveSelectionTo" );

		return certTable;
	}

	/**
	 * Built once: the label keeps a fixed 295-pixel width on the west, and the search button takes
	 * the remaining center.
	 */
	private JPanel getSearchPanel() {
		if ( searchPanel == null ){
			searchLabel = new JLabel();
			searchLabel.setHorizontalAlignment( SwingConstants.LEFT );
			searchLabel.setPreferredSize( new Dimension(295, 23) );
			searchLabel.setFont( new java.awt.Font( StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			searchLabel.setText(StringValueMng.getMessage("searchLabel"));

			searchPanel = new JPanel();
			searchPanel.setLayout( new BorderLayout() );
			searchPanel.setPreferredSize( new Dimension( 380, 40 ) );
			searchPanel.setBorder( BorderFactory.createEmptyBorder( 3,0,0,0 ));
			searchPanel.add ( searchLabel, BorderLayout.WEST );
			searchPanel.add ( getSearchButton(), BorderLayout.CENTER );
		}
		return searchPanel;
	}

	/**
	 * Icon-only button. Enter on key release goes through SearchKeyListener to doClick, which runs
	 * PfxImportListener.
	 */
	private JButton getSearchButton() {
		if ( searchButton == null ){
			searchButton = new JButton();
			searchButton.setIcon ( new ImageIcon (resourceStorage.getResource("/img/search_N.png")) );
			searchButton.setPreferredSize ( new Dimension (72,25) );
			searchButton.setBorder( new BevelBorder(javax.swing.border.BevelBorder.RAISED) );
			searchButton.setContentAreaFilled(false);
			searchButton.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("searchCert"));
			searchButton.addFocusListener( focusHandler );
			searchButton.addKeyListener( new SearchKeyListener() );
			searchButton.addActionListener( new PfxImportListener() );
		}
		return searchButton;
	}

	/**
	 * Built once: the label on the west, and the password field stretched over the rest.
	 */
	private JPanel getPasswordRowPanel() {
		if ( passwordRowPanel == null ){
			passwordRowPanel = new JPanel();
			passwordRowPanel.setPreferredSize( new Dimension(350,30) );
			passwordRowPanel.setLayout( new BorderLayout() );
			passwordRowPanel.setBorder( BorderFactory.createEmptyBorder( 4,0,3,0 ));
			passwordRowPanel.add( getPasswordLabel(), BorderLayout.WEST);
			passwordRowPanel.add( getPasswordField(), BorderLayout.CENTER );
		}
		return passwordRowPanel;
	}

	private JLabel getPasswordLabel() {
		if ( passwordLabel == null ){
			passwordLabel = new JLabel();
			passwordLabel.setText(StringValueMng.getMessage("passwdJLabel"));
			passwordLabel.setHorizontalAlignment( SwingConstants.LEFT );
			passwordLabel.setFont( new java.awt.Font( StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			passwordLabel.setHorizontalTextPosition( SwingConstants.TRAILING );
			passwordLabel.setPreferredSize( new Dimension(110,23) );
		}
		return passwordLabel;
	}

	/**
	 * The field is built once. The key listener, accessibility name and focusHandler below are
	 * added on every call. Editability is set here from the selection at build time, and
	 * TableSelectionListener keeps it in step afterwards.
	 */
	private JPasswordField getPasswordField() {
		if ( passwordField == null ){
			passwordField = new JPasswordField();
			passwordField.setBorder( BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED) );
			passwordField.grabFocus();
			passwordField.addMouseListener( new PasswordMouseListener() );
			// PasswordFocusListener is added only when keyboard security exists, and it starts
			// keyboard security each time the field gains focus.
			if( keyboardSecurity != null ){
	        	Log.println(this, "oKeyboardSecurity is not null!" );
	        	passwordField.addFocusListener( new PasswordFocusListener() );
	        }

		}
		passwordField.updateUI();
		passwordField.addKeyListener ( new PasswordKeyListener() );

		//선택된 인증서가 없는 경우 비밀번호를 설정하지 못하도록  수정함.
        if(  certTable.getSelectedRow() >= 0  ){
            passwordField.setEditable(true);
        }else{
            passwordField.setEditable(false);
        }

		//접근성 설정
		passwordField.getAccessibleContext().setAccessibleName( StringValueMng.getMessage("passwdJLabelDesc") );
	   	passwordField.addFocusListener(focusHandler);

		return passwordField;
	}

 	/**
 	 * Built once. It becomes messageLabel's parent, so messageLabel is shown inside this 350 by 40
 	 * panel.
 	 */
 	private JPanel getPasswordSpacerPanel() {
		if ( passwordSpacerPanel == null ){
			passwordSpacerPanel = new JPanel();
			passwordSpacerPanel.setPreferredSize( new Dimension (350, 40) );
			passwordSpacerPanel.add( getMessageLabel() );
		}
		return passwordSpacerPanel;
	}
	
	/**
	 * Icons follow imgName: _01 normal, _03 on rollover and on focus, and _02 when selected (see
	 * updateMediaButtonIcons and ButtonFocusListener). Listeners and the enabled state are set
	 * only when the button is first built.
	 */
	private JButton createMediaButton(JButton button, String imgName, String tip, KeyListener mdl, String mediaType){
		if ( button == null ){
			button = new JButton();
			button.setIcon ( new ImageIcon (resourceStorage.getResource("/img/" + imgName + "_01.png")) );
			button.setRolloverIcon( new ImageIcon(resourceStorage.getResource("/img/" + imgName + "_03.png")) ); //마우스가 올라갔을 때만 보여지는 아이콘
			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.getAccessibleContext().setAccessibleName(tip);
			button.addFocusListener( new ButtonFocusListener() );
			button.addFocusListener( focusHandler );
			button.addKeyListener( mdl );
			// A storage type not allowed by the launch parameters leaves its button disabled, so
			// its action listener is never fired.
			if (!parameters.getStorageType(mediaType)){
				button.setEnabled(false);
			}
		}
		return button;
	}
	
	/**
	 * Shared look of the OK, view and cancel buttons. The text doubles as the accessible name, and
	 * the key listener supplies the Enter behaviour.
	 */
	private JButton createButton(JButton button, String text, KeyListener kl){
		if ( button == null ){
			button = new JButton();
			button.setHorizontalAlignment(SwingConstants.CENTER);
			button.setText(text);
			button.setPreferredSize( new java.awt.Dimension( 78, 20 ) );
			button.setFont( new Font( StringValueMng.getMessage("stringFont" ), java.awt.Font.PLAIN, 13) );
			button.setBorder( new BevelBorder(javax.swing.border.BevelBorder.RAISED) );
			button.setContentAreaFilled(false);
			//접근성 설정
			button.getAccessibleContext().setAccessibleName(text);
		    button.addFocusListener(focusHandler);
		    button.addKeyListener(kl);
		}
		return button;
	}

 	/**
 	 * createButton builds once, but an action listener is added on every call. getOkButton is
 	 * called once, from getButtonPanel.
 	 */
 	private JButton getOkButton() {
		okButton = createButton(okButton, StringValueMng.getMessage("okButton"), new OkKeyListener());
		okButton.addActionListener( new OkListener() );
		return okButton;
	}

 	/**
 	 * Same pattern as getOkButton: the view button and its Enter key listener both call
 	 * showCertificate.
 	 */
 	private JButton getCertAuthButton() {
		certAuthButton = createButton(certAuthButton, StringValueMng.getMessage("certAuthJButton"), new CertViewKeyListener());
		certAuthButton.addActionListener( new CertViewListener() );
		return certAuthButton;
	}

 	/**
 	 * Same pattern. Both the click and the Enter key path end in CertDialogController.cancel.
 	 */
 	private JButton getCancelButton() {
		cancelButton = createButton(cancelButton, StringValueMng.getMessage("cancleButton"), new CancelKeyListener());
        cancelButton.addActionListener( new CancelListener() );
		return cancelButton;
	}

 	/**
 	 * Single status line of the panel. It starts with textJLabel1, and the handlers overwrite it
 	 * with error texts or reset it to textJLabel1.
 	 */
 	private JLabel getMessageLabel() {
 		if ( messageLabel == null ){
			messageLabel = new JLabel();
			messageLabel.setText ( StringValueMng.getMessage("textJLabel1") );
			messageLabel.setHorizontalAlignment( SwingConstants.LEFT );
			messageLabel.setBorder( new SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED) );
			messageLabel.setFont( new java.awt.Font( StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			messageLabel.setPreferredSize( new java.awt.Dimension( 375, 23 ) );
	    }
 		return messageLabel;
	}

 	/**
 	 * Static helper that wraps a button in a 62 by 62 transparent panel. A non-null panel is
 	 * returned unchanged, without adding the button again.
 	 */
 	private static JPanel wrapButtonInPanel(JPanel panel, JButton button){
 		if ( panel == null ){
 			panel = new JPanel();
 			panel.setLayout ( new BorderLayout () );
 			panel.setPreferredSize( new Dimension(62, 62) );
 			panel.add ( button, BorderLayout.CENTER );
 			panel.setOpaque(false);
 		}
 		return panel;
 	}

 	/**
 	 * 유닉스 계열에서 NPKI 디렉토리를 가진 이동식 드라이브 목록을 구한다.
 	 */
 	private File[] getRemovableDriveRoots() {
 		// An OS name with neither Solaris nor Linux scans /Volumes. Solaris and Linux scan /media
 		// and then /mnt. Each entry is the NPKI directory itself, for example /media/usb/NPKI, and
 		// not the mount root.
 		Vector drives;
 		File[] files;
 		if ( osName.indexOf("Solaris") <= -1 && osName.indexOf("Linux") <= -1 ){
 			drives = findNpkiDirectories(new File("/Volumes"));
 			files = new File[drives.size()];
 		}else{
 			drives = findNpkiDirectories(new File("/media"));
 			Vector mntDrives = findNpkiDirectories(new File("/mnt"));
 			drives.addAll(mntDrives);
 			files = new File[drives.size()];
 		}
 		// Copies in Vector order, so /media results come before /mnt results.
 		for ( int index = 0; index < files.length; index++ ){
 			files[index] = (File) drives.get(index);
 		}
 		return files;
 	}

 	/**
 	 * 주어진 디렉토리의 하위 디렉토리 중 NPKI 디렉토리가 존재하는 것만 모은다.
 	 */
 	private Vector findNpkiDirectories(File directory) {
 		// Each listed entry is replaced by its own path plus "/NPKI", and only the paths that
 		// exist are kept. For example, listing /Volumes gives /Volumes/USB, which is then tested
 		// as /Volumes/USB/NPKI. Only direct children are checked.
 		Vector npkiDirectories = new Vector();
 		File[] fileList = accessControllerMap.getFileList(directory);
 		for ( int index = 0; index < fileList.length; index++ ){
 			fileList[index] = new File(fileList[index].getAbsolutePath() + "/NPKI");
 			boolean fileExist;
 			if ( fileExist = accessControllerMap.getFileExist(fileList[index].getAbsolutePath()) ){
 				npkiDirectories.addElement(fileList[index]);
 			}
 		}
 		return npkiDirectories;
 	}

 	/**
 	 * 드라이브 목록에서 기본 디렉토리의 드라이브를 제외한다.
 	 */
 	private File[] excludeCurrentRoot(File[] roots) {
 		// The result has one slot fewer than the input, so the input must contain the default root
 		// exactly once. For example, roots C:\, D:\ and E:\ with defaultDirectory C: give D:\ and
 		// E:\. An empty input gives an empty array.
 		if ( roots.length > 0 ){
 			File[] drives = new File[roots.length - 1];
 			int count = 0;
 			for ( int index = 0; index < roots.length; index++ ){
 				// Compared as text with a backslash appended, so defaultDirectory must not end in
 				// one. For example, "C:" matches the root "C:\".
 				if ( !roots[index].toString().equals(defaultDirectory + "\\") ){
 					drives[count] = roots[index];
 					count++;
 				}
 			}
 			return drives;
 		}
 		return new File[0];
 	}

 	/**
 	 * 선택된 저장매체 버튼만 선택 아이콘으로 표시한다.
 	 */
 	private void updateMediaButtonIcons(JButton selectedButton) {
 		// For each of the five buttons, the _02 icon and a selected state are set when it equals
 		// the argument, and _01 and unselected otherwise. confirmPassword later reads
 		// hardDiskButton's selected state to name the medium in its log line.
 		if ( selectedButton.equals(movableDiskButton) ){
 			movableDiskButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt1_02.png")) );
 			movableDiskButton.setSelected(true);
 		}else{
 			movableDiskButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")) );
 			movableDiskButton.setSelected(false);
 		}
 		if ( selectedButton.equals(securityTokenButton) ){
 			securityTokenButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt2_02.png")) );
 			securityTokenButton.setSelected(true);
 		}else{
 			securityTokenButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")) );
 			securityTokenButton.setSelected(false);
 		}
 		if ( selectedButton.equals(smartCardButton) ){
 			smartCardButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt3_02.png")) );
 			smartCardButton.setSelected(true);
 		}else{
 			smartCardButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")) );
 			smartCardButton.setSelected(false);
 		}
 		if ( selectedButton.equals(hardDiskButton) ){
 			hardDiskButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")) );
 			hardDiskButton.setSelected(true);
 		}else{
 			hardDiskButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt4_01.png")) );
 			hardDiskButton.setSelected(false);
 		}
 		if ( selectedButton.equals(phoneButton) ){
 			phoneButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt5_02.png")) );
 			phoneButton.setSelected(true);
 			// Returns early once the phone is the selected button. The other four buttons were
 			// already set to unselected above.
 			return;
 		}
 		phoneButton.setIcon( new ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")) );
 		phoneButton.setSelected(false);
 	}


    //------------------------------------------------------------------------------------------------------------//
    //																											  //
    //                  EVENT HANDLING PART                                                                       //
    //------------------------------------------------------------------------------------------------------------//

    // ========================================================================================== //
    /**
     * 인증서 선택시 그 인증서의 정보를 보여주는 이벤트 핸들러
     */
    final class TableDoubleClickListener extends MouseAdapter{
    	/**
    	 * Alias for the enclosing panel. The nested handlers reach its private fields through it.
    	 */
    	private CertManagerPanel owner = CertManagerPanel.this;

    	/**
    	 * Only a click count of exactly 2 opens the view. A third click in the same burst has
    	 * count 3 and is ignored.
    	 */
    	public final void mouseClicked(MouseEvent me) {
    		if (me.getClickCount() == 2) {
    			X509Certificate cert = null;
    			int selectedRow = owner.certTable.getSelectedRow();

    			try{
                    // 인증서 검증 결과 플래그를 초기화한다.
                    CertViewPanel.verifyAttempted = false;
                    // These flags are static on CertViewPanel and shared by every view. They are
                    // cleared before the modal dialog opens so the check after it reflects only
                    // this viewing.
                    CertViewPanel.verifyPassed = false;

                    // An empty table does nothing, and no message is set.
                    if(owner.certTableModel.getRowCount() != 0 ){
                        if( owner.certTable.getSelectedRow() > -1 ){
                            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                            // File-based media replace owner.certBag with the row's bag, and the
                            // signing certificate is preferred over the KM certificate. Tokens
                            // read the certificate directly and leave certBag untouched.
                            if( !owner.passwordRequired ){
                                try{
                                    //Read certificates from certificate files
                                    selectedRow = owner.certTable.getSelectedRow();
                                    owner.certBag = owner.certTableModel.getCertBag( selectedRow );
                                    if ( owner.certBag.getSignCert() != null )
                                        cert = owner.certBag.getSignCert();
                                    else
                                        cert = owner.certBag.getKMCert();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                try{
                                    //Read the certificates from security tokens
                                    selectedRow = owner.certTable.getSelectedRow();
                                    cert = owner.certTableModel.readTokenCert( selectedRow );
                                }catch(Exception e){
                                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                                    e.printStackTrace();
                                }
                            }

                            // The certificate can still be null when reading failed. The view
                            // opens 60 pixels right of and 30 pixels below the panel's origin.
                            CertViewPanel certView = new CertViewPanel( cert, owner.dialogX+60, owner.dialogY+30 );
                            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
                            JDialog certViewWindow = accessControllerMap.getJDialog(owner.ownerWindow,
                                            StringValueMng.getMessage("certViewWindowString"), true);
                            certView.setCurrentJDialog(certViewWindow);
                            certView.initialize();
                            certViewWindow.setContentPane(certView);
                            certViewWindow.setBounds(certView.getBounds());
                            certViewWindow.setResizable(false);
                            // The dialog is modal, so setVisible blocks until it closes, and the
                            // verification check below runs afterwards.
                            certViewWindow.setVisible(true);

                            //If the verification was performed and failed, replace the row icon
                            if ( CertViewPanel.verifyAttempted && ! CertViewPanel.verifyPassed) {
                                // On a verification that was attempted and failed, the icon in
                                // column 0 of the selected row is replaced with the image path
                                // chosen for that certificate.
                                owner.certTableModel.setValueAt( new ImageIcon(
                                                                            owner.resourceStorage.getResource(
                                                                                        CertificateDisplay.getDefaultImagePath(cert)
                                                                            ) ), owner.certTable.getSelectedRow(), 0);
                                owner.certTable.updateUI();
                            }
                        }else{
                            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                        }
                    }

    			}catch( BuildCertPathException e1 ){
    				// A chain-building failure is printed and shown as textJLabel7. Any other
    				// exception is only printed.
    				e1.printStackTrace();
    				owner.messageLabel.setText(StringValueMng.getMessage("textJLabel7"));
    			}catch( Exception e1 ){e1.printStackTrace();}
    			// Puts the anchor and lead back on the row captured before the dialog opened.
    			owner.selectionModel.setAnchorSelectionIndex(selectedRow);
                owner.selectionModel.setLeadSelectionIndex(selectedRow);
    		}
    	}
    }



    // ========================================================================================= //
    // 테이블에서 엔터 키를 누르면 선택된 인증서의 정보를 보여준다.
    final class TableKeyListener extends KeyAdapter{
     	/**
     	 * Enter twin of TableDoubleClickListener, fired on key press. It runs the same read, view
     	 * and icon-update steps.
     	 */
     	private CertManagerPanel owner = CertManagerPanel.this;
    	public final void keyTyped(KeyEvent ke){}
    	public final void keyPressed(KeyEvent ke){
    		// Only Enter reacts. keyTyped and keyReleased are empty.
    		if(ke.getKeyCode() == KeyEvent.VK_ENTER){
    			X509Certificate cert = null;
    			int selectedRow = owner.certTable.getSelectedRow();
    			try{

                    // 인증서 검증 결과 플래그를 초기화한다.
                    CertViewPanel.verifyAttempted = false;
                    // Same reset of the shared static verification flags as in the double-click
                    // path.
                    CertViewPanel.verifyPassed = false;

                    if(owner.certTableModel.getRowCount() != 0 ){
                        if( owner.certTable.getSelectedRow() > -1 ){
                            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                            if( !owner.passwordRequired ){
                                try{
                                    //Read certificates from certificate files
                                    selectedRow = owner.certTable.getSelectedRow();
                                    // File media: the row's bag becomes owner.certBag, and its
                                    // signing certificate is used when present, otherwise the KM
                                    // certificate.
                                    owner.certBag = owner.certTableModel.getCertBag( selectedRow );
                                    if ( owner.certBag.getSignCert() != null )
                                        cert = owner.certBag.getSignCert();
                                    else
                                        cert = owner.certBag.getKMCert();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }else{
                                try{
                                    //Read the certificates from security tokens
                                    selectedRow = owner.certTable.getSelectedRow();
                                    // Token media: the certificate is read from the token for this
                                    // row, and a failure shows textJLabel6 while the view still
                                    // opens.
                                    cert = owner.certTableModel.readTokenCert( selectedRow );
                                }catch(Exception e){
                                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                                    e.printStackTrace();
                                }
                            }


                            CertViewPanel certView = new CertViewPanel( cert, owner.dialogX+60, owner.dialogY+30 );
                            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
                            JDialog certViewWindow = accessControllerMap.getJDialog(owner.ownerWindow,
                                            StringValueMng.getMessage("certViewWindowString"), true);
                            certView.setCurrentJDialog(certViewWindow);
                            certView.initialize();
                            certViewWindow.setContentPane(certView);
                            certViewWindow.setBounds(certView.getBounds());
                            certViewWindow.setResizable(false);
                            // Modal, so the lines below run only after the view is closed.
                            certViewWindow.setVisible(true);


                            //If the verification was performed and failed, replace the row icon
                            if ( CertViewPanel.verifyAttempted && ! CertViewPanel.verifyPassed) {
                                // A verification that was attempted and failed swaps the row icon
                                // in column 0.
                                owner.certTableModel.setValueAt( new ImageIcon(
                                                                            owner.resourceStorage.getResource(
                                                                                        CertificateDisplay.getDefaultImagePath(cert)
                                                                            ) ), owner.certTable.getSelectedRow(), 0);
                                owner.certTable.updateUI();
                            }
                        }else{
                            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                        }
                    }

    			}catch( BuildCertPathException e1 ){
    				e1.printStackTrace();
    				owner.messageLabel.setText(StringValueMng.getMessage("textJLabel7"));
    			}catch( Exception e1 ){e1.printStackTrace();}
    			// Puts the anchor and lead back on the row captured at the start.
    			owner.selectionModel.setAnchorSelectionIndex(selectedRow);
                owner.selectionModel.setLeadSelectionIndex(selectedRow);
    		}
    	}
    	public final void keyReleased(KeyEvent ke){}
    }



    /**
     * Sets the table tooltip on every mouse move, using the text of the cell under the pointer.
     */
    final class TableToolTipListener extends MouseMotionAdapter{
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void mouseMoved(MouseEvent me) {
            owner.certTable.setToolTipText( getCertToolTip( me ) );
        }
        /**
         * A String cell becomes the tooltip. An icon cell fails the cast, and a point outside the
         * table gives index -1 and fails the lookup. Both cases leave null, which removes the
         * tooltip.
         */
        private String getCertToolTip( MouseEvent me ){
            Point p = me.getPoint();
            int rowIndex = owner.certTable.rowAtPoint(p);
            int colIndex = owner.certTable.columnAtPoint(p);
            String stringToolTip = null;
            try{

                stringToolTip = (String) owner.certTableModel.getValueAt(rowIndex, colIndex);
            }catch( Exception e ){

            }
            return stringToolTip;
        }
    }

    /**
     * Handles a drive chosen from the removable-disk popup, whether by click or by Enter on the
     * item itself.
     */
    final class MenuItemListener implements ActionListener, KeyListener {
    	private CertManagerPanel owner = CertManagerPanel.this;
    	public final void actionPerformed(ActionEvent ae){
    		selectDrive( (JMenuItem)ae.getSource() );
    	}
        public final void keyPressed(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
            	selectDrive( (JMenuItem)ke.getSource() );
            }
        }
        public final void keyReleased(KeyEvent ke){}
        public final void keyTyped(KeyEvent ke){}

        /**
         * Windows, Solaris and Linux pass the item text unchanged, for example "E:" or
         * "/media/usb". Mac drops the first 9 characters, the length of "/Volumes/", so
         * "/Volumes/USB" loads "USB". Any other OS loads nothing but still resets the selection
         * and focus.
         */
        private void selectDrive(JMenuItem jmenuItem) {
        	String path = jmenuItem.getText();
            try{

                if(owner.osName.indexOf("Windows") > -1){
                    owner.certTableModel.loadCertStores( owner.smartCardMode, path );
                    owner.selectedDrivePath = jmenuItem.getText();
                }else if( owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1 ){
                    owner.certTableModel.loadCertStores( owner.smartCardMode, path );
                    owner.selectedDrivePath = jmenuItem.getText();
                }else if( owner.osName.indexOf("Mac")> -1 ){
                    String temp = path;
                    owner.certTableModel.loadCertStores( owner.smartCardMode, temp.substring(9,temp.length()) );
                    owner.selectedDrivePath = temp.substring(9,temp.length());
                }
                // The table is reloaded, so the anchor and lead go back to the first row.
                owner.selectionModel.setAnchorSelectionIndex(0);
                owner.selectionModel.setLeadSelectionIndex(0);
                owner.certTable.updateUI();

            }catch(Exception e){
                e.printStackTrace();
            }
            // Focus returns to the table even when loading failed.
            owner.certTable.requestFocusInWindow();
        }
    }
    /**
     * The popup's Enter handler. The event source is the popup itself and not an item, so the path
     * is taken from the last text announced by focusHandler instead.
     */
    final class MenuKeyListener implements KeyListener {
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void keyPressed(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
        		ke.getSource();
                try{

                    if(owner.osName.indexOf("Windows") > -1){
                    	// Windows, Solaris and Linux use the announced text as the path. Mac drops
                    	// the first 9 characters, the "/Volumes/" prefix.
                    	owner.selectedDrivePath = owner.focusHandler.getLastText();
                        owner.certTableModel.loadCertStores( owner.smartCardMode, owner.focusHandler.getLastText() );
                    }else if( owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1 ){
                    	owner.selectedDrivePath = owner.focusHandler.getLastText();
                        owner.certTableModel.loadCertStores( owner.smartCardMode, owner.focusHandler.getLastText() );

                    }else if( owner.osName.indexOf("Mac")> -1 ){
                    	String temp = owner.focusHandler.getLastText();
                        owner.selectedDrivePath = temp.substring(9,temp.length());
                        owner.certTableModel.loadCertStores( owner.smartCardMode, temp.substring(9,temp.length()) );
                    }
                    Log.println(this, "==================");
                    // The popup is hidden and the removable disk is marked selected before focus
                    // moves to the table.
                    owner.popupMenu.setVisible(false);
                    owner.selectionModel.setAnchorSelectionIndex(0);
                    owner.selectionModel.setLeadSelectionIndex(0);
                    owner.certTable.updateUI();
                    owner.updateMediaButtonIcons( owner.movableDiskButton );
                    owner.certTable.requestFocusInWindow();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        public final void keyReleased(KeyEvent ke){}
        public final void keyTyped(KeyEvent ke){}
    }

    /**
     * Turns Enter, on key release, into a click on the search button, which runs
     * PfxImportListener.
     */
    final class SearchKeyListener implements KeyListener {
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void keyReleased(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
        		owner.searchButton.doClick();
            }
        }
        public final void keyPressed(KeyEvent ke) {}
        public final void keyTyped(KeyEvent ke) {}
    }

    /**
     * Highlights the focused media button. The button is identified by its accessible name: the
     * hard disk by exact equality, the others by substring.
     */
    final class ButtonFocusListener implements FocusListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void focusGained(FocusEvent e) {
        	JComponent c = (JComponent)e.getComponent();
        	String acc = c.getAccessibleContext().getAccessibleName();
        	//포커스를 받은 버튼만 강조 아이콘으로 표시한다.
        	if( acc.equals( StringValueMng.getMessage( "hardDiskJLabel" ) ) ){
	        	if( owner.hardDiskButton.equals( owner.movableDiskButton ) ){
	        		owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png") ) );
	        	} else {
	        		owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png") ) );
	        	}
	        	if( owner.hardDiskButton.equals( owner.securityTokenButton ) ){
	        		owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png" ) ) );
	        	}else{
	        		owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png") ) );
	        	}
	        	if( owner.hardDiskButton.equals( owner.smartCardButton ) ){
	        		owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png") ) );
	        	}else{
	        		owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png") ) );

	        	}
	        	if( owner.hardDiskButton.equals( owner.hardDiskButton ) ){
	        		owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png") ) );
	        	}else{
	        		owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png") ) );
	        	}
	        	if(owner.hardDiskButton.equals(owner.phoneButton)){
	        	    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png") ));
	        	}else{
	        	    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png") ));
	        	}
        	}else if( acc.indexOf( StringValueMng.getMessage( "movableDiskJLabel" ) ) >= 0 ){
        		// Removable disk branch: only movableDiskButton gets _03, and every other button
        		// is set to _01.
        		if( owner.movableDiskButton.equals( owner.movableDiskButton ) ){
	        		owner.movableDiskButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt1_03.png") ) );
	        	}else{
	        		owner.movableDiskButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt1_01.png") ) );
	        	}
	        	if( owner.movableDiskButton.equals( owner.securityTokenButton ) ){
	        		owner.securityTokenButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt2_03.png" ) ) );
	        	}else{
	        		owner.securityTokenButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt2_01.png") ) );
	        	}
	        	if( owner.movableDiskButton.equals( owner.smartCardButton ) ){
	        		owner.smartCardButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt3_03.png") ) );
	        	}else{
	        		owner.smartCardButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt3_01.png") ) );
	        	}
	        	if( owner.movableDiskButton.equals( owner.hardDiskButton ) ){
	        		owner.hardDiskButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt4_03.png") ) );
	        	}else{
	        		owner.hardDiskButton.setIcon( new ImageIcon( owner.resourceStorage.getResource("/img/bnt4_01.png") ) );
	        	}
	        	if(owner.movableDiskButton.equals(owner.phoneButton)){
	        	    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png") ));
	        	}else{
	        	    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png") ));
	        	}
        	}else if( acc.indexOf( StringValueMng.getMessage( "securityTokenJLable" ) ) >= 0 ){
        		// Security token branch: only securityTokenButton gets _03.
        		if( owner.securityTokenButton.equals( owner.movableDiskButton ) ){
	        		owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png") ) );
	        	} else {
	        		owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png") ) );
	        	}
	        	if( owner.securityTokenButton.equals( owner.securityTokenButton ) ){
	        		owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png" ) ) );
	        	}else{
	        		owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png") ) );
	        	}
	        	if( owner.securityTokenButton.equals( owner.smartCardButton ) ){
	        		owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png") ) );
	        	}else{
	        		owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png") ) );
	        	}
	        	if( owner.securityTokenButton.equals( owner.hardDiskButton ) ){
	        		owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png") ) );
	        	}else{
	        		owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png") ) );
	        	}
	        	if(owner.securityTokenButton.equals(owner.phoneButton)){
                    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png") ));
                }else{
                    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png") ));
                }
        	}else if( acc.indexOf( StringValueMng.getMessage( "storageTokenJLabel" ) ) >= 0 ) {
        		// Smart card branch: only smartCardButton gets _03.
        		if( owner.smartCardButton.equals( owner.movableDiskButton ) ){
	        		owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png") ));
	        	}else{
	        		owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png") ) );
	        	}
	        	if( owner.smartCardButton.equals( owner.securityTokenButton ) ){
	        		owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png" ) ));
	        	}else{
	        		owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png") ) );
	        	}
	        	if( owner.smartCardButton.equals( owner.smartCardButton ) ){
	        		owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png") ) );
	        	}else{
	        		owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png") ) );
	        	}
	        	if( owner.smartCardButton.equals( owner.hardDiskButton ) ){
	        		owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png") ) );
	        	}else{
	        		owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png") ) );
	        	}
	        	if(owner.smartCardButton.equals(owner.phoneButton)){
                    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png") ));
                }else{
                    owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png") ));
                }
          } else if ( acc.indexOf( StringValueMng.getMessage( "phoneJLabel" ) ) >= 0) {
              // Phone branch: only phoneButton gets _03, and the last comparison is with itself.
              if( owner.phoneButton.equals( owner.movableDiskButton ) ){
                  owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_03.png") ));
              }else{
                  owner.movableDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt1_01.png") ) );
              }
              if( owner.phoneButton.equals( owner.securityTokenButton ) ){
                  owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_03.png" ) ));
              }else{
                  owner.securityTokenButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt2_01.png") ) );
              }
              if( owner.phoneButton.equals( owner.smartCardButton ) ){
                  owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_03.png") ) );
              }else{
                  owner.smartCardButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt3_01.png") ) );
              }
              if( owner.phoneButton.equals( owner.hardDiskButton ) ){
                  owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_03.png") ) );
              }else{
                  owner.hardDiskButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt4_01.png") ) );
              }
              if(owner.phoneButton.equals(owner.phoneButton)){
                  owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_03.png") ));
              }else{
                  owner.phoneButton.setIcon( new ImageIcon(owner.resourceStorage.getResource("/img/bnt5_01.png") ));
              }
            }
        }
        /**
         * Focus loss only writes a log line with the component class, the opposite component (or
         * "null") and whether the loss is temporary. No icons are restored here.
         */
        public final void focusLost(FocusEvent e){

        	String temp = "Focus lost";
        	Log.println( this, temp + (e.isTemporary() ? " (temporary):" : ":")
                    + e.getComponent().getClass().getName()
                    + "; Opposite component: "
                    + (e.getOppositeComponent() != null ? e.getOppositeComponent().getClass().getName() : "null"));

        }
    }

    /**
     * Sets a fixed tooltip on its button whenever the mouse moves over it.
     */
    final class ButtonToolTipListener extends MouseMotionAdapter {
 	   private JButton button;
 	   private String toolTip;
 	   public ButtonToolTipListener(JButton btn, String name){
 		   button = btn;
 		   toolTip = name;
 	   }
       public final void mouseMoved(MouseEvent me) {
           button.setToolTipText( toolTip );
       }
   }

    /**
     * A fresh controller is made for each event. It holds only the owner reference, so no state
     * carries over between events.
     */
    final class CancelListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void actionPerformed(ActionEvent ae){
        	owner.new CertDialogController().cancel();
        }
    }

    /**
     * Enter on key release cancels, the same as clicking the button.
     */
    final class CancelKeyListener implements KeyListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void keyReleased(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
        		owner.new CertDialogController().cancel();
            }
        }
        public final void keyTyped(KeyEvent ke) {}
        public final void keyPressed(KeyEvent ke) {}
    }


    /**
     * Passes null because showCertificate reads the certificate itself from the current mode or
     * row.
     */
    final class CertViewListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void actionPerformed(ActionEvent ae){
        	owner.new CertDialogController().showCertificate(null);
        }
    }


    /**
     * 인증서 보기 버튼에 대한 keylistener 구현
     */
    final class CertViewKeyListener implements KeyListener{
    	/**
    	 * Enter on key release shows the certificate, the same as clicking.
    	 */
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void keyReleased(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
        		owner.new CertDialogController().showCertificate(null);
            }
        }
        public final void keyTyped(KeyEvent ke) {}
        public final void keyPressed(KeyEvent ke) {}
    }

    /**
     * The click path of the OK button, which confirms the entered password.
     */
    final class OkListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void actionPerformed(ActionEvent ae){
        	owner.new CertDialogController().confirmPassword();
        }
    }

    /**
     * 인증서 확인 버튼에 대한 keylistener 구현
     */
    final class OkKeyListener implements KeyListener{
    	/**
    	 * Enter on key release confirms, the same as clicking OK.
    	 */
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void keyReleased(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
        		owner.new CertDialogController().confirmPassword();
            }
        }
        public final void keyTyped(KeyEvent ke) {}
        public final void keyPressed(KeyEvent ke) {}
    }

    /**
     * 인증서 비밀번호 필드에 대한 keylistener 구현
     */
    final class PasswordKeyListener implements KeyListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Enter in the password field confirms directly. A successful confirm disposes the owner
         * window, so isDisplayable turns false and keyboard security is not restarted.
         */
        public final void keyReleased(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
        		owner.new CertDialogController().confirmPassword();
        		// A failed confirm leaves the focus in the field, so no focus event restarts the
        		// keyboard security that confirm stopped.
        		if(owner.keyboardSecurity != null && owner.ownerWindow.isDisplayable()
        				&& owner.certTable.getSelectedRow() > -1 && owner.passwordField.isFocusOwner()){
        			owner.keyboardSecurity.startKBS(owner.ownerWindow);
        		}
            }
        }
        public final void keyPressed(KeyEvent ke) {}
        public final void keyTyped(KeyEvent ke) {}
    }

    /**
     * 테이블의 선택 행을 감지하기 위한 리스너 구현
     */
    final class TableSelectionListener implements ListSelectionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Runs on every selection change, including changes while the mouse drags. It keeps the
         * password field editable only while a row is selected.
         */
        public final void valueChanged(ListSelectionEvent lse) {
        	owner.certTable.getSelectedRow();
        	owner.passwordField.setEditable( owner.certTable.getSelectedRow() >= 0 );
            // The flags below are reset on every change, so a verification result never carries
            // over to a newly selected row.
            X509Certificate cert = null;
            try{
            	// 인증서 검증 결과 플래그를 초기화한다.
                CertViewPanel.verifyAttempted = false;
                CertViewPanel.verifyPassed = false;

                // An empty table returns before the status line is touched.
                if(owner.certTableModel.getRowCount() == 0 ) {
                    return ;
                }

                if( owner.certTable.getSelectedRow() > -1 ){
                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                    // File media refresh owner.certBag from the selected row, so getCertBag
                    // follows the selection even before confirm. Token media read from the token
                    // on each change.
                    if( !owner.passwordRequired ){
                        try{
                            int selectedRow = owner.certTable.getSelectedRow();
                            owner.certBag = owner.certTableModel.getCertBag(selectedRow);
                            if ( owner.certBag.getSignCert() != null )
                                cert = owner.certBag.getSignCert();
                            else
                                cert = owner.certBag.getKMCert();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        try{
                        	int selectedRow = owner.certTable.getSelectedRow();
                            cert = owner.certTableModel.readTokenCert(selectedRow);
                        }catch(Exception e){
                            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                            e.printStackTrace();
                        }
                    }
                }else{
                    // No row is selected, for example after the selection was cleared, so
                    // textJLabel6 is shown.
                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                }
            }catch(Exception e){ e.printStackTrace(); }
        }
    }

    /**
     * 하드디스크_선택 저장매체 선택 이벤트를 감지하기 위한 리스너구현
     */
    final class HardDiskListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Click path for the hard disk. It matches initCertTable but always rewrites the label,
         * and it moves focus to the table.
         */
        public final void actionPerformed(ActionEvent ae){
        	CertManagerPanel owner = CertManagerPanel.this;
            //인증서 테이블을 비운다.
            owner.certTableModel.clearTable();
            owner.certTable.updateUI();
            owner.updateMediaButtonIcons(owner.hardDiskButton);
            owner.smartCardMode = false;
            owner.phoneMode = false;
            owner.pfxMode = false;
            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
            owner.passwordField.setText("");
            // passwordRequired is set true and then false, so it ends false and the label reads
            // the certificate-password text.
            owner.passwordRequired = true;
            owner.passwordLabel.setText("인증서 비밀번호");
            owner.passwordRequired = false;
            try {
                owner.selectedDrivePath = owner.defaultDirectory;
                // Reloads from the default directory with smartCardMode false, so the argument is
                // a directory.
                owner.certTableModel.loadCertStores( owner.smartCardMode, owner.defaultDirectory );
                owner.selectionModel.setAnchorSelectionIndex(0);
                owner.selectionModel.setLeadSelectionIndex(0);
                owner.certTable.updateUI();
                owner.certTable.requestFocusInWindow();
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * 하드디스크_선택 저장매체선택 버튼을 키보드로 눌러서 똑같은 기능을 동작시키기 위한 Listener 구현
     */
    final class HardDiskKeyListener implements KeyListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Enter twin of HardDiskListener, fired on key release, with the same steps in the same
         * order.
         */
        public final void keyReleased(KeyEvent ke){
        	if( ke.getKeyCode() == KeyEvent.VK_ENTER){
		        //인증서 테이블을 비운다.
		        owner.certTableModel.clearTable();
		        owner.certTable.updateUI();
		        owner.updateMediaButtonIcons( owner.hardDiskButton );
		        owner.smartCardMode = false;
		        owner.phoneMode = false;
		        owner.pfxMode = false;
		        owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
		        owner.passwordField.setText("");
		        // As in the click path, the flag ends false after the two assignments.
		        owner.passwordRequired = true;
		        owner.passwordLabel.setText("인증서 비밀번호");
		        owner.passwordRequired = false;
		        try {
		            owner.selectedDrivePath = owner.defaultDirectory;
		            // The default root is loaded and remembered as the selected drive path.
		            owner.certTableModel.loadCertStores( owner.smartCardMode, owner.defaultDirectory );
		            owner.selectionModel.setAnchorSelectionIndex(0);
		            owner.selectionModel.setLeadSelectionIndex(0);
		            owner.certTable.updateUI();
		            owner.certTable.requestFocusInWindow();
		        } catch (Exception e) {e.printStackTrace();}
        	}
        }
        public final void keyPressed(KeyEvent ke) {}
        public final void keyTyped(KeyEvent ke) {}
    }

    /**
     * 이동식디스크 선택에 대한 ActionListener 를 구현
     */
    final class MovableDiskListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Clears the table and shows a popup of candidate drives. The table stays empty until an
         * item is chosen through MenuItemListener or MenuKeyListener.
         */
        public final void actionPerformed(ActionEvent ae){
            try {
                //인증서 테이블을 비운다.
                owner.certTableModel.clearTable();
                owner.certTable.updateUI();
                owner.updateMediaButtonIcons(owner.movableDiskButton);
                owner.smartCardMode = false;
                owner.phoneMode = false;
                owner.pfxMode = false;
                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                owner.passwordField.setText("");
                // The flag ends false, so a drive loaded from the popup is treated as file media.
                owner.passwordRequired = true;
                owner.passwordLabel.setText("인증서 비밀번호");
                owner.passwordRequired = false;

                AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();

                if ( owner.osName.indexOf("Windows") > -1)
                {
                    // Windows lists every filesystem root except the default one. Each item shows
                    // the text before the first backslash, for example "D:\" becomes "D:".
                    File[] drives = owner.excludeCurrentRoot(accessControllerMap.getFileListRoots());
                    String[] menus = new String[ drives.length ];
                    owner.popupMenu = new JPopupMenu();
                    for(int index=0; index<menus.length; index++){
                        menus[index] = drives[index].toString().substring(0, drives[index].toString().indexOf("\\"));
                        JMenuItem mi = new JMenuItem(menus[index]);
                        mi.addActionListener(new MenuItemListener());
                        mi.addChangeListener( owner.focusHandler );
                        owner.popupMenu.add(mi);
                    }
                }else if ( owner.osName.indexOf("Solaris") > -1  ||
                           owner.osName.indexOf("Linux") > -1 ||
                           owner.osName.indexOf("Mac") > -1)
                {
                    // Solaris, Linux and Mac list NPKI directories. Each item shows the path
                    // before "/NPKI", for example "/media/usb/NPKI" becomes "/media/usb". On Mac
                    // the "/Volumes/" prefix stays and is removed when the item is chosen.
                    File[] drives = owner.getRemovableDriveRoots();
                    String[] menus = new String[ drives.length ];
                    owner.popupMenu = new JPopupMenu();
                    if( owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1){
                        for(int index=0; index<menus.length; index++){
                        	
                            menus[index] = drives[index].toString().substring(0, drives[index].toString().indexOf("/NPKI"));
                            JMenuItem mi = new JMenuItem(menus[index]);
                            mi.addActionListener(new MenuItemListener());
                            mi.addChangeListener( owner.focusHandler );
                            owner.popupMenu.add(mi);
                        }
                    }else if ( owner.osName.indexOf("Mac") > -1 ){
                        for(int index=0; index<menus.length; index++){
                            menus[index] = drives[index].toString().substring(0, drives[index].toString().indexOf("/NPKI"));
                            JMenuItem mi = new JMenuItem(menus[index]);
                            mi.addActionListener(new MenuItemListener());
                            mi.addChangeListener( owner.focusHandler );
                            owner.popupMenu.add(mi);
                        }
                    }
                }
                // 접근성을 위한 팝업 메뉴 리스너 등록
                owner.popupMenu.addMouseListener( new PopupMouseListener() );
                // The popup gets a fresh PopupMouseListener, and MenuKeyListener handles Enter on
                // the popup itself. Each item's action listener handles clicks.
                owner.popupMenu.addKeyListener( new MenuKeyListener() );
                owner.popupMenu.addFocusListener( owner.focusHandler );

                JPopupMenu popupMenu = owner.popupMenu;
                // Shows the popup 60 pixels right of the removable-disk button's left edge, level
                // with its top.
                owner.popupMenu.show(owner.movableDiskButton, 60, 0);
                // Announces through focusHandler that the drive menu is open and that the up and
                // down arrow keys move through it.
                owner.focusHandler.speak( "드라이브 선택  메뉴활성. 화살표 상하 버튼을 이용하십시오." );

            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * 이동식디스크 선택 저장매체 선택 버튼을 키보드로 눌러서 똑같은 기능을 동작시키기 위한 Listener 구현
     */
    final class MovableDiskKeyListener implements KeyListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Enter twin of MovableDiskListener, fired on key release. It builds and shows the same
         * drive popup.
         */
        public final void keyReleased(KeyEvent ke){
        	if( ke.getKeyCode() == KeyEvent.VK_ENTER){
		            try {
		                //인증서 테이블을 비운다.
		                owner.certTableModel.clearTable();
		                owner.certTable.updateUI();
		                owner.updateMediaButtonIcons(owner.movableDiskButton);
		                owner.smartCardMode = false;
		                owner.phoneMode = false;
		                owner.pfxMode = false;
		                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
		                owner.passwordField.setText("");
		                owner.passwordRequired = true;
		                owner.passwordLabel.setText("인증서 비밀번호");
		                owner.passwordRequired = false;

		                AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();


		                if ( owner.osName.indexOf("Windows") > -1)
		                {
		                    // Windows: every root except the default, each shown up to its first
		                    // backslash.
		                    File[] drives = owner.excludeCurrentRoot(accessControllerMap.getFileListRoots());
		                    String[] menus = new String[ drives.length ];
		                    owner.popupMenu = new JPopupMenu();
		                    for(int index=0; index<menus.length; index++){
		                        menus[index] = drives[index].toString().substring(0, drives[index].toString().indexOf("\\"));
		                        JMenuItem mi = new JMenuItem(menus[index]);
		                        mi.addActionListener(new MenuItemListener());
		                        mi.addChangeListener( owner.focusHandler );
		                        owner.popupMenu.add(mi);
		                    }
		                }else if ( owner.osName.indexOf("Solaris") > -1 ||
		                           owner.osName.indexOf("Linux") > -1 ||
		                           owner.osName.indexOf("Mac") > -1)
		                {
		                    // Solaris, Linux and Mac: NPKI directories, each shown without its
		                    // "/NPKI" suffix.
		                    File[] drives = owner.getRemovableDriveRoots();
		                    String[] menus = new String[ drives.length ];
		                    owner.popupMenu = new JPopupMenu();
		                    if( owner.osName.indexOf("Solaris") > -1 || owner.osName.indexOf("Linux") > -1 ){
		                        for(int index=0; index<menus.length; index++){
		                            menus[index] = drives[index].toString().substring(0, drives[index].toString().indexOf("/NPKI"));
		                            JMenuItem mi = new JMenuItem(menus[index]);
		                            mi.addActionListener(new MenuItemListener());
		                            mi.addChangeListener( owner.focusHandler );
		                            owner.popupMenu.add(mi);
		                        }
		                    }else if ( owner.osName.indexOf("Mac") > -1 ){
		                        for(int index=0; index<menus.length; index++){
		                            menus[index] = drives[index].toString().substring(0, drives[index].toString().indexOf("/NPKI"));
		                            JMenuItem mi = new JMenuItem(menus[index]);
		                            mi.addActionListener(new MenuItemListener());
		                            mi.addChangeListener( owner.focusHandler );
		                            owner.popupMenu.add(mi);
		                        }
		                    }
		                }
		                // 접근성을 위한 팝업 메뉴 리스너 등록
		                owner.popupMenu.addMouseListener( new PopupMouseListener() );
		                // The same popup listeners as in the click path.
		                owner.popupMenu.addKeyListener( new MenuKeyListener() );
		                owner.popupMenu.addFocusListener( owner.focusHandler );
		                JPopupMenu popupMenu = owner.popupMenu;
		                // Same placement and announcement as the click path.
		                owner.popupMenu.show(owner.movableDiskButton, 60, 0);
		                owner.focusHandler.speak( "드라이브 선택  메뉴활성. 화살표 상하 버튼을 이용하십시오." );

		            } catch (Exception e) {e.printStackTrace();}
        	}
        }
        public final void keyPressed(KeyEvent ke) {}
        public final void keyTyped(KeyEvent ke) {}
    }

    /**
     * 마우스가 팝업 메뉴를 두 번째로 벗어나면 메뉴를 닫는다.
     */
    final class PopupMouseListener extends MouseAdapter {
        /**
         * Counts exits from the popup. The first exit only arms the flag, and the second hides the
         * menu and disarms it, so exits alternate between arming and hiding.
         */
        private boolean exitArmed = false;
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void mouseExited(MouseEvent me) {
            if (exitArmed) {
            	owner.popupMenu.setVisible(false);
                exitArmed = false;
            } else exitArmed = true;
        }
    }

    /**
     * 보안토큰_선택 저장매체선택 버튼 클릭시 ActionListener 구현
     */
    final class SecurityTokenListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Click path for the security token. passwordRequired becomes true, so later view and
         * confirm go through the token.
         */
        public final void actionPerformed(ActionEvent ae){
            //Clear the certificate table
            owner.certTableModel.clearTable();
            owner.certTable.updateUI();
            owner.updateMediaButtonIcons(owner.securityTokenButton);
            owner.passwordRequired = true;
            owner.smartCardMode = false;
            owner.phoneMode = false;
            owner.pfxMode = false;
            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));

            // Screen position of the token button. The selection dialog opens 51 pixels to its
            // left, and the same point is passed to the login dialog.
            Point currentLocation = owner.securityTokenButton.getLocationOnScreen();
            owner.passwordField.setText("");
            owner.passwordLabel.setText("보안토큰 비밀번호");

            DriverInstallPanel driverPanel = new DriverInstallPanel( false, currentLocation.x - 51 , currentLocation.y );

            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
            JDialog driverInstallDialog = accessControllerMap.getJDialog( owner.ownerWindow,
                    StringValueMng.getMessage("securityTokenWindowString"), true );
            driverPanel.setCurrentJDialog( driverInstallDialog );
            try{
                // An initialize failure shows textJLabel9 and continues. When tokenModel is still
                // null, no dialog is shown.
                driverPanel.initialize();
            }catch(Exception e){
            	e.printStackTrace();
                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel9"));
            }
            try{
                if(driverPanel.tokenModel != null){
                    driverInstallDialog.setContentPane(driverPanel);
                    driverInstallDialog.setSize(430, 350);
                    driverInstallDialog.setResizable(false);
                    // Modal, so the code below runs after the user closes the selection dialog.
                    driverInstallDialog.setVisible(true);

                    // No tokens listed: return without moving focus to the table.
                    if(driverPanel.tokenModel.getRowCount() == 0){
                    	owner.certTable.updateUI();
                        return ;
                    } else {
                    	owner.selectedTokenId = driverPanel.getSelectedTokenId();
                        owner.selectedTokenLabel = driverPanel.getSelectedTokenName();


                        // A null id means no token was chosen, and the table stays empty.
                        if(owner.selectedTokenId != null)
                        {
                            //When the security token password is entered, read certificates from the security token
                            try {
                                // Logs in through a dialog, which fills the table on success. Both
                                // catches below show textJLabel2 and empty the table.
                                owner.certTableModel.loginTokenWithDialog( owner.selectedTokenLabel, owner.selectedTokenId, owner.ownerWindow, currentLocation );
                                owner.selectionModel.setAnchorSelectionIndex(0);
                                owner.selectionModel.setLeadSelectionIndex(0);
                                owner.certTable.updateUI();
                            }catch( CheckTokenException e ){
                                // A token check failure and any other exception are handled alike.
                                // Only the position of the stack-trace print differs.
                                e.printStackTrace();
                                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel2"));
                                owner.certTableModel.clearTable();
                                owner.certTable.updateUI();

                            } catch(Exception e) {
                                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel2"));
                                owner.certTableModel.clearTable();
                                owner.certTable.updateUI();
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }catch(Exception e){e.printStackTrace();}
            // Focus goes to the table whether the login succeeded or failed.
            owner.certTable.requestFocusInWindow();
        }
    }



    final class SecurityTokenKeyListener implements KeyListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Enter twin of SecurityTokenListener, fired on key release, with the same flow.
         */
        public final void keyReleased(KeyEvent ke){
        	if( ke.getKeyCode() == KeyEvent.VK_ENTER){
	            //Clear the certificate table
	            owner.certTableModel.clearTable();
	            owner.certTable.updateUI();
	            owner.updateMediaButtonIcons(owner.securityTokenButton);
	            // Token mode again: passwordRequired stays true here, unlike the other media.
	            owner.passwordRequired = true;
	            owner.smartCardMode = false;
	            owner.phoneMode = false;
	            owner.pfxMode = false;
	            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
	            Point currentLocation = owner.securityTokenButton.getLocationOnScreen();
	            owner.passwordField.setText("");
	            owner.passwordLabel.setText("보안토큰 비밀번호");
	            DriverInstallPanel driverPanel = new DriverInstallPanel( false, currentLocation.x - 51 , currentLocation.y );
	            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
	            JDialog driverInstallDialog = accessControllerMap.getJDialog( owner.ownerWindow,
	                    StringValueMng.getMessage("securityTokenWindowString"), true );
	            driverPanel.setCurrentJDialog( driverInstallDialog );
	            try {
	                // An initialize failure only sets textJLabel9, and the dialog is skipped when
	                // tokenModel is null.
	                driverPanel.initialize();
	            } catch (Exception e) {
	            	e.printStackTrace();
	                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel9"));
	            }


	            try{
	                if(driverPanel.tokenModel != null){
	                    driverInstallDialog.setContentPane(driverPanel);
	                    driverInstallDialog.setSize(430, 350);
	                    driverInstallDialog.setResizable(false);
	                    driverInstallDialog.setVisible(true);

	                    // An empty token list returns early, before focus is moved.
	                    if(driverPanel.tokenModel.getRowCount() == 0){
	                    	owner.certTable.updateUI();
	                        return ;
	                    }else {
	                    	owner.selectedTokenId = driverPanel.getSelectedTokenId();
	                        owner.selectedTokenLabel = driverPanel.getSelectedTokenName();

	                        if(owner.selectedTokenId != null)
	                        {
	                            //When the security token password is entered, read certificates from the security token
	                            try {
	                                // Token login, placed at the token button's screen position.
	                                // Failures empty the table and show textJLabel2.
	                                owner.certTableModel.loginTokenWithDialog( owner.selectedTokenLabel, owner.selectedTokenId, owner.ownerWindow, currentLocation );
	                                owner.selectionModel.setAnchorSelectionIndex(0);
	                                owner.selectionModel.setLeadSelectionIndex(0);
	                                owner.certTable.updateUI();
	                            } catch( CheckTokenException e ){
	                                e.printStackTrace();
	                                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel2"));
	                                owner.certTableModel.clearTable();
	                                owner.certTable.updateUI();
	                            } catch(Exception e){
	                                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel2"));
	                                owner.certTableModel.clearTable();
	                                owner.certTable.updateUI();
	                                e.printStackTrace();
	                            }

	                        }

	                    }
	                }

	            }catch(Exception e){e.printStackTrace();}

	            owner.certTable.requestFocusInWindow();
        	}
        }

        public final void keyTyped(KeyEvent ke) {}
        public final void keyPressed(KeyEvent ke) {}
    }

    final class SmartCardKeyListener implements KeyListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
       /**
        * Enter path for the smart card. Keyboard security is stopped first, and the PIN dialog
        * receives the keyboardSecurity object itself.
        */
       public final void keyReleased(KeyEvent ke){
    	   if( ke.getKeyCode() == KeyEvent.VK_ENTER){
	            //인증서 테이블을 비운다.
	            owner.certTableModel.clearTable();
	            owner.certTable.updateUI();
	            if(owner.keyboardSecurity != null){
	            	owner.keyboardSecurity.stopKBS(owner.ownerWindow);
	            	Log.println(owner, "====================================KetBoard Security Stop===========");
	            }
	            owner.updateMediaButtonIcons( owner.smartCardButton );
	            // With smartCardMode true, the later loadCertStores call takes the entered PIN as
	            // its second argument instead of a directory.
	            owner.smartCardMode = true;
	            owner.phoneMode = false;
	            owner.pfxMode = false;
	            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
	            owner.passwordField.setText("");
	            owner.passwordRequired = true;
	            owner.passwordLabel.setText("인증서 비밀번호");
	            // The flag ends false, so certificates from the card are confirmed like file
	            // media.
	            owner.passwordRequired = false;

	            Point currentLocation = owner.smartCardButton.getLocationOnScreen();
	            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
	            // The PIN dialog opens 145 pixels left of the smart card button.
	            PinPasswordPanel password = new PinPasswordPanel(currentLocation.x - 145, currentLocation.y, owner.keyboardSecurity);
	            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
	            JDialog pinDialog = accessControllerMap.getJDialog( owner.ownerWindow,
	                    StringValueMng.getMessage("PinNumberWndString"), true );
	            password.setCurrentJDialog(pinDialog);
	            password.initialize();
	            pinDialog.setContentPane(password);
	            pinDialog.setBounds(password.getBounds());
	            pinDialog.setResizable(false);
	            pinDialog.setVisible(true);
	            // A confirmed PIN is kept in pinNumber and used to load the card. A load failure
	            // shows textJLabel3 and empties the table.
	            if( password.isConfirmed()){
	                owner.pinNumber = password.getPassword();
	                try {
	                    owner.certTableModel.loadCertStores( owner.smartCardMode, owner.pinNumber );
	                    owner.selectionModel.setAnchorSelectionIndex(0);
	                    owner.selectionModel.setLeadSelectionIndex(0);
	                    owner.certTable.updateUI();
	                } catch (Exception e) {
	                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel3"));
	                    owner.certTableModel.clearTable();
	                    owner.certTable.updateUI();
	                    e.printStackTrace();
	                }
	            }else{
	                // A cancelled PIN dialog resets the status line and leaves the table empty.
	                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
	                owner.certTableModel.clearTable();
	                owner.certTable.updateUI();
	            }
    	   }

        }

       public final void keyTyped(KeyEvent ke) {}
       public final void keyPressed(KeyEvent ke) {}

    }

    /**
     * 스마트카드_선택 저장매체 선택 버튼 클릭시 ActionListener 구현
     */
    final class SmartCardListener implements ActionListener{
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Click twin of SmartCardKeyListener, with the same PIN dialog and loading steps.
         */
        public final void actionPerformed(ActionEvent ae){
            //인증서 테이블을 비운다.
            owner.certTableModel.clearTable();
            owner.certTable.updateUI();
            if(owner.keyboardSecurity != null){
            	owner.keyboardSecurity.stopKBS(owner.ownerWindow);
            	Log.println(owner, "====================================KetBoard Security Stop===========");
            }
            owner.updateMediaButtonIcons( owner.smartCardButton );
            // smartCardMode true makes loadCertStores treat its second argument as the PIN.
            owner.smartCardMode = true;
            owner.phoneMode = false;
            owner.pfxMode = false;
            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
            owner.passwordField.setText("");
            owner.passwordRequired = true;
            owner.passwordLabel.setText("인증서 비밀번호");
            owner.passwordRequired = false;

            Point currentLocation = owner.smartCardButton.getLocationOnScreen();
            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
            PinPasswordPanel password = new PinPasswordPanel(currentLocation.x - 145, currentLocation.y, owner.keyboardSecurity);
            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
            JDialog pinDialog = accessControllerMap.getJDialog( owner.ownerWindow,
                    StringValueMng.getMessage("PinNumberWndString"), true );
            password.setCurrentJDialog(pinDialog);
            password.initialize();
            pinDialog.setContentPane(password);
            pinDialog.setBounds(password.getBounds());
            pinDialog.setResizable(false);
            pinDialog.setVisible(true);
            // Only a confirmed PIN loads the card. A failure shows textJLabel3, and a cancel
            // leaves the table empty.
            if( password.isConfirmed()){
                owner.pinNumber = password.getPassword();
                try {
                    owner.certTableModel.loadCertStores( owner.smartCardMode, owner.pinNumber );
                    owner.selectionModel.setAnchorSelectionIndex(0);
                    owner.selectionModel.setLeadSelectionIndex(0);
                    owner.certTable.updateUI();
                } catch (Exception e) {
                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel3"));
                    owner.certTableModel.clearTable();
                    owner.certTable.updateUI();
                    e.printStackTrace();
                }
            }else{
                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                owner.certTableModel.clearTable();
                owner.certTable.updateUI();
            }
        }
    }
    
    
    
    
    final class PhoneListener implements ActionListener {
        private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Creates a new importer on each click, which drops any bag an earlier phone import held.
         */
        public final void actionPerformed(final ActionEvent ae) {
            try{
                owner.phoneCertFetcher = new JUBIKeyImporter();

                //Clear the certificate table
                owner.certTableModel.clearTable();
                owner.certTable.updateUI();
                owner.updateMediaButtonIcons( owner.phoneButton );
                owner.smartCardMode = false;
                // pfxMode is left as it was. Show and confirm test phoneMode first, so the phone
                // bag takes precedence while phoneMode is true.
                owner.phoneMode = true;
                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                owner.passwordField.setText("");
                owner.passwordRequired = true;
                owner.passwordLabel.setText("인증서 비밀번호");
                owner.passwordRequired = false;

                // The popup and its items are built inside AccessController.doPrivileged, so
                // construction runs with this code's own permissions rather than those of its
                // callers.
                final JPopupMenu phoneMenu =
                        (JPopupMenu)AccessController.doPrivileged(new PrivilegedAction() {
                            public Object run() {
                                return new JPopupMenu();
                            }
                        });

                // Provider ids configured by the launch parameters. Each id becomes one menu item,
                // in list order.
                final List mobilephoneList = owner.parameters.getMobilePhoneList();


                // Maps two spellings of each of two provider ids to one display string. An id not
                // in this table gives a menu item with null text.
                final Hashtable mobilePhoneTitle = new Hashtable();
                mobilePhoneTitle.put("인포바인", StringValueMng.getMessage("infovineString"));
                mobilePhoneTitle.put("infovine", StringValueMng.getMessage("infovineString"));
                mobilePhoneTitle.put("정보인증", StringValueMng.getMessage("signgateString"));
                mobilePhoneTitle.put("signgate", StringValueMng.getMessage("signgateString"));

                for(int index=0;index<mobilephoneList.size();index++){
                    JMenuItem mi = (JMenuItem)AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            return new JMenuItem();
                        }
                    });

                    // The item text is later compared with the display strings in
                    // PhoneMenuListener.handleMenuItem to choose the branch.
                    mi.setText((String)mobilePhoneTitle.get(mobilephoneList.get(index)));
                    mi.addActionListener(new PhoneMenuListener());
                    mi.addChangeListener( owner.focusHandler );
                    phoneMenu.add(mi);
                }

                // Same arm-then-hide counting of mouse exits as PopupMouseListener.
                phoneMenu.addMouseListener( new MouseAdapter() {
                    private boolean exitArmed = false;
                    public final void mouseExited(MouseEvent e) {
                        if (exitArmed) {
                            ((JPopupMenu)e.getComponent()).setVisible(false);
                            exitArmed = false;
                        } else exitArmed = true;
                    }
                });
                phoneMenu.addKeyListener( new PhoneMenuListener());

                // The menu opens 200 pixels left of the phone button.
                phoneMenu.show(owner.phoneButton, -200, 0);
                owner.focusHandler.speak("휴대폰 선택  메뉴활성");
            }catch(Exception e){ e.printStackTrace();}
        }
    }


    final class PhoneKeyListener implements KeyListener{
        private CertManagerPanel owner = CertManagerPanel.this;
       /**
        * Enter twin of PhoneListener, fired on key release, with the same importer reset and menu
        * building.
        */
       public final void keyReleased(KeyEvent ke){
    	   if( ke.getKeyCode() == KeyEvent.VK_ENTER){
           try{
               owner.phoneCertFetcher = new JUBIKeyImporter();

               //Clear the certificate table
               owner.certTableModel.clearTable();
               owner.certTable.updateUI();
               owner.updateMediaButtonIcons( owner.phoneButton );
               owner.smartCardMode = false;
               // phoneMode is set and pfxMode is left unchanged, as in the click path.
               owner.phoneMode = true;
               owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
               owner.passwordField.setText("");
               owner.passwordRequired = true;
               owner.passwordLabel.setText("인증서 비밀번호");
               owner.passwordRequired = false;

               final JPopupMenu phoneMenu =
                       (JPopupMenu)AccessController.doPrivileged(new PrivilegedAction() {
                           public Object run() {
                               return new JPopupMenu();
                           }
                       });

               final List mobilephoneList = owner.parameters.getMobilePhoneList();


               // The same two-spelling title table as in the click path. Unknown ids give items
               // with null text.
               final Hashtable mobilePhoneTitle = new Hashtable();
               mobilePhoneTitle.put("인포바인", StringValueMng.getMessage("infovineString"));
               mobilePhoneTitle.put("infovine", StringValueMng.getMessage("infovineString"));
               mobilePhoneTitle.put("정보인증", StringValueMng.getMessage("signgateString"));
               mobilePhoneTitle.put("signgate", StringValueMng.getMessage("signgateString"));

               for(int index=0;index<mobilephoneList.size();index++){
                   JMenuItem mi = (JMenuItem)AccessController.doPrivileged(new PrivilegedAction() {
                       public Object run() {
                           return new JMenuItem();
                       }
                   });

                   mi.setText((String)mobilePhoneTitle.get(mobilephoneList.get(index)));
                   mi.addActionListener(new PhoneMenuListener());
                   mi.addChangeListener( owner.focusHandler );
                   phoneMenu.add(mi);
               }

               phoneMenu.addMouseListener( new MouseAdapter() {
                   private boolean exitArmed = false;
                   public final void mouseExited(MouseEvent e) {
                       if (exitArmed) {
                           ((JPopupMenu)e.getComponent()).setVisible(false);
                           exitArmed = false;
                       } else exitArmed = true;
                   }
               });
               phoneMenu.addKeyListener( new PhoneMenuListener());

               // Same placement and announcement as the click path.
               phoneMenu.show(owner.phoneButton, -200, 0);
               owner.focusHandler.speak("휴대폰 선택  메뉴활성");

           }catch(Exception e){ e.printStackTrace();}
    	   }
       }
       public final void keyTyped(KeyEvent ke) {}
       public final void keyPressed(KeyEvent ke) {}
    }




    final class PfxImportListener implements ActionListener{
        private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * First resets to the hard-disk state and reloads the default directory, then asks for a
         * .pfx file and its password. Only a successful import replaces the table with the
         * imported bag.
         */
        public final void actionPerformed(final ActionEvent ae){

                //인증서 테이블을 비운다.
                owner.certTableModel.clearTable();
                owner.certTable.updateUI();
                owner.updateMediaButtonIcons(owner.hardDiskButton);
                owner.smartCardMode = false;
                owner.phoneMode = false;
                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                owner.passwordField.setText("");
                owner.passwordRequired = true;
                owner.passwordLabel.setText("인증서 비밀번호");
                // The flag ends false after the two assignments, as in the other file-media
                // handlers.
                owner.passwordRequired = false;

                try {
                    owner.selectedDrivePath = owner.defaultDirectory;
                    owner.certTableModel.loadCertStores( owner.smartCardMode, owner.defaultDirectory );
                    owner.selectionModel.setAnchorSelectionIndex(0);
                    owner.selectionModel.setLeadSelectionIndex(0);
                    owner.certTable.updateUI();
                } catch (Exception e) {e.printStackTrace();}


                
                //-----------------------------------------------------------------------------------------------------//
                owner.pfxMode = false;
                String pfxSelectedFilePath ;
                String pfxFilePassword;
                try
                {
                    // The chooser shows only .pfx files.
                    ExtensionFileFilter filter = new ExtensionFileFilter("pfx");
                    filter.setDescription("PKCS#12 Data File(.pfx)");

                    // Opens the chooser at the default directory with this panel as parent. A null
                    // result is a cancel and ends the handler with the hard-disk list shown.
                    File file =
                            owner.accessControllerMap.getJFileChooserForOpen(
                                    owner.defaultDirectory, filter, owner
                            );
                    if ( file == null ) { /*** user canceled the process ***/ return ; }

                    pfxSelectedFilePath = file.getAbsolutePath();

                    //비밀번호 입력창을 생성한다.
                    Point currentLocation = owner.searchButton.getLocationOnScreen();

                    // Password dialog placed 35 pixels right of and 180 pixels above the search
                    // button.
                    PasswordPanel passwordPanel = new PasswordPanel(
                            owner.searchButton.getText(),
                            currentLocation.x+35,
                            currentLocation.y-180
                    );
                    JDialog passwordWindow = owner.accessControllerMap.getJDialog(owner.ownerWindow,
                            StringValueMng.getMessage("certPasswordWindwoTitle"), true);
                    passwordPanel.setCurrentJDialog(passwordWindow);
                    passwordPanel.initialize();
                    passwordWindow.setContentPane(passwordPanel);
                    passwordWindow.setBounds(passwordPanel.getBounds());
                    passwordWindow.setResizable(false);
                    passwordWindow.setVisible(true);

                    //비밀번호창에서 확인을 누르지 않았다면 중단한다.
                    if( !passwordPanel.isConfirmed() ){
                        // Closing the password dialog without confirming ends the import, and the
                        // hard-disk list stays.
                        return;
                    }
                    pfxFilePassword = passwordPanel.getPassword();
                    try{
                    // pfx to certbag
                        byte[] pfxFileBytes = PfxImporter.readAccessFileBytes(pfxSelectedFilePath);
                        // Null bytes become an exception carrying msgErrorNotFoundPFX, which the
                        // catch below reports with the common textJLabel5 dialog.
                        if (pfxFileBytes == null ){
                            // PFX 파일이 없는 경우 에러를 발생시킨다.
                            throw new Exception( StringValueMng.getMessage("msgErrorNotFoundPFX"));
                        }
                        owner.pfxCertLoader = new PfxImporter( pfxFileBytes, pfxFilePassword);
                        // Only a result of 1 switches to PFX mode and shows the imported bag. Any
                        // other value keeps the default-directory rows.
                        int result      = owner.pfxCertLoader.tranx2CertBag();
                        if (result == 1)
                        {
                            owner.pfxMode = true;
                            // The table now shows the imported bag, and view and confirm take
                            // pfxCertLoader's bag regardless of the selected row.
                            owner.certTableModel.loadTransferredCert(owner.pfxCertLoader.getCertBag());
                            owner.selectionModel.setAnchorSelectionIndex(0);
                            owner.selectionModel.setLeadSelectionIndex(0);
                            owner.certTable.updateUI();
                        }
                    }catch(VerifyException e){ owner.accessControllerMap.showMessageDialog(owner.ownerWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE); e.printStackTrace();}
                    catch(Exception e){
                        // A verification failure and any other failure both show the same
                        // textJLabel5 message box.
                        owner.accessControllerMap.showMessageDialog(owner.ownerWindow, StringValueMng.getMessage("textJLabel5"), "", JOptionPane.INFORMATION_MESSAGE);
                        e.printStackTrace();
                    }
                }catch(Exception e){ e.printStackTrace(); }

        }

    }

    /**
     * 휴대폰 선택 메뉴에 대한 리스너 구현
     */
    final class PhoneMenuListener implements ActionListener, KeyListener {

    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * Menu click: the item that fired the event is passed on to handleMenuItem.
         */
        public final void actionPerformed(final ActionEvent ae) {
        	handleMenuItem( (JMenuItem)ae.getSource() );
        }
        public final void keyPressed(KeyEvent ke){
        	if(ke.getKeyCode() == KeyEvent.VK_ENTER){
            	handleMenuItem( (JMenuItem)ke.getSource() );
            }
        }
        public final void keyReleased(KeyEvent ke) {}
        public final void keyTyped(KeyEvent ke) {}

        /**
         * Chooses the branch by comparing the trimmed item text with the two provider display
         * strings. Any other text does nothing.
         */
        private void handleMenuItem(JMenuItem jmenuItem) {
            JMenuItem temp = jmenuItem;
            AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();

            try{
                // First provider: phoneMode is set, the configured value list is logged and handed
                // to importFromJubiKey with the owner window. The owner window must be a JDialog
                // for the cast.
                if(temp.getText().trim().equals(StringValueMng.getMessage("infovineString"))){
                Log.println(this, "InfoVine");
                // Phone Mode On
                 owner.phoneMode = true;
                 final List infovineValueList = owner.parameters.getInfovineValueList();
                 for(int index=0;index<infovineValueList.size();index++){
                     Log.println(this, (String)infovineValueList.get(index));
                 }

                    int ret = owner.phoneCertFetcher.importFromJubiKey( (JDialog)owner.ownerWindow, infovineValueList );
                    // A return of 1 loads the imported bag into the table. Other values leave the
                    // table empty.
                    if(ret==1){
                        owner.certTableModel.loadTransferredCert(owner.phoneCertFetcher.getCertBag());

                        owner.selectionModel.setAnchorSelectionIndex(0);
                        owner.selectionModel.setLeadSelectionIndex(0);
                        owner.certTable.updateUI();

                        owner.certTable.requestFocusInWindow();
                    }
                }else if(temp.getText().trim().equals(StringValueMng.getMessage("signgateString"))){
                    // Second provider: the phone and PFX modes are cleared, so the rows loaded
                    // here are read as file media.
                    Log.println(this, "signgate");

                    // Phone Mode Off
                    owner.phoneMode = false;
                    owner.pfxMode = false;
                    // Z 드라이브가 있으면 Z 드라이브에서 인증서를 읽고, 없으면 브라우저를 연다.
                    if(owner.osName.indexOf("Windows") > -1)
                    {
                        try
                        {
                           // Only roots other than the default are searched for a drive named Z.
                           File[] drives = owner.excludeCurrentRoot( accessControllerMap.getFileListRoots() );
                            boolean zDriveExist = false;

                            for(int index=0; index<drives.length; index++)
                            {
                                // The drive letter is the text before the first colon, for example
                                // "Z:\" becomes "Z". It is compared after trim and upper-casing.
                                String drive = drives[index].toString().substring(0, drives[index].toString().indexOf(":"));
                                if( drive.toUpperCase().trim().equals( "Z" ) )
                                {
                                    zDriveExist = true;
                                    break;
                                }
                            }

                            if (zDriveExist)
                            {
                                // Loads from "Z:" using the current smartCardMode, which the phone
                                // handlers set to false.
                                owner.certTableModel.loadCertStores( owner.smartCardMode, "Z:" );
                                owner.selectionModel.setAnchorSelectionIndex(0);
                                owner.selectionModel.setLeadSelectionIndex(0);
                                owner.certTable.updateUI();
                                owner.certTable.requestFocusInWindow();
                            }
                            else
                            {
                                // Without a Z drive, a browser is opened at a fixed address
                                // instead.
                                accessControllerMap.processBrowser("http://mobilekey.kr/");
                            }
                        }catch(Exception e){ e.printStackTrace(); }
                    }
                    else
                    {
                        // Any OS without "Windows" in its name gets an information box saying the
                        // feature is Windows-only.
                        accessControllerMap.showMessageDialog(owner.ownerWindow
                                , "이 기능은 Windows에서만 지원하는 기능입니다.", ""
                                , JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }catch(Exception e){
                // An error message containing "5000:" gets a box saying the site does not allow
                // the transferred certificate. Other errors are only printed.
                if( e.getMessage()!= null && e.getMessage().indexOf("5000:") > -1 ){
                    accessControllerMap.showMessageDialog(owner.ownerWindow, "전송된 인증서는 사이트에서 사용이 허용하지 않은 인증서 입니다.", "", JOptionPane.INFORMATION_MESSAGE);
                }
                e.printStackTrace();
            }
      }
    }


    private final class PasswordMouseListener implements MouseListener {
    	private CertManagerPanel owner = CertManagerPanel.this;
        public final void mouseClicked(MouseEvent e) {}
        public final void mouseEntered(MouseEvent e) {}
        public final void mouseExited(MouseEvent e) {}
        public final void mouseReleased(MouseEvent e) {
        	// After each mouse release, the caret moves to the end of the entered text.
        	owner.passwordField.setCaretPosition(owner.passwordField.getPassword().length);
        }
        public final void mousePressed(MouseEvent e) {}
    }

    public final class PasswordFocusListener implements FocusListener {
    	private CertManagerPanel owner = CertManagerPanel.this;
        public PasswordFocusListener(){}

        /**
         * Starts keyboard security each time the field gains focus. It is stopped by confirm,
         * cancel, table focus and smart card selection.
         */
        public final void focusGained(FocusEvent e) {
        	if(owner.keyboardSecurity != null){
            	owner.keyboardSecurity.startKBS( owner.ownerWindow );
            }
        }

        public final void focusLost(FocusEvent e) {}
    }

    /**
     * 인증서 보기, 확인, 취소 동작을 처리하는 핸들러 클래스이다.
     */
    final class CertDialogController {
    	/**
    	 * Holds no state besides the owner, so the listeners create a fresh instance for each
    	 * action.
    	 */
    	private CertManagerPanel owner = CertManagerPanel.this;
        /**
         * 선택된 인증서를 인증서 보기창으로 보여준다.
         *
         * @param cert 인증서 객체 (선택된 행에서 다시 읽는다)
         */
        public final void showCertificate( X509Certificate cert ){
            // The argument is overwritten before use, and callers pass null. The certificate comes
            // from the phone bag, the PFX bag, the selected row's bag, or the token, in that order
            // of checks.
            try{
                // 인증서 검증 결과 플래그를 초기화한다.
                CertViewPanel.verifyAttempted = false;
                CertViewPanel.verifyPassed = false;

                // An empty table returns quietly, with no message.
                if( owner.certTableModel.getRowCount() == 0 ){
                    return ;
                }


                if( owner.certTable.getSelectedRow() > -1 ){
                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel1"));
                    if( !owner.passwordRequired ){
                        try{


                            // Phone is checked before PFX. Both bags are independent of the
                            // selected row.
                            if (owner.phoneMode)
                            {
                                Log.println(this, "휴대폰");
                                owner.certBag = owner.phoneCertFetcher.getCertBag();
                            }
                            else if(owner.pfxMode)
                            {
                                Log.println(this, "PKCS12 가져오기");
                                owner.certBag = owner.pfxCertLoader.getCertBag();
                            }
                            else
                            {
                                // File media: the selected row's bag becomes owner.certBag.
                                owner.certBag = owner.certTableModel.getCertBag( owner.certTable.getSelectedRow() );
                            }

                            if ( owner.certBag.getSignCert() != null )
                                cert = owner.certBag.getSignCert();
                            else
                                cert = owner.certBag.getKMCert();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        try{
                            // Token media: the certificate is read from the token for the selected
                            // row.
                            cert = owner.certTableModel.readTokenCert( owner.certTable.getSelectedRow() );
                        }catch(Exception e){
                            owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                            e.printStackTrace();
                        }
                    }

                    //인증서 보기창을 생성하고 보여준다.
                    CertViewPanel certView = new CertViewPanel( cert, owner.dialogX+60, owner.dialogY+30 );
                    AccessControllerMap accessControllerMap = AccessControllerMap.getInstance();
                    JDialog certViewWindow = accessControllerMap.getJDialog( owner.ownerWindow,
                            StringValueMng.getMessage("certViewWindowString"), true);
                    certView.setCurrentJDialog(certViewWindow);
                    certView.initialize();
                    certViewWindow.setContentPane(certView);
                    certViewWindow.setBounds(certView.getBounds());
                    certViewWindow.setResizable(false);
                    certViewWindow.setVisible(true);

                    //검증행위가 수행되었는데 통과되지 않았다면 해당 아이콘을 나타낸다.
                    if ( CertViewPanel.verifyAttempted && ! CertViewPanel.verifyPassed) {
                        owner.certTableModel.setValueAt( new ImageIcon(
                                                                    owner.resourceStorage.getResource(
                                                                                CertificateDisplay.getDefaultImagePath(cert)
                                                                    ) ), owner.certTable.getSelectedRow(), 0);
                        owner.certTable.updateUI();
                    }
                }else{
                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                }
            }catch( BuildCertPathException e1 ){
                e1.printStackTrace();
                // A chain-building failure shows textJLabel7.
                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel7"));
            }catch( Exception e1 ){e1.printStackTrace();}
        }

        /**
         * 확인버튼을 누르면 인증서가 테이블에서 선택되었는지와 비밀번호가 맞는지 확인하고,
         * 그 조건이 모두 충족하는 경우 창을 닫는다.
         */
        public final void confirmPassword(){
            // Needs a selected row. Otherwise it shows textJLabel6 and returns without reading the
            // field.
            try{
                if( owner.certTable.getSelectedRow() > -1 ){
                    //OK 버튼을 클릭한 경우 password 값을 읽어들인다.
                    owner.password = new String( owner.passwordField.getPassword() );

                    // When keyboard security is active, the text read from the field is passed
                    // through getPWfromeKBS and its result replaces it. Keyboard security is
                    // stopped here; focusing the password field, or a failed Enter in it, starts
                    // it again.
                    if(owner.keyboardSecurity != null){
                    	// With keyboard security present, the result of getPWfromeKBS replaces the
                    	// raw field text, and keyboard security is then stopped.
                    	owner.password = owner.keyboardSecurity.getPWfromeKBS(owner.password);
                    	owner.keyboardSecurity.stopKBS(owner.ownerWindow);

                    }

                    //암호를 입력하지 않는 경우는 그 에러를 나타낸다.
                    if(owner.password == null || owner.password.trim().equals("")){
                        // A null or all-whitespace password stops here with textJLabel4 spoken and
                        // shown. passwordVerified is not changed.
                        owner.messageLabel.setText(StringValueMng.getMessage("textJLabel4"));
                        owner.focusHandler.speak(StringValueMng.getMessage("textJLabel4"));
                        return ;
                    }else{
                        //인증서 비밀번호를 입력하는 경우 그 비밀번호를 입력하여 개인키를 추출하여 본다.
                        if( !owner.passwordRequired ){
                            try{
                                // Same bag choice as showCertificate: phone, then PFX, then the
                                // selected row.
                                if (owner.phoneMode)
                                    owner.certBag = owner.phoneCertFetcher.getCertBag();
                                else if (owner.pfxMode)
                                    owner.certBag = owner.pfxCertLoader.getCertBag();
                                else
                                    owner.certBag = owner.certTableModel.getCertBag(owner.certTable.getSelectedRow());

                                // 서명용 개인키가 없으면 암호용 개인키로 비밀번호를 확인한다.
                                PrivateKey[] privateKey = { null };

                                // The signing key is tried first, and the KM key only when that
                                // returns null. Either non-null key counts as a correct password.
                                // An exception from getSignKey skips the KM attempt and reaches
                                // the generic catch.
                                if ( (privateKey[0] = owner.certBag.getSignKey(owner.password)) == null &&
                                    (privateKey[0] = owner.certBag.getKMKey(owner.password)) == null ){
                                    throw new InvalidKeyException(); //개인키가 한 개도 존재하지 않는 경우에 발생하는 에러
                                }

                                // Marks success and clears the field. The code then falls through
                                // to disposing the owner window.
                                owner.passwordVerified = true;
                                owner.passwordField.setText("");
                            }catch( InvalidKeyException e ){
                                String exceptionMeesage = StringValueMng.getMessage("textJLabel8");
                                String currentMedia;

                                owner.passwordField.setText("");
                                owner.messageLabel.setText(exceptionMeesage);
                                e.printStackTrace();
                                owner.focusHandler.speak(exceptionMeesage);

                                // The medium written to the log is "HardDisk" when that button is
                                // selected and "MovableDisk" in every other case.
                                if( owner.hardDiskButton.isSelected() )
                                {
                                    currentMedia = "HardDisk";
                                }
                                else
                                {
                                    currentMedia = "MovableDisk";
                                }
                                // A null drive path is replaced by an empty string before logging,
                                // and it stays empty afterwards.
                                owner.selectedDrivePath = owner.selectedDrivePath != null ? owner.selectedDrivePath : "";
                                Log.println(this, exceptionMeesage + " Media Type=" + currentMedia + "," + "Drive=" + owner.selectedDrivePath);
                                return;

                            }catch( Exception e ){
                                // Any other failure while opening the key shows textJLabel5,
                                // speaks it and logs the medium and drive.
                                String exceptionMessage = StringValueMng.getMessage("textJLabel5");
                                String currentMedia;

                                owner.passwordField.setText("");
                                owner.messageLabel.setText(exceptionMessage);
                                owner.focusHandler.speak(exceptionMessage);
                                e.printStackTrace();

                                if( owner.hardDiskButton.isSelected() )
                                {
                                    currentMedia = "HardDisk";
                                }
                                else
                                {
                                    currentMedia = "MovableDisk";
                                }
                                owner.selectedDrivePath = owner.selectedDrivePath != null ? owner.selectedDrivePath : "";
                                Log.println(this, exceptionMessage + " Media Type=" + currentMedia + "," + "Drive=" + owner.selectedDrivePath);
                                return;
                            }

                        }else{
                            //보안토큰 비밀번호를 입력하는 경우 그 비밀번호를 입력하여 개인키를 추출하여 본다.
                            try{
                                // 선택한 index 번째의 토큰 인증서를 가져와서 관리해주는 객체를 리턴.
                                owner.pkcs11CertBag = owner.certTableModel.getTokenCertBag( owner.certTable.getSelectedRow(), owner.password );
                                // Success for a token means getTokenCertBag returned a bag for the
                                // selected row and PIN. Each failure below clears the field and
                                // sets password back to null.
                                owner.passwordVerified = true;
                                owner.passwordField.setText("");
                            }catch( com.soltato.certstorage.pkcs11.CheckPINException e ){
                                // Wrong PIN: textJLabel11 is shown and spoken.
                                owner.passwordField.setText("");
                                owner.password = null;
                                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel11"));
                                owner.focusHandler.speak(StringValueMng.getMessage("textJLabel11"));
                                Log.println( this, StringValueMng.getMessage("textJLabel11") + " Media Type=" + "SecurityToken" );
                                return;
                            }catch( com.soltato.certstorage.pkcs11.PKCS11Exception e ){
                                // Token error: textJLabel2 is shown and spoken.
                                owner.passwordField.setText("");
                                owner.password = null;
                                owner.messageLabel.setText(StringValueMng.getMessage("textJLabel2"));
                                owner.focusHandler.speak(StringValueMng.getMessage("textJLabel2"));
                                Log.println( this, StringValueMng.getMessage("textJLabel11") + " Media Type=" + "SecurityToken" );
                                return;
                            }catch( Exception e ){
                                // Any other token failure shows no message on screen and is only
                                // printed and logged.
                                owner.passwordField.setText("");
                                owner.password = null;
                                e.printStackTrace();
                                Log.println( this, e.getMessage() + " Media Type=" + "SecurityToken" );
                                return;
                            }
                        }
                    }
                }else{
                    //-----------------------------------------------------------//
                    //선택된 인증서가 없는 경우에 아래 메세지를 출력한다.
                    owner.messageLabel.setText(StringValueMng.getMessage("textJLabel6"));
                    return;
                }

                // Reached only after the password was accepted, because every failure branch above
                // returns. The owner window is disposed right after.
                MessageWindow messageWindow = new MessageWindow( owner.ownerWindow );

                Date datetime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // 비밀번호가 확인되었으므로 창을 닫는다.
                owner.ownerWindow.dispose();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public final void cancel(){
        	// Clears the verification flag and the field, stops keyboard security and disposes the
        	// owner window. password and the bags keep their values, so callers must check
        	// isPasswordVerified.
        	owner.passwordVerified = false;
        	Log.println(this, "Cancel Event Created!!");
        	if(owner.keyboardSecurity != null){
            	owner.keyboardSecurity.stopKBS(owner.ownerWindow);
            	Log.println(this, "============================KetBoard Security Stop===========");
            }
        	owner.passwordField.setText("");
            owner.ownerWindow.dispose();
        }


    }
}
