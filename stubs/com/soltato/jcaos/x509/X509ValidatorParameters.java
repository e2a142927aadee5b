// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509ValidatorParameters (written for this project from its callers).
package com.soltato.jcaos.x509;

import java.util.ArrayList;

public class X509ValidatorParameters {
	ArrayList trustAnchors = new ArrayList();

	/** Policies are not checked by the validator. */
	public void setExplicitPolicyRequired(boolean required) {
	}

	/** Trusted root certificates (X509Certificate). */
	public void setTrustAnchors(ArrayList roots) {
		trustAnchors = roots;
	}
}
