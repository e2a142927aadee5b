/*
 * Holds a trusted root certificate's encoded bytes, a path inside the jar and a subject text, and
 * sorts the certificate into one of two groups by its subject name.
 */
package com.soltato.ui;

import com.soltato.jcaos.x509.X509Certificate;

public class TrustedRootCertInfo {
	public byte[] m_baTrustedRootCert;
	public String m_sTrustedRootCertFilePathInJar;
	public String m_sTrustedRootCertSubInfo;	
	
	
	public void setTrustedRootCert(byte[] baTrustedRootCert) {
		m_baTrustedRootCert = baTrustedRootCert;
	}

	public void setTrustedRootCertFilePathInJar(
			String sTrustedRootCertFilePathInJar) {
		m_sTrustedRootCertFilePathInJar = sTrustedRootCertFilePathInJar;
	}
	



	public void setTrustedRootCertSubInfo(String sTrustedRootCertSubInfo) {
		m_sTrustedRootCertSubInfo = sTrustedRootCertSubInfo;
	}
	

	public byte[] getTrustedRootCert() {
		return m_baTrustedRootCert;
	}
	
	public String getTrustedRootCertFilePathInJar() {
		return m_sTrustedRootCertFilePathInJar;
	}

	public String getTrustedRootCertSubInfo() {
		return m_sTrustedRootCertSubInfo;
	}
	
	/**
	 * Parses the stored bytes and lower-cases the subject DN, so the "gpki" match ignores case: a
	 * subject containing "GPKI" returns 1 and any other subject returns 0. Parse errors are not
	 * caught and reach the caller.
	 */
	public int getTrustedRootCertDomain() throws Exception
	{		
		X509Certificate oCert = X509Certificate.getInstance(m_baTrustedRootCert);
		String dn = oCert.getSubjectDN().getName();	
		dn = dn.toLowerCase();	
		
		
		if(dn.indexOf("gpki")>-1)
		{
			//그룹내
			return 1;
		}
		else
		{
			//그룹외
			return 0;
		}
	}
}
