/*
 * Shared harness and tests for the launcher's main certificate window; other test classes
 * statically import its helpers. launch runs MagicLineLauncher.run on the test thread while a
 * background task finds the first showing JDialog and drives it, and it captures System.out so
 * tests can check what the start printed. Component lookups search containers recursively. Actions
 * run on the event thread through onEdt or press, each followed by a 300 ms pause so the window
 * can settle. Tests cover OK with the right password, the error messages, the tab and pane
 * parameters, the list parameters and the getCertInfo tags.
 */
package com.soltato.applet.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.MagicXSignRealAppletProcImpl;
import com.soltato.ui.StringValueMng;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's start (MagicLineLauncher.run) driving the real window, as a person would. */
class LauncherJobsTest {

	@TempDir
	static File home;
	static TestPki user;

	@BeforeAll
	static void makeCertificate() {
		// user.home is redirected before the certificate is written, so the start sees the
		// temporary folder as home.
		System.setProperty("user.home", home.getPath());
		user = TestPki.issue("홍길동", "8001011234567");
		user.writeNpki(home, "right-pw1");
	}

	/** Runs the start with args while driver works on the shown dialog; returns the start's output. */
	static String launch(int expected, Consumer<JDialog> driver, String... args) throws Exception {
		// The driver runs on a pool thread, since run blocks the test thread until the window
		// closes.
		CompletableFuture<Void> drive = CompletableFuture.runAsync(() -> {
			JDialog dialog = null;
			// Polls every 300 ms until some JDialog shows; if several are showing, the last one in
			// getWindows order is taken.
			while (dialog == null) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dialog = (JDialog) w;
				pause();
			}
			try {
				driver.accept(dialog);
			} catch (RuntimeException | Error e) {
				dialog.dispose(); // lets the start return, so the failure shows instead of a hang
				throw e;
			}
		});
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The output is swapped for an autoflushing UTF-8 buffer and restored in finally, even
		// when the result assertion fails.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			assertEquals(expected, MagicLineLauncher.run(args));
		} finally {
			System.setOut(out);
		}
		// Waits for the driver after run returns; a driver failure resurfaces here wrapped in an
		// ExecutionException.
		drive.get();
		// Decoded with the same charset the stream was written in, so Korean output compares
		// correctly.
		return buf.toString("UTF-8");
	}

	/**
	 * Fixed 300 ms settle time; an interrupt becomes an unchecked exception so the helper can be
	 * used inside lambdas.
	 */
	static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first: each component comes before its own descendants, in getComponents order, so
	 * get(0) is the first match in that walk.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/**
	 * Matches the exact button text, and only buttons that are showing, so hidden tabs' buttons
	 * are skipped.
	 */
	static void click(JDialog d, String text) {
		for (AbstractButton b : all(d.getContentPane(), AbstractButton.class))
			if (text.equals(b.getText()) && b.isShowing()) {
				// Waits for the click to finish, so this must not be used for a button that opens
				// a modal dialog; press is meant for those.
				onEdt(b::doClick);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Clicks the showing button with that text or accessible name (the media buttons have icons only),
	 * without waiting for a modal dialog it opens. */
	static void press(Container c, String name) {
		press(all(c, AbstractButton.class).stream().filter(b -> b.isShowing()
				&& (name.equals(b.getText()) || name.equals(b.getAccessibleContext().getAccessibleName()))).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + name)));
	}

	/**
	 * The empty task runs once the click returns, or, if the click opened a modal dialog, once
	 * that dialog's own event loop reaches it; then the usual pause follows.
	 */
	static void press(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
		onEdt(() -> {
		});
	}

	static void onEdt(Runnable r) {
		try {
			// Failures inside r, assertion errors included, arrive wrapped in
			// InvocationTargetException and are rethrown as RuntimeException.
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		pause();
	}

	/** The message the window shows for a key, found among its labels and text fields. */
	static boolean shows(JDialog d, String key) {
		// Compares for equality with the bundle text of the key, checking labels first and then
		// text components.
		String msg = StringValueMng.getMessage(key);
		for (JLabel l : all(d.getContentPane(), JLabel.class))
			if (msg.equals(l.getText()))
				return true;
		for (JTextComponent t : all(d.getContentPane(), JTextComponent.class))
			if (msg.equals(t.getText()))
				return true;
		return false;
	}

	static void typePassword(JDialog d, String pw) {
		JPasswordField field = all(d.getContentPane(), JPasswordField.class).get(0);
		// Fails when the password field is read-only, since a person could not type into it.
		assertTrue(field.isEditable(), "a person can type the password");
		onEdt(() -> field.setText(pw));
	}

	@Test
	void okWithTheRightPasswordReturnsTheChosenCertificate() throws Exception {
		// Expected result 0; the printed lines checked below describe the chosen bag and
		// certificate.
		String out = launch(0, d -> {
			JTable table = all(d.getContentPane(), JTable.class).get(0);
			assertEquals(1, table.getRowCount());
			onEdt(() -> table.setRowSelectionInterval(0, 0));
			typePassword(d, "right-pw1");
			click(d, "확인");
		});
		assertTrue(out.contains("certBagType: 0"), out);
		assertTrue(out.contains("key opened: true"), out);
		assertTrue(out.contains("SubjectDN: " + user.subject), out);
		// The serial is printed in lowercase hexadecimal.
		assertTrue(out.contains("SerialNum: " + user.serial.toString(16)), out);
	}

	@Test
	void mistakesShowTheirMessageAndKeepTheWindowOpenUntilCancel() throws Exception {
		// Each mistake shows its own message: no password gives textJLabel4, a wrong one
		// textJLabel8, no selected row textJLabel6; the window stays open and only cancel ends the
		// start with 1.
		String out = launch(1, d -> {
			JTable table = all(d.getContentPane(), JTable.class).get(0);
			onEdt(() -> table.setRowSelectionInterval(0, 0));
			click(d, "확인");
			assertTrue(shows(d, "textJLabel4"), "empty password");
			typePassword(d, "wrong-pw1");
			click(d, "확인");
			assertTrue(shows(d, "textJLabel8"), "wrong password");
			typePassword(d, "right-pw1");
			onEdt(table::clearSelection);
			click(d, "확인");
			assertTrue(shows(d, "textJLabel6"), "no row selected");
			assertTrue(d.isShowing());
			click(d, "취소");
		});
		assertFalse(out.contains("SubjectDN"), out);
	}

	@Test
	void managementTabAloneAndTheSignedDataPane() throws Exception {
		launch(1, d -> {
			JTabbedPane tabs = all(d.getContentPane(), JTabbedPane.class).get(0);
			// With show=1 a single tab titled with the management label is expected.
			assertEquals(1, tabs.getTabCount());
			assertEquals("관리", tabs.getTitleAt(0));
			// Disposing the window also ends the start, and it returns 1 here.
			onEdt(d::dispose);
		}, "show=1");
		launch(1, d -> {
			assertTrue(all(d.getContentPane(), JTextArea.class).stream().anyMatch(a -> "서명할 원문".equals(a.getText())));
			// With plainText and update the text to sign is shown and the content pane is expected
			// to be 742 pixels wide.
			assertEquals(742, d.getContentPane().getWidth());
			click(d, "취소");
		}, "plainText=서명할 원문", "update=true");
	}

	@Test
	void parametersSteerTheList(@TempDir File other) throws Exception {
		launch(1, d -> {
			// With caName=KICA the list is expected empty.
			assertEquals(0, all(d.getContentPane(), JTable.class).get(0).getRowCount());
			click(d, "취소");
		}, "caName=KICA");
		// The recent certificate comes first, paired with its own bag.
		System.setProperty("user.home", other.getPath());
		TestPki.issue("김철수", "9001011234567").writeNpki(other, "right-pw1");
		TestPki recent = TestPki.issue("이영희", "9101011234567");
		recent.writeNpki(other, "right-pw1");
		try {
			String out = launch(0, d -> {
				JTable table = all(d.getContentPane(), JTable.class).get(0);
				assertEquals(2, table.getRowCount());
				onEdt(() -> table.setRowSelectionInterval(0, 0));
				typePassword(d, "right-pw1");
				click(d, "확인");
			}, "recentCert=" + recent.subject + "&" + recent.serial);
			assertTrue(out.contains("SubjectDN: " + recent.subject), out);
		} finally {
			// Restored for the other tests that share the class's home.
			System.setProperty("user.home", home.getPath());
		}
	}

	@Test
	void certInfoAnswersEveryTagTheHostAsksFor() {
		X509Certificate cert = X509Certificate.getInstance(user.signCert);
		MagicXSignRealAppletProcImpl proc = new MagicXSignRealAppletProcImpl();
		String[] tags = { "Version", "SerialNum", "SigAlg", "SubjectDN", "SubjectCN", "PubKey", "PubKeyAlg", "KeyUsage",
				"CRLDP", "Policy", "PolicyIDS", "IssuerDN", "DateBefore", "DateAfter", "SubjectAltName", "AuthKeyID",
				"CERT_SubjectKeyID", "AIA" };
		for (String tag : tags)
			assertFalse(proc.getCertInfo(cert, tag).isEmpty(), tag);
		assertEquals("3", proc.getCertInfo(cert, "Version"));
		// The two key usages are joined by a newline.
		assertEquals("전자서명\n부인방지", proc.getCertInfo(cert, "KeyUsage"));
		assertEquals(TestPki.CA_DN, proc.getCertInfo(cert, "IssuerDN"));
		assertEquals(TestPki.POLICY, proc.getCertInfo(cert, "Policy"));
	}
}
