// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509Certificate (written for this project from its callers).
// Parsing and checks hand on to the JDK (java.security.cert) and BouncyCastle (extensions).
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;

public class X509Certificate {
	/** KISA identity data (VID) otherName type. */
	static final String VID_OID = "1.2.410.200004.10.1.1";

	static {
		// Every flow parses a certificate first, so the "JCAOS" digest provider is registered here.
		if (Security.getProvider("JCAOS") == null)
			Security.addProvider(new JCAOS());
	}

	private final byte[] der;
	private final java.security.cert.X509Certificate cert;
	private final Certificate asn1;

	private X509Certificate(byte[] der) throws Exception {
		this.der = der.clone();
		cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(this.der));
		asn1 = Certificate.getInstance(this.der);
	}

	public static X509Certificate getInstance(byte[] der) {
		try {
			return new X509Certificate(der);
		} catch (Exception e) {
			throw new ParsingException("cannot parse the certificate: " + e, e);
		}
	}

	public byte[] getEncoded() {
		return der.clone();
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public Principal getSubjectDN() {
		return principal(dn(asn1.getSubject()));
	}

	public Principal getIssuerDN() {
		return principal(dn(asn1.getIssuer()));
	}

	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		cert.checkValidity();
	}

	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return SubjectPublicKeyInfo.getInstance(asn1.getSubjectPublicKeyInfo());
	}

	/** At least 9 flags in the standard bit order; all false without the extension. */
	public boolean[] getKeyUsage() {
		boolean[] ku = cert.getKeyUsage();
		return ku == null ? new boolean[9] : ku.length < 9 ? Arrays.copyOf(ku, 9) : ku;
	}

	/** null when the extension is absent. */
	public X509CertificatePolicies getCertificatePolicies() {
		ASN1Encodable v = ext(Extension.certificatePolicies);
		return v == null ? null : new X509CertificatePolicies(CertificatePolicies.getInstance(v));
	}

	/** null when the extension is absent. */
	public X509CRLDistributionPoints getCRLDistributionPoints() {
		ASN1Encodable v = ext(Extension.cRLDistributionPoints);
		return v == null ? null : new X509CRLDistributionPoints(CRLDistPoint.getInstance(v));
	}

	/** X509GeneralName list; null when the extension is absent. */
	public ArrayList getSubjectAlternativeName() {
		ASN1Encodable v = ext(Extension.subjectAlternativeName);
		return v == null ? null : X509GeneralName.list(GeneralNames.getInstance(v));
	}

	public byte[] getSubjectKeyIdentifier() {
		ASN1Encodable v = ext(Extension.subjectKeyIdentifier);
		return v == null ? null : ASN1OctetString.getInstance(v).getOctets();
	}

	public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
		ASN1Encodable v = ext(Extension.authorityKeyIdentifier);
		return v == null ? null : new AuthorityKeyIdentifier(org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(v));
	}

	public AuthorityInformationAccess getAuthorityInformationAccess() {
		ASN1Encodable v = ext(Extension.authorityInfoAccess);
		return v == null ? null : new AuthorityInformationAccess(org.bouncycastle.asn1.x509.AuthorityInformationAccess.getInstance(v));
	}

	/**
	 * Checks an identity number against the VID of the subjectAltName otherName 1.2.410.200004.10.1.1:
	 * virtualID = h(h(DER(SEQUENCE { PrintableString idNumber, BIT STRING random }))), h as named there.
	 * A mismatch throws IdentifyException; a certificate without VID (or no random) VerifyException.
	 */
	public void verifyVID(String idNumber, byte[] random) {
		ASN1Sequence vid = null;
		ASN1Encodable san = ext(Extension.subjectAlternativeName);
		if (san != null) {
			for (GeneralName gn : GeneralNames.getInstance(san).getNames()) {
				if (gn.getTagNo() != GeneralName.otherName)
					continue;
				OtherName on = OtherName.getInstance(gn.getName());
				// { realName, SEQUENCE OF { SEQUENCE { vidType, SEQUENCE { hashAlg, [0] virtualID } } } }
				if (VID_OID.equals(on.getTypeID().getId()))
					vid = seq(seq(seq(on.getValue(), 1), 0), 1);
			}
		}
		if (vid == null || random == null)
			throw new VerifyException("the certificate holds no VID, or no random number was given");
		try {
			MessageDigest md = MessageDigest.getInstance(AlgorithmIdentifier.getInstance(vid.getObjectAt(0)).getAlgorithm().getId());
			byte[] in = new DERSequence(new ASN1Encodable[] { new DERPrintableString(idNumber), new DERBitString(random) }).getEncoded();
			byte[] virtualID = ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(vid.getObjectAt(1)).getExplicitBaseObject()).getOctets();
			if (!MessageDigest.isEqual(md.digest(md.digest(in)), virtualID))
				throw new IdentifyException("the identity number does not match the certificate");
		} catch (java.io.IOException | java.security.NoSuchAlgorithmException e) {
			throw new VerifyException("cannot check the VID: " + e, e);
		}
	}

	private static ASN1Sequence seq(ASN1Encodable obj, int i) {
		return ASN1Sequence.getInstance(ASN1Sequence.getInstance(obj).getObjectAt(i));
	}

	private ASN1Encodable ext(ASN1ObjectIdentifier oid) {
		Extensions exts = asn1.getTBSCertificate().getExtensions();
		return exts == null ? null : exts.getExtensionParsedValue(oid);
	}

	/** Signature check with the given key; the JDK exceptions are thrown unchanged. */
	void verify(PublicKey key) {
		try {
			cert.verify(key);
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	boolean isSignedBy(X509Certificate issuer) {
		try {
			cert.verify(issuer.getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	boolean isCA() {
		return cert.getBasicConstraints() >= 0;
	}

	/** RFC 2253 order (most specific first), lower-case keys, no space after commas. */
	static String dn(X500Name name) {
		StringBuilder sb = new StringBuilder();
		RDN[] rdns = name.getRDNs();
		for (int i = rdns.length - 1; i >= 0; i--) {
			AttributeTypeAndValue[] atvs = rdns[i].getTypesAndValues();
			for (int j = 0; j < atvs.length; j++) {
				if (sb.length() > 0)
					sb.append(j == 0 ? ',' : '+');
				ASN1ObjectIdentifier type = atvs[j].getType();
				String key = BCStyle.INSTANCE.oidToDisplayName(type);
				key = BCStyle.SERIALNUMBER.equals(type) ? "serialNumber" : key == null ? type.getId() : key.toLowerCase();
				ASN1Encodable v = atvs[j].getValue();
				sb.append(key).append('=').append(v instanceof ASN1String ? ((ASN1String) v).getString() : IETFUtils.valueToString(v));
			}
		}
		return sb.toString();
	}

	private static Principal principal(String name) {
		return new Principal() {
			public String getName() {
				return name;
			}

			public String toString() {
				return name;
			}
		};
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public static class AuthorityKeyIdentifier {
		private final org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki;

		AuthorityKeyIdentifier(org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki) {
			this.aki = aki;
		}

		public byte[] getKeyIdentifier() {
			return aki.getKeyIdentifier();
		}

		/** X509GeneralName list, or null. */
		public ArrayList getAuthorityCertIssuer() {
			GeneralNames names = aki.getAuthorityCertIssuer();
			return names == null ? null : X509GeneralName.list(names);
		}

		public BigInteger getAuthorityCertSerialNumber() {
			return aki.getAuthorityCertSerialNumber();
		}
	}

	public static class AuthorityInformationAccess {
		private final org.bouncycastle.asn1.x509.AuthorityInformationAccess aia;

		AuthorityInformationAccess(org.bouncycastle.asn1.x509.AuthorityInformationAccess aia) {
			this.aia = aia;
		}

		/** The first OCSP location, or null. */
		public String getOcsp() {
			for (AccessDescription ad : aia.getAccessDescriptions())
				if (AccessDescription.id_ad_ocsp.equals(ad.getAccessMethod()))
					return new X509GeneralName(ad.getAccessLocation()).getStringName();
			return null;
		}
	}

	/** The "JCAOS" provider: its digests hand on to BouncyCastle's classes. */
	private static final class JCAOS extends Provider {
		JCAOS() {
			super("JCAOS", "1.0", "digests handed on to BouncyCastle");
			put("MessageDigest.SHA1", "org.bouncycastle.jcajce.provider.digest.SHA1$Digest");
		}
	}
}
