/*
 * Checks that the root download installs a new root only from a jar signed with the project's key.
 * Three jars from TestPki.rootsJar are offered through the security.download.items property: the
 * one signed with another key and the unsigned one must each raise the error and leave the two
 * bundled roots unchanged. The project-signed jar must offer exactly its new root, which then
 * joins the list and is still there after a second start. The class reuses CaJobsTest's window
 * helpers and sets user.home itself.
 */
package com.soltato.cajobs;

import static com.soltato.cajobs.CaJobsTest.all;
import static com.soltato.cajobs.CaJobsTest.answer;
import static com.soltato.cajobs.CaJobsTest.names;
import static com.soltato.cajobs.CaJobsTest.press;
import static com.soltato.cajobs.CaJobsTest.show;
import static com.soltato.cajobs.CaJobsTest.tab;
import static com.soltato.cajobs.CaJobsTest.titled;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The root download on the packaged jar that the build signed (failsafe, after package): only the project's signer is trusted. */
class RootDownloadIT {

	static void download(JDialog d, File jar) {
		// The item string is "4|" followed by the jar's file URI, the form rootsJar documents. It
		// is set before the press so the download reads it.
		System.setProperty("security.download.items", "4|" + jar.toURI());
		press(d, "인증서 설치");
		press(titled("인증서 설치"), "다운로드");
	}

	@Test
	void aJarSignedWithTheProjectsKeyInstallsItsNewRootOthersAreRefused(@TempDir File home) throws Exception {
		System.setProperty("user.home", home.getPath());
		File other = new File(home, "other.jar"), unsigned = new File(home, "unsigned.jar"), good = new File(home, "roots.jar");
		TestPki.rootsJar(other, "other");
		TestPki.rootsJar(unsigned, "none");
		// Strips a leading "cn=" and everything from the first comma, turning "cn=TestPKI Download
		// Root 123,ou=…" into "TestPKI Download Root 123".
		String cn = X509Certificate.getInstance(TestPki.rootsJar(good, "project")).getSubjectDN().getName().replaceAll("^cn=|,.*", "");
		List<String> bundled = List.of("TestPKI Root CA", "TestPKI GPKI Root CA");
		show(d -> {
			tab(d, "최상위인증기관");
			// Both rejected jars must give the same error and leave the list as it was.
			for (File refused : new File[] { other, unsigned }) {
				download(d, refused);
				assertEquals("최상위 인증서 설치 중 오류가 발생했습니다.", answer("오류"));
				assertEquals(bundled, names(d));
			}
			download(d, good);
			// The offer dialog's table must list only the new root, with its name in column 0.
			JDialog offer = titled("최상위인증서 설치");
			JTable offered = all(offer.getContentPane(), JTable.class).get(0);
			assertEquals(1, offered.getRowCount());
			assertEquals(cn, offered.getValueAt(0, 0));
			press(offer, "확인");
			assertEquals(List.of("TestPKI Root CA", cn, "TestPKI GPKI Root CA"), names(d));
		});
		show(d -> {
			tab(d, "최상위인증기관");
			assertEquals(List.of("TestPKI Root CA", cn, "TestPKI GPKI Root CA"), names(d));
		});
	}
}
