/*
 * A Swing panel that shows one X.509 certificate in three tabs: a general summary with a validity
 * icon, subject, issuer, validity dates, policy and status, a detailed field table, and a
 * certification-path tree with a state text. Every widget is built once by a lazy getter and kept
 * in a field, and several getters use widgets or results that an earlier getter created, so the
 * order in which the tabs are built matters. The verify button, the tree selection handler and the
 * status label share the certResult field and two static flags. The user-info and path buttons
 * open further windows in modal dialogs obtained from AccessControllerMap. Focus, selection and
 * verification results are passed to DefaultSpeakListener to be spoken.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.applet.launcher.ClassJarFileProcess;
import com.soltato.applet.launcher.DownloadItems;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.event.DefaultSpeakListener;
import com.soltato.ui.process.CertInfoProcess;
import com.soltato.ui.process.CertPathTabProcess;
import com.soltato.ui.process.CertVerifyProcess;
import com.soltato.ui.process.DetailedTabProcess;
import com.soltato.ui.process.GeneralTabProcess;
import com.soltato.ui.certificate.IconTreeNode;
import com.soltato.ui.certificate.IconTreeCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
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
import javax.swing.JFrame;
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
import javax.swing.tree.TreeSelectionModel;

/**
 * The panel is used as a dialog's content pane. setCurrentJDialog and getCurrentJDialog, inherited
 * from MPanel, tie it to that dialog; the OK button closes the dialog through that link.
 */
public class CertViewWindow extends MPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Because this flag is static, every CertViewWindow in the JVM shares it, including windows
	 * opened from the path tab. The status-label builder and the verify action set it to true. The
	 * label builder sets it back to false when no verification text exists yet.
	 */
	static boolean certVerifyState = false;
	/**
	 * Static and shared by all windows. It is set to true when verification succeeds, and no code
	 * here sets it back to false.
	 */
	static boolean certVerifyStateResult = false;
	private JPanel jContentPane = null;
	private JPanel buttonJPanel = null;
	private JPanel generalButtonJPanel = null;
	private JPanel generalTabJPanel = null;
	private JPanel detailedTabJPanel = null;
	private JPanel certPathTabJPanel = null;
	private JPanel detailedCertJPanel  = null;
	private JPanel detailedCertTextAreaJPanel  = null;
	private JButton okJButton = null;
	private JButton userInformationJButton = null;
	private JButton verifyJButton = null;
	private JTabbedPane certViewJTabbedPane = null;			
	private JTextArea generalJTextArea = null;
	/**
	 * The certificate on display. Every tab, both verification routines and the child windows read
	 * it.
	 */
	private X509Certificate oCert;
	private JPanel tabbedJPanel = null;
	private JPanel generalInfoJPanel = null;
	private JPanel generalInfoIn1JPanel = null;
	private JPanel generalInfoIn2JPanel = null;
	private JPanel generalInfoIn3jPanel = null;
	private JLabel generalInfoIn1JLabel = null;
	private JLabel generalInfoIn2JLabel = null;
	private JLabel generalInfoIn2JLabel1 = null;
	private JLabel certImageJLabel = null;
	private JLabel generalInfoIn3JLabel1 = null;
	private JLabel generalInfoIn3JLabel2 = null;
	private JLabel generalInfoIn3JLabel3 = null;
	private JLabel generalInfoIn3JLabel4 = null;
	protected JLabel generalInfoIn3JLabel5 = null;
	private JTextArea detailedCertJTextArea  = null;
	private JScrollPane detailedCertJScrollPane = null;
	private JScrollPane generalJScrollPane = null;	
	private JScrollPane detailedTextJScrollPane = null;
	private JTable detailedCertJTable = null;
	private JPanel certPathJPanel = null;	
	private JPanel certStateJPanel = null;
	private JPanel certTreeJPanel = null;
	private JPanel certViewButtonJPanel = null;
	private JLabel certStateJLabel = null;
	private JTextArea certStateJTextArea = null;
	private JButton certViewJButton = null;
	private JScrollPane certPathJScrollPane  = null;
	private JTree CertPathJTree = null;
	/**
	 * The chain that certPathTab.certChain returns. Index i matches TreeName[i] and the tree node
	 * at depth i+1. If building the chain fails, the list holds only oCert.
	 */
	private ArrayList certList = null;
	private String TreeName[] = null;
	/**
	 * Depth of the selected tree path, counted from 1 at the root. Subtracting one gives the
	 * matching index in certList and TreeName.
	 */
	private int certPathCount;
	/**
	 * Top-left position of the panel. Windows opened from here are placed relative to it.
	 */
	private int X;
	private int Y;
	/**
	 * Set by getCertState. It is true only when the certificate passed the validity check and was
	 * not marked false in CertVerifyProcess.verifyResult.
	 */
	private boolean verifyResult = false;
	/**
	 * Text from the last full verification, or the failure message shown for it. It stays null
	 * until a verification handler stores a value.
	 */
	private String certResult;
	private Frame  parentFrame = null;
	/**
	 * The dialog this panel sits in, copied in initialize. It is the owner of the modal dialogs
	 * for user info and for viewing other certificates in the path.
	 */
	private Window  parentJDialog = null;
	private DetailedTabProcess detailedCertInfo;
	/**
	 * Created when the path tree is built. The verify action then reads the root CA and CA lists
	 * through it, so the path tab must be built before the verify button is pressed.
	 */
	private CertPathTabProcess certPathTab;
	private CertViewWindow certViewWin;
	private ResourceStorage resource;
	
	/**
	 * One listener instance is shared by the tabbed pane and the buttons. The handlers also call
	 * its speaking method directly to announce results.
	 */
	DefaultSpeakListener o_mFocusListener = new DefaultSpeakListener();
		
	/**
	 * Only stores the certificate and position. No widget exists until initialize runs.
	 */
	public CertViewWindow(X509Certificate cert, int x, int y) throws Exception {
		super();
		
		
		oCert = cert;
		this.X = x;
		this.Y = y;
		
	}
	
	/**
	 * Builds the whole UI. It reads the current dialog, so callers call setCurrentJDialog first,
	 * as main and the open handlers do. Any exception during the build is printed and not passed
	 * on to the caller.
	 */
	public void initialize() throws Exception {
		try{
			
			// The panel is 403 by 460 pixels at (X, Y). Nested dialogs copy these bounds through
			// getBounds.
			this.setBounds(X,Y,403,460);
			this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

			// This must come before getJContentPane. The user-info and path handlers later use
			// parentJDialog as the owner of their dialogs.
			parentJDialog = getCurrentJDialog();
			resource = ResourceStorage.getInstance();
			getJContentPane();			
			// The listeners are attached only after getJContentPane, because that call creates the
			// tabbed pane and the buttons used here.
			certViewJTabbedPane.addChangeListener(o_mFocusListener);
			certViewJTabbedPane.addFocusListener(o_mFocusListener);
			// The general text area gets its own listener whose text is every label in the general
			// info panel joined together, so focusing the area announces the whole summary.
			generalJTextArea.addFocusListener(new DefaultSpeakListener(getComponentsLabelText(getGeneralInfoJPanel())));
			verifyJButton.addFocusListener(o_mFocusListener);
			userInformationJButton.addFocusListener(o_mFocusListener);
			certViewJButton.addFocusListener(o_mFocusListener);
			okJButton.addFocusListener(o_mFocusListener);
			certViewWin = this;			
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The tabbed panel takes the centre and the OK button row the south edge. Building the tabbed
	 * panel builds all three tabs at once.
	 */
	private void getJContentPane() throws Exception {
		this.setLayout(new BorderLayout());
		this.add(getTabbedJPanel(), BorderLayout.CENTER);
		this.add(getButtonJPanel(), BorderLayout.SOUTH);
	}
	
	
	/**
	 * The tabbed pane fills the single grid cell. Both weights are 1.0, so it takes all extra
	 * space, inside a 7-pixel empty margin.
	 */
	private JPanel getTabbedJPanel() throws Exception {
		if (tabbedJPanel == null) {
		   GridBagConstraints gridBagConstraints = new GridBagConstraints();
		   gridBagConstraints.fill = GridBagConstraints.BOTH;
		   gridBagConstraints.gridy = 0;
		   gridBagConstraints.weightx = 1.0;
		   gridBagConstraints.weighty = 1.0;
		   gridBagConstraints.gridx = 0;
			tabbedJPanel = new JPanel();
			tabbedJPanel.setLayout(new GridBagLayout());
			tabbedJPanel.setSize(new Dimension(349, 287));
			tabbedJPanel.add(getCertViewJTabbedPane(), gridBagConstraints);
			tabbedJPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		}
		return tabbedJPanel;
	}
	
	
	/**
	 * The tab order is also the build order. The general tab is built first, while certPathTab,
	 * certList and the tree are still null. The path tab is built last and creates them.
	 */
	private JTabbedPane getCertViewJTabbedPane() throws Exception {
		if (certViewJTabbedPane == null) {
			certViewJTabbedPane = new JTabbedPane();
			certViewJTabbedPane.addTab(StringValueMng.getMessage("certViewJTabbedPane1"), getGeneralTabJPanel());
			certViewJTabbedPane.addTab(StringValueMng.getMessage("certViewJTabbedPane2"), getDetailedTabJPanel());
			certViewJTabbedPane.addTab(StringValueMng.getMessage("certViewJTabbedPane3"), getCertPathTabJPanel());
		}
		return certViewJTabbedPane;
	}

	
	
	/**
	 * The OK listeners are added inside the null check, so each is registered only once however
	 * often this getter is called.
	 */
	private JPanel getButtonJPanel() {
		if (buttonJPanel == null) {
			buttonJPanel = new JPanel();
			buttonJPanel.setLayout(new BorderLayout());
			buttonJPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 7, 7));
			buttonJPanel.setPreferredSize(new Dimension(300, 35));
			buttonJPanel.add(getOkJButton(), BorderLayout.EAST);

			okJButton.addActionListener(new okAction());
			// One class handles both the mouse click and the keyboard. Enter on key press also
			// closes the dialog.
			okJButton.addKeyListener(new okAction());
		}
		return buttonJPanel;
	}
	

	private JButton getOkJButton() {
		if (okJButton == null) {
			okJButton = new JButton();
			okJButton.setHorizontalAlignment(SwingConstants.CENTER);
			okJButton.setText(StringValueMng.getMessage("okButton"));
			okJButton.setPreferredSize(new Dimension(100, 20));
			okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 13));
			okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			okJButton.setContentAreaFilled(false);
		}
		return okJButton;
	}
		
	
	/**
	 * Disposes the dialog returned by getCurrentJDialog, on click or when Enter is pressed. Other
	 * keys are ignored.
	 */
	class okAction implements ActionListener, KeyListener{
		public void actionPerformed(ActionEvent e) {
		   	getCurrentJDialog().dispose();
		}
		
		public void keyPressed(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				getCurrentJDialog().dispose();
				return;
			}
		}

		public void keyReleased(KeyEvent e) {		
		}
	
		public void keyTyped(KeyEvent e) { 
		}
		
	}

	
	/**
	 * The info panel goes in the centre and the verify / user-info button row in the south.
	 */
	private JPanel getGeneralTabJPanel() throws Exception {
		if (generalTabJPanel == null) {
			generalTabJPanel = new JPanel();
			generalTabJPanel.setLayout(new BorderLayout());
			generalTabJPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			generalTabJPanel.add(getGeneralInfoJPanel(), BorderLayout.CENTER);
			generalTabJPanel.add(getGeneralButtonJPanel(), BorderLayout.SOUTH);
			
			// A certificate counts as self-signed here when its subject and issuer strings are
			// equal. In that case the user-info button is disabled. The button row must already be
			// built, because that is where userInformationJButton is created.
			if(GeneralTabProcess.getSubjectNameString(oCert).equals(GeneralTabProcess.getIssureNameString(oCert))){
				userInformationJButton.setEnabled(false);
			}
			
			generalTabJPanel.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("certViewJTabbedPane1"));			
		}
		return generalTabJPanel;		
	}
	
	
	/**
	 * The verify button goes on the west and the user-info button on the east. Each button's
	 * handler class is registered for both clicks and keys, once.
	 */
	private JPanel getGeneralButtonJPanel() {
		if (generalButtonJPanel == null) {
			generalButtonJPanel = new JPanel();
			generalButtonJPanel.setLayout(new BorderLayout());
			generalButtonJPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
			generalButtonJPanel.setPreferredSize(new Dimension(300, 35));
			
			generalButtonJPanel.add(getCertVerifyJButton(), BorderLayout.WEST);
			generalButtonJPanel.add(getUserInformationJButton(), BorderLayout.EAST);
			userInformationJButton.addActionListener(new UserInfoAction());
			userInformationJButton.addKeyListener(new UserInfoAction());
			verifyJButton.addActionListener(new verifyAction());
			verifyJButton.addKeyListener(new verifyAction());
		}
		return generalButtonJPanel;
	}
	
	
	private JButton getUserInformationJButton() {
		if (userInformationJButton == null) {
			userInformationJButton = new JButton();
			userInformationJButton.setHorizontalAlignment(SwingConstants.CENTER);
			userInformationJButton.setText(StringValueMng.getMessage("userInformationJButton"));
			userInformationJButton.setPreferredSize(new Dimension(100, 20));
			userInformationJButton.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 13));
			userInformationJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			userInformationJButton.setContentAreaFilled(false);			
		}
		return userInformationJButton;
	}
		
	

	private JButton getCertVerifyJButton() {
		if (verifyJButton == null) {
			verifyJButton = new JButton();
			verifyJButton.setHorizontalAlignment(SwingConstants.CENTER);
			verifyJButton.setText(StringValueMng.getMessage("verifyJButton"));
			verifyJButton.setPreferredSize(new Dimension(100, 20));
			verifyJButton.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 13));
			verifyJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			verifyJButton.setContentAreaFilled(false);
		}
		return verifyJButton;
	}
	
	
	/**
	 * Lines scroll only vertically. The text area is added inside the scroll pane, which is why
	 * getComponentsLabelText does not reach it.
	 */
	private JScrollPane getGeneralJScrollPane() throws Exception {
		if (generalJScrollPane == null) {
			generalJScrollPane = new JScrollPane(getGeneralJTextArea(),JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			generalJScrollPane.setBorder(new LineBorder(Color.white));
		}
		return generalJScrollPane;
	}


	/**
	 * Self-signed certificates show two fixed messages on separate lines instead of the key-usage
	 * text from GeneralTabProcess.
	 */
	private JTextArea getGeneralJTextArea() throws Exception {
		if (generalJTextArea == null) {
			generalJTextArea = new JTextArea();
			if(GeneralTabProcess.getSubjectNameString(oCert).equals(GeneralTabProcess.getIssureNameString(oCert))){
				generalJTextArea.setText(StringValueMng.getMessage("generalJTextAreaString1")+"\n"+StringValueMng.getMessage("generalJTextAreaString2"));
			}else{
				generalJTextArea.setText(GeneralTabProcess.getKeyUsageString(oCert));
			}
			generalJTextArea.setEditable(false);
			generalJTextArea.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
		}
		return generalJTextArea;
	}
	
	/**
	 * Collects the text of every JLabel up to three levels of nested JPanels below the component,
	 * each followed by one space. Other component types, such as scroll panes, are not entered.
	 * For example, a label "A" plus a sub-panel holding label "B" gives "A B ". An empty component
	 * gives "".
	 */
	public String getComponentsLabelText(JComponent component){
		StringBuffer text = new StringBuffer(); 
		Component[] components1 = component.getComponents();
		for(Component step1 : components1){
			if(step1 instanceof JLabel){
				text.append(((JLabel) step1).getText() + " ");
			}else if(step1 instanceof JPanel){
				Component[] components2 = ((JPanel) step1).getComponents();
				for(Component step2 : components2){
					if(step2 instanceof JLabel){
						text.append(((JLabel) step2).getText() + " ");
					}else if(step2 instanceof JPanel){
						Component[] components3 = ((JPanel) step2).getComponents();
						for(Component step3 : components3){
							if(step3 instanceof JLabel){
								text.append(((JLabel) step3).getText() + " ");
							}							
						}
					}					
				}
			}										
		}				
		return text.toString(); 
	}
	
	
	/**
	 * Three stacked rows: icon and title, then key usage, then details. Only the third row has
	 * weights, so any extra height goes to the detail labels.
	 */
	private JPanel getGeneralInfoJPanel() throws Exception {
		if (generalInfoJPanel == null) {
		   GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		   gridBagConstraints1.fill = GridBagConstraints.BOTH;
		   gridBagConstraints1.gridy = 0;
		   gridBagConstraints1.gridx = 0;
		   GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		   gridBagConstraints2.fill = GridBagConstraints.BOTH;
		   gridBagConstraints2.gridy = 1;
		   gridBagConstraints2.gridx = 0;
		   GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		   gridBagConstraints3.fill = GridBagConstraints.BOTH;
		   gridBagConstraints3.gridy = 2;
		   gridBagConstraints3.weightx = 1.0;
		   gridBagConstraints3.weighty = 1.0;
		   gridBagConstraints3.gridx = 0;
			generalInfoJPanel = new JPanel();
			generalInfoJPanel.setLayout(new GridBagLayout());
			generalInfoJPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			generalInfoJPanel.add(getGeneralInfoIn1JPanel(), gridBagConstraints1);
			generalInfoJPanel.add(getGeneralInfoIn2JPanel(), gridBagConstraints2);
			generalInfoJPanel.add(getGeneralInfoIn3jPanel(), gridBagConstraints3);
			generalInfoJPanel.setBackground(Color.white);
		}
		return generalInfoJPanel;
	}
	

	private JPanel getGeneralInfoIn1JPanel() throws Exception {
		if (generalInfoIn1JPanel == null) {
			generalInfoIn1JPanel = new JPanel();
			generalInfoIn1JPanel.setLayout(new BorderLayout());
			generalInfoIn1JPanel.setPreferredSize(new Dimension(300, 46));
			generalInfoIn1JPanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 0));
			certImageJLabel = new JLabel();
			// getCertState sets verifyResult. This panel is added before the detail panel, so the
			// status label reads the result already computed.
			certImageJLabel.setIcon(getCertState());
			generalInfoIn1JPanel.add(certImageJLabel, BorderLayout.WEST);
			generalInfoIn1JPanel.add(getGeneralInfoIn1JLabel(), BorderLayout.CENTER);	
			generalInfoIn1JPanel.setBackground(Color.white);
			generalInfoIn1JPanel.setOpaque(true);
		}
		return generalInfoIn1JPanel;
	}
	

	/**
	 * Title label on top, the scrolling key-usage text in the middle, and a note label below.
	 */
	private JPanel getGeneralInfoIn2JPanel() throws Exception {
		if (generalInfoIn2JPanel == null) {
			generalInfoIn2JPanel = new JPanel();
			generalInfoIn2JPanel.setLayout(new BorderLayout());
			generalInfoIn2JPanel.setPreferredSize(new Dimension(300, 90));
			generalInfoIn2JPanel.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 7));
			generalInfoIn2JPanel.add(getGeneralInfoIn2JLabel(), BorderLayout.NORTH);
			generalInfoIn2JPanel.add(getGeneralJScrollPane(), BorderLayout.CENTER);
			generalInfoIn2JPanel.add(getGeneralInfoIn2JLabel1(), BorderLayout.SOUTH);
			generalInfoIn2JPanel.setBackground(Color.white);
			generalInfoIn2JPanel.setOpaque(true);
		}
		return generalInfoIn2JPanel;
	}

	
	/**
	 * Five label rows from gridy 0 to 4, each with weight 1.0, so the space is shared evenly among
	 * the rows that are present.
	 */
	private JPanel getGeneralInfoIn3jPanel() throws Exception {
		if (generalInfoIn3jPanel == null) {
		   GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		   gridBagConstraints8.fill = GridBagConstraints.BOTH;
		   gridBagConstraints8.gridx = 0;
		   gridBagConstraints8.weightx = 1.0;
		   gridBagConstraints8.weighty = 1.0;
		   gridBagConstraints8.gridy = 4;
		   GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		   gridBagConstraints7.fill = GridBagConstraints.BOTH;
		   gridBagConstraints7.gridx = 0;
		   gridBagConstraints7.weightx = 1.0;
		   gridBagConstraints7.weighty = 1.0;
		   gridBagConstraints7.gridy = 3;
		   GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		   gridBagConstraints6.fill = GridBagConstraints.BOTH;
		   gridBagConstraints6.gridx = 0;
		   gridBagConstraints6.weightx = 1.0;
		   gridBagConstraints6.weighty = 1.0;
		   gridBagConstraints6.gridy = 2;
		   GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		   gridBagConstraints5.fill = GridBagConstraints.BOTH;
		   gridBagConstraints5.gridx = 0;
		   gridBagConstraints5.weightx = 1.0;
		   gridBagConstraints5.weighty = 1.0;
		   gridBagConstraints5.gridy = 1;
		   GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		   gridBagConstraints4.fill = GridBagConstraints.BOTH;
		   gridBagConstraints4.gridx = 0;
		   gridBagConstraints4.weightx = 1.0;
		   gridBagConstraints4.weighty = 1.0;
		   gridBagConstraints4.gridy = 0;
			generalInfoIn3jPanel = new JPanel();
			generalInfoIn3jPanel.setBorder(BorderFactory.createEmptyBorder(7, 14, 7, 7));
			generalInfoIn3jPanel.setLayout(new GridBagLayout());
			generalInfoIn3jPanel.add(getGeneralInfoIn3JLabel1(), gridBagConstraints4);
			generalInfoIn3jPanel.add(getGeneralInfoIn3JLabel2(), gridBagConstraints5);
			generalInfoIn3jPanel.add(getGeneralInfoIn3JLabel3(), gridBagConstraints6);
			// The policy label at gridy 3 is added only for certificates that are not self-signed.
			// Otherwise that grid row stays empty.
			if(!GeneralTabProcess.getSubjectNameString(oCert).equals(GeneralTabProcess.getIssureNameString(oCert))){
				generalInfoIn3jPanel.add(getGeneralInfoIn3JLabel4(), gridBagConstraints7);
			}
			generalInfoIn3jPanel.add(getGeneralInfoIn3JLabel5(), gridBagConstraints8);
			generalInfoIn3jPanel.setBackground(Color.white);
			generalInfoIn3jPanel.setOpaque(true);
		}
		return generalInfoIn3jPanel;
	}
	
	
	private JLabel getGeneralInfoIn1JLabel() {
		if (generalInfoIn1JLabel == null) {
			generalInfoIn1JLabel = new JLabel();			
			generalInfoIn1JLabel.setText(StringValueMng.getMessage("generalInfoIn1JLabel"));
		}
		return generalInfoIn1JLabel;
	}
	

	private JLabel getGeneralInfoIn2JLabel() {
		if (generalInfoIn2JLabel == null) {
			generalInfoIn2JLabel = new JLabel();
			generalInfoIn2JLabel.setText(StringValueMng.getMessage("generalInfoIn2JLabel"));
		}
		return generalInfoIn2JLabel;
	}
	
	
	private JLabel getGeneralInfoIn2JLabel1() {
		if (generalInfoIn2JLabel1 == null) {
			generalInfoIn2JLabel1 = new JLabel();
			generalInfoIn2JLabel1.setText(StringValueMng.getMessage("generalInfoIn2JLabel1"));
		}
		generalInfoIn2JLabel1.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
		return generalInfoIn2JLabel1;
	}
		
	
	/**
	 * The click opens the user-info window. From the keyboard, Enter opens it on key release;
	 * press and typed events are ignored.
	 */
	class UserInfoAction implements ActionListener, KeyListener { 
		public void actionPerformed(ActionEvent e) {
			openUserInfoWindow();
		}

		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				openUserInfoWindow();
				return;
			}			
		}
		public void keyTyped(KeyEvent e) { 
		}
		
		public void keyPressed(KeyEvent e) { 
		}
		
		/**
		 * The new window is placed 30 pixels below this one, in a modal dialog owned by
		 * parentJDialog. The order matters: the dialog link must be set before initialize,
		 * initialize must finish before getBounds is copied, and setVisible blocks until the modal
		 * dialog closes.
		 */
		private void openUserInfoWindow(){
			UserInfoWindow userInfoFrame = new UserInfoWindow(oCert, X, Y+30);
			AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
			do{
				JDialog oRealDialog = oAccessControllerMap.getJDialog(
										parentJDialog,
										StringValueMng.getMessage("UserInfoWindowString"),
										true);
				userInfoFrame.setCurrentJDialog(oRealDialog);
				userInfoFrame.initialize();
				oRealDialog.setContentPane(userInfoFrame);
				
				oRealDialog.setBounds(userInfoFrame.getBounds());
				oRealDialog.setResizable(false);
				oRealDialog.setVisible(true);
				
				break;			
			}while(false);			
		
		}
		
	}
	
	
	private JLabel getGeneralInfoIn3JLabel1() throws Exception {
		if (generalInfoIn3JLabel1 == null) {
			generalInfoIn3JLabel1 = new JLabel();
			generalInfoIn3JLabel1.setText(StringValueMng.getMessage("generalInfoIn3JLabel1")+GeneralTabProcess.getSubjectNameString(oCert));
		}
		generalInfoIn3JLabel1.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
		return generalInfoIn3JLabel1;
	}
	

	private JLabel getGeneralInfoIn3JLabel2() throws Exception {
		String issureName=null;
		if (generalInfoIn3JLabel2 == null) {
			generalInfoIn3JLabel2 = new JLabel();
			generalInfoIn3JLabel2.setText(StringValueMng.getMessage("generalInfoIn3JLabel2")+GeneralTabProcess.getIssureNameString(oCert));
		}
		generalInfoIn3JLabel2.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
		return generalInfoIn3JLabel2;
	}
	
	
	/**
	 * Chooses the large status icon. checkValidity throws if the certificate is outside its
	 * validity dates. An explicit false entry for the subject DN in CertVerifyProcess.verifyResult
	 * is turned into an exception as well. Both paths land in the catch, which picks the second
	 * icon and clears verifyResult. A missing map or a DN not in the map counts as passing.
	 */
	private ImageIcon getCertState(){
		String result = "";
		try{
			oCert.checkValidity();
			// The map is keyed by the subject DN name. A true entry and no entry give the same
			// result.
			if(CertVerifyProcess.verifyResult != null && CertVerifyProcess.verifyResult.containsKey(oCert.getSubjectDN().getName())){
				if(!(Boolean)CertVerifyProcess.verifyResult.get(oCert.getSubjectDN().getName())){
					throw new Exception("this certificate is verifyed");
				}
			}			
			result = CertInfoProcess.getKeyUsageBigImage(oCert);		
			verifyResult = true;		
		}catch (Exception e) {
			result = CertInfoProcess.getKeyUsageBigImage1(oCert);
			verifyResult = false;
		}
				
		return new ImageIcon(resource.getResource(result));
	}
	
	/**
	 * Runs full chain verification against the root CA and CA lists. Success is recognised only
	 * when the returned text equals the verifyActionString1 message. It writes the icon, the
	 * status label and the state text area, creating the last two if needed. certImageJLabel must
	 * already exist.
	 */
	private ImageIcon getCertState_bak(){
		String result = "";
		try{
			CertVerifyProcess certVerify = new CertVerifyProcess();
			if(certPathTab == null){
				certPathTab = new CertPathTabProcess();
			}
			ArrayList arList = certPathTab.readRootCACert();
			
			ArrayList capubs = certPathTab.readCACert();		
			certResult = certVerify.verifyCert(arList,capubs,oCert);
						
			// Null and empty results are treated the same. Both select the failure icon, and
			// certResult is replaced by the verifyCertStirng14 message.
			if((certResult != null) && !certResult.equals("")){
				if(certResult.equals(StringValueMng.getMessage("verifyActionString1"))){
					certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage(oCert))));
					result = CertInfoProcess.getKeyUsageBigImage(oCert);
					certVerifyStateResult = true;
				}else{
					certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage1(oCert))));
					result = CertInfoProcess.getKeyUsageBigImage1(oCert);
				}
			}else{
				certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage1(oCert))));
				result = CertInfoProcess.getKeyUsageBigImage1(oCert);
				certResult = StringValueMng.getMessage("verifyCertStirng14");
			}
			
			// The label may not exist yet when this runs, so it is created here. The later getter
			// then finds it non-null and keeps this text.
			if (generalInfoIn3JLabel5 == null) {
				generalInfoIn3JLabel5 = new JLabel();			
			}
			generalInfoIn3JLabel5.setText(StringValueMng.getMessage("generalInfoIn3JLabel53")+certResult);
			
			if(certStateJTextArea == null){
				certStateJTextArea = getCertStateJTextArea();
			}
			certStateJTextArea.setText(certResult);
			
		}catch(Exception e){
			e.printStackTrace();
			certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage1(oCert))));
			result = CertInfoProcess.getKeyUsageBigImage1(oCert);
			
			if(generalInfoIn3JLabel5 == null){
				generalInfoIn3JLabel5 = new JLabel();			
			}
			
			if(certStateJTextArea == null){
				certStateJTextArea = getCertStateJTextArea();
			}
			
			generalInfoIn3JLabel5.setText(StringValueMng.getMessage("generalInfoIn3JLabel53")+certResult);
			certStateJTextArea.setText(certResult);
		}
		return new ImageIcon(resource.getResource(result));
	}
	
	
	/**
	 * Shows the not-before and not-after dates, joined by two message fragments.
	 */
	private JLabel getGeneralInfoIn3JLabel3() throws Exception {
		String beforeDateStr = "";
		String afterDateStr  = "";
		if (generalInfoIn3JLabel3 == null) {
			generalInfoIn3JLabel3 = new JLabel();
			generalInfoIn3JLabel3.setText(StringValueMng.getMessage("generalInfoIn3JLabel31")+GeneralTabProcess.getNotBeforeDateString(oCert)+StringValueMng.getMessage("generalInfoIn3JLabel32")+GeneralTabProcess.getNotAfterDateString(oCert));
		}
		generalInfoIn3JLabel3.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
		return generalInfoIn3JLabel3;
	}
	
	
	/**
	 * The policy text is looked up only for certificates that are not self-signed. Otherwise the
	 * null reference is concatenated and shows as "null".
	 */
	private JLabel getGeneralInfoIn3JLabel4() throws Exception {
		String certPolicy = null;
		String certPolicyStirng = null;
		if (generalInfoIn3JLabel4 == null) {
			generalInfoIn3JLabel4 = new JLabel();
			if(!GeneralTabProcess.getSubjectNameString(oCert).equals(GeneralTabProcess.getIssureNameString(oCert))){
				certPolicyStirng = GeneralTabProcess.getCertPolicyString(this, oCert);
			}
			generalInfoIn3JLabel4
								.setText(StringValueMng.getMessage("generalInfoIn3JLabel4")
										+ certPolicyStirng);
			generalInfoIn3JLabel4.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12));
		}
		return generalInfoIn3JLabel4;		
	}
	

	/**
	 * Each call sets the static certVerifyState to true, but the text is chosen only on first
	 * build. If verifyResult is true and certResult is still null, the label shows message 54 and
	 * the flag goes back to false. If verifyResult is false, it shows message 52.
	 */
	private JLabel getGeneralInfoIn3JLabel5() {
		certVerifyState = true;
		if (generalInfoIn3JLabel5 == null) {
			generalInfoIn3JLabel5 = new JLabel();
			if(verifyResult){
				generalInfoIn3JLabel5.setText(certResult != null ? (StringValueMng.getMessage("generalInfoIn3JLabel53")+certResult) : StringValueMng.getMessage("generalInfoIn3JLabel54"));
				if(certResult == null){certVerifyState = false;}
			}else{
				generalInfoIn3JLabel5.setText(StringValueMng.getMessage("generalInfoIn3JLabel52"));
			}
			generalInfoIn3JLabel5.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
		}
		return generalInfoIn3JLabel5;		
	}
			
	
	/**
	 * The click and Enter on key release both run verifyDetailAction. Press and typed events are
	 * ignored.
	 */
	class verifyAction implements KeyListener, ActionListener  { 
		
		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				verifyDetailAction();
				return;
			}
		}

		public void keyTyped(KeyEvent e) { 
		}
		
		public void keyPressed(KeyEvent e) {		
		}
		
		/**
		 * Re-checks the certificate on demand and updates the icon, the status label and the state
		 * text area, then speaks the result. The specific validity exceptions are caught before
		 * the general one, as Java requires for subclass catches.
		 */
		public void verifyDetailAction(){			
			certVerifyState = true;
			String result;
			try{
				
				// For self-signed certificates only the validity dates are checked. The result
				// goes to the label alone: certResult and the state text area are not updated on
				// this branch.
				if(GeneralTabProcess.getSubjectNameString(oCert).equals(GeneralTabProcess.getIssureNameString(oCert))){
					try{
						oCert.checkValidity();
						result = StringValueMng.getMessage("verifyActionString1");
						certVerifyStateResult = true;
					}catch(Exception e){
						result = StringValueMng.getMessage("verifyActionString2");
					}
					generalInfoIn3JLabel5.setText(StringValueMng.getMessage("generalInfoIn3JLabel53")+result);
					
				}else{
					CertVerifyProcess certVerify = new CertVerifyProcess();										
					// Depends on certPathTab, which was created when the path tab was built during
					// initialize.
					ArrayList arList = certPathTab.readRootCACert();												
					
					ArrayList capubs = certPathTab.readCACert();
					certResult = certVerify.verifyCert(arList,capubs,oCert);
					// A null result means verification produced no text, and the generic failure
					// message 14 is shown instead. Only text equal to the verifyActionString1
					// message counts as success. Any other text is shown as the reason for
					// failure.
					if(certResult == null){
						certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage1(oCert))));
						result = StringValueMng.getMessage("verifyCertStirng14");
						certResult = result;
					}else if(certResult.equals(StringValueMng.getMessage("verifyActionString1"))){
						certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage(oCert))));
						result = certResult;
						certVerifyStateResult = true;
					}else{
						certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage1(oCert))));
						result = certResult;
					}						
											
					generalInfoIn3JLabel5.setText(StringValueMng.getMessage("generalInfoIn3JLabel53")+result);
					certStateJTextArea.setText(result);
				}
				
				// Both branches reach here with result set, so the same text that was displayed is
				// spoken.
				o_mFocusListener.speaking(result);				
			}catch(CertificateNotYetValidException e6){
				showVerifyFailure(StringValueMng.getMessage("verifyCertStirng7"));
			}catch(CertificateExpiredException e7){
				showVerifyFailure(StringValueMng.getMessage("verifyCertStirng8"));
			}catch(Exception e){
				e.printStackTrace();
				showVerifyFailure(StringValueMng.getMessage("verifyCertStirng14"));
			}			
		}

		/**
		 * Shows a failure message on the icon, the status label and the state text area, and
		 * stores it in certResult. The tree handler can then show it for the deepest node.
		 */
		private void showVerifyFailure(String message){
			certImageJLabel.setIcon(new ImageIcon(resource.getResource(CertInfoProcess.getKeyUsageBigImage1(oCert))));
			certResult = message;
			generalInfoIn3JLabel5.setText(StringValueMng.getMessage("generalInfoIn3JLabel53")+message);
			certStateJTextArea.setText(message);
			o_mFocusListener.speaking(message);
		}

		public void actionPerformed(ActionEvent e) {
			verifyDetailAction();
		}
		
	}
	

	/**
	 * The field table goes in the centre and the value text area in the south, with a 10-pixel gap
	 * between them.
	 */
	private JPanel getDetailedTabJPanel() throws Exception {
		if (detailedTabJPanel == null) {
			detailedTabJPanel = new JPanel();
			detailedTabJPanel.setLayout(new BorderLayout(0, 10));
			detailedTabJPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			detailedTabJPanel.add(getDetailedCertJPanel(), BorderLayout.CENTER);
			detailedTabJPanel.add(getDetailedCertTextAreaJPanel(), BorderLayout.SOUTH);
			detailedTabJPanel.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("certViewJTabbedPane2"));
		}
		return detailedTabJPanel;
	}
	
	
	private JPanel getDetailedCertJPanel() throws Exception {
		if (detailedCertJPanel == null) {
			detailedCertJPanel = new JPanel();
			detailedCertJPanel.setLayout(new BorderLayout());
			detailedCertJPanel.add(getCertJScrollPane(), BorderLayout.CENTER);
			// Must follow getCertJScrollPane, which creates detailedCertJTable through
			// getDetailCertJTable.
			detailedCertJTable.getSelectionModel().addListSelectionListener(new certJTableAction());			
		}
		return detailedCertJPanel;
	}
	
	
	/**
	 * Long values wrap and scroll vertically only; the horizontal scroll bar is never shown.
	 */
	private JScrollPane getDetailedTextScrollPane(){
		if(detailedTextJScrollPane == null){
			detailedTextJScrollPane = new JScrollPane(getDetailedCertJTextArea(),JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		}
		return detailedTextJScrollPane;
	}
	
	
	private JPanel getDetailedCertTextAreaJPanel(){
		if(detailedCertTextAreaJPanel == null){
			detailedCertTextAreaJPanel = new JPanel();
			detailedCertTextAreaJPanel.setLayout(new BorderLayout());
			detailedCertTextAreaJPanel.setPreferredSize(new Dimension(300, 110));
			detailedCertTextAreaJPanel.add(getDetailedTextScrollPane(), BorderLayout.CENTER);
		}
		return detailedCertTextAreaJPanel;		
	}


	private JScrollPane getCertJScrollPane() throws Exception {
		if (detailedCertJScrollPane == null) {
			detailedCertJScrollPane = new JScrollPane();
			detailedCertJScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			detailedCertJScrollPane.setViewportView(getDetailCertJTable());						
		}
		return detailedCertJScrollPane;
	}
	
	
	private JTable getDetailCertJTable() throws Exception {
		if (detailedCertJTable == null) {
			detailedCertInfo = new DetailedTabProcess();
			detailedCertJTable = new JTable(detailedCertInfo);
			// Columns are looked up by header text, so the DetailedTabProcess model must report
			// these same message strings as column names. Swing's getColumn throws
			// IllegalArgumentException when a name is not found.
			detailedCertJTable.getColumn(StringValueMng.getMessage("detailedCertJTableCol1")).setPreferredWidth(3);
			detailedCertJTable.getColumn(StringValueMng.getMessage("detailedCertJTableCol2")).setPreferredWidth(150);
			ListSelectionModel listMod = detailedCertJTable.getSelectionModel();
			
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
			JTableHeader header = detailedCertJTable.getTableHeader();
			header.setReorderingAllowed(false);
			detailedCertJTable.setShowGrid(false);
			
			// The model is filled after the table is attached to it, and updateUI then refreshes
			// the display with the new rows.
			detailedCertInfo.process(oCert);
			
			detailedCertJTable.updateUI();
			
			// By default JTable uses Tab to move between cells. Making plain Tab and Shift+Tab the
			// traversal keys lets focus leave the table.
			Set FORWARD_TRAVERSAL 
			 = new HashSet();
			Set BACKWARD_TRAVERSAL 
			 = new HashSet();
			FORWARD_TRAVERSAL.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
			BACKWARD_TRAVERSAL.add(
					KeyStroke.getKeyStroke(KeyEvent.VK_TAB,
					InputEvent.SHIFT_MASK));
			detailedCertJTable.setFocusTraversalKeys(
					KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
					FORWARD_TRAVERSAL);

			detailedCertJTable.setFocusTraversalKeys(
					KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					BACKWARD_TRAVERSAL);
		}
		return detailedCertJTable;
	}
	
	
	private JTextArea getDetailedCertJTextArea(){
		if(detailedCertJTextArea == null){
			detailedCertJTextArea = new JTextArea();
			detailedCertJTextArea.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
			detailedCertJTextArea.setLineWrap(true);
		}
		// Editable is reset and the Tab traversal keys are rebuilt on every call, not only when
		// the area is first created. With plain Tab as a traversal key, Tab moves focus out of the
		// area instead of staying inside it.
		detailedCertJTextArea.setEditable(false);
		Set FORWARD_TRAVERSAL = new HashSet();
		Set BACKWARD_TRAVERSAL = new HashSet();
		FORWARD_TRAVERSAL.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
		BACKWARD_TRAVERSAL.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_MASK));
		detailedCertJTextArea.setFocusTraversalKeys(
				KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				FORWARD_TRAVERSAL);
		
		detailedCertJTextArea.setFocusTraversalKeys(
				KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				BACKWARD_TRAVERSAL);
		return detailedCertJTextArea;
	}
	
	class certJTableAction implements ListSelectionListener {
		
		/**
		 * Copies the selected field's value into the text area below the table. The spoken text is
		 * the field name and value joined by a space.
		 */
		public void valueChanged(ListSelectionEvent event) {
			int viewRow  = detailedCertJTable.getSelectedRow();
			String text = "";
			if(viewRow < 0){
				detailedCertJTextArea.setText("");
				Object value =  detailedCertInfo.getValueAt(viewRow, 0);
				text = (String)value;
			}else{
				// Row 7 is shown with getPurePublicKeyString's output for the certificate instead
				// of the table cell, and that text is also what gets spoken.
				if(viewRow == 7){
					detailedCertJTextArea.setText(detailedCertInfo
									.getPurePublicKeyString(oCert));
					text = detailedCertJTextArea.getText();
				}
				else{
					detailedCertJTextArea.setText((String)detailedCertInfo
									.getValueAt(viewRow, 1));
					text = (String) detailedCertInfo.getValueAt(viewRow, 0)
							+ " "
							+ (String) detailedCertInfo.getValueAt(viewRow, 1);
				}	
			}				
			// Speech waits until the selection stops adjusting, so dragging across rows announces
			// only the final row.
			if(!event.getValueIsAdjusting()){
				o_mFocusListener.speaking(text);
			}
		}
	}
	
	/**
	 * The view button starts disabled because the tree's initial selection is its deepest node.
	 * The selection listener would disable the button there in any case.
	 */
	private JPanel getCertPathTabJPanel() throws Exception {
		if (certPathTabJPanel == null) {
			certPathTabJPanel = new JPanel();
			certPathTabJPanel.setLayout(new BorderLayout(0, 7));
			certPathTabJPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			certPathTabJPanel.add(getCertPathJPanel(), BorderLayout.CENTER);
			certPathTabJPanel.add(getCertStateJPanel(), BorderLayout.SOUTH);
			certViewJButton.setEnabled(false);
			certPathTabJPanel.getAccessibleContext().setAccessibleName(StringValueMng.getMessage("certViewJTabbedPane3"));
		}
		return certPathTabJPanel;
	}
	
	
	private JPanel getCertPathJPanel() throws Exception {
		if (certPathJPanel == null) {
			certPathJPanel = new JPanel();
			certPathJPanel.setLayout(new BorderLayout());
			certPathJPanel.setBorder(BorderFactory.createTitledBorder(null,StringValueMng.getMessage("certPathJPanel"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 12),Color.black));	
			certPathJPanel.add(getCertTreeJPanel(), BorderLayout.CENTER);
			certPathJPanel.add(getCertViewButtonJPanel(), BorderLayout.SOUTH);
			// The listener is attached after the tree has made its initial selection. That first
			// selection fires no handler, so getCertStateJTextArea fills the state text instead.
			CertPathJTree.addTreeSelectionListener(new treeSelectionAction());
		}
		return certPathJPanel;
	}
	
	
	/**
	 * The state label goes on top and the state text below it. The text area is created here after
	 * the tree exists, because it reads the tree.
	 */
	private JPanel getCertStateJPanel(){
		if(certStateJPanel == null){
			certStateJPanel = new JPanel();
			certStateJPanel.setLayout(new BorderLayout());
			certStateJPanel.add(getCertStateJLabel(), BorderLayout.NORTH);
			certStateJPanel.add(getCertStateJTextArea(), BorderLayout.CENTER);
		}
		return certStateJPanel;
	}


	private JPanel getCertTreeJPanel() throws Exception {
		if (certTreeJPanel == null) {
			certTreeJPanel = new JPanel();
			certTreeJPanel.setLayout(new BorderLayout());			
			certTreeJPanel.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));			
			certTreeJPanel.add(getCertPathJScrollPane(), BorderLayout.CENTER);
		}
		return certTreeJPanel;
	}
		
	
	private JPanel getCertViewButtonJPanel(){
		if(certViewButtonJPanel == null){
			certViewButtonJPanel = new JPanel();
			certViewButtonJPanel.setLayout(new BorderLayout());
			certViewButtonJPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
			certViewButtonJPanel.setPreferredSize(new Dimension(300, 40));
			certViewButtonJPanel.add(getCertViewJButton(), BorderLayout.EAST);
			
			certViewJButton.addActionListener(new certViewAction());
			certViewJButton.addKeyListener(new certViewButtonKeyAction());
		}
		return certViewButtonJPanel;
	}
	
	
	private JLabel getCertStateJLabel(){
		if(certStateJLabel == null){
			certStateJLabel = new JLabel();
			certStateJLabel.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
			certStateJLabel.setText(StringValueMng.getMessage("certStateJLabel"));
		}
		return certStateJLabel;
	}
	
	
	/**
	 * Fills the text with the state of the last visible tree row, which is the initially selected
	 * deepest node. If certPathTab or the tree is not available yet, the exception is caught and
	 * the text is empty.
	 */
	private JTextArea getCertStateJTextArea(){
		if(certStateJTextArea == null){
			certStateJTextArea = new JTextArea();
			certStateJTextArea.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 12));
			certStateJTextArea.setPreferredSize(new Dimension(300, 50));
			certStateJTextArea.setLineWrap(true);
			certStateJTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		String result = "";
		try{
			
			result = certPathTab.getCertStateString(certList, CertPathJTree.getRowCount()-1);
		}catch(Exception e){
			result = "";
		}
		certStateJTextArea.setText(result);
		certStateJTextArea.setEditable(false);
		certStateJTextArea.addFocusListener(new DefaultSpeakListener(result));
		return certStateJTextArea;
	}


	/**
	 * This button opens the certificate selected in the path tree.
	 */
	private JButton getCertViewJButton() {
		if (certViewJButton == null) {
			certViewJButton = new JButton();
			certViewJButton.setHorizontalAlignment(SwingConstants.CENTER);
			certViewJButton.setText(StringValueMng.getMessage("certViewJButton"));
			certViewJButton.setPreferredSize(new Dimension(78, 20));
			certViewJButton.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN, 13));
			certViewJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
			certViewJButton.setContentAreaFilled(false);
		}
		return certViewJButton;
	}


	private JScrollPane getCertPathJScrollPane() throws Exception {
		if (certPathJScrollPane == null) {
			certPathJScrollPane = new JScrollPane();
			certPathJScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			certPathJScrollPane.setViewportView(getCertPathJTree());
		}
		return certPathJScrollPane;
	}


	/**
	 * Built once from the certificate's chain. The rendering setup that follows is re-applied on
	 * every call.
	 */
	private JTree getCertPathJTree() throws Exception {
		IconTreeNode root = null;
		IconTreeNode childNode[] = null;
		if (CertPathJTree == null) {
			certPathTab = new CertPathTabProcess();
			try{
				// If the chain cannot be built, the path falls back to a single node for this
				// certificate.
				certList = certPathTab.certChain(oCert);
			}catch(Exception e){
				e.printStackTrace();
				certList = new ArrayList();
				certList.add(oCert);
			}						
			TreeName = certPathTab.getCertSubjectName(certList);
						
			root = new IconTreeNode(TreeName[0]);
			// Child nodes are created only when the certificate is not self-signed and the chain
			// has more than one entry. Otherwise the tree is just the root node.
			if(!GeneralTabProcess.getSubjectNameString(oCert).equals(GeneralTabProcess.getIssureNameString(oCert))
				&&
			   certList.size()!=1)
			{
				// One child for each name after the first. For example, three names T0, T1, T2
				// give root T0 holding T1, which holds T2.
				childNode = new IconTreeNode[TreeName.length - 1];			
				for (int i = 0; i < (TreeName.length - 1); i++)
					childNode[i] = new IconTreeNode(TreeName[i + 1]);
						
				// nest each certificate under its issuer so the path forms a single chain
				for (int i = childNode.length - 1; i >= 1; i--){
					childNode[i - 1].add(childNode[i]);
				}
				
				root.add(childNode[0]);
				
				for (int i = 0; i < childNode.length; i++) {
					// The child at index i gets its icon from certList entry i+1, because entry 0
					// belongs to the root.
					String sNodeImg =getNodeImg((X509Certificate)certList.get(i+1));
					Log.println(this, "childNode[" + i + "]:" + sNodeImg);
					childNode[i].setName(sNodeImg);				
				}
			}
			
			root.setName(getNodeImg((X509Certificate)certList.get(0)));			
			CertPathJTree = new JTree(root);
			CertPathJTree.setSize(new Dimension(304, 95));
				
				
		}
			
		// The icon table is handed to the tree as a client property under the key "JTree.icons".
		CertPathJTree.putClientProperty("JTree.icons", makeIcons());
			
		CertPathJTree.setCellRenderer(new IconTreeCellRenderer());
		// Expanding a row adds its children to the row count as the loop runs, so a single pass
		// opens every level of the chain.
		for(int i=0;i<CertPathJTree.getRowCount();i++){
			CertPathJTree.expandRow(i);
		}	
		CertPathJTree.setEditable(false);		
				
		TreeSelectionModel treeModel = CertPathJTree.getSelectionModel();
		treeModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				
		// The last row after full expansion is the deepest node, and it is selected by default.
		CertPathJTree.setSelectionPath(CertPathJTree.getPathForRow(CertPathJTree.getRowCount()-1));
		CertPathJTree.setShowsRootHandles(false);
		CertPathJTree.updateUI();		
				
						
		return CertPathJTree;
	}
		
		
	/**
	 * Builds a table from image resource paths to loaded icons. It is passed to the tree together
	 * with the custom cell renderer.
	 */
	private Hashtable makeIcons(){
		Hashtable icons = new Hashtable();
			
		icons.put("/img/certificate_s1_01.gif",  new ImageIcon(resource.getResource("/img/certificate_s1_01.gif")));
		icons.put("/img/certificate_s1_02.gif",  new ImageIcon(resource.getResource("/img/certificate_s1_02.gif")));
		icons.put("/img/certificate_s1_03.gif",  new ImageIcon(resource.getResource("/img/certificate_s1_03.gif")));
		
		icons.put("/img/certificate_s2_01.gif",  new ImageIcon(resource.getResource("/img/certificate_s3_01.gif")));
		icons.put("/img/certificate_s2_02.gif",  new ImageIcon(resource.getResource("/img/certificate_s3_02.gif")));
		icons.put("/img/certificate_s2_03.gif",  new ImageIcon(resource.getResource("/img/certificate_s3_03.gif")));
			
		icons.put("/img/certificate_s3_01.gif",  new ImageIcon(resource.getResource("/img/certificate_s3_01.gif")));
		icons.put("/img/certificate_s3_02.gif",  new ImageIcon(resource.getResource("/img/certificate_s3_02.gif")));
		icons.put("/img/certificate_s3_03.gif",  new ImageIcon(resource.getResource("/img/certificate_s3_03.gif")));
		
		return icons;
	}
	
	
		
	/**
	 * Returns the image string from CertInfoProcess.getCertImageString. The caller stores it as
	 * the tree node's name.
	 */
	private String getNodeImg(X509Certificate oX509Cert) throws Exception {
			
		String sImgString = "";
		
		CertInfoProcess.getSubjectName(oX509Cert);
				
		sImgString = CertInfoProcess.getCertImageString(this, oX509Cert);
			
		return sImgString;
	}

		
	class treeSelectionAction implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent evt) {
			String result = "";
			try {
				// With the chain fully nested, the path length equals the node's depth. For
				// example, selecting T1 in T0 > T1 > T2 gives 2.
				certPathCount = evt.getPath().getPathCount();
				
				// The view button is off for the deepest node and on for the nodes above it. For
				// self-signed certificates it is always off.
				if (certPathCount == TreeName.length) {
					certViewJButton.setEnabled(false);
				} else {
					certViewJButton.setEnabled(true);
				}
				
				
				
				if (GeneralTabProcess.getSubjectNameString(oCert).equals(
						GeneralTabProcess.getIssureNameString(oCert))) {
					certViewJButton.setEnabled(false);	
				}
				
				
				// For the deepest node, once certVerifyState is set and certResult holds a value,
				// the stored certResult is shown. The general tab's status label is built from that same value.
				if ((certPathCount == TreeName.length) && certVerifyState && certResult != null) {
					result = certResult;
				} else {
					result = certPathTab.getCertStateString(certList, certPathCount - 1);
				}
				
				certStateJTextArea.setText(result);
				// Announces the subject name at index depth-1. The name array is computed again on
				// each selection.
				o_mFocusListener.speaking(certPathTab.getCertSubjectName(certList)[certPathCount-1]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Opens the certificate at the selected depth in a new CertViewWindow, placed 60 pixels right
	 * and 30 pixels down. It uses the same modal dialog sequence as the user-info window, and the
	 * new window builds its own tabs and chain.
	 */
	class certViewAction implements ActionListener{
	
		public void actionPerformed(ActionEvent e) {
			try{
				X509Certificate X509Cert = (X509Certificate)certList.get(certPathCount-1);
				CertViewWindow certViewFrame = new CertViewWindow(X509Cert,X+60,Y+30);
				
				AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
				do {
					JDialog oRealDialog = (JDialog) oAccessControllerMap
							.getJDialog(parentJDialog,StringValueMng.getMessage("certViewJButton"),true);
					certViewFrame.setCurrentJDialog(oRealDialog);
					certViewFrame.initialize();
					oRealDialog.setContentPane(certViewFrame);
	
					oRealDialog.setBounds(certViewFrame.getBounds());
					oRealDialog.setResizable(false);
					oRealDialog.setVisible(true);
					
					break;
				} while (false);
				
			}catch(Exception ex){
				ex.printStackTrace();
			}			
		}
		
	}


	class certViewButtonKeyAction implements KeyListener {
		public void keyPressed(KeyEvent e) {
			
		}

		/**
		 * Enter on key release opens the selected certificate in the same way as the click
		 * handler.
		 */
		public void keyReleased(KeyEvent e) {
			if(e.getKeyCode() == KeyEvent.VK_ENTER){					
				try{
					X509Certificate X509Cert = (X509Certificate)certList.get(certPathCount-1);
					CertViewWindow certViewFrame = new CertViewWindow(X509Cert,X+60,Y+30);	
					AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
					do {
						JDialog oRealDialog = (JDialog) oAccessControllerMap
								.getJDialog(parentJDialog,StringValueMng.getMessage("certViewJButton"),true);
	
						certViewFrame.setCurrentJDialog(oRealDialog);
						certViewFrame.initialize();
						oRealDialog.setContentPane(certViewFrame);
						oRealDialog.setBounds(certViewFrame.getBounds());
						oRealDialog.setResizable(false);
						oRealDialog.setVisible(true);
					
						break;
					} while (false);
					
				}catch(Exception ex){
					ex.printStackTrace();
				}								
			}
		}
		
		public void keyTyped(KeyEvent e) {
		
		}
	
	}
		
	
	/**
	 * Test launcher: decodes the embedded Base64 certificate, builds the panel at (0, 0) with a
	 * JFrame as its current window, and shows it as the frame's content.
	 */
	public static void main(String[] args) {
		JFrame jfrm = new JFrame("테스트");
		
		new ClassJarFileProcess(jfrm,new DownloadItems());
		
		String ServerCert =
		"MIIFAzCCA+ugAwIBAgIEDil5/zANBgkqhkiG9w0BAQUFADBKMQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEVMBMGA1UECwwMQWNjcmVkaXRlZENBMRIwEAYDVQQDDAl5ZXNzaWduQ0EwHhcNMTEwNjA4MTUwMDAwWhcNMTIwMzA4MTQ1OTU5WjB1MQswCQYDVQQGEwJrcjEQMA4GA1UECgwHeWVzc2lnbjEUMBIGA1UECwwLcGVyc29uYWw0SUIxDDAKBgNVBAsMA0tNQjEwMC4GA1UEAwwn7KCV7KeE7JqwKEp1bmcgSmluIFdvbykwMDA0MDQyODAwMDk2MzM2MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJ2xZ5oWfg32Hfl3VKx1mp8zqekk4O+xlFVxYA0kt0MCYL3W+O00AngwJxbEkz8tTke4gjXCk1n/aBXZZlPAuxLseG38371/otMvJKZNAvCce8L5kv2KawGRmm33tehFbx1IJ4iYReoms+MPvhgqXrky//FWFRvVJUVQb2dTwPDQIDAQABo4ICSDCCAkQwgY8GA1UdIwSBhzCBhIAUSvu9My2LsdGMlGv/4EI2XxyRywihaKRmMGQxCzAJBgNVBAYTAktSMQ0wCwYDVQQKDARLSVNBMS4wLAYDVQQLDCVLb3JlYSBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eSBDZW50cmFsMRYwFAYDVQQDDA1LSVNBIFJvb3RDQSAxggInYDAdBgNVHQ4EFgQUJdadG/17Nxwjx16OzBNV4KV6nsswDgYDVR0PAQH/BAQDAgbAMHkGA1UdIAEB/wRvMG0wawYJKoMajJpFAQEEMF4wLgYIKwYBBQUHAgIwIh4gx3QAIMd4yZ3BHLKUACCs9cd4x3jJncEcACDHhbLIsuQwLAYIKwYBBQUHAgEWIGh0dHA6Ly93d3cueWVzc2lnbi5vci5rci9jcHMuaHRtMFgGA1UdEQRRME+gTQYJKoMajJpECgEBoEAwPgwJ7KCV7KeE7JqwMDEwLwYKKoMajJpECgEBATAhMAcGBSsOAwIaoBYEFNjZciTZ1kqVz9Qk98N5uLh5v59QMHIGA1UdHwRrMGkwZ6BloGOGYWxkYXA6Ly9kcy55ZXNzaWduLm9yLmtyOjM4OS9vdT1kcDNwNTk4NDMsb3U9QWNjcmVkaXRlZENBLG89eWVzc2lnbixjPWtyP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3QwOAYIKwYBBQUHAQEELDAqMCgGCCsGAQUFBzABhhxodHRwOi8vb2NzcC55ZXNzaWduLm9yZzo0NjEyMA0GCSqGSIb3DQEBBQUAA4IBAQCgCwEVzOYOC0Erd7zMf1/IxgpY4qSYb9reYteA8M1iVz/iZh9iaa8SvUuhQBGTxPujY8UjNRlXQ4b7U1IHYFHnLYaU2+VbKbnsb2J1EtBA1qak74uIiugZB2m8omZRPXfGG29/nBADbN6ie4ml7sB0FukamD5QbCEOIU8WMpNMs6uQT43lK9jTLxkmiA3ZXwUsjvMolYrIXcMjEbbyFWo/6cOaKJQ4BjfSY7/s0h7I/O81CJMBO6Hks+9689JB1a9P9ZKaVbgFwGdEyr/J426FMFpuu7Rlpgt6o03LFVNqR5nQt2RHEi0m5JQrlOZdStdhwY38YfXmBaP1vDBQmwu0";
		try {
			X509Certificate cert = X509Certificate.getInstance(Base64.decode(ServerCert));
			
			
			
			CertViewWindow window = new CertViewWindow(cert,0,0);
			// The frame stands in for the dialog before initialize, so the OK button disposes the
			// frame.
			window.setCurrentJDialog(jfrm);
			window.initialize();
			jfrm.setContentPane(window);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		jfrm.setSize(300, 200);
		
		jfrm.setVisible(true);
	}
	
}
