/*
 * Builds a Swing panel that shows certificates in a single-selection table backed by
 * CertTableProcess. A row of five store-location buttons sits above the table, with only the
 * hard-disk button enabled, and two action buttons with captions sit below it. The constructor
 * calls initialize, which calls getMainJPanel, and each section getter creates its components once
 * and stores them in the fields that the listeners read later. Export opens a CertChoose dialog
 * and hands the chosen target and the selected row's certificate to IndividualProcess.writeCACert.
 * Viewing, by button or double click, opens CertViewWindow and, if its two static verification
 * flags both come back true, puts an icon in column 0 of that row.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.process.CertInfoProcess;
import com.soltato.ui.process.CertTableProcess;
import com.soltato.ui.process.IndividualProcess;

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
 * @title 공인인증서 관리
 * @comment 인증서 내보내기 및 보기 인터페이스
 */
public class CAJPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel mainJPanel = null;
	private JPanel chooseButtonJPanel = null;
	private JPanel chooseRadioButtonJPanel = null;
	private JPanel certTableJPanel = null;
	private JPanel actionButtonJPanel = null;
	private JPanel hardDiskJPanel = null;
	private JPanel movableJPanel = null;
	private JPanel securityTokenJPanel = null;
	private JPanel storageTokenJPanel = null;
	private JPanel phoneJPanel = null;
	private JScrollPane scrollPane = null;
	private JTable certTable = null;
	private JLabel certOutPutJLabel = null;
	private JLabel certInPutJLabel = null;
	private JLabel certAuthJLabel = null;
	private JButton hardDiskJButton = null;
	private JButton movableDiskJButton = null;
	private JButton securityTokenJButton = null;
	private JButton storageTokenJButton = null;
	private JButton phoneJButton = null;
	private JButton certOutPutJButton = null;
	private JButton certInPutJButton = null;
	private JButton certAuthJButton = null;
	/**
	 * Table model shared by the table, the tooltip handler and both view listeners. It is assigned
	 * only inside getCertTable, so it stays null until the scroll pane has been built during
	 * initialize.
	 */
	private CertTableProcess certTableValue;
	/**
	 * Selection model of certTable, captured in getCertTable and limited there to a single row.
	 */
	private ListSelectionModel listMod;
	/**
	 * Together with screenHeight, used only to size CertViewWindow, widened by 60 and heightened
	 * by 30. A 400 by 300 pair gives a 460 by 330 view window.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Created after the component tree is built. Only the export listener uses it, so a late
	 * assignment is enough.
	 */
	private IndividualProcess individualProcess;
	/**
	 * Must be set before any button getter runs, because each getter loads its icon through
	 * resource.getResource.
	 */
	private ResourceStorage resource;

	/**
	 * 현재 부모 프레임 정보
	 */
	private Frame parentFrame = null;
	
	/**
	 * 현재 부모 윈도우 정보
	 */
	private Window parentWindow = null;
	
	/**
	 * @comment 생성자
	 */
	public CAJPanel(int width, int height, Window dialog) throws Exception {
		super();
		// The window passed in becomes the owner of every dialog this panel opens through
		// AccessControllerMap. It is stored before initialize, though it is first read only when a
		// listener fires.
		parentWindow = dialog;
		screenWidth = width;
		screenHeight = height;
		initialize();
	}

	/**
	 * @comment UI초기화
	 */
	private void initialize() throws Exception {
		// Fetched first because getMainJPanel reaches the button getters, which dereference
		// resource. Moving this below the add would throw a NullPointerException.
		resource = ResourceStorage.getInstance();
		this.add(getMainJPanel());
		// The panel keeps JPanel's default layout, so mainJPanel at its preferred 366 by 395 sits
		// inside this fixed 375 by 412 area.
		this.setSize(375, 412);
		individualProcess = new IndividualProcess();
	}

	/**
	 * @comment setting main JPanel
	 */
	private JPanel getMainJPanel() throws Exception {
		if (mainJPanel == null) {
			mainJPanel = new JPanel();
			// The vertical gap of 6 separates the location chooser, the table and the action
			// buttons.
			mainJPanel.setLayout(new BorderLayout(0, 6));
			mainJPanel.setPreferredSize(new Dimension(366, 395));
			mainJPanel.add(getChooseButtonJPanel(), BorderLayout.NORTH);
			mainJPanel.add(getCertTableJPanel(), BorderLayout.CENTER);
			mainJPanel.add(getActionButtonJPanel(), BorderLayout.SOUTH);
		}
		return mainJPanel;
	}

	/**
	 * @comment setting cert store location select JPanel
	 */
	private JPanel getChooseButtonJPanel() {
		if (chooseButtonJPanel == null) {
			chooseButtonJPanel = new JPanel();
			// Titled etched border whose font family comes from the stringFont message. The font
			// is plain and 12 points, the same as the buttons and labels below.
			chooseButtonJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "\uc800\uc7a5\uc704\uce58 \uc120\ud0dd", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			chooseButtonJPanel.add(getChooseRadioButtonJPanel());
		}
		return chooseButtonJPanel;
	}

	/**
	 * @comment setting cert store location select Button JPanel
	 */
	private JPanel getChooseRadioButtonJPanel() {
		if (chooseRadioButtonJPanel == null) {

			// The five cells share row 0 and are ordered by gridx: movable 0, security token 1,
			// storage token 2, hard disk 3, phone 4. The insets leave 3 pixels on each side of an
			// inner cell and drop the outer gap at the two ends.
			GridBagConstraints phoneConstraints = new GridBagConstraints();
			phoneConstraints.gridx = 4;
			phoneConstraints.gridy = 0;
			phoneConstraints.insets = new Insets(0, 3, 0, 0);

			GridBagConstraints hardDiskConstraints = new GridBagConstraints();
			hardDiskConstraints.gridx = 3;
			hardDiskConstraints.gridy = 0;
			hardDiskConstraints.insets = new Insets(0, 3, 0, 3);

			GridBagConstraints storageTokenConstraints = new GridBagConstraints();
			storageTokenConstraints.gridx = 2;
			storageTokenConstraints.gridy = 0;
			storageTokenConstraints.insets = new Insets(0, 3, 0, 3);

			GridBagConstraints securityTokenConstraints = new GridBagConstraints();
			securityTokenConstraints.gridx = 1;
			securityTokenConstraints.gridy = 0;
			securityTokenConstraints.insets = new Insets(0, 3, 0, 3);

			GridBagConstraints movableConstraints = new GridBagConstraints();
			movableConstraints.gridx = 0;
			movableConstraints.gridy = 0;
			movableConstraints.insets = new Insets(0, 0, 0, 3);

			chooseRadioButtonJPanel = new JPanel();
			chooseRadioButtonJPanel.setLayout(new GridBagLayout());
			chooseRadioButtonJPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			// Five 62-pixel cells plus insets of 3, 6, 6, 6 and 3 give 334 pixels, which fits
			// inside the 350 width less the 5-pixel empty border on each side.
			chooseRadioButtonJPanel.setPreferredSize(new Dimension(350, 75));
			chooseRadioButtonJPanel.add(getMovableJPanel(), movableConstraints);
			chooseRadioButtonJPanel.add(getSecurityTokenJPanel(), securityTokenConstraints);
			chooseRadioButtonJPanel.add(getStorageTokenJPanel(), storageTokenConstraints);
			chooseRadioButtonJPanel.add(getHardDiskJPanel(), hardDiskConstraints);
			chooseRadioButtonJPanel.add(getPhoneJPanel(), phoneConstraints);

			// These calls rely on the buttons that the panel getters just above have created.
			// Running them before the adds would dereference null fields.
			hardDiskJButton.setEnabled(true);
			movableDiskJButton.setEnabled(false);
			securityTokenJButton.setEnabled(false);
			storageTokenJButton.setEnabled(false);
			phoneJButton.setEnabled(false);

			// Each button gets its own motion listener, which sets a tooltip from a message key
			// whenever the mouse moves over it.
			hardDiskJButton.addMouseMotionListener(new HardDiskButtonTooltipAction());
			movableDiskJButton.addMouseMotionListener(new MovableDiskButtonTooltipAction());
			securityTokenJButton.addMouseMotionListener(new SecurityTokenButtonTooltipAction());
			storageTokenJButton.addMouseMotionListener(new StorageTokenButtonTooltipAction());
			phoneJButton.addMouseMotionListener(new PhoneButtonTooltipAction());
		}
		return chooseRadioButtonJPanel;
	}

	/**
	 * @comment setting cert table JPanel
	 */
	private JPanel getCertTableJPanel() throws Exception {
		if (certTableJPanel == null) {
			GridBagConstraints certTableConstraints = new GridBagConstraints();
			// The scroll pane is the only cell, and fill BOTH with weights of 1.0 lets it take all
			// of the panel's space.
			certTableConstraints.fill = GridBagConstraints.BOTH;
			certTableConstraints.gridy = 0;
			certTableConstraints.weightx = 1.0;
			certTableConstraints.weighty = 1.0;
			certTableConstraints.gridwidth = 2;
			certTableConstraints.gridx = 1;
			certTableJPanel = new JPanel();
			certTableJPanel.setPreferredSize(new Dimension(340, 150));
			certTableJPanel.setLayout(new GridBagLayout());
			certTableJPanel.add(getScrollPane(), certTableConstraints);
		}
		return certTableJPanel;
	}

	/**
	 * @comment setting cert action button JPanel
	 */
	private JPanel getActionButtonJPanel() {
		if (actionButtonJPanel == null) {

			GridBagConstraints certOutPutButtonConstraints = new GridBagConstraints();
			certOutPutButtonConstraints.gridx = 0;
			certOutPutButtonConstraints.gridy = 0;
			// ipadx and ipady pad the 78 by 20 button to about 114 by 24. The labels in column 1
			// take the rest of each row.
			certOutPutButtonConstraints.ipadx = 36;
			certOutPutButtonConstraints.ipady = 4;

			GridBagConstraints certOutPutLabelConstraints = new GridBagConstraints();
			certOutPutLabelConstraints.gridx = 1;
			certOutPutLabelConstraints.gridy = 0;
			certOutPutLabelConstraints.fill = GridBagConstraints.BOTH;

			GridBagConstraints certAuthButtonConstraints = new GridBagConstraints();
			certAuthButtonConstraints.gridx = 0;
			certAuthButtonConstraints.gridy = 1;
			certAuthButtonConstraints.ipadx = 36;
			certAuthButtonConstraints.ipady = 4;

			GridBagConstraints certAuthLabelConstraints = new GridBagConstraints();
			certAuthLabelConstraints.gridx = 1;
			certAuthLabelConstraints.gridy = 1;
			certAuthLabelConstraints.fill = GridBagConstraints.BOTH;

			actionButtonJPanel = new JPanel();
			actionButtonJPanel.setLayout(new GridBagLayout());
			actionButtonJPanel.add(getCertOutPutJButton(), certOutPutButtonConstraints);
			actionButtonJPanel.add(getCertOutPutJLabel(), certOutPutLabelConstraints);
			actionButtonJPanel.add(getCertAuthJButton(), certAuthButtonConstraints);
			actionButtonJPanel.add(getCertAuthJLabel(), certAuthLabelConstraints);
			// Listeners are attached inside the null guard, so each button gets exactly one,
			// however often this getter is called.
			certOutPutJButton.addActionListener(new certOutputAction());
			certAuthJButton.addActionListener(new certAuthAction());
			actionButtonJPanel.setPreferredSize(new Dimension(340, 59));
		}
		return actionButtonJPanel;
	}

	/**
	 * @comment setting cert store location select hard disk JPanel
	 */
	private JPanel getHardDiskJPanel() {
		if (hardDiskJPanel == null) {
			hardDiskJPanel = new JPanel();
			hardDiskJPanel.setLayout(new BorderLayout());
			// The fixed 62 by 62 size, a transparent panel and a button without border or fill
			// leave only the icon visible.
			hardDiskJPanel.setPreferredSize(new Dimension(62, 62));
			hardDiskJPanel.setOpaque(false);
			hardDiskJPanel.add(getHardDiskJButton(), BorderLayout.CENTER);
		}
		return hardDiskJPanel;
	}

	/**
	 * @comment setting cert store location select movable disk JPanel
	 */
	private JPanel getMovableJPanel() {
		if (movableJPanel == null) {
			movableJPanel = new JPanel();
			movableJPanel.setLayout(new BorderLayout());
			movableJPanel.setPreferredSize(new Dimension(62, 62));
			movableJPanel.setOpaque(false);
			movableJPanel.add(getMovableDiskJButton(), BorderLayout.CENTER);
		}
		return movableJPanel;
	}

	/**
	 * @comment setting cert store location select security token JPanel
	 */
	private JPanel getSecurityTokenJPanel() {
		if (securityTokenJPanel == null) {
			securityTokenJPanel = new JPanel();
			securityTokenJPanel.setLayout(new BorderLayout());
			securityTokenJPanel.setPreferredSize(new Dimension(62, 62));
			securityTokenJPanel.setOpaque(false);
			securityTokenJPanel.add(getSecurityTokenJButton(), BorderLayout.CENTER);
		}
		return securityTokenJPanel;
	}

	/**
	 * @comment setting cert store location select storage token JPanel
	 */
	private JPanel getStorageTokenJPanel() {
		if (storageTokenJPanel == null) {
			storageTokenJPanel = new JPanel();
			storageTokenJPanel.setLayout(new BorderLayout());
			storageTokenJPanel.setPreferredSize(new Dimension(62, 62));
			storageTokenJPanel.setOpaque(false);
			storageTokenJPanel.add(getStorageTokenJButton(), BorderLayout.CENTER);
		}
		return storageTokenJPanel;
	}

	/**
	 * @comment setting cert store location select phone JPanel
	 */
	private JPanel getPhoneJPanel() {
		if (phoneJPanel == null) {
			phoneJPanel = new JPanel();
			phoneJPanel.setLayout(new BorderLayout());
			phoneJPanel.setPreferredSize(new Dimension(62, 62));
			phoneJPanel.setOpaque(false);
			phoneJPanel.add(getPhoneJButton(), BorderLayout.CENTER);
		}
		return phoneJPanel;
	}

	/**
	 * @comment setting cert store location select hard disk JButton
	 */
	private JButton getHardDiskJButton() {
		if (hardDiskJButton == null) {
			hardDiskJButton = new JButton();
			// The icon path is resolved through ResourceStorage, and the result is handed straight
			// to ImageIcon.
			hardDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt4_02.png")));
			hardDiskJButton.setBorderPainted(false);
			hardDiskJButton.setContentAreaFilled(false);
		}
		return hardDiskJButton;
	}

	/**
	 * @comment setting cert store location select movable disk JButton
	 */
	private JButton getMovableDiskJButton() {
		if (movableDiskJButton == null) {
			movableDiskJButton = new JButton();
			movableDiskJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt1_01.png")));
			movableDiskJButton.setBorderPainted(false);
			movableDiskJButton.setContentAreaFilled(false);
		}
		return movableDiskJButton;
	}

	/**
	 * @comment setting cert store location select security token JButton
	 */
	private JButton getSecurityTokenJButton() {
		if (securityTokenJButton == null) {
			securityTokenJButton = new JButton();
			securityTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt2_01.png")));
			securityTokenJButton.setBorderPainted(false);
			securityTokenJButton.setContentAreaFilled(false);
		}
		return securityTokenJButton;
	}

	/**
	 * @comment setting cert store location select storage JButton
	 */
	private JButton getStorageTokenJButton() {
		if (storageTokenJButton == null) {
			storageTokenJButton = new JButton();
			storageTokenJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt3_01.png")));
			storageTokenJButton.setBorderPainted(false);
			storageTokenJButton.setContentAreaFilled(false);
		}
		return storageTokenJButton;
	}

	/**
	 * @comment setting cert store location select phone JButton
	 */
	private JButton getPhoneJButton() {
		if (phoneJButton == null) {
			phoneJButton = new JButton();
			phoneJButton.setIcon(new ImageIcon(resource.getResource("/img/bnt5_01.png")));
			phoneJButton.setBorderPainted(false);
			phoneJButton.setContentAreaFilled(false);

		}
		return phoneJButton;
	}

	/**
	 * @comment setting cert table JScrollPane
	 */
	private JScrollPane getScrollPane() throws Exception {
		if (scrollPane == null) {
			// getCertTable runs only when the scroll pane is first built, so the code it has
			// outside its own null check also runs once in practice.
			scrollPane = new JScrollPane(getCertTable());
			scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			scrollPane.setPreferredSize(new Dimension(340, 100));
		}
		return scrollPane;
	}

	/**
	 * @comment setting cert table JTable
	 */
	private JTable getCertTable() throws Exception {
		if (certTable == null) {
			certTableValue = new CertTableProcess();
			// The table reads its rows and columns from the same CertTableProcess that the
			// listeners later query by row index.
			certTable = new JTable(certTableValue);
			// JTable.getColumn looks the column up by its header identifier and throws
			// IllegalArgumentException when no column matches the col1 message.
			certTable.getColumn(StringValueMng.getMessage("col1")).setPreferredWidth(25);
			listMod = certTable.getSelectionModel();
			// Single selection keeps getSelectedRow meaningful for the export and view actions.
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JTableHeader header = certTable.getTableHeader();
			// With reordering off, view and model column indices stay equal. The tooltip handler
			// relies on this when it passes a view column to the model, and so do the writes to
			// model column 0.
			header.setReorderingAllowed(false);
			certTable.setTableHeader(header);
			certTable.setShowGrid(false);
		}
		// The lines from here to the return sit outside the null check and would run again on any
		// repeat call. Setting the anchor and lead alone does not select a row, so getSelectedRow
		// stays -1 until the user picks one.
		listMod.setAnchorSelectionIndex(0);
		listMod.setLeadSelectionIndex(0);
		// The model is asked to run caProcess with a fixed argument, and updateUI then redraws the
		// table with whatever rows the model holds.
		certTableValue.caProcess("NPKI");
		certTable.updateUI();

		// The tooltip handler and the double-click handler both read certTableValue and the
		// current selection.
		certTable.addMouseMotionListener(new CertTableTooltipAction());
		certTable.addMouseListener(new CertTableDoubleClickAction());
		return certTable;
	}

	/**
	 * @comment setting cert output JButton
	 */
	private JButton getCertOutPutJButton() {
		if (certOutPutJButton == null) {
			certOutPutJButton = new JButton();
			certOutPutJButton.setHorizontalAlignment(SwingConstants.CENTER);
			// Caption and font are set once. The escaped caption text is used as given.
			certOutPutJButton.setText("\ub0b4\ubcf4\ub0b4\uae30");
			certOutPutJButton.setPreferredSize(new Dimension(78, 20));
			certOutPutJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certOutPutJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certOutPutJButton;
	}

	/**
	 * @comment setting cert auth process JButton
	 */
	private JButton getCertAuthJButton() {
		if (certAuthJButton == null) {
			certAuthJButton = new JButton();
			certAuthJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certAuthJButton.setText("\uc778\uc99d\uc11c \ubcf4\uae30");
			certAuthJButton.setPreferredSize(new Dimension(78, 20));
			certAuthJButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certAuthJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}
		return certAuthJButton;
	}

	/**
	 * @comment setting cert output process JLabel
	 */
	private JLabel getCertOutPutJLabel() {
		if (certOutPutJLabel == null) {
			certOutPutJLabel = new JLabel();
			// The label is built once with a fixed caption, and its 252-pixel width fills the rest
			// of its row beside the button.
			certOutPutJLabel.setText(" \uc120\ud0dd\ub41c \uc778\uc99d\uc11c\ub97c DER\ud615\ud0dc\ub85c \ub0b4\ubcf4\ub0c5\ub2c8\ub2e4.");
			certOutPutJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certOutPutJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certOutPutJLabel;
	}

	/**
	 * @comment setting cert auth process JLabel
	 */
	private JLabel getCertAuthJLabel() {
		if (certAuthJLabel == null) {
			certAuthJLabel = new JLabel();
			certAuthJLabel.setText(" \uc120\ud0dd\ub41c \uc778\uc99d\uc11c\uc758 \uc790\uc138\ud55c \ub0b4\uc6a9\uc744 \ubd05\ub2c8\ub2e4.");
			certAuthJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			certAuthJLabel.setPreferredSize(new Dimension(252, 20));
		}
		return certAuthJLabel;
	}

	/**
	 * @comment Event 처리
	 */
	class certOutputAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			try {
				// Nothing happens unless the model has rows and a row is selected. With an empty
				// table, or no selection, the click is ignored silently.
				if (certTableValue.getRowCount() != 0&&certTable.getSelectedRow()>-1) {
					// The chooser is placed from the button's screen position, 3 pixels to the
					// right and 180 pixels up. A button at (500, 600) gives (503, 420).
					Point XY = certOutPutJButton.getLocationOnScreen();
					try {
						CertChoose certChoose = new CertChoose("\uc911\uac1c\uc778\uc99d\uc11c \ub0b4\ubcf4\ub0b4\uae30",XY.x+3,XY.y-180);
						//init Dialog
						AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
						// The dialog comes from AccessControllerMap, owned by the panel's parent
						// window, with the same title as the chooser.
						JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, "\uc911\uac1c\uc778\uc99d\uc11c \ub0b4\ubcf4\ub0b4\uae30", true);
						certChoose.setCurrentJDialog(oRealDialog);
						// initialize runs after the dialog is attached and before its bounds are
						// copied, so the dialog takes whatever bounds initialize leaves on
						// certChoose.
						certChoose.initialize();
						
						oRealDialog.setContentPane(certChoose);
						oRealDialog.setBounds(certChoose.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
						
						// user confirmed the target location
						if(certChoose.getButtonState()){
							// The chosen target name is logged. The same name goes to writeCACert
							// with the certificate of the currently selected row.
							Log.println(CAJPanel.class,certChoose.getChooseDiskName());
							String[] saWrittenPath = individualProcess.writeCACert(
									certChoose.getChooseDiskName(), certTableValue.getCACertificate(certTable.getSelectedRow()));
							String sWrittenPath = "";
							// The first returned path is shown when one exists. A null or empty
							// result falls back to the chooser's display string, so the message
							// never shows a null path.
							if (null != saWrittenPath && saWrittenPath.length > 0) {
								sWrittenPath = saWrittenPath[0];
							} else {
								sWrittenPath = certChoose.getChooseDiskString();
							}
							oAccessControllerMap.showMessageDialog(parentWindow,"\uc120\ud0dd\ud558\uc2e0 \uc778\uc99d\uc11c\ub294 " + sWrittenPath + "\ub85c \ubcf5\uc0ac\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", "", JOptionPane.INFORMATION_MESSAGE);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// Any failure inside the export, including in the chooser or the write,
						// ends in an error dialog instead of a partial success message.
						AccessControllerMap.getInstance().showMessageDialog(parentWindow, "인증서를 내보내지 못했습니다.", "", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (Exception ex) {
				// Only reached by failures outside the inner try, such as checking the row count
				// or selection. These are printed and show no dialog.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @comment Event 처리
	 */
	class certAuthAction implements ActionListener {
		/**
		 * Holds the certificate of the last viewed row between calls, so the icon update below can
		 * use it after the dialog closes.
		 */
		X509Certificate X509Cert;
		public void actionPerformed(ActionEvent e) {
			try {
				// 여기서의 상태값은 CertViewWindow에 로딩될 때 자동으로 셋팅된다.

				CertViewWindow.certVerifyState = false;
				// Both static flags are cleared before opening, so values left by an earlier view
				// window cannot mark this row as verified.
				CertViewWindow.certVerifyStateResult = false;

				if (certTableValue.getRowCount() != 0&&certTable.getSelectedRow()>-1) {
					X509Cert = certTableValue.getCACertificate(certTable.getSelectedRow());
					// The view window gets the selected certificate and a size 60 wider and 30
					// taller than the one passed to this panel.
					CertViewWindow certViewFrame = new CertViewWindow(X509Cert,screenWidth+60,screenHeight+30);
					//init Dialog
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("certViewWindowString"), true);
					certViewFrame.setCurrentJDialog(oRealDialog);
					certViewFrame.initialize();
					
					oRealDialog.setContentPane(certViewFrame);
					oRealDialog.setBounds(certViewFrame.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);
					// Only when both flags are true after setVisible returns is column 0 of the
					// selected row replaced. That cell becomes an ImageIcon whose path comes from
					// CertInfoProcess.getKeyUsageImage1 for the same certificate.
					if(CertViewWindow.certVerifyState && CertViewWindow.certVerifyStateResult){
						// set state ok
						certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))), certTable.getSelectedRow(), 0);
						// updateUI forces the table to redraw so the new icon shows. Other
						// outcomes leave the row unchanged.
						certTable.updateUI();				
					}//if end	
				}//if end
				
			} catch (BuildCertPathException bcp){
				// A failure to build the certificate path is only printed. The user sees no
				// message, and the row keeps its previous icon.
				bcp.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * @comment Event 처리 (상세보기)
	 */
	class CertTableDoubleClickAction extends MouseAdapter {
		/**
		 * Mirrors certAuthAction step for step. Any change to the view flow has to be made in both
		 * places.
		 */
		X509Certificate X509Cert;
		public void mouseClicked(MouseEvent e) {
			// Only the second click of a double click acts. By then the first click has let JTable
			// select the row under the pointer, so getSelectedRow refers to the clicked row.
			if (e.getClickCount() == 2) {
				try {
					// 여기서의 상태값은 CertViewWindow에 로딩될 때 자동으로 셋팅된다.
					// certVerifyState : 현재 원하는 인증서가 선택되었는지 여부를 판단
					// certVerifyStateResult : 현재 인증서의 검증 상태값이 정상인지 오류인지 여부 판단 
					CertViewWindow.certVerifyState = false;
					// Both static flags are reset before each view, for the same reason as in
					// certAuthAction.
					CertViewWindow.certVerifyStateResult = false;
					
					if (certTableValue.getRowCount() != 0&&certTable.getSelectedRow()>-1) {
						X509Cert = certTableValue.getCACertificate(certTable.getSelectedRow());
						CertViewWindow certViewFrame = new CertViewWindow(X509Cert,screenWidth+60,screenHeight+30);
						//init Dialog
						AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
						JDialog oRealDialog = oAccessControllerMap.getJDialog(parentWindow, StringValueMng.getMessage("certViewWindowString"), true);
						certViewFrame.setCurrentJDialog(oRealDialog);
						certViewFrame.initialize();
						
						oRealDialog.setContentPane(certViewFrame);
						oRealDialog.setBounds(certViewFrame.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
						// Both flags must be true after the dialog closes before the row's
						// column-0 cell is replaced with the key-usage icon.
						if(CertViewWindow.certVerifyState && CertViewWindow.certVerifyStateResult){
							// set state ok
							certTableValue.setValueAt(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageImage1(X509Cert))), certTable.getSelectedRow(), 0);
							certTable.updateUI();				
						}//if end	
					}//if end
					
				} catch (BuildCertPathException bcp){
					bcp.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * @comment JTable Tooltip Action
	 */
	class CertTableTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			// The tooltip is recomputed on every mouse move, so it follows the cell currently
			// under the pointer.
			certTable.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			Point p = e.getPoint();
			// rowAtPoint and columnAtPoint return -1 outside the table's cells. That index goes to
			// the model unchanged, and any exception it causes is caught below.
			int row = certTable.rowAtPoint(p);
			int column = certTable.columnAtPoint(p);
			String toolTipText = null;
			try {
				// Cells that do not hold a String, such as an icon put in column 0, fail the cast.
				// The empty catch then leaves the tooltip null, which shows no tooltip.
				toolTipText = (String) certTableValue.getValueAt(row, column);
			} catch (Exception e1) {
			}
			return toolTipText;
		}
	}

	/**
	 * @comment Hard Disk Button Tooltip Action
	 */
	class HardDiskButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			// Runs on each mouse move over the button, setting the tooltip again from the
			// hardDiskJLabel message.
			hardDiskJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				// Any exception from the message lookup is swallowed, so the button shows no
				// tooltip instead of failing.
				toolTipText = StringValueMng.getMessage("hardDiskJLabel");
			} catch (Exception e1) {
			}
			return toolTipText;
		}
	}

	/**
	 * @comment Movable Disk Button Tooltip Action
	 */
	class MovableDiskButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			movableDiskJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				// Looks up the movableDiskJLabel message. The button is disabled, yet it still
				// receives the motion events that drive this handler.
				toolTipText = StringValueMng.getMessage("movableDiskJLabel");
			} catch (Exception e1) {
			}
			return toolTipText;
		}
	}

	/**
	 * @comment Security Token Button Tooltip Action
	 */
	class SecurityTokenButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			securityTokenJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				// The lookup key is spelled securityTokenJLable and must match that spelling in
				// the message source.
				toolTipText = StringValueMng.getMessage("securityTokenJLable");
			} catch (Exception e1) {
			}
			return toolTipText;
		}
	}

	/**
	 * @comment Storage Token Button Tooltip Action
	 */
	class StorageTokenButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			storageTokenJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				// The storageTokenJLabel text is returned, or null if the lookup throws.
				toolTipText = StringValueMng.getMessage("storageTokenJLabel");
			} catch (Exception e1) {
			}
			return toolTipText;
		}
	}

	/**
	 * @comment Phone Button Tooltip Action
	 */
	class PhoneButtonTooltipAction extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			phoneJButton.setToolTipText(getToolTipText(e));
		}

		public String getToolTipText(MouseEvent e) {
			String toolTipText = null;
			try {
				// The phoneJLabel text is returned, or null if the lookup throws, which clears the
				// phone button's tooltip.
				toolTipText = StringValueMng.getMessage("phoneJLabel");
			} catch (Exception e1) {
			}
			return toolTipText;
		}
	}
	
}
