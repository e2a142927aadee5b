/*
 * Tests the main window's storage buttons: PFX search, phone, security token and removable disk.
 * Also covers the view button and the management-only start. start wraps launch so a failing step
 * disposes every window, nested modals included. Helpers poll for dialogs by predicate or title,
 * pick popup items, hand key events straight to a table's listeners and select rows by common
 * name. Two certificates in a temporary home are shared by all tests. Tests that set a system
 * property or write a file clear it in finally.
 */
package com.soltato.applet.launcher;

import static com.soltato.applet.launcher.LauncherJobsTest.all;
import static com.soltato.applet.launcher.LauncherJobsTest.click;
import static com.soltato.applet.launcher.LauncherJobsTest.launch;
import static com.soltato.applet.launcher.LauncherJobsTest.onEdt;
import static com.soltato.applet.launcher.LauncherJobsTest.pause;
import static com.soltato.applet.launcher.LauncherJobsTest.press;
import static com.soltato.applet.launcher.LauncherJobsTest.shows;
import static com.soltato.applet.launcher.LauncherJobsTest.typePassword;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.StringValueMng;
import com.soltato.ui.certificate.CertificateDisplay;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The general tab's media, search and view and the management-only start, through the host's start. */
class LauncherMediaJobsTest {

	@TempDir
	static File home;
	static TestPki user, other;

	@BeforeAll
	static void makeCertificates() {
		// Set before writing, so both certificates land in the temporary home.
		System.setProperty("user.home", home.getPath());
		user = TestPki.issue("홍길동", "8001011234567");
		user.writeNpki(home, "right-pw1");
		other = TestPki.issue("김철수", "9001011234567");
		other.writeNpki(home, "right-pw1");
	}

	/** launch, but a failing step closes every window, nested modal dialogs too. */
	static String start(int expected, Consumer<JDialog> driver, String... args) throws Exception {
		// Wraps the driver so that on failure the nested modal dialogs are disposed too; launch
		// alone would close only the main dialog and the start would stay blocked.
		return launch(expected, d -> {
			try {
				driver.accept(d);
			} catch (RuntimeException | Error e) {
				for (Window w : Window.getWindows())
					w.dispose();
				throw e;
			}
		}, args);
	}

	static String msg(String key) {
		return StringValueMng.getMessage(key);
	}

	/** Runs r on the event thread without waiting for a modal dialog it opens; returns once it is done or one shows. */
	static void later(Runnable r) {
		// Posted without waiting, so a modal dialog opened by r does not block the test thread.
		SwingUtilities.invokeLater(r);
		onEdt(() -> {
		});
	}

	/**
	 * Up to 50 polls at 300 ms, about 15 seconds; the first showing match in getWindows order
	 * wins.
	 */
	static JDialog await(Predicate<JDialog> p, String what) {
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && p.test((JDialog) w))
					return (JDialog) w;
			pause();
		}
		throw new AssertionError("no dialog: " + what);
	}

	static JDialog titled(String key) {
		// Matches the title exactly against the bundle text of the key.
		return await(w -> msg(key).equals(w.getTitle()), key);
	}

	/** Picks a popup menu's item. */
	static void choose(String text) {
		// Looks through every window, since a popup may sit in its own window or inside another
		// window's layered pane, both reached by the recursive search.
		for (Window w : Window.getWindows())
			for (JMenuItem m : all(w, JMenuItem.class))
				if (m.isShowing() && text.equals(m.getText())) {
					// The item may open a modal dialog, so it is clicked without waiting.
					later(m::doClick);
					return;
				}
		throw new AssertionError("no menu item " + text);
	}

	/** Presses and releases a key on the table, as its key listeners see it. */
	static void key(JTable t, int code) {
		later(() -> {
			// Calls the table's key listeners directly instead of dispatching an event, so key
			// bindings and other handlers do not see the key.
			for (KeyListener l : t.getKeyListeners()) {
				l.keyPressed(new KeyEvent(t, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
				l.keyReleased(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	static JTable table(JDialog d) {
		return all(d.getContentPane(), JTable.class).get(0);
	}

	static void select(JTable table, TestPki who) {
		// Column 1 of the list holds the subject's common name, which is what is compared.
		String cn = CertificateDisplay.getSubjectCommonName(X509Certificate.getInstance(who.signCert));
		for (int r = 0; r < table.getRowCount(); r++)
			if (cn.equals(table.getValueAt(r, 1))) {
				int row = r;
				onEdt(() -> table.setRowSelectionInterval(row, row));
				return;
			}
		throw new AssertionError("not listed: " + cn);
	}

	/** OK with the password closes the window. */
	static void ok(JDialog d, String password) {
		typePassword(d, password);
		click(d, "확인");
		// click waits for the action, so the window must already be hidden when OK succeeded.
		assertFalse(d.isShowing(), "OK closes the window");
	}

	/** Opens the PFX search and acts on its real file chooser. */
	static void search(JDialog d, Consumer<JFileChooser> act) {
		press(d, msg("searchCert"));
		// The file chooser is found by the dialog that contains one, not by title.
		JFileChooser chooser = all(await(w -> !all(w, JFileChooser.class).isEmpty(), "file chooser"), JFileChooser.class).get(0);
		// Approving may open the PFX password prompt, a modal dialog, so act is not waited for.
		later(() -> act.accept(chooser));
	}

	/** Chooses that PFX in the search and confirms its password prompt with password. */
	static void searchPfx(JDialog d, File pfx, String password) {
		search(d, c -> {
			c.setSelectedFile(pfx);
			c.approveSelection();
		});
		JDialog pw = titled("certPasswordWindwoTitle");
		typePassword(pw, password);
		// The button text has two spaces between the syllables and is matched exactly.
		press(pw, "확  인");
	}

	@Test
	void aCancelledOrFailedPfxSearchLeavesOkOnTheDiskRow(@TempDir File dir) throws Exception {
		File pfx = new File(dir, "other.pfx");
		Files.write(pfx.toPath(), TestPki.issue("박피엑", "8201011234567").pfx("pfx-pw1"));
		String out = start(0, d -> {
			// The chosen PFX replaces the list with its one certificate; cancelling a later search
			// brings back the two disk certificates.
			searchPfx(d, pfx, "pfx-pw1");
			assertEquals(1, table(d).getRowCount(), "the PFX certificate is listed");
			search(d, JFileChooser::cancelSelection);
			assertEquals(2, table(d).getRowCount(), "the disk certificates");
			searchPfx(d, pfx, "wrong-pw1");
			// A wrong PFX password shows textJLabel5; setting the pane's value closes it, and the
			// disk list stays.
			JOptionPane said = all(await(w -> !all(w, JOptionPane.class).isEmpty(), "the PFX error"), JOptionPane.class).get(0);
			assertEquals(msg("textJLabel5"), said.getMessage());
			later(() -> said.setValue(JOptionPane.OK_OPTION));
			assertEquals(2, table(d).getRowCount(), "a wrong PFX password leaves the disk certificates");
			select(table(d), user);
			ok(d, "right-pw1");
		});
		assertTrue(out.contains("SubjectDN: " + user.subject), out);
	}

	@Test
	void thePhoneHandsOverItsCertificate(@TempDir File dir) throws Exception {
		TestPki phone = TestPki.issue("이폰", "8301011234567");
		// security.phone.dir points the phone choice at the folder just written; it is cleared in
		// finally.
		System.setProperty("security.phone.dir", phone.writeNpki(dir, "phone-pw1").getPath());
		try {
			String out = start(0, d -> {
				// The phone button is found by its accessible name, then its popup item is picked.
				press(d, msg("phoneJLabel"));
				choose(msg("infovineString"));
				assertEquals(1, table(d).getRowCount());
				select(table(d), phone);
				ok(d, "phone-pw1");
			}, "mobilePhone=infovine");
			assertTrue(out.contains("SubjectDN: " + phone.subject), out);
			assertTrue(out.contains("key opened: true"), out);
		} finally {
			System.clearProperty("security.phone.dir");
		}
	}

	@Test
	void aSecurityTokenFromTheDriverListToOk(@TempDir File dir) throws Exception {
		// Token configuration written into home by writeToken; deleted afterwards so other tests
		// see no token.
		File cnf = new File(home, ".npki_pkcs11.cnf");
		TestPki second = TestPki.issue("나토큰", "8501011234567");
		// The "signed" driver holds two certificates and the "unsigned" driver one; removing
		// unsigned.sig leaves the unsigned driver without its signature file.
		TestPki.issue("가토큰", "8401011234567").writeToken(new File(dir, "signed"), "1234", cnf);
		second.writeToken(new File(dir, "signed"), "5678", cnf);
		TestPki.issue("다토큰", "8601011234567").writeToken(new File(dir, "unsigned"), "1234", cnf);
		new File(dir, "unsigned.sig").delete();
		try {
			String out = start(0, d -> {
				press(d, msg("securityTokenJLable"));
				JDialog drivers = titled("securityTokenWindowString");
				// Two drivers are listed, and row 1 is the unsigned one.
				assertEquals(2, table(drivers).getRowCount());
				onEdt(() -> table(drivers).setRowSelectionInterval(1, 1));
				press(drivers, "확인");
				JDialog question = await(w -> !all(w, JOptionPane.class).isEmpty(), "the unsigned driver's question");
				JOptionPane pane = all(question, JOptionPane.class).get(0);
				assertTrue(String.valueOf(pane.getMessage()).contains("서명검증이 실패"));
				// Answering no to the signature question leaves the main list empty.
				later(() -> pane.setValue(JOptionPane.NO_OPTION));
				assertEquals(0, table(d).getRowCount());
				// Enter on the unsigned driver's row asks the same question
				press(d, msg("securityTokenJLable"));
				JTable unsigned = table(titled("securityTokenWindowString"));
				onEdt(() -> unsigned.setRowSelectionInterval(1, 1));
				key(unsigned, KeyEvent.VK_ENTER);
				JOptionPane again = all(await(w -> !all(w, JOptionPane.class).isEmpty(), "the question on Enter"), JOptionPane.class).get(0);
				later(() -> again.setValue(JOptionPane.NO_OPTION));
				assertEquals(0, table(d).getRowCount());

				press(d, msg("securityTokenJLable"));
				JDialog signed = titled("securityTokenWindowString");
				onEdt(() -> table(signed).setRowSelectionInterval(0, 0));
				press(signed, "확인"); // the signature check passes: the slot choice comes next, no question
				JDialog slots = titled("detailSecurityTokenWindowString");
				// The signed driver shows two slots, one per certificate written to it.
				assertEquals(2, table(slots).getRowCount());
				onEdt(() -> table(slots).setRowSelectionInterval(0, 0));
				// The down arrow only moves the selection and must not pick a slot.
				key(table(slots), KeyEvent.VK_DOWN);
				assertTrue(slots.isShowing(), "an arrow key chooses no slot");
				onEdt(() -> table(slots).setRowSelectionInterval(1, 1));
				press(slots, "확인");
				select(table(d), second);
				// The first slot's PIN is typed for the second slot's certificate, so textJLabel11
				// is expected; the right PIN then succeeds.
				typePassword(d, "1234");
				click(d, "확인");
				assertTrue(shows(d, "textJLabel11"), "wrong PIN");
				ok(d, "5678");
			});
			// Bag type 1 is printed for the token, where disk certificates give 0.
			assertTrue(out.contains("certBagType: 1"), out);
			assertTrue(out.contains("SubjectDN: " + second.subject), out);
		} finally {
			cnf.delete();
		}
	}

	/** The popup scans /media and /mnt only, so the test makes and removes its own mount folder there. */
	@Test
	void aRemovableDiskFoundByThePopup() throws Exception {
		// Skips the test instead of failing when /media cannot be written.
		assumeTrue(new File("/media").canWrite(), "needs to create a folder under /media");
		// nanoTime keeps the folder name unique across runs.
		File mount = new File("/media/security-test-" + System.nanoTime());
		TestPki usb = TestPki.issue("최이동", "8701011234567");
		usb.writeNpki(mount, "usb-pw1");
		try {
			String out = start(0, d -> {
				press(d, msg("movableDiskJLabel"));
				choose(mount.getPath());
				assertEquals(1, table(d).getRowCount());
				select(table(d), usb);
				ok(d, "usb-pw1");
			});
			assertTrue(out.contains("SubjectDN: " + usb.subject), out);
		} finally {
			// Walks in reverse order so files and inner folders are deleted before the folders
			// that contain them.
			try (java.util.stream.Stream<Path> s = Files.walk(mount.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	void viewOpensTheSelectedCertificate() throws Exception {
		start(1, d -> {
			select(table(d), other);
			press(d, msg("certAuthJButton"));
			JDialog view = titled("certViewWindowString");
			String cn = CertificateDisplay.getSubjectCommonName(X509Certificate.getInstance(other.signCert));
			// Some label in the viewer must end with the selected certificate's common name.
			assertTrue(all(view, JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().endsWith(cn)), cn);
			onEdt(view::dispose);
			click(d, "취소");
		});
	}

	@Test
	void theManagementStartEnds() throws Exception {
		// certTab=management ends with result 2 once the window is disposed, and prints
		// showCertWindow: 2.
		String out = start(2, d -> onEdt(d::dispose), "certTab=management");
		assertTrue(out.contains("showCertWindow: 2"), out);
	}
}
