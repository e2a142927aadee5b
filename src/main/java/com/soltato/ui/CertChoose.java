/*
 * Builds a Swing panel in which the user picks where a certificate is stored: hard disk, removable
 * disk, security token, storage token, or phone, which is always disabled. The constructor only
 * stores the title and position. initialize reads the hosting dialog from the superclass and
 * builds the lazily created components, so the dialog must be set before initialize runs, as this
 * file does for its own sub-panels. The choice buttons record the selection in shared fields, and
 * the OK listener either runs the token sub-dialogs and a PIN login check or closes at once. After
 * the dialog closes, callers read the outcome through the protected getters, and getButtonState
 * tells whether OK closed it.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11Exception;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel content for a modal dialog. Its outcome lives in the fields below until the caller reads
 * them through the getters.
 */
public class CertChoose extends MPanel{

	private static final long serialVersionUID = 1L;

	
	private JPanel jContentPane = null;

	private JPanel chooseButtonJPanel = null;
	private JPanel chooseRadioButtonJPanel = null;
	
	private JPanel hardDiskJPanel = null;
	private JPanel movableJPanel = null;
	private JPanel securityTokenJPanel = null;
	private JPanel storageTokenJPanel = null;
	private JPanel phoneJPanel = null;
	private JPanel buttonJPanel = null;
	
	private JLabel certChooseJLabel = null;

	private JButton hardDiskJButton = null;
	private JButton movableDiskJButton = null;
	private JButton securityTokenJButton = null;
	private JButton storageTokenJButton = null;
	private JButton phoneJButton = null;
	private JButton okJButton = null;
	private JButton cancleJButton = null;
	
	private CertChoose certChooseWin;
	
	private ResourceStorage resource;
	
	/**
	 * dllPath and tokenName come from the security token selection window, and pinNum comes from
	 * either token path. All three stay null on the disk paths.
	 */
	private String dllPath;
	private String tokenName;
	private String pinNum;
	private String password;
	
	/**
	 * Raw os.name value. Later branches test it by substring for Windows, Solaris, Linux and Mac.
	 */
	private String oSName;
	/**
	 * Default disk location: the user home, or the system drive on Windows. getChooseList also
	 * uses it to leave the system drive out of the removable disk menu.
	 */
	private String userAccount;
	private JPopupMenu diskJMenu;
	/**
	 * Location of the chosen disk. It starts as userAccount and is replaced by the text of a
	 * removable disk menu item when one is picked.
	 */
	private String chooseDiskName;
	/**
	 * Display label for the choice. For example, if userAccount is C:, a hard disk click gives
	 * "하드디스크( C: )". It stays null until a choice button, menu item or token step sets it.
	 */
	private String chooseDiskString;
	
	/**
	 * Slot id used for the security token login: column 1 of the only slot row, or the slot chosen
	 * in the detail window when there are several.
	 */
	private Long chooseSlotList; 
	
	/**
	 * Dialog title. The button row disables both token buttons when it contains either of two
	 * certificate kind words.
	 */
	private	String titleString;

	/**
	 * At most one of these two flags is true, because every choice listener sets both of them.
	 * When both are false, OK treats the choice as a disk.
	 */
	private boolean securityTokenState = false;
	private boolean storageTokenState = false;
	private boolean pwWindowState  = false;
	/**
	 * True only after OK has closed the dialog. Cancel and failed token steps leave it false.
	 */
	private boolean buttonState = false;
	
	/**
	 * Screen position applied by setBounds in initialize.
	 */
	private int X;
	private int Y;

	private Frame parentFrame = null;
	/**
	 * Owner for the message window and for every sub-dialog opened from OK, taken once in
	 * initialize.
	 */
	private Window thisJDialog = null;
	private AccessControllerMap oAccessControllerMap;
	/**
	 * Certificate domain code. A value of 1 disables both token buttons, but it is read only while
	 * the button row is first built.
	 */
	private int m_iCertDomain = 0;
	/**
	 * Message window owned by thisJDialog, used for the hard disk warning.
	 */
	MessageWindow msgWindow;
	
	/**
	 * Stores settings only. No component exists until initialize is called.
	 */
	public CertChoose(String title,int X,int Y) throws Exception
	{

		super();

		pwWindowState = true;
		this.titleString = title;
		this.X = X;
		this.Y = Y;
	}

	/**
	 * The order matters here. resource must be loaded before getJContentPane because every icon
	 * getter calls resource.getResource. getUserAccount must run first so the hard disk and
	 * removable disk code has userAccount and oSName.
	 */
	public void initialize() throws Exception
	{
		resource = ResourceStorage.getInstance();
		thisJDialog = this.getCurrentJDialog();
		msgWindow = new MessageWindow(thisJDialog);
		//기본디스크 사용자 계정으로 설정 
		this.getUserAccount();
		
		//accessController
		oAccessControllerMap = com.soltato.accesscontroller.AccessControllerMap.getInstance();
		
		// The panel is 390 by 205 at the given position. The 7-pixel empty border set in
		// getJContentPane replaces the zero border set on the next line.
		this.setBounds(new Rectangle(this.X, this.Y, 390, 205));
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		this.getJContentPane();
	}

	//기본디스크 사용자 계정으로 설정 
	private void getUserAccount() throws Exception
	{
		oSName = System.getProperty("os.name");
		Log.println(CertChoose.class, "os Name(CertChoose) : " + oSName);
		
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		userAccount = map.getUserHome();
		// On Windows the system drive replaces the home directory as the default disk.
		if(oSName.indexOf("Windows") > -1)
		{
			userAccount = map.getSystemDrive();
		}
		Log.println(CertChoose.class, "CertChoose : "+ userAccount);

		// Both token flags start false, so pressing OK without touching a button closes the dialog
		// as a disk choice.
		this.securityTokenState = false;
		this.storageTokenState = false;
		chooseDiskName = userAccount;
	}
	
	private void getJContentPane()
	{
		// Label at the top, the choice row in the centre and OK and Cancel at the bottom, with a
		// 7-pixel vertical gap between them.
		this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		this.setLayout(new BorderLayout(0, 7));
		this.add(getCertChooseJLabel(), BorderLayout.NORTH);
		this.add(getChooseButtonJPanel(), BorderLayout.CENTER);
		this.add(getButtonJPanel(), BorderLayout.SOUTH);
	}

	private JLabel getCertChooseJLabel()
	{
		// Built once; later calls return the same label.
		if(certChooseJLabel == null)
		{
			certChooseJLabel = new JLabel();
			certChooseJLabel.setText("인증서 저장위치를 선택하여 주십시오.");
			certChooseJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return certChooseJLabel;
	}
	
	private JPanel getChooseButtonJPanel()
	{
		if(chooseButtonJPanel == null)
		{
			chooseButtonJPanel = new JPanel();
			chooseButtonJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "저장위치 선택", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			chooseButtonJPanel.add(getChooseRadioButtonJPanel());
		}
		return chooseButtonJPanel;
	}

	/**
	 * Lays out five 62 by 62 panels in grid columns 0 to 4: removable disk, security token,
	 * storage token, hard disk, phone. There are 3-pixel gaps between neighbours and none at the
	 * outer edges.
	 */
	private JPanel getChooseRadioButtonJPanel()
	{
		if(chooseRadioButtonJPanel == null)
		{
			GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
			gridBagConstraints0.gridx = 0;
			gridBagConstraints0.gridy = 0;
			gridBagConstraints0.insets = new Insets(0, 0, 0, 3);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 3;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.insets = new Insets(0, 3, 0, 3);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 4;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.insets = new Insets(0, 3, 0, 0);
			
			chooseRadioButtonJPanel = new JPanel();
			chooseRadioButtonJPanel.setLayout(new GridBagLayout());
			chooseRadioButtonJPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			// These add calls must come before the listener wiring below. Each panel getter
			// creates its button, and the wiring dereferences the button fields directly.
			chooseRadioButtonJPanel.add(getMovableJPanel(), gridBagConstraints0);
			chooseRadioButtonJPanel.add(getSecurityTokenJPanel(), gridBagConstraints1);
			chooseRadioButtonJPanel.add(getStorageTokenJPanel(), gridBagConstraints2);
			chooseRadioButtonJPanel.add(getHardDiskJPanel(), gridBagConstraints3);
			chooseRadioButtonJPanel.add(getPhoneJPanel(), gridBagConstraints4);
			
			//adding actionListener
			hardDiskJButton.addActionListener(new hardDiskButtonAction());
			movableDiskJButton.addActionListener(new movableDiskButtonAction());
			securityTokenJButton.addActionListener(new securityTokenButtonAction());
			storageTokenJButton.addActionListener(new storageTokenButtonAction());
			
			//adding mouseListener
			hardDiskJButton.addMouseMotionListener(new HardDiskButtonTooltipAction());
			movableDiskJButton.addMouseMotionListener(new MovableDiskButtonTooltipAction());
			securityTokenJButton.addMouseMotionListener(new SecurityTokenButtonTooltipAction());
			storageTokenJButton.addMouseMotionListener(new StorageTokenButtonTooltipAction());
			// The phone button gets only a tooltip listener and no action listener, so clicking it
			// never changes the selection.
			phoneJButton.addMouseMotionListener(new PhoneButtonTooltipAction());
			
	
			// A title containing 중개인증서 or 최상위인증서 disables both token buttons. Any other title
			// enables them, subject to the checks that follow.
			if(titleString.indexOf("중개인증서") > -1 || titleString.indexOf("최상위인증서") > -1)
			{
				securityTokenJButton.setEnabled(false);
				storageTokenJButton.setEnabled(false);
			}
			else
			{
				securityTokenJButton.setEnabled(true);
				storageTokenJButton.setEnabled(true);
			}
			
			//parameters
			Parameters oParameters = Parameters.getInstance();
			// Each storage type that Parameters reports as off disables its button. These checks
			// only ever disable, so a button turned off by the title check stays off even when its
			// type is allowed.
			if(oParameters.getStorageType(Parameters.STORAGE_TYPE_DISK) == false)
			{
				//하드디스크
				hardDiskJButton.setEnabled(false);
			}
			if(oParameters.getStorageType(Parameters.STORAGE_TYPE_REMOVABLEDISK) == false)
			{
				//이동식디스크
				movableDiskJButton.setEnabled(false);
			}
			if(oParameters.getStorageType(Parameters.STORAGE_TYPE_PKCS11TOKEN) == false)
			{
				//보안토큰
				securityTokenJButton.setEnabled(false);
			}
			if(oParameters.getStorageType(Parameters.STORAGE_TYPE_SMARTCARD) == false)
			{
				//저장토큰
				storageTokenJButton.setEnabled(false);
			}
			
			// Runs after the Parameters checks and again only disables. Changing m_iCertDomain
			// after the row is built has no effect.
			if(m_iCertDomain == 1)
			{
				//이 인증서 도메인에서는 보안토큰, 저장토큰을 사용하지 않음
				securityTokenJButton.setEnabled(false);
				storageTokenJButton.setEnabled(false);
			}
			
			//휴대폰은 선택할수 없도록 설정
			phoneJButton.setEnabled(false);
		}
		return chooseRadioButtonJPanel;
	}


	
	//OKCancel 버튼
	private JPanel getButtonJPanel() 
	{
		// OK and Cancel sit side by side in columns 0 and 1. Each is padded by ipadx 36 and ipady
		// 7 beyond its 78 by 20 preferred size.
		if(buttonJPanel == null)
		{
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.ipadx = 36;
			gridBagConstraints2.ipady = 7;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.ipadx = 36;
			gridBagConstraints3.ipady = 7;
			
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new GridBagLayout());
			buttonJPanel.add(getOKJButton(), gridBagConstraints2);
			buttonJPanel.add(getCancleJButton(), gridBagConstraints3);
			
			// Wired after both getters above have created the buttons.
			okJButton.addActionListener(new okAction());
			cancleJButton.addActionListener(new cancelAction());
		}
		return buttonJPanel;
	}




/*
 * -----------------------------------------------------------------------
 *  이미지가 있는 부분... Panel 부분
 * ----------------------------------------------------------------------- 
 */
	
	 /**
     * This method hardDiskJPanel    
     *    하드디스크 버튼이 속해 있는 패널  
     * @return javax.swing.JPanel  
     */
	private JPanel getHardDiskJPanel()
	{
		if(hardDiskJPanel == null)
		{
			hardDiskJPanel = new JPanel();
			hardDiskJPanel.setLayout(new BorderLayout());
			hardDiskJPanel.setPreferredSize(new Dimension(62, 62));
			hardDiskJPanel.add(getHardDiskJButton(), BorderLayout.CENTER);
			// Not opaque, so the surrounding panel background shows around the icon button.
			hardDiskJPanel.setOpaque(false);

		}
		return hardDiskJPanel;
	}

	 /**
     * This method movableJPanel    
     *    이동식 디스크 버튼이 속해 있는 패널  
     * @return javax.swing.JPanel  
     */
	private JPanel getMovableJPanel()
	{
		if(movableJPanel == null)
		{
			movableJPanel = new JPanel();
			movableJPanel.setLayout(new BorderLayout());
			movableJPanel.setPreferredSize(new Dimension(62, 62));
			movableJPanel.add(getMovableDiskJButton(), BorderLayout.CENTER);
			movableJPanel.setOpaque(false);
		}
		return movableJPanel;
	}

	 /**
     * This method securityTokenJPanel    
     *    보안토큰 버튼이 속해 있는 패널  
     * @return javax.swing.JPanel  
     */
	private JPanel getSecurityTokenJPanel()
	{
		if(securityTokenJPanel == null)
		{
			securityTokenJPanel = new JPanel();
			securityTokenJPanel.setLayout(new BorderLayout());
			securityTokenJPanel.setPreferredSize(new Dimension(62, 62));
			securityTokenJPanel.add(getSecurityTokenJButton(), BorderLayout.CENTER);
			securityTokenJPanel.setOpaque(false);
		}
		return securityTokenJPanel;
	}

	 /**
     * This method storageTokenJPanel    
     *    저장토큰 버튼이 속해 있는 패널  
     * @return javax.swing.JPanel  
     */
	private JPanel getStorageTokenJPanel()
	{
		if(storageTokenJPanel == null)
		{
			storageTokenJPanel = new JPanel();
			storageTokenJPanel.setLayout(new BorderLayout());
			storageTokenJPanel.setPreferredSize(new Dimension(62, 62));
			storageTokenJPanel.add(getStorageTokenJButton(), BorderLayout.CENTER);
			storageTokenJPanel.setOpaque(false);
		}
		return storageTokenJPanel;
	}
	
	 /**
     * This method phoneJPanel    
     *    휴대폰 버튼이 속해 있는 패널  
     * @return javax.swing.JPanel  
     */
	private JPanel getPhoneJPanel()
	{
		if(phoneJPanel == null)
		{
			phoneJPanel = new JPanel();
			phoneJPanel.setLayout(new BorderLayout());
			phoneJPanel.setPreferredSize(new Dimension(62, 62));
			phoneJPanel.add(getPhoneJButton(), BorderLayout.CENTER);
			phoneJPanel.setOpaque(false);
		}
		return phoneJPanel;
	}

/*
 * -----------------------------------------------------------------------
 *  이미지가 있는 부분... JButton부분
 * ----------------------------------------------------------------------- 
 */
	 /**
     * This method hardDiskJButton    
     *    하드디스크를 나타내는 버튼  
     * @return javax.swing.JButton  
     */
	private JButton getHardDiskJButton()
	{
		if(hardDiskJButton == null)
		{
			hardDiskJButton = new JButton();
			// The hard disk button starts with its _02 icon, the variant changeButton gives the
			// selected button. It therefore looks selected from the start, matching the default
			// disk set in getUserAccount.
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
			hardDiskJButton.setBorderPainted(false);
			hardDiskJButton.setContentAreaFilled(false);
		}
		return hardDiskJButton;
	}

	 /**
     * This method getMovableDiskJButton    
     *    이동식 디스크를 나타내는 버튼  
     * @return javax.swing.JButton  
     */
	private JButton getMovableDiskJButton()
	{
		if(movableDiskJButton == null)
		{
			movableDiskJButton = new JButton();
			// The other buttons start with the _01 icon that changeButton gives unselected
			// buttons.
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
			movableDiskJButton.setBorderPainted(false);
			movableDiskJButton.setContentAreaFilled(false);
		}
		return movableDiskJButton;
	}

	 /**
     * This method securityTokenJButton    
     *    보안토큰을 나타내는 버튼  
     * @return javax.swing.JButton  
     */
	private JButton getSecurityTokenJButton()
	{
		if(securityTokenJButton == null)
		{
			securityTokenJButton = new JButton();
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
			securityTokenJButton.setBorderPainted(false);
			securityTokenJButton.setContentAreaFilled(false);
		}
		return securityTokenJButton;
	}

	 /**
     * This method storageTokenJButton    
     *    저장토큰을 나타내는 버튼  
     * @return javax.swing.JButton  
     */
	private JButton getStorageTokenJButton()
	{
		if(storageTokenJButton == null)
		{
			storageTokenJButton = new JButton();
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
			storageTokenJButton.setBorderPainted(false);
			storageTokenJButton.setContentAreaFilled(false);
		}
		return storageTokenJButton;
	}
	
	 /**
     * This method phoneJButton    
     *    휴대폰을 나타내는 버튼  
     * @return javax.swing.JButton  
     */
	private JButton getPhoneJButton()
	{
		if(phoneJButton == null)
		{
			phoneJButton = new JButton();
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
			phoneJButton.setBorderPainted(false);
			phoneJButton.setContentAreaFilled(false);
		}
		return phoneJButton;
	}
	

	 /**
    * This method okJButton    
    *    확인 버튼  
    * @return javax.swing.JButton  
    */
	private JButton getOKJButton() 
	{
		if(okJButton == null)
		{
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText("확  인");
			okJButton.setPreferredSize(new Dimension(78, 20));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			okJButton.setContentAreaFilled(false);
		}
		return okJButton;
	}
	


	 /**
    * This method cancle1JButton    
    *    취소 버튼  
    * @return javax.swing.JButton  
    */
	private JButton getCancleJButton() 
	{
		if(cancleJButton == null)
		{
			cancleJButton = new JButton();
			cancleJButton.setHorizontalAlignment(SwingConstants.CENTER);
			cancleJButton.setText("취  소");
			cancleJButton.setPreferredSize(new Dimension(78, 20));
			cancleJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			cancleJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			cancleJButton.setContentAreaFilled(false);
		}
		return cancleJButton;
	}
	
/*
 * -----------------------------------------------------------------------
 *  JButton instance
 * ----------------------------------------------------------------------- 
 */
	class cancelAction implements ActionListener
	{

		/**
		 * Leaves buttonState false so the caller sees a cancel, then closes the hosting dialog.
		 */
		public void actionPerformed (ActionEvent e)
		{
			buttonState  = false;
			getCurrentJDialog().dispose();
		}

	}
	
	class okAction implements ActionListener
	{

		public void actionPerformed (ActionEvent e)
		{
			// This is set to true only when OK closes the dialog. While the token steps below
			// fail and the dialog stays open, it stays false.
			buttonState  = false;

			// Three outcomes. A security token needs a selection and a successful PIN login, a
			// storage token needs a PIN entered with OK, and any disk choice closes at once.
			if(securityTokenState == true)
			{				
				//보안토큰 선택화면 위치
				Point XY = securityTokenJButton.getLocationOnScreen();
				SecurityTokenWindow stw  = new SecurityTokenWindow(true,XY.x-51,XY.y);
				
				// The dialog is modal. setVisible(true) below blocks until it closes, so the reads
				// after it see what the user chose.
				JDialog oRealDialog = oAccessControllerMap.getJDialog(thisJDialog,StringValueMng.getMessage("securityTokenWindowString"), true);
				stw.setCurrentJDialog(oRealDialog);
				try {
					stw.initialize();
				} catch (Exception e1) {
					e1.printStackTrace();
					// If the token window cannot initialize, the handler ends here and the choice
					// dialog stays open with buttonState false.
					return;
				}
				
				try
				{
					// The selection window is shown only when the token table has rows. With zero
					// rows it is skipped and dllPath, tokenName and pinNum keep their earlier
					// values.
					if(stw.securityTokenInfo.getRowCount() != 0 )
					{
						oRealDialog.setContentPane(stw);
						oRealDialog.setBounds(stw.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);

						dllPath = stw.getChooseDLLPath();
						tokenName = stw.getChooseTokenName();
						pinNum = stw.getChoosePinNumber();
						chooseDiskString = "보안토큰"+"( "+ tokenName + " )";
					}
				}
					catch(Exception e1)
				{
					e1.printStackTrace();
				}
				
				try
				{
					AccessControllerMap map2 = AccessControllerMapHandler.getInstance().getAccessControllerMap();
					//보안토큰 로그인 예외처리
					PKCS11Wrapper pkcs11 = (PKCS11Wrapper)map2.getPKCS11Wrapper();
					// The wrapper is pointed at the chosen token name and library path before its
					// slots are listed.
					pkcs11.setParams(tokenName, dllPath);

					Object[][] oaSlotList = pkcs11.getSlotList();

					// Exactly one slot is used directly, taking its id from column 1 of row 0. Any
					// other count, including zero, opens the detail window to pick one.
					if(oaSlotList.length == 1)
					{
						chooseSlotList = (Long)oaSlotList[0][1]; 
					}
					else
					{
						//슬롯이 여러 개이면 선택 화면을 띄운다
						DetailSecurityTokenWindow detailSTW = new DetailSecurityTokenWindow(false,XY.x-51,XY.y,oaSlotList);
						
						AccessControllerMap oAccessControllerMap  = AccessControllerMap.getInstance();
						oRealDialog =oAccessControllerMap.getJDialog(thisJDialog,StringValueMng.getMessage("detailSecurityTokenWindowString"), true);
						detailSTW.setCurrentJDialog(oRealDialog);
						try {
							detailSTW.initialize();
							oRealDialog.setContentPane(detailSTW);
							oRealDialog.setBounds(detailSTW.getBounds());
							oRealDialog.setResizable(false);
							oRealDialog.setVisible(true);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						chooseSlotList = detailSTW.getChooseSlotList();
					}
					
					// The login only checks the PIN, and the session is logged out right after.
					// The dialog closes with buttonState true only if every step succeeds.
					pkcs11.openSession(chooseSlotList);
					pkcs11.login(pinNum);

					pkcs11.logout();
					buttonState  = true;
					getCurrentJDialog().dispose();
				}
				catch(CheckPINException pine)
				{
					// A PIN check failure shows message textJLabel11 and leaves the dialog open so
					// the user can try again.
					oAccessControllerMap.showMessageDialog(thisJDialog,com.soltato.ui.StringValueMng.getMessage("textJLabel11"),"",JOptionPane.INFORMATION_MESSAGE);

				}
				catch(PKCS11Exception pkcs11ex)
				{
					//보안토큰 로그인 예외처리
					oAccessControllerMap.showMessageDialog(thisJDialog,StringValueMng.getMessage("textJLabel2"),"",JOptionPane.INFORMATION_MESSAGE);
				}
				catch(Exception ex)
				{
					// Any other failure is only printed. The dialog stays open and buttonState
					// stays false.
					ex.printStackTrace();
				}
			}
			else if(storageTokenState == true)//저장토큰 클릭시 New창 생성
			{
				// The PIN window opens 145 pixels left of the storage token button.
				Point XY = storageTokenJButton.getLocationOnScreen();
				PinNumberWnd storageTokenPinNum = new PinNumberWnd(XY.x-145,XY.y);
				
				JDialog oRealDialog = oAccessControllerMap.getJDialog(thisJDialog,StringValueMng.getMessage("PinNumberWndString"), true);
				storageTokenPinNum.setCurrentJDialog(oRealDialog);
				storageTokenPinNum.initialize();
				oRealDialog.setContentPane(storageTokenPinNum);
				oRealDialog.setBounds(storageTokenPinNum.getBounds());
				oRealDialog.setResizable(false);				
				oRealDialog.setVisible(true);
				
				// The dialog closes only if the PIN window was confirmed. Otherwise it stays open
				// with buttonState false.
				if(storageTokenPinNum.getOKState()) 
				{
					pinNum = storageTokenPinNum.getPinNumber();
					chooseDiskString = "저장토큰";
					buttonState  = true;
					getCurrentJDialog().dispose();
				}

			}else {
				// Disk choices need no extra step. Hard disk and removable disk both end here.
				buttonState  = true;
				getCurrentJDialog().dispose();
			}
		}
	}


	class hardDiskButtonAction implements ActionListener
	{
		Window parentWindow;

		public void setParentWindow(Window m_Window)
		{
			parentWindow = m_Window;
		}
		

		public void actionPerformed (ActionEvent e)
		{
			// The warning is shown on every hard disk click, before the selection is applied.
			msgWindow.showInfoMsgDialog(StringValueMng.getMessage("WarningMsgTohardStorage"),JOptionPane.WARNING_MESSAGE, StringValueMng.getMessage("WarningTitleTohardStorage"));
			changeButton(hardDiskJButton);		
			securityTokenState = false;
			storageTokenState = false;

			//기본디스크 사용자 계정으로 설정
			chooseDiskName = userAccount;
			chooseDiskString = "하드디스크"+ "( "+ chooseDiskName +" )";
		}
	}

	class movableDiskButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
			try
			{
					// Clearing the flags marks a disk choice, but chooseDiskName and
					// chooseDiskString change only when a menu item is picked.
					changeButton(movableDiskJButton);
					securityTokenState = false;
					storageTokenState = false;
					getDiskJList();
					// A new popup is built on each click and shown at x 60, just right of the
					// 62-pixel-wide button.
					diskJMenu.show(movableDiskJButton, 60 , 0);
			}
			catch(Exception ei)
			{
				ei.printStackTrace();
			}
		}
	}

	class securityTokenButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
			changeButton(securityTokenJButton);
			// Only the flags change here. The token window and login are deferred until OK.
			securityTokenState = true;
			storageTokenState = false;
		}
	}

	class storageTokenButtonAction implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
			changeButton(storageTokenJButton);
			securityTokenState = false;
			storageTokenState = true;
		}
	}

	//각 버튼 위에 마우스가 있을 때 표시되는 툴팁
	class HardDiskButtonTooltipAction extends MouseMotionAdapter
	{
		public void mouseMoved(MouseEvent e)
		{
			// The text is looked up on every mouse move. If the lookup throws, null is passed,
			// which removes the tooltip.
			hardDiskJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e)
		{
		    String toolTipText = null;
		    try {
		    	toolTipText = StringValueMng.getMessage("hardDiskJLabel");
		    	} catch (Exception e1) {}
		    
		    return toolTipText;
		}
	}
	
	//각 버튼 위에 마우스가 있을 때 표시되는 툴팁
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
		    	toolTipText = StringValueMng.getMessage("movableDiskJLabel");
		    	} catch (Exception e1) {}
	  		
	  		return toolTipText;
	  	}
	}
	
	//각 버튼 위에 마우스가 있을 때 표시되는 툴팁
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
		    	toolTipText = StringValueMng.getMessage("securityTokenJLable");
		    	} catch (Exception e1) {}
	  		
	  		return toolTipText;
	  	}
	}
	
	//각 버튼 위에 마우스가 있을 때 표시되는 툴팁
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
		    	toolTipText = StringValueMng.getMessage("storageTokenJLabel");
		    	} catch (Exception e1) {}
	  		
	  		return toolTipText;
	  	}
	}
	
	//각 버튼 위에 마우스가 있을 때 표시되는 툴팁
	class PhoneButtonTooltipAction extends MouseMotionAdapter
	{
		public void mouseMoved(MouseEvent e)
		{
			phoneJButton.setToolTipText(getToolTipText(e));
		}

	  	public String getToolTipText(MouseEvent e)
	  	{
	  		String toolTipText = null;
		    try {
		    	toolTipText = StringValueMng.getMessage("phoneJLabel");
		    	} catch (Exception e1) {}
	  		
	  		return toolTipText;
	  	}
	}
	
	//Windows를 제외하고는 Root 디렉토리 아래에 이동식디스크가 마운트된다.
	 /*  이동식디스크의 내부 디스크를 나열하는 부분  */
	private JPopupMenu getDiskJList() throws Exception
	{
		// On Windows the menu lists the file system roots minus the system drive. Each label is
		// the root text cut at its first backslash, so E:\ becomes E:.
		if(oSName.indexOf("Windows") > -1)
		{
			File[] list = getChooseList(oAccessControllerMap.getFileListRoots());

			String[] data = new String[list.length]; // 디스크명을 넣을 배열
			diskJMenu = new JPopupMenu();

			for (int i = 0; i < data.length; i++) 
			{
				// The label keeps everything before the first backslash.
				data[i] = list[i].toString().substring(0,list[i].toString().indexOf("\\"));
				JMenuItem menuItem = new JMenuItem(data[i]);
				menuItem.addActionListener(new MenuItemAction());
				diskJMenu.add(menuItem);
			}
		}
		else if(oSName.indexOf("Solaris") > -1 ||
				oSName.indexOf("Linux") > -1   ||
				oSName.indexOf("Mac") > -1      )
		{
			// Elsewhere the candidates are mount directories holding an NPKI folder. Each label is
			// the path cut before "/NPKI", so /media/usb/NPKI becomes /media/usb.
			File[] list = getChooseList(); // 디스크명을 얻어옴
			String[] data = new String[list.length]; // 디스크명을 넣을 배열
			diskJMenu = new JPopupMenu();


			if(oSName.indexOf("Solaris") > -1 ||
			   oSName.indexOf("Linux") > -1     )
			{
				for (int i = 0; i < data.length; i++)
				{
					data[i] = list[i].toString().substring(0,list[i].toString().indexOf("/NPKI"));
					JMenuItem menuItem = new JMenuItem(data[i]);
					menuItem.addActionListener(new MenuItemAction());
					diskJMenu.add(menuItem);
				}
			}
			else if(oSName.indexOf("Mac") > -1      )
			{
				for (int i = 0; i < data.length; i++)
				{
					data[i] = list[i].toString().substring(0,list[i].toString().indexOf("/NPKI"));
					JMenuItem menuItem = new JMenuItem(data[i]);
					menuItem.addActionListener(new MenuItemAction());
					diskJMenu.add(menuItem);
				}
			}
		}
		
		//mouseListener
		diskJMenu.addMouseListener(new listMouseAction());
		// Each call returns a new popup and replaces diskJMenu, so listeners from earlier menus
		// are not reused.
		return diskJMenu;
	}

	//이동식 디스크 마운트 후 나열하는 부분 (시스템 드라이브는 제외)
	private File[] getChooseList(File[] temp)
	{
		// The result is one shorter than the root list, leaving room for every root except the one
		// whose text equals userAccount plus a backslash, for example C:\ when userAccount is C:.
		File[] file = new File[temp.length-1];

		for(int j=0,i = 0; i < temp.length; i++)
		{
			// j advances only for kept roots, so the kept entries are packed at the front in their
			// original order.
			if(!temp[i].toString().equals(userAccount + "\\"))
			{
				file[j] = temp[i];
				j++;
			}
		}
		return file;
	}

	//Windows를 제외하고는 Root 디렉토리 아래에 이동식디스크가 마운트된다.
	private File[] getChooseList() throws Exception
	{
		File diskFileName = null;
		Vector diskFileVector;
		File[] diskFileList = (File[])null;
		Vector diskFileVector1;

		//Solaris, Linux 에서는 '/media', '/mnt', Mac 에서는 '/Volumes'
		if(oSName.indexOf("Solaris") > -1 ||
		   oSName.indexOf("Linux") > -1    )
		{
			// Solaris and Linux scan /media and then /mnt, and the results are joined in that
			// order. Any other system reaching here scans /Volumes.
			diskFileName = new File("/media");
			diskFileVector = getDiskFileList(diskFileName);
			diskFileName = new File("/mnt");
			diskFileVector1 = getDiskFileList(diskFileName);
			// The array is sized from both vectors before addAll merges the second into the first.
			diskFileList = new File[diskFileVector.size()+diskFileVector1.size()];
			diskFileVector.addAll(diskFileVector1);
		}
		else
		{
			diskFileName = new File("/Volumes");
			diskFileVector = getDiskFileList(diskFileName);
			diskFileList = new File[diskFileVector.size()];
		}

		// Copies the merged Vector into the array, one element per slot.
		for(int i =0; i<diskFileList.length; i++){
			diskFileList[i] = (File)diskFileVector.get(i);
		}
		return diskFileList;
	}

	//주어진 디렉토리 아래에 마운트 되어 있는 디렉토리 중에서 "/NPKI" 디렉토리가 존재하는 것만 뽑아낸다.
	private Vector getDiskFileList(File fileName) throws Exception
	{

		// Appends /NPKI to each child of the given directory and keeps it only if the access
		// controller map reports that path as existing. For example, /media/usb is returned as
		// /media/usb/NPKI.
		Vector diskFileVector = new Vector();
		
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();

		File[] diskFile = map.getFileList(fileName);

		// Each array entry is replaced in place by its NPKI path before the existence check.
		for(int i=0; i<diskFile.length; i++)
		{
			diskFile[i] = new File(diskFile[i].getAbsolutePath()+"/NPKI");
			boolean dirExists = map.getFileExist(diskFile[i].getAbsolutePath());
			if(dirExists)	diskFileVector.addElement(diskFile[i]);

		}
		return diskFileVector;
	}

	class MenuItemAction implements ActionListener
	{
		
		public void actionPerformed(ActionEvent e)
		{
			JMenuItem menuItem = (JMenuItem)e.getSource();

			try
			{
				if(oSName.indexOf("Windows") > -1)
				{
					// Each OS branch takes the item text as the disk. On an OS matching none of
					// them, chooseDiskName keeps its value, but the label below is still rebuilt.
					chooseDiskName = menuItem.getText();
				}
				else if(oSName.indexOf("Solaris") > -1 ||
						oSName.indexOf("Linux") > -1    )
				{
					chooseDiskName = menuItem.getText();
				}
				else if(oSName.indexOf("Mac") > -1      )
				{
					String chooseFileName = menuItem.getText();
					
					chooseDiskName = menuItem.getText();
				}
				// For example, picking E: gives "이동식 디스크( E: )".
				chooseDiskString = "이동식 디스크"+ "( "+ chooseDiskName +" )";

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			}
		}

	//메뉴 밖으로 두 번째 나갈 때 메뉴를 닫는다
	class listMouseAction extends MouseAdapter
	{
		/**
		 * Toggles on each exit from the menu. The first exit only arms it, and the second hides
		 * the menu and disarms it.
		 */
		boolean b = false;
		public void mouseExited(MouseEvent e)
		{
			if(b)
			{
				diskJMenu.setVisible(false);
				b = false;
			}
			else b = true;
		}
	}

	/**
	 * The getters below are read by the caller after the dialog has closed, when the OK flow has
	 * filled the fields.
	 */
	protected boolean getSecurityTokenState(){
		return securityTokenState;
	}
	protected boolean getstorageTokenState(){
		return storageTokenState;
	}
	protected String getDllPath(){
		return dllPath;
	}
	protected String getTokenName(){
		return tokenName;
	}
	protected String getPinNum(){
		return pinNum;
	}
	protected String getChooseDiskName(){
		return chooseDiskName;
	}
	protected String getChooseDiskString(){
		return chooseDiskString;
	}
	
	/**
	 * Null unless the security token path reached the slot step.
	 */
	protected Long getChooseSlotList(){
		return chooseSlotList;
	}
	
	
	/**
	 * False after Cancel, and also after any OK attempt that left the dialog open.
	 */
	protected boolean getButtonState()
	{
		return buttonState;
	}

	//선택된 버튼의 아이콘을 변경한다.
	private void changeButton(JButton oJButton)
	{
		// Each of the five buttons gets its _02 icon if it is the argument and its _01 icon
		// otherwise, so only the clicked button shows as selected. The equals calls compare the
		// same component instances.
		if(oJButton.equals(movableDiskJButton))
		{
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_02.png")));
		}
		else
		{
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
		}

		if(oJButton.equals(securityTokenJButton))
		{
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_02.png")));
		}
		else
		{
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
		}

		if(oJButton.equals(storageTokenJButton))
		{
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_02.png")));
		}
		else
		{
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
		}

		if(oJButton.equals(hardDiskJButton))
		{
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
		}
		else
		{
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_01.png")));
		}

		if(oJButton.equals(phoneJButton))
		{
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_02.png")));
		}
		else
		{
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
		}
		
	}

	/**
	 * Takes effect only if called before initialize, because the button row reads the domain once
	 * while it is built.
	 */
	public void setCertDomain(int certDomain) 
	{
		m_iCertDomain = certDomain;
	}
}
