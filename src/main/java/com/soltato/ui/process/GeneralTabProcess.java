package com.soltato.ui.process;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.resource.ResourceStorage;

import java.io.InputStream;
import java.util.Properties;

/**
 * Static helpers for the general tab. Each one delegates to CertInfoProcess.
 */
public class GeneralTabProcess {

    /** 생성자*/
    public GeneralTabProcess(){ }

    /** subject name 추출
     * @return SubjectName
     * @param oCert 선택한 인증서
     * @exception Exception Subject DN을 추출하는 중 에러가 발생하면 날려준다.
     */
    public static String getSubjectNameString(X509Certificate oCert) throws Exception{
        return CertInfoProcess.getSubjectName(oCert);
    }


    /** issuer name 추출
     * @return IssureName
     * @param oCert 선택한 인증서
     * @exception Exception Issuer DN을 추출하는 중 에러가 발생하면 날려준다.
     */
    public static String getIssureNameString(X509Certificate oCert) throws Exception{
        return CertInfoProcess.getIssureName(oCert);
    }


    /** 인증서의 not before date 추출
     * @return not before date
     * @param oCert 선택한 인증서
     * @exception Exception not before date를 추출하는 중 에러가 발생하면 날려준다.
     */
    public static String getNotBeforeDateString(X509Certificate oCert) throws Exception{
    	
        return CertInfoProcess.getNotBeforeDateString(oCert);
    }

    
    /** 인증서의 not after date 추출
     * @return not after date
     * @param oCert 선택한 인증서
     * @exception Exception not after date를 추출하는 중 에러가 발생하면 날려준다.
     */
    public static String getNotAfterDateString(X509Certificate oCert) throws Exception{
    	
        return CertInfoProcess.getNotAfterDateString(oCert);
	}    


    /** IssuerOID Property를 이용하여 인증서 정책(용도) 추출
     * @return 인증서 정책 문자열
     * @param propFilePath 사용하지 않음
     * @param oCert 선택한 인증서
     * @exception Exception 인증서 정책을 추출하는 중 에러가 발생하면 날려준다.
     */
    public static String getCertPolicyString(Object propFilePath, X509Certificate oCert) throws Exception{

        // The properties are loaded from the resource on every call, and propFilePath is never
        // read.
        ResourceStorage resource = ResourceStorage.getInstance();
        Properties props = new Properties();
        InputStream in = resource.getResourceAsStream("/props/IssuerOidProps");
        try {
            props.load(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return CertInfoProcess.getCertPolicy(props, oCert);
	}

	/**
	 * Uses the KR variant, while the detail table uses CertInfoProcess.getKeyUsageString.
	 */
	public static String getKeyUsageString(X509Certificate oCert) throws Exception{
    	
        return CertInfoProcess.getKeyUsageStringKR(oCert);
	}
}
