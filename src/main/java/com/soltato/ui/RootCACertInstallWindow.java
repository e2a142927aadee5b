/*
 * Offers two ways to add trusted root CA certificates to a jar-backed store: a local .cer/.der
 * file, or signed jars downloaded from the items DownloadItems lists. Both read the IssuerOidProps
 * resource, where each domain prefix, trustedRoot or GPKIRoot, has a CNT count and numbered
 * entries N (jar path) and N.0 (sub-info). Both append new entries after the count and write the
 * properties and certificate bytes back through AccessControllerMap. The download path keeps only
 * certificates whose bytes match no local entry, asks RootCADownloadInstallWindow to confirm, and
 * then also saves domain-0 certificates to a per-OS directory. initialize must run before any
 * click.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.accesscontroller.JarURLConnAccessController;
import com.soltato.applet.launcher.DownloadItems;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.process.DataFileFilter;
import com.soltato.ui.util.FileAccessControlUtil;
import com.soltato.ui.util.PropertiesUtil;
import com.soltato.ui.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The network button always disposes parentJDialog in its finally block. The local button disposes
 * it only when it reaches the duplicate decision, so cancelling or choosing a rejected file leaves
 * the dialog open.
 */
public class RootCACertInstallWindow  extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton LocalInstalljButton = null;
	private JButton NetworkInstalljButton = null;
	private JLabel LocalInstalljLabel = null;
	private JLabel NetworkInstalljLabel = null;
	/**
	 * Base path for certificate directories: the user home, replaced by the system drive on
	 * Windows. It is set by getUserAccount and read by getCADirName.
	 */
	private String userAccount;
	
	/**
	 * Position chosen by the caller, applied in initialize through setBounds.
	 */
	private int x, y;
	private ResourceStorage resource;
  private String oSName;
	private JDialog parentJDialog = null;
	/**
	 * Nearest Frame ancestor of parentJDialog's content pane, or null; set in initialize.
	 */
	private Frame parentFrame = null;
	private AccessControllerMap oAccessControllerMap; 
	
	/**
	 * Only stores the dialog and the position; no component is built until initialize is called.
	 */
	public RootCACertInstallWindow(JDialog parentJDialog, int x, int y) throws Exception {
		this.parentJDialog = parentJDialog;
		this.x = x;
    this.y = y;
	}
	
	/**
	 * Must be called once before display. getUserAccount runs first so userAccount is set before
	 * any getCADirName call, and the resource and access-controller singletons the button
	 * listeners use are in place before any click.
	 */
	public void initialize() throws Exception{
	  getUserAccount();
	  resource = ResourceStorage.getInstance();
		oAccessControllerMap = AccessControllerMap.getInstance();
		parentFrame = findParentFrame();
		this.setLayout(new BorderLayout());
		
		// The panel is fixed at 425 by 130 pixels at the caller's x, y.
		this.setSize(425, 130);
		this.setBounds(x, y, 425, 130);
		this.add(getJContentPane());
	}
	
	/**
	 * Lazily builds a grid with the buttons in column 0 and the labels in column 1, on rows 0 and
	 * 2. Row 1 holds nothing, and GridBagLayout gives an empty row no height.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 2;
			NetworkInstalljLabel = new JLabel();
			NetworkInstalljLabel.setText("네트워크를 통해 최상위 인증서를 설치합니다.");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 0;
			LocalInstalljLabel = new JLabel();
			LocalInstalljLabel.setText("로컬 PC 내 최상위 인증서를 설치합니다.");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.insets = new Insets(4, 8, 4, 8);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(4, 8, 4, 8);
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getLocalInstalljButton(), gridBagConstraints);
			jContentPane.add(getNetworkInstalljButton(), gridBagConstraints1);
			jContentPane.add(LocalInstalljLabel, gridBagConstraints2);
			jContentPane.add(NetworkInstalljLabel, gridBagConstraints3);
		}
		return jContentPane;
	}

	private JButton getLocalInstalljButton() {
		if (LocalInstalljButton == null) {
			LocalInstalljButton = new JButton();
			LocalInstalljButton.setText("로컬 PC");
			LocalInstalljButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {   
					
        	try{
            // Limits the chooser to .cer and .der files; a null result means the user cancelled,
            // and nothing changes.
            DataFileFilter oDataFileFilter = new DataFileFilter("cer");
            oDataFileFilter.addExtension("der");
            oDataFileFilter.setDescription("인증서 파일");
            File oFile = oAccessControllerMap.getJFileChooserForOpen("", oDataFileFilter, RootCACertInstallWindow.this);
            if(oFile == null) return;
                  
        		 FileInputStream oFos = oAccessControllerMap.getFileInputStream(oFile.getAbsolutePath());
            
        		 byte[] baRootCACert;
        		 try{
        		   // available() is taken as the total size; read then demands exactly that many
        		   // bytes and throws if the stream ends first.
        		   baRootCACert = read(oFos, oFos.available());

        		 }finally{
        		   oFos.close();
        		 }
        		 
        		 X509Certificate oRootCACert = null;
        		 try{
        		   // A parse failure shows an error and returns without closing parentJDialog, so
        		   // the user can pick another file.
        		   oRootCACert = X509Certificate.getInstance(baRootCACert); 
        		 }catch(Exception ee){
        		   ee.printStackTrace();
        		   oAccessControllerMap.showMessageDialog(parentJDialog, "올바를 형식의 인증서가 아닙니다.", "오류", JOptionPane.ERROR_MESSAGE);
        		   return; 
        		 }
        		 
        		 String sRootCACertSubjectDN = oRootCACert.getSubjectDN().getName();
        		 String sRootCACertIssuerDN = oRootCACert.getIssuerDN().getName();
        		 // Only self-issued certificates pass: the subject and issuer DN strings must be
        		 // equal. For example, a certificate issued by an intermediate CA is rejected
        		 // here.
        		 if(!sRootCACertSubjectDN.equals(sRootCACertIssuerDN)){
        		   oAccessControllerMap.showMessageDialog(parentJDialog, "최상위 인증서가 아닙니다.", "오류", JOptionPane.ERROR_MESSAGE);
        		   return; 
        		 }
        		 String sRootCACertSerialNum = oRootCACert.getSerialNumber().toString();
        		 String sPropsFileName = "/props/IssuerOidProps"; 
        		 // The stream is closed even if loading the properties fails.
        		 InputStream in = resource.getResourceAsStream(sPropsFileName);
         		 PropertiesUtil oPropertiesUtil = new PropertiesUtil();
         		 try {
         		   oPropertiesUtil.initProperties(in);
         		 } finally {
         		   if(in != null) in.close();
         		 }
         		 
         		 int iCertDomain = 0; //0 : NPKI,  1 : GPKI
             
             // The domain is chosen by a case-insensitive "gpki" substring in the subject DN.
             // Domain 1 uses the GPKIRoot key prefix; anything else uses trustedRoot.
             String sSubjectDN = oRootCACert.getSubjectDN().getName().toLowerCase();
             if (sSubjectDN.indexOf("gpki") > -1) {
               iCertDomain = 1;
             }
             String sPropName = "trustedRoot";
             if(iCertDomain == 1){
               sPropName = "GPKIRoot";
             }
             
         	 // A missing count key aborts through the outer catch, which shows the generic error
         	 // dialog.
         	 String sTrustedRootCNT = oPropertiesUtil.getValue(sPropName+"CNT");
         	 if(sTrustedRootCNT == null){
      	     throw new Exception(sPropName+"CNT in prop file is null");
      	   }
         	 
         	 // The jar path is the domain directory plus the chosen file's own name, e.g. root.der
         	 // in domain 1 becomes /cert/GPKI/root.der.
         	 String sTrustedRootCertFilePathInJar = null;
         	 if(iCertDomain == 1){
         	   sTrustedRootCertFilePathInJar = "/cert/GPKI/"+oFile.getName();
         	 }else{
         	   sTrustedRootCertFilePathInJar = "/cert/NPKI/KISA/"+oFile.getName();
         	 }
         	 int iTrustedRootCNT = Integer.parseInt(sTrustedRootCNT);
         	 String sTrustedCertSubjectDN = null;
         	 String sTrustedCertSerialNum = null;
         	 boolean bIsDup = false;
         	 ResourceStorage oResourceStorage = ResourceStorage.getInstance();
         	 // Duplicate check: each listed certificate is loaded and compared on subject DN and
         	 // serial number together, so a matching subject with a different serial counts as
         	 // new.
         	 for(int i = 0; i < iTrustedRootCNT; i++){
         	   String sTrustedCertListFilePath = oPropertiesUtil.getValue(sPropName+"."+i);
         	   byte[] baTrustedCert = oResourceStorage.getResource(sTrustedCertListFilePath);
         	   X509Certificate oTrustedCert = X509Certificate.getInstance(baTrustedCert);
         	   sTrustedCertSubjectDN = oTrustedCert.getSubjectDN().getName();
             sTrustedCertSerialNum = oTrustedCert.getSerialNumber().toString();
             if(sTrustedCertSubjectDN.equals(sRootCACertSubjectDN) && sTrustedCertSerialNum.equals(sRootCACertSerialNum)){
               bIsDup = true;
               break; 
             }
         	 }
         	 
         	 // A duplicate only informs the user and closes the dialog; nothing is written.
         	 if(bIsDup){
         	   oAccessControllerMap.showMessageDialog(parentJDialog, "이미 설치되어 있는 인증서입니다.", "알림", JOptionPane.INFORMATION_MESSAGE);
        			 parentJDialog.dispose();
         	    	 return;
         	 }
         	 
         	 // The dialog closes before the properties and the certificate are written, so a
         	 // failure below is reported in an error message after the dialog has closed.
         	 parentJDialog.dispose();
         	
           // Appends at index CNT, the first free slot. With trustedRootCNT=5 this writes
           // trustedRoot.5 and trustedRoot.5.0, then sets trustedRootCNT to 6.
           oPropertiesUtil.setItem(sPropName+"."+iTrustedRootCNT,sTrustedRootCertFilePathInJar);
           
           if(iCertDomain == 1){
             // Each domain gets its own fixed escaped label, stored in the N.0 slot that the
             // network path reads as sub-info.
             oPropertiesUtil.setItem(sPropName+"."+iTrustedRootCNT+".0","\u00c7\u00e0\u00c1\u00a4\u00c0\u00ce\u00c1\u00f5\u00bc\u00ad");
           }else{
             oPropertiesUtil.setItem(sPropName+"."+iTrustedRootCNT+".0","\u00b0\u00f8\u00c0\u00ce\u00c0\u00ce\u00c1\u00f5\u00bc\u00ad");
           }
           
           oPropertiesUtil.setItem(sPropName+"CNT",String.valueOf(iTrustedRootCNT+1));
           
           // The serialized properties replace the old entry: it is removed and then set again,
           // and only after that is the certificate added under its jar path.
           byte[] baTbWriteJarData = oPropertiesUtil.storeProperties();
           
           oAccessControllerMap.removeJarElement(sPropsFileName);
           oAccessControllerMap.setJarElement(sPropsFileName, baTbWriteJarData);
           oAccessControllerMap.setJarElement(sTrustedRootCertFilePathInJar, baRootCACert);
        		 
        	}catch(Exception ee){
      		  ee.printStackTrace(); 
      		  oAccessControllerMap.showMessageDialog(parentJDialog, "최상위 인증서 설치 중 오류가 발생했습니다.", "오류", JOptionPane.ERROR_MESSAGE);
      		} 
					return; 
				}
			});
		}
		return LocalInstalljButton;
	}

	/**
	 * Lazily creates the download button. Its listener finds downloaded roots that are missing
	 * from the local store and lets the user confirm installing them.
	 */
	private JButton getNetworkInstalljButton() {
		if (NetworkInstalljButton == null) {
			NetworkInstalljButton = new JButton();
			NetworkInstalljButton.setText("다운로드");
			NetworkInstalljButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				  try{
				    // Local certificates are gathered first, so an unreadable local entry stops
				    // the flow before any download.
				    List oLocalTrustedRootCertList = getLocalTrustedRootCertList();
  				  List oDownloadedTrustedRootCertList = getDownloadedTrustedRootCertList();
  				  List oNewTrustedRootCertList = new ArrayList();
  				  
  				  TrustedRootCertInfo oTrustedRootCertInfo = null;
            
            byte[] baLocalTrustedRootCert = null;
            
            // A downloaded certificate counts as new only if its bytes differ from every local
            // certificate in either domain; domain and path play no part in the comparison.
            for(int i = 0; i < oDownloadedTrustedRootCertList.size(); i++){
              oTrustedRootCertInfo = (TrustedRootCertInfo)oDownloadedTrustedRootCertList.get(i);
              boolean isExist = false;
              
              for(int j = 0; j < oLocalTrustedRootCertList.size(); j++){
                baLocalTrustedRootCert = (byte[])oLocalTrustedRootCertList.get(j);
                if(ByteUtil.equals(oTrustedRootCertInfo.getTrustedRootCert(), baLocalTrustedRootCert)){
                  isExist = true;
                  break; 
                }
              }
              
              if(!isExist){
                oNewTrustedRootCertList.add(oTrustedRootCertInfo);
                isExist = false;
              }
            }
            
            // With nothing new, only an info message is shown; the finally block still closes
            // parentJDialog.
            if(oNewTrustedRootCertList.size() == 0){
              oAccessControllerMap.showMessageDialog(parentJDialog, "업데이트할 최상위 인증서가 없습니다.", "최상위 인증서 설치", JOptionPane.INFORMATION_MESSAGE);
              return;
            }
           
            // The confirmation dialog is placed 45 pixels left of and 110 pixels above the
            // download button, then its width is set to 450 pixels.
            Point XY = NetworkInstalljButton.getLocationOnScreen();
            JDialog oRealDialog = oAccessControllerMap.getJDialog(parentJDialog, "최상위인증서 설치", true);
            
            RootCADownloadInstallWindow oRootCADownloadInstallWindow = new RootCADownloadInstallWindow(oRealDialog, XY.x-45, XY.y-110);
            oRootCADownloadInstallWindow.setTrustedRootCertList(oNewTrustedRootCertList);
            oRootCADownloadInstallWindow.initialize();
            oRealDialog.setContentPane(oRootCADownloadInstallWindow);
            oRealDialog.setBounds(oRootCADownloadInstallWindow.getBounds());
            oRealDialog.setSize(450, oRealDialog.getHeight());
            oRealDialog.setResizable(false);
            oRealDialog.setVisible(true);
            
            // getIsOK and getErrorMsg are read after setVisible returns. A non-empty error message
            // is rethrown in either case, which brings up the generic error dialog; only OK with
            // an empty message installs.
            if(oRootCADownloadInstallWindow.getIsOK()){
              if(oRootCADownloadInstallWindow.getErrorMsg().length() != 0){
                throw new Exception(oRootCADownloadInstallWindow.getErrorMsg());
              }else{
                // parentJDialog is closed before the jar and the properties are written, so a
                // write failure is reported after it has gone.
                parentJDialog.dispose();
                addNewTrustedRootCert(oNewTrustedRootCertList);
              }
            }else{
              if(oRootCADownloadInstallWindow.getErrorMsg().length() != 0){
                throw new Exception(oRootCADownloadInstallWindow.getErrorMsg());
              }
            }
            oRealDialog.dispose();
  				  
  				}catch(Exception ee){
  				  ee.printStackTrace();
  				  oAccessControllerMap.showMessageDialog(parentJDialog,"최상위 인증서 설치 중 오류가 발생했습니다.", "오류", JOptionPane.ERROR_MESSAGE);
  				}finally{
  				  // Runs on every exit, including the early return when nothing is new.
  				  parentJDialog.dispose();
  				}
				} 
			});
		}
		return NetworkInstalljButton;
	}
	
	/**
	 * Returns the raw bytes of every certificate listed under trustedRoot and then GPKIRoot,
	 * without domain or path. A missing count or a missing resource throws rather than being
	 * skipped.
	 */
	private List getLocalTrustedRootCertList() throws Exception{
	  String[] sPropKeySubName = new String[]{"trustedRoot", "GPKIRoot"};
	  List oLocalTrustedRootCertList = new ArrayList();
	  
	  ResourceStorage oResourceStorage = ResourceStorage.getInstance();
    // Certificates are loaded through the resource field, which initialize sets, so initialize
    // must have run first.
    byte[] baPropertyData = oResourceStorage.getResource("/props/IssuerOidProps");
    PropertiesUtil oPropertiesUtil = new PropertiesUtil();
    oPropertiesUtil.initProperties(baPropertyData);
    
    String sTrustedRootCertCnt = null, sTrustedRootCertPathInJar = null;
    int iTrustedRootCertCnt = -1; 
    byte[] baTrustedRootCertInJar = null;
    
    for(int k = 0; k < sPropKeySubName.length; k++){ //k=0 trustedRoot, k=1 GPKIRoot
      sTrustedRootCertCnt = oPropertiesUtil.getValue(sPropKeySubName[k]+"CNT");
      // Both prefixes use this one message, so a missing GPKIRootCNT is also reported as
      // trustedRootCNT.
      if(sTrustedRootCertCnt == null) throw new Exception("trustedRootCNT value in property is null.");
      iTrustedRootCertCnt = Integer.parseInt(sTrustedRootCertCnt);
      
      for(int i = 0; i < iTrustedRootCertCnt; i++){
        sTrustedRootCertPathInJar = oPropertiesUtil.getValue(sPropKeySubName[k]+"."+i);
        baTrustedRootCertInJar = resource.getResource(sTrustedRootCertPathInJar);
        if(baTrustedRootCertInJar == null) throw new Exception("TrustedRootCert is null. - "+sTrustedRootCertPathInJar);
        oLocalTrustedRootCertList.add(baTrustedRootCertInJar);
      } 
    }
	  return oLocalTrustedRootCertList;
	}
	
	/**
	 * Downloads each type-4 item, verifies its signatures, and collects its non-class entries into
	 * oResourceTable. It then reads the downloaded IssuerOidProps from that table to build
	 * TrustedRootCertInfo objects. Entries from later jars overwrite earlier ones with the same
	 * name.
	 */
	private List getDownloadedTrustedRootCertList() throws Exception{
	  int RECV_SIZE = 2048;
	  Hashtable oResourceTable = new Hashtable(); //최상위 인증서를 담고 있는 jar 파일을 다운로드하여 엔트리를 조사하는 테이블
	  List oDownloadedTrustedRootCertList = new ArrayList(); //다운로드한 jar에서 얻은 최상위인증서 리턴하는 List
	  DownloadItems oDownloadItems = new DownloadItems();
    oDownloadItems.init();
    for(int i = 0; i < oDownloadItems.size(); i++){
	    JarURLConnAccessController oJarURLConnAccessController = new JarURLConnAccessController();
	    InputStream oJarIn = null;
	    if(oDownloadItems.getFileType(i)==4){
  	    // The whole jar is held in memory, using getContentLength as the size passed to Util.read.
  	    oJarIn = oJarURLConnAccessController.getInputStream(oDownloadItems.getURL(i));
  	    if(oJarIn == null) throw new Exception(oJarURLConnAccessController.getErrorMessage());
  	    
  	    int iTotalJarFileSize = oJarURLConnAccessController.getContentLength();
  	    byte[] baDownloadedJarFile;
  	    try{
  	      baDownloadedJarFile = Util.read(oJarIn, iTotalJarFileSize);
  	    }finally{
  	      oJarIn.close();
  	    }
  	    
  	    ByteArrayInputStream oBais = new ByteArrayInputStream(baDownloadedJarFile);
        // Passing true makes JarInputStream verify entries against the manifest, which is what
        // lets getCodeSigners report signers later.
        JarInputStream oJarInTmp = new JarInputStream(oBais, true);
        byte[] baReadData = null;
        byte[] baRSASignedData = null, baTBSMetaData = null;
        
        int iBufferSize = RECV_SIZE;
        int iPos = 0;
        ByteArrayOutputStream oBaos = null;
        JarEntry oJarEntry = null;
        
        String sFileName = null, sJarName = null, sFileExt = null;
        
        while((oJarEntry=oJarInTmp.getNextJarEntry()) != null){
            if(oJarEntry.isDirectory()) continue;
            sFileName = oJarEntry.getName();
            // The extension is everything after the first dot: META-INF/SIGNER.RSA gives RSA and
            // a.b.der gives b.der. A name with no dot, such as props/IssuerOidProps, gives the
            // whole name.
            sFileExt = sFileName.substring(sFileName.indexOf('.')+1);
            
            // Only .class entries are skipped; every other entry, including the signature files,
            // is read.
            if(sFileExt.equalsIgnoreCase("RSA") || sFileExt.equalsIgnoreCase("SF") || !sFileExt.equals("class")){
            }else continue;
            
            oBaos = new ByteArrayOutputStream();
            baReadData = new byte[iBufferSize];
            // Reads to the end of the current entry; getNextJarEntry then moves on to the next
            // one.
            while((iPos=oJarInTmp.read(baReadData,0,iBufferSize)) != -1){
              oBaos.write(baReadData, 0, iPos);
            }
            
            byte[] baClassData = oBaos.toByteArray();
            oBaos.close();
            
            // Signature block and signature file bytes are kept aside, a later pair replacing an
            // earlier one, and never enter the resource table.
            if(sFileExt.equalsIgnoreCase("RSA")){
              baRSASignedData = baClassData;
              continue;
            }
            if(sFileExt.equalsIgnoreCase("SF")){
              baTBSMetaData = baClassData;
              continue;
            }
            
            // JarEntry.getCodeSigners returns null until the entry has been read to its end, so
            // this check must follow the read loop. An unsigned or differently signed entry aborts
            // the whole download.
            if(!isSignedBy(oJarEntry.getCodeSigners(), getClass().getSigners())) throw new Exception("Jar file is not trust.");
            // Keys get a leading slash, matching the form of /props/IssuerOidProps that is looked
            // up below.
            sJarName = "/"+oJarEntry.getName();
            oResourceTable.put(sJarName, baClassData);
        }          
        oJarInTmp.close();
        
        // A jar must carry both a signature block and a signature file, and this class must itself
        // be signed.
        if(baRSASignedData == null || baTBSMetaData == null) throw new Exception("JAR file is not signed.");
        Certificate[] oAppletLauncherClassSignerCert = (Certificate[])getClass().getSigners();
        if(oAppletLauncherClassSignerCert == null) throw new Exception("AppletLauncher is not signed.");
        
        // The signature block is parsed as CMS SignedData and verified over the signature-file
        // bytes. Then each signer certificate of this class must equal, byte for byte, some
        // certificate inside the SignedData.
        SignedData oSignedData = SignedData.getInstance(baRSASignedData);
        
        try{
          oSignedData.verify(baTBSMetaData);
          ArrayList oJarSignerCertList = oSignedData.getCertificates();
          boolean bIsTrust = false;
          
          for(int k = 0; k < oAppletLauncherClassSignerCert.length; k++){
            for(int j = 0; j < oJarSignerCertList.size(); j++){
              X509Certificate oJarSignerCert = (X509Certificate)oJarSignerCertList.get(j);
              if(ByteUtil.equals(oAppletLauncherClassSignerCert[k].getEncoded(), oJarSignerCert.getEncoded())){
                bIsTrust = true;
                break;
              }
            }
            if(!bIsTrust) throw new Exception("Downloaded jar file is not trust.");
          }
        }catch(Exception e){
          e.printStackTrace();
          throw new Exception("Downloaded jar file is not trust.");
        } 
      }
    }
    
    String sPropsFileName = "/props/IssuerOidProps";
    // If no type-4 item supplied the properties entry, baPropertyData is null here.
    byte[] baPropertyData = (byte[])oResourceTable.get(sPropsFileName);
    
    PropertiesUtil oPropertiesUtil = new PropertiesUtil();
    oPropertiesUtil.initProperties(baPropertyData);
    
    String[] sPropKeySubName = new String[]{"trustedRoot", "GPKIRoot"};
    
    String sTrustedRootCertCnt = null, sTrustedRootCertPathInJar = null, sTrustedRootCertSubInfo = null;
    int iTrustedRootCertCnt = -1;
    byte[] baTrustedRootCertInJar = null;
    TrustedRootCertInfo oTrustedRootCertInfo = null;
    
    for(int k = 0; k < sPropKeySubName.length; k++){
      sTrustedRootCertCnt = oPropertiesUtil.getValue(sPropKeySubName[k]+"CNT");
      if(sTrustedRootCertCnt == null) throw new Exception("trustedRootCNT value in property is null.");
      iTrustedRootCertCnt = Integer.parseInt(sTrustedRootCertCnt);
      
      // Each listed path must be present among the downloaded entries, or the whole list fails.
      // The N.0 value is carried along as sub-info and may be null.
      for(int i = 0; i < iTrustedRootCertCnt; i++){
        sTrustedRootCertPathInJar = oPropertiesUtil.getValue(sPropKeySubName[k]+"."+i);
        baTrustedRootCertInJar = (byte[])oResourceTable.get(sTrustedRootCertPathInJar);
        if(baTrustedRootCertInJar == null) throw new Exception("TrustedRootCert is null. - "+sTrustedRootCertPathInJar);
        sTrustedRootCertSubInfo = oPropertiesUtil.getValue(sPropKeySubName[k]+"."+i+".0");
        
        oTrustedRootCertInfo = new TrustedRootCertInfo();
        oTrustedRootCertInfo.setTrustedRootCert(baTrustedRootCertInJar);
        oTrustedRootCertInfo.setTrustedRootCertFilePathInJar(sTrustedRootCertPathInJar);
        oTrustedRootCertInfo.setTrustedRootCertSubInfo(sTrustedRootCertSubInfo);
        oDownloadedTrustedRootCertList.add(oTrustedRootCertInfo);
      } 
    }
    
    return oDownloadedTrustedRootCertList;
	}
	
	/**
	 * Returns true when some code signer's certificate path starts with the same encoded
	 * certificate as the first element of oSignerCerts. A null or empty input returns false, and
	 * only the leaf of each path is compared with that first certificate.
	 */
	private boolean isSignedBy(CodeSigner[] oCodeSigners, Object[] oSignerCerts) throws Exception{
	  if(oCodeSigners == null || oSignerCerts == null || oSignerCerts.length == 0) return false;
	  byte[] baExpected = ((Certificate)oSignerCerts[0]).getEncoded();
	  for(int i = 0; i < oCodeSigners.length; i++){
	    List oPath = oCodeSigners[i].getSignerCertPath().getCertificates();
	    if(!oPath.isEmpty() && ByteUtil.equals(((Certificate)oPath.get(0)).getEncoded(), baExpected)) return true;
	  }
	  return false;
	}
	
	/**
	 * Reads the current properties and appends each new certificate under the next free index of
	 * its domain. It then updates both counts and rewrites the properties before writing domain-0
	 * certificates to disk.
	 */
	private void addNewTrustedRootCert(List newTrustedRootCertList) throws Exception{
	  if(newTrustedRootCertList == null) throw new Exception("newTrustedRootCertList is null.");
	  
	  String sPropsFileName = "/props/IssuerOidProps";
	  byte[] baPropertyData = resource.getResource(sPropsFileName);
    
    PropertiesUtil oPropertiesUtil = new PropertiesUtil();
    oPropertiesUtil.initProperties(baPropertyData);
    
    int iIndex = -1;
    String[] sPropKeySubName = new String[]{"trustedRoot", "GPKIRoot"};
    // With iIndex at -1, these pick index 0 (trustedRoot) and index 1 (GPKIRoot).
    String sTrustedRootCnt = oPropertiesUtil.getValue(sPropKeySubName[iIndex+1]+"CNT");
    String sGPKITrustedRootCnt = oPropertiesUtil.getValue(sPropKeySubName[iIndex+2]+"CNT");
     
    if(sTrustedRootCnt == null || sGPKITrustedRootCnt == null) throw new Exception("trustedRootCNT in prop is null.");
    
    int iTrustedRootCnt = Integer.parseInt(sTrustedRootCnt); //현재 최상위 인증서 저장 내부 인덱스
    int iGPKITrustedRootCnt = Integer.parseInt(sGPKITrustedRootCnt); //현재 최상위 인증서(GPKI) 저장 내부 인덱스
    TrustedRootCertInfo oTrustedRootCertInfo = null;
    
    // Worked example: counts of 3 and 2 with new domains [0, 1, 0] write trustedRoot.3, GPKIRoot.2
    // and trustedRoot.4, leaving trustedRootCNT=5 and GPKIRootCNT=3.
    for(int i = 0; i < newTrustedRootCertList.size(); i++){
      oTrustedRootCertInfo = (TrustedRootCertInfo)newTrustedRootCertList.get(i);
      // Each certificate is put into the jar under its downloaded path before any property points
      // to it.
      oAccessControllerMap.setJarElement(oTrustedRootCertInfo.getTrustedRootCertFilePathInJar(), oTrustedRootCertInfo.getTrustedRootCert());
      iIndex = 0; //NPKI
      int iCertDomain = oTrustedRootCertInfo.getTrustedRootCertDomain();
      // Any domain other than 1 is filed under trustedRoot.
      if(iCertDomain == 1) iIndex = 1;
      
     if(iCertDomain == 1){
        oPropertiesUtil.setItem(sPropKeySubName[iIndex]+"."+iGPKITrustedRootCnt,oTrustedRootCertInfo.getTrustedRootCertFilePathInJar());
        oPropertiesUtil.setItem(sPropKeySubName[iIndex]+"."+iGPKITrustedRootCnt+".0",oTrustedRootCertInfo.getTrustedRootCertSubInfo());
        iGPKITrustedRootCnt += 1;
      }else{
        oPropertiesUtil.setItem(sPropKeySubName[iIndex]+"."+iTrustedRootCnt,oTrustedRootCertInfo.getTrustedRootCertFilePathInJar());
        oPropertiesUtil.setItem(sPropKeySubName[iIndex]+"."+iTrustedRootCnt+".0",oTrustedRootCertInfo.getTrustedRootCertSubInfo());
        iTrustedRootCnt += 1;
      } 
    }
    
    // Both counts are written even when a domain got no new entries; its value then stays as it
    // was.
    oPropertiesUtil.setItem(sPropKeySubName[0]+"CNT",String.valueOf(iTrustedRootCnt));
    oPropertiesUtil.setItem(sPropKeySubName[1]+"CNT",String.valueOf(iGPKITrustedRootCnt));
    
    byte[] baTbWriteJarData = oPropertiesUtil.storeProperties();
    oAccessControllerMap.removeJarElement(sPropsFileName);
    oAccessControllerMap.setJarElement(sPropsFileName, baTbWriteJarData);
    // Disk copies are written only after the jar properties are stored.
    writeRootCACert(newTrustedRootCertList);
	}
	
	/**
	 * Writes only domain-0 certificates, each as a file inside the CA directory from getCADirName.
	 * A file that already exists is left untouched.
	 */
	private void writeRootCACert(List newTrustedRootCertList)throws Exception{
	  // The directory is checked and created once, before the loop, even when no certificate is in
	  // domain 0.
	  String sDirName = getCADirName("KISA");
	  AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
	  TrustedRootCertInfo oTrustedRootCertInfo = null;
	  int iCertDomain = -1;
	  String sTrustedRootCertFilePathInJar = null, sTrustedRootCertFileName = null;
	  String sFilePath = null;
	  for(int i = 0; i < newTrustedRootCertList.size(); i++){
	    oTrustedRootCertInfo = (TrustedRootCertInfo)newTrustedRootCertList.get(i);
	    iCertDomain = oTrustedRootCertInfo.getTrustedRootCertDomain();
	    if(iCertDomain == 0){
	      sTrustedRootCertFilePathInJar = oTrustedRootCertInfo.getTrustedRootCertFilePathInJar();
	      // The file name is the text after the last '/', e.g. /cert/GPKI/root.der gives root.der.
	      sTrustedRootCertFileName = sTrustedRootCertFilePathInJar.substring(sTrustedRootCertFilePathInJar.lastIndexOf('/')+1);
	      sFilePath = sDirName+File.separator+sTrustedRootCertFileName;
	      if(!oAccessControllerMap.getFileExist(sFilePath)){//파일이 존재하지 않을 경우에만 저장한다.
	        oAccessControllerMap.writeToFile(sFilePath, oTrustedRootCertInfo.getTrustedRootCert());
	      }
	    }
	  }
	}
	
	/**
	 * Builds a path ending in NPKI, then oCAName, then a separator, starting from userAccount and
	 * chosen by the OS name. Unless isNextVista returns true, it creates each missing level and
	 * throws if that level is still not a directory.
	 */
	private String getCADirName(String oCAName) throws Exception {
    StringBuffer oDirName = new StringBuffer();
    String sOSName = System.getProperty("os.name");

    String sPrefix = userAccount;
    AccessControllerMap map = AccessControllerMap.getInstance();
    String sUserHome = map.getUserHome();

    // Any OS name containing neither Solaris nor Linux takes this branch; among those, names
    // without Mac are handled as Windows.
    if (sOSName.indexOf("Solaris") <= -1
        && sOSName.indexOf("Linux") <= -1) {
      //Mac
      if (sOSName.indexOf("Mac") > -1) {
        //All User Account
        if (sPrefix.equals(sUserHome)) {
          // On Mac, a userAccount equal to the user home gives home/Library/Preferences/NPKI/;
          // anything else gives /Volumes/userAccount/NPKI/.
          oDirName.append(sPrefix).append(File.separator);
          oDirName.append("Library").append(File.separator);
          oDirName.append("Preferences").append(File.separator);
        }else {
        //Current User Account
          oDirName.append(File.separator);
          oDirName.append("Volumes").append(File.separator);
          oDirName.append(sPrefix).append(File.separator);
        }
        oDirName.append("NPKI").append(File.separator);
      }
      else {
        //Windows
        oDirName.append(sPrefix).append(File.separator);
        oDirName.append("Program Files").append(File.separator);
        oDirName.append("NPKI").append(File.separator);
      }
    }
    else {
      //solaris, linux
      oDirName.append(sPrefix).append(File.separator);
      oDirName.append("NPKI").append(File.separator);
    }

    String sDirName = oDirName.toString();

    //vista 이후 버전에서는 디렉토리가 존재하는지 체크 하지 않도록 한다.
    if (!FileAccessControlUtil.isNextVista()) {
      //이곳에서 NPKI Directory Check and Create
      if (!map.getFileExist(sDirName)) {
        map.makeDir(sDirName);
      }

      if (!map.getIsDir(sDirName)) {
        throw new Exception("Cannot create " + sDirName + " Directory to write certificate and privatekey");
      }
    }

    // The CA name becomes the last level, and the returned path ends with a separator.
    oDirName.append(oCAName).append(File.separator);
    String sCADirName = oDirName.toString();

    //vista 이후 버전에서는 디렉토리가 존재하는지 체크 하지 않도록 한다.
    if (!FileAccessControlUtil.isNextVista()) {
      //이곳에서 CA(ex KISA) Directory Check and Create
      if (!map.getFileExist(sCADirName)) {
        map.makeDir(sCADirName);
      }

      if (!map.getIsDir(sCADirName)) {
        throw new Exception("Cannot create " + sCADirName + " Directory to write certificate and privatekey");
      }
    }
    return sCADirName;

  }
	
  /**
   * Sets oSName and userAccount: the user home, or the system drive for any OS name containing
   * Windows. It must run before getCADirName, which uses userAccount as its base.
   */
  private void getUserAccount() throws Exception
  {
    oSName = System.getProperty("os.name");
    Log.println(RootCACertInstallWindow.class, "os Name(controlJPanel) : " + oSName);
    
    AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
    
    userAccount = map.getUserHome();
    Log.println(RootCACertInstallWindow.class, "user Account : " + userAccount);

    //Windows
    if (oSName.indexOf("Windows") > -1) {
      //OS가 설치된 드라이브 명을 확인하기 위한 부분
      userAccount = map.getSystemDrive();
    }
    Log.println(RootCACertInstallWindow.class, "CertManagerWindow : " + userAccount);
  }
  
 /**
  * 현재 창들의 부모 프레임을 찾는다.
  * @return  부모 Frame
  */
  private Frame findParentFrame() {
  // Starts from the content pane rather than the dialog itself, and returns null when the chain
  // ends without reaching a Frame.
  Container c = parentJDialog.getContentPane();
  
  while (c != null) {    
    if (c instanceof Frame) {      
      return (Frame)c;
    }       
    c = c.getParent();
  }
  return null;
  }
  
  /**
   * Reads exactly totalSize bytes into a new array, asking for at most 2048 bytes per call and
   * advancing by whatever read returns. For example, 5000 bytes takes at least three calls: 2048,
   * 2048, 904. A totalSize of 0 returns an empty array, and reaching the end of the stream early
   * throws.
   */
  public byte[] read(InputStream in, int totalSize) throws Exception
  {
    /**
     * 데이터를 읽어온다.
     * return byte[] 데이터
     * int totalSize -> 파일의 총 크기
     */
    byte[] baData = new byte[totalSize];

    int iReadingSize = 0;
    int RECV_SIZE = 2048;
    for(int iCurJarFileSize=0;iCurJarFileSize < totalSize;)
    {
      //RECV_SIZE 단위로 나누어 읽는다.
      int iReadSize = 0;
      if( (totalSize-iCurJarFileSize) > RECV_SIZE ){
        iReadSize = RECV_SIZE;
      }else{
        iReadSize = totalSize - iCurJarFileSize;
      }
      
      iReadingSize = in.read(baData, iCurJarFileSize, iReadSize);
      
      // Checked before adding, since adding -1 would move the offset backwards.
      if(iReadingSize == -1) throw new Exception("Occured error to read.");
      iCurJarFileSize += iReadingSize;
    }
    return baData;
  }
	
}
