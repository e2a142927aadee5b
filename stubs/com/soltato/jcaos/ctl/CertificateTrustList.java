// Stand-in for the missing library class com.soltato.jcaos.ctl.CertificateTrustList: a Microsoft
// certificate trust list (validity and subject hashes), parsed with BouncyCastle (written for this
// project from its callers).
package com.soltato.jcaos.ctl;

import java.security.MessageDigest;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Time;

import com.soltato.jcaos.x509.X509Certificate;

public class CertificateTrustList {

	private final ArrayList times = new ArrayList();
	private AlgorithmIdentifier subjectAlgorithm;
	private ASN1Sequence trustedSubjects;

	/**
	 * SEQUENCE { version?, subjectUsage, listIdentifier?, sequenceNumber?, thisUpdate, nextUpdate?,
	 * subjectAlgorithm, trustedSubjects?, [0] extensions? }
	 */
	public static CertificateTrustList getInstance(byte[] der) {
		CertificateTrustList ctl = new CertificateTrustList();
		for (ASN1Encodable e : ASN1Sequence.getInstance(der)) {
			if (e instanceof ASN1UTCTime || e instanceof ASN1GeneralizedTime) {
				ctl.times.add(Time.getInstance(e).getDate());
			} else if (e instanceof ASN1Sequence && !ctl.times.isEmpty()) {
				if (ctl.subjectAlgorithm == null)
					ctl.subjectAlgorithm = AlgorithmIdentifier.getInstance(e);
				else
					ctl.trustedSubjects = (ASN1Sequence) e;
			}
		}
		return ctl;
	}

	/** Throws when now is outside thisUpdate..nextUpdate. */
	public void checkValidity() {
		Date now = new Date();
		if (now.before((Date) times.get(0)))
			throw sneakyThrow(new CertificateNotYetValidException("CTL is not yet valid"));
		if (times.size() > 1 && now.after((Date) times.get(1)))
			throw sneakyThrow(new CertificateExpiredException("CTL has expired"));
	}

	/** True when the certificate's hash (subjectAlgorithm) is a trusted subject identifier. */
	public boolean isTrust(X509Certificate cert) {
		try {
			byte[] hash = MessageDigest.getInstance(subjectAlgorithm.getAlgorithm().getId()).digest(cert.getEncoded());
			for (int i = 0; trustedSubjects != null && i < trustedSubjects.size(); i++) {
				byte[] id = ASN1OctetString.getInstance(ASN1Sequence.getInstance(trustedSubjects.getObjectAt(i)).getObjectAt(0)).getOctets();
				if (MessageDigest.isEqual(hash, id))
					return true;
			}
			return false;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
