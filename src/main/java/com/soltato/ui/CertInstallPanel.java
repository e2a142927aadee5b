/*
 * Builds a small panel with two ways to add root certificates to the program's resource store,
 * plus a description label for each. The local path lets the user pick a .cer or .der file. It
 * accepts the file only if the subject and issuer names match, skips it if the same subject and
 * serial are already registered under trustedRoot or GPKIRoot in /props/IssuerOidProps, and
 * otherwise writes the certificate and updated properties as jar elements. The download path calls
 * collectRootCerts to fetch signed jars and keeps only certificates whose bytes differ from every
 * local root. It lists them in a CertInstallDialog and, on confirmation, registers them and has
 * installCerts write them to a per-OS directory. buildUi must run after the constructor, because
 * it fills basePath, resourceStorage and controller, which the button handlers and installCerts
 * read.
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
import com.soltato.ui.certificate.ExtensionFileFilter;
import com.soltato.ui.certificate.PfxImporter;
import com.soltato.ui.support.CertificateHelper;
import com.soltato.ui.support.PropertyStore;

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

public class CertInstallPanel extends JPanel {
    /**
     * Stays null until buildUi first runs; the null checks there keep a later call from creating a
     * second set of widgets.
     */
    private JPanel panel = null;
    private JButton localPcButton = null;
    private JButton downloadButton = null;
    private JLabel localDescLabel = null;
    private JLabel networkDescLabel = null;
    /**
     * User home, or the system drive when os.name contains "Windows"; installCerts builds its
     * target directory from this value.
     */
    private String basePath;
    /**
     * posX and posY are passed unchanged to setBounds in buildUi.
     */
    private int posX;
    private int posY;
    private ResourceStorage resourceStorage;
    private String osName;
    /**
     * Owner of every message box shown here; each install path disposes it when it finishes,
     * including after errors on the download path.
     */
    private JDialog parentDialog = null;
    /**
     * Singleton used by the button handlers to choose and read files, show messages and replace
     * jar elements; the local variables of the same name in collectRootCerts and installCerts hide
     * it there.
     */
    private AccessControllerMap controller;

    /**
     * Only stores its arguments; no widget exists until buildUi is called.
     */
    public CertInstallPanel(JDialog parentDialog, int posX, int posY) {
        this.parentDialog      = parentDialog;
        this.posX              = posX;
        this.posY              = posY;
    }

    /**
     * Creates the widgets and wires both button handlers; call once after construction and before
     * the panel is shown.
     */
    public final void buildUi(){
        final CertInstallPanel self = this;

        // os.name decides the base path: for example "Windows 10" contains "Windows", so the
        // system drive is used, while "Linux" keeps the user home.
        osName = System.getProperty("os.name");
        Log.println(CertInstallPanel.class, "os Name(controlJPanel) : " + osName);
        AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
        basePath = map.getUserHome();
        Log.println(CertInstallPanel.class, "user Account : " + basePath);
        if(osName.indexOf("Windows") > -1){
            basePath = map.getSystemDrive();
        }
        Log.println(CertInstallPanel.class, "CertManagerWindow : " + basePath);

        // These singletons are cached here, before the buttons exist, so the handlers can rely on
        // them being set.
        resourceStorage = ResourceStorage.getInstance();
        controller = AccessControllerMap.getInstance();
        
        this.findParentFrame();
        this.setLayout(new BorderLayout());
        // The fixed 425 by 130 size is applied again, together with the position, by setBounds.
        this.setSize(425, 130);
        this.setBounds(posX, posY, 425, 130);

        if (panel == null){
            // Column 0 holds the buttons and column 1 their labels; the local pair sits in row 0
            // and the download pair in row 2.
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.gridx = 1;
            gridBagConstraints4.gridy = 2;
            networkDescLabel = new JLabel();
            networkDescLabel.setText("네트워크를 통해 최상위 인증서를 설치합니다.");
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 1;
            gridBagConstraints2.anchor = GridBagConstraints.WEST;
            gridBagConstraints2.gridy = 0;
            localDescLabel = new JLabel();
            localDescLabel.setText("로컬 PC 내 최상위 인증서를 설치합니다.");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 2;
            gridBagConstraints1.insets = new Insets(4, 8, 4, 8);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(4, 8, 4, 8);
            panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            if (localPcButton == null){
                localPcButton = new JButton();
                localPcButton.setText("로컬 PC");
                // Local install: read one certificate file, require subject equal to issuer, skip
                // duplicates, then append it to the matching list in the properties and store its
                // bytes.
                localPcButton.addActionListener(
                    new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            try{
                                // 파일 선택
                                ExtensionFileFilter filter = new ExtensionFileFilter("cer");
                                filter.addExtension("der");
                                filter.setDescription("인증서 파일");
                                // A null result means no file was chosen; the handler then ends
                                // without a message and leaves the parent dialog open.
                                File chooser = controller.getJFileChooserForOpen("", filter, self);
                                if (chooser == null){
                                    return;
                                }

                                // read
                                FileInputStream fis = controller.getFileInputStream(chooser.getAbsolutePath());
                                byte[] cert;
                                try{
                                    // The buffer is sized from available() and filled in chunks of
                                    // at most 2048 bytes; a 5000-byte file is read as 2048, 2048
                                    // and 904, and off advances by the count actually read, so
                                    // short reads are handled.
                                    int available = fis.available();
                                    cert = new byte[available];
                                    int read;
                                    for (int off = 0; off < available; off += read){
                                        int len = (available - off > 2048) ? 2048 : available - off;
                                        // End of stream before the buffer is full throws; the
                                        // outer catch turns this into the generic install error.
                                        if ((read = fis.read(cert, off, len)) == -1){
                                            throw new Exception("Occured error to read.");
                                        }
                                    }
                                }
                                finally{
                                    fis.close();
                                }
                                X509Certificate x509Cert = null;
                                try{
                                    // Bytes that do not parse show a format error and return
                                    // without closing the parent dialog.
                                    x509Cert = X509Certificate.getInstance(cert);
                                }
                                catch(Exception e1){
                                    e1.printStackTrace();
                                    controller.showMessageDialog(parentDialog, "올바를 형식의 인증서가 아닙니다.", "오류", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }

                                // Subject and issuer are compared as DN strings only; no signature
                                // is checked to prove the certificate is self-signed.
                                String subject = x509Cert.getSubjectDN().getName();
                                String issuer  = x509Cert.getIssuerDN().getName();
                                
                                // 자체서명인 경우
                                if (subject.equals(issuer)){
                                    String issuerOidPropPath = "/props/IssuerOidProps";
                                    // The stream is closed in the finally block even when load
                                    // fails.
                                    InputStream isPropFile = resourceStorage.getResourceAsStream(issuerOidPropPath);
                                    PropertyStore props = new PropertyStore();
                                    try{
                                        props.load(isPropFile);
                                    }
                                    finally{
                                        if (isPropFile != null){
                                            isPropFile.close();
                                        }
                                    }
                                    // The serial and subject are taken now because x509Cert is
                                    // reused inside the loop below.
                                    String sn = x509Cert.getSerialNumber().toString();
                                    String temp = x509Cert.getSubjectDN().getName();
                                    // A case-insensitive "gpki" anywhere in the subject DN selects
                                    // the GPKIRoot prefix and the /cert/GPKI/ folder; anything
                                    // else uses trustedRoot and /cert/NPKI/KISA/, followed by the
                                    // chosen file's name.
                                    boolean isGPKI  = temp.toLowerCase().indexOf("gpki") > -1;
                                    String prefix = "trustedRoot";
                                    if(isGPKI == true){
                                        prefix = "GPKIRoot";
                                    }
                                    // Reads the count key, such as trustedRootCNT; a missing key
                                    // throws and ends in the generic install error.
                                    String trustedRootCNT = props.getProperty(prefix +"CNT");
                                    if (trustedRootCNT == null){
                                        throw new Exception(prefix + "CNT in prop file is null");
                                    }

                                    String certLocation = "";
                                    if(isGPKI == true){
                                        certLocation = "/cert/GPKI/" + chooser.getName();
                                    }
                                    else{
                                        certLocation = "/cert/NPKI/KISA/" + chooser.getName();
                                    }
                                    int cnt = Integer.parseInt(trustedRootCNT);
                                    boolean b = false;
                                    
                                    ResourceStorage resStorage = ResourceStorage.getInstance();
                                    // Entries prefix.0 through prefix.(cnt-1) are loaded in turn;
                                    // a match needs both the same subject DN and the same serial
                                    // number.
                                    for (int i = 0; i < cnt; ++i){
                                        String certFName = props.getProperty(prefix + "." + i);
                                        x509Cert = X509Certificate.getInstance(resStorage.getResource(certFName));
                                        String subjectDn = x509Cert.getSubjectDN().getName();
                                        String serial = x509Cert.getSerialNumber().toString();
                                        
                                        if (subjectDn.equals(subject) && serial.equals(sn)){
                                            b = true;
                                            break;
                                        }
                                    }

                                    // A duplicate shows an information message and closes the
                                    // dialog without writing anything.
                                    if (b){
                                        controller.showMessageDialog(parentDialog, "이미 설치되어 있는 인증서입니다.", "알림", JOptionPane.INFORMATION_MESSAGE);
                                        parentDialog.dispose();
                                        return;
                                    }
                                    parentDialog.dispose();
                                    
                                    // The new certificate gets the next free index: with
                                    // trustedRootCNT=3 this writes trustedRoot.3 for the location,
                                    // trustedRoot.3.0 for the fixed label chosen by kind, and
                                    // raises trustedRootCNT to 4.
                                    props.setProperty(prefix + "." + cnt, certLocation);
                                    if (isGPKI){
                                        props.setProperty(prefix + "." + cnt + ".0", "\u00c7\u00e0\u00c1\u00a4\u00c0\u00ce\u00c1\u00f5\u00bc\u00ad");
                                    }
                                    else{
                                        props.setProperty(prefix + "." + cnt + ".0", "\u00b0\u00f8\u00c0\u00ce\u00c0\u00ce\u00c1\u00f5\u00bc\u00ad");
                                    }
                                    props.setProperty(prefix + "CNT", String.valueOf(cnt + 1));
                                    byte[] bProps = props.toBytes();
                                    // The properties element is removed and then set again with
                                    // the new bytes; the certificate itself is stored at
                                    // certLocation afterwards.
                                    controller.removeJarElement(issuerOidPropPath);
                                    controller.setJarElement(issuerOidPropPath, bProps);
                                    controller.setJarElement(certLocation, cert);
                                }
                                // 타인서명인 경우
                                else{
                                    // Any certificate whose issuer differs from its subject is
                                    // refused as not a root certificate.
                                    controller.showMessageDialog(parentDialog, "최상위 인증서가 아닙니다.", "오류", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }
                            }
                            catch(Exception e1){
                                e1.printStackTrace();
                                controller.showMessageDialog(parentDialog, "최상위 인증서 설치 중 오류가 발생했습니다.", "오류", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }
                    }
                );
            }
            panel.add(localPcButton, gridBagConstraints);
            if (downloadButton == null){
                downloadButton = new JButton();
                downloadButton.setText("다운로드");
                downloadButton.addActionListener(
                    new ActionListener(){
                        // Download install: gather local root bytes, download candidate roots,
                        // keep new ones, let the user confirm, then register them and write them
                        // to disk.
                        public void actionPerformed(ActionEvent e){
                            try{
                                List localRoots = new ArrayList();
                                String[] prefixes = { "trustedRoot", "GPKIRoot" };
                                ResourceStorage resStorage = ResourceStorage.getInstance();
                                byte[] bProps = resStorage.getResource("/props/IssuerOidProps");
                                PropertyStore props = new PropertyStore();
                                // These properties are used only to collect local root bytes; a
                                // fresh copy is loaded again before anything is written.
                                props.load(bProps);
                                // 로컬에 있는 인증서를 검출한다.
                                for (int i = 0; i < prefixes.length; ++i){
                                    // Both prefixes must have a count key, and every listed path
                                    // must resolve to bytes; otherwise the handler fails with the
                                    // generic error.
                                    String trustedRootCNT = props.getProperty(prefixes[i] + "CNT");
                                    if (trustedRootCNT == null){
                                        throw new Exception ("trustedRootCNT value in property is null.");
                                    }
                                    int cnt = Integer.parseInt(trustedRootCNT);
                                    for (int j = 0; j < cnt; ++j){
                                        String trustedRoot = props.getProperty(prefixes[i] + "." + j);
                                        byte[] cert = resourceStorage.getResource(trustedRoot);
                                        if (cert == null){
                                            throw new Exception ("TrustedRootCert is null. - " + trustedRoot);
                                        }
                                        localRoots.add(cert);
                                    }
                                }
                                // 최상위 인증서를 다운로드한다.
                                List downloadRoots = collectRootCerts();
                                // 로컬에 없는 새로운 인증서를 검출한다.
                                List result = new ArrayList();
                                // A downloaded entry counts as new only if its bytes equal none of
                                // the local roots; for example, if 5 are downloaded and 3 match,
                                // result holds 2.
                                for (int i = 0; i < downloadRoots.size(); ++i){
                                    CertEntry entry = (CertEntry )downloadRoots.get(i);
                                    boolean b = false;
                                    for (int j = 0; j < localRoots.size(); ++j){
                                        byte[] cert = (byte[] )localRoots.get(j);
                                        if (ByteUtil.equals(entry.certBytes, cert)){
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b){
                                        result.add(entry);
                                    }
                                }
                                // 새로운 인증서가 없다면 메시지를 표시한다.
                                if (result.size() == 0){
                                    controller.showMessageDialog(parentDialog, "업데이트할 최상위 인증서가 없습니다.", "최상위 인증서 설치", JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }
                                // The confirmation dialog is placed 45 pixels left of and 110
                                // pixels above the download button on screen, with its width fixed
                                // at 450 and its height taken from certDlg.
                                Point p = downloadButton.getLocationOnScreen();
                                JDialog d = controller.getJDialog(parentDialog, "최상위인증서 설치", true);
                                CertInstallDialog certDlg = new CertInstallDialog(d, p.x - 45, p.y - 110);
                                certDlg.setTrustedRoots(result);
                                certDlg.buildLayout();
                                d.setContentPane(certDlg);
                                d.setBounds(certDlg.getBounds());
                                d.setSize(450, d.getHeight());
                                d.setResizable(false);
                                // isConfirmed and getResult are read right after this call, so the
                                // code expects setVisible to return only after the user has closed
                                // the dialog.
                                d.setVisible(true);
                                // 최상위 인증서 설치를 결정하면, 설치하고 등록 정보를 수정한다.
                                if (certDlg.isConfirmed()){
                                    // A non-empty getResult string is treated as an error message
                                    // in both branches and is thrown into the generic error path.
                                    if (certDlg.getResult().length() != 0){
                                        throw new Exception(certDlg.getResult());
                                    }
                                    parentDialog.dispose();
                                    // 내부에 등록한다.
                                    String certPropPath = "/props/IssuerOidProps";
                                    // The properties are reloaded before appending, so indexes
                                    // continue from the stored counts.
                                    bProps = resourceStorage.getResource(certPropPath);
                                    props = new PropertyStore();
                                    props.load(bProps);
                                    String[] certPrefixes = new String[] { "trustedRoot", "GPKIRoot" };
                                    String npkiCNT = props.getProperty(certPrefixes[0] + "CNT");
                                    String gpkiCNT = props.getProperty(certPrefixes[1] + "CNT");
                                    if (npkiCNT == null || gpkiCNT == null){
                                        throw new Exception("trustedRootCNT in prop is null.");
                                    }
                                    int numOfNPKI = Integer.parseInt(npkiCNT);
                                    int numOfGPKI = Integer.parseInt(gpkiCNT);
                                    // 최상위 인증서를 등록한다.
                                    for (int i = 0; i < result.size(); ++i){
                                        CertEntry entry = (CertEntry )result.get(i);
                                        // The label serves both as the jar element path for the
                                        // bytes and as the property value, and storeId goes into
                                        // the matching .0 key.
                                        controller.setJarElement(entry.label, entry.certBytes);
                                        int gpkiKind = entry.getGpkiKind();
                                        int no = 0;
                                        if (gpkiKind == 1){ no = 1; }
                                        if (gpkiKind == 1){
                                            props.setProperty(certPrefixes[no] + "." + numOfGPKI, entry.label);
                                            props.setProperty(certPrefixes[no] + "." + numOfGPKI + ".0", entry.storeId);
                                            ++numOfGPKI;
                                        }
                                        else{
                                            props.setProperty(certPrefixes[no] + "." + numOfNPKI, entry.label);
                                            props.setProperty(certPrefixes[no] + "." + numOfNPKI + ".0", entry.storeId);
                                            ++numOfNPKI;
                                        }
                                    }
                                    props.setProperty(certPrefixes[0] + "CNT", String.valueOf(numOfNPKI));
                                    props.setProperty(certPrefixes[1] + "CNT", String.valueOf(numOfGPKI));
                                    bProps = props.toBytes();
                                    controller.removeJarElement(certPropPath);
                                    controller.setJarElement(certPropPath, bProps);
                                    // 설치한다.
                                    installCerts(result);
                                }
                                else{
                                    if (certDlg.getResult().length() != 0){
                                        throw new Exception(certDlg.getResult());
                                    }
                                }
                                // Reached only when no exception was thrown; the finally block
                                // closes the parent dialog in every case.
                                d.dispose();
                            }
                            catch(Exception e1){
                                e1.printStackTrace();
                                controller.showMessageDialog(parentDialog, "최상위 인증서 설치 중 오류가 발생했습니다.", "오류",JOptionPane.ERROR_MESSAGE);
                            }
                            finally{ // 다이얼로그를 닫는다.
                                parentDialog.dispose();
                            }
                        }
                    }
                );
            }
            panel.add(downloadButton, gridBagConstraints1);
            panel.add(localDescLabel, gridBagConstraints2);
            panel.add(networkDescLabel, gridBagConstraints4);
        }
        this.add(panel);
    }

    /**
     * Downloads every item of file type 4 as a jar and checks its signatures. It then reads the
     * IssuerOidProps carried in those jars and returns one CertEntry per listed root, all
     * trustedRoot entries before all GPKIRoot ones.
     */
    private List collectRootCerts() throws Exception{
        // 반환할 최상위 인증서 리스트를 만든다.
        Hashtable appletFiles = new Hashtable();
        List roots = new ArrayList();
        DownloadItems items = new DownloadItems();
        items.init();
        for(int i = 0; i < items.size(); ++i){
            // A new connection controller is made for each item, and its error message is used
            // when no stream comes back.
            JarURLConnAccessController controller = new JarURLConnAccessController();
            if (items.getFileType(i) == 4){
                InputStream is = controller.getInputStream(items.getURL(i));
                if(is == null)
                    throw new Exception(controller.getErrorMessage());
                
                byte[] buf;
                try{
                    // The whole jar is buffered in memory, sized by the reported content length,
                    // before it is parsed.
                    buf = CertificateHelper.readFully(is, controller.getContentLength());
                }
                finally{
                    is.close();
                }
                
                ByteArrayInputStream bis = new ByteArrayInputStream(buf);
                // Verification is turned on, so each entry's code signers become available once
                // that entry has been read to its end, which is why the read loop comes before the
                // signer check.
                JarInputStream jis = new JarInputStream(bis, true);
                
                byte[] p7Bytes = null;
                byte[] sigBytes = null;
                JarEntry entry = null;
                while((entry = jis.getNextJarEntry()) != null){
                    if(entry.isDirectory()){
                        continue;
                    }
                    
                    String entryName = entry.getName();
                    // The extension is everything after the first dot: "META-INF/X.RSA" gives
                    // "RSA", "a.b.cer" gives "b.cer", and a name with no dot gives the whole name.
                    String ext = entryName.substring(entryName.indexOf('.')+1);
                    // The only entries skipped are those whose extension is exactly "class"; all
                    // others are read in full.
                    if(ext.equalsIgnoreCase("RSA") || ext.equalsIgnoreCase("SF")
                        || !ext.equals("class")){
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] tmp = new byte[2048];
                        int read = 0;
                        while((read = jis.read(tmp, 0, tmp.length)) != -1)
                            bos.write(tmp, 0, read);
                        
                        buf = bos.toByteArray();
                        bos.close();
                        // RSA and SF entries are kept as the signature block and signature file;
                        // if several appear, the last one read wins.
                        if(ext.equalsIgnoreCase("RSA"))
                            p7Bytes = buf;
                        else if(ext.equalsIgnoreCase("SF"))
                            sigBytes = buf;
                        else{
                            // Every other kept entry must carry code signers that include one of
                            // this class's own signers, otherwise the whole download fails.
                            if(entry.getCodeSigners() == null || !isSignedByOwnSigner(entry.getCodeSigners()))
                                throw new Exception("Jar file is not trust.");
                        
                            appletFiles.put("/" + entry.getName(), buf);
                        }
                    }
                }
                
                jis.close();
                // A jar without both an RSA and an SF entry is rejected.
                if(p7Bytes == null || sigBytes == null)
                    throw new Exception("JAR file is not signed.");
                
                // Jar Verify
                java.security.cert.Certificate cert[] =
                    (java.security.cert.Certificate[])this.getClass().getSigners();
        
                if(cert == null)
                    throw new Exception("AppletLauncher is not signed.");
                
                // The signature block is parsed and verified against the SF bytes, and this
                // class's signer certificates are then looked up by encoded bytes among the
                // certificates it carries.
                SignedData sd = SignedData.getInstance(p7Bytes);
                
                try{
                    sd.verify(sigBytes);
                    boolean isTrust = false;
                    ArrayList list = sd.getCertificates();
                    for(int j = 0; j < cert.length; j++){
                        for(int k = 0; k < list.size(); k++){
                            X509Certificate c = (X509Certificate)list.get(k);
                            if(ByteUtil.equals(cert[j].getEncoded(), c.getEncoded())){
                                isTrust = true;
                                break;
                            }
                        }
                        
                        if(isTrust == false)
                            throw new Exception("Downloaded jar file is not trust.");
                    }
                }
                catch(Exception e1){
                    // Any failure inside, including from verify, is rethrown with the same
                    // untrusted-jar message.
                    e1.printStackTrace();
                    throw new Exception("Downloaded jar file is not trust.");
                }
            }
        }

        // JAR 파일을 읽어들이기 때문에 리소스의 프로퍼티 값을 사용하지 않고,
        // 서버에서 다운로드한 프로퍼티 값을 사용해야 한다.
        byte[] bProps = (byte[] )appletFiles.get("/props/IssuerOidProps");
        PropertyStore props = new PropertyStore();
        props.load(bProps);
        String[] prefixes = { "trustedRoot", "GPKIRoot" };
        // 최상위 인증서 리스트를 만든다.
        for (int i = 0; i < prefixes.length; ++i){
            String trustedRootCNT = props.getProperty(prefixes[i] + "CNT");
            if (trustedRootCNT == null){
                throw new Exception ("trustedRootCNT value in property is null.");
            }
            int cnt = Integer.parseInt(trustedRootCNT);
            for (int j = 0; j < cnt; ++j){
                String trustedRoot = props.getProperty(prefixes[i] + "." + j);
                // Each listed path must exist among the downloaded entries, or the whole download
                // fails.
                byte[] cert = (byte[] )appletFiles.get(trustedRoot);
                if (cert == null){
                    throw new Exception ("TrustedRootCert is null. - " + trustedRoot);
                }
                // The .0 value becomes storeId, which the download handler later writes back under
                // the same key form.
                String storeId = props.getProperty(prefixes[i] + "." + j + ".0");
                CertEntry entry = new CertEntry();
                entry.certBytes = cert;
                entry.label = trustedRoot;
                entry.storeId = storeId;
                roots.add(entry);
            }
        }
        
        // 최상위 인증서 리스트를 반환한다.
        return roots;
    }

    /**
     * Writes kind 0 entries as files into an OS-dependent directory under basePath, creating
     * missing folders unless a low-integrity folder is reported.
     */
    private void installCerts(List certs) throws Exception{
        String gpkiFloder = "KISA";
        StringBuffer buffer = new StringBuffer();
        
        String osName = System.getProperty("os.name");
        String userAccount = this.basePath;
        
        AccessControllerMap amap = AccessControllerMap.getInstance();
        String defaultHome = amap.getUserHome();
        // Solaris and Linux use basePath/NPKI/. Mac uses home/Library/Preferences/NPKI/ when
        // basePath equals the user home, and /Volumes/basePath/NPKI/ otherwise. Any other system
        // uses basePath/Program Files/NPKI/.
        if(osName.indexOf("Solaris") > -1 || osName.indexOf("Linux") > -1){
            buffer.append(userAccount).append(File.separator);
            buffer.append("NPKI").append(File.separator);
        }
        else if(osName.indexOf("Mac") > -1){

            if(userAccount.equals(defaultHome)){
                buffer.append(userAccount).append(File.separator);
                buffer.append("Library").append(File.separator);
                buffer.append("Preferences").append(File.separator);
            }
            else{
                buffer.append(File.separator); 
                buffer.append("Volumes").append(File.separator);
                buffer.append(userAccount).append(File.separator);
            }
            
            buffer.append("NPKI").append(File.separator);
        }
        else{
            buffer.append(userAccount).append(File.separator);
            buffer.append("Program Files").append(File.separator);
            buffer.append("NPKI").append(File.separator);
        }

        String jarBase = buffer.toString();

        // When hasLowIntegrityFolder returns true, creating and checking both directories is
        // skipped entirely.
        if(!PfxImporter.hasLowIntegrityFolder()){
            if(amap.getFileExist(jarBase) == false){
                amap.makeDir(jarBase);
            }
            
            if(amap.getIsDir(jarBase) == false){
                throw new Exception("Cannot create " + jarBase + " Directory to write certificate and privatekey");
            }
        }
        
        // The KISA subfolder is appended, so a Linux home of /home/u gives /home/u/NPKI/KISA/.
        buffer.append(gpkiFloder).append(File.separator);
        String baseDir = buffer.toString();

        if(!PfxImporter.hasLowIntegrityFolder()){
            if(amap.getFileExist(baseDir) == false){
                amap.makeDir(baseDir);
            }
            
            if(amap.getIsDir(baseDir) == false){
                throw new Exception("Cannot create " + baseDir + " Directory to write certificate and privatekey");
            }
        }

        AccessControllerMap controller = AccessControllerMap.getInstance();
        
        for(int i = 0; i < certs.size(); i++){
            CertEntry certEntry = (CertEntry )certs.get(i);
            int gpkiKind = certEntry.getGpkiKind();
            // 공인인증서만 저장한다
            if(gpkiKind != 0){
                continue;
            }
            
            String path = certEntry.label;
            // The file name is the text after the last '/' in the label, so
            // /cert/NPKI/KISA/root.der is saved as root.der.
            String cName = path.substring(path.lastIndexOf('/')+1);
            String certDir = baseDir + File.separator +cName;
            // Existing files are left untouched, so a root already on disk is never overwritten.
            if (!controller.getFileExist(certDir)){
                controller.writeToFile(certDir, certEntry.certBytes);
            }
        }
    }

    /**
     * Returns true as soon as the first certificate in any signer's path has the same encoding as
     * one of this class's signers. It returns false when the class is unsigned, when signers is
     * empty, or when nothing matches.
     */
    private boolean isSignedByOwnSigner(java.security.CodeSigner[] signers) throws Exception{
        Object[] own = this.getClass().getSigners();
        if(own == null)
            return false;
        for(int i = 0; i < signers.length; i++){
            byte[] enc = ((java.security.cert.Certificate)signers[i].getSignerCertPath().getCertificates().get(0)).getEncoded();
            for(int j = 0; j < own.length; j++){
                if(ByteUtil.equals(enc, ((java.security.cert.Certificate)own[j]).getEncoded()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Walks up the parents of the parent dialog's content pane until it reaches a Frame, and
     * returns null if none is found.
     */
    private Frame findParentFrame() {
        Container temp = parentDialog.getContentPane();
        while(temp != null && !(temp instanceof Frame))
            temp = temp.getParent();
        
        return (Frame )temp;
    }

}
