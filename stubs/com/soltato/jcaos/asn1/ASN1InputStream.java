// Stand-in for the missing crypto library class: com.soltato.jcaos.asn1.ASN1InputStream (written for this project from its callers).
package com.soltato.jcaos.asn1;

/** DER reader; readObject() hands on to BouncyCastle. */
public class ASN1InputStream extends org.bouncycastle.asn1.ASN1InputStream {
	public ASN1InputStream(byte[] data) {
		super(data);
	}
}
