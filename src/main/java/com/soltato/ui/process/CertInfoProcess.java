/*
 * Turns an X509Certificate into display data for a certificate UI. It picks icon resource paths
 * from the key-usage bits, the validity period and stored verification results, and builds text
 * for names, policies, key usage, extensions, hashes and dates. Every method is static and keeps
 * no state of its own; the only shared state read is CertVerifyProcess.verifyResult, in
 * getCertImageString. Image selection flows getCertImageString → getKeyUsageImage or
 * getKeyUsageImage1, and the former consults isNotAfterDate. Most text builders catch their own
 * exceptions and return null, "" or 0, so callers must handle those; the DN-name helpers and
 * getKeyUsageStringKR throw instead.
 */
package com.soltato.ui.process;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.util.HexDump;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509CertificatePolicies;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.logger.Log;
import com.soltato.magicxsign.logger.ErrLog;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.ImageIcon;

/**
 * Static helper collection; every member reads only its arguments, a Properties table or the
 * verification map, so calls need no particular order.
 */
public class CertInfoProcess {

    /**
     * Resolves the path chosen by getCertImageString through the ResourceStorage singleton and
     * wraps the result in a Swing icon; the Object argument is passed along but never read.
     */
    protected static ImageIcon getCertImage(Object o, X509Certificate cert) {
        ResourceStorage resource = ResourceStorage.getInstance();
        String result = getCertImageString(o, cert);

        return new ImageIcon(resource.getResource(result));
    }

    /*
    * 유효기간이 지났거나 검증에 실패한 인증서는 문제 인증서 이미지를 사용
    */
    public static String getCertImageString(Object o, X509Certificate cert) {
        // Empty default is only returned if both image helpers leave it unset, which happens when
        // no key-usage bit is set.
        String result = "";
        try {
            // Validity is checked first, so a certificate that fails here goes straight to the _02
            // icon family without consulting the verification map.
            cert.checkValidity();

            // The map is keyed by the subject DN name string; a certificate with no entry, or a
            // null map, counts as passing.
            if (CertVerifyProcess.verifyResult != null
                    && CertVerifyProcess.verifyResult.containsKey(cert
                            .getSubjectDN().getName())) {
                if (!(Boolean) CertVerifyProcess.verifyResult.get(cert
                        .getSubjectDN().getName())) {
                    // Throwing here reuses the catch block, so a recorded false result and a
                    // validity failure end in the same getKeyUsageImage1 call.
                    throw new Exception("this certificate is verifyed");
                }
            }

            result = getKeyUsageImage(cert);

        } catch (Exception e) {
            result = getKeyUsageImage1(cert);
        }
        return result;
    }

    /**
     * Picks one DN component value by scanning the comma-separated parts in order: a serialNumber=
     * part wins and ends the scan at once, while a cn= or ou= part is taken and ends the scan only
     * when the DN has no serialNumber= anywhere. Example: "cn=Hong,ou=Dept" gives "Hong";
     * "cn=Hong,serialNumber=123" gives "123", because the cn value is later overwritten. Returns
     * "" when no part matches.
     */
    public static String getCertCName(String subjectName) throws Exception {
        String tmpDN = subjectName;
        String CName = "";

        // Plain split on commas, so a comma inside a value also splits it; parts are not trimmed.
        String[] DNParams = tmpDN.split(",");
        for (int i = 0; i < DNParams.length; i++) {
            if (DNParams[i].indexOf("serialNumber=") > -1) {
                // The value is taken from a fixed offset past the start of the part, which assumes
                // the attribute name begins the part.
                CName = DNParams[i].substring("serialNumber=".length());
                Log.println(CertInfoProcess.class, "subjectName : " + CName);
                break;
            }
            // The ou= test lives in the else branch, so a part containing both cn= and ou= is read
            // as cn.
            if (DNParams[i].indexOf("cn=") > -1) {
                CName = DNParams[i].substring("cn=".length());
                Log.println(CertInfoProcess.class, "subjectName : " + CName);
                // serialNumber가 없으면 cn 값을 그대로 사용
                if (tmpDN.indexOf("serialNumber=") < 0) {
                    break;
                }
            } else if (DNParams[i].indexOf("ou=") > -1) {
                CName = DNParams[i].substring("ou=".length());
                Log.println(CertInfoProcess.class,
                        "Origanation Unit : " + CName);
                // serialNumber가 없으면 ou 값을 그대로 사용
                if (tmpDN.indexOf("serialNumber=") < 0) {
                    break;
                }
            }
        }
        return CName;
    }

    /**
     * Reads the subject DN string and delegates to getCertCName, so the same serialNumber/cn/ou
     * priority applies.
     */
    public static String getSubjectName(X509Certificate cert)
            throws Exception {
        String subjectDN = cert.getSubjectDN().getName();
        Log.println(CertInfoProcess.class, "subjectDN : " + subjectDN);
        String subjectName = getCertCName(subjectDN);
        return subjectName;
    }

    /**
     * Looks up "<subject name without spaces>.dirname" in the given properties. A missing key
     * makes getProperty return null rather than throw, so callers can receive null as well as a
     * value.
     */
    protected static String getSubjectDirName(Properties props,
            X509Certificate cert) throws Exception {
        String subjectName = getSubjectName(cert);
        String dirName = "";
        try {
            dirName = props.getProperty(removeSpaces(subjectName)
                    + ".dirname");
        } catch (Exception e) {
            Log.println(CertInfoProcess.class, "subjectName : " + dirName);
        }
        return dirName;
    }

    // 발급자 명을 추출
    protected static String getIssureName(X509Certificate cert) throws Exception {
        String issureDN = cert.getIssuerDN().getName(); // 이름 받아오기
        Log.println(CertInfoProcess.class, "issureDN : " + issureDN);

        String issureName = "";
        if (issureDN.indexOf("cn=") > -1) {
            issureName = issureDN.substring(issureDN.indexOf("cn=")
                    + "cn=".length(), issureDN.indexOf(","));
        }

        return issureName;
    }

    /**
     * Extracts the issuer cn the same way, then tries to replace it with the "<cn without
     * spaces>.displayname" property.
     */
    protected static String getIssureName(Properties props,
            X509Certificate cert) throws Exception {
        String issureName = null;

        String issureDN = cert.getIssuerDN().getName();
        issureName = issureDN.substring(issureDN.indexOf("cn=")
                + "cn=".length(), issureDN.indexOf(","));

        try {
            // encoding 변경해주기
            issureName = new String(props.getProperty(removeSpaces(issureName)
                    + ".displayname").getBytes("ISO-8859-1"), "EUC-KR");
        } catch (Exception e) {
            Log.println(CertInfoProcess.class, "issureName : " + issureName);
        }
        return issureName;
    }

    /**
     * Returns the issuer DN text from the first "o=" up to the last comma, e.g.
     * "cn=CA1,ou=x,o=Org,c=kr" gives "Org". The props argument is not read.
     */
    protected static String getIssureDirName(Properties props,
            X509Certificate cert) throws Exception {
        String issureName = null;

        String issureDN = cert.getIssuerDN().getName();
        issureName = issureDN.substring(issureDN.indexOf("o=") + "o=".length(),
                issureDN.lastIndexOf(","));

        // Only the first policy identifier is examined; a certificate without a policies extension
        // keeps the o= value.
        X509CertificatePolicies oPolicies = cert.getCertificatePolicies();
        String certPolicyOID = oPolicies == null ? null : oPolicies
                .getPolicyIdentifier(0);
        // Substring match, so any first policy OID containing this string maps the directory name
        // to "gpki".
        if (certPolicyOID != null && certPolicyOID.indexOf("1.2.410.100001") > -1) {
            issureName = "gpki";
        }

        return issureName;
    }

    /**
     * Maps the first certificate policy OID to a display name from the properties, decoded from
     * ISO-8859-1 bytes to EUC-KR as in getIssureName.
     */
    protected static String getCertPolicy(Properties props, X509Certificate cert)
            throws Exception {
        // Both null checks only log; execution continues to the next lines.
        if (props == null) {
            ErrLog.println(CertInfoProcess.class, "null props");
        }
        if (cert == null) {
            ErrLog.println(CertInfoProcess.class, "null cert");
        }

        X509CertificatePolicies oPolicies = cert.getCertificatePolicies();

        // A certificate with no policies extension yields "" rather than null.
        if (oPolicies == null) {
            return "";
        }

        String sCertPolicy = "";
        String certPolicy = oPolicies.getPolicyIdentifier(0);

        if (certPolicy != null) {
            try {
                // getProperty returns null for an unknown OID, so the following getBytes throws
                // and the catch block falls back to the raw OID string.
                sCertPolicy = props.getProperty(certPolicy);
                sCertPolicy = new String(sCertPolicy.getBytes("ISO-8859-1"),
                        "EUC-KR");
            } catch (Exception e) {
                ErrLog.println(CertInfoProcess.class,
                        "not exist certPolicy in properties : " + certPolicy);
                sCertPolicy = certPolicy;
                ErrLog.println(CertInfoProcess.class,
                        "SN : " + cert.getSerialNumber().toString(16)
                                + "\t SubjectDN : "
                                + cert.getSubjectDN().getName());
            }
        } else {
            // A null first identifier only logs serial (hex) and subject, and the method returns
            // "".
            Log.println(CertInfoProcess.class,
                    "SN : " + cert.getSerialNumber().toString(16)
                            + "\t SubjectDN : "
                            + cert.getSubjectDN().getName());
        }
        return sCertPolicy;
    }

    /**
     * Formats notAfter through getSimpleDate, so the result is year-month-day and "" if formatting
     * fails.
     */
    protected static String getNotAfterDateString(X509Certificate oCert)
            throws Exception {
        String sNotAfterDate = getSimpleDate(oCert.getNotAfter());
        return sNotAfterDate;
    }

    /**
     * Same formatting as getNotAfterDateString, applied to notBefore.
     */
    protected static String getNotBeforeDateString(X509Certificate oCert)
            throws Exception {
        String sNotBeforeDate = getSimpleDate(oCert.getNotBefore());
        return sNotBeforeDate;
    }

    /**
     * Drops every space by tokenizing on " " and joining the tokens, e.g. "Some CA Name" becomes
     * "SomeCAName"; used to build property keys.
     */
    private static String removeSpaces(String name) throws Exception {
        String result = "";
        StringTokenizer st = new StringTokenizer(name, " ");

        while (st.hasMoreTokens()) {
            result += st.nextToken();
        }

        return result;
    }

    /*
    * 30일 뒤에도 유효기간이 남아 있는지 확인
    */
    protected static boolean isNotAfterDate(X509Certificate oCert) {
        boolean result = false;

        try {
            Date oNotAferDate = oCert.getNotAfter();

            // The calendar's zone affects only how days are added; the comparison is between
            // absolute instants.
            Calendar cal = Calendar.getInstance(TimeZone
                    .getTimeZone("Asia/Seoul"));
            cal.add(Calendar.DAY_OF_MONTH, 30);

            Date in30Days = cal.getTime();

            result = in30Days.before(oNotAferDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Chooses the small icon path from the key-usage bits, in index order 0 to 8 as labelled in
     * getKeyUsageString. Each set bit overwrites the previous choice, so the highest set index
     * decides. Bits 2 and 3 select the s1 images and all others the s3 images; the suffix is _01
     * when isNotAfterDate is true and _03 otherwise. Example: bits 0 and 2 set gives s1; bits 0
     * and 1 only gives s3. No bits set leaves "".
     */
    public static String getKeyUsageImage(X509Certificate oCert) {

        String sImagePath = "";
        // Computed before the try so the null-key-usage branch can still use it.
        boolean isNotAfer = isNotAfterDate(oCert);

        try {

            // The array is indexed up to 8, so an array shorter than nine entries throws
            // ArrayIndexOutOfBoundsException and ends in the general catch with the _02 icon.
            boolean[] keyUsg = oCert.getKeyUsage();

            if (keyUsg[0]) {
                Log.println(CertInfoProcess.class, "keyUsg[0]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }
            if (keyUsg[1]) {
                Log.println(CertInfoProcess.class, "keyUsg[1]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }

            if (keyUsg[2]) {
                Log.println(CertInfoProcess.class, "keyUsg[2]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s1_01.gif";
                } else {
                    sImagePath = "/img/certificate_s1_03.gif";
                }
            }

            if (keyUsg[3]) {
                Log.println(CertInfoProcess.class, "keyUsg[3]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s1_01.gif";
                } else {
                    sImagePath = "/img/certificate_s1_03.gif";
                }
            }

            if (keyUsg[4]) {
                Log.println(CertInfoProcess.class, "keyUsg[4]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }

            if (keyUsg[5]) {
                Log.println(CertInfoProcess.class, "keyUsg[5]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }

            if (keyUsg[6]) {
                Log.println(CertInfoProcess.class, "keyUsg[6]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }

            if (keyUsg[7]) {
                Log.println(CertInfoProcess.class, "keyUsg[7]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }

            if (keyUsg[8]) {
                Log.println(CertInfoProcess.class, "keyUsg[8]");
                if (isNotAfer) {
                    sImagePath = "/img/certificate_s3_01.gif";
                } else {
                    sImagePath = "/img/certificate_s3_03.gif";
                }
            }
        } // end of try
        catch (NullPointerException npex) {
            // Reached mainly when getKeyUsage returns null. When the subject name can be read, the
            // s3 icon is chosen by the 30-day flag; a failure reading it gives s3_02.
            try {
                if (getSubjectName(oCert).equals(getSubjectName(oCert))) {
                    if (isNotAfer) {
                        sImagePath = "/img/certificate_s3_01.gif";
                    } else {
                        sImagePath = "/img/certificate_s3_03.gif";
                    }
                } else {
                    sImagePath = "/img/certificate_s3_02.gif";
                }
            } catch (Exception e1) {
                sImagePath = "/img/certificate_s3_02.gif";
            }
        } catch (Exception e) {
            // Any other failure, including a short key-usage array, is shown with the s3_02 icon
            // and a printed stack trace.
            sImagePath = "/img/certificate_s3_02.gif";
            e.printStackTrace();
        }

        return sImagePath;
    }

    /**
     * Icon choice for certificates that failed validity or verification: the same bit-to-family
     * mapping as getKeyUsageImage (bits 2 and 3 → s1, others → s3), always with the _02 suffix and
     * no date check. No bits set leaves "", and a null array or any exception gives s3_02.
     */
    public static String getKeyUsageImage1(X509Certificate oCert) {

        String sImagePath = "";

        try {

            boolean[] keyUsg = oCert.getKeyUsage();

            if (keyUsg[0]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }
            if (keyUsg[1]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }

            if (keyUsg[2]) {
                sImagePath = "/img/certificate_s1_02.gif";
            }

            if (keyUsg[3]) {
                sImagePath = "/img/certificate_s1_02.gif";
            }

            if (keyUsg[4]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }

            if (keyUsg[5]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }

            if (keyUsg[6]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }

            if (keyUsg[7]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }

            if (keyUsg[8]) {
                sImagePath = "/img/certificate_s3_02.gif";
            }
        } catch (NullPointerException npex) {
            sImagePath = "/img/certificate_s3_02.gif";
        } catch (Exception e) {
            sImagePath = "/img/certificate_s3_02.gif";
            e.printStackTrace();
        }
        return sImagePath;
    }

    /**
     * Large-icon counterpart of getKeyUsageImage: bits 0–1 select certificate2, bits 2–3
     * certificate1 and bits 4–8 certificate3. The highest set bit wins, the suffix is _01 or _03
     * by the 30-day flag, and failures fall back the same way using the certificate3 images.
     */
    public static String getKeyUsageBigImage(X509Certificate oCert) {
        String sImagePath = "";
        boolean isNotAfer = isNotAfterDate(oCert);

        try {

            boolean[] keyUsg = oCert.getKeyUsage();

            if (keyUsg[0]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate2_01.gif";
                } else {
                    sImagePath = "/img/certificate2_03.gif";
                }
            }
            if (keyUsg[1]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate2_01.gif";
                } else {
                    sImagePath = "/img/certificate2_03.gif";
                }
            }

            if (keyUsg[2]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate1_01.gif";
                } else {
                    sImagePath = "/img/certificate1_03.gif";
                }
            }

            if (keyUsg[3]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate1_01.gif";
                } else {
                    sImagePath = "/img/certificate1_03.gif";
                }
            }

            if (keyUsg[4]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate3_01.gif";
                } else {
                    sImagePath = "/img/certificate3_03.gif";
                }
            }

            if (keyUsg[5]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate3_01.gif";
                } else {
                    sImagePath = "/img/certificate3_03.gif";
                }
            }

            if (keyUsg[6]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate3_01.gif";
                } else {
                    sImagePath = "/img/certificate3_03.gif";
                }
            }

            if (keyUsg[7]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate3_01.gif";
                } else {
                    sImagePath = "/img/certificate3_03.gif";
                }
            }

            if (keyUsg[8]) {
                if (isNotAfer) {
                    sImagePath = "/img/certificate3_01.gif";
                } else {
                    sImagePath = "/img/certificate3_03.gif";
                }
            }
        } catch (NullPointerException npex) {

            // Same null-key-usage handling as in getKeyUsageImage, mapped to the certificate3
            // images.
            try {
                if (getSubjectName(oCert).equals(getSubjectName(oCert))) {
                    if (isNotAfer) {
                        sImagePath = "/img/certificate3_01.gif";
                    } else {
                        sImagePath = "/img/certificate3_03.gif";
                    }
                } else {
                    sImagePath = "/img/certificate3_02.gif";
                }
            } catch (Exception e1) {
                sImagePath = "/img/certificate3_02.gif";
            }
        } catch (Exception e) {
            sImagePath = "/img/certificate3_02.gif";
            e.printStackTrace();
        }

        return sImagePath;
    }

    /**
     * Large-icon counterpart of getKeyUsageImage1, using the same family mapping as
     * getKeyUsageBigImage with the _02 suffix. A null array or any failure gives certificate3_02.
     */
    public static String getKeyUsageBigImage1(X509Certificate oCert) {
        String sImagePath = "";

        try {

            boolean[] keyUsg = oCert.getKeyUsage();

            if (keyUsg[0]) {
                sImagePath = "/img/certificate2_02.gif";
            }
            if (keyUsg[1]) {
                sImagePath = "/img/certificate2_02.gif";
            }

            if (keyUsg[2]) {
                sImagePath = "/img/certificate1_02.gif";
            }

            if (keyUsg[3]) {
                sImagePath = "/img/certificate1_02.gif";
            }

            if (keyUsg[4]) {
                sImagePath = "/img/certificate3_02.gif";
            }

            if (keyUsg[5]) {
                sImagePath = "/img/certificate3_02.gif";
            }

            if (keyUsg[6]) {
                sImagePath = "/img/certificate3_02.gif";
            }

            if (keyUsg[7]) {
                sImagePath = "/img/certificate3_02.gif";
            }

            if (keyUsg[8]) {
                sImagePath = "/img/certificate3_02.gif";
            }
        } catch (NullPointerException npex) {
            sImagePath = "/img/certificate3_02.gif";
        } catch (Exception e) {
            sImagePath = "/img/certificate3_02.gif";
            e.printStackTrace();
        }
        return sImagePath;
    }

    /**
     * Lists the set key-usage bits as English names in index order, joined by ", ". Example: bits
     * 0 and 1 give "digitalSignature, nonRepudiation". No bits give "", and a null array or any
     * failure gives null.
     */
    protected static String getKeyUsageString(X509Certificate oCert) {
        String keyUsage = "";
        try {
            boolean[] keyUsg = oCert.getKeyUsage();

            if (keyUsg[0]) {
                keyUsage = keyUsage + "digitalSignature";
            }
            if (keyUsg[1]) {
                // The empty-string check decides whether a separator is needed, so only the first
                // name appended has no leading ", ".
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "nonRepudiation";
                } else {
                    keyUsage = keyUsage + ", nonRepudiation";
                }
            }
            if (keyUsg[2]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "keyEncipherment";
                } else {
                    keyUsage = keyUsage + ", keyEncipherment";
                }
            }
            if (keyUsg[3]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "dataEncipherment";
                } else {
                    keyUsage = keyUsage + ", dataEncipherment";
                }
            }
            if (keyUsg[4]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "keyAgreement";
                } else {
                    keyUsage = keyUsage + ", keyAgreement";
                }
            }
            if (keyUsg[5]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "keyCertSign";
                } else {
                    keyUsage = keyUsage + ", keyCertSign";
                }
            }
            if (keyUsg[6]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "cRLSign";
                } else {
                    keyUsage = keyUsage + ", cRLSign";
                }
            }
            if (keyUsg[7]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "encipherOnly";
                } else {
                    keyUsage = keyUsage + ", encipherOnly";
                }
            }
            if (keyUsg[8]) {
                if (keyUsage.equals("")) {
                    keyUsage = keyUsage + "decipherOnly";
                } else {
                    keyUsage = keyUsage + ", decipherOnly";
                }
            }
        } catch (NullPointerException npex) {
            keyUsage = null;
        } catch (Exception e) {
            keyUsage = null;
            e.printStackTrace();
        }
        return keyUsage;
    }

    /**
     * Localized form of getKeyUsageString: bit i maps to message key "keyUsage" + (i + 1), and the
     * entries are joined by newlines. Unlike the English version it catches nothing, so a null
     * array or a short array propagates as an exception.
     */
    protected static String getKeyUsageStringKR(X509Certificate oCert)
            throws Exception {
        String keyUsage = "";
        boolean[] keyUsg = oCert.getKeyUsage();

        if (keyUsg[0]) {
            keyUsage = keyUsage + StringValueMng.getMessage("keyUsage1");
        }
        if (keyUsg[1]) {// nonRepu
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage2");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage2");
            }
        }
        if (keyUsg[2]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage3");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage3");
            }
        }
        if (keyUsg[3]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage4");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage4");
            }
        }
        if (keyUsg[4]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage5");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage5");
            }
        }
        if (keyUsg[5]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage6");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage6");
            }
        }
        if (keyUsg[6]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage7");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage7");
            }
        }
        if (keyUsg[7]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage8");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage8");
            }
        }
        if (keyUsg[8]) {
            if (keyUsage.equals("")) {
                keyUsage = keyUsage + StringValueMng.getMessage("keyUsage9");
            } else {
                keyUsage = keyUsage + "\n" + StringValueMng.getMessage("keyUsage9");
            }
        }

        Log.println(CertInfoProcess.class, "GeneralTabProcess/keyUsage : " + keyUsage);
        return keyUsage;
    }

    /**
     * Builds one numbered block per policy index: the identifier, then qualifier [i,1] with the
     * localized qualifier id and the user-notice text, then qualifier [i,2] labelled CPS with its
     * URI. Example header for the first policy: "[1]Certificate Policy:". Zero policies give "". A
     * missing extension or missing qualifiers throws NullPointerException and gives null, so a
     * partly built string is never returned.
     */
    protected static String getCertificatePoliciesString(X509Certificate oCert) {
        String certificatePolicies = "";
        try {
            // getCertificatePolicies() is called again for each field rather than held in a local.
            for (int i = 0; i < oCert.getCertificatePolicies().size(); i++) {
                certificatePolicies = certificatePolicies + "[" + (i + 1)
                        + "]Certificate Policy:" + "\n";
                certificatePolicies = certificatePolicies
                        + "   Policy Identifier="
                        + oCert.getCertificatePolicies().getPolicyIdentifier(i)
                        + "\n";
                certificatePolicies = certificatePolicies + "   [" + (i + 1)
                        + ",1]Policy Qualifier Info:" + "\n";
                certificatePolicies = certificatePolicies
                        + "        Policy Qualifier Id="
                        + StringValueMng.getMessage("certificatePolicies") + "\n";
                certificatePolicies = certificatePolicies
                        + "        Qualifier:\n";
                certificatePolicies = certificatePolicies
                        + "           Notice Text="
                        + oCert.getCertificatePolicies().getPolicyQualifiers(i)
                                .getUserNotice_ExplicitText() + "\n";
                certificatePolicies = certificatePolicies + "   [" + (i + 1)
                        + ",2]Policy Qualifier Info:" + "\n";
                certificatePolicies = certificatePolicies
                        + "        Policy Qualifier Id=CPS\n";
                certificatePolicies = certificatePolicies
                        + "        Qualifier:\n";
                certificatePolicies = certificatePolicies + "           "
                        + oCert.getCertificatePolicies().getPolicyQualifiers(i)
                                .getCPSuri() + "\n";
            }

            // The success path returns from inside the try; the return after the catches serves
            // only the failure cases.
            return certificatePolicies;
        } catch (NullPointerException npex) {
            certificatePolicies = null;
        } catch (Exception e) {
            certificatePolicies = null;
            e.printStackTrace();
        }
        return certificatePolicies;
    }

    /**
     * Writes "KeyID=" with the key identifier in hex. When an issuer list is present, it also adds
     * the first general name only and the issuer certificate serial number in hex. A missing
     * extension or missing key identifier gives null.
     */
    protected static String getAuthorityKeyIdentifierString(X509Certificate oCert) {
        String authorityKeyId = "";
        try {
            authorityKeyId = authorityKeyId
                    + "KeyID="
                    + bytearr2HexStr(oCert.getAuthorityKeyIdentifier()
                            .getKeyIdentifier()) + "\n";
            ArrayList<Object> authorityKeyIdList = oCert
                    .getAuthorityKeyIdentifier().getAuthorityCertIssuer();

            if (authorityKeyIdList != null) {
                authorityKeyId = authorityKeyId + "Certificate Issuer: " + "\n";
                authorityKeyId = authorityKeyId + "   "
                        + StringValueMng.getMessage("authorityKeyId") + "\n";
                // Only element 0 is shown; an empty list throws ArrayIndexOutOfBoundsException and
                // the method returns null.
                X509GeneralName temp = (X509GeneralName) (authorityKeyIdList
                        .toArray())[0];
                authorityKeyId = authorityKeyId + "      "
                        + temp.getStringName() + "\n";
                authorityKeyId = authorityKeyId
                        + "Certificate SerialNumber="
                        + bytearr2HexStr(oCert.getAuthorityKeyIdentifier()
                                .getAuthorityCertSerialNumber().toByteArray())
                        + "\n";
            }
        } catch (NullPointerException npex) {
            authorityKeyId = null;
        } catch (Exception e) {
            authorityKeyId = null;
            e.printStackTrace();
        }
        return authorityKeyId;
    }

    /**
     * Parses the encoded SubjectPublicKeyInfo DER and hex-encodes just the subject public key
     * bit-string contents, without the algorithm identifier. Any parse failure gives null.
     */
    protected static String getPurePublicKeyString(X509Certificate oCert) {

        String purePublicKeyString = "";
        try {
            byte[] pubKey = oCert.getPublicKey().getEncoded();
            SubjectPublicKeyInfo subjectPubKey = SubjectPublicKeyInfo
                    .getInstance(new ASN1InputStream(pubKey).readObject());
            byte[] rawPubKey = subjectPubKey.getSubjectPublicKey().getBytes();
            purePublicKeyString = bytearr2HexStr(rawPubKey);
        } catch (Exception e) {
            purePublicKeyString = null;
            e.printStackTrace();
        }
        return purePublicKeyString;
    }

    protected static int getPurePublicKeyLength(X509Certificate oCert) {

        int purePublicKeyLength = 0;
        try {
            // The first call's result is discarded; the key size comes from the second call, and
            // any failure gives 0.
            oCert.getSubjectPublicKeyInfo();
            purePublicKeyLength = oCert.getSubjectPublicKeyInfo().getKeySize();
        } catch (Exception e) {
            purePublicKeyLength = 0;
            e.printStackTrace();
        }
        return purePublicKeyLength;
    }

    /**
     * Starts with an "Other Name:" header and appends "typeId=hexValue" for each alternative name.
     */
    protected static String getSubjectAlternativeNameString(X509Certificate oCert) {
        String subjectAlternativeName = "";
        try {
            subjectAlternativeName = subjectAlternativeName + "Other Name:\n";
            Object[] subjectAlternativeNameList = oCert
                    .getSubjectAlternativeName().toArray();
            for (int i = 0; i < subjectAlternativeNameList.length; i++) {
                X509GeneralName temp = (X509GeneralName) subjectAlternativeNameList[i];

                Log.println(CertInfoProcess.class, "getStringName() : "
                        + temp.getStringName());
                // getOtherName throws IllegalArgumentException for an entry of another kind. The
                // catch then replaces everything built so far with a "Directory Address:" line for
                // that entry, and later entries append to that new text.
                try {
                    subjectAlternativeName = subjectAlternativeName + "   "
                            + temp.getOtherName().getTypeId() + "=";
                    subjectAlternativeName = subjectAlternativeName
                            + bytearr2HexStr(temp.getOtherName().getValue())
                            + "\n";
                } catch (IllegalArgumentException illex) {
                    subjectAlternativeName = "Directory Address:\n   "
                            + temp.getStringName();
                }
            }

            return subjectAlternativeName;
        } catch (NullPointerException npex) {
            ErrLog.println(CertInfoProcess.class, "getStringName() : null");
            subjectAlternativeName = null;
        } catch (Exception e) {
            subjectAlternativeName = null;
            ErrLog.println(CertInfoProcess.class, "getStringName() : null", e);
        }
        return subjectAlternativeName;
    }

    /**
     * Lists only the names inside distribution point 0, each as a numbered block ending in "URL="
     * plus the name string. A missing extension gives null, and an empty name list gives "".
     */
    protected static String getCRLDistributionPointsList(X509Certificate oCert) {
        String crlDP = "";
        try {

            Object[] crllist = oCert.getCRLDistributionPoints()
                    .getDistributionPoint(0).toArray();

            for (int i = 0; i < crllist.length; i++) {
                crlDP = crlDP + "[" + (i + 1) + "]CRL Distribution Point"
                        + "\n";
                crlDP = crlDP + "   Distribution Point Name:\n";
                crlDP = crlDP + "      Full Name:\n";
                X509GeneralName temp = (X509GeneralName) crllist[i];
                crlDP = crlDP + "URL=" + temp.getStringName() + "\n";
            }
        } catch (NullPointerException npex) {
            crlDP = null;
        } catch (Exception e) {
            crlDP = null;
            e.printStackTrace();
        }
        return crlDP;
    }

    /*
     * 지정한 해시 알고리즘으로 인증서 전체의 해시값을 구한다.
     */
    protected static String getCertHash(String hashName, X509Certificate oCert) {
        String certHash = "";
        try {

            MessageDigest md = MessageDigest
                    .getInstance(hashName, "JCAOS");
            // The digest covers the full DER-encoded certificate, so the result matches a
            // fingerprint taken over the same encoding.
            certHash = bytearr2HexStr(md.digest(oCert.getEncoded()));
        } catch (Exception e) {
            certHash = null;
            e.printStackTrace();
        }
        return certHash;
    }

    /**
     * Reports only the OCSP location under fixed headers; a certificate without the extension
     * gives null.
     */
    protected static String getAuthorityInformationAccessString(
            X509Certificate oCert) {
        String authorityInformationAccess = "";
        try {
            authorityInformationAccess = authorityInformationAccess
                    + "Authority Info Access\n";
            authorityInformationAccess = authorityInformationAccess
                    + "   Alternative Name:\n";
            authorityInformationAccess = authorityInformationAccess + "      URL="
                    + oCert.getAuthorityInformationAccess().getOcsp() + "\n";
        } catch (NullPointerException npex) {
            authorityInformationAccess = null;
        } catch (Exception e) {
            authorityInformationAccess = null;
            e.printStackTrace();
        }
        return authorityInformationAccess;
    }

    /**
     * Concatenates HexDump's text for each byte with no separator. The first byte is read before
     * the loop, so an empty array throws ArrayIndexOutOfBoundsException, and a null array throws
     * NullPointerException, to the caller.
     */
    protected static String bytearr2HexStr(byte[] temp) {
        String hexStr = HexDump.getHexString(temp[0]);
        for (int i = 1; i < temp.length; i++) {
            hexStr += HexDump.getHexString(temp[i]);
        }
        return hexStr;
    }

    /**
     * Formats as zero-padded year-month-day in the JVM's default time zone; a null date makes
     * format throw, which is caught, and "" is returned.
     */
    private static String getSimpleDate(Date date) {
        String dateString = "";
        try {
            SimpleDateFormat dateF = new SimpleDateFormat("yyyy-MM-dd");
            dateString = dateF.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

}
