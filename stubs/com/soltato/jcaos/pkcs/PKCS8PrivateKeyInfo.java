// Stand-in for the missing library class com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo: a PKCS#8
// PrivateKeyInfo kept with its attributes, through BouncyCastle (written for this project from its callers).
package com.soltato.jcaos.pkcs;

import java.security.PrivateKey;
import java.security.Provider;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class PKCS8PrivateKeyInfo {

	static final Provider BC = new BouncyCastleProvider();
	/** KISA randomNum attribute: the VID random R as a BIT STRING. */
	private static final ASN1ObjectIdentifier RANDOM_NUM = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

	final PrivateKeyInfo info;

	public PKCS8PrivateKeyInfo(byte[] der) {
		this(PrivateKeyInfo.getInstance(der));
	}

	PKCS8PrivateKeyInfo(PrivateKeyInfo info) {
		this.info = info;
	}

	/** PrivateKeyInfo DER, attributes included. */
	public byte[] getEncoded() {
		try {
			return info.getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public PrivateKey getPrivateKey() {
		try {
			return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** The randomNum octets, or null when the key has none. */
	public byte[] getRandom() {
		ASN1Set attrs = info.getAttributes();
		if (attrs != null) {
			for (ASN1Encodable a : attrs) {
				Attribute attr = Attribute.getInstance(a);
				if (attr.getAttrType().equals(RANDOM_NUM))
					return ASN1BitString.getInstance(attr.getAttrValues().getObjectAt(0)).getBytes();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
