// Stand-in for the missing library class com.soltato.jcaos.cms.SignerInfo: one signer of a SignedData,
// through BouncyCastle (written for this project from its callers).
package com.soltato.jcaos.cms;

import org.bouncycastle.cms.SignerInformation;

public class SignerInfo {

	private final SignerInformation info;

	SignerInfo(SignerInformation info) {
		this.info = info;
	}

	/** Opaque signer identifier, for SignedData.getSignerCert. */
	public Object getSid() {
		return info.getSID();
	}
}
