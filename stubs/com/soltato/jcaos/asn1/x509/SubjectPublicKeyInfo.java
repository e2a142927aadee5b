// Stand-in for the missing crypto library class: com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo (written for this project from its callers).
package com.soltato.jcaos.asn1.x509;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

public class SubjectPublicKeyInfo {
	private final org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info;

	private SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info) {
		this.info = info;
	}

	/** From a parsed ASN.1 object (or DER bytes). */
	public static SubjectPublicKeyInfo getInstance(Object obj) {
		return new SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(obj));
	}

	/** The subjectPublicKey BIT STRING; getBytes() gives the key bits. */
	public ASN1BitString getSubjectPublicKey() {
		return info.getPublicKeyData();
	}

	/** Key size in bits: the RSA modulus length, else the length of the key bits. */
	public int getKeySize() {
		try {
			if (PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm()))
				return RSAPublicKey.getInstance(info.parsePublicKey()).getModulus().bitLength();
		} catch (java.io.IOException e) {
			// unreadable key bits: fall through
		}
		return info.getPublicKeyData().getBytes().length * 8;
	}
}
