/*
 * Imports a PKCS#12 file. tranx2CertBag opens it with the password and picks the first certificate
 * whose key usage has bit 0 or 1. It re-encrypts the matching private key as PKCS#8 under the same
 * password and stores the pair in a CertBag. Static helpers read resource files or files granted
 * by the access controller into byte arrays through readStreamFully, parse a certificate from a
 * resource, and test for a Windows LocalLow folder.
 */
package com.soltato.ui.certificate;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.accesscontroller.FileAccessController;
import com.soltato.accesscontroller.UserHomePropertyAccessController;
import com.soltato.certstorage.CertBag;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PfxImporter {

    private byte[] pfxData;
    private String password;

    private byte[] cert;
    private byte[] encPriKey;

    private CertBag    certBag;

    public PfxImporter(byte[] pfxData, String password){
        this.pfxData = pfxData;
        this.password = password;
    }

    /**
     * PFX 에서 서명용 인증서와 개인키를 찾아 CertBag 에 담는다.
     * @return int
     *         <li> 1 = Success
     *         <li> -1 = Fail
     */
    final public int tranx2CertBag(){
        X509Certificate cert = null;
        PKCS8PrivateKeyInfo priKey = null;
        int result = -1;
        PKCS12 pfx = new PKCS12(password);
        pfx.importPFX(pfxData);
        ArrayList certs = pfx.getCerts();
        ArrayList priKeys = pfx.getPriKeys();
        // Certificates and private keys are paired by index, so priKeys must hold the matching key
        // at each certificate's position.
        for(int i=0; i<certs.size(); i++){
            cert = (X509Certificate)certs.get(i);
            priKeys.get(i);
            boolean [] keyUsage = cert.getKeyUsage();
            if(!keyUsage[0] && !keyUsage[1]){ // 서명용(unReapudation or digitalSig 가 아니면)
                continue;
            }

            // A null password gives -1. Either way the loop stops after the first signing
            // certificate; if there is none, the result stays -1 and the bag stays null.
            if(cert != null && password != null){
                this.cert = cert.getEncoded();
                priKey = (PKCS8PrivateKeyInfo)priKeys.get(i);
                // The key is stored encrypted under the PFX password, so that same password is
                // needed to decrypt it from the bag.
                this.encPriKey = new PKCS8(password).encrypt(priKey);
                priKey.getPrivateKey();
                this.certBag = new CertBag();
                X509Certificate tmpCert = null;
                try { tmpCert = X509Certificate.getInstance(this.cert); } catch(Exception e) { e.printStackTrace(); }
                boolean[] keyUsages = null;
                try { keyUsages = tmpCert.getKeyUsage(); } catch(Exception e) { e.printStackTrace(); }
                // Bit 2 is tested first, so a signing certificate that also allows keyEncipherment
                // lands in the key-management slots.
                if (keyUsages[2]) {
                    this.certBag.setKMCert(this.cert);
                    this.certBag.setKMEncPriKey(this.encPriKey);
                } else if (keyUsages[0] || keyUsages[1]) {
                    this.certBag.setSignCert(this.cert);
                    this.certBag.setSignEncPriKey(this.encPriKey);
                }
                result = 1;
            } else {
                result = -1;
            }
            break; // 서명용 한개만 처리
        }

        Log.println(this, "=======================+"+result);
        Log.println(this, "PKCS12 tranx2CertBag end!");
        return result;
    }

    public final CertBag getCertBag(){
        return certBag;
    }

    public PfxImporter() {
        super();
    }

    public static byte[] loadResourceBytes(String fileNm) {
        try {
            ResourceStorage rs = ResourceStorage.getInstance();
            Log.println("FileAccessControlUtil", "path : " + fileNm);
            InputStream is = rs.getResourceAsStream(fileNm);

            // The length that available() reports sets the array size, and readStreamFully then
            // reads exactly that many bytes.
            int totalLen = is.available();
            return readStreamFully(is, totalLen);
        } catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Opens the file through the access controller map and reads it whole, sizing it with
     * available(). Checked exceptions pass through sneakyThrow unchanged.
     */
    public static byte[] readAccessFileBytes(String fileInfo) {
        try {
            AccessControllerMap acmp = AccessControllerMapHandler.getInstance().getAccessControllerMap();
            FileInputStream fis = acmp.getFileInputStream(fileInfo);

            return readStreamFully(fis, fis.available());
        } catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Reads until exactly totalLen bytes are filled and always closes the stream, ignoring close
     * errors. Each further read asks for the bytes still missing, and an early end of stream throws.
     */
    public static byte[] readStreamFully(InputStream is, int totalLen) throws IOException {
        byte[] streamBytes = new byte[totalLen];
        int len = 0;
        int readedLen = totalLen;

        try {
            while(len < totalLen) {
                // For example, with totalLen 10, a first read of 6 leaves readedLen at 4, so the
                // next read fills offsets 6 to 9. A totalLen of 0 skips the loop and returns an
                // empty array.
                int n = is.read(streamBytes, len, readedLen);
                if(n < 0) { throw new EOFException(); }
                len += n;
                readedLen = totalLen - len;
            }
        } finally {
            try { if(is != null) { is.close(); } }
            catch(Exception e) { }
        }

        return streamBytes;
    }


    public static X509Certificate loadCertificate(Object o, String fileNm) {
        byte[] certBytes = loadResourceBytes(fileNm);
        return X509Certificate.getInstance(certBytes);
    }

    public static boolean hasLowIntegrityFolder() {
        // Only an os.name containing "windows" is checked for a LocalLow folder under the user
        // home, using backslash separators. Other systems, and any error during the check, give
        // false.
        String strOsName = System.getProperty("os.name").toLowerCase();
        String strHomeDir = UserHomePropertyAccessController.getUserHome();
        if((strOsName.indexOf("windows") > -1)){
            try{
                return FileAccessController.getFileExistII(strHomeDir + "\\appdata\\locallow");
            }
            catch(Exception e){
                return false;
            }
        }
        return false;
    }

    // 검사 예외를 throws 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because the cast is erased, the throwable is rethrown unchanged, and the method never
        // returns normally.
        throw (T) thrown;
    }

}
