// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CertPathValidator (written for this project from its callers).
package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.ValidateCertPathException;

import java.util.ArrayList;
import java.util.Arrays;

public class X509CertPathValidator {
	private final X509ValidatorParameters params;
	private final ArrayList certs;

	public X509CertPathValidator(X509ValidatorParameters params, X509CertPath path) {
		this.params = params;
		this.certs = path.getCertificates();
	}

	/** The path's root (element 0) is one of the trust anchors (same encoding). */
	public boolean trustRoot() {
		byte[] root = ((X509Certificate) certs.get(0)).getEncoded();
		for (Object anchor : params.trustAnchors)
			if (Arrays.equals(root, ((X509Certificate) anchor).getEncoded()))
				return true;
		return false;
	}

	/**
	 * Checks every signature (the root by its own key), every validity period, and that every
	 * issuing element is a CA; mode "ca" requires the last element to be a CA as well.
	 * Throws ValidateCertPathException, or the JDK's validity and signature exceptions.
	 */
	public void validate(String mode) {
		for (int i = 0; i < certs.size(); i++) {
			X509Certificate cert = (X509Certificate) certs.get(i);
			cert.verify(((X509Certificate) certs.get(i == 0 ? 0 : i - 1)).getPublicKey());
			try {
				cert.checkValidity();
			} catch (Exception e) {
				throw X509Certificate.sneakyThrow(e);
			}
			if ((i < certs.size() - 1 || "ca".equals(mode)) && !cert.isCA())
				throw new ValidateCertPathException("not a CA certificate: " + cert.getSubjectDN().getName());
		}
	}
}
