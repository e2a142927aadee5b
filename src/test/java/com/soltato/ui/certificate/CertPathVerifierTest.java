package com.soltato.ui.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.directory.CaDirectory;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.StringValueMng;
import com.soltato.ui.process.CertVerifyProcess;

/** Path validation with the bundled CAs, CA certificates and CRLs fetched from the CA directory stand-in. */
class CertPathVerifierTest {
	@TempDir
	Path res;

	@Test
	void verifyAnswersUntrustedHeldCaFromTheDirectoryAndCaMissing() throws Exception {
		CaDirectory dir = new CaDirectory(0);
		try {
			int port = dir.getPort();
			System.setProperty("user.home", res.toString());
			System.setProperty("security.resource.dir", res.toString());
			// the CA directories of ca_env_info, pointed at this server
			Files.createDirectories(res.resolve("props"));
			Files.writeString(res.resolve("props/ca_env_info"), new String(TestPki.resource("/props/ca_env_info"), StandardCharsets.ISO_8859_1)
					.replace(":389", ":" + port), StandardCharsets.ISO_8859_1);
			CertificateIssuerUtil util = new CertificateIssuerUtil();
			ArrayList anchors = util.getTrustedAndGpkiIssuerCerts(), cas = util.getTrustedIssuerCerts();
			X509Certificate held = user(port), other = user(port);
			dir.put(CaDirectory.CRL_DN, CaDirectory.ATTR_CRL, TestPki.crl(held.getSerialNumber(), 6));

			CertPathVerifier v = new CertPathVerifier();
			assertEquals(msg("verifyCertString17"), v.verifyCertificate(new ArrayList(), cas, held));
			assertEquals(msg("verifyCertString16"), v.verifyCertificate(anchors, cas, held));
			// the user's CA is not in the local list: it comes from the directory, whose entry
			// holds an older certificate of the same name first and the current one second
			dir.put(TestPki.CA_DN, CaDirectory.ATTR_CA, olderCa(), TestPki.resource(TestPki.CA_CERT));
			assertEquals(msg("verifyCertStirng1"), v.verifyCertificate(anchors, anchors, other));
			// the older viewer's check answers each call afresh: a valid answer holds for its own anchors alone
			assertEquals(msg("verifyCertStirng1"), new CertVerifyProcess().verifyCert(anchors, cas, other));
			assertEquals(msg("verifyCertString17"), new CertVerifyProcess().verifyCert(new ArrayList(), cas, other));
			dir.put(TestPki.CA_DN, CaDirectory.ATTR_CA);
			assertEquals(msg("verifyCertString20"), v.verifyCertificate(anchors, anchors, held));
		} finally {
			dir.close();
		}
	}

	/** A certificate of the test CA's name on a key of its own, signed by the root a year earlier. */
	private static byte[] olderCa() throws Exception {
		X509CertificateHolder ca = new X509CertificateHolder(TestPki.resource(TestPki.CA_CERT));
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		Date from = new Date(System.currentTimeMillis() - 400 * 86400000L);
		return new JcaX509v3CertificateBuilder(ca.getIssuer(), BigInteger.TEN, from, ca.getNotAfter(), ca.getSubject(), g.generateKeyPair().getPublic())
				.addExtension(Extension.basicConstraints, true, new BasicConstraints(0))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(KeyFactory.getInstance("RSA")
						.generatePrivate(new PKCS8EncodedKeySpec(TestPki.resource("/pki/root.key"))))).getEncoded();
	}

	private static X509Certificate user(int port) {
		return X509Certificate.getInstance(new TestPki("홍길동", "8001011234567", TestPki.POLICY, port, 365, false).signCert);
	}

	private static String msg(String key) {
		return StringValueMng.getMessage(key);
	}
}
