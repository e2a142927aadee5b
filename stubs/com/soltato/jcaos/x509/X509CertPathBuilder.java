// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CertPathBuilder (written for this project from its callers).
package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.BuildCertPathException;

import java.util.ArrayList;

public class X509CertPathBuilder {
	private final ArrayList caCerts;
	private final X509Certificate target;

	public X509CertPathBuilder(ArrayList caCerts, X509Certificate target) {
		this.caCerts = caCerts;
		this.target = target;
	}

	/**
	 * Links the target to a self-signed root through the given CA certificates: an issuer's
	 * subject equals the issuer name (ignoring case) and its key verifies the signature.
	 */
	public X509CertPath build() {
		ArrayList path = new ArrayList();
		X509Certificate cert = target;
		path.add(cert);
		while (!(same(cert, cert) && cert.isSignedBy(cert))) {
			X509Certificate issuer = null;
			for (Object o : caCerts) {
				X509Certificate ca = (X509Certificate) o;
				if (same(ca, cert) && !path.contains(ca) && cert.isSignedBy(ca)) {
					issuer = ca;
					break;
				}
			}
			if (issuer == null)
				throw new BuildCertPathException("no issuer found for " + cert.getSubjectDN().getName());
			path.add(0, issuer);
			cert = issuer;
		}
		return new X509CertPath(path);
	}

	/** Subject of ca equals issuer of cert, ignoring case. */
	private static boolean same(X509Certificate ca, X509Certificate cert) {
		return ca.getSubjectDN().getName().equalsIgnoreCase(cert.getIssuerDN().getName());
	}
}
