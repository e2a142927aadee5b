/*
 * Builds lists of issuer certificates for display, turns them into display names and validity
 * messages, and finds an issuer's CA directory path. The two list methods load the IssuerOidProps
 * resource, read a count per category, then parse each numbered entry as a certificate resource
 * through loadCertificate. findCaDirectoryPath first checks the ca_env_info resource for a
 * configured issuer DN and otherwise derives the path from the certificate's first CRL
 * distribution point. Every failure reaches callers as the original Throwable through sneakyThrow.
 */
package com.soltato.ui.certificate;

import com.soltato.exception.DSSecurityException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * 자주 사용하는 인증서 유틸 클래스
 * <p>사용자 ui디스플레이 작업 시 사용
 */
public final class CertificateIssuerUtil {
    /**
     * Replaced by a freshly loaded Properties on every call to either list method, so it holds
     * whatever the last call read.
     */
    private Properties issuerProps;

    private X509Certificate loadCertificate(String name) {
        // The property value is passed as a resource name to PfxImporter, and the raw bytes it
        // returns are parsed into a certificate.
        byte[] rawCert = PfxImporter.loadResourceBytes(name);
        return X509Certificate.getInstance(rawCert);
    }

    /**
     * IssuerOidProps에 설정된 trustedRoot, trustedCA, privateRoot, GPKIRoot 인증서를 모두 반환
     * @return 발급받을 수 있는 인증서
     * @throws IOException Properties Load() 함수 처리시 발생
     */
    public final ArrayList getTrustedIssuerCerts() {
        try {
            ResourceStorage storage = ResourceStorage.getInstance();
            // A new Properties object is built on each call, so edits to the resource are picked
            // up without restarting.
            issuerProps = new Properties();
            try (InputStream is = storage.getResourceAsStream("/props/IssuerOidProps")) {
                issuerProps.load(is);
            }

            ArrayList<X509Certificate> result = new ArrayList<X509Certificate>();

            // All four count keys must be present and numeric; a missing key gives null to
            // parseInt, whose NumberFormatException is rethrown. For example, trustedRootCNT=2
            // reads trustedRoot.0 and trustedRoot.1.
            int rootCnt = Integer.parseInt(issuerProps.getProperty("trustedRootCNT"));
            int caCnt = Integer.parseInt(issuerProps.getProperty("trustedCACNT"));
            int priRootCnt = Integer.parseInt(issuerProps.getProperty("privateRootCNT"));
            int gpkiCnt = Integer.parseInt(issuerProps.getProperty("GPKIRootCNT"));

            //rootCert.add 작업
            for (int j = 0; j < rootCnt; j++) {
                String filePath = issuerProps.getProperty("trustedRoot." + j);
                X509Certificate x509Cert = loadCertificate(filePath);
                result.add(x509Cert);
            }

            //CaCert.add 작업
            for (int j = 0; j < caCnt; j++) {
                String filePath = issuerProps.getProperty("trustedCA." + j);
                X509Certificate x509Cert = loadCertificate(filePath);
                result.add(x509Cert);
            }

            // Result order is trusted roots, trusted CAs, private roots, then GPKI roots. Callers
            // index into this list, for example through getValidityMessage.
            for (int j = 0; j < priRootCnt; j++) {
                String filePath = issuerProps.getProperty("privateRoot." + j);
                X509Certificate x509Cert = loadCertificate(filePath);
                result.add(x509Cert);
            }

            //GPKIRoot.add 작업
            for (int j = 0; j < gpkiCnt; j++) {
                String filePath = issuerProps.getProperty("GPKIRoot." + j);
                X509Certificate x509Cert = loadCertificate(filePath);
                result.add(x509Cert);
            }

            return result;
        } catch (Throwable e) {
            // Rethrows the caught Throwable itself, including a checked IOException from loading,
            // without wrapping it.
            throw sneakyThrow(e);
        }
    }

    /**
     * trustedRoot + GPKIRoot 인증서를 반환
     * @return 발급받은 ca의 인증서
     * @throws IOException
     */
    public final ArrayList getTrustedAndGpkiIssuerCerts() {
        try {
            ResourceStorage storage = ResourceStorage.getInstance();
            issuerProps = new Properties();
            try (InputStream is = storage.getResourceAsStream("/props/IssuerOidProps")) {
                issuerProps.load(is);
            }

            ArrayList<X509Certificate> result = new ArrayList<X509Certificate>();

            // Only these two counts are read, so the trustedCA and privateRoot keys need not exist
            // for this method.
            int rootCnt = Integer.parseInt(issuerProps.getProperty("trustedRootCNT"));
            int gpkiCnt = Integer.parseInt(issuerProps.getProperty("GPKIRootCNT"));

            //rootCert.add 작업
            for (int j = 0; j < rootCnt; j++) {
                String filePath = issuerProps.getProperty("trustedRoot." + j);
                X509Certificate x509Cert = loadCertificate(filePath);
                result.add(x509Cert);
            }

            for (int j = 0; j < gpkiCnt; j++) {
                String filePath = issuerProps.getProperty("GPKIRoot." + j);
                X509Certificate x509Cert = loadCertificate(filePath);
                result.add(x509Cert);
            }
            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * getTrusted메소드 등을 통해 불러온 인증서로부터 표시할 이름을 생성한다.
     * @param cert 표시할 인증서
     * @return 표시할 이름
     */
    public static String[] getIssuerNames(ArrayList cert) {
        // The array lines up with the list by index, so entry i names certificate i.
        String[] result = new String[cert.size()];
        for (int i = 0; i < cert.size(); i++) {
            // Each element must be an X509Certificate or the cast throws ClassCastException.
            result[i] = CertificateDisplay.getSubjectCommonName((X509Certificate) cert.get(i));
        }
        return result;
    }

    /**
     * 유효한 인증서인지 검증하는 메소드 (인증서의 유효기간 검증)
     * @param cert 유효한 인증서 인지 판단할 인증서
     * @return 유효한 인증서인지 판단하는 메시지
     */
    public static String getValidityMessage(ArrayList cert, int idx) {
        // idx must be a valid index into the list.
        X509Certificate x509Cert = (X509Certificate) cert.get(idx);
        String certValidateMessage = "";

        try {
            x509Cert.checkValidity();
            certValidateMessage = StringValueMng.getMessage("verifyActionString1");
        } catch (Exception e) {
            // Any exception from checkValidity selects the second message, whatever its cause.
            certValidateMessage = StringValueMng.getMessage("verifyActionString2");
        }
        return certValidateMessage;
    }

    public static String findCaDirectoryPath(X509Certificate cert) {
        try {
            ResourceStorage storage = ResourceStorage.getInstance();

            Properties prop = new Properties();
            try (InputStream is = storage.getResourceAsStream("/props/ca_env_info")) {
                prop.load(is);
            }
            // Entries here are numbered from 1 to ca.count, unlike the 0-based entries in
            // IssuerOidProps.
            int count = Integer.parseInt(prop.getProperty("ca.count"));
            String conf_dn = null;
            for (int i = 1; i < count + 1; i++) {
                conf_dn = prop.getProperty("ca" + i + ".dn");
                System.out.println("conf dn [" + i + "] : " + conf_dn);
                // Both DNs are upper-cased, so the match ignores case. An issuer "CN=CA1,O=Org"
                // matches a configured "cn=ca1,o=org", and the method returns the directory plus
                // "/" plus the configured DN.
                if (cert.getIssuerDN().getName().toUpperCase().equals(conf_dn.toUpperCase()) ) {
                    String url = prop.getProperty("ca" + i + ".directory");
                    System.out.println("URL : " + url);
                    return url + "/" + conf_dn;
                }
            }

            String cdpString = null;
            String result = null;
            // Fallback when no configured DN matches: the first general name of the first CRL
            // distribution point.
            cdpString = ((X509GeneralName) cert.getCRLDistributionPoints().getDistributionPoint(0).get(0)).getStringName();

            // Cuts the name at the first "cn=", or at the first "ou=" if there is no "cn=",
            // ignoring case. For example, "abc/cn=crl1,o=x" becomes "abc/".
            int index = cdpString.toLowerCase().indexOf("cn=") > -1 ? cdpString.toLowerCase().indexOf("cn=") : cdpString.toLowerCase().indexOf("ou=");
            if (index != -1) {
                result = cdpString.substring(0, index);
            } else {
                result = cdpString;
            }

            // Adds a "/" only when the prefix does not already end with one. An empty prefix also
            // counts as ending with "/", because -1 equals length minus 1, so the issuer DN is
            // appended directly.
            if (result.lastIndexOf("/") == result.length() - 1) {
                result = result + cert.getIssuerDN().getName();
            } else {
                result = result + "/" + cert.getIssuerDN().getName();
            }

            if (result == null || result.length() == 0) {
                throw new DSSecurityException(7, "certValidateFaile.LDAP", new String[]{"CA LDAP Point is not found"});
            }

            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * checked exception을 선언 없이 그대로 다시 던진다.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type is never produced. It only lets callers write "throw sneakyThrow(e)" so
        // the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
