/*
 * Builds a Swing panel for managing root CA certificates: a titled row of storage-location buttons
 * at the top, a single-selection table of root certificates in the middle, and a grid of action
 * buttons with explanatory labels at the bottom. Every action listener is an inner class that
 * reads the shared certTableModel and certTable, opens a dialog from AccessControllerMap, and in
 * some cases reloads the model afterwards. The two viewing listeners clear the static
 * CertViewPanel.verifyAttempted and verifyPassed flags before opening the view and read them after
 * it closes, to decide whether to swap the row's icon. Deleting rewrites an indexed property
 * resource that lists installed roots, shifting later entries down one index, and then removes the
 * certificate resource itself.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.certificate.CertTableModel;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateManager;
import com.soltato.ui.certificate.ExtensionFileFilter;
import com.soltato.ui.support.PropertyStore;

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
import java.io.File;
import java.io.InputStream;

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
 * The constructor builds all child components. The inner listener classes reach the table, the
 * model and the buttons through the enclosing instance, so those fields must be set before any
 * listener fires.
 */
public final class CertManagePanel extends JPanel {
    private JPanel mainPanel = null;

    private JPanel storagePanel = null;

    private JPanel storageButtonsPanel = null;

    private JPanel tablePanel = null;

    private JPanel certButtonPanel = null;

    private JPanel hardDiskPanel = null;

    private JPanel movableDiskPanel = null;

    private JPanel securityTokenPanel = null;

    private JPanel storageTokenPanel = null;

    private JPanel phonePanel = null;

    private JScrollPane tableScrollPane = null;

    private JTable certTable = null;

    private JLabel derExportLabel = null;

    private JLabel trustCheckLabel = null;

    private JLabel detailLabel = null;

    private JLabel installLabel = null;

    private JLabel deleteLabel = null;

    private JButton hardDiskButton = null;

    private JButton movableDiskButton = null;

    private JButton securityTokenButton = null;

    private JButton storageTokenButton = null;

    private JButton phoneButton = null;

    private JButton certOutputButton = null;

    private JButton rootCertVerifyButton = null;

    private JButton rootCertAuthButton = null;

    private JButton certInstallButton = null;

    private JButton certDeleteButton = null;

    /**
     * Backs certTable and is the only source of the certificates that every listener acts on.
     * Listeners use view row indices from certTable directly as model indices, which works because
     * no sorter or filter is installed.
     */
    private CertTableModel certTableModel;

    /**
     * The selection model of certTable. It is set to single selection, so getSelectedRow always
     * identifies at most one certificate.
     */
    private ListSelectionModel selectionModel;

    /**
     * Shared resource access, used for button icons, certificate bytes looked up by stored path,
     * and the issuer property file.
     */
    private ResourceStorage resourceStorage;

    /**
     * The parent for every dialog and message box opened by the listeners.
     */
    private Window ownerWindow = null;

    /**
     * Builds the full layout in one pass: the storage panel goes NORTH, the table CENTER and the
     * action buttons SOUTH of mainPanel. Each listener is attached once here.
     */
    public CertManagePanel(int posX, int posY, Window ownerWindow) {
        this.ownerWindow = ownerWindow;
        resourceStorage = ResourceStorage.getInstance();
        if (mainPanel == null) {
            mainPanel = new JPanel();
            BorderLayout borderLayout = new BorderLayout();
            borderLayout.setVgap(6);
            mainPanel.setLayout(borderLayout);
            mainPanel.setPreferredSize(new Dimension(366, 395));
            if (storagePanel == null) {
                storagePanel = new JPanel();
                storagePanel.setBorder(BorderFactory
                    .createTitledBorder(BorderFactory
                        .createEtchedBorder(EtchedBorder.LOWERED),
                        "저장위치 선택", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                        new Font(
                            StringValueMng.getMessage("stringFont"),
                            Font.PLAIN, 12), Color.black));

                // Each button's grid column comes from its constraints, not from the order of the
                // add calls: movable disk 0, security token 1, storage token 2, hard disk 3, phone
                // 4. The outer buttons have no inset on their outside edge, and inner buttons have
                // 3 pixels on each side, so neighbours sit 6 pixels apart.
                if (storageButtonsPanel == null) {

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

                    GridBagConstraints movableDiskConstraints = new GridBagConstraints();
                    movableDiskConstraints.gridx = 0;
                    movableDiskConstraints.gridy = 0;
                    movableDiskConstraints.insets = new Insets(0, 0, 0, 3);

                    storageButtonsPanel = new JPanel();
                    storageButtonsPanel.setLayout(new GridBagLayout());
                    storageButtonsPanel.setBorder(BorderFactory
                        .createEmptyBorder(0, 5, 0, 5));
                    storageButtonsPanel.setPreferredSize(new Dimension(350, 75));

                    if (movableDiskPanel == null) {
                        movableDiskPanel = new JPanel();
                        movableDiskPanel.setLayout(new BorderLayout());
                        movableDiskPanel.setPreferredSize(new Dimension(62, 62));

                        if (movableDiskButton == null) {
                            movableDiskButton = new JButton();
                            movableDiskButton.setIcon(new ImageIcon(
                                resourceStorage.getResource("/img/bnt1_01.png")));
                            movableDiskButton.setBorderPainted(false);
                            movableDiskButton.setContentAreaFilled(false);
                        }
                        movableDiskPanel.add(movableDiskButton, BorderLayout.CENTER);
                    }
                    storageButtonsPanel.add(movableDiskPanel,
                            movableDiskConstraints);

                    if (securityTokenPanel == null) {
                        securityTokenPanel = new JPanel();
                        securityTokenPanel.setLayout(new BorderLayout());
                        securityTokenPanel.setPreferredSize(new Dimension(62, 62));

                        if (securityTokenButton == null) {
                            securityTokenButton = new JButton();
                            securityTokenButton.setIcon(new ImageIcon(
                                resourceStorage.getResource("/img/bnt2_01.png")));
                            securityTokenButton.setBorderPainted(false);
                            securityTokenButton.setContentAreaFilled(false);
                        }
                        securityTokenPanel.add(securityTokenButton, BorderLayout.CENTER);
                    }
                    storageButtonsPanel.add(securityTokenPanel, securityTokenConstraints);

                    if (storageTokenPanel == null) {
                        storageTokenPanel = new JPanel();
                        storageTokenPanel.setLayout(new BorderLayout());
                        storageTokenPanel.setPreferredSize(new Dimension(62, 62));

                        if (storageTokenButton == null) {
                            storageTokenButton = new JButton();
                            storageTokenButton.setIcon(new ImageIcon(
                                resourceStorage.getResource("/img/bnt3_01.png")));
                            storageTokenButton.setBorderPainted(false);
                            storageTokenButton.setContentAreaFilled(false);
                        }
                        storageTokenPanel.add(storageTokenButton, BorderLayout.CENTER);
                    }
                    storageButtonsPanel.add(storageTokenPanel, storageTokenConstraints);

                    if (hardDiskPanel == null) {
                        hardDiskPanel = new JPanel();
                        hardDiskPanel.setLayout(new BorderLayout());
                        hardDiskPanel.setPreferredSize(new Dimension(62, 62));

                        if (hardDiskButton == null) {
                            hardDiskButton = new JButton();
                            hardDiskButton.setIcon(new ImageIcon(
                                resourceStorage.getResource("/img/bnt4_02.png")));
                            hardDiskButton.setBorderPainted(false);
                            hardDiskButton.setContentAreaFilled(false);
                        }
                        hardDiskPanel.add(hardDiskButton, BorderLayout.CENTER);
                    }
                    storageButtonsPanel.add(hardDiskPanel, hardDiskConstraints);

                    if (phonePanel == null) {
                        phonePanel = new JPanel();
                        phonePanel.setLayout(new BorderLayout());
                        phonePanel.setPreferredSize(new Dimension(62, 62));

                        if (phoneButton == null) {
                            phoneButton = new JButton();
                            phoneButton.setIcon(new ImageIcon(
                                resourceStorage.getResource("/img/bnt5_01.png")));
                            phoneButton.setBorderPainted(false);
                            phoneButton.setContentAreaFilled(false);
                        }
                        phonePanel.add(phoneButton, BorderLayout.CENTER);
                    }
                    storageButtonsPanel.add(phonePanel, phoneConstraints);

                    // Only the hard disk location is enabled. The other four buttons are shown but
                    // cannot be pressed, and no action listener is attached to any of the five.
                    hardDiskButton.setEnabled(true);
                    movableDiskButton.setEnabled(false);
                    securityTokenButton.setEnabled(false);
                    storageTokenButton.setEnabled(false);
                    phoneButton.setEnabled(false);

                    // Tooltips are not set up front. Each listener recomputes its button's tooltip
                    // text on every mouse move over that button.
                    hardDiskButton.addMouseMotionListener(new HardDiskTipListener());
                    movableDiskButton.addMouseMotionListener(new MovableDiskTipListener());
                    securityTokenButton.addMouseMotionListener(new SecurityTokenTipListener());
                    storageTokenButton.addMouseMotionListener(new StorageTokenTipListener());
                    phoneButton.addMouseMotionListener(new PhoneTipListener());
                }
                storagePanel.add(storageButtonsPanel);
            }
            mainPanel.add(storagePanel, BorderLayout.NORTH);

            if (tablePanel == null) {
                // gridx 1 with gridwidth 2, weights of 1.0 and fill BOTH let the scroll pane take
                // all the space tablePanel gives it.
                GridBagConstraints tableConstraints = new GridBagConstraints();
                tableConstraints.fill = GridBagConstraints.BOTH;
                tableConstraints.gridy = 0;
                tableConstraints.weightx = 1.0;
                tableConstraints.weighty = 1.0;
                tableConstraints.gridwidth = 2;
                tableConstraints.gridx = 1;

                tablePanel = new JPanel();
                tablePanel.setPreferredSize(new Dimension(250, 150));
                tablePanel.setLayout(new GridBagLayout());

                if (tableScrollPane == null) {
                    if (certTable == null) {
                        certTableModel = new CertTableModel();
                        certTable = new JTable(certTableModel);
                        // Looks up the column by its header identifier, so the text from "col1"
                        // must match a column name that CertTableModel reports. JTable.getColumn
                        // throws IllegalArgumentException when no column matches.
                        certTable.getColumn(StringValueMng.getMessage("col1"))
                            .setPreferredWidth(25);
                        selectionModel = certTable.getSelectionModel();
                        selectionModel
                            .setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                        // Column reordering is off, which keeps view column indices equal to model
                        // indices. CertCellTipListener passes columnAtPoint, a view index,
                        // straight into the model.
                        JTableHeader header = certTable.getTableHeader();
                        header.setReorderingAllowed(false);
                        certTable.setTableHeader(header);
                        certTable.setShowGrid(false);
                    }
                    // Sets row 0 as the anchor and lead index of the selection model.
                    selectionModel.setAnchorSelectionIndex(0);
                    selectionModel.setLeadSelectionIndex(0);
                    // The model is filled with the "NPKI" root set before the table goes into its
                    // scroll pane. The updateUI call makes the table pick up the loaded rows.
                    certTableModel.loadRootCerts("NPKI");
                    certTable.updateUI();

                    // Double-clicking a row opens the same certificate view as the view button
                    // does. Hovering shows the cell's text as a tooltip.
                    certTable.addMouseListener(new CertDoubleClickListener());
                    certTable.addMouseMotionListener(new CertCellTipListener());

                    tableScrollPane = new JScrollPane(certTable);
                    tableScrollPane
                        .setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                    tableScrollPane.setBackground(Color.white);
                }
                tablePanel.add(tableScrollPane, tableConstraints);
                tablePanel.setBackground(Color.white);
            }
            mainPanel.add(tablePanel, BorderLayout.CENTER);

            // The button area has five rows. Column 0 holds a 78x20 button that ipadx 36 and ipady
            // 4 widen and heighten. Column 1 holds a 252-pixel label filling its cell, and each
            // label describes the button on its left.
            if (certButtonPanel == null) {
                GridBagConstraints certOutputButtonConstraints = new GridBagConstraints();
                certOutputButtonConstraints.gridx = 0;
                certOutputButtonConstraints.gridy = 0;
                certOutputButtonConstraints.ipadx = 36;
                certOutputButtonConstraints.ipady = 4;

                GridBagConstraints derExportConstraints = new GridBagConstraints();
                derExportConstraints.gridx = 1;
                derExportConstraints.gridy = 0;
                derExportConstraints.fill = GridBagConstraints.BOTH;

                GridBagConstraints rootCertVerifyButtonConstraints = new GridBagConstraints();
                rootCertVerifyButtonConstraints.gridx = 0;
                rootCertVerifyButtonConstraints.gridy = 1;
                rootCertVerifyButtonConstraints.ipadx = 36;
                rootCertVerifyButtonConstraints.ipady = 4;

                GridBagConstraints trustCheckConstraints = new GridBagConstraints();
                trustCheckConstraints.gridx = 1;
                trustCheckConstraints.gridy = 1;
                trustCheckConstraints.fill = GridBagConstraints.BOTH;

                GridBagConstraints rootCertAuthButtonConstraints = new GridBagConstraints();
                rootCertAuthButtonConstraints.gridx = 0;
                rootCertAuthButtonConstraints.gridy = 2;
                rootCertAuthButtonConstraints.ipadx = 36;
                rootCertAuthButtonConstraints.ipady = 4;

                GridBagConstraints detailConstraints = new GridBagConstraints();
                detailConstraints.gridx = 1;
                detailConstraints.gridy = 2;
                detailConstraints.fill = GridBagConstraints.BOTH;

                GridBagConstraints certInstallButtonConstraints = new GridBagConstraints();
                certInstallButtonConstraints.gridx = 0;
                certInstallButtonConstraints.gridy = 3;
                certInstallButtonConstraints.ipadx = 36;
                certInstallButtonConstraints.ipady = 4;

                GridBagConstraints installConstraints = new GridBagConstraints();
                installConstraints.gridx = 1;
                installConstraints.gridy = 3;
                installConstraints.fill = GridBagConstraints.BOTH;

                GridBagConstraints certDeleteButtonConstraints = new GridBagConstraints();
                certDeleteButtonConstraints.gridx = 0;
                certDeleteButtonConstraints.gridy = 4;
                certDeleteButtonConstraints.ipadx = 36;
                certDeleteButtonConstraints.ipady = 4;

                GridBagConstraints deleteConstraints = new GridBagConstraints();
                deleteConstraints.gridx = 1;
                deleteConstraints.gridy = 4;
                deleteConstraints.fill = GridBagConstraints.BOTH;

                certButtonPanel = new JPanel();
                certButtonPanel.setLayout(new GridBagLayout());

                if (certOutputButton == null) {
                    certOutputButton = new JButton();
                    certOutputButton.setHorizontalAlignment(SwingConstants.CENTER);
                    certOutputButton
                        .setText(StringValueMng.getMessage("certOutputJButton"));
                    certOutputButton.setPreferredSize(new Dimension(78, 20));
                    certOutputButton.setFont(new Font(
                        StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
                    certOutputButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                }
                certButtonPanel.add(certOutputButton, certOutputButtonConstraints);

                if (derExportLabel == null) {
                    derExportLabel = new JLabel();
                    derExportLabel.setText(" 선택된 인증서를 DER형태로 내보냅니다.");
                    derExportLabel.setFont(new Font(StringValueMng
                        .getMessage("stringFont"), Font.PLAIN, 12));
                    derExportLabel.setPreferredSize(new Dimension(252, 20));
                }
                certButtonPanel.add(derExportLabel, derExportConstraints);

                if (rootCertVerifyButton == null) {
                    rootCertVerifyButton = new JButton();
                    rootCertVerifyButton.setHorizontalAlignment(SwingConstants.CENTER);
                    rootCertVerifyButton
                        .setText(StringValueMng.getMessage("rootCertVerifyJButton"));
                    rootCertVerifyButton.setPreferredSize(new Dimension(78, 20));
                    rootCertVerifyButton.setFont(new Font(StringValueMng
                        .getMessage("stringFont"), Font.PLAIN, 12));
                    rootCertVerifyButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                }
                certButtonPanel.add(rootCertVerifyButton, rootCertVerifyButtonConstraints);

                if (trustCheckLabel == null) {
                    trustCheckLabel = new JLabel();
                    trustCheckLabel.setText(" 선택된 인증서의 신뢰여부를 확인합니다.");
                    trustCheckLabel.setFont(new Font(StringValueMng
                        .getMessage("stringFont"), Font.PLAIN, 12));
                    trustCheckLabel.setPreferredSize(new Dimension(252, 20));
                }
                certButtonPanel.add(trustCheckLabel, trustCheckConstraints);

                if (rootCertAuthButton == null) {
                    rootCertAuthButton = new JButton();
                    rootCertAuthButton.setHorizontalAlignment(SwingConstants.CENTER);
                    rootCertAuthButton
                        .setText(StringValueMng.getMessage("rootCertAuthJButton"));
                    rootCertAuthButton.setPreferredSize(new Dimension(78, 20));
                    rootCertAuthButton.setFont(new Font(StringValueMng
                        .getMessage("stringFont"), Font.PLAIN, 12));
                    rootCertAuthButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                }
                certButtonPanel.add(rootCertAuthButton, rootCertAuthButtonConstraints);

                if (detailLabel == null) {
                    detailLabel = new JLabel();
                    detailLabel.setText(" 선택된 인증서의 자세한 내용을 봅니다.");
                    detailLabel.setFont(new Font(
                        StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
                    detailLabel.setPreferredSize(new Dimension(252, 20));
                }
                certButtonPanel.add(detailLabel, detailConstraints);

                if (certInstallButton == null) {
                    certInstallButton = new JButton();
                    certInstallButton.setHorizontalAlignment(SwingConstants.CENTER);
                    certInstallButton
                        .setText(StringValueMng.getMessage("certInstallJButton"));
                    certInstallButton.setPreferredSize(new Dimension(78, 20));
                    certInstallButton.setFont(new Font(
                        StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
                    certInstallButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                }
                certButtonPanel.add(certInstallButton, certInstallButtonConstraints);

                if (installLabel == null) {
                    installLabel = new JLabel();
                    installLabel.setText(" 최상위 인증서를 설치합니다.");
                    installLabel.setFont(new Font(StringValueMng
                        .getMessage("stringFont"), Font.PLAIN, 12));
                    installLabel.setPreferredSize(new Dimension(252, 20));
                }
                certButtonPanel.add(installLabel, installConstraints);

                if (certDeleteButton == null) {
                    certDeleteButton = new JButton();
                    certDeleteButton.setHorizontalAlignment(SwingConstants.CENTER);
                    certDeleteButton
                        .setText(StringValueMng.getMessage("certDeleteJButton"));
                    certDeleteButton.setPreferredSize(new Dimension(78, 20));
                    certDeleteButton.setFont(new Font(
                        StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
                    certDeleteButton.setBorder(new BevelBorder(BevelBorder.RAISED));
                }
                certButtonPanel.add(certDeleteButton, certDeleteButtonConstraints);

                if (deleteLabel == null) {
                    deleteLabel = new JLabel();
                    deleteLabel.setText(" 선택된 최상위 인증서를 삭제합니다.");
                    deleteLabel.setFont(new Font(StringValueMng
                        .getMessage("stringFont"), Font.PLAIN, 12));
                    deleteLabel.setPreferredSize(new Dimension(252, 20));
                }
                certButtonPanel.add(deleteLabel, deleteConstraints);

                // The wiring does not follow the button names. rootCertVerifyButton opens the
                // RootCaInfoPanel trust check, and rootCertAuthButton opens the CertViewPanel
                // detail view.
                certOutputButton.addActionListener(new ExportCertListener());
                rootCertVerifyButton.addActionListener(new RootCertTrustListener());
                rootCertAuthButton.addActionListener(new ViewCertListener());
                certInstallButton.addActionListener(new InstallCertListener());
                certDeleteButton.addActionListener(new DeleteCertListener());

            }
            mainPanel.add(certButtonPanel, BorderLayout.SOUTH);
        }
        // The panel's size of 375x412 leaves room around mainPanel's preferred 366x395.
        add(mainPanel);
        setSize(375, 412);
        new CertificateManager();
    }

    /**
     * Opens the certificate view for the selected row on a double-click, by the same steps as
     * ViewCertListener. The dialog is placed relative to rootCertAuthButton, not the table.
     */
    final class CertDoubleClickListener extends MouseAdapter {
        /**
         * Holds the certificate shown by the most recent double-click, so the icon update after
         * the dialog closes uses the same certificate.
         */
        private X509Certificate certificate;

        @Override
        public final void mouseClicked(MouseEvent e) {
            // Only a click count of exactly 2 acts. Single clicks just change the selection
            // through the table's own handling.
            if (e.getClickCount() == 2) {
                try {
                    // The flags are static on CertViewPanel and shared with ViewCertListener. They
                    // are cleared first so that a result left by an earlier dialog cannot trigger
                    // the icon change.
                    CertViewPanel.verifyAttempted = false;
                    CertViewPanel.verifyPassed = false;
                    // With an empty table, or no selected row (getSelectedRow returns -1), nothing
                    // opens.
                    if (certTableModel.getRowCount() == 0
                        || certTable.getSelectedRow() <= -1) {
                        return;
                    } else {
                        Point location = rootCertAuthButton.getLocationOnScreen();
                        certificate = certTableModel
                            .getCaCert(certTable.getSelectedRow());
                        // The dialog is placed 20 pixels right of and 400 pixels above the view
                        // button's screen position.
                        CertViewPanel verifyCertPanel = new CertViewPanel(certificate,
                            location.x + 20, location.y - 400);

                        AccessControllerMap accessController = AccessControllerMap
                            .getInstance();
                        JDialog currentJDialog = accessController.getJDialog(
                            ownerWindow, StringValueMng.getMessage("certViewWindowString"),
                            true);

                        // The panel gets its dialog and is initialized before it becomes the
                        // content pane. setBounds then copies the panel's bounds, so the dialog
                        // takes the position and size the panel set for itself.
                        verifyCertPanel.setCurrentJDialog(currentJDialog);
                        verifyCertPanel.initialize();
                        currentJDialog.setContentPane(verifyCertPanel);
                        currentJDialog.setBounds(verifyCertPanel.getBounds());
                        currentJDialog.setResizable(false);
                        currentJDialog.setVisible(true);

                        // The flags are read right after setVisible returns. This relies on the
                        // dialog being modal, so that the call blocks until the user closes it.
                        // The icon changes only when a verification was both attempted and passed
                        // in that dialog.
                        if (CertViewPanel.verifyAttempted && CertViewPanel.verifyPassed) {

                            // Column 0 of the selected row gets the icon whose path
                            // CertificateDisplay.getDefaultImagePath gives for this certificate.
                            // The row is read again from the selection, which cannot change while
                            // the modal dialog is open.
                            certTableModel.setValueAt(new ImageIcon(resourceStorage
                                .getResource(CertificateDisplay.getDefaultImagePath(certificate))),
                                certTable.getSelectedRow(), 0);
                            certTable.updateUI();
                        }
                    }
                } catch (BuildCertPathException certPathException) {
                    certPathException.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the hovered cell's value as the table tooltip. Any failure, such as a non-String cell
     * like an icon causing a ClassCastException, or a row of -1 when the pointer is below the last
     * row, leaves the tip null.
     */
    final class CertCellTipListener extends MouseMotionAdapter {
        @Override
        public final void mouseMoved(MouseEvent e) {
            // Setting a null tooltip removes the tooltip, so cells without text show nothing.
            certTable.setToolTipText(cellToolTip(e));
        }

        /**
         * Despite their names, x holds the row index and y the column index.
         */
        private String cellToolTip(MouseEvent e) {
            Point point = e.getPoint();
            int x = certTable.rowAtPoint(point);
            int y = certTable.columnAtPoint(point);
            String tip = null;
            try {
                tip = (String) certTableModel.getValueAt(x, y);
            } catch (Exception ex) {
            }
            return tip;
        }
    }

    /**
     * Supplies the hard disk button's tooltip from the "hardDiskJLabel" message. If the lookup
     * throws, null is set and the tooltip is cleared.
     */
    final class HardDiskTipListener extends MouseMotionAdapter {
        @Override
        public final void mouseMoved(MouseEvent e) {
            hardDiskButton.setToolTipText(hardDiskToolTip());
        }

        private static String hardDiskToolTip() {
            String tip = null;
            try {
                tip = StringValueMng.getMessage("hardDiskJLabel");
            } catch (Exception ex) {
            }
            return tip;
        }
    }

    /**
     * Same pattern as HardDiskTipListener, using the "movableDiskJLabel" message for the movable
     * disk button.
     */
    final class MovableDiskTipListener extends MouseMotionAdapter {
        @Override
        public final void mouseMoved(MouseEvent e) {
            movableDiskButton.setToolTipText(movableDiskToolTip());
        }

        private static String movableDiskToolTip() {
            String tip = null;
            try {
                tip = StringValueMng.getMessage("movableDiskJLabel");
            } catch (Exception ex) {
            }
            return tip;
        }
    }

    /**
     * Same pattern, using the "phoneJLabel" message for the phone button.
     */
    final class PhoneTipListener extends MouseMotionAdapter {
        @Override
        public final void mouseMoved(MouseEvent e) {
            phoneButton.setToolTipText(phoneToolTip());
        }

        private static String phoneToolTip() {
            String tip = null;
            try {
                tip = StringValueMng.getMessage("phoneJLabel");
            } catch (Exception ex) {

            }
            return tip;
        }
    }

    /**
     * Same pattern, using the "securityTokenJLable" message key exactly as written for the
     * security token button.
     */
    final class SecurityTokenTipListener extends MouseMotionAdapter {
        @Override
        public final void mouseMoved(MouseEvent e) {
            securityTokenButton.setToolTipText(securityTokenToolTip());
        }

        private static String securityTokenToolTip() {
            String tip = null;
            try {
                tip = StringValueMng.getMessage("securityTokenJLable");
            } catch (Exception ex) {
            }
            return tip;
        }
    }

    /**
     * Same pattern, using the "storageTokenJLabel" message for the storage token button.
     */
    final class StorageTokenTipListener extends MouseMotionAdapter {
        @Override
        public final void mouseMoved(MouseEvent e) {
            storageTokenButton.setToolTipText(storageTokenToolTip());
        }

        private static String storageTokenToolTip() {
            String tip = null;
            try {
                tip = StringValueMng.getMessage("storageTokenJLabel");
            } catch (Exception ex) {

            }
            return tip;
        }
    }

    /**
     * Opens the CertViewPanel detail dialog for the selected root certificate. If a verification
     * in that dialog passes, it refreshes the row's icon. The flow matches CertDoubleClickListener
     * step for step, including the dialog position taken from rootCertAuthButton.
     */
    final class ViewCertListener implements ActionListener {
        private X509Certificate certificate;

        public final void actionPerformed(ActionEvent e) {
            try {
                // The shared static flags are reset before the dialog opens. Otherwise a pass left
                // over from an earlier view would update this row's icon.
                CertViewPanel.verifyAttempted = false;
                CertViewPanel.verifyPassed = false;
                if (certTableModel.getRowCount() == 0
                    || certTable.getSelectedRow() <= -1) {
                    return;
                } else {
                    Point location = rootCertAuthButton.getLocationOnScreen();
                    certificate = certTableModel.getCaCert(certTable
                        .getSelectedRow());
                    CertViewPanel verifyCertPanel = new CertViewPanel(certificate,
                        location.x + 20, location.y - 400);
                    AccessControllerMap accessController = AccessControllerMap
                        .getInstance();
                    JDialog currentJDialog = accessController.getJDialog(ownerWindow,
                        StringValueMng.getMessage("certViewWindowString"), true);

                    verifyCertPanel.setCurrentJDialog(currentJDialog);
                    verifyCertPanel.initialize();
                    currentJDialog.setContentPane(verifyCertPanel);
                    currentJDialog.setBounds(verifyCertPanel.getBounds());
                    currentJDialog.setResizable(false);
                    currentJDialog.setVisible(true);

                    // This is read after the modal dialog closes. Both flags must be true, meaning
                    // a verification was attempted and it succeeded.
                    if (CertViewPanel.verifyAttempted && CertViewPanel.verifyPassed) {
                        certTableModel.setValueAt(new ImageIcon(resourceStorage
                            .getResource(CertificateDisplay.getDefaultImagePath(certificate))),
                            certTable.getSelectedRow(), 0);
                        certTable.updateUI();
                    }
                }
            } catch (BuildCertPathException certPathException) {
                // Failures are printed only, with no dialog for the user.
                certPathException.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removes the selected root certificate after a yes/no confirmation. It deletes the
     * certificate's entry from the indexed issuer property resource, closes the gap in the
     * numbering, writes the property file back, deletes the certificate resource, and reloads the
     * table.
     */
    final class DeleteCertListener implements ActionListener {
        private X509Certificate certificate;

        public final void actionPerformed(ActionEvent e) {
            try {
                // The flags are cleared here too, though this listener never reads them.
                CertViewPanel.verifyAttempted = false;
                CertViewPanel.verifyPassed = false;
                if (certTableModel.getRowCount() == 0
                    || certTable.getSelectedRow() <= -1) {
                    return;
                }
                AccessControllerMap accessController = AccessControllerMap
                    .getInstance();
                // Any answer other than YES, including closing the dialog, aborts the deletion
                // before anything is read or changed.
                int isDelete = accessController.showConfirmDialog(ownerWindow,
                    StringValueMng.getMessage("msgToDeleteCert"), StringValueMng
                        .getMessage("certDeleteJButtonII"),
                    JOptionPane.YES_NO_OPTION);
                if (isDelete != JOptionPane.YES_OPTION) {
                    return;
                }
                // The property resource holds, for each group prefix, a count under prefix +
                // "CNT", a resource path under prefix.i and a second value under prefix.i.0, for
                // indices 0 to count-1.
                String propsPath = "/props/IssuerOidProps";
                certificate = certTableModel.getCaCert(certTable.getSelectedRow());
                // The group is chosen from the subject DN, lower-cased, although the variable is
                // named issuerName. A subject containing "gpki" anywhere selects the "GPKIRoot"
                // prefix, and any other subject selects "trustedRoot".
                String issuerName = certificate.getSubjectDN().getName().toLowerCase();
                String certPath = null;
                boolean isGpki = false;
                if (issuerName.indexOf("gpki") > -1) {
                    isGpki = true;
                }
                InputStream oidPropsInStream = resourceStorage
                    .getResourceAsStream(propsPath);
                PropertyStore oidProps = new PropertyStore();
                // The finally block closes the stream whether or not loading succeeds.
                try {
                    oidProps.load(oidPropsInStream);
                } finally {
                    oidPropsInStream.close();
                }
                String gubunStr = "trustedRoot";
                if (isGpki) {
                    gubunStr = "GPKIRoot";
                }
                // A missing count aborts the deletion with an exception, and the outer catch shows
                // the error dialog. A non-numeric count does the same through the
                // NumberFormatException from parseInt.
                String numberStr = oidProps.getProperty(gubunStr + "CNT");
                if (numberStr == null) throw new Exception("trustedRootCNT in prop file is null");
                int number = Integer.parseInt(numberStr);
                // once the removed entry is found, every later entry moves down one index
                boolean reindexing = false;
                // Example with number = 3 and a match at j = 1. At j = 1, keys .1 and .1.0 are
                // removed. At j = 2, the values of .2 and .2.0 are copied down to .1 and .1.0, and
                // because j equals number - 1, the .2 keys are removed. The result is entries 0
                // and 1 with a count of 2. A match at the last index removes it directly and
                // leaves nothing to shift.
                for (int j = 0;j < number; j++) {
                    if (!reindexing) {
                        // Each entry up to and including the match is loaded and parsed as a
                        // certificate. An entry that is missing or cannot be parsed throws, which
                        // stops the deletion before anything is written back.
                        String checkStr = oidProps.getProperty(gubunStr + "." + j);
                        // The entry is found by the certificate it holds, and its stored path is the
                        // file removed below, whatever name it was installed under.
                        if (ByteUtil.equals(X509Certificate.getInstance(resourceStorage.getResource(checkStr)).getEncoded(), certificate.getEncoded())) {
                            certPath = checkStr;
                            oidProps.removeProperty(gubunStr + "." + j);
                            oidProps.removeProperty(gubunStr + "." + j + ".0");
                            reindexing = true;
                        }
                    } else {
                        String checkStr = oidProps.getProperty(gubunStr + "." + j);
                        String oidStr = oidProps.getProperty(gubunStr + "." + j + ".0");
                        // Copies entry j down to j-1. This fills the slot freed by the removal,
                        // and in later steps the slot the previous copy vacated.
                        oidProps.setProperty(gubunStr + "." + (j-1), checkStr);
                        oidProps.setProperty(gubunStr + "." + (j-1) + ".0", oidStr);
                        if (j == number-1) {
                            oidProps.removeProperty(gubunStr + "." + j);
                            oidProps.removeProperty(gubunStr + "." + j + ".0");
                        }
                    }
                }
                // Written only once a matching entry was found.
                if (certPath == null) throw new Exception("certificate not found in prop file");
                // The count drops by exactly one, which matches the single entry removed.
                oidProps.setProperty(gubunStr + "CNT", String.valueOf(number-1));
                byte[] contents = oidProps.toBytes();
                // The property file is replaced first and the certificate resource deleted after
                // it. Both go through AccessControllerMap's jar-element calls.
                accessController.removeJarElement(propsPath);
                accessController.setJarElement(propsPath, contents);
                accessController.removeJarElement(certPath);
                // The model reloads the properties before the root certificates, so the
                // certificate list reflects the rewritten index.
                certTableModel.loadOidProps();
                certTableModel.loadRootCerts("NPKI");
                certTable.updateUI();
                // The first row is selected again when one remains, so the action buttons have a
                // selection to work on straight away.
                if (certTable.getRowCount() > 0) certTable.setRowSelectionInterval(0, 0);

            } catch (Exception ex) {
                // Any failure at any step shows the generic deletion error dialog after the stack
                // trace is printed.
                ex.printStackTrace();
                AccessControllerMap accessController = AccessControllerMap.getInstance();
                accessController.showMessageDialog(ownerWindow, "인증서 삭제 중 오류가 발생했습니다.", StringValueMng.getMessage("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Opens the CertInstallPanel dialog. It needs no selected row.
     */
    final class InstallCertListener implements ActionListener {
        public final void actionPerformed(ActionEvent e) {
            try {
                // The install dialog is placed 30 pixels left of and 170 pixels above
                // rootCertAuthButton's screen position.
                Point location = rootCertAuthButton.getLocationOnScreen();
                CertViewPanel.verifyAttempted = false;
                CertViewPanel.verifyPassed = false;

                AccessControllerMap accessController = AccessControllerMap.getInstance();
                JDialog currentJDialog = accessController.getJDialog(ownerWindow, StringValueMng.getMessage("certInstallJButton"), true);
                CertInstallPanel installCertPanel = new CertInstallPanel(
                        currentJDialog, location.x - 30, location.y - 170);

                // buildUi must run before setBounds, because the dialog's bounds are copied from
                // the panel once it is built.
                installCertPanel.buildUi();
                currentJDialog.setContentPane(installCertPanel);
                currentJDialog.setBounds(installCertPanel.getBounds());
                currentJDialog.setResizable(false);
                currentJDialog.setVisible(true);
                // After the modal dialog returns, the model reloads the properties and then the
                // "NPKI" roots, whatever the user did in the dialog. Newly installed certificates
                // therefore appear without any other refresh.
                certTableModel.loadOidProps();
                certTableModel.loadRootCerts("NPKI");
                certTable.updateUI();
            } catch (BuildCertPathException certPathException) {
                // Failures are printed only, and the table is not reloaded in that case.
                certPathException.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves the selected certificate's encoded bytes to a file the user chooses, and reports the
     * saved path or an error in a message dialog.
     */
    final class ExportCertListener implements ActionListener {
        public final void actionPerformed(ActionEvent e) {
            try {
                if (certTableModel.getRowCount() == 0
                    || certTable.getSelectedRow() <= -1) {
                    return;
                } else {
                    certOutputButton.getLocationOnScreen();
                    AccessControllerMap accessController = AccessControllerMap
                        .getInstance();
                    try {
                        // The save chooser filters for "cer" and "der" files.
                        ExtensionFileFilter filter = new ExtensionFileFilter("cer");
                        filter.addExtension("der");
                        filter.setDescription("인증서 파일");

                        File certFile = accessController.getJFileChooserForSave(
                            "", filter, CertManagePanel.this);

                        // A null result, for example when the user cancels the chooser, ends the
                        // export silently.
                        if (certFile == null) return;

                        String certFilePath = certFile.getAbsolutePath();
                        // The test looks for ".cer" or ".der" anywhere in the file name, not only
                        // at its end, ignoring case. Only a name containing neither gets ".der"
                        // appended, e.g. "root" becomes "root.der".
                        if (certFile.getName().toLowerCase().indexOf(".cer") == -1
                            && certFile.getName().toLowerCase().indexOf(".der") == -1)
                            certFilePath = certFilePath + ".der";
                        // The certificate is fetched after the chooser closes, using the row that
                        // is selected at that moment.
                        X509Certificate certificate = certTableModel
                            .getCaCert(certTable.getSelectedRow());
                        // The file receives getEncoded(), the certificate's binary encoding, with
                        // no text wrapping.
                        accessController.writeToFile(certFilePath, certificate
                            .getEncoded());

                        accessController.showMessageDialog(ownerWindow, "선택하신 인증서는 "
                            + certFilePath + "로 저장 되었습니다.", "내보내기",
                            JOptionPane.INFORMATION_MESSAGE);
                    } catch (Exception ex) {
                        // Any failure while choosing, encoding or writing shows the error dialog.
                        // The outer catch only covers the selection checks.
                        ex.printStackTrace();
                        accessController.showMessageDialog(ownerWindow,
                            "인증서 내보내기 중 오류가 발생했습니다.", "오류",
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the RootCaInfoPanel trust-check dialog for the selected certificate. It does not touch
     * the CertViewPanel flags and does not change the table afterwards.
     */
    final class RootCertTrustListener implements ActionListener {
        public final void actionPerformed(ActionEvent e) {
            try {
                if (certTableModel.getRowCount() == 0
                    || certTable.getSelectedRow() <= -1) {
                    return;
                } else {
                    // The dialog is placed 20 pixels right of and 300 pixels above
                    // rootCertVerifyButton's screen position.
                    Point location = rootCertVerifyButton.getLocationOnScreen();
                    X509Certificate certificate = certTableModel
                        .getCaCert(certTable.getSelectedRow());
                    RootCaInfoPanel verifyCertPanel = new RootCaInfoPanel(certificate,
                        location.x + 20, location.y - 300);
                    AccessControllerMap accessController = AccessControllerMap
                        .getInstance();
                    JDialog currentJDialog = accessController.getJDialog(ownerWindow,
                        "최상위 인증기관 신뢰성 확인", true);

                    // As with the view dialog, the panel gets its dialog and is initialized before
                    // its bounds are copied onto the dialog.
                    verifyCertPanel.setCurrentJDialog(currentJDialog);
                    verifyCertPanel.initialize();
                    currentJDialog.setContentPane(verifyCertPanel);
                    currentJDialog.setBounds(verifyCertPanel.getBounds());
                    currentJDialog.setResizable(false);
                    currentJDialog.setVisible(true);
                }
            } catch (Exception ex) {
                // Failures are printed only, with no message for the user.
                ex.printStackTrace();
            }
        }
    }
}
