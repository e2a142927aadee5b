package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.applet.launcher.Parameters;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.certificate.CertTableModel;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateManager;
import com.soltato.ui.certificate.ExtensionFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.Icon;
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
 * Panel that lists the root certificates of the "PrivateRoot" store. It has storage-type image
 * buttons above the list and export, trust-check and detail actions below it. Each private getter
 * builds its component on first call and returns that same instance afterwards.
 */
public final class CertSelectPanel extends JPanel
{
	
	/**
	 * 컨텐츠 메인 패널
	 */
	private JPanel contentPanel = null;
	
	/**
	 * 매체타입 유형 선택 패널
	 */
	private JPanel storagePanel = null;
	
	/**
	 * 매체타입 유형 선택을 위한 버튼 패널
	 */
	private JPanel buttonPanel = null;
	
	/**
	 * 매체 선택시 루트인증서를 찾아 보여주는 인증서 리스트 패널
	 */
	private JPanel certTablePanel = null;
	
	/**
	 * 인증서 다루기 패널
	 */
	private JPanel exportPanel = null;
	
	/**
	 * 하드디스크 이미지 버튼 래핑 패널
	 */
	private JPanel hardDiskPanel = null;
	
	/**
	 * 이동식디스크 이미지 버튼 래핑 패널
	 */
	private JPanel movableDiskPanel = null;
	
	/**
	 * ACS 이미지 버튼 패널
	 */
	private JPanel securityTokenPanel = null;
	
	/**
	 * Phone 이미지 버튼 패널
	 */
	private JPanel phonePanel = null;
	
	/**
	 * Smart Card 이미지 버튼 패널
	 */
	private JPanel smartCardPanel = null;
	
	/**
	 * 스크롤 패널
	 */
	private JScrollPane certScrollPane = null;
	
	/**
	 * 루트인증서 리스트
	 */
	private JTable certTable = null;
	
	/**
	 * 선택된 인증서를 DER 형태로 내보낸다는 안내 Label
	 */
	private JLabel derExportLabel = null;
	
	/**
	 * 인증서의 신뢰여부를 check하는 Label
	 */
	private JLabel trustCheckLabel = null;
	
	/**
	 * 선택된 인증서의 상세 내용을 보여주는 Label
	 */
	private JLabel detailLabel = null;
	
	/**
	 * 하드디스크에 위치한 인증서를 선택하기 위해 버튼
	 */
	private JButton hardDiskButton = null;
	
	/**
	 * 이동식디스크에 위치한 인증서를 선택하기 위한 버튼
	 */
	private JButton movableDiskButton = null;
	
	/**
	 * ASC와 같은 비밀키 저장장치에 위치한 인증서를 선택하기 위한 버튼
	 */
	private JButton securityTokenButton = null;
	
	/**
	 * Phone에 위치한 인증서를 선택하기 위한 버튼
	 */
	private JButton phoneButton = null;
	
	/**
	 * SC에 위치한 인증서를 선택하기 위한 버튼
	 */
	private JButton smartCardButton = null;
	
	/**
	 * 선택된 인증서를 경로에 내보내기 위한 버튼
	 */
	private JButton exportButton = null;
	
	/**
	 * 선택된 인증서의 신뢰여부를 검사하기 위한 버튼
	 */
	private JButton confirmRootButton = null;
	
	/**
	 * 선택된 인증서의 상세정보를 보기 위한 버튼
	 */
	private JButton viewCertButton = null;
	
	/**
	 * 루트인증서 데이터를 갖는 루트 테이블 모델
	 */
	private CertTableModel certTableModel;
	
	/**
	 * 루트인증서 목록 테이블의 선택 모델
	 */
	private ListSelectionModel selectionModel;
	
	/**
	 * 소유 윈도우
	 */
	private Window owner = null;
	
	/**
	 * Rsrc Mng 
	 */
	private ResourceStorage resourceStorage = null;
	
	/**
	 * 인증서 선택창 패널
	 * 
	 * @param x X 좌표 (사용하지 않음)
	 * @param y Y 좌표 (사용하지 않음)
	 * @param parent 부모 윈도우
	 */
	public CertSelectPanel(int x, int y, Window parent)
	{
	
		// The x and y arguments are ignored. Only the parent window is kept, as the owner of the
		// message dialogs and the certificate dialogs.
		this.owner = parent;
		
		resourceStorage = ResourceStorage.getInstance();
		
		// 컨텐츠 메인 패널 설정
		if ( this.contentPanel == null )
		{
			this.contentPanel = new JPanel();
			this.contentPanel.setLayout( new BorderLayout(0, 6) );
			this.contentPanel.setPreferredSize( new Dimension(366, 395) );
			// Building the storage, table and export panels here creates every button, the table
			// and the table model before any listener can fire.
			this.contentPanel.add( this.getStoragePanel(), BorderLayout.NORTH );
			this.contentPanel.add( this.getCertTablePanel(), BorderLayout.CENTER );
			this.contentPanel.add( this.getExportPanel(), BorderLayout.SOUTH );
		}
		
		// 컨텐츠 패널 설정
		this.add( this.getContentPanel() );
		
		this.setSize(375, 412);
		
		// The instance is not kept, so any effect comes from its constructor alone.
		new CertificateManager();
		
	}
	
	/* (non-Javadoc)
	 * 컨텐츠 메인 패널을 획득한다.
	 * @return JPanel
	 */
	private JPanel getContentPanel()
	{
		return contentPanel;
	}
	
	/**
	 * 루트인증서 목록 테이블내에 툴팁 역할을 하는 내부 리스너 클래스
	 * 
	 * @see ToolTipManager
	 */
	final class CertTableTooltipListener extends MouseMotionAdapter
	{
		/* (non-Javadoc)
		 * 루트인증서 목록 테이블의 마우스 Over에 따른 리스너
		 */
		public final void mouseMoved(MouseEvent e)
		{
			// The tooltip shows the text of the cell under the pointer and is recomputed on every
			// mouse move.
			certTable.setToolTipText(getCellTooltip(e));
		}
		
		/**
		 * 마우스 이벤트가 발생한 좌표에 따른 루트인증서 목록 테이블의
		 * 해당 셀 값을 반환받는다.
		 * 
		 * @param e 마우스 이벤트
		 * @return 루트인증서 목록 테이블의 해당 셀 값
		 */
		private String getCellTooltip(MouseEvent e)
		{
			String tip = null;
			Point p = e.getPoint();
			int rowIndex = certTable.rowAtPoint(p);
			int colIndex = certTable.columnAtPoint(p);
			
			try
			{
				// Any failure yields a null tip, which turns the tooltip off. Outside the rows,
				// rowAtPoint and columnAtPoint return -1. Column 0 can also hold an ImageIcon
				// after a passed verification, and then the String cast fails.
				tip = (String)certTableModel.getValueAt(rowIndex, colIndex);
			}
			catch (Exception e1)
			{	
				//ignore
			}
			return tip;
		}
	}

	/**
	 * 사용자가 선택한 루트인증서 정보를 입출력하는 테이블 모양의 패널
	 * 
	 * @return 루트인증서 테이블내 포함하고 있는 JPanel
	 */
	private JPanel getCertTablePanel()
	{
		// 루트인증서 테이블을 포함하고 있는 컨텐츠 패널
		if ( this.certTablePanel == null )
		{
			GridBagConstraints c5 = new GridBagConstraints();
			c5.fill = GridBagConstraints.BOTH;
			c5.gridy = 0;
			c5.weightx = 1.0;
			c5.weighty = 1.0;
			// The scroll pane is the only cell, so weights of 1.0 with BOTH let it fill the whole
			// panel.
			c5.gridwidth = 2;
			c5.gridx = 1;
			
			this.certTablePanel = new JPanel();
			this.certTablePanel.setPreferredSize(new Dimension(250, 150));
			this.certTablePanel.setLayout(new GridBagLayout());
			this.certTablePanel.add( getCertScrollPane(), c5 );
			this.certTablePanel.setBackground(Color.white);
		}
		
		return certTablePanel;
	}

	/**
	 * 컨텐츠내 루트인증서 정보를 이동시킬 스크롤 Pane
	 * 
	 * @return 루트인증서 테이블을 포함하고 있는 ScrollPane
	 */
	private JScrollPane getCertScrollPane()
	{
		if ( this.certScrollPane == null )
		{
			JTableHeader header = null;
			
			// 루트인증서 테이블 설정
			if (  this.certTable == null )
			{
				// 루트인증서 테이블 모델 선언
				this.certTableModel = new CertTableModel();
				
				// 루트인증서 테이블 모델 클래스를 적용
				this.certTable = new JTable(this.certTableModel);
				
				// 루트인증서 테이블 컬럼의 길이를 지정한다.
				this.certTable.getColumn( StringValueMng.getMessage("col1") )
				.setPreferredWidth(25);
				
				// 루트인증서 테이블의 선택 모델
				this.selectionModel = this.certTable.getSelectionModel();
				
				// 다수의 행을 선택할 수 없도록 설정한다.
				this.selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
				
				// 사용자가 실수로 루트인증서 테이블의 컬럼을 다른곳으로 이동하지 못하도록 설정
				header = this.certTable.getTableHeader();
				header.setReorderingAllowed(false);
				this.certTable.setTableHeader(header);
				
				// 루트인증서 테이블을 그 라인이 안보이게 설정
				this.certTable.setShowGrid(false);
			}
			
			// 첫 행을 선택 기준으로 지정
			this.selectionModel.setAnchorSelectionIndex(0);
			this.selectionModel.setLeadSelectionIndex(0);
			
			// PrivateRoot 루트인증서 목록을 불러온다.
			this.certTableModel.loadRootCerts( "PrivateRoot" );
			
			// 루트인증서에 적용된 테이블에 대한 정보를 보여준다.
			this.certTable.updateUI();
			
			// 셀 툴팁 리스너 설정
			this.certTable.addMouseMotionListener(new CertTableTooltipListener());
			
			// 스크롤 패널을 적용
			this.certScrollPane = new JScrollPane(this.certTable);
			this.certScrollPane.setBorder( BorderFactory.createBevelBorder(BevelBorder.LOWERED) );
			this.certScrollPane.setBackground(Color.white);
		}
		
		return certScrollPane;
	}
	
	/**
	 * 매체 타입을 선택하기 위한 컨텐츠 패널
	 * 
	 * @return 매체타입 선택 컨텐츠 패널
	 */
	private JPanel getStoragePanel()
	{
		if ( this.storagePanel == null )
		{
			this.storagePanel = new JPanel();
			// The title font name comes from the localized "stringFont" message, as for the
			// buttons and labels below.
			this.storagePanel.setBorder( BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)
					, "저장위치 선택", TitledBorder.DEFAULT_JUSTIFICATION
					, TitledBorder.DEFAULT_POSITION
					, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black) );
			this.storagePanel.add(this.getButtonPanel());
		}
		
		return storagePanel;
	}

	/**
	 * 매체 타입 선택을 위한 버튼
	 * 
	 * @return 매체 타입 선택을 위한 버튼 패널
	 */
	private JPanel getButtonPanel()
	{
		if ( this.buttonPanel == null )
		{
			GridBagConstraints c7 = new GridBagConstraints();
			c7.gridx = 4;
			c7.gridy = 0;
			c7.insets = new Insets(0, 3, 0, 0);
			
			GridBagConstraints c6 = new GridBagConstraints();
			c6.gridx = 3;
			c6.gridy = 0;
			c6.insets = new Insets(0, 3, 0, 3);
			
			GridBagConstraints c4 = new GridBagConstraints();
			c4.gridx = 2;
			c4.gridy = 0;
			c4.insets = new Insets(0, 3, 0, 3);
			
			GridBagConstraints c3 = new GridBagConstraints();
			c3.gridx = 1;
			c3.gridy = 0;
			c3.insets = new Insets(0, 3, 0, 3);
			
			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridx = 0;
			c2.gridy = 0;
			c2.insets = new Insets(0, 0, 0, 3);
			
			this.buttonPanel = new JPanel();
			this.buttonPanel.setLayout( new GridBagLayout() );
			this.buttonPanel.setBorder( BorderFactory.createEmptyBorder(0, 5, 0, 5) );
			this.buttonPanel.setPreferredSize( new Dimension(350, 75) );
			// The gridx values, not the add order, set the left-to-right order: movable disk,
			// security token, phone, hard disk, smart card. Neighbours get 3 px on each facing
			// side, and the outer edges get none.
			this.buttonPanel.add( this.getMovableDiskPanel(), c2 );
			this.buttonPanel.add( this.getSecurityTokenPanel(), c3 );
			this.buttonPanel.add( this.getPhonePanel(), c4 );
			this.buttonPanel.add( this.getHardDiskPanel(), c6 );
			this.buttonPanel.add( this.getSmartCardPanel(), c7 );
			
			// 하드디스크 버튼만 활성화
			this.hardDiskButton.setEnabled(true);
			this.movableDiskButton.setEnabled(false);
			this.securityTokenButton.setEnabled(false);
			this.phoneButton.setEnabled(false);
			this.smartCardButton.setEnabled(false);
			
			// 각각의 이미지 버튼에 툴팁 MotionListener 설정
			this.hardDiskButton.addMouseMotionListener(new HardDiskTooltipListener());
			this.movableDiskButton.addMouseMotionListener(new MovableDiskTooltipListener());
			this.securityTokenButton.addMouseMotionListener(new SecurityTokenTooltipListener());
			this.phoneButton.addMouseMotionListener(new StorageTokenTooltipListener());
			this.smartCardButton.addMouseMotionListener(new PhoneTooltipListener());
		}
		
		return buttonPanel;
	}
	
	/**
	 * smartcard 버튼 설정 
	 * 
	 * @return smartcard 버튼 패널
	 */
	private JPanel getSmartCardPanel()
	{
		if ( this.smartCardPanel == null )
		{
			this.smartCardPanel = new JPanel();
			this.smartCardPanel.setLayout( new BorderLayout() );
			this.smartCardPanel.setPreferredSize( new Dimension(62, 62) );
			this.smartCardPanel.add( this.getSmartCardButton(), BorderLayout.CENTER );
			this.smartCardPanel.setOpaque(false);
		}
		
		return smartCardPanel;
	}

	/**
	 * PKI SmartCard 버튼 설정
	 * 
	 * @return smartcard 버튼
	 */
	private JButton getSmartCardButton()
	{
		if ( this.smartCardButton == null )
		{
			Icon smartcardIcon = null;
			Parameters params = null;
			
			this.smartCardButton = new JButton();
			smartcardIcon = new ImageIcon( resourceStorage.getResource("/img/bnt5_01.png") );
			this.smartCardButton.setIcon(smartcardIcon);
			this.smartCardButton.setBorderPainted(false);
			this.smartCardButton.setContentAreaFilled(false);
			
			// 스마트카드 매체를 사용하지 않으면 버튼 비활성화
			params = Parameters.getInstance();
			// Disables the button when the smart card storage type is not enabled in the launcher
			// parameters.
			if ( params.getStorageType(Parameters.STORAGE_TYPE_SMARTCARD) == false )
				this.smartCardButton.setEnabled(false);
		}
		
		return smartCardButton;
	}

	/**
	 * 툴팁 - smartcard 버튼에 등록되어 전화기 버튼의 툴팁을 설정하는 내부 리스너 클래스
	 * 
	 * @see ToolTipManager
	 */
	final class PhoneTooltipListener extends MouseMotionAdapter
	{
		/* (non-Javadoc)
		 * smartcard 버튼상의 마우스 Over에 따른 리스너
		 */
		public final void mouseMoved(MouseEvent e)
		{
			// This listener is registered on the smart card button but sets the tooltip of the
			// phone button.
			phoneButton.setToolTipText( getPhoneTooltip() );
		}
		
		/**
		 * 전화기 툴팁 문자열을 획득한다.
		 * 
		 * @return 전화기 툴팁 문자열
		 */
		private static String getPhoneTooltip()
		{
			String tip = null;
			
			try
			{
				tip = StringValueMng.getMessage("phoneJLabel");
			}
			catch (Exception e1)
			{	
				//ignore
			}
			return tip;
		}
	}

	/**
	 * 하드디스크 이미지 버튼 설정
	 * 
	 * @return 하드디스크 이미지 버튼 패널
	 * @see ToolTipManager
	 */
	private JPanel getHardDiskPanel()
	{
		if ( this.hardDiskPanel == null )
		{
			this.hardDiskPanel = new JPanel();
			this.hardDiskPanel.setLayout( new BorderLayout() );
			this.hardDiskPanel.setPreferredSize( new Dimension(62, 62) );
			this.hardDiskPanel.add( this.getHardDiskButton(), BorderLayout.CENTER );
		}
		
		return hardDiskPanel;
	}
	
	/**
	 * 툴팁 - 하드디스크 버튼에 툴팁 역할을 하는 내부 리스너 클래스
	 * 
	 * @see ToolTipManager
	 */
	final class HardDiskTooltipListener extends MouseMotionAdapter
	{
		/* (non-Javadoc)
		 * 하드 디스크 버튼상의 마우스 Over에 따른 리스너
		 */
		public final void mouseMoved(MouseEvent e)
		{
			// The tooltip text is looked up again on every mouse move. A failed lookup sets null,
			// which turns the tooltip off.
			hardDiskButton.setToolTipText( getHardDiskTooltip() );
		}
		
		/**
		 * 하드디스크 이미지 버튼에 대한 툴팁 문자열을 획득한다.
		 * 
		 * @return 하드디스크 버튼에 대한 툴팁 문자열
		 */
		private static String getHardDiskTooltip()
		{
			String tip = null;
			
			try
			{
				tip = StringValueMng.getMessage("hardDiskJLabel");
			}
			catch(Exception e1)
			{	
				//ignore
			}
			return tip;
		}
	}

	/**
	 * 하드디스크 이미지 버튼
	 */
	private JButton getHardDiskButton()
	{
		if ( this.hardDiskButton == null )
		{
			Icon harddiskIcon = null;
			
			this.hardDiskButton = new JButton();
			harddiskIcon = new ImageIcon( resourceStorage.getResource("/img/bnt4_02.png") );
			this.hardDiskButton.setIcon(harddiskIcon);
			this.hardDiskButton.setBorderPainted(false);
			this.hardDiskButton.setContentAreaFilled(false);
		}
		
		return hardDiskButton;
	}

	/**
	 * 이동식 디스크 이미지 버튼 설정
	 * 
	 * @return 이동식 디스크 이미지 버튼 패널
	 */
	private JPanel getMovableDiskPanel()
	{
		if ( this.movableDiskPanel == null )
		{
			this.movableDiskPanel = new JPanel();
			this.movableDiskPanel.setLayout( new BorderLayout() );
			this.movableDiskPanel.setPreferredSize( new Dimension(62, 62) );
			this.movableDiskPanel.add( this.getMovableDiskButton(), BorderLayout.CENTER );
		}
		
		return movableDiskPanel;
	}

	/**
	 * 툴팁 - 이동식 디스크 버튼에 툴팁 역할을 하는 내부 리스너 클래스
	 * 
	 * @see ToolTipManager
	 */
	final class MovableDiskTooltipListener extends MouseMotionAdapter 
	{
		/* (non-Javadoc)
		 * 이동식 디스크 버튼상의 마우스 Over에 따른 리스너
		 */
		public final void mouseMoved(MouseEvent e)
		{
			movableDiskButton.setToolTipText( getMovableDiskTooltip() );
		}
		
		/**
		 * 이동식 디스크 이미지 버튼에 대한 툴팁 문자열을 획득한다.
		 * 
		 * @return 이동식 디스크 버튼에 대한 툴팁 문자열
		 */
		private static String getMovableDiskTooltip()
		{
			String tip = null;
			
			try
			{
				tip = StringValueMng.getMessage("movableDiskJLabel");
			}
			catch (Exception e1)
			{	
				//ignore
			}
			return tip;
		}
	}

	/**
	 * 이동식 디스크 이미지 버튼
	 */
	private JButton getMovableDiskButton()
	{
		if ( this.movableDiskButton == null )
		{
			Icon movableDiskIcon = null;
			
			this.movableDiskButton = new JButton();
			movableDiskIcon = new ImageIcon( resourceStorage.getResource("/img/bnt1_01.png") );
			this.movableDiskButton.setIcon(movableDiskIcon);
			this.movableDiskButton.setBorderPainted(false);
			this.movableDiskButton.setContentAreaFilled(false);
		}
		
		return movableDiskButton;
	}

	/**
	 * 시큐리티 토큰 (ASC) 이미지 버튼 설정
	 * 
	 * @return 시큐리티 토큰 (ASC) 이미지 버튼 패널
	 */
	private JPanel getSecurityTokenPanel()
	{
		if ( this.securityTokenPanel == null )
		{
			this.securityTokenPanel = new JPanel();
			this.securityTokenPanel.setLayout( new BorderLayout() );
			this.securityTokenPanel.setPreferredSize( new Dimension(62, 62) );
			this.securityTokenPanel.add( this.getSecurityTokenButton(), BorderLayout.CENTER );
		}
		
		return securityTokenPanel;
	}

	/**
	 * 툴팁 - ASC 디스크에 대한 버튼에 툴팁 역할을 하는 내부 리스너 클래스
	 * 
	 * @see ToolTipManager
	 */
	final class SecurityTokenTooltipListener extends MouseMotionAdapter
	{
		/* (non-Javadoc)
		 * 시큐리티 토큰(asc) 버튼상의 마우스 Over에 따른 리스너
		 */
		public final void mouseMoved(MouseEvent e)
		{
			securityTokenButton.setToolTipText( getSecurityTokenTooltip() );
		}
		
		/**
		 * 시큐리티 토큰(asc) 이미지 버튼에 대한 툴팁 문자열을 획득한다.
		 * 
		 * @return 시큐리티 토큰(asc) 버튼에 대한 툴팁 문자열
		 */
		private static String getSecurityTokenTooltip()
		{
			String tip = null;
			
			try
			{
				tip = StringValueMng.getMessage("securityTokenJLable");
			}
			catch (Exception e1)
			{	
				//ignore
			}
			return tip;
		}
	}

	/**
	 * ASC 이미지 버튼 설정
	 * 
	 * @return ASC 이미지 버튼 반환
	 */
	private JButton getSecurityTokenButton()
	{
		if (this.securityTokenButton == null)
		{
			Icon securityTokenIcon = null;
			
			this.securityTokenButton = new JButton();
			securityTokenIcon = new ImageIcon( resourceStorage.getResource("/img/bnt2_01.png") );
			this.securityTokenButton.setIcon(securityTokenIcon);
			this.securityTokenButton.setBorderPainted(false);
			this.securityTokenButton.setContentAreaFilled(false);
		}
		
		return securityTokenButton;
	}

	/**
	 * 전화기 이미지 버튼 설정
	 * 
	 * @return 전화기 이미지 버튼 패널 반환
	 */
	private JPanel getPhonePanel() 
	{
		
		if ( this.phonePanel == null )
		{
			this.phonePanel = new JPanel();
			this.phonePanel.setLayout( new BorderLayout() );
			this.phonePanel.setPreferredSize( new Dimension(62, 62) );
			this.phonePanel.add( this.getPhoneButton(), BorderLayout.CENTER );
		}
		
		return phonePanel;
	}

	/**
	 * 툴팁 - 전화기(storage) 버튼에 툴팁 역할을 하는 내부 리스너 클래스
	 * 
	 * @see ToolTipManager
	 */
	final class StorageTokenTooltipListener extends MouseMotionAdapter
	{
		/* (non-Javadoc)
		 * 전화기(storage) 버튼 상의 마우스 Over에 따른 리스너
		 */
		public final void mouseMoved(MouseEvent e)
		{
			// Registered on the phone button, this listener sets that button's tooltip from the
			// storage-token message.
			phoneButton.setToolTipText( getStorageTokenTooltip() );
		}
		
		/**
		 * 전화기(storage) 이미지 버튼에 대한 툴팁 문자열을 획득한다.
		 * 
		 * @return 전화기(storage) 버튼에 대한 툴팁 문자열
		 */
		private static String getStorageTokenTooltip()
		{
			String tip = null;
			
			try
			{
				tip = StringValueMng.getMessage("storageTokenJLabel");
			}
			catch (Exception e1)
			{	
				//ignore
			}
			return tip;
		}
	}
	
	/**
	 * 전화기 이미지 버튼
	 * 
	 * @return 전화기 이미지 버튼
	 */
	private JButton getPhoneButton()
	{
		if ( this.phoneButton == null )
		{
			Icon storageTokenIcon = null;

			this.phoneButton = new JButton();
			storageTokenIcon = new ImageIcon( resourceStorage.getResource("/img/bnt3_01.png") );
			this.phoneButton.setIcon(storageTokenIcon);
			this.phoneButton.setBorderPainted(false);
			this.phoneButton.setContentAreaFilled(false);
		}
		
		return phoneButton;
	}

	/**
	 * 루트인증서 관련 상태 버튼 설정 패널
	 * 
	 * @return 루트인증서 관련 상태 버튼 설정 패널
	 */
	private JPanel getExportPanel()
	{
		if ( this.exportPanel == null )
		{
			GridBagConstraints c1 = new GridBagConstraints();
			c1.gridx = 0;
			c1.gridy = 0;
			// ipadx and ipady add to each button's preferred 78 x 20 size. Each button is laid out
			// at 114 x 24 in column 0, with its label filling column 1 of the same row.
			c1.ipadx = 36;
			c1.ipady = 4;
			
			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridx = 1;
			c2.gridy = 0;
			c2.fill = GridBagConstraints.BOTH;
			
			GridBagConstraints c3 = new GridBagConstraints();
			c3.gridx = 0;
			c3.gridy = 1;
			c3.ipadx = 36;
			c3.ipady = 4;
			
			GridBagConstraints c4 = new GridBagConstraints();
			c4.gridx = 1;
			c4.gridy = 1;
			c4.fill = GridBagConstraints.BOTH;
			
			GridBagConstraints c5 = new GridBagConstraints();
			c5.gridx = 0;
			c5.gridy = 2;
			c5.ipadx = 36;
			c5.ipady = 4;
			
			GridBagConstraints c6 = new GridBagConstraints();
			c6.gridx = 1;
			c6.gridy = 2;
			c6.fill = GridBagConstraints.BOTH;
			
			this.exportPanel = new JPanel();
			this.exportPanel.setLayout(new GridBagLayout());
			this.exportPanel.add( this.getExportButton(), c1);
			this.exportPanel.add( this.getDerExportLabel(), c2);
			this.exportPanel.add( this.getConfirmRootButton(), c3);
			this.exportPanel.add( this.getTrustCheckLabel(), c4);
			this.exportPanel.add( this.getViewCertButton(), c5);
			this.exportPanel.add( this.getDetailLabel(), c6);
			// The listeners are attached to the button fields directly. This only works because
			// the getter calls in the add lines above have already created those buttons.
			this.exportButton.addActionListener( new ExportCertListener() );
			this.confirmRootButton.addActionListener( new ConfirmCertListener() );
			this.viewCertButton.addActionListener( new ViewCertListener() );
		}
		
		return exportPanel;
	}

	/**
	 * 루트인증서 내보내기 버튼
	 * 
	 * @return 루트인증서 내보내기 버튼
	 */
	private JButton getExportButton()
	{
		if ( this.exportButton == null )
		{
			exportButton = new JButton();
			exportButton.setHorizontalAlignment(SwingConstants.CENTER);
			exportButton.setText( "내보내기" );
			exportButton.setPreferredSize( new Dimension(78, 20) );
			exportButton.setFont( new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			exportButton.setBorder( new BevelBorder(BevelBorder.RAISED) );
		}
		
		return exportButton;
	}

	/**
	 * 루트인증서 내보내기 버튼 액션 리스너
	 */
	final class ExportCertListener implements ActionListener 
	{
		/**
		 * 루트인증서 내보내기 버튼을 클릭시 선택된 루트인증서를 선택된 경로에 지정한 파일명으로 내보낸다.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String filePath = null;
			Point p = null;
			AccessControllerMap map = null;
			X509Certificate cert = null;
			ExtensionFileFilter filter = null;
			File file = null;
			
			try
			{
				// A click with an empty table or no selected row does nothing. getSelectedRow() is
				// -1 in that case.
				if (  certTableModel.getRowCount() > 0
						&& certTable.getSelectedRow() > -1 )
				{
					// getLocationOnScreen throws if the button is not showing. That exception, and
					// anything thrown before the inner try, reaches the outer catch and is only
					// printed, with no dialog.
					p = exportButton.getLocationOnScreen();
					map = AccessControllerMap.getInstance();
					
					try
					{
						// 인증서 Export 시 결과값 저장경로 결정을 위한 JFileChooser 필터 생성
						filter = new ExtensionFileFilter("cer");
						filter.addExtension("der");
						filter.setDescription("인증서 파일");
						file = map.getJFileChooserForSave("", filter
								, CertSelectPanel.this);
						// A null file means the save dialog was cancelled, so no file is written
						// and no message is shown.
						if( file == null )
							return;
						filePath = file.getAbsolutePath();
						// The check looks for ".cer" or ".der" anywhere in the file name, not only
						// at the end, ignoring case. So "root" becomes "root.der",
						// "root.der.bak" is kept as is, and "ROOT.CER" is kept as is.
						if(    file.getName().toLowerCase().indexOf(".cer") == -1
								&& file.getName().toLowerCase().indexOf(".der") == -1 )
							filePath += ".der";
						
						// 선택된 경로에 선택된 루트인증서 내보내기
						cert = certTableModel.getCaCert( certTable.getSelectedRow() );
						// The certificate is written in its encoded form under the adjusted path.
						// The success message is reached only if writing did not throw; any
						// failure shows the localized export-failure message instead.
						map.writeToFile(filePath, cert.getEncoded() );
						map.showMessageDialog(  owner,
								"선택하신 인증서는 " 
								+ filePath
								+ "로 저장 되었습니다.",
								"내보내기", JOptionPane.INFORMATION_MESSAGE );
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						map.showMessageDialog(  owner,
								StringValueMng.getMessage("msgFailToExportCert"),
								"오류", JOptionPane.ERROR_MESSAGE );
					}
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 선택된 인증서를 디스크에 내보낸다는 정보를 나타내는 label 
	 * @return 선택된 인증서를 디스크에 내보낸다는 정보를 나타내는 label
	 */
	private JLabel getDerExportLabel()
	{
		if ( this.derExportLabel == null )
		{
			this.derExportLabel = new JLabel();
			this.derExportLabel.setText(" 선택된 인증서를 DER형태로 내보냅니다.");
			this.derExportLabel.setFont( new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			this.derExportLabel.setPreferredSize( new Dimension(252, 20) );
		}
		
		return derExportLabel;
	}

	/**
	 * 루트인증서의 유효성을 확인하는 버튼
	 * 
	 * @return 루트인증서의 유효성을 확인하는 버튼
	 */
	private JButton getConfirmRootButton()
	{
		if ( this.confirmRootButton == null )
		{
			this.confirmRootButton = new JButton();
			this.confirmRootButton.setHorizontalAlignment(SwingConstants.CENTER);
			this.confirmRootButton.setText( "루트인증서 확인" );
			this.confirmRootButton.setPreferredSize( new Dimension(78, 20) );
			this.confirmRootButton.setFont( new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			this.confirmRootButton.setBorder( new BevelBorder(BevelBorder.RAISED) );
		}
		
		return confirmRootButton;
	}

	/**
	 * 루트인증서의 유효성을 확인하는 버튼 액션 리스너
	 */
	final class ConfirmCertListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent e)
		{
			Point p = null;
			X509Certificate cert = null;
			RootCaInfoPanel rootCaInfoPanel = null;
			AccessControllerMap map = null;
			JDialog d = null;
			
			try
			{
				if (  certTableModel.getRowCount() > 0
						&& certTable.getSelectedRow() > -1 )
				{
					p = confirmRootButton.getLocationOnScreen();
					cert = certTableModel.getCaCert( certTable.getSelectedRow() );
					// The dialog origin is derived from the button's screen position, e.g. a
					// button at (500, 600) gives (520, 300). The view dialog uses p.y - 400
					// instead.
					rootCaInfoPanel
						= new RootCaInfoPanel( cert, p.x + 20, p.y - 300 );
					
					map = AccessControllerMap.getInstance();
					d = map.getJDialog(owner,
							StringValueMng.getMessage("label01"), true);
					// setBounds below copies the panel's bounds only after initialize() has run.
					// Reordering these calls may change the dialog size and position.
					rootCaInfoPanel.setCurrentJDialog(d);
					rootCaInfoPanel.initialize();
					d.setContentPane(rootCaInfoPanel);
					// The dialog takes its size and position from the panel after initialize(),
					// and cannot be resized.
					d.setBounds( rootCaInfoPanel.getBounds() );
					d.setResizable(false);
					d.setVisible(true);
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 선택된 인증서에 대한 신뢰여부를 나타내는 label
	 * @return 선택된 인증서에 대한 신뢰여부를 나타내는 label
	 */
	private JLabel getTrustCheckLabel()
	{
		if ( this.trustCheckLabel == null )
		{
			this.trustCheckLabel = new JLabel();
			this.trustCheckLabel.setText(" 선택된 인증서의 신뢰여부를 확인합니다.");
			this.trustCheckLabel.setFont( new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			this.trustCheckLabel.setPreferredSize( new Dimension(252, 20) );
		}
		
		return trustCheckLabel;
	}

	/**
	 * 인증서 보기를 위한 버튼
	 * 
	 * @return 인증서 보기를 위한 버튼
	 */
	private JButton getViewCertButton()
	{
		if ( this.viewCertButton == null )
		{
			this.viewCertButton = new JButton();
			this.viewCertButton.setHorizontalAlignment(SwingConstants.CENTER);
			this.viewCertButton.setText( "인증서 보기" );
			this.viewCertButton.setPreferredSize( new Dimension(78, 20) );
			this.viewCertButton.setFont( new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			this.viewCertButton.setBorder( new BevelBorder(BevelBorder.RAISED) );
		}
		
		return viewCertButton;
	}

	/**
	 * 인증서 보기를 위한 버튼 액션 리스너
	 */
	final class ViewCertListener implements ActionListener
	{
		/**
		 * 인증서 보기 버튼내 액션 이벤트
		 * 
		 * @param e 인증서 보기 버튼내 액션 이벤트
		 */
		public void actionPerformed(ActionEvent e)
		{
			Point p = null;
			AccessControllerMap map = null;
			CertViewPanel vPanel = null;
			X509Certificate cert = null;
			JDialog d = null;
			
			try
			{
				// Both flags are reset before every click, even when no row is selected. A result
				// left over from an earlier dialog can then never update the icon of the row
				// chosen now.
				CertViewPanel.verifyAttempted = false;
				CertViewPanel.verifyPassed = false;
				
				if (  certTableModel.getRowCount() > 0
						&& certTable.getSelectedRow() > -1 )
				{
					p = viewCertButton.getLocationOnScreen();
					cert = certTableModel.getCaCert( certTable.getSelectedRow() );
					vPanel = new CertViewPanel(cert, p.x + 20, p.y - 400);
					map = AccessControllerMap.getInstance();
					d = map.getJDialog(owner,
							StringValueMng.getMessage("certViewWindowString"), true);
					vPanel.setCurrentJDialog(d);
					vPanel.initialize();
					d.setContentPane(vPanel);
					d.setBounds( vPanel.getBounds() );
					d.setResizable(false);
					d.setVisible(true);
					

					// These static flags are read right after setVisible(true) returns, so this
					// relies on that call blocking until the dialog is closed. Only a verification
					// attempted and passed in this dialog replaces the icon in column 0 of the
					// selected row.
					if (CertViewPanel.verifyAttempted && CertViewPanel.verifyPassed){
						// 검증에 성공하면 선택된 행의 아이콘을 갱신한다.
						certTableModel.setValueAt( new ImageIcon(
								this.getClass().getResource(
										CertificateDisplay.getDefaultImagePath(cert)
								)), certTable.getSelectedRow(), 0 );
						// Repaints the table so the replaced icon becomes visible.
						certTable.updateUI();
					}

				}
				
			}
			catch (BuildCertPathException e1) 
			{
				e1.printStackTrace();
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 선택된 인증서의 상세 내용을 보여주는 label
	 * @return 선택된 인증서의 상세 내용을 보여주는 Label
	 */
	private JLabel getDetailLabel()
	{
		if ( this.detailLabel == null )
		{
			this.detailLabel = new JLabel();
			this.detailLabel.setText(" 선택된 인증서의 자세한 내용을 봅니다.");
			this.detailLabel.setFont( new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12) );
			this.detailLabel.setPreferredSize( new Dimension(252, 20) );
		}
		
		return detailLabel;
	}
	
}
