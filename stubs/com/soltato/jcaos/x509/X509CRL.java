// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CRL (written for this project from its callers).
package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.ParsingException;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.util.Date;

/** A CRL, read and checked by the JDK. */
public class X509CRL {
	private final java.security.cert.X509CRL crl;

	private X509CRL(java.security.cert.X509CRL crl) {
		this.crl = crl;
	}

	public static X509CRL getInstance(byte[] der) {
		try {
			return new X509CRL((java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der)));
		} catch (Exception e) {
			throw new ParsingException("cannot parse the CRL: " + e, e);
		}
	}

	/** Throws CRLException (unchecked) when thisUpdate is still ahead or nextUpdate is past. */
	public void checkValidity() {
		Date now = new Date();
		if (crl.getThisUpdate().after(now) || crl.getNextUpdate() != null && crl.getNextUpdate().before(now))
			throw X509Certificate.sneakyThrow(new CRLException("the CRL is outside its update period: " + crl.getThisUpdate() + " - " + crl.getNextUpdate()));
	}

	/** JDK exceptions (SignatureException, InvalidKeyException, ...) are thrown unchanged. */
	public void verify(PublicKey issuerKey) {
		try {
			crl.verify(issuerKey);
		} catch (Exception e) {
			throw X509Certificate.sneakyThrow(e);
		}
	}

	/** The entry for the certificate's serial number, or null when it is not revoked. */
	public X509CRLEntry getRevokedCertificate(X509Certificate cert) {
		java.security.cert.X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
		return entry == null ? null : new X509CRLEntry(entry);
	}
}
