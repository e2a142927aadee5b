/*
 * Shows one X509 certificate in a three-tab Swing panel: a general tab with a status icon, name,
 * issuer, validity and verification result; a detail tab whose selected table row fills a text
 * area; and a path tab with a tree of the chain built from trust anchors. initialize() builds
 * everything through lazy create methods. Each caches its component in a field and returns it on
 * later calls, so their call order decides which fields exist when a later method reads them.
 * Inner listener classes read and update the outer panel's fields, open nested panels in new
 * dialogs and send text to a screen-reader listener. Two static flags are shared by every
 * instance.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.x509.X509CertPath;
import com.soltato.jcaos.x509.X509CertPathBuilder;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.certificate.CertDetailTableModel;
import com.soltato.ui.certificate.CertPathVerifier;
import com.soltato.ui.certificate.CertificateDisplay;
import com.soltato.ui.certificate.CertificateIssuerUtil;
import com.soltato.ui.certificate.IconTreeCellRenderer;
import com.soltato.ui.certificate.IconTreeNode;
import com.soltato.ui.certificate.IssuerInfoUtil;
import com.soltato.ui.accessibility.ComponentAccessibilityListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeSelectionModel;

/*
     * 프로그램명 : 인증서 정보 화면
     * 기능: 인증서 정보 화면 
     */
public final class CertViewPanel extends MPanel {
	/**
	 * Each component field starts null and is filled the first time its matching create method
	 * runs; later calls return the cached component.
	 */
	private javax.swing.JPanel bottomPanel = null;
	private javax.swing.JPanel certButtonPanel = null;
	private javax.swing.JPanel certTab = null;
	private javax.swing.JPanel detailTab = null;
	private javax.swing.JPanel pathTab = null;
	private javax.swing.JPanel detailTablePanel = null;
	private javax.swing.JPanel detailDescPanel = null;
	private javax.swing.JButton okButton = null;
	private javax.swing.JButton userInfoButton = null;
	private javax.swing.JButton verifyButton = null;
	private javax.swing.JTabbedPane tabbedPane = null;
	private javax.swing.JTextArea generalInfoArea = null;

	/**
	 * The certificate this panel shows; set only by the constructor and read by most create
	 * methods and by the verify, user-info and tree listeners.
	 */
	private X509Certificate certificate;
	private javax.swing.JPanel contentPanel = null;
	private javax.swing.JPanel generalInfoPanel = null;
	private javax.swing.JPanel statusPanel = null;
	private javax.swing.JPanel subjectPanel = null;
	private javax.swing.JPanel infoPanel = null;
	private javax.swing.JLabel generalInfoLabel = null;
	private javax.swing.JLabel subjectHeaderLabel = null;
	private javax.swing.JLabel keyInfoLabel = null;
	private javax.swing.JLabel statusIconLabel = null;
	private javax.swing.JLabel nameLabel = null;
	private javax.swing.JLabel issuerLabel = null;
	private javax.swing.JLabel validityLabel = null;
	private javax.swing.JLabel statusDetailLabel = null;
	/**
	 * Static, so shared by all instances, including panels opened from the path tab.
	 * createVerifyResultLabel sets it true and then back to false when the certificate looked
	 * valid and no result is stored; runVerification sets it true.
	 */
	static boolean verifyAttempted = false;
	/**
	 * Static; set true by runVerification when a check succeeds, and nothing in this class sets it
	 * back to false.
	 */
	static boolean verifyPassed = false;
	/**
	 * Verification row on the general tab; runVerification rewrites its text after each check.
	 */
	protected javax.swing.JLabel verifyResultLabel = null;
	private javax.swing.JTextArea detailTextArea = null;
	private javax.swing.JScrollPane tableScrollPane = null;
	private javax.swing.JScrollPane infoScrollPane = null;
	private javax.swing.JScrollPane descScrollPane = null;
	private javax.swing.JTable certDetailTable = null;
	private javax.swing.JPanel certPathPanel = null;
	private javax.swing.JPanel certStatePanel = null;
	private javax.swing.JPanel pathWrapperPanel = null;
	private javax.swing.JPanel pathButtonPanel = null;
	private javax.swing.JLabel certStateLabel = null;
	private javax.swing.JTextArea pathInfoArea = null;
	private javax.swing.JButton certViewButton = null;
	private javax.swing.JScrollPane treeScrollPane = null;
	private javax.swing.JTree certTree = null;
	
	/**
	 * Certificate chain from createCertTree, or only the shown certificate when building the path
	 * fails. A tree node at path depth d maps to index d - 1, so the root is index 0 and the
	 * deepest node is the last entry.
	 */
	private ArrayList certList = null; 
	/**
	 * Display names for the certList entries; the root node uses index 0 and each child the next
	 * index. The tree listener compares its length with the selected path depth to detect the
	 * deepest node.
	 */
	private String certNames[] = null;
	/**
	 * Path count of the last tree selection, with the root at 1; stays 0 until a selection event
	 * arrives.
	 */
	private int selectedDepth;
	/**
	 * Screen position from the constructor, used for the bounds in initialize; dialogs opened from
	 * here are placed relative to it.
	 */
	private int posX;
	private int posY;
	/**
	 * Result of the date check and stored-verification check in createStatusIcon; it decides which
	 * message createVerifyResultLabel shows.
	 */
	private boolean isValid = false;
	/**
	 * Null until runVerification checks a certificate whose subject and issuer names differ. It
	 * then holds the message shown in the label, in the path text area and for the deepest tree
	 * node.
	 */
	private String verifyResult;

	/**
	 * Owner window for the user-info and nested certificate dialogs, taken from the current dialog
	 * in initialize.
	 */
	private java.awt.Window parentWindow = null;

	private CertDetailTableModel detailTableModel;
	/**
	 * Created in createCertTree and reused by runVerification to fetch both issuer lists, so
	 * verification needs the path tab to have been built, which initialize ensures.
	 */
	private CertificateIssuerUtil certPathHelper;
	private ResourceStorage resourceStorage;

	public CertViewPanel(X509Certificate certificate, int posX, int posY) {
		super();
		this.certificate = certificate;
		this.posX = posX;
		this.posY = posY;
	}
	
	/**
	 * One listener shared by the tabbed pane and the buttons; its speak method also announces
	 * tree, table and verification text.
	 */
	ComponentAccessibilityListener focusListener = new ComponentAccessibilityListener();

	/**
	 * Must run after setCurrentJDialog, because the owner window for child dialogs is read from
	 * the current dialog here. The dialogs opened by this class copy the 403 by 460 bounds set
	 * first. Any exception is printed and leaves the panel partly built.
	 */
	public final void initialize() {
		try {
			this.setBounds(posX, posY, 403, 460);
			this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			
			parentWindow = getCurrentJDialog();
			resourceStorage = ResourceStorage.getInstance();
			
			CertViewPanel container = this;
			container.setLayout(new BorderLayout());
			// Building the tabbed pane here creates every tab and control that the focus wiring
			// below dereferences, so this block must come before those lines.
			if (container.contentPanel == null) {
				GridBagConstraints gridBagConstraints;
				gridBagConstraints =
					new java.awt.GridBagConstraints();
				gridBagConstraints.fill =
					java.awt.GridBagConstraints.BOTH;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.weighty = 1.0;
				gridBagConstraints.gridx = 0;
				container.contentPanel = new javax.swing.JPanel();
				container.contentPanel.setLayout(
					new java.awt.GridBagLayout());
				container.contentPanel.setSize(new java.awt.Dimension(349,287));
				container.contentPanel.add(
					container.createTabbedPane(),
					gridBagConstraints);
				container.contentPanel.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
			}
			
			container.add(container.contentPanel, java.awt.BorderLayout.CENTER);
			
			if (container.bottomPanel == null) {
				bottomPanel = new javax.swing.JPanel();
				bottomPanel.setLayout(new java.awt.BorderLayout());
				
				bottomPanel.setBorder(BorderFactory.createEmptyBorder(0,7,7,7));
				bottomPanel.setPreferredSize(new java.awt.Dimension(300,35));
				bottomPanel.add(container.createOkButton(), java.awt.BorderLayout.EAST);
				
				// add event
				okButton.addActionListener(container.new DialogCloseListener());
				// A click closes the dialog through actionPerformed and Enter closes it on key
				// press; both dispose the current dialog.
				okButton.addKeyListener(container.new DialogCloseListener());
			}
			
			container.add(container.bottomPanel, java.awt.BorderLayout.SOUTH);

			tabbedPane.addChangeListener(focusListener);
			tabbedPane.addFocusListener(focusListener);
			
			// createGeneralInfoPanel returns the cached panel here, so the area's spoken text is
			// the label text read once at this point. Later label changes, such as a verification
			// result, are not in it, and the area itself sits in a scroll pane that
			// collectLabelText does not enter.
			generalInfoArea.addFocusListener(new ComponentAccessibilityListener(collectLabelText(container.createGeneralInfoPanel())));
			verifyButton.addFocusListener(focusListener);
			userInfoButton.addFocusListener(focusListener);
			certViewButton.addFocusListener(focusListener);
			okButton.addFocusListener(focusListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Collects label texts up to three levels deep for the screen reader
	private static String collectLabelText(JComponent component) {
		StringBuffer sb = new StringBuffer();
		// Only JPanel children are descended, so other containers such as scroll panes are
		// skipped, and each label's text is followed by one space. For the general panel the
		// labels sit one level down, in the status, subject and info panels.
		for(Component c: component.getComponents()) {
			if(c instanceof JLabel) {
				sb.append(((JLabel)c).getText()+" ");
			} else if (c instanceof JPanel) {
				for(Component cd: ((JPanel) c).getComponents()) {
					if(cd instanceof JLabel) {
						sb.append(((JLabel)cd).getText()+" ");
					} else if(cd instanceof JPanel) {
						for(Component cdd: ((JPanel) cd).getComponents()){
							if(cdd instanceof JLabel) {
								sb.append(((JLabel)cdd).getText()+" ");
							}
						}
					}
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Stacks the status, subject and info panels in grid rows 0, 1 and 2. Only the info row has
	 * nonzero weights, so it alone takes extra space.
	 */
	private JPanel createGeneralInfoPanel() {
		if (generalInfoPanel == null) {
			GridBagConstraints gridBagConstraints4;
			gridBagConstraints4 =
				new java.awt.GridBagConstraints();
			gridBagConstraints4.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.gridx = 0;
			GridBagConstraints gridBagConstraints3;
			gridBagConstraints3 =
				new java.awt.GridBagConstraints();
			gridBagConstraints3.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints;
			gridBagConstraints =
				new java.awt.GridBagConstraints();
			gridBagConstraints.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = 0;
			generalInfoPanel = new javax.swing.JPanel();
			generalInfoPanel.setLayout(
				new java.awt.GridBagLayout());
			generalInfoPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// The status panel is added first because createStatusIcon sets isValid, which
			// createInfoPanel then reads through createVerifyResultLabel.
			generalInfoPanel.add(
				createStatusPanel(),
				gridBagConstraints3);
			generalInfoPanel.add(
				createSubjectPanel(),
				gridBagConstraints4);
			generalInfoPanel.add(
				createInfoPanel(),
				gridBagConstraints);
			generalInfoPanel.setBackground(java.awt.Color.white);
		}
		return generalInfoPanel;
	}
	
	private JPanel createStatusPanel() {
		if (statusPanel == null) {
			statusPanel = new javax.swing.JPanel();
			statusPanel.setLayout(new java.awt.BorderLayout());
			statusPanel.setPreferredSize(new java.awt.Dimension(300,46));
			statusPanel.setBorder(BorderFactory.createEmptyBorder(0,14,0,0));
			statusIconLabel = new javax.swing.JLabel();
			statusIconLabel.setIcon(createStatusIcon());
			statusPanel.add(statusIconLabel, java.awt.BorderLayout.WEST);
			statusPanel.add(
				createGeneralInfoLabel(),
				java.awt.BorderLayout.CENTER);
			statusPanel.setBackground(java.awt.Color.white);
			statusPanel.setOpaque(true);
		}
		return statusPanel;
	}
	
	private JPanel createSubjectPanel() {
		if (subjectPanel == null) {
			subjectPanel = new javax.swing.JPanel();
			subjectPanel.setLayout(new java.awt.BorderLayout());
			subjectPanel.setPreferredSize(new java.awt.Dimension(300,90));
			subjectPanel.setBorder(BorderFactory.createEmptyBorder(0,14,0,7));
			subjectPanel.add(
				createSubjectHeaderLabel(),
				java.awt.BorderLayout.NORTH);
			subjectPanel.add(
				createGeneralInfoScrollPane(),
				java.awt.BorderLayout.CENTER);
			subjectPanel.add(
				createKeyInfoLabel(),
				java.awt.BorderLayout.SOUTH);
			subjectPanel.setBackground(java.awt.Color.white);
			subjectPanel.setOpaque(true);
		}
		
		return subjectPanel;
	}
	
	private JLabel createSubjectHeaderLabel() {
		if (subjectHeaderLabel == null) {
			subjectHeaderLabel = new javax.swing.JLabel();
			subjectHeaderLabel.setText(StringValueMng.getMessage("generalInfoIn2JLabel"));
		}
		return subjectHeaderLabel;
	}
	
	/**
	 * Rows 0 to 4 hold the name, issuer, validity, policy and verification labels. Row 3 stays
	 * empty when the subject and issuer names match, and the verification label keeps gridy 4
	 * either way.
	 */
	private JPanel createInfoPanel() {
		if (infoPanel == null) {
			GridBagConstraints gridBagConstraints6;
			gridBagConstraints6 = 
				new java.awt.GridBagConstraints();
			gridBagConstraints6.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.weightx = 1.0;
			gridBagConstraints6.weighty = 1.0;
			gridBagConstraints6.gridy = 4;
			GridBagConstraints gridBagConstraints5;
			gridBagConstraints5 = 
				new java.awt.GridBagConstraints();
			gridBagConstraints5.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridy = 3;
			GridBagConstraints gridBagConstraints4;
			gridBagConstraints4 = 
				new java.awt.GridBagConstraints();
			gridBagConstraints4.fill = 
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.weighty = 1.0;
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints2;
			gridBagConstraints2 = 
				new java.awt.GridBagConstraints();
			gridBagConstraints2.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.gridy = 1;
			GridBagConstraints gridBagConstraints;
			gridBagConstraints =
				new java.awt.GridBagConstraints();
			gridBagConstraints.fill =
				java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridy = 0;
			infoPanel = new javax.swing.JPanel();
			infoPanel.setBorder(BorderFactory.createEmptyBorder(7,14,7,7));
			infoPanel.setLayout(new java.awt.GridBagLayout());
			infoPanel.add(
				createNameLabel(),
				gridBagConstraints);
			infoPanel.add(
				createIssuerLabel(),
				gridBagConstraints2);
			infoPanel.add(
				createValidityLabel(),
				gridBagConstraints4);
			
			// The same subject-versus-issuer common name comparison also disables the user-info
			// button, picks the general text and limits the tree to one node.
			if (!CertificateDisplay.getSubjectCommonName(certificate).equals(IssuerInfoUtil.getIssuerCommonName(certificate)))
				infoPanel.add(
					createStatusDetailLabel(),
					gridBagConstraints5);
			
			infoPanel.add(
				createVerifyResultLabel(),
				gridBagConstraints6);
			infoPanel.setBackground(java.awt.Color.white);
			infoPanel.setOpaque(true);
		}
		return infoPanel;
	}
	
	private JLabel createNameLabel() {
		if (nameLabel == null) {
			nameLabel = new javax.swing.JLabel();
			nameLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel1") +
					CertificateDisplay.getSubjectCommonName(certificate));
			nameLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
		}
		return nameLabel;
	}
	
	private JLabel createIssuerLabel() {
		if (issuerLabel == null) {
			issuerLabel = new javax.swing.JLabel();
			issuerLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel2") +
					IssuerInfoUtil.getIssuerCommonName(certificate));
			issuerLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
		}
		return issuerLabel;
	}
	
	private JLabel createValidityLabel() {
		if (validityLabel == null) {
			validityLabel = new javax.swing.JLabel();
			// Concatenates message 31, the start date, message 32 and the expiration date with no
			// spaces added.
			validityLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel31") +
					IssuerInfoUtil.getStartDate(certificate) + StringValueMng.getMessage("generalInfoIn3JLabel32") +
					IssuerInfoUtil.getExpirationDate(certificate));
			validityLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
		}
		return validityLabel;
	}
	
	private JLabel createStatusDetailLabel() {
		if (statusDetailLabel == null) {
			statusDetailLabel = new javax.swing.JLabel();
			String policyName = null;
			// This repeats the check at the only call site, so policyName is always set when
			// this method runs.
			if (!CertificateDisplay.getSubjectCommonName(certificate).equals(IssuerInfoUtil.getIssuerCommonName(certificate)))
				policyName = IssuerInfoUtil.getPolicyName(certificate);
			statusDetailLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel4") + 
					policyName);
			statusDetailLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
		}
		return statusDetailLabel;
	}
	
	/**
	 * Chooses among three texts from isValid and verifyResult. If invalid, it shows message 52 and
	 * verifyAttempted stays true. If valid with no stored result, it shows message 54 and
	 * verifyAttempted goes back to false. If valid with a stored result, it shows message 53
	 * followed by the result. On the first build verifyResult is null, since only runVerification
	 * sets it.
	 */
	private JLabel createVerifyResultLabel() {
		if (verifyResultLabel == null) {
			verifyResultLabel = new javax.swing.JLabel();
			verifyAttempted = true;
			if (isValid) {
				String validity;
				if (verifyResult != null) 
					validity = StringValueMng.getMessage("generalInfoIn3JLabel53") + verifyResult;
				else 
					validity = StringValueMng.getMessage("generalInfoIn3JLabel54");
				verifyResultLabel.setText(validity);
				if (verifyResult == null)
					verifyAttempted = false;
			} else {
				verifyResultLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel52"));
			}
			verifyResultLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
		}
		return verifyResultLabel;
	}
	
	/**
	 * checkValidity throws when the current date is outside the certificate's validity period. A
	 * stored false entry for this subject DN is turned into an exception so it takes the same
	 * path. Any exception, including one from the image path lookup, yields the invalid icon and
	 * sets isValid to false.
	 */
	private ImageIcon createStatusIcon() {
		String imagePath;
		try {
			certificate.checkValidity();
			
			// A null map, or a subject missing from it, does not count against the certificate.
			if (CertPathVerifier.verifiedSubjects != null) {
				if (CertPathVerifier.verifiedSubjects.containsKey(certificate.getSubjectDN().getName())) {
					boolean isVerified = ((Boolean) CertPathVerifier.verifiedSubjects.get(certificate.getSubjectDN().getName())).booleanValue();
					if (!isVerified)
						throw new Exception("this certificate is verifyed");
				}
			}
			imagePath = CertificateDisplay.getCertificate2ImagePath(certificate);
			isValid = true;
		} catch(Exception e) {
			imagePath = CertificateDisplay.getInvalidImagePath(certificate);
			isValid = false;
		}
		final ImageIcon image = new javax.swing.ImageIcon(resourceStorage.getResource(imagePath));
		return image;
	}
	
	private JLabel createGeneralInfoLabel() {
		if (generalInfoLabel == null) {
			generalInfoLabel = new javax.swing.JLabel();
			generalInfoLabel.setText(StringValueMng.getMessage("generalInfoIn1JLabel"));
		}
		return generalInfoLabel;
	}
	
	private JLabel createKeyInfoLabel() {
		if (keyInfoLabel == null) {
			keyInfoLabel = new javax.swing.JLabel();
			keyInfoLabel.setText(StringValueMng.getMessage("generalInfoIn2JLabel1"));
			keyInfoLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
		}
		return keyInfoLabel;
	}

	/**
	 * Tabs are built in the order certificate, details, path, and each create call fills the
	 * fields that initialize later uses.
	 */
	private JTabbedPane createTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new javax.swing.JTabbedPane();
			tabbedPane.addTab(StringValueMng.getMessage("certViewJTabbedPane1"), createCertificateTab());
			tabbedPane.addTab(StringValueMng.getMessage("certViewJTabbedPane2"), createDetailPanel());
			tabbedPane.addTab(StringValueMng.getMessage("certViewJTabbedPane3"), createCertPathTab());
		}
		
		return tabbedPane;
	}
	
	private JPanel createCertificateTab() {
		if (certTab == null) {
			certTab = new javax.swing.JPanel();
			certTab.setLayout(new java.awt.BorderLayout());
			
			certTab.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			certTab.add(createGeneralInfoPanel(), java.awt.BorderLayout.CENTER);
			certTab.add(createCertButtonPanel(),java.awt.BorderLayout.SOUTH);
			
			// userInfoButton already exists because createCertButtonPanel ran on the line above.
			if (CertificateDisplay.getSubjectCommonName(certificate).equals(IssuerInfoUtil.getIssuerCommonName(certificate)))
				userInfoButton.setEnabled(false);
			
			certTab.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("certViewJTabbedPane1"));
		}
		
		return certTab;
	}
	
	private JPanel createDetailPanel() {
		if (detailTab == null) {
			detailTab = new javax.swing.JPanel();
			detailTab.setLayout(new java.awt.BorderLayout(0,10));
			detailTab.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			detailTab.add(
				createDetailTablePanel(),
				java.awt.BorderLayout.CENTER);
			detailTab.add(
				createDetailDescPanel(),
				java.awt.BorderLayout.SOUTH);
			
			detailTab.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("certViewJTabbedPane2"));
		}
		return detailTab;
	}
	
	private JPanel createCertPathTab() {
		if (pathTab == null) {
			pathTab = new javax.swing.JPanel();
			pathTab.setLayout(new java.awt.BorderLayout(0,7));
			
			pathTab.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			pathTab.add(createCertPathPanel(), java.awt.BorderLayout.CENTER);
			pathTab.add(createCertPathStatePanel(),java.awt.BorderLayout.SOUTH);
			
			// The view button starts disabled; only the tree selection listener enables it, for
			// nodes other than the deepest.
			certViewButton.setEnabled(false);
			
			pathTab.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("certViewJTabbedPane3"));
		}
		return pathTab;
	}
	
	private JPanel createDetailTablePanel() {
		if (detailTablePanel == null) {
			detailTablePanel = new javax.swing.JPanel();
			detailTablePanel.setLayout(
				new java.awt.BorderLayout());
			detailTablePanel.add(
				createTableScrollPane(),
				java.awt.BorderLayout.CENTER);
			
			// certDetailTable is created inside createTableScrollPane, so the selection listener
			// can only be attached after that call.
			certDetailTable.getSelectionModel().addListSelectionListener(new DetailSelectionListener());
		}
		
		return detailTablePanel;
	}
	
	private JScrollPane createTableScrollPane() {
		if (tableScrollPane == null) {
			tableScrollPane = new javax.swing.JScrollPane();
			tableScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			tableScrollPane.setViewportView(createCertDetailTable());
		}
		
		return tableScrollPane;
	}
	
	private JTable createCertDetailTable() {
		if (certDetailTable == null) {
			detailTableModel = new CertDetailTableModel();
			certDetailTable = new JTable(detailTableModel);
			// JTable.getColumn looks columns up by header identifier and throws
			// IllegalArgumentException when none matches, so these messages must equal the model's
			// column names.
			TableColumn columnName = certDetailTable.getColumn(StringValueMng.getMessage("detailedCertJTableCol1"));
			// Preferred widths 3 and 150 give the name column a small share and the value column
			// most of the width.
			columnName.setPreferredWidth(3);
			TableColumn columnValue = certDetailTable.getColumn(StringValueMng.getMessage("detailedCertJTableCol2"));
			columnValue.setPreferredWidth(150);
			
			ListSelectionModel rowSM = certDetailTable.getSelectionModel();
			// Single selection keeps getSelectedRow pointing at the one row the description area
			// shows.
			rowSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			JTableHeader tableHead = certDetailTable.getTableHeader();
			tableHead.setReorderingAllowed(false);
			
			certDetailTable.setShowGrid(false);
			detailTableModel.loadCertificate(certificate);
			certDetailTable.updateUI();
			
		    // Replacing the traversal keys with plain Tab and Shift+Tab makes Tab move focus out
		    // of the table instead of from cell to cell.
		    Set forwardKeys = new HashSet();
		    Set backwardKeys = new HashSet();
			forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
			certDetailTable.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
			certDetailTable.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
		}
			
		return certDetailTable;
	}
	
	private JPanel createDetailDescPanel() {
		if (detailDescPanel == null) {
			detailDescPanel = new javax.swing.JPanel();
			detailDescPanel.setLayout(
				new java.awt.BorderLayout());
			detailDescPanel.setPreferredSize(new java.awt.Dimension(300,110));
			detailDescPanel.add(
				createDescScrollPane(),
				java.awt.BorderLayout.CENTER);
		}
		return detailDescPanel;
	}
	
	/**
	 * When subject and issuer names match, the area gets two fixed message lines joined by a
	 * newline; otherwise it gets the certificate's key-usage description.
	 */
	private JScrollPane createGeneralInfoScrollPane() {
		if (infoScrollPane == null) {
			generalInfoArea = new javax.swing.JTextArea();
			if (CertificateDisplay.getSubjectCommonName(certificate).equals(IssuerInfoUtil.getIssuerCommonName(certificate)))
				generalInfoArea.setText(StringValueMng.getMessage("generalJTextAreaString1") +
						"\n" + StringValueMng.getMessage("generalJTextAreaString2"));
			else
				generalInfoArea.setText(IssuerInfoUtil.getKeyUsageDescription(certificate));
			generalInfoArea.setEditable(false);
			generalInfoArea.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
			
			infoScrollPane = new JScrollPane(generalInfoArea,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			infoScrollPane.setBorder(new LineBorder(Color.white));
		}
		return infoScrollPane;
	}
	
	private JScrollPane createDescScrollPane() {
		if (descScrollPane == null) {
			detailTextArea = new javax.swing.JTextArea();
			detailTextArea.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
			detailTextArea.setLineWrap(true);
			detailTextArea.setEditable(false);
			
			// By default JTextArea keeps Tab for itself. With these keys set, Tab and Shift+Tab
			// move focus to the next and previous component.
			Set forwardKeys = new HashSet();
		    Set backwardKeys = new HashSet();
			forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
			detailTextArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
			detailTextArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeys);
			
			descScrollPane = new JScrollPane(detailTextArea,
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return descScrollPane;
	}
	
	/**
	 * Verify sits on the west edge and user info on the east. Each button gets one listener
	 * instance for clicks and another for key releases, and the key handlers act only on Enter.
	 */
	private JPanel createCertButtonPanel() {
		if (certButtonPanel == null) {
			certButtonPanel = new javax.swing.JPanel();
			certButtonPanel.setLayout(new java.awt.BorderLayout());
			
			certButtonPanel.setBorder(BorderFactory.createEmptyBorder(7,0,0,0));
			certButtonPanel.setPreferredSize(new java.awt.Dimension(300,35));
			certButtonPanel.add(
				createVerifyButton(),
				java.awt.BorderLayout.WEST);
			certButtonPanel.add(
				createUserInfoButton(),
				java.awt.BorderLayout.EAST);
			
			// add event
			userInfoButton.addActionListener(new UserInfoListener());
			userInfoButton.addKeyListener(new UserInfoListener());
			verifyButton.addActionListener(new VerifyListener());
			verifyButton.addKeyListener(new VerifyListener());
		}
		
		return certButtonPanel;
	}
	
	private JButton createOkButton() {
		if (okButton == null) {
			okButton = new javax.swing.JButton();
			okButton.setHorizontalAlignment(SwingConstants.CENTER);
			okButton.setText(StringValueMng.getMessage("okButton"));
			
			okButton.setPreferredSize(new java.awt.Dimension(100,20));
			okButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 13));
			okButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			okButton.setContentAreaFilled(false);
		}
		return okButton;
	}
	
	private JButton createUserInfoButton() {
		if (userInfoButton == null) {
			userInfoButton = new javax.swing.JButton();
			userInfoButton.setHorizontalAlignment(SwingConstants.CENTER);
			userInfoButton.setText(StringValueMng.getMessage("userInformationJButton"));
			
			userInfoButton.setPreferredSize(new java.awt.Dimension(100,20));
			userInfoButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 13));
			userInfoButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			userInfoButton.setContentAreaFilled(false);
		}
		return userInfoButton;
	}
	
	private JButton createVerifyButton() {
		if (verifyButton == null) {
			verifyButton = new javax.swing.JButton();
			verifyButton.setHorizontalAlignment(SwingConstants.CENTER);
			verifyButton.setText(StringValueMng.getMessage("verifyJButton"));
			
			verifyButton.setPreferredSize(new java.awt.Dimension(100,20));
			verifyButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 13));
			verifyButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			verifyButton.setContentAreaFilled(false);
		}
		return verifyButton;
	}
	
	private JPanel createCertPathPanel() {
		if (certPathPanel == null) {
			certPathPanel = new javax.swing.JPanel();
			certPathPanel.setLayout(new java.awt.BorderLayout());
			
			certPathPanel.setBorder(BorderFactory.createTitledBorder(null, StringValueMng.getMessage("certPathJPanel"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12), Color.black));
			
			certPathPanel.add(
				createPathWrapperPanel(),
				java.awt.BorderLayout.CENTER);
			certPathPanel.add(
				createPathButtonPanel(),
				java.awt.BorderLayout.SOUTH);
			
			// The tree exists once createPathWrapperPanel returns. The listener is attached after
			// createCertTree has already set the initial selection, so that first selection fires
			// no event here.
			certTree.addTreeSelectionListener(new CertTreeSelectionListener());
		}
		
		return certPathPanel;
	}
	
	private JPanel createCertPathStatePanel() {
		if (certStatePanel == null) {
			certStatePanel = new javax.swing.JPanel();
			certStatePanel.setLayout(new java.awt.BorderLayout());
			
			certStatePanel.add(
				createCertStateLabel(),
				java.awt.BorderLayout.NORTH);
			certStatePanel.add(
				createPathInfoArea(),
				java.awt.BorderLayout.CENTER);
		}
		
		return certStatePanel;
	}
	
	private JPanel createPathWrapperPanel() {
		if (pathWrapperPanel == null) {
			pathWrapperPanel = new javax.swing.JPanel();
			pathWrapperPanel.setLayout(
				new java.awt.BorderLayout());
			
			pathWrapperPanel.setBorder(BorderFactory.createEmptyBorder(0,7,0,7));
			pathWrapperPanel.add(
				createTreeScrollPane(),
				java.awt.BorderLayout.CENTER);
		}
		
		return pathWrapperPanel;
	}
	
	private JPanel createPathButtonPanel() {
		if (pathButtonPanel == null) {
			pathButtonPanel = new javax.swing.JPanel();
			pathButtonPanel.setLayout(new java.awt.BorderLayout());
			
			pathButtonPanel.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
			pathButtonPanel.setPreferredSize(new java.awt.Dimension(300,40));
			pathButtonPanel.add(
				createCertViewButton(),
				java.awt.BorderLayout.EAST);
			
			// add event
			certViewButton.addActionListener(new CertViewListener());
			// Clicks go through CertViewListener and Enter releases through CertViewKeyListener;
			// both open the same nested view.
			certViewButton.addKeyListener(new CertViewKeyListener());
		}
		return pathButtonPanel;
	}
	
	private JButton createCertViewButton() {
		if (certViewButton == null) {
			certViewButton = new javax.swing.JButton();
			certViewButton.setHorizontalAlignment(SwingConstants.CENTER);
			certViewButton.setText(StringValueMng.getMessage("certViewJButton"));
			
			certViewButton.setPreferredSize(new java.awt.Dimension(78,20));
			certViewButton.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 13));
			certViewButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			certViewButton.setContentAreaFilled(false);
		}
		
		return certViewButton;
	}
	
	private JLabel createCertStateLabel() {
		if (certStateLabel == null) {
			certStateLabel = new javax.swing.JLabel();
			certStateLabel.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
			certStateLabel.setText(StringValueMng.getMessage("certStateJLabel"));
		}
		
		return certStateLabel;
	}
	
	/**
	 * The lines after the null check run on every call, so each call recomputes the text and adds
	 * another focus listener carrying it. certTree must already exist, which is why
	 * createCertPathTab builds the path panel first.
	 */
	private JTextArea createPathInfoArea() {
		if (pathInfoArea == null) {
			pathInfoArea = new javax.swing.JTextArea();
			pathInfoArea.setFont(new java.awt.Font(StringValueMng.getMessage("stringFont"), java.awt.Font.PLAIN, 12));
			pathInfoArea.setPreferredSize(new java.awt.Dimension(300,50));
			pathInfoArea.setLineWrap(true);
			pathInfoArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		
		String validity;
		try {
			// With all rows expanded, the last row is the deepest node, so rowCount - 1 is its
			// certList index. For example, three entries give rowCount 3 and index 2. Any failure
			// leaves the area empty.
			validity = CertificateIssuerUtil.getValidityMessage(certList, certTree.getRowCount() - 1);
		} catch(Exception e) {
			validity = "";
		}
		pathInfoArea.setText(validity);
		pathInfoArea.setEditable(false);
		pathInfoArea.addFocusListener(new ComponentAccessibilityListener(validity));
		
		return pathInfoArea;
	}
	
	private JScrollPane createTreeScrollPane() {
		if (treeScrollPane == null) {
			treeScrollPane = new javax.swing.JScrollPane();
			treeScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			treeScrollPane.setViewportView(createCertTree());
		}
		
		return treeScrollPane;
	}
	
	/**
	 * Builds a single-branch tree from the chain. certList, certNames and the nodes are built only
	 * on the first call, while the icon map, renderer, expansion and selection below are reapplied
	 * on every call.
	 */
	private JTree createCertTree() {
		if (certTree == null) {
			
			certPathHelper = new CertificateIssuerUtil();
			try {
				// The trust anchors and the shown certificate are logged by subject common name
				// before the path is built.
				ArrayList trustAnchors = certPathHelper.getTrustedIssuerCerts();
				for(int i=0;i<trustAnchors.size();i++)
				{
					X509Certificate cert1= (X509Certificate)trustAnchors.get(i);
					Log.println(certPathHelper, "trustAnchors "+i + " : " + CertificateDisplay.getSubjectCommonName(cert1));
				}
				Log.println(certPathHelper, "oCert : " + CertificateDisplay.getSubjectCommonName(certificate));
				X509CertPathBuilder builder = new X509CertPathBuilder(trustAnchors, certificate);
				X509CertPath path = builder.build();
				certList = path.getCertificates();
			} catch (Exception e) {
				e.printStackTrace();
				certList = new ArrayList();
				certList.add(certificate);
			}
			
			// certNames comes from whichever list ended up in certList, including the one-entry
			// fallback.
			certNames = CertificateIssuerUtil.getIssuerNames(certList);
			IconTreeNode rootNode = new IconTreeNode(certNames[0]);
			// More nodes are added only when subject and issuer names differ and the chain has
			// more than one entry; otherwise the tree is just the root.
			if (!CertificateDisplay.getSubjectCommonName(certificate).equals(IssuerInfoUtil.getIssuerCommonName(certificate)) && (certList.size() != 1)) {
				// Example with three entries: the root gets certNames[0], childNode[0] gets
				// certNames[1] under the root, and childNode[1] gets certNames[2] under
				// childNode[0]. A node at depth d shows certNames[d - 1].
				IconTreeNode childNode[] = new IconTreeNode[certNames.length - 1];
				for(int i = 0; i < certNames.length - 1; i++)
					childNode[i] = new IconTreeNode(certNames[i + 1]);
				// Chain each node under its predecessor
				for(int i = childNode.length - 1; i >= 1; i--)
					childNode[i - 1].add(childNode[i]);
				rootNode.add(childNode[0]);
				
				// Each child gets the image path of its certList entry through setName;
				// childNode[i] maps to entry i + 1, the same offset used for its label.
				for(int i = 0; i < childNode.length; i++) {
					String imagePath = getCertImagePath((X509Certificate) certList.get(i+1));
					Log.println(this, "childNode[" + i + "]:" + imagePath);
					childNode[i].setName(imagePath);
				}
			}
			
			// The root gets the image path of certList entry 0 in both the single-node and the
			// chained case.
			rootNode.setName(getCertImagePath((X509Certificate) certList.get(0)));
			
			certTree = new JTree(rootNode);
			certTree.setSize(new java.awt.Dimension(304,95));
		}

		// Everything from here runs on every call, outside the null check. The icon map is stored
		// as the "JTree.icons" client property, keyed by image paths. Node names are also image
		// paths, set through getCertImagePath.
		final Hashtable iconCache = new Hashtable();
		iconCache.put("/img/certificate_s1_01.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s1_01.gif")));
		iconCache.put("/img/certificate_s1_02.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s1_02.gif")));
		iconCache.put("/img/certificate_s1_03.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s1_03.gif")));
		iconCache.put("/img/certificate_s2_01.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s2_01.gif")));
		iconCache.put("/img/certificate_s2_02.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s2_02.gif")));
		iconCache.put("/img/certificate_s2_03.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s2_03.gif")));
		iconCache.put("/img/certificate_s3_01.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s3_01.gif")));
		iconCache.put("/img/certificate_s3_02.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s3_02.gif")));
		iconCache.put("/img/certificate_s3_03.gif", new javax.swing.ImageIcon(resourceStorage.getResource("/img/certificate_s3_03.gif")));
		
		certTree.putClientProperty("JTree.icons", iconCache);
		certTree.setCellRenderer(new IconTreeCellRenderer());
		// getRowCount is re-read on each pass, and expanding row i reveals its child as row i + 1,
		// so the loop opens the whole chain.
		for(int i = 0; i < certTree.getRowCount(); i++)
			certTree.expandRow(i);
		certTree.setEditable(false);
		
		TreeSelectionModel selectionModel = certTree.getSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// After full expansion the last row is the deepest node, so it starts selected.
		certTree.setSelectionPath(certTree.getPathForRow(certTree.getRowCount() - 1));
		certTree.setShowsRootHandles(false);
		
		certTree.updateUI();
		return certTree;
	}

	private String getCertImagePath(X509Certificate cert) {
		String id = CertificateDisplay.getSubjectCommonName(cert);
		String result = CertificateDisplay.getCertificateImagePath(cert);
		return result;
	}

	public final void okAction() {
		DialogCloseListener dialogCloseListener = new DialogCloseListener();
	}
	
	/**
	 * Opens a PolicyInfoPanel for the same certificate in a new dialog, 30 pixels below this
	 * panel, on a click or an Enter release.
	 */
	final class UserInfoListener implements ActionListener, KeyListener {
		private CertViewPanel c;
		UserInfoListener() {
			c = CertViewPanel.this;
		}
		public final void actionPerformed(ActionEvent e) {
			showUserInfo();
		}
		public final void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
				showUserInfo();
		}
		public final void keyTyped(KeyEvent e) {}
		public final void keyPressed(KeyEvent e) {}
		
		private void showUserInfo() {
			PolicyInfoPanel userPanel = new PolicyInfoPanel(c.certificate, c.posX, c.posY + 30);
			JDialog dlg = AccessControllerMap.getInstance().getJDialog(c.parentWindow, StringValueMng.getMessage("UserInfoWindowString"), true);
			// The dialog is handed to the panel before initialize, the same order this class's own
			// initialize needs; the dialog then copies the panel's bounds.
			userPanel.setCurrentJDialog(dlg);
			userPanel.initialize();
			dlg.setContentPane(userPanel);
			dlg.setBounds(userPanel.getBounds());
			dlg.setResizable(false);
			dlg.setVisible(true);
		}
	}
	
	/**
	 * Disposes the dialog holding this panel on a click or when Enter is pressed; other keys are
	 * ignored.
	 */
	final class DialogCloseListener implements ActionListener, KeyListener {
		private CertViewPanel c;
		
		DialogCloseListener() {
			c = CertViewPanel.this;
		}

		@Override
		public final void actionPerformed(ActionEvent arg0) {
			c.getCurrentJDialog().dispose();
		}

		@Override
		public final void keyPressed(KeyEvent arg0) {
			if (arg0.getKeyCode() == KeyEvent.VK_ENTER)
				c.getCurrentJDialog().dispose();
		}

		@Override
		public final void keyReleased(KeyEvent arg0) {
			
		}

		@Override
		public final void keyTyped(KeyEvent arg0) {
			
		}
		
	}
	
	// add listener implements
	final class CertTreeSelectionListener implements TreeSelectionListener {
		private CertViewPanel _c;
		CertTreeSelectionListener() {
			_c = CertViewPanel.this;
		}
		/**
		 * Updates the view button, the path text and the speech for the new node. For example,
		 * with three names, selecting the middle node gives depth 2, enables the button and shows
		 * the validity message for certList index 1, while selecting the deepest node gives depth
		 * 3 and disables it.
		 */
		public final void valueChanged(TreeSelectionEvent e) {
			try {
				_c.selectedDepth = e.getPath().getPathCount();
				if (_c.selectedDepth == _c.certNames.length)
					_c.certViewButton.setEnabled(false);
				else
					_c.certViewButton.setEnabled(true);
				// When the shown certificate's subject and issuer names match, the button stays
				// disabled whichever node is picked.
				if (CertificateDisplay.getSubjectCommonName(_c.certificate).equals(IssuerInfoUtil.getIssuerCommonName(_c.certificate)))
					_c.certViewButton.setEnabled(false);
				
				String localString;
				// Only for the leaf, and only once a verification result is stored, that
				// verifyResult is shown. Every other node shows the validity message for certList
				// index depth-1.
				if (_c.selectedDepth == _c.certNames.length && _c.verifyResult != null)
					localString = _c.verifyResult;
				else
					localString = CertificateIssuerUtil.getValidityMessage(_c.certList, _c.selectedDepth - 1);
				_c.pathInfoArea.setText(localString);
				
				// The names are rebuilt from certList rather than read from the field; depth - 1
				// indexes them the same way.
				String[] certNames = CertificateIssuerUtil.getIssuerNames(_c.certList);
				
				_c.focusListener.speak(certNames[_c.selectedDepth-1]);
			} catch(Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens the certificate at certList index selectedDepth - 1 in a new CertViewPanel, 60 pixels
	 * right of and 30 below this one.
	 */
	final class CertViewListener implements ActionListener {
		private CertViewPanel _c;
		CertViewListener() {
			_c = CertViewPanel.this;
		}
		public final void actionPerformed(ActionEvent e) {
			try {
				X509Certificate localCert = (X509Certificate)_c.certList.get(_c.selectedDepth - 1);
				CertViewPanel localPanel = new CertViewPanel(localCert, _c.posX + 60, _c.posY + 30);
				JDialog dlg = AccessControllerMap.getInstance().getJDialog(_c.parentWindow, StringValueMng.getMessage("certViewJButton"), true);
				// setCurrentJDialog must come before initialize, which reads the current dialog as
				// the owner for further dialogs; the dialog then copies the 403 by 460 bounds that
				// initialize sets.
				localPanel.setCurrentJDialog(dlg);
				localPanel.initialize();
				dlg.setContentPane(localPanel);
				dlg.setBounds(localPanel.getBounds());
				dlg.setResizable(false);
				dlg.setVisible(true);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Performs the same action as CertViewListener, triggered by an Enter release on the view
	 * button.
	 */
	final class CertViewKeyListener implements KeyListener {
		private CertViewPanel _c;
		CertViewKeyListener() {
			_c = CertViewPanel.this;
		}
		public final void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
				try {
					X509Certificate localCert = (X509Certificate)_c.certList.get(_c.selectedDepth - 1);
					CertViewPanel localPanel = new CertViewPanel(localCert, _c.posX + 60, _c.posY + 30);
					JDialog dlg = AccessControllerMap.getInstance().getJDialog(_c.parentWindow, StringValueMng.getMessage("certViewJButton"), true);
					localPanel.setCurrentJDialog(dlg);
					localPanel.initialize();
					dlg.setContentPane(localPanel);
					dlg.setBounds(localPanel.getBounds());
					dlg.setResizable(false);
					dlg.setVisible(true);
				} catch(Exception e1) {
					e1.printStackTrace();
				}
			
		}
		public final void keyTyped(KeyEvent e) {}
		public final void keyPressed(KeyEvent e) {}
	}
	
	final class DetailSelectionListener implements ListSelectionListener {
		private CertViewPanel c;
		DetailSelectionListener() {
			c = CertViewPanel.this;
		}
		/**
		 * Fills the description area from the selected row's column 1 and speaks the name and
		 * value together. Speech waits until the selection stops adjusting, so dragging across
		 * rows announces only the final one.
		 */
		public final void valueChanged(ListSelectionEvent e) {
			String localStr;
			int selectedIndex = c.certDetailTable.getSelectedRow();
			// A negative index means no row is selected, and the description area is emptied.
			if (selectedIndex < 0) {
				c.detailTextArea.setText("");
				localStr = (String) c.detailTableModel.getValueAt(selectedIndex, 0);
			}
			else {
				// Row 7 is special-cased to show the full certificate text from
				// CertDetailTableModel.getPublicKeyHex instead of its cell value. This relies
				// on the model keeping that row at index 7.
				if (selectedIndex != 7) {
					c.detailTextArea.setText((String) c.detailTableModel.getValueAt(selectedIndex, 1));
					localStr = (String) c.detailTableModel.getValueAt(selectedIndex, 0) + " " + (String) c.detailTableModel.getValueAt(selectedIndex, 1);
				}
				else {
					c.detailTextArea.setText(CertDetailTableModel.getPublicKeyHex(c.certificate));
					localStr = c.detailTextArea.getText();
				}
			}
			if (!e.getValueIsAdjusting())
				c.focusListener.speak(localStr);
		}
	}
	
	final class VerifyListener implements ActionListener, KeyListener {
		private CertViewPanel c;
		VerifyListener() {
			c = CertViewPanel.this;
		}
		public final void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
				runVerification();
		}
		public final void keyTyped(KeyEvent e) {}
		public final void keyPressed(KeyEvent e) {}
		         
		/**
		 * When subject and issuer common names match, only the validity dates are checked and only
		 * the label text changes. Otherwise CertPathVerifier gets two issuer lists, and its result
		 * updates the icon, the label, the path text area and verifyResult. In both cases the
		 * spoken text is what follows the label's prefix.
		 */
		private void runVerification() {
			verifyAttempted = true;
			try {
				String actionString;
				if (CertificateDisplay.getSubjectCommonName(c.certificate).equals(IssuerInfoUtil.getIssuerCommonName(c.certificate))) {
					try {
						c.certificate.checkValidity();
						actionString = StringValueMng.getMessage("verifyActionString1");
						verifyPassed = true;
					} catch (Exception ve) {
						actionString = StringValueMng.getMessage("verifyActionString2");
					}
					c.verifyResultLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel53") + actionString);
				} else {
					CertPathVerifier verifier = new CertPathVerifier();
					ArrayList certChain = c.certPathHelper.getTrustedAndGpkiIssuerCerts();
					ArrayList trustedCertChain = c.certPathHelper.getTrustedIssuerCerts();
					c.verifyResult = verifier.verifyCertificate(certChain, trustedCertChain, c.certificate);
					// A null result counts as a failure: the invalid icon is shown and message 14
					// is stored as the result.
					if (c.verifyResult == null) {
						c.statusIconLabel.setIcon(new ImageIcon(c.resourceStorage.getResource(CertificateDisplay.getInvalidImagePath(c.certificate))));
						c.verifyResult = StringValueMng.getMessage("verifyCertStirng14");
					} else {
						// Only a result equal to the success message counts as a pass and gets the
						// normal icon; any other text is shown as returned, with the invalid icon.
						if (!c.verifyResult.equals(StringValueMng.getMessage("verifyActionString1"))) {
							c.statusIconLabel.setIcon(new ImageIcon(c.resourceStorage.getResource(CertificateDisplay.getInvalidImagePath(c.certificate))));
						} else {
							c.statusIconLabel.setIcon(new ImageIcon(c.resourceStorage.getResource(CertificateDisplay.getCertificate2ImagePath(c.certificate))));
							verifyPassed = true;
						}
					}
					c.verifyResultLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel53") + c.verifyResult);
					// Because the result is stored, the tree listener also shows it later when the
					// deepest node is selected.
					c.pathInfoArea.setText(c.verifyResult);
					actionString = c.verifyResult;
				}
				c.focusListener.speak(actionString);
			} catch(Exception e) {
				e.printStackTrace();
				String actionString = StringValueMng.getMessage("verifyCertStirng14");
				c.verifyResult = actionString;
				c.statusIconLabel.setIcon(new ImageIcon(c.resourceStorage.getResource(CertificateDisplay.getInvalidImagePath(c.certificate))));
				c.verifyResultLabel.setText(StringValueMng.getMessage("generalInfoIn3JLabel53") + actionString);
				c.pathInfoArea.setText(actionString);
				c.focusListener.speak(actionString);
				return;
			}
		}

		@Override
		public final void actionPerformed(ActionEvent arg0) {
			runVerification();
		}
	}
}
