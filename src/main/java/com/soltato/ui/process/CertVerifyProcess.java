/*
 * Checks a certificate in stages. It first looks for a cached success keyed by the certificate's
 * SHA-256 digest. It then builds a chain from the given CA list, or from issuer certificates
 * fetched over LDAP if that fails. Next it checks that the root is trusted and validates the path.
 * Finally it looks up the certificate on the CRL named in its distribution point. verifyCert runs
 * these stages and turns each kind of failure into a message string. The static verifyResult table
 * is shared by every instance and stores only successful results.
 */
package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.asn1.oid.CTLObjectIdentifiers;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignerInfo;
import com.soltato.jcaos.ctl.CertificateTrustList;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.ValidateCertPathException;
import com.soltato.jcaos.protocol.LDAP;
import com.soltato.jcaos.protocol.URLParser;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509CRL;
import com.soltato.jcaos.x509.X509CRLDistributionPoints;
import com.soltato.jcaos.x509.X509CRLEntry;
import com.soltato.jcaos.x509.X509CertPath;
import com.soltato.jcaos.x509.X509CertPathBuilder;
import com.soltato.jcaos.x509.X509CertPathValidator;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.jcaos.x509.X509ValidatorParameters;
import com.soltato.logger.Log;
import com.soltato.magicxsign.logger.ErrLog;
import com.soltato.ui.StringValueMng;
import com.soltato.ui.util.FileAccessControlUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.MissingResourceException;

public class CertVerifyProcess {
	
	static String _npki_ctl_url = "ldap://dir.signkorea.com:389/cn=KISA-CTL,ou=ROOTCA,o=KISA,c=KR";
	static String _gpki_ctl_url = "ldap://cen.dir.go.kr:389/cn=GPKIRootCA,ou=GPKI,o=government of korea,c=kr";
	/**
	 * Static, so every instance reads and writes one table. Each constructor call replaces it for
	 * all of them.
	 */
	public static Hashtable verifyResult = null;

	public CertVerifyProcess() {
		// Each verifier starts empty, so a valid answer is not reused for other anchors or a newer CRL.
		verifyResult = new Hashtable();
	}

	private X509Certificate certRead(String certPath) throws Exception {
		// resource read
		byte[] x509bin = FileAccessControlUtil.getResourceRead(this, certPath);
		return X509Certificate.getInstance(x509bin);
	}

	/**
	 * Each byte is ORed with 0x100 to force three hex digits, and the leading one is dropped. For
	 * example, 0x0a gives "10a", which becomes "0a". The result is always 64 characters.
	 */
	private String resultKey(X509Certificate cert) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(cert.getEncoded());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}
	
	/**
	 * Gets the issuer's directory location and downloads its cacertificate values. It then repeats
	 * the lookup for that issuer's own issuer until it reaches a certificate whose subject equals
	 * its issuer, ignoring case. The list is ordered from the direct issuer up to that self-issued
	 * root.
	 */
	private ArrayList getCALdapCerts(X509Certificate oCert) throws Exception {
		ArrayList  retObjs = new ArrayList();
		
		retObjs = new ArrayList();
		
		CertPathTabProcess urlPath = new CertPathTabProcess();
		String caURL = urlPath.getCaURL(oCert);
		ArrayList caCertList = null;
		try {
			caCertList = urlPath.download(caURL, "cacertificate");
			if (caCertList == null || caCertList.size() == 0) {
				throw new Exception("UnKnown CA Root Ldap Info");
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			ex.getCause();
			throw ex;
		}
		X509Certificate caCert = null;
		Exception lastException = null;
		// A failed parse leaves caCert unchanged, so caCert ends up as the last value that parsed.
		// The exception is thrown only if no value parsed at all.
		for (int i = 0; i < caCertList.size(); i++) {
			try {
				caCert = X509Certificate.getInstance((byte[])caCertList.get(i));
			}catch(Exception ex) {
				lastException = ex;
			}
		}
		if (caCert == null) {
			throw lastException;
		}
		retObjs.add(caCert);
		boolean isRoot = false;
		// walk up the issuer chain until a self-signed certificate is reached
		if (!caCert.getSubjectDN().getName().equalsIgnoreCase(caCert.getIssuerDN().getName())) {
			ArrayList tmpObjs = getCALdapCerts(caCert);
			for( int i = 0; i < tmpObjs.size(); i++) {
				retObjs.add(tmpObjs.get(i));
			}
			return retObjs;			
		}
		isRoot = true;
		return retObjs;
	}

	private X509ValidatorParameters getX509ValidatorParameters(ArrayList trustAnchors){

		String[] ips = new String[8];

		ips[0] = "1.2.410.200004.5.4.1.2";
		ips[1] = "1.2.410.200004.5.3.1.5";
		ips[2] = "1.2.410.200004.5.1.1.9";
		ips[3] = "1.2.410.200004.5.2.1.1";
		ips[4] = "1.2.410.200005.1.1.4";
		ips[5] = "1.2.410.200012.1.1.211";
		ips[6] = "1.2.410.100001.2.2.1";
		ips[7] = "1.2.410.100001.5.3.1.3";

		// The validator parameters require an explicit policy and use the given anchors.
		X509ValidatorParameters params = new X509ValidatorParameters();

		params.setExplicitPolicyRequired(true);
		params.setTrustAnchors(trustAnchors);

		return params;
	}
	
	/**
	 * Any failure to build the path gives null instead of an exception.
	 */
	private X509CertPathValidator makeChaine(ArrayList trustAnchors, ArrayList capubs, X509Certificate oCert) throws Exception {
		X509ValidatorParameters params = getX509ValidatorParameters(trustAnchors);
		boolean ret = false;
		
		try {
			X509CertPathBuilder certPathBuilder = new X509CertPathBuilder(capubs, oCert);
			X509CertPath certPath = certPathBuilder.build();

			// 확인
			X509CertPathValidator certPathValidator = new X509CertPathValidator(params, certPath);
			return certPathValidator;
		}catch (Exception ex) {
			return null;
		}
		
	}
	
	/**
	 * Passes only if all of these hold: the trust list fetched from the directory is CTL content
	 * with a valid signature, its signer is byte-for-byte equal to one of the anchors, the list is
	 * currently valid, and it trusts element 0 of the path. The directory entry is chosen by
	 * whether the certificate's first policy identifier contains "1.2.410.100001".
	 */
	private boolean checkCTLRootCert(ArrayList trustAnchors, X509Certificate oCert, X509CertPath certPath) throws Exception {
		URLParser urlParser = null;

		String certPolicy = oCert.getCertificatePolicies().getPolicyIdentifier(0);
		
		if (certPolicy.indexOf("1.2.410.100001") > -1) {
			urlParser = new URLParser(_gpki_ctl_url);
		} else {
			urlParser = new URLParser(_npki_ctl_url);
		}

		if( urlParser.getProtocol() != 1 ) {
			Log.println(CertVerifyProcess.class, "LDAP 이 아닙니다.");
		}

		AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
		LDAP ldap = oAccessControllerMap.getLDAP(urlParser.getIP(), urlParser.getPort());
		ldap.search(urlParser.getURI(), "certificateTrustList");

		ArrayList objs = ldap.getObject();
		ldap.close();

		// Only the first returned value is parsed as CMS SignedData.
		SignedData signedData = SignedData.getInstance((byte[])objs.get(0));
		
		if (!signedData.getContentType().equals(CTLObjectIdentifiers.cTL.getId())) {
			throw new Exception("The signedData is not CTL.");
		}
		signedData.verify();
		
		SignerInfo signerInfo = (SignerInfo) signedData.getSignerInfos().get(0);
		X509Certificate signerCert = signedData.getSignerCert(signerInfo.getSid());

		CertificateTrustList ctl = CertificateTrustList.getInstance(signedData.getContent());
		
		boolean certState = false;
		
		for (int i = 0; i < trustAnchors.size(); i ++) {
			X509Certificate npkiRootCert = (X509Certificate) trustAnchors.get(i);
			
			if (ByteUtil.equals(signerCert.getEncoded(), npkiRootCert.getEncoded())) {
				certState = true;
				break;
			}
		}
		
		if (!certState) {
			ErrLog.println(CertVerifyProcess.class, StringValueMng.getMessage("verifyCertStirng18"));
			return false;
		}
		// The list's validity is checked only after the signer has matched an anchor. An unmatched
		// signer returns false before this point.
		ctl.checkValidity();
		
		// Element 0 is taken as the root, which matches ldapVerifyCert treating the last element
		// as the checked certificate.
		X509Certificate rootCert = (X509Certificate) certPath.getCertificates().get(0);

		if (!ctl.isTrust(rootCert)) {
			return false;
		}
		return true;
	}

	public String verifyCert(ArrayList trustAnchors, ArrayList capubs, X509Certificate oCert) throws Exception {
			
		String result = "";

		// Only true is ever stored under this key, so a cache hit always returns the success
		// message without building, validating or checking the CRL again.
		String certKey = resultKey(oCert);

		if (verifyResult.size() > 0 && verifyResult.containsKey(certKey)) {
			if (((Boolean) verifyResult.get(certKey)).booleanValue()) {
				return result = StringValueMng.getMessage("verifyCertStirng1");
			}
		}
		
		try {
			X509ValidatorParameters params = getX509ValidatorParameters(trustAnchors);
			X509CertPath certPath = null;
			// The path is built first from the supplied CA list. Only a BuildCertPathException
			// triggers the LDAP fetch, and a second build failure is caught by the outer handler
			// as message 17.
			try {
				X509CertPathBuilder certPathBuilder = new X509CertPathBuilder(capubs, oCert);
				certPath = certPathBuilder.build();
			}catch (BuildCertPathException ex) {
				// fall back to the CA certificates published in LDAP
				ArrayList netCapubs = getCALdapCerts(oCert);
				X509CertPathBuilder certPathBuilder = new X509CertPathBuilder(netCapubs, oCert);
				certPath = certPathBuilder.build();
			}

			// 확인
			X509CertPathValidator certPathValidator = new X509CertPathValidator(params, certPath);

			/* Cert Chain verification / ROOT Trust Verification */
			if (!certPathValidator.trustRoot()) {
				result = StringValueMng.getMessage("verifyCertString17");
				return result;
			}

			// Any exception from validation with an empty argument leads to a retry with "ca". If
			// the retry also throws, that exception goes to the handlers below.
			try {
				certPathValidator.validate("");
			}catch (Exception ex) {
				certPathValidator.validate("ca");
			}
			
			ArrayList certs = certPath.getCertificates();
			
			// Only the last certificate in the path, the one being checked, is looked up on a CRL.
			// A result is cached only when it is not listed.
			X509CRLEntry crlEntry = ldapVerifyCert(certs, certs.size() - 1);
			
			if (crlEntry == null) {
				result = StringValueMng.getMessage("verifyCertStirng1");
				verifyResult.put(certKey, true);
			} else {
				result = getReasonCode(crlEntry);
			}
		} catch (NoSuchAlgorithmException e) {
			result = StringValueMng.getMessage("verifyCertStirng2");
		} catch (NoSuchProviderException e) {
			result = StringValueMng.getMessage("verifyCertStirng3");
		} catch (InvalidKeySpecException e) {
			result = StringValueMng.getMessage("verifyCertStirng4");
		}catch (ValidateCertPathException e) {
			e.printStackTrace();
			result = StringValueMng.getMessage("verifyCertStirng6");
		}catch (CertificateNotYetValidException e) {
			result = StringValueMng.getMessage("verifyCertStirng7");
		}catch (CertificateExpiredException e) {
			result = StringValueMng.getMessage("verifyCertStirng8");
		}catch (InvalidKeyException e) {
			result = StringValueMng.getMessage("verifyCertStirng9");
		}catch (SignatureException e) {
			result = StringValueMng.getMessage("verifyCertStirng10");
		}catch (ParsingException e) {
			result = StringValueMng.getMessage("verifyCertStirng11");
		}catch (ParseException e) {
			result = StringValueMng.getMessage("verifyCertStirng11");
		}catch (IOException e) {
			result = StringValueMng.getMessage("verifyCertStirng13");
		}catch (BuildCertPathException e) {
			result = StringValueMng.getMessage("verifyCertString17");
		}catch (CRLException e) {
			result = StringValueMng.getMessage("verifyCertStirng12");
		}
		catch (Exception e) {
			Log.println(this, "CertVerify Error = " + e.getMessage());
			if( e.getCause() instanceof MissingResourceException ) {
				result = StringValueMng.getMessage("verifyCertString22");
			}
			else {
				result = StringValueMng.getMessage("verifyCertString20");
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when the certificate has no distribution points, so such a certificate counts
	 * as not listed. Otherwise it uses the first name of the first distribution point and requires
	 * protocol 1.
	 */
	private X509CRLEntry ldapVerifyCert(ArrayList certs, int count) throws Exception {
		X509CRLEntry crlEntry = null;
		
		X509Certificate cert = (X509Certificate) certs.get(count);
		X509CRLDistributionPoints crlDPs = cert.getCRLDistributionPoints();

		if( crlDPs != null ) {
			ArrayList dps = crlDPs.getDistributionPoint(0);
			String url = ((X509GeneralName)dps.get(0)).getStringName();

			URLParser urlParser = new URLParser(url);

			if( urlParser.getProtocol() != 1 )
				throw new Exception("not support protocol" + urlParser.getProtocol());

			AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
			LDAP ldap = oAccessControllerMap.getLDAP(urlParser.getIP(), urlParser.getPort());
			String attribute = urlParser.getAttribute();
			// If the URL names no attribute, the ARL attribute is used for any index but the last
			// and the CRL attribute for the last. For example, with three certificates and count
			// 2, the CRL attribute is searched.
			if( attribute.length() == 0 )
			{
				if (count != certs.size() - 1) {
					attribute = LDAP.ATTR_ARL;
				} else {
					attribute = LDAP.ATTR_CRL;
				}
			}
			ArrayList objs = null;
			try {
				ldap.search(urlParser.getURI(), attribute);

				objs = ldap.getObject();
			} finally {
				ldap.close();
			}

			X509CRL crl = X509CRL.getInstance((byte[])objs.get(0));

			crl.checkValidity(); //Ldap에서 가져온 crl의 만료기간 확인한다

			// The list's signature is checked with the key of the previous element, which is the
			// issuer in root-first order. At index 0 the certificate's own key is used.
			if (count == 0) {
				crl.verify(cert.getPublicKey());
			}else {
				crl.verify(((X509Certificate)certs.get(count-1)).getPublicKey());
			}

			crlEntry = crl.getRevokedCertificate(cert);

		}

		return crlEntry;
	}
	
	private String getReasonCode(X509CRLEntry crlEntry) throws Exception {

		String reasonCode = "";

		// Reason code 6 gets its own message; every other code shares message 15.
		if(crlEntry.getReasonCode() == 6) {
			reasonCode = StringValueMng.getMessage("verifyCertString16");
		} else {
			reasonCode = StringValueMng.getMessage("verifyCertString15");
		}

		return reasonCode;
	}
}
