package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.magicxsign.logger.Log;
import com.soltato.ui.event.DefaultSpeakListener;
import com.soltato.ui.process.SecurityTokenProcess;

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

/**
 * 보안 토큰 선택 창을 만드는 UI Class
 */
public class SecurityTokenWindow extends MPanel {
	
	private static final long	serialVersionUID	= 1L;
	
	private JPanel				jContentPane		= null;
	private JButton				okJButton			= null;
	private JButton				cancelJButton		= null;
	private JPanel				buttonJPanel		= null;
	private JButton				driverJButton		= null;
	private JLabel				driverJLable		= null;
	private JScrollPane			tokenJScrollPane	= null;
	private JTable				tokenJTable			= null;
	
	private String				chooseDllPath		= null;
	private String				choosePinNumber		= null;
	private String				chooseTokenName		= null;
	
	private int					X, Y;
	private boolean				pinWinState			= false;
	private Window				parentJDialog		= null;
	
	SecurityTokenWindow	securityTokenWin;
	
	/**
	 * 보안토큰 리스트에 대한 정보를 가지는 객체
	 */
	SecurityTokenProcess	securityTokenInfo;
	
	/**
	 * <PRE>
	 * 생성자 메소드
	 * 1. 창의 위치와 비밀번호 입력창 생성 여부를 설정한다.
	 * </PRE>
	 * @param state: boolean, 보안토큰 선택창에서 비밀번호 입력창을 생성할것인가를 결정하는 값<BR>
	 * @param x: int, 창의 X위치<BR>
	 * @param y: int, 창의 Y위치<BR>
	 */
	public SecurityTokenWindow(boolean state, int x, int y) {
		
		pinWinState = state;
		
		// 창 위치 설정
		X = x;
		Y = y;
		
	}
	
	/**
	 * <PRE>
	 * 초기화 메소드
	 * 1. UI를 생성한다 ( 창크기, 레이아웃, 이벤트리스너 등록)
	 * </PRE>
	 * @throws Exception 
	 */
	public void initialize() throws Exception {
		
		setBounds(new Rectangle(X, Y, 430, 330));
		
		// 부모창의 JDialog 구하기
		parentJDialog = getCurrentJDialog();
		
		// 타이틀 BoderLayout 설정
		this.setLayout(new BorderLayout(5, 5));
		
		// 전체패널에 대하여 BoderLayout을 설정하고 빈 공간을 메워준다
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// 윈도의 기본 크기 설정
		this.setPreferredSize(new Dimension(420, 300));
		
		// 타이틀 부분을 컨텐츠 패널 설정
		this.add(getJContentPane(), BorderLayout.CENTER);
		this.add(getButtonJPanel(), BorderLayout.SOUTH);
		
		securityTokenWin = this;
		
		// 포커스 리스너 등록
		this.okJButton.addFocusListener(new DefaultSpeakListener());
		this.cancelJButton.addFocusListener(new DefaultSpeakListener());
		
		// SpeakListener 등록
		DefaultSpeakListener rowListener = new DefaultSpeakListener(this.tokenJTable, this.tokenJTable.getSelectionModel(),
				"ROW");
		this.tokenJTable.getSelectionModel().addListSelectionListener(rowListener);
		
		ListSelectionModel colModel = this.tokenJTable.getColumnModel().getSelectionModel();
		DefaultSpeakListener colListener = new DefaultSpeakListener(this.tokenJTable, colModel, "COL");
		colModel.addListSelectionListener(colListener);
		
	}
	
	/**
	 * <PRE>
	 * 그래픽 JPanel을 반환하는 메소드
	 * 1. jContentPane이 생성되지 않았으면 해당 컴포넌트를 생성 후 설정한다 (테이블, 안내 문구, 드라이버 설치 버튼 배치)
	 * </PRE>
	 * @return javax.swing.JPanel
	 * @throws Exception 
	 */
	private JPanel getJContentPane() throws Exception {
		
		if (jContentPane == null) {
			
			final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			{
				gridBagConstraints1.gridx = 0;
				gridBagConstraints1.gridwidth = 0;
				gridBagConstraints1.gridy = 0;
			}
			
			final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			{
				gridBagConstraints2.gridx = 0;
				gridBagConstraints2.gridy = 1;
				gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
			}
			
			final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			{
				gridBagConstraints3.gridx = 0;
				gridBagConstraints3.gridy = 2;
				gridBagConstraints3.insets = new Insets(0, 5, 0, 220);
			}
			
			jContentPane = new JPanel();
			jContentPane.setPreferredSize(new Dimension(410, 250));
			jContentPane.setBorder(BorderFactory.createTitledBorder(StringValueMng.getMessage("driverJLabel")));
			jContentPane.setLayout(new GridBagLayout());
			
			// Layout 설정
			jContentPane.add(getTokenJScrollPane(), gridBagConstraints1);
			jContentPane.add(getDriverJLabel(), gridBagConstraints2);
			jContentPane.add(getDriverJButton(), gridBagConstraints3);
			
		}
		return jContentPane;
	}
	
	/**
	 * <PRE>
	 * 그래픽 JTable을 감싸는 JScrollPane 반환하는 메소드
	 * 1. JTable를 생성한다.
	 * </PRE>
	 * @return javax.swing.JScrollPane
	 * @throws Exception 
	 */
	private JScrollPane getTokenJScrollPane() throws Exception {
		
		if (tokenJScrollPane == null) {
			
			tokenJScrollPane = new JScrollPane();
			tokenJScrollPane.setViewportView(getTokenJTable());
			tokenJScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			tokenJScrollPane.setPreferredSize(new Dimension(355, 95));
			
		}
		return tokenJScrollPane;
	}
	
	/**
	 * <PRE>
	 * 그래픽 JTable을 반환하는 메소드
	 * 1. JTable를 생성 후 설정한다.
	 * </PRE>
	 * @return javax.swing.JTable
	 * @throws Exception 
	 */
	private JTable getTokenJTable() throws Exception {
		
		if (tokenJTable == null) {
			
			this.securityTokenInfo = new SecurityTokenProcess();
			tokenJTable = new JTable(securityTokenInfo);
			
			// 테이블 선택 모델 설정 하기
			ListSelectionModel listMod = this.tokenJTable.getSelectionModel();
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //한번에 한개의 인덱스만 선택 할 수 있도록 한다.
			listMod.setAnchorSelectionIndex(0);
			listMod.setLeadSelectionIndex(0);
			
			// 테이블컬럼 이동 방지하기
			JTableHeader header = this.tokenJTable.getTableHeader();
			header.setReorderingAllowed(false);
			this.tokenJTable.setTableHeader(header);
			
			// Tab / Shift+Tab 으로 테이블 밖으로 포커스 이동
			Set forwardTraversal = new HashSet();
			Set backwardTraversal = new HashSet();
			
			forwardTraversal.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			backwardTraversal.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
			
			this.tokenJTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversal);
			this.tokenJTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversal);
			
			securityTokenInfo.process();
			tokenJTable.updateUI();
		}
		tokenJTable.addKeyListener(new enterAction());
		return tokenJTable;
	}
	
	/**
	 * <PRE>
	 * 그래픽 드라이버 설치에 대한 문자열 반환하는 메소드
	 * 1. JLabel를 생성 후 스트링을 설정한다 (폰트설정, 크기설정).
	 * </PRE>
	 * @return javax.swing.JLabel
	 */
	private JLabel getDriverJLabel() {
		
		if (driverJLable == null) {
			
			driverJLable = new JLabel();
			driverJLable.setText(StringValueMng.getMessage("textJLabel15"));
			driverJLable.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 11));
			driverJLable.setPreferredSize(new Dimension(360, 80));
			
		}
		return driverJLable;
	}
	
	/**
	 * <PRE>
	 * 그래픽 드라이버 설치 버튼 반환하는 메소드
	 * 1. 드라이버 설치 화면에 대한 JButton을 생성후 설정한다 (버튼 크기설정, 폰트설정, 이벤트 리스너 등록).
	 * </PRE>
	 * @return javax.swing.JButton
	 */
	private JButton getDriverJButton() {
		
		if (driverJButton == null) {
			
			driverJButton = new JButton();
			driverJButton.setHorizontalAlignment(SwingConstants.CENTER);
			driverJButton.setText(StringValueMng.getMessage("driverJButton"));
			driverJButton.setPreferredSize(new Dimension(140, 30));
			driverJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 11));
			driverJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			driverJButton.setContentAreaFilled(false);
			
			//driverJButton 이벤트 리스너 등록
			driverJButton.addActionListener(new driverInstallAction());
			driverJButton.addKeyListener(new driverButtonKeyAction());
		}
		return driverJButton;
	}
	
	/**
	 * <PRE>
	 * 그래픽 확인 버튼 반환하는 메소드
	 * 1. 확인 버튼에 대한 JButton을 생성후 설정한다 (버튼 크기설정, 폰트설정).
	 * </PRE>
	 * @return javax.swing.JButton
	 */
	private JButton getOkJButton() {
		
		if (okJButton == null) {
			
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText(StringValueMng.getMessage("okButton"));
			okJButton.setPreferredSize(new Dimension(78, 20));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			okJButton.setContentAreaFilled(false);
			
		}
		return okJButton;
	}
	
	/**
	 * <PRE>
	 * 그래픽 취소 버튼 반환하는 메소드
	 * 1. 취소 버튼에 대한 JButton을 생성후 설정한다 (버튼 크기설정, 폰트설정).<BR>
	 * </PRE>
	 * @return javax.swing.JButton
	 */
	private JButton getCancelJButton() {
		if (cancelJButton == null) {
			cancelJButton = new JButton();
			cancelJButton.setHorizontalAlignment(SwingConstants.CENTER);
			cancelJButton.setText(StringValueMng.getMessage("cancleButton"));
			cancelJButton.setPreferredSize(new Dimension(78, 20));
			cancelJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
			cancelJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			cancelJButton.setContentAreaFilled(false);
		}
		return cancelJButton;
	}
	
	/**
	 * <PRE>
	 * 그래픽 버튼 JPanel을 반환하는 메소드
	 * 1. JPanel을 생성하고 버튼을 추가시킨다(레이아웃 설정, 이벤트 리스너 추가).
	 * </PRE>
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonJPanel() {
		
		if (buttonJPanel == null) {
			
			final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			{
				gridBagConstraints1.gridx = 1;
				gridBagConstraints1.ipadx = 25;
				gridBagConstraints1.ipady = 10;
				gridBagConstraints1.gridy = 0;
			}
			
			final GridBagConstraints gridBagConstraints = new GridBagConstraints();
			{
				gridBagConstraints.gridx = 0;
				gridBagConstraints.ipadx = 25;
				gridBagConstraints.ipady = 10;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.insets = new Insets(0, 150, 0, 0);
			}
			
			buttonJPanel = new JPanel();
			
			// Button Layout 설정
			buttonJPanel.setLayout(new GridBagLayout());
			
			// 버튼 패널의 크기를 설정해 준다
			buttonJPanel.setPreferredSize(new Dimension(360, 40));
			
			// 확인및 취소버튼 설정하여 Layout에 등록해준다
			buttonJPanel.add(getOkJButton(), gridBagConstraints);
			buttonJPanel.add(getCancelJButton(), gridBagConstraints1);
			
			// 확인버튼의 액션 설정
			this.okJButton.addActionListener(new okAction());
			this.okJButton.addKeyListener(new okButtonKeyAction());
			
			// 취소버튼의 액션 설정
			this.cancelJButton.addActionListener(new cancelAction());
			this.cancelJButton.addKeyListener(new cancelButtonKeyAction());
			
		}
		return buttonJPanel;
	}
	
	/**
	 * 엔터키가 입력되면 패스워드 입력창을 생성 및 선택된 토큰의 DLL를 얻는 Action 리스너 클래스
	 */
	class enterAction implements KeyListener {
		
		public void keyReleased(KeyEvent e) {
			
		}
		
		public void keyTyped(KeyEvent e) {
			
		}
		
		public void keyPressed(KeyEvent e) {
			/*
			 * 엔터키가 입력된 사건을 발생시키고 확인 버튼과 같이 서명검증을 거쳐 테이블에서 선택된 DLL Path를 얻어낸후,
			 * pinWinState가 true 일 경우에 PinNumberWnd객체를 생성시킨다.
			 */
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				if (tokenJTable.getSelectedRow() >= 0) {
					new okAction().actionPerformed(null);
				}
			}
		}
	}
	
	/**
	 * 설치 버튼을 누르면 보안토큰 설치 화면으로
	 * 이동 시켜 주는 Action 리스너 클래스
	 *
	 */
	class driverInstallAction implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			Log.println(this, "드라이버 설치 페이지 이동");
			AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
			try {
				oAccessControllerMap.processBrowser(StringValueMng.getMessage("secureTokenInstallURL"));
			} catch (Exception e1) {
				Log.println(this, "드라이버 설치 페이지 이동 실패 : " + e1.getMessage());
			}
		}
	}
	
	/**
	 * 확인 버튼을 눌러서 창이 정상종료 될 경우
	 * 선택된 토큰의 dllPath 와 pinNumber 를 얻는 Action 리스너 클래스
	 *
	 */
	class okAction implements ActionListener {
		
		private void chooseToken(int selectedRow) {
			chooseDllPath = securityTokenInfo.getChoosePath(tokenJTable.getSelectedRow());
			chooseTokenName = (String)securityTokenInfo.getValueAt(tokenJTable.getSelectedRow(), 0);
			if (pinWinState) {
				
				PinNumberWnd tokenWnd = new PinNumberWnd(X, Y);
				
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				JDialog oRealDialog = oAccessControllerMap.getJDialog(parentJDialog,
						StringValueMng.getMessage("PinNumberWndString"), true);
				tokenWnd.setCurrentJDialog(oRealDialog);
				tokenWnd.initialize();
				
				oRealDialog.setContentPane(tokenWnd);
				oRealDialog.setBounds(tokenWnd.getBounds());
				oRealDialog.setResizable(false);
				oRealDialog.setVisible(true);
				choosePinNumber = tokenWnd.getPinNumber();
				
				if (tokenWnd.getOKState()) {
					getCurrentJDialog().dispose();
				} else {
					chooseDllPath = null;
					chooseTokenName = null;
					choosePinNumber = null;
				}
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
			
			//선택한 row가 0 이상이면 해당 로직 수행
			if (tokenJTable.getSelectedRow() >= 0) {
				
				Object[] options = { "네", "아니오" };
				
				//선택한 row의 Programs가 Null 이 아니고 선택한 row에 SignatureToken이 Null이 아니면
				if (securityTokenInfo.getChoosePrograms(tokenJTable.getSelectedRow()) != null
						&& securityTokenInfo.getChooseSignatureToken(tokenJTable.getSelectedRow()) != null) {
					
					boolean tokenVerifyValue = false;
					
					// 서명검증 성공시 토큰선택 창이 뜨고, 실패시 해당 경고 메시지를 띄움
					try {
						tokenVerifyValue = securityTokenInfo.getTokenVerifyValue(
								securityTokenInfo.getChoosePath(tokenJTable.getSelectedRow()), securityTokenInfo.getChoosePrograms(tokenJTable.getSelectedRow()),
								securityTokenInfo.getChooseSignatureToken(tokenJTable.getSelectedRow()));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
					//토큰 서명검증에 실패할 경우
					if (!tokenVerifyValue) {
						
						int jOptionPaneValue = oAccessControllerMap.showConfirmDialog(securityTokenWin,
								"보안토큰 서명검증이 실패하였습니다.\n신뢰하지 못한 보안토큰을 사용하시겠습니까?", "경고 메시지", JOptionPane.YES_NO_OPTION);
						//if 선택창에서 Yes가 선택되면...
						if (jOptionPaneValue == JOptionPane.YES_OPTION) {
							chooseToken(tokenJTable.getSelectedRow());
						}
						//if 선택창에서 No가 선택되면...
						else {
							// 현재 JDialog 종료
							getCurrentJDialog().dispose();
						}
					}
					// 토큰 서명검증에 성공할 경우
					else {
						chooseToken(tokenJTable.getSelectedRow());
					}
				}
				//토큰 서명검증에 실패할 경우
				else {
					int jOptionPaneValue = oAccessControllerMap.showConfirmDialog(securityTokenWin,
							"보안토큰 서명검증이 실패하였습니다.\n신뢰하지 못한 보안토큰을 사용하시겠습니까?", "경고 메시지", JOptionPane.YES_NO_OPTION);
					//if 선택창에서 Yes가 선택되면...
					if (jOptionPaneValue == JOptionPane.YES_OPTION) {
						chooseToken(tokenJTable.getSelectedRow());
					}
					//if 선택창에서 No가 선택되면...
					else {
						// 현재 JDialog 종료
						getCurrentJDialog().dispose();
					}
				}
				getCurrentJDialog().dispose();
			}
		}
	}
	
	/**
	 * 취소 버튼을 눌러서 창이 종료 될 경우 남아있을 수 있는
	 * 프레임을 가비지 시켜주는 Action 리스너 클래스
	 *
	 */
	class cancelAction implements ActionListener {
		
		public void actionPerformed(ActionEvent e) {
			
			//현재 창을 닫아준다
			getCurrentJDialog().dispose();
		}
	}
	
	/**
	 * 드라이버 인스톨 버튼에 엔터키 입력이 있을때
	 *
	 */
	class driverButtonKeyAction implements KeyListener {
		
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				Log.println(this, "드라이버 설치 페이지 이동");
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				try {
					oAccessControllerMap.processBrowser(StringValueMng.getMessage("secureTokenInstallURL"));
				} catch (Exception e1) {
					Log.println(this, "드라이버 설치 페이지 이동 실패 : " + e1.getMessage());
				}
			}
		}
		
		public void keyTyped(KeyEvent keyevent) {/* *@UNUSED */}
		
		public void keyPressed(KeyEvent keyevent) {/* *@UNUSED */}
	}
	
	/**
	 * 확인 버튼에 엔터키 입력이 있을때
	 *
	 */
	class okButtonKeyAction implements KeyListener {
		
		public void keyTyped(KeyEvent e) {/* *@UNUSED */}
		
		public void keyPressed(KeyEvent e) {/* *@UNUSED */}
		
		private void chooseToken(int selectedRow) {
			chooseDllPath = securityTokenInfo.getChoosePath(tokenJTable.getSelectedRow());
			chooseTokenName = (String)securityTokenInfo.getValueAt(tokenJTable.getSelectedRow(), 0);
			if (pinWinState) {
				
				PinNumberWnd tokenWnd = new PinNumberWnd(X, Y);
				
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				JDialog oRealDialog = oAccessControllerMap.getJDialog(parentJDialog,
						StringValueMng.getMessage("PinNumberWndString"), true);
				tokenWnd.setCurrentJDialog(oRealDialog);
				tokenWnd.initialize();
				
				oRealDialog.setContentPane(tokenWnd);
				oRealDialog.setBounds(tokenWnd.getBounds());
				oRealDialog.setResizable(false);
				oRealDialog.setVisible(true);
				choosePinNumber = tokenWnd.getPinNumber();
				
				if (tokenWnd.getOKState()) {
					getCurrentJDialog().dispose();
				} else {
					chooseDllPath = null;
					chooseTokenName = null;
					choosePinNumber = null;
				}
			}
		}
		
		public void keyReleased(KeyEvent e) {
			//확인 버튼에 대한 엔터키 입력이 있을 경우
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				//선택한 row가 0 이상이면 해당 로직 수행
				if (tokenJTable.getSelectedRow() >= 0) {
					Object[] options = { "네", "아니오" };
					//선택한 row의 Programs가 Null이 아니고 선택한 row에 SignatureToken 값이 Null이 아니면
					if (securityTokenInfo.getChoosePrograms(tokenJTable.getSelectedRow()) != null
							&& securityTokenInfo.getChooseSignatureToken(tokenJTable.getSelectedRow()) != null) {
						
						boolean tokenVerifyValue = false;
						// 서명검증 성공시 토큰선택 창이 뜨고, 실패시 해당 경고 메시지를 띄움
						try {
							tokenVerifyValue = securityTokenInfo.getTokenVerifyValue(
									securityTokenInfo.getChoosePath(tokenJTable.getSelectedRow()), securityTokenInfo.getChoosePrograms(tokenJTable.getSelectedRow()),
									securityTokenInfo.getChooseSignatureToken(tokenJTable.getSelectedRow()));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						//토큰 서명검증에 실패할 경우
						if (!tokenVerifyValue) {
							
							int jOptionPaneValue = oAccessControllerMap.showConfirmDialog(securityTokenWin,
									"보안토큰 서명검증이 실패하였습니다.\n신뢰하지 못한 보안토큰을 사용하시겠습니까?", "경고 메시지", JOptionPane.YES_NO_OPTION);
							//if 선택창에서 Yes가 선택되면...
							if (jOptionPaneValue == JOptionPane.YES_OPTION) {
								chooseToken(tokenJTable.getSelectedRow());
							}
							//if 선택창에서 No가 선택되면...
							else {
								// 현재 JDialog 종료
								getCurrentJDialog().dispose();
							}
						}
						// 토큰 서명검증에 성공할 경우
						else {
							chooseToken(tokenJTable.getSelectedRow());
						}
					}
					//토큰 서명검증에 실패할 경우
					else {
						int jOptionPaneValue = oAccessControllerMap.showConfirmDialog(securityTokenWin,
								"보안토큰 서명검증이 실패하였습니다.\n신뢰하지 못한 보안토큰을 사용하시겠습니까?", "경고 메시지", JOptionPane.YES_NO_OPTION);
						//if 선택창에서 Yes가 선택되면...
						if (jOptionPaneValue == JOptionPane.YES_OPTION) {
							chooseToken(tokenJTable.getSelectedRow());
						}
						//if 선택창에서 No가 선택되면...
						else {
							// 현재 JDialog 종료
							getCurrentJDialog().dispose();
						}
					}
					getCurrentJDialog().dispose();
				}
			}
		}
	}
	
	/**
	 * 취소 버튼에 엔터키 입력이 있을때
	 *
	 */
	class cancelButtonKeyAction implements KeyListener {
		
		public void keyTyped(KeyEvent e) {/* *@UNUSED */}
		
		public void keyPressed(KeyEvent e) {/* *@UNUSED */}
		
		public void keyReleased(KeyEvent e) {
			//버튼에 대한 엔터키 입력이 있을 경우
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				//현재 창을 닫아준다
				getCurrentJDialog().dispose();
			}
		}
	}
	
	/**
	 * <PRE>
	 * 선택된 보안토큰 DLL Path를 반환하는 메소드<BR>
	 * </PRE>
	 * @return java.lang.String
	 */
	public String getChooseDLLPath() {
		return this.chooseDllPath;
	}
	
	/**
	 * <PRE>
	 * 선택된 보안토큰 비밀번호를 반환하는 메소드<BR>
	 * </PRE>
	 * @return java.lang.String
	 */
	public String getChoosePinNumber() {
		return this.choosePinNumber;
	}
	
	/**
	 * <PRE>
	 * 선택된 보안토큰 명칭을 반환하는 메소드<BR>
	 * </PRE>
	 * @return java.lang.String
	 */
	public String getChooseTokenName() {
		return chooseTokenName;
	}
}
