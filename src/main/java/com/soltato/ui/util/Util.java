/*
 * Byte helpers that hex-encode an array, read a fixed number of bytes from a stream in chunks, and
 * map a certificate's first policy OID to a domain number.
 */
package com.soltato.ui.util;

import com.soltato.jcaos.util.HexDump;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.InputStream;

public class Util {
	
	/**
	 * Expects at least one byte, since the first byte is read before the loop. Each byte appends
	 * HexDump's string for it.
	 */
	public static String bytearr2HexStr(byte[] temp) {
	    String hexStr = HexDump.getHexString(temp[0]); 
	    for(int i = 1; i < temp.length; i++) {
	    	hexStr += HexDump.getHexString(temp[i]); 
	    }
	    return hexStr;
	}
	
	/**
	 * Requests at most 2048 bytes per call until totalSize is reached: for 5000 bytes with full
	 * reads, it asks for 2048, 2048, then 904. Short reads just loop again.
	 */
	public static byte[] read(InputStream in, int totalSize) throws Exception {
		byte[] baData = new byte[totalSize];
		int iCurJarFileSize = 0;
		int iReadingSize = 0;
		int RECV_SIZE = 2048;

		while( iCurJarFileSize < totalSize ){
			int iReadSize = 0;
			if(totalSize - iCurJarFileSize > RECV_SIZE) {
				iReadSize = RECV_SIZE;
			} else {
				iReadSize = totalSize - iCurJarFileSize;
			}

			iReadingSize = in.read(baData, iCurJarFileSize,iReadSize);
			
			if(iReadingSize == -1)
				throw new Exception("Occured error to read.");
			
			iCurJarFileSize += iReadingSize;
		}

		return baData;
	}
	
	public static int getCertDomain(X509Certificate cert) throws Exception {
		
		int iCertDomain = 0;
		
		String sCertPolicyOID = cert.getCertificatePolicies().getPolicyIdentifier(0);
		if(sCertPolicyOID == null) {
			throw new Exception("Do not exist Certificate Policy OID.");
		}
		
		// policy OIDs under this arc belong to domain 1
		if(sCertPolicyOID.indexOf("1.2.410.100001") > -1) {
			iCertDomain = 1;
		}
		return iCertDomain;
	}

}
