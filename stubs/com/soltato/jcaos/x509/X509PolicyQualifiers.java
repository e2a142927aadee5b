// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509PolicyQualifiers (written for this project from its callers).
package com.soltato.jcaos.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

/** The policyQualifiers of one policy. */
public class X509PolicyQualifiers {
	private final ASN1Sequence qualifiers;

	X509PolicyQualifiers(ASN1Sequence qualifiers) {
		this.qualifiers = qualifiers;
	}

	private ASN1Encodable find(ASN1ObjectIdentifier id) {
		for (ASN1Encodable q : qualifiers) {
			PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(q);
			if (id.equals(info.getPolicyQualifierId()))
				return info.getQualifier();
		}
		return null;
	}

	/** The user notice's explicit text, or null. */
	public String getUserNotice_ExplicitText() {
		ASN1Encodable q = find(PolicyQualifierId.id_qt_unotice);
		return q == null || UserNotice.getInstance(q).getExplicitText() == null ? null : UserNotice.getInstance(q).getExplicitText().getString();
	}

	/** The CPS URI, or null. */
	public String getCPSuri() throws IOException {
		ASN1Encodable q = find(PolicyQualifierId.id_qt_cps);
		return q == null ? null : ((ASN1String) q).getString();
	}
}
