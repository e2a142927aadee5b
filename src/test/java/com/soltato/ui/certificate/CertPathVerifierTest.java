package com.soltato.ui.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.StringValueMng;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;

/** V4: path validation with the bundled CAs, CA certificates and CRLs fetched from a local LDAP server. */
class CertPathVerifierTest {
	@TempDir
	Path res;
	InMemoryDirectoryServer ds;

	@Test
	void verifyAnswersValidRevokedHeldExpiredAndCaMissing() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("c=kr");
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		cfg.setSchema(null);
		ds = new InMemoryDirectoryServer(cfg);
		ds.startListening();
		try {
			int port = ds.getListenPort();
			System.setProperty("user.home", res.toString());
			System.setProperty("security.resource.dir", res.toString());
			// the CA directories of ca_env_info, pointed at this server
			Files.createDirectories(res.resolve("props"));
			Files.writeString(res.resolve("props/ca_env_info"), new String(TestPki.resource("/props/ca_env_info"), StandardCharsets.ISO_8859_1)
					.replace(":389", ":" + port), StandardCharsets.ISO_8859_1);
			CertificateIssuerUtil util = new CertificateIssuerUtil();
			ArrayList anchors = util.getTrustedAndGpkiIssuerCerts(), cas = util.getTrustedIssuerCerts();
			for (String dn : new String[] { "c=kr", "o=yessign,c=kr", "ou=TestPKI,o=yessign,c=kr", "o=testpki,c=kr", "ou=TestPKI,o=testpki,c=kr" })
				ds.add(entry(dn));
			put(TestPki.CRL_DN, "certificateRevocationList", TestPki.crl(null, -1));
			put(TestPki.CA_DN, "cACertificate", TestPki.resource(TestPki.CA_CERT));
			put(TestPki.ROOT_DN, "cACertificate", ((X509Certificate) anchors.get(0)).getEncoded());
			X509Certificate good = user(port, 365), bad = user(port, 365), expired = user(port, -1), other = user(port, 365);

			CertPathVerifier v = new CertPathVerifier();
			assertEquals(msg("verifyCertStirng1"), v.verifyCertificate(anchors, cas, good));
			assertEquals(msg("verifyCertString17"), v.verifyCertificate(new ArrayList(), cas, good));
			assertEquals(msg("verifyCertStirng8"), v.verifyCertificate(anchors, cas, expired));
			put(TestPki.CRL_DN, "certificateRevocationList", TestPki.crl(bad.getSerialNumber(), 1));
			assertEquals(msg("verifyCertString15"), v.verifyCertificate(anchors, cas, bad));
			put(TestPki.CRL_DN, "certificateRevocationList", TestPki.crl(bad.getSerialNumber(), 6));
			assertEquals(msg("verifyCertString16"), v.verifyCertificate(anchors, cas, bad));
			// the user's CA is not in the local list: it and its root come from the directory
			assertEquals(msg("verifyCertStirng1"), v.verifyCertificate(anchors, anchors, other));
			ds.delete(TestPki.CA_DN);
			assertEquals(msg("verifyCertString20"), v.verifyCertificate(anchors, anchors, bad));
		} finally {
			ds.shutDown(true);
		}
	}

	private void put(String dn, String attr, byte[] value) throws Exception {
		Entry e = entry(dn);
		e.addAttribute(attr, value);
		if (ds.getEntry(dn) != null)
			ds.delete(dn);
		ds.add(e);
	}

	/** The LDAP stand-in searches with (objectClass=*). */
	private static Entry entry(String dn) {
		Entry e = new Entry(dn);
		e.addAttribute("objectClass", "top");
		return e;
	}

	private static X509Certificate user(int port, int days) {
		return X509Certificate.getInstance(new TestPki("홍길동", "8001011234567", TestPki.POLICY, port, days, false).signCert);
	}

	private static String msg(String key) {
		return StringValueMng.getMessage(key);
	}
}
