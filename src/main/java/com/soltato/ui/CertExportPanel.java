/*
 * Builds a fixed-size Swing panel that lists certificates from a CertTableModel and lets the user
 * either view one or export it to a location chosen in a separate dialog. The constructor stores
 * the owner window and a screen position, then builds the component tree through lazy getters that
 * each create their widget once and cache it in a field. The single-selection table drives both
 * actions. The view button or a double click opens a CertViewPanel in a dialog and, if that view's
 * static flags report a passed verification, replaces the row's icon. The export button opens a
 * StorageSelectPanel and hands the chosen path and the selected certificate to a
 * CertificateManager, while mouse-motion listeners keep tooltips on the table cells and storage
 * buttons current.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.certificate.CertTableModel;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateManager;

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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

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
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;

public class CertExportPanel extends JPanel {

	private JPanel			contentPanel	= null;
	private JPanel			storagePanel	= null;
	private JPanel			buttonPanel 	= null;
	private JPanel			tablePanel 			= null;
	private JPanel			exportPanel 		= null;
	
	private JPanel 		hardDiskPanel	= null;
	private JPanel 		movableDiskPanel 	= null;
	private JPanel 		securityTokenPanel = null;
	private JPanel		storageTokenPanel 	= null;
	private JPanel 		phonePanel		= null;
	
	private JScrollPane	tableScrollPane		 = null;
	private JTable				certTable = null;

	private JLabel				exportDescLabel 	= null;
	private JLabel				viewDescLabel 		= null;

	private JButton				hardDiskButton 			= null;
	private JButton				movableDiskButton 	= null;
	private JButton				securityTokenButton= null;
	private JButton				storageTokenButton	= null;
	private JButton				phoneButton		= null;
	
	private JButton				exportButton 			= null;
	private JButton				viewButton 			= null;
	
	private CertTableModel 	certTableModel;
	private ListSelectionModel 	selectionModel;
	/**
	 * Screen coordinates given by the caller; the view dialog receives them as posX + 60 and posY
	 * + 30, so a panel at (100, 200) hands CertViewPanel (160, 230).
	 */
	private int posX;
	private int posY;
	
	private CertificateManager	certExporter;
	private ResourceStorage		resources;
	
	/**
	 * Parent window passed to every dialog and message box this panel opens.
	 */
	private Window owner = null;
	
	/**
	 * Builds the whole component tree, including loading the table model, before returning, so the
	 * panel can be placed in a window right away.
	 */
	public CertExportPanel(int posX, int posY, Window owner) {
		super();
		this.owner = owner;
		this.posX = posX;
		this.posY = posY;
		resources = ResourceStorage.getInstance();
		initialize();
		// Created after the component tree; no getter reads it, only ExportCertActionListener does
		// on a later click, so this order does not matter.
		certExporter =  new CertificateManager();
	}
	
	private void initialize() {
		// The panel keeps JPanel's default FlowLayout, so the content panel keeps its 366x395
		// preferred size instead of stretching to the 375x412 set here.
		this.add(getContentPanel());
		this.setSize(375, 412);
	}
	
	private JPanel getContentPanel() {
		if(contentPanel == null) {
			contentPanel = new JPanel();
			// A vertical gap of 6 pixels separates the storage buttons, the table and the action
			// rows stacked north, center and south; the center table takes any extra height.
			contentPanel.setLayout(new BorderLayout(0,6));
			contentPanel.setPreferredSize(new Dimension(366, 395));
			contentPanel.add(getStoragePanel(), BorderLayout.NORTH);
			contentPanel.add(getTablePanel(), BorderLayout.CENTER);
			contentPanel.add(getExportPanel(), BorderLayout.SOUTH);
		}
		
		return contentPanel;
	}
	
	private JPanel getStoragePanel() {
		if(storagePanel == null) {
			storagePanel = new JPanel();
			// The title font family is read from StringValueMng under "stringFont", the same key
			// the buttons and labels below use.
			storagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), 
					"저장위치 선택", TitledBorder.DEFAULT_JUSTIFICATION, 
					TitledBorder.DEFAULT_POSITION, 
					new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), 
					Color.black));
			storagePanel.add(getButtonPanel());
		}
		
		return storagePanel;
	}
	
	private JPanel getButtonPanel() {
		if(buttonPanel == null) 
		{
			// Five cells in one row: movable disk at column 0, then security token, storage token,
			// hard disk, and phone at column 4. Inner insets of 3 pixels on each neighbour give
			// 6-pixel gaps, while the first cell has no left inset and the last no right inset, so
			// the row stays flush with the 5-pixel empty border.
			GridBagConstraints phoneBtnConstraints = new GridBagConstraints();
			phoneBtnConstraints.gridx = 4;
			phoneBtnConstraints.gridy = 0;
			phoneBtnConstraints.insets = new Insets(0, 3, 0, 0);
			
			GridBagConstraints hardDiskBtnConstraints = new GridBagConstraints();
			hardDiskBtnConstraints.gridx = 3;
			hardDiskBtnConstraints.gridy = 0;
			hardDiskBtnConstraints.insets = new Insets(0, 3, 0, 3);

			GridBagConstraints storageTokenBtnConstraints = new GridBagConstraints();
			storageTokenBtnConstraints.gridx = 2;
			storageTokenBtnConstraints.gridy = 0;
			storageTokenBtnConstraints.insets = new Insets(0, 3, 0, 3);
			
			GridBagConstraints securityTokenBtnConstraints = new GridBagConstraints();
			securityTokenBtnConstraints.gridx = 1;
			securityTokenBtnConstraints.gridy = 0;
			securityTokenBtnConstraints.insets = new Insets(0, 3, 0, 3);
			
			GridBagConstraints movableDiskBtnConstraints = new GridBagConstraints();
			movableDiskBtnConstraints.gridx = 0;
			movableDiskBtnConstraints.gridy = 0;
			movableDiskBtnConstraints.insets = new Insets(0, 0, 0, 3);
			
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			buttonPanel.setPreferredSize(new Dimension(350, 75));
			buttonPanel.add(getMovableDiskPanel(), movableDiskBtnConstraints);
			buttonPanel.add(getSecurityTokenPanel(), securityTokenBtnConstraints);
			buttonPanel.add(getStorageTokenPanel(), storageTokenBtnConstraints);
			buttonPanel.add(getHardDiskPanel(), hardDiskBtnConstraints);
			buttonPanel.add(getPhonePanel(), phoneBtnConstraints);
			
			// Only the hard disk button starts enabled, and none of the five receives an action
			// listener here, so they carry only icons and tooltips.
			getHardDiskButton().setEnabled(true);
			getMovableDiskButton().setEnabled(false);
			getSecurityTokenButton().setEnabled(false);
			getStorageTokenButton().setEnabled(false);
			getPhoneButton().setEnabled(false);
			// Tooltip text is not set once; the listener classes at the end of this class set it
			// again on every mouse move.
			getHardDiskButton().addMouseMotionListener(new HardDiskTooltipListener());
			getMovableDiskButton().addMouseMotionListener(new MovableDiskTooltipListener());
			getSecurityTokenButton().addMouseMotionListener(new SecurityTokenTooltipListener());
			getStorageTokenButton().addMouseMotionListener(new StorageTokenTooltipListener());
			getPhoneButton().addMouseMotionListener(new PhoneTooltipListener());
		}
		
		return buttonPanel;
	}
	
	/**
	 * Each storage button sits alone in the center of a 62x62 transparent panel, so BorderLayout
	 * stretches every button to the same footprint whatever its icon size.
	 */
	private JPanel getHardDiskPanel() {
		if(hardDiskPanel == null) {
			hardDiskPanel = new JPanel();
			hardDiskPanel.setLayout(new BorderLayout());
			hardDiskPanel.setPreferredSize(new Dimension(62, 62));
			hardDiskPanel.setOpaque(false);
			hardDiskPanel.add(getHardDiskButton(), BorderLayout.CENTER);
		}
		return hardDiskPanel;
	}

	private JButton getHardDiskButton() {
		if(hardDiskButton == null) {
			hardDiskButton = new JButton();
			// The icon is loaded through ResourceStorage; border and content fill are turned off
			// so only the image is drawn.
			hardDiskButton.setIcon(new ImageIcon(resources.getResource("/img/bnt4_02.png")));
			hardDiskButton.setBorderPainted(false);
			hardDiskButton.setContentAreaFilled(false);
		}
		
		return hardDiskButton;
	}
	
	private JPanel getMovableDiskPanel() {
		if(movableDiskPanel == null) {
			movableDiskPanel = new JPanel();
			movableDiskPanel.setLayout(new BorderLayout());
			movableDiskPanel.setPreferredSize(new Dimension(62, 62));
			movableDiskPanel.setOpaque(false);
			movableDiskPanel.add(getMovableDiskButton(), BorderLayout.CENTER);
		}
		
		return movableDiskPanel;
	}
	
	private JButton getMovableDiskButton() {
		if(movableDiskButton == null) {
			movableDiskButton = new JButton();
			// Disabled buttons also use this icon; with no disabled icon set, Swing derives a
			// greyed version from it.
			movableDiskButton.setIcon(new ImageIcon(resources.getResource("/img/bnt1_01.png")));
			movableDiskButton.setBorderPainted(false);
			movableDiskButton.setContentAreaFilled(false);
		}
		
		return movableDiskButton;
	}
	
	private JPanel getSecurityTokenPanel() {
		if(securityTokenPanel == null) {
			securityTokenPanel = new JPanel();
			securityTokenPanel.setLayout(new BorderLayout());
			securityTokenPanel.setPreferredSize(new Dimension(62, 62));
			securityTokenPanel.setOpaque(false);
			securityTokenPanel.add(getSecurityTokenButton(), BorderLayout.CENTER);
		}
		
		return securityTokenPanel;
	}
	
	private JButton getSecurityTokenButton() {
		if(securityTokenButton == null) {
			securityTokenButton = new JButton();
			securityTokenButton.setIcon(new ImageIcon(resources.getResource("/img/bnt2_01.png")));
			securityTokenButton.setBorderPainted(false);
			securityTokenButton.setContentAreaFilled(false);
		}

		return securityTokenButton;
	}
	
	private JPanel getStorageTokenPanel() {
		if(storageTokenPanel == null) {
			storageTokenPanel = new JPanel();
			storageTokenPanel.setLayout(new BorderLayout());
			storageTokenPanel.setPreferredSize(new Dimension(62, 62));
			storageTokenPanel.setOpaque(false);
			storageTokenPanel.add(getStorageTokenButton(), BorderLayout.CENTER);
		}
		return storageTokenPanel;
	}
	
	private JButton getStorageTokenButton() {
		if(storageTokenButton == null) {
			storageTokenButton = new JButton();
			storageTokenButton.setIcon(new ImageIcon(resources.getResource("/img/bnt3_01.png")));
			storageTokenButton.setBorderPainted(false);
			storageTokenButton.setContentAreaFilled(false);
		}
		
		return storageTokenButton;
	}
	
	private JPanel getPhonePanel() {
		if(phonePanel == null) {
			phonePanel = new JPanel();
			phonePanel.setLayout(new BorderLayout());
			phonePanel.setPreferredSize(new Dimension(62, 62));
			phonePanel.setOpaque(false);
			phonePanel.add(getPhoneButton(), BorderLayout.CENTER);
		}
		
		return phonePanel;
	}
	
	private JButton getPhoneButton() {
		if(phoneButton == null) {
			phoneButton = new JButton();
			phoneButton.setIcon(new ImageIcon(resources.getResource("/img/bnt5_01.png")));
			phoneButton.setBorderPainted(false);
			phoneButton.setContentAreaFilled(false);
		}
		
		return phoneButton;
	}
	
	private JPanel getTablePanel()
	{
		if(tablePanel == null) 
		{
			// One cell that fills both ways with weight 1.0, so the scroll pane takes all the
			// space the BorderLayout center gives; with a single component, gridx 1 and gridwidth
			// 2 do not shift it.
			GridBagConstraints tableSpConstraints = new GridBagConstraints();
			tableSpConstraints.fill = GridBagConstraints.BOTH;
			tableSpConstraints.gridy = 0;
			tableSpConstraints.weightx = 1.0;
			tableSpConstraints.weighty = 1.0;
			tableSpConstraints.gridwidth = 2;
			tableSpConstraints.gridx = 1;
			tablePanel = new JPanel();
			tablePanel.setPreferredSize(new Dimension(340, 150));
			tablePanel.setLayout(new GridBagLayout());
			tablePanel.add(getTableScrollPane(), tableSpConstraints);
		}
		
		return tablePanel;
	}
	
	private JScrollPane getTableScrollPane() {
		if(tableScrollPane == null) {
			// The table is created only inside this guarded block, so getCertTable is reached once
			// per panel through here.
			tableScrollPane = new JScrollPane(getCertTable());
			tableScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			tableScrollPane.setPreferredSize(new Dimension(340, 100));
		}
		
		return tableScrollPane;
	}
	
	private JTable getCertTable() {
		if(certTable == null) {
			certTableModel = new CertTableModel();
			certTable = new JTable(certTableModel);
			// JTable.getColumn looks a column up by identifier and throws IllegalArgumentException
			// when none matches, so the message for "col1" must equal a column name from
			// CertTableModel.
			certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);

			selectionModel = certTable.getSelectionModel();
			// Single selection makes getSelectedRow name the one certificate that every action
			// below works on.
			selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			JTableHeader header = certTable.getTableHeader();
			header.setReorderingAllowed(false);
			certTable.setTableHeader(header);
			certTable.setShowGrid(false);
		}
		
		// These steps sit outside the null check, so every call repeats them: anchor and lead move
		// to row 0, the model reloads, the view refreshes, and one more tooltip listener and
		// double-click listener are added. The only caller is the guarded getTableScrollPane, so
		// here they run once.
		selectionModel.setAnchorSelectionIndex(0);
		selectionModel.setLeadSelectionIndex(0);
		certTableModel.loadTrustedCAs();
		// updateUI reinstalls the table's look-and-feel delegate, which redraws it with the rows
		// just loaded.
		certTable.updateUI();
		certTable.addMouseMotionListener(new TableTooltipListener());
		certTable.addMouseListener(new CertDoubleClickListener());
		return certTable;
	}
	
	private JPanel getExportPanel() {
		if(exportPanel == null) {
			// Two rows of button plus description: export in row 0, view in row 1. ipadx 36 and
			// ipady 4 grow each 78x20 button to 114x24, while each label fills its cell.
			GridBagConstraints exportBtnConstraints = new GridBagConstraints();
			exportBtnConstraints.gridx = 0;
			exportBtnConstraints.gridy = 0;
			exportBtnConstraints.ipadx = 36;
			exportBtnConstraints.ipady = 4;
			
			GridBagConstraints exportDescLabelConstraints = new GridBagConstraints();
			exportDescLabelConstraints.gridx = 1;
			exportDescLabelConstraints.gridy = 0;
			exportDescLabelConstraints.fill = GridBagConstraints.BOTH;

			GridBagConstraints viewBtnConstraints = new GridBagConstraints();
			viewBtnConstraints.gridx = 0;
			viewBtnConstraints.gridy = 1;
			viewBtnConstraints.ipadx = 36;
			viewBtnConstraints.ipady = 4;
			
			GridBagConstraints viewDescLabelConstraints = new GridBagConstraints();
			viewDescLabelConstraints.gridx = 1;
			viewDescLabelConstraints.gridy = 1;
			viewDescLabelConstraints.fill = GridBagConstraints.BOTH;

			exportPanel = new JPanel();
			exportPanel.setLayout(new GridBagLayout());
			exportPanel.add(getExportButton(), exportBtnConstraints);
			exportPanel.add(getExportDescLabel(), exportDescLabelConstraints);
			exportPanel.add(getViewButton(), viewBtnConstraints);
			exportPanel.add(getViewDescLabel(), viewDescLabelConstraints);
			
			// The fields are read directly, which works because getExportButton and getViewButton
			// ran just above and filled them.
			exportButton.addActionListener(new ExportCertActionListener());
			viewButton.addActionListener(new ViewCertActionListener());
			
			exportPanel.setPreferredSize(new Dimension(340, 59));
		}
		
		return exportPanel;
	}
	
	private JButton getExportButton() {
		if(exportButton == null) {
			exportButton = new JButton();
			exportButton.setHorizontalAlignment(JButton.CENTER);
			exportButton.setText("내보내기");
			exportButton.setPreferredSize(new Dimension(78, 20));
			exportButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			exportButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		
		return exportButton;
	}
	
	private JLabel getExportDescLabel() {
		if(exportDescLabel == null) {
			exportDescLabel = new JLabel();
			exportDescLabel.setText(" 선택된 인증서를 DER형태로 내보냅니다.");
			exportDescLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			exportDescLabel.setPreferredSize(new Dimension(252, 20));
		}
		
		return exportDescLabel;
	}
	
	private JButton getViewButton() {
		if(viewButton == null) {
			viewButton = new JButton();
			viewButton.setHorizontalAlignment(JButton.CENTER);
			viewButton.setText("인증서 보기");
			viewButton.setPreferredSize(new Dimension(78, 20));
			viewButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			viewButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		
		return viewButton;
	}
	
	private JLabel getViewDescLabel() {
		if(viewDescLabel == null) {
			viewDescLabel = new JLabel();
			viewDescLabel.setText(" 선택된 인증서의 자세한 내용을 봅니다.");
			viewDescLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			viewDescLabel.setPreferredSize(new Dimension(252, 20));
		}
		
		return viewDescLabel;
	}
	
	/**
	 * Opens the selected certificate in a CertViewPanel dialog and updates that row's icon when
	 * the view reports a passed verification.
	 */
	final class ViewCertActionListener implements ActionListener {
		private X509Certificate selectedCertificate;
		
		public final void actionPerformed(ActionEvent e) {
			try {
				// The static flags are cleared first, even when no row is selected, so a result
				// left by an earlier view cannot trigger the icon update below.
				CertViewPanel.verifyAttempted = false;
				CertViewPanel.verifyPassed = false;
				
				// getSelectedRow returns -1 when nothing is selected; an empty table or no
				// selection ends the action without any message.
				if(certTableModel.getRowCount() == 0 || certTable.getSelectedRow() <= -1) {
					return;
				}
				
				// Kept in a field so that the icon path below comes from the same certificate that
				// was shown.
				selectedCertificate = certTableModel.getTrustedCert(certTable.getSelectedRow());
				CertViewPanel viewCert = new CertViewPanel(selectedCertificate, posX + 60, posY + 30);
				AccessControllerMap map = AccessControllerMap.getInstance();
				JDialog viewDialog = map.getJDialog(owner, StringValueMng.getMessage("certViewWindowString"), true);
				viewCert.setCurrentJDialog(viewDialog);
				// The view receives its dialog before initialize runs; the dialog then takes the
				// bounds the view set and is fixed in size.
				viewCert.initialize();
				viewDialog.setContentPane(viewCert);
				viewDialog.setBounds(viewCert.getBounds());
				viewDialog.setResizable(false);
				viewDialog.setVisible(true);
				
				// refresh the row icon once the certificate was verified in the view dialog
				if(CertViewPanel.verifyAttempted && CertViewPanel.verifyPassed) {
					// The flags are read once setVisible returns, which for a modal dialog means
					// after it closes. Column 0 of the row selected at that moment gets the image
					// that CertificateDisplay.getDefaultImagePath names for the certificate.
					certTableModel.setValueAt(new ImageIcon(resources.getResource(CertificateDisplay.getDefaultImagePath(selectedCertificate))),
							certTable.getSelectedRow(), 0);
					certTable.updateUI();
				}
			} catch(BuildCertPathException bpe) {
				bpe.printStackTrace();
			} catch(Exception exce) {
				exce.printStackTrace();
			}
		}
	}
	
	/**
	 * Lets the user pick a destination in a StorageSelectPanel dialog, writes the selected
	 * certificate there through CertificateManager, and reports the outcome in a message box.
	 */
	final class ExportCertActionListener implements ActionListener {
		public final void actionPerformed(ActionEvent e) {
			try {

				if(certTableModel.getRowCount() == 0 || certTable.getSelectedRow() <= -1) {
					return;
				}
				
				// getLocationOnScreen throws IllegalComponentStateException when the button is not
				// showing, and the outer catch only prints it. The picker goes 3 pixels right of
				// the button and 180 above, so a button at (400, 600) gives (403, 420).
				Point export = exportButton.getLocationOnScreen();

				try {
					StorageSelectPanel storagePanel = new StorageSelectPanel("중개인증서 내보내기", export.x + 3, export.y - 180);
					AccessControllerMap map = AccessControllerMap.getInstance();
					JDialog dialog = map.getJDialog(owner, "중개인증서 내보내기", true);
					storagePanel.setCurrentJDialog(dialog);
					storagePanel.initialize();
					dialog.setContentPane(storagePanel);
					dialog.setBounds(storagePanel.getBounds());
					dialog.setResizable(false);
					dialog.setVisible(true);
					
					// Nothing is written if the user leaves the picker without confirming.
					if(storagePanel.isConfirmed()) {
						Log.println(CertExportPanel.class, storagePanel.getSelectedPath());
						// The selected row is read again after the picker closes, so the
						// certificate written is whichever row is selected at that moment.
						String[] savedCerts = certExporter.writeCaCertificate(storagePanel.getSelectedPath(), certTableModel.getTrustedCert(certTable.getSelectedRow()));
						String tempFileDir = null;
						
						// The message names the first path CertificateManager returns; when it
						// returns null or an empty array, the picker's status message is shown
						// instead.
						if(savedCerts != null && savedCerts.length > 0) {
							tempFileDir = savedCerts[0];
						} else {
							tempFileDir = storagePanel.getStatusMessage();
						}
						
						map.showMessageDialog(owner,
								new StringBuilder("선택하신 인증서는 ").append(tempFileDir).append("로 복사되었습니다.").toString(),
								"",
								JOptionPane.INFORMATION_MESSAGE);
					}
				} catch(Exception exce) {
					// Any failure in the picker or the write is printed and then reported with a
					// fixed error message box.
					exce.printStackTrace();
					AccessControllerMap.getInstance().showMessageDialog(owner,
							"선택하신 인증서를 내보내지 못했습니다.",
							"",
							JOptionPane.ERROR_MESSAGE);
				}
			} catch(Exception exce) {
				exce.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the same view-and-update flow as ViewCertActionListener, started by a double click on
	 * the table.
	 */
	final class CertDoubleClickListener extends MouseAdapter {
		private X509Certificate selectedCertificate;
		@Override
		public final void mouseClicked(MouseEvent e) {
			
			// getClickCount counts rapid successive clicks, so only the second click of a pair
			// opens the view; a third quick click reports 3 and does nothing.
			if(e.getClickCount() == 2) {
				try {
					CertViewPanel.verifyAttempted = false;
					CertViewPanel.verifyPassed = false;
					
					// By the second click the first one has already selected the row under the
					// pointer through the table's own mouse handling, so the selected row is
					// normally the one double-clicked.
					if(certTableModel.getRowCount() == 0 || certTable.getSelectedRow() <= -1) {
						return;
					}
					
					selectedCertificate = certTableModel.getTrustedCert(certTable.getSelectedRow());
					CertViewPanel viewCert = new CertViewPanel(selectedCertificate, posX + 60, posY + 30);
					AccessControllerMap map = AccessControllerMap.getInstance();
					JDialog viewDialog = map.getJDialog(owner, StringValueMng.getMessage("certViewWindowString"), true);
					viewCert.setCurrentJDialog(viewDialog);
					viewCert.initialize();
					viewDialog.setContentPane(viewCert);
					viewDialog.setBounds(viewCert.getBounds());
					viewDialog.setResizable(false);
					viewDialog.setVisible(true);
					
					if(CertViewPanel.verifyAttempted && CertViewPanel.verifyPassed) {
						certTableModel.setValueAt(new ImageIcon(resources.getResource(CertificateDisplay.getDefaultImagePath(selectedCertificate))),
								certTable.getSelectedRow(), 0);
						certTable.updateUI();
					}
				} catch(BuildCertPathException bpe) {
					bpe.printStackTrace();
				} catch(Exception exce) {
					exce.printStackTrace();
				}
			}
		}
	}
	
	final class TableTooltipListener extends MouseMotionAdapter {
		@Override
		public final void mouseMoved(MouseEvent e) {
			// The tooltip is recomputed on every move, so it follows the cell under the pointer.
			certTable.setToolTipText(cellTooltip(e));
		}
		
		private String cellTooltip(MouseEvent e) {
			String tooltip = null;
			Point pos = e.getPoint();
			int rowIndex = certTable.rowAtPoint(pos);
			int columnIndex = certTable.columnAtPoint(pos);
			
			try {
				// Only String cell values become tooltips. A non-String value fails the cast, and
				// any exception from the lookup, including one for the -1 that rowAtPoint and
				// columnAtPoint return outside the table, is swallowed. Either way the result is
				// null, and setToolTipText(null) removes the tooltip.
				tooltip = (String)certTableModel.getValueAt(rowIndex, columnIndex);
			} catch(Exception excep) {}

			return tooltip;
		}
	}

	/**
	 * Sets the hard disk button's tooltip from the "hardDiskJLabel" message on each mouse move.
	 */
	final class HardDiskTooltipListener extends MouseMotionAdapter {
		@Override
		public final void mouseMoved(MouseEvent e) {
			hardDiskButton.setToolTipText(hardDiskTooltip());
		}
		
		/**
		 * Any exception from the lookup is swallowed and null is returned, which clears the
		 * tooltip.
		 */
		private static String hardDiskTooltip() {
			String tooltip = null;
			
			try {
				tooltip = StringValueMng.getMessage("hardDiskJLabel");
			} catch(Exception excep) {}

			return tooltip;
		}
	}
	
	/**
	 * Same pattern as the hard disk listener, reading the "movableDiskJLabel" message for the
	 * movable disk button.
	 */
	final class MovableDiskTooltipListener extends MouseMotionAdapter {
		@Override
		public final void mouseMoved(MouseEvent e) {
			movableDiskButton.setToolTipText(movableDiskTooltip());
		}
		
		private static String movableDiskTooltip() {
			String tooltip = null;
			
			try {
				tooltip = StringValueMng.getMessage("movableDiskJLabel");
			} catch(Exception excep) {}

			return tooltip;
		}
	}
	
	/**
	 * Same pattern for the phone button, using the "phoneJLabel" message.
	 */
	final class PhoneTooltipListener extends MouseMotionAdapter {
		@Override
		public final void mouseMoved(MouseEvent e) {
			phoneButton.setToolTipText(phoneTooltip());
		}
		
		private static String phoneTooltip() {
			String tooltip = null;
			
			try {
				tooltip = StringValueMng.getMessage("phoneJLabel");
			} catch(Exception excep) {}

			return tooltip;
		}
	}
	
	/**
	 * Same pattern for the security token button, using the key exactly as written below.
	 */
	final class SecurityTokenTooltipListener extends MouseMotionAdapter {
		@Override
		public final void mouseMoved(MouseEvent e) {
			securityTokenButton.setToolTipText(securityTokenTooltip());
		}
		
		private static String securityTokenTooltip() {
			String tooltip = null;
			
			try {
				tooltip = StringValueMng.getMessage("securityTokenJLable");
			} catch(Exception excep) {}

			return tooltip;
		}
	}
	
	/**
	 * Same pattern for the storage token button, using the "storageTokenJLabel" message; a failed
	 * lookup leaves the button without a tooltip.
	 */
	final class StorageTokenTooltipListener extends MouseMotionAdapter {
		@Override
		public final void mouseMoved(MouseEvent e) {
			storageTokenButton.setToolTipText(storageTokenTooltip());
		}
		
		private static String storageTokenTooltip() {
			String tooltip = null;
			
			try {
				tooltip = StringValueMng.getMessage("storageTokenJLabel");
			} catch(Exception excep) {}

			return tooltip;
		}
	}
}
