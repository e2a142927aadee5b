// Stand-in for the missing certificate-storage library class SignatureValue: the signature file of a
// security-token driver, through BouncyCastle CMS (written for this project from its callers).
// The file is a CMS SignedData whose signed content is UTF-8 text, one line per covered file:
// "<name or path>=<hex SHA-256 of the file>".
package com.soltato.certstorage.pkcs11;

import com.soltato.jcaos.x509.X509Certificate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Collection;
import java.util.HashMap;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

public class SignatureValue {

	private final CMSSignedData signedData;
	/** name or path -> lower-case hex SHA-256 */
	private final HashMap<String, String> hashes = new HashMap<String, String>();

	private SignatureValue(CMSSignedData signedData) {
		this.signedData = signedData;
		String list = new String((byte[]) signedData.getSignedContent().getContent(), StandardCharsets.UTF_8);
		for (String line : list.split("\r?\n")) {
			int eq = line.lastIndexOf('=');
			if (eq > 0)
				hashes.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().toLowerCase());
		}
	}

	public static SignatureValue getInstance(byte[] fileBytes) {
		try {
			return new SignatureValue(new CMSSignedData(fileBytes));
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Throws unless every signer verifies under the root: with the signer certificate carried in the
	 * file when there is one (which the root's key must have signed), else with the root's key itself.
	 */
	public void verify(X509Certificate root) {
		try {
			Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
			if (signers.isEmpty())
				throw new SignatureException("No signer in the signature file");
			for (SignerInformation signer : signers) {
				Collection<X509CertificateHolder> certs = signedData.getCertificates().getMatches(signer.getSID());
				JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
				boolean ok;
				if (certs.isEmpty()) {
					ok = signer.verify(builder.build(root.getPublicKey()));
				} else {
					X509CertificateHolder cert = certs.iterator().next();
					ok = cert.isSignatureValid(new JcaContentVerifierProviderBuilder().build(root.getPublicKey()))
							&& signer.verify(builder.build(cert));
				}
				if (!ok)
					throw new SignatureException("The signature file is not signed under " + root.getSubjectDN().getName());
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * True when the name is listed and the SHA-256 of the file at that path matches. A folder (the
	 * token stand-in's "library") has no bytes to hash, so being listed suffices.
	 */
	public boolean checkSignatureToken(String nameOrPath) {
		String hash = hashes.get(nameOrPath);
		File f = new File(nameOrPath);
		try {
			return hash != null && (f.isDirectory()
					|| Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(f.toPath()))).equals(hash));
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
