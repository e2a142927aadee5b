/*
 * Checks an X.509 certificate and returns a localized result message instead of throwing.
 * verifyCertificate first builds a path from the given child certificates, falling back to a CA
 * chain that buildCaChain fetches from LDAP. It validates that path against the supplied trust
 * anchors. It then fetches the CRL named in the last path certificate's first distribution point
 * and looks that certificate up in it. Subjects that pass are recorded in the static
 * verifiedSubjects table, which every instance shares.
 */
package com.soltato.ui.certificate;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.exception.DSSecurityException;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.ValidateCertPathException;
import com.soltato.jcaos.protocol.LDAP;
import com.soltato.jcaos.protocol.URLParser;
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
import com.soltato.ui.StringValueMng;

import java.io.IOException;
import java.security.InvalidKeyException;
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

/**
 * 공개키 Path 유효성 검증
 */
public class CertPathVerifier {

	/**
	 * Maps a subject DN name to a Boolean. It is created by the first constructor call and kept
	 * for every later instance.
	 */
	public static Hashtable verifiedSubjects = null;

	public CertPathVerifier() {
		if( CertPathVerifier.verifiedSubjects == null )
			CertPathVerifier.verifiedSubjects = new Hashtable();
	}

	/**
	 * Fetches the issuer of cert from the LDAP location that CertificateIssuerUtil finds, then
	 * recurses on that issuer. It stops at a certificate whose subject and issuer names match,
	 * ignoring case. The result lists the direct issuer first and ends with that self-issued
	 * certificate.
	 */
	private ArrayList buildCaChain(X509Certificate cert) {
		try {
			ArrayList caList = new ArrayList();
			ArrayList caCert = new ArrayList();
			ArrayList arrCa = new ArrayList();
			String LdapUrl = CertificateIssuerUtil.findCaDirectoryPath( cert );
			String attribute = "cacertificate";
			try {
				URLParser urlParser = new URLParser(LdapUrl);
				// A protocol code other than 1 is only logged; the search below still runs.
				if(urlParser.getProtocol() != 1) {
					Log.println(CertPathVerifier.class, "LDAP 이 아닙니다.");
				}
				LDAP ldap = AccessControllerMap.getInstance().getLDAP( urlParser.getIP(), urlParser.getPort() );
				try {
					// Requests only the cacertificate attribute of the entry at the URL's path.
					ldap.search(urlParser.getURI(), attribute);			// cacertificate 속성값만 취하기 위한 조건필터
					arrCa = ldap.getObject();								// 저장된 결과값을 변수에 셋팅
					if(arrCa == null || arrCa.size() == 0)
						throw new DSSecurityException(7, "certValidateFaile.LDAP", new String[]{"CA Certificate is not found in LDAP Point"});
				} finally {
					// Closing in finally releases the connection even when no CA entry comes back
					// and the exception above leaves the block.
					ldap.close();
				}
				if( arrCa == null || arrCa.size() == 0 ) {
					throw new Exception("UnKnown CA Root Ldap Info");
				}
			} catch(Exception e) {
				e.printStackTrace();
				e.getCause();
				// Rethrowing after the stack trace lets LDAP errors reach the outer catch, which
				// passes them through sneakyThrow.
				throw e;
			}

			Exception ex = null;
			X509Certificate subCert = null;
			// Each returned entry is parsed, and subCert keeps the last one that parsed. ex keeps
			// the last parse error and is thrown only when no entry parsed.
			for( int i = 0; i < arrCa.size(); i++ ) {
				try {
					subCert = X509Certificate.getInstance( (byte[]) arrCa.get(i) );
				} catch (Exception e) {
					ex = e;
				}
			}
			if( subCert == null )
				throw ex;
			caCert.add( subCert );

			// A certificate whose subject differs from its issuer is not self-issued, so its own
			// issuer chain is fetched and appended after it.
			if( !subCert.getSubjectDN().getName().equalsIgnoreCase( subCert.getIssuerDN().getName() ) ) {
				ArrayList chain = this.buildCaChain( subCert );
				for( int i = 0; i < chain.size(); i++ ) {
					caCert.add( chain.get( i ) );
				}
			}
			return caCert;
		} catch(Throwable t) {
			// Checked exceptions leave unchanged even though the method declares none, so
			// verifyCertificate sees the original exception type in its handlers.
			throw sneakyThrow(t);
		}
	}

	/**
	 * 인증서의 상태를 검증하고자 할 때 필요한 인증서 체인과 자식 인증서목록, 검증대상 인증서 정보를 받아서 검증처리한다.
	 * @param vTrust		인증서 Path 를 검증하고자 할 때 필요한 인증서체인
	 * @param childCerts	하위 인증서 목록
	 * @param userCert		검증대상 인증서
	 * @return 인증서 검증 결과 메시지(String)
	 */
	public String verifyCertificate(ArrayList vTrust, ArrayList childCerts, X509Certificate userCert) {
		String strMsg = null;

		if( CertPathVerifier.verifiedSubjects.size() > 0 && CertPathVerifier.verifiedSubjects.contains( userCert.getSubjectDN().getName() ) ) {
			if( ( (Boolean)CertPathVerifier.verifiedSubjects.get( userCert.getSubjectDN().getName() ) ).booleanValue() == true ) {
				strMsg = StringValueMng.getMessage("verifyCertStirng1");
				return strMsg;
			}
		}

		try {
			ArrayList certs = vTrust;
			String[] policyOID = {
					"1.2.410.200004.5.4.1.2",
					"1.2.410.200004.5.3.1.5",
					"1.2.410.200004.5.1.1.9",
					"1.2.410.200004.5.2.1.1",
					"1.2.410.200005.1.1.4",
					"1.2.410.200012.1.1.211",
					"1.2.410.100001.2.2.1",
					"1.2.410.100001.5.3.1.3"
			};
			// The caller's certificates become the trust anchors, and the path must satisfy an
			// explicit policy.
			X509ValidatorParameters param = new X509ValidatorParameters();
			param.setExplicitPolicyRequired(true);
			param.setTrustAnchors(certs);

			X509CertPath certPath;
			try {
				// The path is built from the caller's child certificates first. Only if that fails
				// is the CA chain read from LDAP and the build retried; a second failure falls to
				// the BuildCertPathException handler.
				X509CertPathBuilder builder = new X509CertPathBuilder(childCerts, userCert);
				certPath = builder.build();
			} catch (BuildCertPathException e) {
				ArrayList ldapChilds = this.buildCaChain( userCert );
				X509CertPathBuilder builder = new X509CertPathBuilder( ldapChilds, userCert );
				certPath = builder.build();
			}
			X509CertPathValidator validator	= new X509CertPathValidator(param, certPath);
			// A path whose root is not among the anchors gets the same message as a failed path
			// build.
			if( !validator.trustRoot() )
				return StringValueMng.getMessage("verifyCertString17");
			try {
				// Validation is tried first with an empty mode, and any exception retries it with
				// "ca". An exception from the second try goes to the handlers below.
				validator.validate("");
			} catch(Exception e) {
				validator.validate("ca");
			}

			ArrayList crlCertPathList = certPath.getCertificates();
			// i is the last index of the path, and the certificate at that index is the one
			// checked against the CRL.
			int i = crlCertPathList.size() - 1;
			X509CRLEntry crlEntry = null;
			X509Certificate crlCert = (X509Certificate)crlCertPathList.get(i);
			X509CRLDistributionPoints crlDists = crlCert.getCRLDistributionPoints();
			// CRL 이 없으면 패스한다.
			if(crlDists != null) {
				// Only the first name of the first distribution point is used. A certificate
				// without this extension skips the revocation lookup and ends on the success
				// message.
				ArrayList distPointName = crlDists.getDistributionPoint(0);
				X509GeneralName generalName = (X509GeneralName)distPointName.get(0);
				String sDistPoint = generalName.getStringName();

				URLParser urlParser = new URLParser(sDistPoint);
				// Any protocol code other than 1 throws, and the generic Exception handler turns
				// that into a message.
				if(urlParser.getProtocol() != 1) {
					throw new Exception("not support protocol" + urlParser.getProtocol());
				}
				LDAP ldap = AccessControllerMap.getInstance().getLDAP( urlParser.getIP(), urlParser.getPort() );
				String attr = urlParser.getAttribute();
				// Because i is the last index, an empty attribute in the URL resolves to
				// LDAP.ATTR_CRL.
				if(attr.length() == 0) {
					if(i != (crlCertPathList.size()-1)) {
						attr = LDAP.ATTR_ARL;
					} else {
						attr = LDAP.ATTR_CRL;
					}
				}
				ArrayList list;
				try {
					ldap.search(urlParser.getURI(), attr);
					list = ldap.getObject();
				} finally {
					ldap.close();
				}

				// Only the first object returned by the search is read as the CRL.
				X509CRL crl = X509CRL.getInstance((byte[])list.get(0));
				crl.checkValidity();
				// The CRL signature is checked with the key of the certificate just before i in
				// the path, or with the certificate's own key when the path has only one entry.
				if(i == 0) {
					crl.verify(crlCert.getPublicKey());
				} else {
					X509Certificate topCert = (X509Certificate)crlCertPathList.get(i-1);
					crl.verify(topCert.getPublicKey());
				}
				// A null entry means the certificate is not listed in this CRL.
				crlEntry = crl.getRevokedCertificate(crlCert);
			}

			if(crlEntry == null) {
				strMsg = StringValueMng.getMessage("verifyCertStirng1");
				// Only this success branch adds the subject to the shared table.
				CertPathVerifier.verifiedSubjects.put( userCert.getSubjectDN().getName(), Boolean.valueOf( true ) );
			}
			else {
				// Reason code 6 maps to message 16; every other reason code maps to message 15.
				if(crlEntry.getReasonCode() == 6) {
					strMsg = StringValueMng.getMessage("verifyCertString16");
				} else {
					strMsg = StringValueMng.getMessage("verifyCertString15");
				}
			}
		} catch(NoSuchAlgorithmException e) {
			// Each handler maps one exception type to its own message key, and ParsingException
			// and ParseException share key 11. The Exception handler must stay last, or it would
			// catch the specific types first.
			strMsg = StringValueMng.getMessage("verifyCertStirng2");
		} catch(NoSuchProviderException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng3");
		} catch(InvalidKeySpecException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng4");
		} catch(ValidateCertPathException e) {
			e.printStackTrace();
			strMsg = StringValueMng.getMessage("verifyCertStirng6");
		} catch(CertificateNotYetValidException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng7");
		} catch(CertificateExpiredException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng8");
		} catch(InvalidKeyException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng9");
		} catch(SignatureException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng10");
		} catch(ParsingException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng11");
		} catch(ParseException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng11");
		} catch(IOException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng13");
		} catch(BuildCertPathException e) {
			strMsg = StringValueMng.getMessage("verifyCertString17");
		} catch(CRLException e) {
			strMsg = StringValueMng.getMessage("verifyCertStirng12");
		} catch(Exception e) {
			Log.println(this, "CertVerify Error = " + e.getMessage());
			// A MissingResourceException cause maps to message 22; any other cause maps to message
			// 20.
			if(e.getCause() instanceof MissingResourceException) {
				strMsg = StringValueMng.getMessage("verifyCertString22");
			} else {
				strMsg = StringValueMng.getMessage("verifyCertString20");
			}
		}

		return strMsg;
	}

	// 검사 예외를 throws 선언 없이 그대로 다시 던진다.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the throwable leaves unchanged. The RuntimeException
		// return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
