// Stand-in for the missing certificate-storage library class PKCS11CertBag: a certificate and its
// key read from the security token (written for this project from its callers).
package com.soltato.certstorage.pkcs11;

import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

public class PKCS11CertBag {

	private X509Certificate cert;
	private PKCS8PrivateKeyInfo key;

	public void setX509Certificate(X509Certificate cert) {
		this.cert = cert;
	}

	public X509Certificate getX509Certificate() {
		return cert;
	}

	public void setPKCS8PrivateKeyInfo(PKCS8PrivateKeyInfo key) {
		this.key = key;
	}

	/** The VID random R of the key, or null. */
	public byte[] getRandom() {
		return key == null ? null : key.getRandom();
	}
}
