/*
 * Builds a certificate storage chooser with five icon buttons (removable disk, security token,
 * phone, hard disk, storage token) and an OK/Cancel row. Clicking a storage button swaps the icons
 * so only that button shows its 02 image, and records the choice in shared fields: the two
 * selection flags, selectedPath and statusMessage. The removable-disk button opens a popup of
 * drive roots or NPKI-bearing mount points, and a menu item sets selectedPath. OK then checks the
 * choice: a security token goes through a driver dialog, slot selection and a PKCS#11 login and
 * logout, and a smart card goes through a PIN dialog; confirmed is set just before the dialog
 * closes. Callers construct the panel, optionally call setMode, call initialize, show the dialog,
 * then read the result through the protected getters.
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

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the chooser state that the inner listeners write and the protected getters expose after
 * the dialog closes; every listener reaches it through an owner field set to the enclosing
 * instance.
 */
public class StorageSelectPanel extends MPanel {
	private JPanel storagePanel = null;
    private JPanel buttonPanel = null;
    private JPanel hardDiskPanel = null;
    private JPanel movableDiskPanel = null;
    private JPanel securityTokenPanel = null;
    private JPanel phonePanel = null;
    private JPanel storageTokenPanel = null;
    private JPanel confirmPanel = null;
    private javax.swing.JLabel guideLabel = null;
    private javax.swing.JButton hardDiskButton = null;
    private javax.swing.JButton movableDiskButton = null;
    private javax.swing.JButton securityTokenButton = null;
    private javax.swing.JButton phoneButton = null;
    private javax.swing.JButton storageTokenButton = null;
    private javax.swing.JButton okButton = null;
    private javax.swing.JButton cancelButton = null;
    private ResourceStorage resourceStorage;
    private String tokenUser;
    private String tokenName;
    private String pin;
    private String osName;
    /**
     * User home directory, or on Windows the system drive taken from the access controller map.
     * Both the initial selectedPath and the hard-disk choice use it, and the Windows
     * removable-disk list leaves out the root equal to it plus a backslash.
     */
    private String  defaultPath;
    /**
     * Rebuilt on every removable-disk click, so items from an earlier list never carry over.
     */
    private JPopupMenu popupMenu;
    /**
     * Starts as defaultPath in initialize and is changed by the hard-disk listener and by a
     * removable-disk menu item; OK does not check it, so with no click it stays at defaultPath.
     */
    private String selectedPath;
    /**
     * Label of the chosen storage; initialize never sets it, so it stays null if OK is pressed
     * without any storage click, and the security-token path sets it only when the driver table
     * has rows.
     */
    private String statusMessage;
    /**
     * Filled only on the security-token path, either from the single slot in the list or from the
     * slot-selection dialog; it stays null for the other choices.
     */
    private Long slotId;
    private String certificateType;
    /**
     * This and smartCardSelected are never both true: each storage listener sets one and clears
     * the other, or clears both; OK branches on them, so both false means a disk choice.
     */
    private boolean securityTokenSelected = false;
    private boolean smartCardSelected = false;
    /**
     * True only after OK finishes its branch and closes the dialog; Cancel and every early return
     * leave it false.
     */
    private boolean confirmed = false;
    /**
     * Screen position from the caller, used only for the panel bounds in initialize.
     */
    private int dialogX;
    private int dialogY;
    private Window parentWindow = null;
    /**
     * Set in initialize from AccessControllerMap.getInstance(); OK uses it to create child dialogs
     * and show messages, and the removable-disk listener uses it for the file-system roots.
     */
    private AccessControllerMap accessControllerMap;
	/**
	 * Read only in initialize, where value 1 disables the security-token and phone buttons.
	 */
	private int mode = 0;
    
    /**
     * Created in initialize with the current dialog as parent; the hard-disk listener shows its
     * warning through it.
     */
    MessageWindow messageWindow;

    /**
     * 생성자
     * @param certificateType
     * @param dialogX
     * @param dialogY
     */
    public StorageSelectPanel(String certificateType, int dialogX, int dialogY) {
        // Only stores the arguments; no component is built until initialize runs.
        super();
        this.certificateType = certificateType;
        this.dialogX = dialogX;
        this.dialogY = dialogY;
    }
    
    /**
     * 초기화
     */
    public void initialize() {
    	// The component blocks below are guarded by null checks and register their listeners
    	// inside those guards, so a second call reuses the existing panels and adds no second set
    	// of listeners.
    	resourceStorage = ResourceStorage.getInstance();
        // Whatever getCurrentJDialog returns at this moment becomes the parent of the message
        // window and of every child dialog OK opens, so the owning dialog should be attached
        // before initialize.
        parentWindow = getCurrentJDialog();
        
        messageWindow = new MessageWindow(parentWindow);
        
        osName = System.getProperty("os.name");
        
        Log.println(StorageSelectPanel.class, "os Name(CertChoose) : " + osName);
        // This local map from the handler is used only for the home and system-drive paths; the
        // field of the same name is assigned separately further down.
        AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
        
        defaultPath = accessControllerMap.getUserHome();
         
        // Any os.name containing Windows replaces the home directory with the system drive from
        // the map.
        if (osName.indexOf("Windows") > -1) {
            defaultPath = accessControllerMap.getSystemDrive();
        }
        
        Log.println(StorageSelectPanel.class, "CertChoose : " + defaultPath);
        
        // Resets the selection to the disk choice with selectedPath at defaultPath, which matches
        // the hard-disk button starting with its selected icon.
        securityTokenSelected = false;
        smartCardSelected = false;
        
        selectedPath = defaultPath;
        
        this.accessControllerMap = AccessControllerMap.getInstance();
        
        //current panel
        this.setBounds(new java.awt.Rectangle(dialogX, dialogY, 390, 205));
        this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        this.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        // BorderLayout with a 7-pixel vertical gap: guide label north, storage buttons in the
        // center, OK and Cancel south.
        this.setLayout(new java.awt.BorderLayout(0, 7));

        //guide label
        if (guideLabel == null) {
            guideLabel = new javax.swing.JLabel();
            guideLabel.setText("인증서 저장위치를 선택하여 주십시오.");
            guideLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
        }
        this.add(guideLabel, java.awt.BorderLayout.NORTH);

        //storage panel
        if (storagePanel == null) {
            storagePanel = new JPanel();
            storagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "저장위치 선택", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12), java.awt.Color.black));
            //button panel
            if (buttonPanel == null) {
                java.awt.GridBagConstraints gridBagConstraints;

                // Five constraints place the storage buttons in one row at columns 0 to 4. Inner
                // edges get 3-pixel insets on each side, so neighbours sit 6 pixels apart, and the
                // two outer edges get none.
                gridBagConstraints = new java.awt.GridBagConstraints();
                gridBagConstraints.gridx = 0;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 3);

                java.awt.GridBagConstraints gridBagConstraints1;

                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 1;
                gridBagConstraints1.gridy = 0;
                gridBagConstraints1.insets = new java.awt.Insets(0, 3, 0, 3);

                java.awt.GridBagConstraints gridBagConstraints2;

                gridBagConstraints2 = new java.awt.GridBagConstraints();
                gridBagConstraints2.gridx = 2;
                gridBagConstraints2.gridy = 0;
                gridBagConstraints2.insets = new java.awt.Insets(0, 3, 0, 3);

                java.awt.GridBagConstraints gridBagConstraints3;

                gridBagConstraints3 = new java.awt.GridBagConstraints();
                gridBagConstraints3.gridx = 3;
                gridBagConstraints3.gridy = 0;
                gridBagConstraints3.insets = new java.awt.Insets(0, 3, 0, 3);

                java.awt.GridBagConstraints gridBagConstraints4;

                gridBagConstraints4 = new java.awt.GridBagConstraints();
                gridBagConstraints4.gridx = 4;
                gridBagConstraints4.gridy = 0;
                gridBagConstraints4.insets = new java.awt.Insets(0, 3, 0, 0);

                buttonPanel = new JPanel();
                buttonPanel.setLayout(new java.awt.GridBagLayout());
                buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

                //moveableDisk panel
                if (movableDiskPanel == null) {
                    movableDiskPanel = new JPanel();
                    movableDiskPanel.setLayout(new java.awt.BorderLayout());
                    // Each storage button sits in its own transparent 62 by 62 panel with
                    // BorderLayout, so the icon button fills a fixed cell.
                    movableDiskPanel.setPreferredSize(new java.awt.Dimension(62, 62));

                    //moveableDisk button
                    if (movableDiskButton == null) {
                    	movableDiskButton = new javax.swing.JButton();
                    	movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")));
                    	movableDiskButton.setBorderPainted(false);
                        movableDiskButton.setContentAreaFilled(false);
                    }

                    movableDiskPanel.add(movableDiskButton, java.awt.BorderLayout.CENTER);
                    movableDiskPanel.setOpaque(false);
                }

                buttonPanel.add(movableDiskPanel, gridBagConstraints);

                //securityToken panel
                if (securityTokenPanel == null) {
                    securityTokenPanel = new JPanel();
                    securityTokenPanel.setLayout(new java.awt.BorderLayout());
                    securityTokenPanel.setPreferredSize(new java.awt.Dimension(62, 62));

                    //securityToken button
                    if (securityTokenButton == null) {
                    	securityTokenButton = new javax.swing.JButton();
                    	securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")));
                    	securityTokenButton.setBorderPainted(false);
                    	securityTokenButton.setContentAreaFilled(false);
                    }

                    securityTokenPanel.add(securityTokenButton, java.awt.BorderLayout.CENTER);
                    securityTokenPanel.setOpaque(false);
                }

                buttonPanel.add(securityTokenPanel, gridBagConstraints1);

                //phone panel
                if (phonePanel == null) {
                    phonePanel = new JPanel();
                    phonePanel.setLayout(new java.awt.BorderLayout());
                    phonePanel.setPreferredSize(new java.awt.Dimension(62, 62));

                    //phone button
                    if (phoneButton == null) {
                    	phoneButton = new javax.swing.JButton();
                    	phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")));
                    	phoneButton.setBorderPainted(false);
                    	phoneButton.setContentAreaFilled(false);
                    }

                    phonePanel.add(phoneButton, java.awt.BorderLayout.CENTER);
                    phonePanel.setOpaque(false);
                }

                buttonPanel.add(phonePanel, gridBagConstraints2);

                //hardDisk panel
                if (hardDiskPanel == null) {
                    hardDiskPanel = new JPanel();
                    hardDiskPanel.setLayout(new java.awt.BorderLayout());
                    hardDiskPanel.setPreferredSize(new java.awt.Dimension(62, 62));

                    //hardDisk button
                    if (hardDiskButton == null) {
                    	hardDiskButton = new javax.swing.JButton();
                    	// Icons ending in 01 mark an unselected button and 02 a selected one, as
                    	// the click listeners swap them; only the hard-disk button starts with its
                    	// 02 image.
                    	hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")));
                    	hardDiskButton.setBorderPainted(false);
                    	hardDiskButton.setContentAreaFilled(false);
                    }

                    hardDiskPanel.add(hardDiskButton, java.awt.BorderLayout.CENTER);
                    hardDiskPanel.setOpaque(false);
                }

                buttonPanel.add(hardDiskPanel, gridBagConstraints3);

                //storageToken panel
                if (storageTokenPanel == null) {
                    storageTokenPanel = new JPanel();
                    storageTokenPanel.setLayout(new java.awt.BorderLayout());
                    storageTokenPanel.setPreferredSize(new java.awt.Dimension(62, 62));

                    //storageToken button
                    if (storageTokenButton == null) {
                    	storageTokenButton = new javax.swing.JButton();
                    	storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")));
                    	storageTokenButton.setBorderPainted(false);
                    	storageTokenButton.setContentAreaFilled(false);
                    }

                    storageTokenPanel.add(storageTokenButton, java.awt.BorderLayout.CENTER);
                    storageTokenPanel.setOpaque(false);
                }

                buttonPanel.add(storageTokenPanel, gridBagConstraints4);

                //main button 리스너 등록
                hardDiskButton.addActionListener(new HardDiskListener());
                // The storage-token button gets no action listener, and it is disabled at the end
                // of this block.
                movableDiskButton.addActionListener(new MovableDiskListener());
                securityTokenButton.addActionListener(new SecurityTokenListener());
                phoneButton.addActionListener(new PhoneListener());
                
                // Each tooltip listener sets the tooltip of the button it is attached to,
                // refreshing the text on every mouse move.
                hardDiskButton.addMouseMotionListener(new HardDiskTooltipListener());
                movableDiskButton.addMouseMotionListener(new MovableDiskTooltipListener());
                securityTokenButton.addMouseMotionListener(new SecurityTokenTooltipListener());
                phoneButton.addMouseMotionListener(new StorageTokenTooltipListener());
                storageTokenButton.addMouseMotionListener(new PhoneTooltipListener());
                //Enable 설정
                if (certificateType.indexOf("중개인증서") > -1 || certificateType.indexOf("최상위인증서") > -1) {
                    //중개 및 최상위의 경우 security token과 smart card 비활성화
                    securityTokenButton.setEnabled(false);
                    phoneButton.setEnabled(false);
                } else {
                    securityTokenButton.setEnabled(true);
                    phoneButton.setEnabled(true);
                }
                // The checks below only ever disable, so they stack on the certificate-type rule,
                // and a button stays enabled only if every check allows it. For example, turning
                // off STORAGE_TYPE_PKCS11TOKEN disables the security-token button even though the
                // certificate-type branch just enabled it.
                Parameters parameters = Parameters.getInstance();
                if(!parameters.getStorageType(Parameters.STORAGE_TYPE_DISK)){
                    hardDiskButton.setEnabled(false);
                }
                if(!parameters.getStorageType(Parameters.STORAGE_TYPE_REMOVABLEDISK)){
                    movableDiskButton.setEnabled(false);
                }
                if(!parameters.getStorageType(Parameters.STORAGE_TYPE_PKCS11TOKEN)){
                    securityTokenButton.setEnabled(false);
                }
                if(!parameters.getStorageType(Parameters.STORAGE_TYPE_SMARTCARD)){
                    phoneButton.setEnabled(false);
                }
                // Mode 1 disables both token-style buttons whatever the parameters say. Mode is
                // read here, so setMode after initialize does not change the buttons.
                if(mode == 1) {
                    securityTokenButton.setEnabled(false);
                    phoneButton.setEnabled(false);
                }
                // Nothing in this class enables the storage-token button again, so it stays
                // disabled.
                storageTokenButton.setEnabled(false);
            }

            storagePanel.add(buttonPanel);
        }

        this.add(storagePanel, java.awt.BorderLayout.CENTER);

        //confirm panel
        if (confirmPanel == null) {
            java.awt.GridBagConstraints gridBagConstraints1;

            // OK and Cancel share one row, and ipadx 36 and ipady 7 add that much internal padding
            // to each button's size.
            gridBagConstraints1 = new java.awt.GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.ipadx = 36;
            gridBagConstraints1.ipady = 7;

            java.awt.GridBagConstraints gridBagConstraints2;

            gridBagConstraints2 = new java.awt.GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.ipadx = 36;
            gridBagConstraints2.ipady = 7;

            confirmPanel = new JPanel();
            confirmPanel.setLayout(new java.awt.GridBagLayout());

            //ok button
            if (okButton == null) {
                okButton = new javax.swing.JButton();
                okButton.setHorizontalAlignment(SwingConstants.CENTER);
                okButton.setText("확  인");
                okButton.setPreferredSize(new java.awt.Dimension(78, 20));
                okButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
                okButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                okButton.setContentAreaFilled(false);
            }

            confirmPanel.add(okButton, gridBagConstraints1);

            //cancel button
            if (cancelButton == null) {
                cancelButton = new javax.swing.JButton();
                cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
                cancelButton.setText("취  소");
                cancelButton.setPreferredSize(new java.awt.Dimension(78, 20));
                cancelButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
                cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                cancelButton.setContentAreaFilled(false);
            }

            confirmPanel.add(cancelButton, gridBagConstraints2);

            //confirm panel 버튼 리스너 등록
            okButton.addActionListener(new OkListener());
            // Registered only when the confirm panel is first built, so a second initialize does
            // not add a second listener.
            cancelButton.addActionListener(new CancelListener());
        }

        this.add(confirmPanel, java.awt.BorderLayout.SOUTH);
    }
    
    /**
     * Collects removable-media directories that contain an NPKI subdirectory. When os.name
     * contains Solaris or Linux it scans /media and then /mnt, with the /media results first; on
     * any other system it scans /Volumes. Each returned File ends in /NPKI, which the
     * removable-disk listener strips off for display.
     */
    private File[] getMountPoints() {
    File[] result;
    Vector mountDirs;
    
    if ( (osName.indexOf("Solaris") > -1) || (osName.indexOf("Linux") > -1) ) {
        mountDirs = findNpkiDirectories( new File("/media") );
        Vector tempVector = findNpkiDirectories( new File("/mnt") );
        // Sized before the addAll so it covers both lists; for example, two hits in /media and one
        // in /mnt give a length-3 array filled in that order.
        result = new File[mountDirs.size() + tempVector.size()];
        mountDirs.addAll(tempVector);
    } else {
        mountDirs = findNpkiDirectories( new File("/Volumes") );
        result = new File[mountDirs.size()];
    }
    
    
    for (int i=0; i < result.length; i++) {
        result[i] = (File)(mountDirs.get(i));
    }
    
    return (result);
    }
    
    /**
     * Lists the directory's entries through the access controller map, appends /NPKI to each and
     * keeps only those whose NPKI path exists. For example, entries usb0 and usb1 under /media,
     * with only /media/usb0/NPKI present, yield a vector holding that one File. An empty listing
     * returns an empty vector.
     */
    private static Vector findNpkiDirectories(File directory) {
    Vector szResultVector = new Vector();
    String tempString;
    AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
    File[] files = accessControllerMap.getFileList(directory);
    
        //디렉토리명을 가지고 와서 NPKI가 있는지 확인..
        for(int i = 0;i < files.length;i++) {
            tempString = files[i].getAbsolutePath();
            // Overwrites the listed entry in place with its NPKI child before the existence check.
            files[i] = new File(tempString + "/NPKI");
            boolean Exist = accessControllerMap.getFileExist(files[i].getAbsolutePath());
            if(Exist){
                szResultVector.addElement(files[i]);
            }
        }
    return szResultVector;
    }

    /**
     * securityToken 여부
     * @return boolean
     */
    final protected boolean isSecurityTokenSelected() {
        // Set by the security-token click and cleared by every other storage click; when it is
        // true, OK takes its first branch.
        return securityTokenSelected;
    }

    /**
     * smartCard 여부
     * @return boolean
     */
    final protected boolean isSmartCardSelected() {
        return smartCardSelected;
    }

    /**
     * 토큰 사용자 명 얻어오기
     * @return String
     */
    final protected String getTokenUser() {
        // Token id read from the driver dialog on the security-token path; it keeps its earlier
        // value, null at first, when the driver table is empty.
        return tokenUser;
    }

    /**
     * 토큰 명 얻어오기
     * @return String
     */
    final protected String getTokenName() {
        return tokenName;
    }

    /**
     * pin 번호 얻어오기
     * @return String
     */
    final protected String getPin() {
        // Holds either the token PIN from the driver dialog or the smart-card PIN from the
        // password panel, whichever OK path ran last.
        return pin;
    }

    /**
     * 파일저장 경로 얻어오기
     * @return String
     */
    final protected String getSelectedPath() {
        // This is defaultPath unless a removable-disk menu item was picked after the last
        // hard-disk click.
        return selectedPath;
    }

    /**
     * 상태 메세지 얻어오기
     * @return String
     */
    final protected String getStatusMessage() {
        return statusMessage;
    }

    /**
     * slotId 얻어오기
     * @return Long
     */
    final protected Long getSlotId() {
        return slotId;
    }

    /**
     * 확인 여부 반환 
     * @return boolean
     */
    final protected boolean isConfirmed() {
        // Callers should check this before reading the other getters, since a cancelled or failed
        // OK leaves them stale or null.
        return confirmed;
    }

    /**
     * 인증서 가져오기 구분 설정
     * @param mode
     */
	public final void setMode(int mode) {
		// Call before initialize, because initialize reads mode once when it sets the button
		// states.
		this.mode = mode;
	}
    
    /**
     * 확인 버튼 리스너 생성
     */
	public void okAction() {
		new OkListener();
	}
    
    /**
     * 확인 버튼 리스너
     */
    final class OkListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;
    	
    	OkListener() {
    		// owner is the enclosing panel, and the fields written through it are the ones the
    		// getters return.
    		this.owner = StorageSelectPanel.this;
		}
    	
        /**
         * 동작 수행
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // confirmed is cleared here and set only just before this dialog closes on success. It
            // therefore stays false when a branch below returns early and leaves this dialog open.
            owner.confirmed = false;
            
            // Security-token branch: driver dialog, then slot choice, then a PKCS#11 login test;
            // any failure returns and leaves the chooser open with confirmed false.
            if (owner.securityTokenSelected) {
                java.awt.Point p = securityTokenButton.getLocationOnScreen();
                // The driver panel is placed 51 pixels left of the security-token button's screen
                // position, and the slot dialog below reuses the same point.
                DriverInstallPanel driverPanel = new DriverInstallPanel(true, p.x - 51, p.y);
                JDialog driverJDialog = owner.accessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("securityTokenWindowString"), true);

                driverPanel.setCurrentJDialog(driverJDialog);
                try {
                    // If the driver panel fails to initialize, OK stops before any dialog is
                    // shown.
                    driverPanel.initialize();
                } catch (Exception excp) {
                    excp.printStackTrace();
                    return;
                }
                try {
                    // With no token rows the dialog is never shown, and tokenUser, tokenName and
                    // pin keep their earlier values, which the wrapper call below still receives.
                    // The results are read right after setVisible, so this relies on the dialog
                    // blocking until it closes.
                    if (driverPanel.tokenModel.getRowCount() != 0) {
                        driverJDialog.setContentPane(driverPanel);
                        driverJDialog.setBounds(driverPanel.getBounds());
                        driverJDialog.setResizable(false);
                        driverJDialog.setVisible(true);
                        tokenUser = driverPanel.getSelectedTokenId();
                        tokenName = driverPanel.getSelectedTokenName();
                        pin = driverPanel.getPinNumber();
                        statusMessage = "보안토큰( " + tokenName + " )";
                    }
                } catch (Exception excp) {
                    excp.printStackTrace();
                }

	            try {
	            	AccessControllerMap accessControllerMap = AccessControllerMapHandler.getInstance().getAccessControllerMap();
	            	PKCS11Wrapper pkcs11Wrapper = (PKCS11Wrapper) accessControllerMap.getPKCS11Wrapper();
	            	// setParams runs before getSlotList, so the slot list comes from the chosen
	            	// token name and user.
	            	pkcs11Wrapper.setParams(tokenName, tokenUser);
	            	Object[][] temp = pkcs11Wrapper.getSlotList();
	            	
	            	// Each slot row holds the slot id at index 1. With exactly one row that id is
	            	// used without asking; otherwise a selection table lists every row, and the
	            	// chosen value is read after its dialog closes.
	            	if (temp.length == 1) {
	            		slotId = (Long)temp[0][1];
	            	} else {
	                	SelectionTablePanel selectionTablePanel = new SelectionTablePanel(false, p.x - 51, p.y, temp);
	                    AccessControllerMap accessControllerMap1 = AccessControllerMap.getInstance();
	                    JDialog slotJDialog = accessControllerMap1.getJDialog(parentWindow, StringValueMng.getMessage("detailSecurityTokenWindowString"), true);

	                    selectionTablePanel.setCurrentJDialog(slotJDialog);
	                    try {
	                        selectionTablePanel.initialize();
	                        slotJDialog.setContentPane(selectionTablePanel);
	                        slotJDialog.setBounds(selectionTablePanel.getBounds());
	                        slotJDialog.setResizable(false);
	                        slotJDialog.setVisible(true);
	                    } catch (Exception excp) {
	                        excp.printStackTrace();
	                    }
	            		slotId = selectionTablePanel.getSelectedValue();
					}
	            	
	            	// Opening a session, logging in with the PIN and logging out at once only
	            	// checks that the login succeeds; confirmed becomes true and the dialog closes
	            	// only if all three calls return normally.
	            	pkcs11Wrapper.openSession(slotId);
	            	pkcs11Wrapper.login(pin);
	            	pkcs11Wrapper.logout();
	            	owner.confirmed = true;
	            	getCurrentJDialog().dispose();
	            	return;
				} catch(CheckPINException cpe) {
					// A CheckPINException shows the textJLabel11 message and any other
					// PKCS11Exception shows textJLabel2, and both return with the chooser still
					// open. CheckPINException is caught first, so it keeps its own message even if
					// it extends PKCS11Exception.
					accessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel11"), "", javax.swing.JOptionPane.INFORMATION_MESSAGE);
					return;
	            } catch(PKCS11Exception pe) {
	            	accessControllerMap.showMessageDialog(parentWindow, StringValueMng.getMessage("textJLabel2"), "", javax.swing.JOptionPane.INFORMATION_MESSAGE);
	            	return;
				} catch (Exception ex) {
					// Any other exception is only printed, and the chooser also stays open with
					// confirmed false.
					ex.printStackTrace();
					return;
				}
            } else if (smartCardSelected) {
                // Smart-card branch: a PIN panel placed 145 pixels left of the phone button
                // collects the PIN, and if that panel was not confirmed, OK returns with the
                // chooser open.
                java.awt.Point p = phoneButton.getLocationOnScreen();
                PinPasswordPanel pinPanel = new PinPasswordPanel(p.x - 145, p.y);
                JDialog pinJDialog = owner.accessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("PinNumberWndString"), true);

                pinPanel.setCurrentJDialog(pinJDialog);
                pinPanel.initialize();
                pinJDialog.setContentPane(pinPanel);
                pinJDialog.setBounds(pinPanel.getBounds());
                pinJDialog.setResizable(false);
                pinJDialog.setVisible(true);

                if (!pinPanel.isConfirmed()) {
                    return;
                }
                // The PIN is only stored here; this branch does not test it against any device.
                pin = pinPanel.getPassword();
                statusMessage = "저장토큰";
            }

            // Disk and removable-disk choices reach this point directly, with no check of
            // selectedPath, so OK confirms whatever path was set last.
            owner.confirmed = true;
            getCurrentJDialog().dispose();
        }
    }

    /**
     * 취소 버튼 리스너
     */
    final class CancelListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;

    	CancelListener() {
    		this.owner = StorageSelectPanel.this;
		}
    	
        /**
         * 동작 수행
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Clears confirmed even if an earlier OK had set it, then closes the dialog; the other
            // fields keep whatever the clicks wrote.
            owner.confirmed = false;
            owner.getCurrentJDialog().dispose();
        }
    }

    /**
     * 하드디스크 버튼 클릭 리스너
     */
    final class HardDiskListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;

    	HardDiskListener() {
    		this.owner = StorageSelectPanel.this;
		}
    	
        /**
         * 동작 수행
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // The warning appears before the icons and fields change.
            owner.messageWindow.showInfoMsgDialog(StringValueMng.getMessage("WarningMsgTohardStorage"), javax.swing.JOptionPane.WARNING_MESSAGE, StringValueMng.getMessage("WarningTitleTohardStorage"));
            
            // This listener is registered only on the hard-disk button, so the chain below gives
            // that button its 02 icon and every other button its 01 icon; each storage listener
            // repeats the same five-way chain.
            final javax.swing.JButton targetButton = (javax.swing.JButton) e.getSource();
            if (targetButton.equals(movableDiskButton)) {
                movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_02.png")));
            } else {
                movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")));
            }

            if (targetButton.equals(securityTokenButton)) {
                securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_02.png")));
            } else {
                securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")));
            }

            if (targetButton.equals(phoneButton)) {
                phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_02.png")));
            } else {
                phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")));
            }

            if (targetButton.equals(hardDiskButton)) {
                hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")));
            } else {
                hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_01.png")));
            }

            if (targetButton.equals(storageTokenButton)) {
                storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_02.png")));
            } else {
                storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")));
            }
            // Choosing the hard disk clears both token flags and resets selectedPath to
            // defaultPath, undoing any removable-disk pick; with a defaultPath of /home/user the
            // status message wraps /home/user.
            owner.securityTokenSelected = false;
            owner.smartCardSelected = false;
            owner.selectedPath = owner.defaultPath;
            owner.statusMessage = "하드디스크( " + owner.selectedPath + " )";
        }
    }

    /**
     * 이동하드디스크 버튼 클릭 리스너
     */
    final class MovableDiskListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;

    	MovableDiskListener() {
    		this.owner = StorageSelectPanel.this;
		}
        /**
         * 동작 수행
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
                final javax.swing.JButton targetButton = (javax.swing.JButton) e.getSource();

                if (targetButton.equals(movableDiskButton)) {
                    movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_02.png")));
                } else {
                    movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")));
                }

                if (targetButton.equals(securityTokenButton)) {
                    securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_02.png")));
                } else {
                    securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")));
                }

                if (targetButton.equals(phoneButton)) {
                    phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_02.png")));
                } else {
                    phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")));
                }

                if (targetButton.equals(hardDiskButton)) {
                    hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")));
                } else {
                    hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_01.png")));
                }

                if (targetButton.equals(storageTokenButton)) {
                    storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_02.png")));
                } else {
                    storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")));
                }
                // Both token flags are cleared before the popup opens, but selectedPath changes
                // only when a menu item is chosen, so dismissing the popup keeps the old path.
                owner.securityTokenSelected = false;
                owner.smartCardSelected = false;

                if (owner.osName.indexOf("Windows") > -1) {
                	// On Windows the popup lists every file-system root except the system drive.
                	// The array is one slot shorter than the root list, so exactly one root must
                	// equal defaultPath plus a backslash. If none does, the copy runs past the
                	// end, the catch below prints the exception and no popup is shown.
                	File[] tempFiles = owner.accessControllerMap.getFileListRoots();
                	// defaultPath 와 filesListRoots의 필터링
                	File[] filesListRoots = new File[tempFiles.length-1];
                	int index=0;
                	for (int i=0; i<tempFiles.length; i++) {
                		if (!(tempFiles[i].toString().equals(owner.defaultPath+"\\"))) {
                			filesListRoots[index] = tempFiles[i];
                			index++;
                		}
                	}

                	
                    File[] list1 = filesListRoots;
                    String[] array = new String[filesListRoots.length];

                    owner.popupMenu = new JPopupMenu();

                    for (int i = 0; i < array.length; i++) {
                        // Cuts the root at its first backslash, so D:\ becomes D:. The menu item
                        // shows this text and MountItemListener stores it as selectedPath.
                        array[i] = list1[i].toString().substring(0, list1[i].toString().indexOf("\\"));;
                        JMenuItem item = new JMenuItem(array[i]);
                        item.addActionListener(owner.new MountItemListener());
                        owner.popupMenu.add(item);
                    }
                } else {
                    // Solaris, Linux and Mac use the mount points from getMountPoints, and both
                    // loops strip the /NPKI suffix the same way, so /media/usb0/NPKI becomes
                    // /media/usb0. An os.name matching none of these builds no new menu.
                    if ((owner.osName.indexOf("Solaris") > -1) || (owner.osName.indexOf("Linux") > -1) || (owner.osName.indexOf("Mac") > -1)) {
                    	File[] list2 = owner.getMountPoints();
                        String[] array = new String[list2.length];

                        owner.popupMenu = new JPopupMenu();

                        if ((owner.osName.indexOf("Solaris") > -1) || (owner.osName.indexOf("Linux") > -1)) {
                            for (int i = 0; i < array.length; i++) {
                            	array[i] = list2[i].toString().substring(0, list2[i].toString().indexOf("/NPKI"));
                                JMenuItem tempItem = new JMenuItem(array[i]);
                                tempItem.addActionListener(owner.new MountItemListener());
                                owner.popupMenu.add(tempItem);
                            }
                        } else {
                            for (int i = 0; i < array.length; i++) {
                                array[i] = list2[i].toString().substring(0, list2[i].toString().indexOf("/NPKI"));
                                JMenuItem tempItem = new JMenuItem(array[i]);
                                tempItem.addActionListener(owner.new MountItemListener());
                                owner.popupMenu.add(tempItem);
                            }
                        }
                    }
                }

                // A new PopupExitListener is attached to each popup, so its armed flag starts
                // false; the menu appears 60 pixels to the right of the removable-disk button's
                // origin.
                owner.popupMenu.addMouseListener(owner.new PopupExitListener());
                owner.popupMenu.show(owner.movableDiskButton, 60, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 보안토큰 버튼 클릭 리스너
     */
    final class SecurityTokenListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;

    	SecurityTokenListener() {
    		this.owner = StorageSelectPanel.this;
		}
    	
        /**
         * 동작 수행
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            final javax.swing.JButton targetButton = (javax.swing.JButton) e.getSource();
            if (targetButton.equals(movableDiskButton)) {
                movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_02.png")));
            } else {
                movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")));
            }

            if (targetButton.equals(securityTokenButton)) {
                securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_02.png")));
            } else {
                securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")));
            }

            if (targetButton.equals(phoneButton)) {
                phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_02.png")));
            } else {
                phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")));
            }

            if (targetButton.equals(hardDiskButton)) {
                hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")));
            } else {
                hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_01.png")));
            }

            if (targetButton.equals(storageTokenButton)) {
                storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_02.png")));
            } else {
                storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")));
            }
            // Only records the choice; driver loading, slot selection and the PIN check wait until
            // OK.
            owner.securityTokenSelected = true;
            owner.smartCardSelected = false;
        }
    }

    /**
     * 폰 버튼 클릭 리스너
     */
    final class PhoneListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;

    	PhoneListener() {
    		this.owner = StorageSelectPanel.this;
		}
    	
        /**
         * 동작 수행
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            final javax.swing.JButton targetButton = (javax.swing.JButton) e.getSource();

            if (targetButton.equals(movableDiskButton)) {
                movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_02.png")));
            } else {
                movableDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt1_01.png")));
            }

            if (targetButton.equals(securityTokenButton)) {
                securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_02.png")));
            } else {
                securityTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt2_01.png")));
            }

            if (targetButton.equals(phoneButton)) {
                phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_02.png")));
            } else {
                phoneButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt3_01.png")));
            }

            if (targetButton.equals(hardDiskButton)) {
                hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_02.png")));
            } else {
                hardDiskButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt4_01.png")));
            }

            if (targetButton.equals(storageTokenButton)) {
                storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_02.png")));
            } else {
                storageTokenButton.setIcon(new javax.swing.ImageIcon(resourceStorage.getResource("/img/bnt5_01.png")));
            }           
            owner.securityTokenSelected = false;
            // Like the security-token click, this only sets the flag, and the PIN panel opens on
            // OK.
            owner.smartCardSelected = true;
        }
    }

    /**
     * 팝업 종류 리스너(팝업 메뉴창 종료)
     */
    final class PopupExitListener extends MouseAdapter {
        /**
         * Toggles on each mouseExited: the first exit only arms it, and the second hides the menu
         * and disarms, so the popup closes on every second exit event.
         */
        private boolean armed = false;
        private StorageSelectPanel owner;
        final public void mouseExited(MouseEvent e) {
            if (armed) {
              owner.popupMenu.setVisible(false);
              armed = false;
            } else {
              armed = true;
            }
        }
        
        PopupExitListener() {
        	this.owner = StorageSelectPanel.this;
		}
    }

    /**
     * 마운트 아이템 리스너
     */
    final class MountItemListener implements java.awt.event.ActionListener {
    	private StorageSelectPanel owner;
        public void actionPerformed(java.awt.event.ActionEvent event) {
            // The item text is the path shown in the popup, already cut at the backslash or before
            // /NPKI.
            JMenuItem selectedItem = (JMenuItem) event.getSource();
            String temp;

            try {
                // Every OS branch copies the item text into selectedPath; the status message is
                // rebuilt even when os.name matches none of them and the path is unchanged.
                if (owner.osName.indexOf("Windows") > -1) {
                    temp = selectedItem.getText();
                    owner.selectedPath = temp;
                } else if ((owner.osName.indexOf("Solaris") > -1) || (owner.osName.indexOf("Linux") > -1)) {
                    temp = selectedItem.getText();
                    owner.selectedPath = temp;
                } else if (owner.osName.indexOf("Mac") > -1) {
                    selectedItem.getText();
                    owner.selectedPath = selectedItem.getText();
                }

                owner.statusMessage = "이동식 디스크( " + owner.selectedPath + " )";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        MountItemListener() {
        	this.owner = StorageSelectPanel.this;
		}
    }
    
    final class HardDiskTooltipListener extends MouseMotionAdapter {
    	private StorageSelectPanel owner;

    	HardDiskTooltipListener() {
    		this.owner = StorageSelectPanel.this;
		}

		/**
		 * Attached to the hard-disk button, so moving over it refreshes that button's tooltip each
		 * time.
		 */
		public final void mouseMoved(MouseEvent e) {
    		owner.hardDiskButton.setToolTipText(getHardDiskTooltip());
    	}
    	
    	/**
    	 * Returns null when the message lookup throws, and setToolTipText with null removes the
    	 * tooltip rather than showing an empty one.
    	 */
    	private static String getHardDiskTooltip() {
    		String result = null;
    		
    		try {
    			result = StringValueMng.getMessage("hardDiskJLabel");
			} catch (Exception e) {
			}
    		
    		return result;
    	}
    }
    
    final class MovableDiskTooltipListener extends MouseMotionAdapter {

    	private StorageSelectPanel owner;

    	MovableDiskTooltipListener() {
    		this.owner = StorageSelectPanel.this;
		}

		public final void mouseMoved(MouseEvent e) {
    		// Registered on the removable-disk button and sets that button's tooltip from the
    		// movableDiskJLabel message.
    		owner.movableDiskButton.setToolTipText(getMovableDiskTooltip());
    	}
    	
    	/**
    	 * Swallows lookup failures and returns null, as the hard-disk tooltip does.
    	 */
    	private static String getMovableDiskTooltip() {
    		String result = null;
    		
    		try {
    			result = StringValueMng.getMessage("movableDiskJLabel");
			} catch (Exception e) {
			}
    		
    		return result;
    	}
    }

    final class SecurityTokenTooltipListener extends MouseMotionAdapter {

    	private StorageSelectPanel owner;

    	SecurityTokenTooltipListener() {
    		this.owner = StorageSelectPanel.this;
		}

		/**
		 * Registered on the security-token button and sets that button's tooltip from the
		 * securityTokenJLable message key, spelled as the lookup uses it.
		 */
		public final void mouseMoved(MouseEvent e) {
    		owner.securityTokenButton.setToolTipText(getSecurityTokenTooltip());
    	}
    	
    	private static String getSecurityTokenTooltip() {
    		String result = null;
    		
    		try {
    			result = StringValueMng.getMessage("securityTokenJLable");
			} catch (Exception e) {
			}
    		
    		return result;
    	}
    }
    
    final class PhoneTooltipListener extends MouseMotionAdapter {

    	private StorageSelectPanel owner;

    	PhoneTooltipListener() {
    		this.owner = StorageSelectPanel.this;
		}

		public final void mouseMoved(MouseEvent e) {
    		// Registered on the storage-token button, whose tooltip it sets from the phoneJLabel
    		// message.
    		owner.storageTokenButton.setToolTipText(getPhoneTooltip());
    	}
    	
    	private static String getPhoneTooltip() {
    		String result = null;
    		
    		try {
    			result = StringValueMng.getMessage("phoneJLabel");
			} catch (Exception e) {
			}
    		
    		return result;
    	}
    }
    
    final class StorageTokenTooltipListener extends MouseMotionAdapter {

    	private StorageSelectPanel owner;

    	StorageTokenTooltipListener() {
    		this.owner = StorageSelectPanel.this;
		}

		public final void mouseMoved(MouseEvent e) {
    		// Registered on the phone button, whose tooltip it sets from the storageTokenJLabel
    		// message.
    		owner.phoneButton.setToolTipText(getStorageTokenTooltip());
    	}
    	
    	/**
    	 * Returns null if the lookup throws, which removes the phone button's tooltip.
    	 */
    	private static String getStorageTokenTooltip() {
    		String result = null;
    		
    		try {
    			result = StringValueMng.getMessage("storageTokenJLabel");
			} catch (Exception e) {
			}
    		
    		return result;
    	}
    }

}
