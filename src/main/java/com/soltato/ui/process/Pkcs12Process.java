/*
 * Extracts the first signing certificate and its private key from PKCS#12 bytes and packages them
 * as a CertBag. The constructor only stores the bytes and password. processPKCS12 does the import,
 * keeps the decoded PrivateKey, re-encrypts the key as PKCS#8 under the same password and calls
 * setPKCS12CertBag. After that, getPKCS12CertBag and getPrikey return the results.
 */
package com.soltato.ui.process;

import com.soltato.certstorage.CertBag;
import com.soltato.jcaos.exception.AlgorithmException;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class Pkcs12Process {
	
	private String sPasswd;
	private CertBag oCertBag;
	private byte[] baCert;
	private byte[] baPrikey;
	private byte[] pkcs12Byte;
	
	/**
	 * Null until processPKCS12 finds a certificate with key usage bit 0 or 1.
	 */
	private PrivateKey prikey;

	public PrivateKey getPrikey() {
		return prikey;
	}

	public Pkcs12Process(byte[] pkcs12Bytes, String passwd) {
		pkcs12Byte = pkcs12Bytes;
		sPasswd = passwd;
	}

	/**
	 * Returns 1 when such a certificate is found and the password is non-null, and -1 otherwise;
	 * import and encryption errors propagate as the declared exceptions.
	 */
	public int processPKCS12() throws InvalidKeyException, BadPaddingException,
			NoSuchPaddingException, InvalidKeySpecException,
			NoSuchProviderException, NoSuchAlgorithmException,
			IllegalBlockSizeException, InvalidAlgorithmParameterException,
			IOException, VerifyException, ParsingException, 
			AlgorithmException, NoSuchModeException {

		int rtn = -1;

		PKCS12 pkcs12 = new PKCS12(sPasswd);
		
		pkcs12.importPFX(pkcs12Byte);
		
		ArrayList certList = pkcs12.getCerts();
		ArrayList prikeyList = pkcs12.getPriKeys();
		for(int i=0; i<certList.size(); i++) {
			X509Certificate cert = (X509Certificate) certList.get(i);
			// every certificate must have a key at the same index
			prikeyList.get(i);
			boolean[] baKeyUsage = cert.getKeyUsage();
			// Only the first certificate with bit 0 or 1 set is taken; the break stops the loop
			// whether or not it succeeded.
			if(baKeyUsage[0] || baKeyUsage[1]) {
				if (cert != null && sPasswd != null) {
					baCert = cert.getEncoded();

					PKCS8PrivateKeyInfo oPriKey = (PKCS8PrivateKeyInfo) prikeyList.get(i);

					PKCS8 oPkcs8 = new PKCS8(sPasswd);
					// The private key is stored encrypted under the same password used to open the
					// PFX data.
					baPrikey = oPkcs8.encrypt(oPriKey);
					prikey = oPriKey.getPrivateKey();

					setPKCS12CertBag();

					rtn = 1;
					
				} else {
					rtn = -1;
				}
				break;
			}
		}

		Log.println(this, "=======================+" + rtn);
		Log.println(this, "PKCS12 tranx2CertBag end!");
		return rtn;
	}
	

	private void setPKCS12CertBag() {
		oCertBag = new CertBag();
		X509Certificate oCert = null;
		try {
			oCert = X509Certificate.getInstance(this.baCert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean[] baKeyUsage = null;
		try {
			baKeyUsage = oCert.getKeyUsage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The chosen certificate always has bit 0 or 1, but if bit 2 is also set it is filed as KM
		// instead of signing.
		if(baKeyUsage[2]){//KeyUsage가 KM인 경우
			oCertBag.setKMCert(this.baCert);
			oCertBag.setKMEncPriKey(this.baPrikey);
		} else if(baKeyUsage[0] || baKeyUsage[1]) {
			oCertBag.setSignCert(this.baCert);
			oCertBag.setSignEncPriKey(this.baPrikey);
		}
		
	}
	
	public CertBag getPKCS12CertBag() {
		return oCertBag;
	}

}
