// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CertPath (written for this project from its callers).
package com.soltato.jcaos.x509;

import java.util.ArrayList;

public class X509CertPath {
	private final ArrayList certs;

	X509CertPath(ArrayList certs) {
		this.certs = certs;
	}

	/** Root first, target last. */
	public ArrayList getCertificates() {
		return new ArrayList(certs);
	}
}
