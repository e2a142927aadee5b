// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509GeneralName (written for this project from its callers).
package com.soltato.jcaos.x509;

import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/** One GeneralName, read through BouncyCastle. */
public class X509GeneralName {
	private final GeneralName name;

	X509GeneralName(GeneralName name) {
		this.name = name;
	}

	static ArrayList list(GeneralNames names) {
		ArrayList list = new ArrayList();
		for (GeneralName n : names.getNames())
			list.add(new X509GeneralName(n));
		return list;
	}

	/**
	 * The text of the name: URI, DNS or e-mail text, the DN string (as getSubjectDN().getName())
	 * for a directoryName, the real name held by a KISA identity otherName.
	 */
	public String getStringName() {
		ASN1Encodable v = name.getName();
		if (name.getTagNo() == GeneralName.directoryName)
			return X509Certificate.dn(X500Name.getInstance(v));
		if (name.getTagNo() == GeneralName.otherName) {
			OtherName on = getOtherName();
			if (X509Certificate.VID_OID.equals(on.getTypeId()))
				v = ASN1Sequence.getInstance(on.value).getObjectAt(0);
			else
				return on.getTypeId();
		}
		return v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString();
	}

	/** Throws IllegalArgumentException when the name is not an otherName. */
	public OtherName getOtherName() {
		if (name.getTagNo() != GeneralName.otherName)
			throw new IllegalArgumentException("not an otherName");
		return new OtherName(org.bouncycastle.asn1.x509.OtherName.getInstance(name.getName()));
	}

	public static class OtherName {
		private final String typeId;
		final ASN1Encodable value;

		OtherName(org.bouncycastle.asn1.x509.OtherName on) {
			typeId = on.getTypeID().getId();
			value = on.getValue();
		}

		public String getTypeId() {
			return typeId;
		}

		/** DER of the value (inside its [0] tag). */
		public byte[] getValue() {
			try {
				return value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
