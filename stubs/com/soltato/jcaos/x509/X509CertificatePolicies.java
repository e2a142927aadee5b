// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CertificatePolicies (written for this project from its callers).
package com.soltato.jcaos.x509;

import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;

public class X509CertificatePolicies {
	private final PolicyInformation[] policies;

	X509CertificatePolicies(CertificatePolicies policies) {
		this.policies = policies.getPolicyInformation();
	}

	public int size() {
		return policies.length;
	}

	public String getPolicyIdentifier(int i) {
		return policies[i].getPolicyIdentifier().getId();
	}

	/** null when policy i has no qualifiers. */
	public X509PolicyQualifiers getPolicyQualifiers(int i) {
		return policies[i].getPolicyQualifiers() == null ? null : new X509PolicyQualifiers(policies[i].getPolicyQualifiers());
	}
}
