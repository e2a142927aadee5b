/*
 * Receives a certificate and private key through a JUBIKey transfer and stores them in the CertBag
 * slot that the certificate's key usage selects. importFromJubiKey configures a JUBIKey interface
 * from "name:value" strings, runs tranx2PC, and reads back the certificate and the key. getCertBag
 * returns the bag made by the last call that received both values, or null before any such call.
 */
package com.soltato.ui.certificate;

import com.soltato.JUBIKey.JUBIKeyInterface;
import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;

import java.io.IOException;
import java.util.List;

import javax.swing.JDialog;

public final class JUBIKeyImporter {

    private byte[] cert;
    private byte[] key;
    private CertBag    certBag;

    /**
     * @param parentDlg
     *             JUBIKey 화면의 부모 다이얼로그
     * @param authMngInfo
     *            "이름:값" 형식의 JUBIKey 파라미터 목록
     * @return int
     *             <li> 1 = Success
     *             <li>-1 = Fail
     */
    final public int importFromJubiKey(JDialog parentDlg, List authMngInfo){
        Log.println(this, "processInfovine start!");
        AccessControllerMap acp = AccessControllerMap.getInstance();
        Log.println(this, "getJUBIKeyInterface! p");
        JUBIKeyInterface jubiki = null;
        // An interface already held by the access controller map is reused. Otherwise a new one is
        // made for this call only and is not stored back.
        if(acp.getJUBIKeyInterface() == null){
            Log.println(this, "JUBIKeyInterface 생성전!");
            jubiki = new JUBIKeyInterface();
            Log.println(this, "JUBIKeyInterface 생성후!"+jubiki.toString());
            
        }
        else{
            Log.println(this, "JUBIKeyInterface 생성전!");
            jubiki = acp.getJUBIKeyInterface();
            Log.println(this, "JUBIKeyInterface 생성후!"+jubiki.toString());
        }
        Log.println(this, jubiki.getClass().getCanonicalName());
        for(int i=0; i<authMngInfo.size(); i++){
            // Each entry is split at its first colon, so "a:b:c" sets a to "b:c". An entry with no
            // colon makes substring throw.
            String key = ((String)authMngInfo.get(i)).substring(0, ((String)authMngInfo.get(i)).indexOf(":"));
            String value = ((String)authMngInfo.get(i)).substring(((String)authMngInfo.get(i)).indexOf(":")+1);
            Log.println(this, "setUBIKeyParam :"+key+": "+value);
            jubiki.setUBIKeyParam(key, value);
        }
        jubiki.setParentDlg(parentDlg);
        Log.println(this, "tranx2PC start!");
        jubiki.tranx2PC();
        byte[] certSex = jubiki.getCert();
        byte[] privSex = jubiki.getKey();
        int result = -1;
        // Both values must arrive; if either is missing the result is -1 and certBag is left as it
        // was.
        if(certSex != null && privSex != null){
            Parameters.getInstance();
            try { X509Certificate.getInstance(certSex); } catch(Exception e) { }
            result = 1;
            this.cert = certSex;
            this.key = privSex;

            this.certBag = new CertBag();
            X509Certificate tmpCert = null;
            try { tmpCert = X509Certificate.getInstance(this.cert); } catch(Exception e) { e.printStackTrace(); }
            boolean[] keyUsages = null;
            try { keyUsages = tmpCert.getKeyUsage(); } catch(Exception e) { e.printStackTrace(); }
            // When there is no key usage, or the certificate failed to parse, the result is -1
            // while the new empty bag stays in place.
            if (keyUsages == null) {
                result = -1;
            } else if (keyUsages[2]) {
                this.certBag.setKMCert(this.cert);
                this.certBag.setKMEncPriKey(this.key);
            } else if (keyUsages[0] || keyUsages[1]) {
                this.certBag.setSignCert(this.cert);
                this.certBag.setSignEncPriKey(this.key);
            }
        } else {
            result = -1;
        }
        
        Log.println(this, "=======================+"+result);
        Log.println(this, "tranx2PC end!");
        return result;
    }

    public final CertBag getCertBag(){
        return certBag;
    }
}
