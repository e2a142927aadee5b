/*
 * Loads CA certificates listed in bundled property resources, builds a chain from a certificate to
 * those CAs, and reports the chain's subject names and validity. It also finds the directory
 * location of a certificate's issuer and downloads attribute values from that location over LDAP.
 * readCACert and readRootCACert each reload the properties into the shared props field. certChain
 * calls readCACert itself, so callers need no setup step. CertVerifyProcess uses getCaURL and
 * download to fetch issuer certificates.
 */
package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.exception.DSSecurityException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.protocol.LDAP;
import com.soltato.jcaos.protocol.URLParser;
import com.soltato.jcaos.x509.X509CertPath;
import com.soltato.jcaos.x509.X509CertPathBuilder;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;
import com.soltato.ui.StringValueMng;
import com.soltato.ui.util.FileAccessControlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class CertPathTabProcess {

	/**
	 * Each call to readCACert or readRootCACert replaces this with a freshly loaded copy, so it
	 * holds the result of whichever load ran last.
	 */
	private Properties props;
	/**
	 * The path comes from the properties. Any failure to read or parse the bytes is thrown to the
	 * caller.
	 */
	private X509Certificate certRead(String certPath) throws Exception {
		// resource read
		byte[] x509bin = FileAccessControlUtil.getResourceRead(this, certPath);
		return X509Certificate.getInstance(x509bin);
	}

	/**
	 * Reads four groups in a fixed order: trusted roots, trusted CAs, private roots, then
	 * GPKIRoot. Each group has a count key and indexed path keys, so trustedRootCNT=2 reads
	 * trustedRoot.0 and trustedRoot.1. A missing count key makes Integer.parseInt fail, and the
	 * whole read ends.
	 */
	public ArrayList readCACert() throws Exception {
		ArrayList capubs = null;
		
		ResourceStorage resource = ResourceStorage.getInstance();
		props = new Properties();
		InputStream in = resource.getResourceAsStream("/props/IssuerOidProps");
		try {
			props.load(in);
		} finally {
			if (in != null) in.close();
		}
		
		capubs = new ArrayList();

		for (int i = 0 ; i < Integer.parseInt(props.getProperty("trustedRootCNT")); i ++) {
			capubs.add(certRead(props.getProperty("trustedRoot." + i)));
		}
		for (int i = 0 ; i < Integer.parseInt(props.getProperty("trustedCACNT")); i ++) {
			capubs.add(certRead(props.getProperty("trustedCA." + i)));
		}
		for (int i = 0 ; i < Integer.parseInt(props.getProperty("privateRootCNT")); i ++) {
			capubs.add(certRead(props.getProperty("privateRoot." + i)));
		}
		for (int i = 0 ; i < Integer.parseInt(props.getProperty("GPKIRootCNT")); i ++) {
			capubs.add(certRead(props.getProperty("GPKIRoot." + i)));
		}
		return capubs;
	}

	/**
	 * Loads the same way as readCACert but keeps only the trustedRoot and GPKIRoot groups. Trusted
	 * CAs and private roots are not in this list.
	 */
	public ArrayList readRootCACert() throws Exception {
		ArrayList trustAnchors = null;
		
		ResourceStorage resource = ResourceStorage.getInstance();
		props = new Properties();
		InputStream in = resource.getResourceAsStream("/props/IssuerOidProps");
		try {
			props.load(in);
		} finally {
			if (in != null) in.close();
		}
		
		trustAnchors = new ArrayList();
		for (int i = 0 ; i < Integer.parseInt(props.getProperty("trustedRootCNT")); i ++) {
			trustAnchors.add(certRead(props.getProperty("trustedRoot." + i)));
		}

		for (int i = 0 ; i < Integer.parseInt(props.getProperty("GPKIRootCNT")); i ++) {
			trustAnchors.add(certRead(props.getProperty("GPKIRoot." + i)));
		}

		 return trustAnchors;
	}

	/**
	 * Logs each candidate subject, then builds the path against every CA from readCACert. If no
	 * path exists, the builder's exception reaches the caller.
	 */
	public ArrayList certChain(X509Certificate oCert) throws Exception {
		ArrayList trustCert = null;

		ArrayList trustAnchors = readCACert();

		for (int i = 0 ; i < trustAnchors.size(); i ++) {
			X509Certificate tca = (X509Certificate)trustAnchors.get(i);
			Log.println(this, "trustAnchors " + i + " : " + CertInfoProcess.getSubjectName(tca) );
		}

		Log.println(this, "oCert : " + CertInfoProcess.getSubjectName(oCert));

		X509CertPathBuilder certPathBuilder = new X509CertPathBuilder(trustAnchors, oCert);
		X509CertPath certPath = certPathBuilder.build();

		trustCert = certPath.getCertificates();
		return trustCert;
	}

	/**
	 * Index i of the array holds the subject of list element i, so it lines up with a chain
	 * returned by certChain.
	 */
	public String[] getCertSubjectName(ArrayList cert) throws Exception {
		String[] certSubjectNameList = new String[cert.size()];

		for (int i =0 ; i < cert.size(); i ++) {
			X509Certificate X509Cert = (X509Certificate) cert.get(i);
			certSubjectNameList[i] = CertInfoProcess.getSubjectName(X509Cert);
		}
		return certSubjectNameList;
	}

	/**
	 * Checks only element i against the current time. Any exception from checkValidity gives the
	 * second message; otherwise the first is returned.
	 */
	public String getCertStateString(ArrayList certList, int i) throws Exception {
		String result = "";
		
		X509Certificate X509Cert = (X509Certificate) certList.get(i);

		try {
			X509Cert.checkValidity();
			result = StringValueMng.getMessage("verifyActionString1");
		}catch (Exception e) {
			result = StringValueMng.getMessage("verifyActionString2");
		}
		
		return result;
	}
	
	/**
	 * Looks for a ca_env_info entry whose DN matches the issuer DN, ignoring case, and returns its
	 * directory plus "/" plus that DN. With no match, it builds the location from the first name
	 * of the certificate's first CRL distribution point.
	 */
	public String getCaURL(X509Certificate userCert) throws IOException, ParsingException, DSSecurityException {
		String result = "";
		X509Certificate caCert = null;
		// resource 
		ResourceStorage resource = null;
		resource = ResourceStorage.getInstance();
		Properties _env = new Properties();
		
		InputStream in = resource.getResourceAsStream("/props/ca_env_info");
		try {
			_env.load(in);
		} finally {
			if (in != null) in.close();
		}
		
		int count = Integer.parseInt(_env.getProperty("ca.count"));
		
		// Entry keys start at 1, so ca.count=3 checks ca1.dn, ca2.dn and ca3.dn.
		for ( int i = 1; i < count+1; i++) {
			String caDN = _env.getProperty("ca" + i + ".dn");
			
			System.out.println("conf dn [" + i + "] : " + caDN);
			if (userCert.getIssuerDN().getName().toUpperCase().equals(caDN.toUpperCase())) {
				String dir_url = _env.getProperty("ca" + i + ".directory");
				System.out.println("URL : " + dir_url);
				return dir_url + "/" + caDN;
			}
		}
		result = ((X509GeneralName)userCert.getCRLDistributionPoints().getDistributionPoint(0).get(0)).getStringName();
		
		// Cuts at the first "cn=", or at the first "ou=" if there is no "cn=". For example,
		// "host/ou=crl,o=x" is cut at index 5 to "host/". That ends in a slash, so the issuer DN
		// is appended without adding one.
		int cutIndex = result.toLowerCase().indexOf("cn=") > -1 ? result.toLowerCase().indexOf("cn="): result.toLowerCase().indexOf("ou=");
		
		if (cutIndex != -1) {
			result = result.substring(0, cutIndex);
		}
		
		if (result.lastIndexOf("/") == result.length() - 1) {
			result += userCert.getIssuerDN().getName();
		} else {
			result += "/" + userCert.getIssuerDN().getName();
		}
		
		if (result == null || result.length() == 0) {
			throw new DSSecurityException(7, "certValidateFaile.LDAP", new String[] { "CA LDAP Point is not found" });
		}

		return result;
	}
	
	/**
	 * Returns every value of the named attribute at the URL's entry. The connection is closed in
	 * finally. A missing or empty result becomes a DSSecurityException instead of an empty list.
	 */
	public ArrayList download(String urlString, String property) throws Exception	{
		URLParser urlParser = new URLParser(urlString);
		
		// A protocol other than 1 is only logged, and the search still runs against the parsed
		// host and port.
		if( urlParser.getProtocol() != 1 ) {
			Log.println(CertVerifyProcess.class, "LDAP 이 아닙니다.");
		}

		AccessControllerMap oAccessControllerMap = AccessControllerMap.getInstance();
		LDAP ldap = oAccessControllerMap.getLDAP(urlParser.getIP(), urlParser.getPort());
		ArrayList objs;
		try {
			ldap.search(urlParser.getURI(), property);

			objs = ldap.getObject();
			if (objs == null || objs.size() == 0) {
				throw new DSSecurityException(7, "certValidateFaile.LDAP", new String[] { "CA Certificate is not found in LDAP Point" });
			}
		} finally {
			ldap.close();
		}

		return objs;
	}
}
