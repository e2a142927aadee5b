// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CRLEntry (written for this project from its callers).
package com.soltato.jcaos.x509;

import java.security.cert.CRLReason;

public class X509CRLEntry {
	private final java.security.cert.X509CRLEntry entry;

	X509CRLEntry(java.security.cert.X509CRLEntry entry) {
		this.entry = entry;
	}

	/** The CRLReason code (6 = certificateHold); 0 when the entry has none. */
	public int getReasonCode() {
		CRLReason reason = entry.getRevocationReason();
		return reason == null ? 0 : reason.ordinal();
	}
}
