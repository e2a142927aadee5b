package com.soltato.ui.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidKeyException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.testpki.TestPki;

/** Disk, storage-token and PKCS#11-token jobs through CertTableModel, CertificateManager and SecurityTokenModel. */
class StorageJobsTest {
	static final String PW = "pass1234!", NEW = "newpw5678!";
	@TempDir
	File home;

	@BeforeEach
	void setUp() {
		System.setProperty("user.home", home.getPath());
		Parameters.init(new String[0]);
	}

	private CertTableModel load(boolean token, String path, String... params) {
		Parameters.init(params);
		CertTableModel m = new CertTableModel();
		m.loadCertStores(token, path);
		return m;
	}

	private static String subject(CertTableModel m, int row) {
		return m.getCertBag(row).getSignCert().getSubjectDN().getName();
	}

	@Test
	void tableKeepsTheNamedCaAndTheStorageTokenChecksItsPin() throws Exception {
		TestPki.issue("홍길동", "8001011234567").writeNpki(home, PW);
		TestPki kica = TestPki.issue("김철수", "8102021234567");
		File other = new File(home, "NPKI/KICA/USER");
		other.mkdirs();
		assertTrue(kica.writeNpki(home, PW).renameTo(new File(other, kica.subject)));
		assertEquals(2, load(false, home.getPath()).getRowCount());
		CertTableModel m = load(false, home.getPath(), "caName=KICA");
		assertEquals(1, m.getRowCount());
		assertEquals(kica.subject, subject(m, 0));
		assertEquals(0, load(false, home.getPath(), "caName=SignKorea").getRowCount());

		// storage token: the folder under the user home with its PIN file
		File token = new File(home, ".security/storagetoken");
		TestPki t = TestPki.issue("이영희", "8203031234567");
		t.writeNpki(token, PW);
		Files.writeString(new File(token, "pin").toPath(), "123456");
		assertThrows(CheckPINException.class, () -> load(true, "000000"));
		m = load(true, "123456");
		assertEquals(1, m.getRowCount());
		assertEquals(t.subject, subject(m, 0));
	}

	@Test
	void loginAndCopyToAnotherDisk() throws Exception {
		TestPki u = new TestPki("홍길동", "8001011234567", TestPki.POLICY, 389, 365, true);
		u.writeNpki(home, PW);
		CertTableModel m = load(false, home.getPath());
		CertBag bag = m.getCertBag(0);
		assertThrows(InvalidKeyException.class, () -> CertificateManager.getSignPrivateKey(bag, "wrong"));
		assertNotNull(CertificateManager.getSignPrivateKey(bag, PW));

		File usb = new File(home, "usb");
		CertificateManager cm = new CertificateManager();
		Object[] row = { 0, 1 };
		assertThrows(Exception.class, () -> cm.writeCertificatesFromStore(false, usb.getPath(), m.getCertStoreList(), row, "wrong"));
		String[] paths = cm.writeCertificatesFromStore(false, usb.getPath(), m.getCertStoreList(), row, PW);
		File dir = new File(usb, "NPKI/yessign/USER/" + u.subject);
		assertEquals(new File(dir, "signCert.der").getPath(), paths[0]);
		for (String f : new String[] { "signCert.der", "signPri.key", "kmCert.der", "kmPri.key" })
			assertTrue(new File(dir, f).isFile(), f);
		// the copy lists and opens with the same password, each key beside its own certificate
		CertBag copy = load(false, usb.getPath()).getCertBag(0);
		assertArrayEquals(u.kmCert, copy.getKMCert().getEncoded());
		assertNotNull(CertTableModel.getPrivateKey(copy, PW, 1));
		assertEquals(copy.getKMCert().getPublicKey().getAlgorithm(), CertTableModel.getPrivateKey(copy, PW, 2).getAlgorithm());
	}

	@Test
	void passwordChangeThenDelete() throws Exception {
		TestPki u = new TestPki("홍길동", "8001011234567", TestPki.POLICY, 389, 365, true);
		File dir = u.writeNpki(home, PW);
		CertTableModel m = load(false, home.getPath());
		CertBag bag = m.getCertBag(0);
		assertThrows(Exception.class, () -> CertificateManager.writeKeyFiles(bag, "wrong", NEW));
		assertNotNull(CertificateManager.getSignPrivateKey(bag, PW));
		CertificateManager.writeKeyFiles(bag, PW, NEW);
		for (int type = 1; type <= 2; type++) {
			int t = type;
			assertThrows(InvalidKeyException.class, () -> CertTableModel.getPrivateKey(bag, PW, t));
			assertNotNull(CertTableModel.getPrivateKey(bag, NEW, t));
		}

		// KM pair only, then everything with the folder
		CertificateManager.deleteCertificates(m.getCertStoreList(), new Object[] { 0, 2 }, false);
		assertFalse(new File(dir, "kmCert.der").exists() || new File(dir, "kmPri.key").exists());
		assertTrue(new File(dir, "signCert.der").isFile() && new File(dir, "signPri.key").isFile());
		CertificateManager.deleteCertificates(m.getCertStoreList(), new Object[] { 0, 1 }, true);
		assertFalse(dir.exists());
		assertEquals(0, load(false, home.getPath()).getRowCount());
	}

	@Test
	void pkcs11TokenLoginChecksThePinAndReadsTheCertificate() throws Exception {
		TestPki u = TestPki.issue("홍길동", "8001011234567");
		File obj = new File(home, "p11/slot0/0");
		obj.mkdirs();
		Files.write(new File(obj, "cert.der").toPath(), u.signCert);
		Files.write(new File(obj, "key.der").toPath(), u.signKey);
		Files.writeString(new File(obj.getParentFile(), "pin").toPath(), "1234");
		Files.writeString(new File(home, ".npki_pkcs11.cnf").toPath(),
				"Driver=TestToken\n[TestToken]\nInfo=Test token\nName=" + new File(home, "p11") + "\nPrograms=\nSignatureToken=\n");
		SecurityTokenModel drivers = new SecurityTokenModel();
		CertTableModel m = new CertTableModel();
		m.loginTokenWithDialog("TestToken", drivers.getDriverName(0), null, null);
		assertEquals(1, m.getRowCount());
		assertThrows(CheckPINException.class, () -> m.getTokenCertBag(0, "0000"));
		PKCS11CertBag bag = m.getTokenCertBag(0, "1234");
		assertArrayEquals(u.signCert, bag.getX509Certificate().getEncoded());
		CertificateManager.verifyCertVid(bag, "8001011234567");
	}
}
