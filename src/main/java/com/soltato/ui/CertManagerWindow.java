package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.keyboardsec.KeyboardSecurity;
import com.soltato.logger.Log;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CertManagerWindow extends MPanel {
	
	/**
	 * Created once by createTabbedPane and reused; showManageCertTabPanel and certTabUpdate assume
	 * it exists, so initialize must run first.
	 */
	private JTabbedPane tabbedPane = null;
	private JPanel generalTab = null;
	private JPanel managementTab = null;

	/**
	 * Screen-centred origin; posY is computed only in initialize, and both values are handed to
	 * each tab view when it is constructed.
	 */
	private int posY, posX;

	/**
	 * Null unless the general tab was built (certTab "all" or "general"); every password and
	 * cert-bag accessor below goes through it.
	 */
	private CertManagerPanel generalView; // 일반 
	private CertificateTabPanel managementView; // 인증서 관리
	
	private Window dialog;

	/**
	 * Stays null unless initialize finds a keyboardSec parameter other than blank or "none" on a
	 * Windows OS.
	 */
	private KeyboardSecurity keyboardSecurity = null;

	/**
	 * One listener instance shared by the tab pane and both tab views.
	 */
	private ComponentAccessibilityListener tabListener = new ComponentAccessibilityListener();
	
	
	private JLabel copyrightLabel = null;
	
	private JPanel southPanel = null;
	
	private JPanel orgDataPanel = null;
	private JTextArea orgDataArea = null;
	/**
	 * Null selects the narrow 422-pixel layout with no data area; non-null selects the 742-pixel
	 * layout with the text area filling the space beside the tabs.
	 */
	private String plainText = null;
	
	public CertManagerWindow() {
		
		
		
	}
	
	/**
	 * 
	 * @param accessControllerMap
	 */
	public CertManagerWindow(AccessControllerMap accessControllerMap) {
		
		
		
		// Registers the given map in the shared handler singleton so later lookups through
		// AccessControllerMapHandler see it.
		AccessControllerMapHandler accessMap = AccessControllerMapHandler.getInstance();
		accessMap.setAccessControllerMap(accessControllerMap);
	}

	public void showManageCertTabPanel(){
		// Clears every tab and adds back only the management tab; the cached management panel is
		// reused if it was already built.
		tabbedPane.removeAll();
		try{
			tabbedPane.add("관리", createManagementTab());
		}catch(Exception e){
			// Only the exception message is logged, and the tab pane stays empty when creation
			// fails.
			Log.println(this, e.getMessage());
		}
	}
	
	/**
	 * 
	 * @param plainText
	 */
	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public void updateWithView() {
		// Rebuilds the wide layout from the cached components; posY is reused from initialize, so
		// that must have run first.
		this.removeAll();

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();

		// For example, a 1920-pixel-wide screen gives posX = (1920 - 742) / 2 = 589.
		posX = (dim.width - 742) / 2;
		this.setBounds(posX, posY, 742, 513);
		this.setBorder(BorderFactory.createEmptyBorder(0,7,0,7));
			this.setLayout(new BorderLayout());

			this.add(createOrgDataPanel(), BorderLayout.CENTER);
			this.add(createTabbedPane(), BorderLayout.WEST);
			this.add(createSouthPanel(), BorderLayout.SOUTH);

			// orgDataArea is non-null here because createOrgDataPanel builds it on first use; an
			// unset plainText shows as an empty area.
			orgDataArea.setText((plainText != null) ? plainText : "");

			
		this.updateUI();
	}
	
	public void initialize() {

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension dim = tk.getScreenSize();

		// Centres vertically for the fixed 513-pixel height; a 1080-pixel screen gives (1080 -
		// 513) / 2 = 283.
		posY = (dim.height - 513) / 2;
		
		// Without plain text the panel is 422 pixels wide, for example posX = (1920 - 422) / 2 =
		// 749 on a 1920-pixel screen; with text it widens to 742.
		if (plainText == null) {
			posX = (dim.width - 422) / 2;
			this.setBounds(posX, posY, 422, 513);
			
		} else {
			posX = (dim.width - 742) / 2;
			this.setBounds(posX, posY, 742, 513);
			
		}
		this.setBorder(BorderFactory.createEmptyBorder(0,7,0,7));

		// The dialog must be read before any tab view is created, because the views capture it in
		// their constructors; callers set it through setCurrentJDialog beforehand.
		this.dialog = getCurrentJDialog();

		Parameters params = Parameters.getInstance();
		// Keyboard security is skipped when the parameter is null, blank or "none" in any case;
		// otherwise it is created only when the OS name contains "Windows".
		if(params.getKeyboardSec()==null|| params.getKeyboardSec().toLowerCase().trim().equals("none")||params.getKeyboardSec().trim().equals("")){
			
		}else{
			if(System.getProperty("os.name").indexOf("Windows")>-1){
				keyboardSecurity = new KeyboardSecurity();
				Log.println(this, "oKeyboardSec Start!!!!");
			}
		}
		
		this.setLayout(new BorderLayout());
		// The narrow layout puts the tabs in the centre; the wide layout puts the data area in the
		// centre and the tabs on the west side.
		if (plainText == null) {
			this.add(createTabbedPane(), BorderLayout.CENTER);
			
		} else {
			this.add(createOrgDataPanel(), BorderLayout.CENTER);
			this.add(createTabbedPane(), BorderLayout.WEST);
			
		}
		this.add(createSouthPanel(), BorderLayout.SOUTH);

		// Listeners are attached only after the tab pane exists; the focus listener stops keyboard
		// security whenever the tab strip gains focus.
		tabbedPane.addChangeListener(tabListener);
		tabbedPane.addFocusListener(tabListener);
		tabbedPane.addFocusListener(new KeyboardFocusListener());
		
		// Refreshes the look-and-feel delegates for the whole subtree after it has been built.
		SwingUtilities.updateComponentTreeUI(this);
	}

	/**
	 * Inner listener bound to its enclosing window; it reads keyboardSecurity and dialog at event
	 * time, so later changes to those fields are seen.
	 */
	final class KeyboardFocusListener implements FocusListener {

		private CertManagerWindow owner;

		KeyboardFocusListener() {
			this.owner = CertManagerWindow.this;
		}

		public final void focusGained(FocusEvent e) {
			if (owner.keyboardSecurity != null) {
				owner.keyboardSecurity.stopKBS(owner.dialog);
				Log.println(this, "====================================KetBoard Security Stop===========");
			}
		}

		public final void focusLost(FocusEvent e) {
		}
	}

	/**
	 * A null keyboardSecurity raises an exception that is caught here, so only the warning is
	 * logged; closeKeyboardSec behaves the same way.
	 */
	protected void initKeyboardSec() {
		try {
			keyboardSecurity.initKBS();
		} catch (Exception e) {
			Log.println(this, "keyboard security Warn!!");
			
		}
	}
	protected void closeKeyboardSec() {
		try {
			keyboardSecurity.closeKBS();
		} catch (Exception e) {
			Log.println(this, "keyboard security Warn!!");
			
		}
		
	}

	/**
	 * <p> JTabbed Pane 생성 함수
	 * </p>
	 * 
	 * @return JTabbed pan 을 리턴한다.
	 */
	private JTabbedPane createTabbedPane() {
		try {
			// Built only once; later calls return the cached pane whatever the current certTab
			// value is.
			if (tabbedPane == null) {
				tabbedPane = new JTabbedPane();
				tabbedPane.setSize(new Dimension(385, 430 + 30));

				Parameters params = Parameters.getInstance();
				String tabFlag = params.getCertTab();
				// A missing certTab means general, and matching ignores case, so "ALL" creates
				// both tabs in the order general then management.
				if (tabFlag == null) tabFlag = "General";
				tabFlag = tabFlag.toLowerCase();


				if (tabFlag.equals("all")) {
					// General, Management 두 탭 다 생성
					tabbedPane.add("일반", createGeneralTab());
					tabbedPane.add("관리", createManagementTab());

				} else if (tabFlag.equals("general")) {
					// General 탭만 생성
					tabbedPane.add("일반", createGeneralTab());

				} else if (tabFlag.equals("management")) {
					// Management 탭만 생성
					tabbedPane.add("관리", createManagementTab());

				} else {
					// Unknown values fail here, and sneakyThrow lets the checked exception leave
					// the method unchanged.
					throw new Exception("지원하지 않는 인증서 탭입니다.");
				}
			}

			return tabbedPane;
		} catch (Throwable t) {
			throw CertManagerWindow.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * 일반
	 * @return
	 */
	private JPanel createGeneralTab() {
		// The view is built with the posX, posY, dialog and keyboardSecurity current at the first
		// call, so initialize must have set them.
		if (generalTab == null) {
			generalTab = new JPanel();
			generalTab.setLayout(new BorderLayout());
			generalView = new CertManagerPanel(posX, posY, dialog, keyboardSecurity, tabListener);

			generalTab.add(generalView, BorderLayout.NORTH);
			generalTab.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		}

		return generalTab;
	}

	

	/**
	 * 관리
	 * @return
	 */
	private JPanel createManagementTab() {


		// As with the general tab, the view captures position, dialog and keyboard security only
		// once; later calls return the same panel.
		if (managementTab == null) {
			managementTab = new JPanel();
			managementTab.setLayout(new BorderLayout());
			managementView = new CertificateTabPanel(posX, posY, dialog ,keyboardSecurity, tabListener);
			managementTab.add(managementView, BorderLayout.NORTH);
			managementTab.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));
		}

		return managementTab;
	}



	/**
	 * <p> 일반 탭에서 선택된 인증서 백을 리턴한다.
	 * </p>
	 *
	 * @return CertBag CertBag 객체
	 */
	public CertBag getCertBag() {
		
				
		// Requires the general view, which exists only when certTab is "all" or "general"; the
		// accessors below share this precondition.
		return generalView.getCertBag();
	}
	public PKCS11CertBag getPKCS11CertBag() {
		
				
		return generalView.getPkcs11CertBag();
	}


	/**
	 * 암호를 리턴한다.
	 *
	 * @return 암호 스트링.
	 */
	public String getPassword() {

		return generalView.getPassword();
	}

	/**
	 * 암호를 설정한다.
	 * 
	 * @param pwd
	 *            암호 스트링.
	 */
	public void setPassword(String pwd) {
		generalView.setPassword(pwd);
	}

	/**
	 * 암호를 입력여부를 확인한다.
	 *
	 * @return 상태 변수.
	 */
	public boolean getChooseState() {
		return generalView.isPasswordRequired();
	}

	/**
	 * PKCS#11 저장매체 사용 여부에 대한 값을 확인한다.
	 *
	 * @return 상태 변수.
	 */
	public boolean getStorageTokenState() {
		return generalView.isSmartCardMode();
	}

	/**
	 * Ok 버튼을 클릭했는지 여부를 얻는다.
	 *
	 * @return boolean
	 */
	public boolean getOkState() {
		return generalView.isPasswordVerified();
	}

	/**
	 * 저장매체 변경시 pkcs#11 p11 close
	 * 
	 */
	public void pkcs11Close() {
		generalView.refreshCertTable();
	}

	/**
	 * 인증서 테이블을 갱신한다.
	 * 
	 */
	public void certTableUpdate() {
		// Each view is refreshed only if it was created, so this works in every certTab mode.
		if (generalView != null)
			generalView.initCertTable();
		if (managementView != null)
			managementView.refresh();
	
	}

	/**
	 * 이전에 선택한 인증서 탭을 리셋해 준다
	 * 
	 */
	public void certTabUpdate() {
		// Selecting index 0 requires at least one tab to exist; the management view is then reset
		// if it was built.
		tabbedPane.setSelectedIndex(0);
		if (managementView != null)
			managementView.reset();
	
	}
	
	/**
	 * 비밀번호 텍스트필드에 포커스를 준다 
	 */
	protected void setFocus() {
		
		Parameters params = Parameters.getInstance();
		String tabFlag = params.getCertTab();
		if (tabFlag == null) tabFlag = "General";
		tabFlag = tabFlag.toLowerCase();

		// Skipped in management-only mode, where there is no general view to focus.
		if (!tabFlag.equals("management")) {
			generalView.focusPasswordField();
		}
	}

	/**
	 * 현재 윈도우를 리턴
	 * @return
	 */
	protected Window getDialog() {
		
		return this.dialog;
	}
	
	private JPanel createSouthPanel() {
		if (southPanel == null) {
			southPanel = new JPanel();
			
			southPanel.setLayout(new BorderLayout());
			southPanel.add(createCopyrightLabel(), BorderLayout.EAST);
			
		}
		
		
		return southPanel;
	}
	
	private JLabel createCopyrightLabel() {
		if (copyrightLabel == null) {
			copyrightLabel = new JLabel();
			copyrightLabel.setText("Copyright (C) 2012. ExampleSoft Co. ,Ltd. All rights Reserved");
			copyrightLabel.setFont(new Font("Arial", Font.PLAIN, 9));
			copyrightLabel.setForeground(Color.DARK_GRAY);
		}
		
		return copyrightLabel;
	}
	
	/**
	 * Original OrgData 패널
	 * @return
	 */
	private JPanel createOrgDataPanel() {
		if (orgDataPanel == null) {
			
			// A single cell with fill BOTH and weights of 1 lets the text area take all the space
			// the panel receives.
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 1.0;
			gridBagConstraints1.gridx = 1;
			orgDataPanel = new JPanel();
			orgDataPanel.setLayout(new GridBagLayout());
			// The title text and its font family both come from StringValueMng message keys.
			orgDataPanel
					.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
							StringValueMng.getMessage("SignedOrgData"),
							TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
							new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			orgDataPanel.setSize(320, 455);
			orgDataPanel.add(createOrgDataJTextArea(), gridBagConstraints1);
		}
		
		return orgDataPanel;
	}
	
	private JTextArea createOrgDataJTextArea() {
		if (orgDataArea == null) {
			orgDataArea = new JTextArea();
			orgDataArea.setSize(100, 240);
			
				orgDataArea.setText((plainText != null) ? plainText : "");
			
		}
		
		return orgDataArea;
	}
	
	public void updateOrgDataJTextArea() {
		// Creates a bare area only if none exists yet; createOrgDataPanel below then reuses it
		// instead of building another.
		if (orgDataArea == null) {
			orgDataArea = new JTextArea();
			
		}
		
		orgDataArea.setText((plainText != null) ? plainText : "");
		
		orgDataArea.updateUI();
		
		

		// Switches to the wide 742-pixel layout using the stored posX and posY.
		this.setBounds(posX, posY, 742, 513);
		// The tab pane is removed first so that it can be added back under the WEST constraint
		// beside the data area.
		this.remove(tabbedPane);
		
		this.add(createOrgDataPanel(), BorderLayout.CENTER);
		this.add(createTabbedPane(), BorderLayout.WEST);
		this.add(this.createSouthPanel(), BorderLayout.SOUTH);
		SwingUtilities.updateComponentTreeUI(this);
		Log.println(this, "OrgData = " + orgDataArea.getText());
	}

	public void okAction() {
		
		
	}

	// 검사 예외를 선언 없이 그대로 다시 던진다
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable propagates unchanged; the
		// RuntimeException return type lets callers write throw before the call, although the
		// method never returns.
		throw (T) thrown;
	}

}
