/*
 * Shows a confirmation panel inside a dialog that lists trusted root certificates, each with its
 * subject common name and SHA1 hex hash, and asks whether to install them. The caller must pass
 * the list to setTrustedRootCertList before calling initialize, which builds the labels, table and
 * buttons. Clicking OK or Cancel records the choice and disposes the parent dialog. The caller
 * then reads getIsOK.
 */
package com.soltato.ui;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.util.Util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class RootCADownloadInstallWindow extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel CommentjLabel = null;
	private JTable RootCACertListjTable = null;
	private JLabel CommentjLabel2 = null;
	private JPanel ButtonjPanel = null;
	private JButton OkjButton = null;
	private JButton CanceljButton = null;
	/**
	 * Screen position from the constructor, applied by setBounds at the end of initialize.
	 */
	private int x;
	private int y;
    /**
     * Stays false unless OK is clicked, so closing the dialog any other way counts as a refusal.
     */
    private boolean m_bIsOKBtn = false;
    private String m_sErrorMsg;
    private List m_oTrustedRootCertList;	//TrustedRootCertInfo 로 구성된 리스트
    private JDialog parentJDialog = null;
    
	/**
	 * Creates the panel for the given parent dialog at the given position.
	 */
	public RootCADownloadInstallWindow(JDialog oParentJDialog, int ax, int ay) {
		super();
		x = ax;
		y = ay;
		parentJDialog = oParentJDialog;
	}
	
	
	/**
	 * Only the reference is stored, and the table is built from it later in initialize, so this
	 * call must come first.
	 */
	public void setTrustedRootCertList(List oTrustedRootCertList){
		this.m_oTrustedRootCertList = oTrustedRootCertList;	
	}

	/**
	 * This method initializes this
	 * 
	 * @throws Exception 
	 */
	public void initialize() throws Exception {
		m_sErrorMsg = "";
		// Stops here before any component is created, so a missing list leaves the panel empty.
		if( m_oTrustedRootCertList == null )
		{
			throw new Exception( "TrustedRootCertList is null." );
		}
		// The layout has one column: the first label in row 0, the table in row 1, the question
		// label in row 2 and the buttons in row 3.
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 3;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 4;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.insets = new Insets(2, 8, 4, 8);
		gridBagConstraints11.gridy = 2;
		CommentjLabel2 = new JLabel();
		CommentjLabel2.setText("설치하시겠습니까?");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		// Only the table row gets weight and BOTH fill, so it alone grows when the dialog is
		// resized.
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(4, 8, 4, 8);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(4, 8, 4, 8);
		CommentjLabel = new JLabel();
		CommentjLabel.setText("다음의 최상위 인증서를 설치합니다.");
		this.setLayout(new GridBagLayout());
		this.setSize(300, 200);
		this.add(CommentjLabel, gridBagConstraints);
		this.add(getRootCACertListjTable(), gridBagConstraints1);
		this.add(CommentjLabel2, gridBagConstraints11);
		this.add(getButtonjPanel(), gridBagConstraints8);
		// These bounds replace the 300 by 200 size set above, so the panel ends up 360 by 185 at
		// x, y.
		this.setBounds(new Rectangle(x, y, 360, 185));
	}

	/**
	 * This method initializes RootCACertListjTable and wraps it in a scroll pane
	 * 	
	 * @return javax.swing.JScrollPane	
	 * @throws Exception 
	 */
	private JScrollPane getRootCACertListjTable() throws Exception {
		// Each list entry is decoded as a certificate. A decoding or name failure throws out
		// through initialize.
		if (RootCACertListjTable == null) {
			String [] saColName = {"인증서 이름","최상위 인증기관 인증서 해쉬값"};
			// There is one row per list entry, and an empty list gives a table with headers only.
			String [][] saData = new String[ m_oTrustedRootCertList.size() ][2];
			for( int i=0 ; i<m_oTrustedRootCertList.size() ; i++ )
			{
				TrustedRootCertInfo oTrustedRootCertInfo = ( TrustedRootCertInfo )m_oTrustedRootCertList.get( i );
				byte[] baTrustedRootCertInfo = oTrustedRootCertInfo.getTrustedRootCert();
				X509Certificate oX509Certificate = X509Certificate.getInstance( baTrustedRootCertInfo );
				saData[i][0] = getSubjectName( oX509Certificate );
				saData[i][1] = getCertHash( oX509Certificate );
			}

			RootCACertListjTable = new JTable( saData, saColName );

			RootCACertListjTable.getColumn(saColName[0]).setPreferredWidth(100);
			RootCACertListjTable.getColumn(saColName[1]).setPreferredWidth(320);

			RootCACertListjTable.setShowGrid(false);
			RootCACertListjTable.setRowSelectionAllowed(false);
		}
		// A new scroll pane is made on each call, but the table inside it is built once.
		return new JScrollPane(RootCACertListjTable);
	}

	/**
	 * Returns the SHA1 hash of the encoded certificate as a hex string, or null on failure.
	 * @param oCert
	 */
	private String getCertHash(X509Certificate oCert)
	{
		String certHash = "";
		try {
			// The digest comes from the JCAOS provider by name. If the provider is missing,
			// getInstance throws, and the catch below turns that into a null hash cell.
			MessageDigest md = MessageDigest.getInstance("SHA1","JCAOS");
			certHash = Util.bytearr2HexStr(md.digest(oCert.getEncoded()));
		}
		catch (Exception e) {
			certHash = null;
			e.printStackTrace();
		}
		return certHash;
	}
    
	/**
	 * 인증서에서 사용자 이름을 추출
	 * @param cert
	 * @throws Exception
	 */
	private static String getSubjectName(X509Certificate cert) throws Exception
    {
		String subjectDN = cert.getSubjectDN().getName();
		String subjectName = "";
		String sDelim = "";
		
		// The upper-case form is checked first. For example, in "CN=Root CA, O=Org" the CN= match
		// gives start 3, and the next comma is at 10, so the result is "Root CA".
		if (subjectDN.indexOf("CN=") > -1)
			sDelim = "CN=";
		else if (subjectDN.indexOf("cn=") > -1)
			sDelim = "cn=";
		// If neither form is present, sDelim stays empty and start is 0. A DN like "O=Org, C=KR"
		// then yields "O=Org".
		int start = subjectDN.indexOf(sDelim) + sDelim.length();
		// the name ends at the next comma after the delimiter, or at the end of the DN
		int end = subjectDN.indexOf(",", start);
		if (end < 0)
			end = subjectDN.length();
		subjectName = subjectDN.substring(start, end);
		
        return subjectName;
    }

	/**
	 * This method initializes ButtonjPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonjPanel() {
		if (ButtonjPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.insets = new Insets(0, 0, 7, 0);
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			// The 59-pixel right inset keeps a gap between OK and Cancel in the same row.
			gridBagConstraints2.insets = new Insets(0, 0, 7, 59);
			gridBagConstraints2.gridy = 0;
			ButtonjPanel = new JPanel();
			ButtonjPanel.setLayout(new GridBagLayout());
			ButtonjPanel.add(getOkjButton(), gridBagConstraints2);
			ButtonjPanel.add(getCanceljButton(), gridBagConstraints3);
		}
		return ButtonjPanel;
	}

	/**
	 * This method initializes OkjButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkjButton() {
		if (OkjButton == null) {
			OkjButton = new JButton();
			OkjButton.setText("확인");
			OkjButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// The flag is set before dispose, so code that resumes after the dialog closes
					// already sees the choice.
					m_bIsOKBtn = true;
					parentJDialog.dispose();
				}
			});
		}
		return OkjButton;
	}

	/**
	 * This method initializes CanceljButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCanceljButton() {
		if (CanceljButton == null) {
			CanceljButton = new JButton();
			CanceljButton.setText("취소");
			CanceljButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// Cancel clears the flag explicitly, so the panel reports false even after an
					// earlier OK.
					m_bIsOKBtn = false;
					parentJDialog.dispose();
				}
			});
		}
		return CanceljButton;
	}
	
	/**
	 * This is only meaningful once the parent dialog has been closed by one of the two buttons.
	 */
	public boolean getIsOK(){
		return m_bIsOKBtn;
	}
	
	public String getErrorMsg(){
		return m_sErrorMsg;
	}

}
