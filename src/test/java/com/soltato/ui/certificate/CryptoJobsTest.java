/*
 * Tests the key, identity and PFX jobs that the certificate screens call. Each test first points
 * user.home and security.resource.dir at a fresh temporary folder and clears the launcher
 * parameters, so every listing, export and rewrite reads and writes only there. The first test
 * writes two certificates in the NPKI disk layout, lists them through CertTableModel, exports a CA
 * certificate, then rekeys each bag and checks the cipher and the VID. The second imports a PFX
 * into the disk store, lists it, exports it again through IndividualProcess and reads the file
 * back with PfxImporter.
 */
package com.soltato.ui.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.interfaces.RSAKey;
import java.time.LocalDate;

import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.process.IndividualProcess;

/** Key, identity and PFX jobs through the classes the screens call, on certificates from TestPki. */
class CryptoJobsTest {
	/**
	 * OTHER_IDN differs from IDN only in its last digit, so the VID check at 194 must compare the
	 * whole identity number.
	 */
	static final String IDN = "8001011234567", OTHER_IDN = "8001011234568";
	@TempDir
	Path home;

	@BeforeEach
	void homeAndResources() {
		System.setProperty("user.home", home.toString());
		System.setProperty("security.resource.dir", home.resolve("res").toString());
		// An empty argument array resets the launcher parameters, so a filter such as caName left
		// by another test cannot hide rows.
		Parameters.init(new String[0]);
	}

	/**
	 * The disk list shows CN, issuer, policy and expiry; the CA export folder;
	 * a password change re-encrypts with PBES2 (SEED for NPKI, ARIA for GPKI policies) and keeps
	 * the VID random; the VID matches one identity number only.
	 */
	@Test
	void diskListingCaExportRekeyAndVid() throws Exception {
		TestPki npki = TestPki.issue("홍길동", IDN), gpki = new TestPki("공무원", IDN, "1.2.410.100001.2.2.1", 389, 365, false);
		File[] dirs = { npki.writeNpki(home.toFile(), "old-pw1!"), gpki.writeNpki(home.toFile(), "old-pw1!") };
		CertTableModel table = new CertTableModel();
		table.loadCertStores(false, home.toString());
		assertEquals(2, table.getRowCount());
		// Expected values for columns 1 to 4 of row 0; column 0 is not checked. substring(3,
		// indexOf(',')) drops a three-character prefix and stops at the first comma, so a subject
		// of the form "CN=name,..." gives "name".
		Object[] row = { npki.subject.substring(3, npki.subject.indexOf(',')), "테스트 인증기관", "개인 은행/보험용", LocalDate.now().plusDays(365).toString() };
		for (int c = 1; c < 5; c++)
			assertEquals(row[c - 1], table.getValueAt(0, c));
		// The test expects the start date of the listed sign certificate to be yesterday.
		assertEquals(LocalDate.now().minusDays(1).toString(), CertificateManager.getStartDate(table.getCertBag(0).getSignCert()));
		// get(1) takes the second trusted issuer certificate; exporting it must produce exactly
		// one file, named after the CA under usb/NPKI/yessign.
		X509Certificate ca = (X509Certificate) new CertificateIssuerUtil().getTrustedIssuerCerts().get(1);
		assertArrayEquals(new String[] { home.resolve("usb/NPKI/yessign/TestPKI CA.der").toString() },
				new CertificateManager().writeCaCertificate(home.resolve("usb").toString(), ca));

		// Index i is used both as the table row and as the position in dirs, so the loop relies on
		// the npki certificate listing first, as 181 also expects.
		for (int i = 0; i < 2; i++) {
			CertBag bag = table.getCertBag(i);
			CertificateManager.writeKeyFiles(bag, "old-pw1!", "new-pw2@");
			// the re-encrypted key still carries the VID random
			CertificateManager.verifySignCertVid(bag, IDN, "new-pw2@");
			assertThrows(IdentifyException.class, () -> CertificateManager.verifySignCertVid(bag, OTHER_IDN, "new-pw2@"));
			// The rewritten signPri.key is read from the folder written at 177, to find which
			// PBES2 cipher the new password was applied with.
			EncryptedPrivateKeyInfo enc = EncryptedPrivateKeyInfo.getInstance(Files.readAllBytes(new File(dirs[i], "signPri.key").toPath()));
			assertEquals(i == 0 ? KISAObjectIdentifiers.id_seedCBC : NSRIObjectIdentifiers.id_aria128_cbc,
					PBES2Parameters.getInstance(enc.getEncryptionAlgorithm().getParameters()).getEncryptionScheme().getAlgorithm());
		}
	}

	/**
	 * A PFX holding sign and KM pairs is refused under a wrong password, imported to
	 * the disk, exported again and read back by the PFX finder with its VID random intact.
	 */
	@Test
	void pfxImportedExportedAndReadBack() throws Exception {
		TestPki u = new TestPki("김철수", IDN, TestPki.POLICY, 389, 365, true);
		byte[] pfx = u.pfx("pfx-pw1!");
		CertificateManager manager = new CertificateManager();
		assertThrows(VerifyException.class, () -> manager.importPfxCertificates(false, home.toString(), pfx, "wrong"));
		manager.importPfxCertificates(false, home.toString(), pfx, "pfx-pw1!");
		CertTableModel table = new CertTableModel();
		table.loadCertStores(false, home.toString());
		assertEquals(1, table.getRowCount());
		CertBag bag = table.getCertBag(0);
		assertArrayEquals(u.kmCert, bag.getKMCert().getEncoded());
		// Matching the modulus of the KM certificate's public key with that of private key type 2
		// shows that type 2 opens the KM key rather than the sign key.
		assertEquals(modulus(bag.getKMCert().getPublicKey()), modulus(CertTableModel.getPrivateKey(bag, "pfx-pw1!", 2)));

		String out = home.resolve("out.pfx").toString();
		IndividualProcess.writePKCS12(out, bag, "pfx-pw1!");
		byte[] exported = Files.readAllBytes(Path.of(out));
		assertThrows(VerifyException.class, () -> new PfxImporter(exported, "wrong").tranx2CertBag());
		PfxImporter importer = new PfxImporter(exported, "pfx-pw1!");
		// tranx2CertBag returns the number of bags it built; one sign and KM set gives 1.
		assertEquals(1, importer.tranx2CertBag());
		assertArrayEquals(u.signCert, importer.getCertBag().getSignCert().getEncoded());
		// Passing this VID check after the import and export round trip shows that the VID random
		// survived both.
		CertificateManager.verifySignCertVid(importer.getCertBag(), IDN, "pfx-pw1!");
	}

	/**
	 * Both arguments are cast to RSAKey, so a key of another algorithm would throw
	 * ClassCastException.
	 */
	private static BigInteger modulus(Key key) {
		return ((RSAKey) key).getModulus();
	}
}
