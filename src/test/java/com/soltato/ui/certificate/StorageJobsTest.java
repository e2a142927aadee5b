/*
 * Tests the disk, storage-token and PKCS#11-token jobs. setUp points user.home at a temporary
 * folder, so the token PIN file, the PKCS#11 configuration and the default disk store all live
 * there. The load helper re-initialises Parameters on each call, so a filter applies to that load
 * only. The tests cover filtering by CA folder and PIN checks, opening and copying keys, a
 * password change followed by deletion, token login, and the order and bag links of the management
 * list.
 */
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
import java.security.interfaces.RSAKey;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.applet.launcher.MagicLineLauncher;
import com.soltato.applet.launcher.Parameters;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.jcaos.x509.X509Certificate;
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

	/**
	 * Parameters are set before the model is built, so calling load with no params also clears any
	 * earlier filter. When token is true, path carries the storage-token PIN, as 303 and 304 show.
	 */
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
		// The second certificate is moved into an NPKI/KICA/USER folder named after its subject,
		// so the two certificates sit under different CA folders. renameTo returns false on
		// failure, hence the assertTrue.
		File other = new File(home, "NPKI/KICA/USER");
		other.mkdirs();
		assertTrue(kica.writeNpki(home, PW).renameTo(new File(other, kica.subject)));
		assertEquals(2, load(false, home.getPath()).getRowCount());
		// caName=KICA keeps only the moved certificate, and a CA name with no folder on disk (296)
		// gives no rows.
		CertTableModel m = load(false, home.getPath(), "caName=KICA");
		assertEquals(1, m.getRowCount());
		assertEquals(kica.subject, subject(m, 0));
		assertEquals(0, load(false, home.getPath(), "caName=SignKorea").getRowCount());

		// storage token: the folder under the user home with its PIN file
		File token = new File(home, ".security/storagetoken");
		TestPki t = TestPki.issue("이영희", "8203031234567");
		t.writeNpki(token, PW);
		Files.writeString(new File(token, "pin").toPath(), "123456");
		// A PIN that does not match the pin file throws CheckPINException instead of returning an
		// empty table.
		assertThrows(CheckPINException.class, () -> load(true, "000000"));
		m = load(true, "123456");
		assertEquals(1, m.getRowCount());
		assertEquals(t.subject, subject(m, 0));
	}

	@Test
	void loginAndCopyToAnotherDisk() throws Exception {
		// With the last argument true a KM pair is written as well, as the KM files checked at 326
		// show.
		TestPki u = new TestPki("홍길동", "8001011234567", TestPki.POLICY, 389, 365, true);
		u.writeNpki(home, PW);
		CertTableModel m = load(false, home.getPath());
		CertBag bag = m.getCertBag(0);
		assertThrows(InvalidKeyException.class, () -> CertificateManager.getSignPrivateKey(bag, "wrong"));
		assertNotNull(CertificateManager.getSignPrivateKey(bag, PW));

		File usb = new File(home, "usb");
		CertificateManager cm = new CertificateManager();
		// {0, 1} has the shape of a getCertIndexEntry entry: bag 0, type 1. The copy checked below
		// holds all four files.
		Object[] row = { 0, 1 };
		assertThrows(Exception.class, () -> cm.writeCertificatesFromStore(false, usb.getPath(), m.getCertStoreList(), row, "wrong"));
		// A wrong password must fail before anything is written, so the target folder is not even
		// created.
		assertFalse(usb.exists());
		String[] paths = cm.writeCertificatesFromStore(false, usb.getPath(), m.getCertStoreList(), row, PW);
		File dir = new File(usb, "NPKI/yessign/USER/" + u.subject);
		assertEquals(new File(dir, "signCert.der").getPath(), paths[0]);
		for (String f : new String[] { "signCert.der", "signPri.key", "kmCert.der", "kmPri.key" })
			assertTrue(new File(dir, f).isFile(), f);
		// the copy lists and opens with the same password, each key beside its own certificate
		CertBag copy = load(false, usb.getPath()).getCertBag(0);
		assertArrayEquals(u.kmCert, copy.getKMCert().getEncoded());
		// Type 1 opens the sign key and type 2 the KM key; the modulus comparison ties the KM key
		// to its own certificate.
		assertNotNull(CertTableModel.getPrivateKey(copy, PW, 1));
		assertEquals(((RSAKey) copy.getKMCert().getPublicKey()).getModulus(), ((RSAKey) CertTableModel.getPrivateKey(copy, PW, 2)).getModulus());
	}

	@Test
	void passwordChangeThenDelete() throws Exception {
		TestPki u = new TestPki("홍길동", "8001011234567", TestPki.POLICY, 389, 365, true);
		File dir = u.writeNpki(home, PW);
		CertTableModel m = load(false, home.getPath());
		CertBag bag = m.getCertBag(0);
		// A failed change must leave the old key usable, which 342 confirms under the original
		// password.
		assertThrows(Exception.class, () -> CertificateManager.writeKeyFiles(bag, "wrong", NEW));
		assertNotNull(CertificateManager.getSignPrivateKey(bag, PW));
		CertificateManager.writeKeyFiles(bag, PW, NEW);
		for (int type = 1; type <= 2; type++) {
			// The loop variable is copied into t because the lambda can only capture an
			// effectively final local.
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
		// Token layout read through the configuration: each object folder holds cert.der and
		// key.der, and the slot folder above it holds the PIN.
		File obj = new File(home, "p11/slot0/0");
		obj.mkdirs();
		Files.write(new File(obj, "cert.der").toPath(), u.signCert);
		Files.write(new File(obj, "key.der").toPath(), u.signKey);
		Files.writeString(new File(obj.getParentFile(), "pin").toPath(), "1234");
		// The configuration names the TestToken driver, and its Name entry points at the p11
		// folder built above.
		Files.writeString(new File(home, ".npki_pkcs11.cnf").toPath(),
				"Driver=TestToken\n[TestToken]\nInfo=Test token\nName=" + new File(home, "p11") + "\nPrograms=\nSignatureToken=\n");
		SecurityTokenModel drivers = new SecurityTokenModel();
		CertTableModel m = new CertTableModel();
		m.loginTokenWithDialog("TestToken", drivers.getDriverName(0), null, null);
		assertEquals(1, m.getRowCount());
		// Listing the token needs no PIN, but opening a bag checks it, so a wrong PIN throws only
		// here.
		assertThrows(CheckPINException.class, () -> m.getTokenCertBag(0, "0000"));
		PKCS11CertBag bag = m.getTokenCertBag(0, "1234");
		assertArrayEquals(u.signCert, bag.getX509Certificate().getEncoded());
		CertificateManager.verifyCertVid(bag, "8001011234567");
	}

	@Test
	void managementListKeepsEachRowWithItsOwnBag() throws Exception {
		TestPki a = new TestPki("가나다", "8001011234567", TestPki.POLICY, 389, 365, true);
		TestPki b = new TestPki("라마바", "8102021234567", TestPki.POLICY, 389, 365, true);
		a.writeNpki(home, PW);
		b.writeNpki(home, PW);
		CertTableModel m = new CertTableModel();
		// Two bags, each with a sign and a KM certificate, give one row per certificate, four in
		// all.
		Parameters.init(new String[] { "domain=private", "caName=yessign", "privateCA=yessign" });
		m.loadCertTable(false, home.getPath(), 0);
		assertEquals(4, m.getRowCount(), "domain=private lists the private CA's certificates");
		File signOnly = new File(home, "signonly");
		TestPki.issue("사아자", "8001011234567").writeNpki(signOnly, PW);
		// A bag with no KM certificate leaves nothing to list under keyUsage=km.
		Parameters.init(new String[] { "domain=private", "caName=yessign", "privateCA=yessign", "keyUsage=km" });
		m.loadCertTable(false, signOnly.getPath(), 0);
		assertEquals(0, m.getRowCount(), "keyUsage=km drops a private CA's sign-only certificate");
		Parameters.init(new String[] { "domain=ALL" });
		m.loadCertTable(false, home.getPath(), 0);
		assertEquals(4, m.getRowCount(), "domain=ALL lists every domain, as domain=all does");
		// The recent certificate (b's KM row, the last of its bag) moves to row 0; every row keeps its own bag.
		String km = X509Certificate.getInstance(b.kmCert).getSerialNumber().toString();
		// The recent selection is given as subject and serial joined by "&".
		MagicLineLauncher.recentSelectCertInfo = b.subject + "&" + km;
		try {
			Parameters.init(new String[0]);
			m.loadCertTable(false, home.getPath(), 0);
			Set<String> rows = new HashSet<>();
			// Joining each row's serial with its type makes duplicates collapse in the set, so
			// four entries show that no two rows point at the same certificate.
			for (int r = 0; r < m.getRowCount(); r++)
				rows.add(rowCert(m, r) + "/" + m.getCertIndexEntry(r)[1]);
			assertEquals(4, rows.size());
			assertEquals(km, rowCert(m, 0));
			// With onlyCertOpt set, only the recent certificate is listed.
			MagicLineLauncher.oMagicLineLauncher.onlyCertOpt = true;
			m.loadCertTable(false, home.getPath(), 0);
			assertEquals(1, m.getRowCount());
			assertEquals(km, rowCert(m, 0));
		} finally {
			// Both fields are static, so they are reset even when an assertion fails, keeping
			// later tests free of this selection.
			MagicLineLauncher.recentSelectCertInfo = "";
			MagicLineLauncher.oMagicLineLauncher.onlyCertOpt = false;
		}
	}

	/** Serial of the certificate that row r's index entry points at. */
	private static String rowCert(CertTableModel m, int r) {
		// Element 0 of the entry is the bag index; element 1 chooses the certificate, where 1
		// means the sign certificate and any other value the KM certificate.
		Object[] e = m.getCertIndexEntry(r);
		CertBag bag = m.getCertBag(((Integer) e[0]).intValue());
		return (((Integer) e[1]).intValue() == 1 ? bag.getSignCert() : bag.getKMCert()).getSerialNumber().toString();
	}
}
