/*
 * Drives the certificate viewer end to end. The shared setup issues four certificates into a
 * temporary home, gives each a directory port, and stores a CRL naming one serial in a
 * CaDirectory. Each test calls view, which starts the launcher through LauncherJobsTest.launch and
 * selects the row naming each certificate. It then opens the viewer with the general tab's view
 * button, hands the viewer to a checker, closes it with OK, and finally cancels the main window,
 * so the start must return 1. The static certificates and directory are shared by every test, so
 * no test may change them.
 */
package com.soltato.applet.launcher;

import static com.soltato.applet.launcher.LauncherJobsTest.all;
import static com.soltato.applet.launcher.LauncherJobsTest.click;
import static com.soltato.applet.launcher.LauncherJobsTest.launch;
import static com.soltato.applet.launcher.LauncherJobsTest.onEdt;
import static com.soltato.applet.launcher.LauncherJobsTest.pause;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.soltato.directory.CaDirectory;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.StringValueMng;

/** The certificate viewer, opened with the general tab's view button from the host's start. */
class CertViewJobsTest {
	@TempDir
	static File home;
	static CaDirectory dir;
	static TestPki valid, revoked, expired, unanswered;

	@BeforeAll
	static void makeCertificates() throws Exception {
		// Set before anything is written, so the certificate files and any lookup of the user's
		// home go to the temporary folder.
		System.setProperty("user.home", home.getPath());
		// The port is passed as 0; getPort() below supplies the port the directory actually uses.
		dir = new CaDirectory(0);
		int nobody;
		// Binds a loopback socket on a free port, keeps the number and closes the socket when the
		// block ends, so the last certificate gets a port that nothing listens on.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			nobody = s.getLocalPort();
		}
		valid = issue("유효", dir.getPort(), 365);
		revoked = issue("폐지", dir.getPort(), 365);
		// A validity of -1 days gives the certificate that the verify test expects to be reported
		// as expired.
		expired = issue("만료", dir.getPort(), -1);
		unanswered = issue("불통", nobody, 365);
		// Only the revoked certificate's serial is put into the CRL stored under
		// CaDirectory.CRL_DN.
		dir.put(CaDirectory.CRL_DN, CaDirectory.ATTR_CRL, TestPki.crlOf(revoked.serial.toString()));
	}

	@AfterAll
	static void stopDirectory() {
		dir.close();
	}

	static TestPki issue(String name, int ldapPort, int days) {
		// All certificates share the same number and policy and differ only in name, port and
		// validity; each is written with the password that the tests never type here.
		TestPki u = new TestPki(name, "8001011234567", TestPki.POLICY, ldapPort, days, false);
		u.writeNpki(home, "right-pw1");
		return u;
	}

	/** Starts the window, views each named certificate with the general tab's view button, then cancels. */
	static void view(Consumer<JDialog> viewer, String... names) throws Exception {
		// Expected result 1, because each run ends with the cancel button.
		launch(1, d -> {
			try {
				// The first table found in the main window's content pane is the certificate list.
				JTable table = all(d.getContentPane(), JTable.class).get(0);
				for (String name : names) {
					// Scans every cell, so a later matching row overwrites an earlier one: row
					// ends as the last row containing the name, or -1 when none does.
					int row = -1;
					for (int r = 0; r < table.getRowCount(); r++)
						for (int c = 0; c < table.getColumnCount(); c++)
							if (String.valueOf(table.getValueAt(r, c)).contains(name))
								row = r;
					// Copied into an effectively final variable for the event-thread lambda.
					int chosen = row;
					assertTrue(chosen >= 0, name + " listed");
					onEdt(() -> table.setRowSelectionInterval(chosen, chosen));
					JDialog v = open(d, StringValueMng.getMessage("certAuthJButton"));
					viewer.accept(v);
					// OK closes the viewer before the next name is selected in the main list.
					click(v, StringValueMng.getMessage("okButton"));
				}
				click(d, StringValueMng.getMessage("cancleButton"));
			} catch (RuntimeException | Error e) {
				// launch disposes only the main dialog, which would leave the viewer and its
				// nested modal dialogs blocking the start; disposing every window lets it return
				// so the error surfaces.
				for (Window w : Window.getWindows())
					w.dispose(); // the nested modal dialogs too, so the start returns
				throw e;
			}
		});
	}

	/** Presses the button whose action shows a modal dialog, and returns that dialog. */
	static JDialog open(JDialog d, String text) {
		// Snapshot of the windows showing before the click, so the dialog that appears afterwards
		// can be told apart.
		List<Window> before = showing();
		for (AbstractButton b : all(d.getContentPane(), AbstractButton.class))
			if (text.equals(b.getText()) && b.isShowing()) {
				// invokeLater instead of invokeAndWait: showing a modal dialog blocks the clicking
				// call until it closes, so waiting for doClick would hang the test.
				SwingUtilities.invokeLater(b::doClick);
				// Polls up to 50 times at 300 ms, about 15 seconds, for a newly showing JDialog.
				for (int i = 0; i < 50; i++) {
					pause();
					for (Window w : showing())
						if (w instanceof JDialog && !before.contains(w))
							return (JDialog) w;
				}
				throw new AssertionError(text + " opened no dialog");
			}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Window.getWindows also returns hidden and disposed windows, so only those currently showing
	 * are kept.
	 */
	static List<Window> showing() {
		List<Window> list = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				list.add(w);
		return list;
	}

	/**
	 * Label texts from the whole content pane, nested panels included, in depth-first order.
	 */
	static List<String> labels(JDialog v) {
		List<String> texts = new ArrayList<>();
		for (JLabel l : all(v.getContentPane(), JLabel.class))
			texts.add(l.getText());
		return texts;
	}

	static String msg(String key) {
		return StringValueMng.getMessage(key);
	}

	@Test
	void generalTabShowsStatusIssuerValidityAndKind() throws Exception {
		X509Certificate cert = X509Certificate.getInstance(valid.signCert);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		view(v -> {
			List<String> labels = labels(v);
			assertTrue(labels.contains(msg("generalInfoIn3JLabel54")), labels.toString());
			assertTrue(labels.contains(msg("generalInfoIn3JLabel2") + "TestPKI CA"), labels.toString());
			// The validity label is the prefix, the start date as yyyy-MM-dd, a separator message
			// and the end date, all taken from the issued certificate.
			assertTrue(labels.contains(msg("generalInfoIn3JLabel31") + day.format(cert.getNotBefore()) + msg("generalInfoIn3JLabel32")
					+ day.format(cert.getNotAfter())), labels.toString());
			assertTrue(labels.contains(msg("generalInfoIn3JLabel4") + "개인 은행/보험용"), labels.toString());
		}, "유효");
	}

	@Test
	void detailTabListsTheFieldsAndShowsTheSelectedValue() throws Exception {
		view(v -> {
			JTable fields = all(v.getContentPane(), JTable.class).get(0);
			// The detail tab has 17 rows whose first column matches the keys
			// detailedCertJTableRow1 to detailedCertJTableRow17.
			assertEquals(17, fields.getRowCount());
			for (int r = 0; r < 17; r++)
				assertEquals(msg("detailedCertJTableRow" + (r + 1)), fields.getValueAt(r, 0));
			// Selecting the second field must put the serial in a text area as
			// BigInteger.toString(16), lowercase with no prefix (serial 255 gives "ff").
			onEdt(() -> fields.setRowSelectionInterval(1, 1));
			assertTrue(all(v.getContentPane(), JTextArea.class).stream().anyMatch(a -> valid.serial.toString(16).equals(a.getText())));
		}, "유효");
	}

	@Test
	void pathTabShowsRootCaAndUserAndViewsAMember() throws Exception {
		view(v -> {
			// Tab index 2 is the path tab.
			onEdt(() -> all(v.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(2));
			JTree tree = all(v.getContentPane(), JTree.class).get(0);
			// The tree is expected expanded with three rows: root CA, issuing CA, then the user
			// certificate.
			assertEquals(3, tree.getRowCount());
			assertEquals("TestPKI Root CA", tree.getPathForRow(0).getLastPathComponent().toString());
			assertEquals("TestPKI CA", tree.getPathForRow(1).getLastPathComponent().toString());
			assertTrue(tree.getPathForRow(2).getLastPathComponent().toString().startsWith("유효"));
			onEdt(() -> tree.setSelectionRow(1));
			// The view button on the path tab opens a second viewer for the selected CA row, whose
			// general label must name that CA.
			JDialog member = open(v, msg("certViewJButton"));
			assertTrue(labels(member).contains(msg("generalInfoIn3JLabel1") + "TestPKI CA"), labels(member).toString());
			click(member, msg("okButton"));
		}, "유효");
		view(v -> {
			onEdt(() -> all(v.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(2));
			JTree tree = all(v.getContentPane(), JTree.class).get(0);
			// Selecting the CA row first and then the leaf makes the selection change to the leaf,
			// whose status text area must read verifyActionString2.
			onEdt(() -> tree.setSelectionRow(1));
			onEdt(() -> tree.setSelectionRow(2));
			assertTrue(all(v.getContentPane(), JTextArea.class).stream().anyMatch(a -> msg("verifyActionString2").equals(a.getText())),
					"the expired leaf shows its validity");
		}, "만료");
	}

	@Test
	void verifyAnswersValidRevokedExpiredAndAnUnansweringDirectory() throws Exception {
		// Collects one answer per certificate, in the order the names are passed to view.
		List<String> answers = new ArrayList<>();
		view(v -> {
			// After verifying, the label starting with generalInfoIn3JLabel53 holds the answer,
			// and its text after that prefix is kept.
			click(v, msg("verifyJButton"));
			for (String l : labels(v))
				if (l.startsWith(msg("generalInfoIn3JLabel53")))
					answers.add(l.substring(msg("generalInfoIn3JLabel53").length()));
		}, "유효", "폐지", "만료", "불통");
		// The expected keys, spelled as in the bundle, follow the order valid, revoked, expired,
		// unanswered.
		assertEquals(List.of(msg("verifyCertStirng1"), msg("verifyCertString15"), msg("verifyCertStirng8"), msg("verifyCertStirng13")), answers);
	}

	@Test
	void userInfoShowsThePolicyNoticeAndTheFirstCpsClickTheAddress() throws Exception {
		view(v -> {
			JDialog info = open(v, msg("userInformationJButton"));
			assertTrue(all(info.getContentPane(), JTextArea.class).get(0).getText().contains("테스트용 인증서입니다"));
			// The CPS button shows a JOptionPane whose message embeds the first CPS address of the
			// certificate.
			JDialog cps = open(info, msg("additionInfoJButton"));
			assertEquals("이 인증서의 추가 정보는 \nhttp://127.0.0.1/cps.html\n에서 확인하시기 바랍니다.",
					all(cps.getContentPane(), JOptionPane.class).get(0).getMessage());
			// The option pane's dialog is disposed directly instead of through one of its buttons.
			onEdt(cps::dispose);
			click(info, msg("closeJButton"));
		}, "유효");
	}
}
