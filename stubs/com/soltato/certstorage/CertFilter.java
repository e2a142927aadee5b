// Stand-in for the missing certificate-storage library class CertFilter: the conditions a
// certificate must meet to be listed (written for this project from its callers).
package com.soltato.certstorage;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509CertificatePolicies;

import java.util.ArrayList;
import java.util.Date;

public class CertFilter {

	final ArrayList<String> cas = new ArrayList<String>();
	private final ArrayList<String> policies = new ArrayList<String>();
	private final ArrayList<String> subjects = new ArrayList<String>();
	/** Key usage bit n is 1 << (31 - n); a certificate needs any one of the bits added. */
	private int keyUsage;
	private boolean validTime;

	public void setValidTime(boolean validTime) {
		this.validTime = validTime;
	}

	/** Ignored when null (no private CA configured). */
	public void addCA(String caName) {
		if (caName != null)
			cas.add(caName);
	}

	public void addCertPolicy(String oid) {
		policies.add(oid);
	}

	public void addKeyUsage(int mask) {
		keyUsage |= mask;
	}

	/** A part of the subject DN (getName() form), compared ignoring case. */
	public void addSubjectDN(String dn) {
		subjects.add(dn.toLowerCase());
	}

	/** True when the sign or the KM certificate of the bag meets every condition. */
	boolean accepts(CertBag bag, String folder) {
		return accepts(bag.getSignCert(), folder) || accepts(bag.getKMCert(), folder);
	}

	boolean accepts(X509Certificate cert, String folder) {
		if (cert == null || !caMatches(CertStore.rdn(cert.getIssuerDN().getName(), "o"), folder))
			return false;
		if (!policies.isEmpty()) {
			X509CertificatePolicies p = cert.getCertificatePolicies();
			boolean found = false;
			for (int i = 0; p != null && i < p.size() && !found; i++)
				found = policies.contains(p.getPolicyIdentifier(i));
			if (!found)
				return false;
		}
		if (keyUsage != 0) {
			boolean[] ku = cert.getKeyUsage();
			int bits = 0;
			for (int n = 0; n < ku.length && n < 32; n++)
				if (ku[n])
					bits |= 1 << (31 - n);
			if ((bits & keyUsage) == 0)
				return false;
		}
		String subject = cert.getSubjectDN().getName().toLowerCase();
		boolean found = subjects.isEmpty();
		for (String s : subjects)
			found |= subject.contains(s);
		Date now = new Date();
		return found && !(validTime && (now.before(cert.getNotBefore()) || now.after(cert.getNotAfter())));
	}

	/** No CA added means any CA; otherwise the issuer o= value or the folder must be one of them. */
	boolean caMatches(String issuerOrg, String folder) {
		for (String ca : cas)
			if (ca.equalsIgnoreCase(issuerOrg) || ca.equalsIgnoreCase(folder))
				return true;
		return cas.isEmpty();
	}

	public String toString() {
		return getClass().getSimpleName() + "[ca=" + cas + ", policy=" + policies + ", keyUsage=0x"
				+ Integer.toHexString(keyUsage) + ", subject=" + subjects + ", validTime=" + validTime + "]";
	}
}
