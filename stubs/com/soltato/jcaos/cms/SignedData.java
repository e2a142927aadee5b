// Stand-in for the missing library class com.soltato.jcaos.cms.SignedData: a CMS/PKCS#7 SignedData
// read and verified through BouncyCastle (written for this project from its callers).
package com.soltato.jcaos.cms;

import java.security.SignatureException;
import java.util.ArrayList;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

import com.soltato.jcaos.x509.X509Certificate;

public class SignedData {

	private final CMSSignedData cms;

	private SignedData(CMSSignedData cms) {
		this.cms = cms;
	}

	public static SignedData getInstance(byte[] der) {
		try {
			return new SignedData(new CMSSignedData(der));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** OID of the encapsulated content type. */
	public String getContentType() {
		return cms.getSignedContentTypeOID();
	}

	/** The encapsulated content, or null when detached. */
	public byte[] getContent() {
		return cms.getSignedContent() == null ? null : (byte[]) cms.getSignedContent().getContent();
	}

	/** Verifies every signer over the encapsulated content. */
	public void verify() {
		verify(cms);
	}

	/** Verifies every signer over the given detached content. */
	public void verify(byte[] content) {
		try {
			verify(new CMSSignedData(new CMSProcessableByteArray(content), cms.toASN1Structure()));
		} catch (CMSException e) {
			throw sneakyThrow(e);
		}
	}

	private static void verify(CMSSignedData sd) {
		try {
			if (sd.getSignerInfos().size() == 0)
				throw new SignatureException("SignedData has no signer");
			for (SignerInformation si : sd.getSignerInfos()) {
				X509CertificateHolder cert = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next();
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
					throw new SignatureException("SignedData signature does not verify");
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** jcaos X509Certificates carried in the SignedData. */
	public ArrayList getCertificates() {
		ArrayList list = new ArrayList();
		try {
			for (Object h : cms.getCertificates().getMatches(null))
				list.add(X509Certificate.getInstance(((X509CertificateHolder) h).getEncoded()));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		return list;
	}

	/** SignerInfo list. */
	public ArrayList getSignerInfos() {
		ArrayList list = new ArrayList();
		for (SignerInformation si : cms.getSignerInfos())
			list.add(new SignerInfo(si));
		return list;
	}

	/** The certificate of the signer named by SignerInfo.getSid(), or null. */
	public X509Certificate getSignerCert(Object sid) {
		try {
			for (Object h : cms.getCertificates().getMatches((SignerId) sid))
				return X509Certificate.getInstance(((X509CertificateHolder) h).getEncoded());
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
