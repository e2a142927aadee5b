/*
 * Carries out certificate work for the user interface: verifying identity, reading keys, changing
 * key passwords, copying and deleting certificates, importing PFX data into file stores or PKCS#11
 * tokens, and writing CA certificates. File-store operations pick a CertBag out of a CertStoreList
 * using an index array from the caller. The instance methods loadPkcs11Certificate and
 * deleteCertificateFromToken share the selected token and object through instance fields, so the
 * load has to happen before the delete. Display helpers delegate to CertificateDisplay with the
 * issuer properties loaded by the constructor. Most methods turn failures into localized messages
 * and rethrow them through sneakyThrow.
 */
package com.soltato.ui.certificate;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.CertStore;
import com.soltato.certstorage.CertStoreList;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.certstorage.pkcs11.PKCS11ObjectId;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.support.CertificateHelper;

import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Properties;

/**
 *
 * 사용자 ui에서의 인증서 관련 작업 등등을 담당하는 클래스
 */

public final class CertificateManager {
    /**
     * This field is static but only assigned in the constructor. getIssuerDisplayName,
     * getPolicyName and writeCaCertificate pass null to CertificateDisplay until a
     * CertificateManager has been created, and each new instance reloads it.
     */
    private static Properties issuerProps;
    /**
     * Set by loadPkcs11Certificate together with objectIds and objectId;
     * deleteCertificateFromToken uses these values.
     */
    private PKCS11Wrapper pkcs11Wrapper;
    private ArrayList objectIds;
    private PKCS11ObjectId objectId;

    public CertificateManager() {
        try {
            ResourceStorage storage = ResourceStorage.getInstance();
            // Replaces the shared static properties on every construction; a load failure is
            // rethrown unchanged.
            issuerProps = new Properties();
            try (InputStream is = storage.getResourceAsStream("/props/IssuerOidProps")) {
                issuerProps.load(is);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static PrivateKey getSignPrivateKey(CertBag certBag, String pwd) throws InvalidKeyException {
        try {
            // The key is decrypted twice with the same password, once for the null check and once
            // for the return value. A null key becomes InvalidKeyException, which the catch
            // rethrows as is.
            if (certBag.getSignKey(pwd) == null) throw new InvalidKeyException();
            return certBag.getSignKey(pwd);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void verifySignCertVid(CertBag certBag, String name, String random) {
        //인증서 불러오기 및 패스워드/인증서 검증
        try {
            // Does nothing when the bag has no signing certificate.
            if (certBag.getSignCert() != null) {
                X509Certificate x509Cert = certBag.getSignCert();
                // The caller's random value goes through certBag.getRandom before verification.
                // Any verification exception propagates unchanged.
                x509Cert.verifyVID(name, certBag.getRandom((random)));
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public static void verifyCertVid(PKCS11CertBag certBag, String name) {
        //certBag의 X509Certificate를 꺼낸다
        X509Certificate x509Cert = certBag.getX509Certificate();

        try {
            // Unlike verifySignCertVid, the random value comes from the token bag itself rather
            // than from the caller.
            x509Cert.verifyVID(name, certBag.getRandom());
        } catch (Exception e) {
            //유효하지 않는 경우 예외를 발생함
            throw e;
        }
    }

    public static String getIssuerDisplayName(X509Certificate x509Cert) {
        return CertificateDisplay.getIssuerDisplayName(issuerProps, x509Cert);
    }

    private static String getIssuerOrganization(X509Certificate x509Cert) {
        String dn = x509Cert.getIssuerDN().getName();
        // Takes the text between the first lowercase "o=" and the last comma of the issuer DN. For
        // example, "cn=CA1,o=Org,c=KR" gives "Org".
        dn = dn.substring(dn.indexOf("o=") + "o=".length(), dn.lastIndexOf(","));
        String oid = x509Cert.getCertificatePolicies().getPolicyIdentifier(0);
        // If the first policy OID contains this prefix, the result is "gpki" whatever the DN
        // holds.
        if (oid.indexOf("1.2.410.100001") > -1) dn = "gpki";

        return dn;
    }

    public static String getStartDate(X509Certificate x509Cert) {
        return CertificateDisplay.getStartDate(x509Cert);
    }

    public static String getExpirationDate(X509Certificate x509Cert) {
        return CertificateDisplay.getExpirationDate(x509Cert);
    }

    public static String getPolicyName(X509Certificate x509Cert) {
        // Uses the static issuerProps, so its result depends on the properties loaded by the most
        // recent constructor call.
        return CertificateDisplay.getPolicyName(issuerProps, x509Cert);
    }

    public static void writeKeyFiles(CertBag certBag, String oldpass, String newpass) {
        try {
            try {
                //서명용 키스토어 파일 생성
                if (certBag.getByteSignEncPriKey() != null) {
                    AccessControllerMap map = AccessControllerMap.getInstance();
                    PKCS8PrivateKeyInfo signKey = certBag.getSignKeyInfo(oldpass);
                    PKCS8 pkcs8 = new PKCS8(newpass);

                    String oids = certBag.getSignCert().getCertificatePolicies().getPolicyIdentifier(0);
                    int keylen = certBag.getSignCert().getSubjectPublicKeyInfo().getKeySize();
                    // Only 2048-bit keys get an explicit PBES2 cipher; other sizes keep the PKCS8
                    // default. The longer OID prefix is checked first because any OID containing
                    // it also contains the shorter one. It maps to SEED, the shorter prefix maps
                    // to ARIA, and every other OID maps to SEED.
                    if (keylen == 2048) {
                        if (oids.indexOf("1.2.410.100001.5") > -1) {
                            pkcs8.setPBES2Algorithm("SEED/CBC");
                        } else if (oids.indexOf("1.2.410.100001") > -1) {
                            pkcs8.setPBES2Algorithm("ARIA/CBC");
                        } else {
                            pkcs8.setPBES2Algorithm("SEED/CBC");
                        }
                    }
                    byte[] pkcs8PriKey = pkcs8.encrypt(signKey);
                    map.writeToFile(certBag.getSignPriKeyFilePath(), pkcs8PriKey);
                }
                //암호용 키스토어 파일 생성
                if (certBag.getKMEncPriKey() != null) {
                    AccessControllerMap map = AccessControllerMap.getInstance();
                    PKCS8PrivateKeyInfo kmKey = certBag.getKMKeyInfo(oldpass);
                    PKCS8 pkcs8 = new PKCS8(newpass);
                    String oids = certBag.getKMCert().getCertificatePolicies().getPolicyIdentifier(0);

                    int keylen = certBag.getKMCert().getSubjectPublicKeyInfo().getKeySize();
                    // Uses the same cipher choice as the signing key, based on the KM
                    // certificate's own policy OID and key size.
                    if (keylen == 2048) {
                        if (oids.indexOf("1.2.410.100001.5") > -1) {
                            pkcs8.setPBES2Algorithm("SEED/CBC");
                        } else if (oids.indexOf("1.2.410.100001") > -1) {
                            pkcs8.setPBES2Algorithm("ARIA/CBC");
                        } else {
                            pkcs8.setPBES2Algorithm("SEED/CBC");
                        }
                    }
                    byte[] pkcs8PriKey = pkcs8.encrypt(kmKey);
                    map.writeToFile(certBag.getKMPriKeyFilePath(), pkcs8PriKey);
                }
            } catch (Exception e) {
                // The stack trace is printed and every cause is replaced by one generic
                // password-change failure message.
                e.printStackTrace();
                throw new Exception("비밀번호 변경에 실패하였습니다.");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static X509Certificate getCertificateFromStore(CertStoreList store, Object[] data) {
        try {
            // data[0] is the bag index. data[1] set to 1 picks the signing certificate and 2 picks
            // the KM certificate; for example {4, 2} gives bag 4's KM certificate. Any other value
            // throws.
            CertBag certBag = store.getCertBag(((Integer) data[0]).intValue());
            X509Certificate cert = null;
            if (((Integer) data[1]).intValue() == 1) {
                cert = certBag.getSignCert();
            } else if (((Integer) data[1]).intValue() == 2) {
                cert = certBag.getKMCert();
            } else {
                throw new Exception("지원하지 않는 인증서 입니다.");
            }
            return cert;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    public final X509Certificate loadPkcs11Certificate(PKCS11Wrapper wrapper, int idx) {

        // Saves the wrapper and the chosen object id so that a later deleteCertificateFromToken
        // acts on the same entry.
        this.pkcs11Wrapper = wrapper;

        objectIds = this.pkcs11Wrapper.getObjectIds();        // 그냥 목록 뽑기

        objectId = (PKCS11ObjectId) objectIds.get(idx);    // 사용자가 선택한 항목
        X509Certificate x509Cert = this.pkcs11Wrapper.readCertificate(objectId);            // 해당 항목의 인증서를 읽어온다

        return x509Cert;
    }

    public final void deleteCertificateFromToken(String password) {
        // If login throws, no logout runs, because the try only starts after a successful login.
        // After login, logout runs even when deletion fails.
        pkcs11Wrapper.login(password);
        try {
            pkcs11Wrapper.deleteCertAndPriKey(objectId);
        } finally {
            pkcs11Wrapper.logout();
        }
    }

    public static void deleteCertificates(CertStoreList store, Object[] obj, boolean isAll) {
        // With isAll set, 3 is passed as the type instead of obj[1]; obj[1] is only read when
        // isAll is false.
        if (isAll) store.deleteCert(((Integer) obj[0]).intValue(), 3);
        else store.deleteCert(((Integer) obj[0]).intValue(), ((Integer) obj[1]).intValue());
    }


    public final String[] writeCaCertificate(String ldapServer, X509Certificate x509Cert) {
        // The store type comes from the certificate policy, and the directory name comes from the
        // issuer properties.
        int certType = CertificateHelper.getPolicyType(x509Cert);
        CertStore cstore = new CertStore(certType,
                0,
                0,
                ldapServer,
                CertificateDisplay.getDirectoryName(issuerProps, x509Cert),
                x509Cert);
        cstore.writeCACert();

        return cstore.getWrittenPath();
    }

    public final String[] writeCertificatesFromStore(boolean isPFX, String parentPath, CertStoreList store, Object[] data, String password) {
        try {
            try {
                CertBag certBag = null;

                certBag = store.getCertBag(((Integer) data[0]).intValue());

                ArrayList certs = new ArrayList();
                ArrayList priKeys = new ArrayList();

                X509Certificate signCert = null;
                X509Certificate kmCert = null;
                X509Certificate x509Cert = null;

                // The signing certificate is checked before the KM certificate, so x509Cert ends
                // up as the KM certificate when both exist. That certificate sets the policy type
                // and the organization folder. A key is added only when it is not null, so priKeys
                // can be shorter than certs.
                if (certBag.getSignCertFilePath() != null) {
                    signCert = certBag.getSignCert();
                    if (signCert != null) x509Cert = signCert;
                    PKCS8PrivateKeyInfo signPriKey = null;
                    if (signCert != null) {
                        certs.add(x509Cert);
                        signPriKey = certBag.getSignKeyInfo(password);
                        if (signPriKey != null) priKeys.add(signPriKey);
                    }
                }
                if (certBag.getKMCertFilePath() != null) {
                    kmCert = certBag.getKMCert();
                    if (kmCert != null) x509Cert = kmCert;
                    PKCS8PrivateKeyInfo kmPriKey = null;
                    if (kmCert != null) {
                        certs.add(x509Cert);
                        kmPriKey = certBag.getKMKeyInfo(password);
                        if (kmPriKey != null) priKeys.add(kmPriKey);
                    }
                }
                if (signCert == null && kmCert == null) {
                    // This message contains no "Not Support Certificate", so the catch below
                    // replaces it with the generic copy failure.
                    throw new Exception("인증서 복사하기 실패 - 복사할 인증서가 없습니다.");
                }

                int certType = CertificateHelper.getPolicyType(x509Cert);

                CertStore cstore;
                // PFX output uses type 0, mode 1 and no organization. Otherwise the store uses the
                // policy type, mode 0 and the issuer organization as its folder.
                if (isPFX) {
                    cstore = new CertStore(0,
                            1,
                            0,
                            parentPath,
                            null,
                            password,
                            certs,
                            priKeys);
                } else {
                    cstore = new CertStore(certType,
                            0,
                            0,
                            parentPath,
                            getIssuerOrganization(x509Cert),
                            password,
                            certs,
                            priKeys);
                }
                cstore.write();
                return cstore.getWrittenPath();
            } catch (Exception e) {
                e.printStackTrace();
                // A message containing "Not Support Certificate" maps to the
                // unsupported-certificate text; every other failure maps to the generic copy
                // failure.
                if (e.getMessage().indexOf("Not Support Certificate") > -1)
                    throw new Exception(" 지원하지 않은 인증서 입니다.");
                throw new Exception("인증서 복사를 실패하였습니다.");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final void importPfxCertificates(boolean isPFX, String parentPath, byte[] pfxBytes, String password) {
        try {
            // PFX parsing happens outside the inner try, so a wrong password or bad data
            // propagates without the message translation below.
            PKCS12 pkcs12 = new PKCS12(password);
            pkcs12.importPFX(pfxBytes);
            ArrayList cert = pkcs12.getCerts();
            ArrayList priKeys = pkcs12.getPriKeys();

            CertStore cstore = null;
            try {
                // An empty certificate list throws here, and the catch turns that into the "no
                // certificate in the pfx file" message. The PFX password also becomes the store
                // password.
                X509Certificate x509Cert = (X509Certificate) cert.get(0);

                if (isPFX) {
                    cstore = new CertStore(0,
                            1,
                            0,
                            parentPath,
                            null,
                            password,
                            cert,
                            priKeys);
                } else {
                    int certType = CertificateHelper.getPolicyType(x509Cert);

                    cstore = new CertStore(certType,
                            0,
                            0,
                            parentPath,
                            getIssuerOrganization(x509Cert),
                            password,
                            cert,
                            priKeys);
                }
                cstore.write();
            } catch (Exception e) {
                e.printStackTrace();
                if (e.getMessage().indexOf("Not Support Certificate") > -1)
                    throw new Exception("가져오기를 지원하지 않은 인증서 입니다.");
                else throw new Exception("pfx 파일안에 인증서가 없습니다.");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Certificate i is written together with key i, so both lists must line up by index. Logout
     * runs after login whether or not the writes succeed.
     */
    public static void importPfxToToken(String libraryPath, String slotDescription, String pin, byte[] pfxBytes, String password, Long slotId) {

        // Uses the shared PKCS11Wrapper from the access controller map. Parameters are set and the
        // session opened before login, and a failed login skips the logout.
        AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
        PKCS11Wrapper storage = (PKCS11Wrapper) map.getPKCS11Wrapper();
        storage.setParams(libraryPath, slotDescription);
        storage.openSession(slotId);
        storage.login(pin);
        try {
            PKCS12 pkcs12 = new PKCS12(password);
            pkcs12.importPFX(pfxBytes);
            ArrayList cert = pkcs12.getCerts();
            ArrayList priKeys = pkcs12.getPriKeys();

            for (int i = 0; i < cert.size(); i++) {
                storage.writeCertAndPriKey((X509Certificate) cert.get(i), (PKCS8PrivateKeyInfo) priKeys.get(i));
            }
        } finally {
            storage.logout();
        }
    }

    public static String getCertificateSha1(X509Certificate x509Cert) {
        // Returns the SHA1 digest as formatted by CertificateDisplay.
        return CertificateDisplay.getCertificateDigest("SHA1", x509Cert);
    }

    /**
     * checked exception을 선언 없이 그대로 다시 던진다.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same as CertificateIssuerUtil.sneakyThrow: the cast is erased, so the original object is
        // thrown.
        throw (T) thrown;
    }
}
