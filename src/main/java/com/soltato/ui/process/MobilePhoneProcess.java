/*
 * Runs a phone-based certificate transfer through a JUBIKeyInterface and turns the returned
 * certificate and key bytes into a CertBag. processInfovine passes the parameters and parent
 * dialog and calls tranx2PC. It then stores the bytes in baCert and baPrikey and calls
 * setPhoneCertBag to file them by key usage, and getPhoneCertBag reads the outcome.
 */
package com.soltato.ui.process;

import com.soltato.JUBIKey.JUBIKeyInterface;
import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.ui.StringValueMng;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;

public class MobilePhoneProcess {

	/**
	 * Null until processInfovine succeeds, and set back to null when key usage can't be read.
	 */
	private CertBag oCertBag;
	private byte[] baCert;
	private byte[] baPrikey;
	
	/**
     * @return 핸드폰 서비스명 리스트를 반환합니다.
     */
	public Hashtable getMobilePhoneServiceNameHashtable() {
		// Each service has two keys that share one display message.
		Hashtable oMobilePhoneHashtable = new Hashtable();
		oMobilePhoneHashtable.put("인포바인", StringValueMng.getMessage("infovineString"));
		oMobilePhoneHashtable.put("infovine", StringValueMng.getMessage("infovineString"));
        oMobilePhoneHashtable.put("정보인증", StringValueMng.getMessage("signgateString"));
        oMobilePhoneHashtable.put("signgate", StringValueMng.getMessage("signgateString"));
        return oMobilePhoneHashtable;
		
	}
	
	/**
	 * Returns 1 once a certificate and key came back and a CertBag was built, otherwise -1.
	 */
	public int processInfovine(JDialog oJDialog, List<String> oInfovineInfo) {
		
		Log.println(this, "processInfovine start!");
		int rtn = -1;
		
		AccessControllerMap map = AccessControllerMap.getInstance();
		
		Log.println(this, "getJUBIKeyInterface! p");
		JUBIKeyInterface oJUBIKeyInterface;
		// An interface already held by the map is reused; a new one made here is not stored in the
		// map.
		if(map.getJUBIKeyInterface() == null) {
			
			Log.println(this, "JUBIKeyInterface 생성전!");
			oJUBIKeyInterface = new JUBIKeyInterface();
			Log.println(this, "JUBIKeyInterface 생성후!" + oJUBIKeyInterface.toString());
			
		} else {
			Log.println(this, "JUBIKeyInterface 생성전!");
			oJUBIKeyInterface = map.getJUBIKeyInterface();
			Log.println(this, "JUBIKeyInterface 생성후!" + oJUBIKeyInterface.toString());
		}
		String sLogData = oJUBIKeyInterface.getClass().getCanonicalName();
		
		Log.println(this, sLogData);
		
		String sKey;
		String sValue;
		for(int i=0; i<oInfovineInfo.size(); i++) {
			// Splits at the first colon, e.g. "mode:a:b" gives key "mode" and value "a:b"; an
			// entry with no colon makes substring throw StringIndexOutOfBoundsException.
			sKey = oInfovineInfo.get(i).substring(0, oInfovineInfo.get(i).indexOf(":"));
			sValue = oInfovineInfo.get(i).substring(oInfovineInfo.get(i).indexOf(":")+1);
			Log.println(this, "setUBIKeyParam :" + sKey + ": " + sValue);
			oJUBIKeyInterface.setUBIKeyParam(sKey, sValue);
		}
		
		oJUBIKeyInterface.setParentDlg(oJDialog);

		Log.println(this, "tranx2PC start!");
		// This result is always overwritten below, so it never reaches the caller.
		rtn = oJUBIKeyInterface.tranx2PC();
	
		byte[] cert = oJUBIKeyInterface.getCert();
		byte[] key = oJUBIKeyInterface.getKey();
		
		if(cert == null || key == null) {
			rtn = -1;
		} else {
				Parameters.getInstance();
				// A parse failure is ignored here; setPhoneCertBag parses again and then leaves
				// oCertBag null, turning rtn into -1.
				try{
				 X509Certificate.getInstance(cert);
				} catch(Exception e){
				}
				rtn =1;
				this.baCert = cert;
				this.baPrikey = key;
				setPhoneCertBag();
				if(oCertBag == null) {
					rtn = -1;
				}
		}
		
		Log.println(this, "=======================+" + rtn);
		Log.println(this, "tranx2PC end!");
		return rtn;
	}
	
	private void setPhoneCertBag() {
		oCertBag = new CertBag();
		X509Certificate oCert = null;
		try {
			oCert = X509Certificate.getInstance(baCert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean[] baKeyUsage = null;
		try {
			baKeyUsage = oCert.getKeyUsage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(baKeyUsage == null) {
			oCertBag = null;
			return;
		}
		// Bit 2 is tested first, so a certificate with bit 2 and bit 0 or 1 set is stored only as
		// KM; with none of bits 0 to 2 set, the bag stays empty but non-null.
		if(baKeyUsage[2]){//KeyUsage가 KM인 경우
			oCertBag.setKMCert(baCert);
			oCertBag.setKMEncPriKey(baPrikey);
		} else if(baKeyUsage[0] || baKeyUsage[1]) {
			oCertBag.setSignCert(baCert);
			oCertBag.setSignEncPriKey(baPrikey);
		}
	}
	
	public CertBag getPhoneCertBag() {
		return oCertBag;
	}
	
}
