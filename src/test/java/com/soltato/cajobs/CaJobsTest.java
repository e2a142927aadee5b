/*
 * Drives the CA tabs of the management window from a background thread while the launcher's show=1
 * start holds the test thread. show runs the body against the first showing JDialog and disposes
 * it when the body ends. The helpers find components by walking the container tree with all, act
 * on the event thread through onEdt or press, and pause 300 ms after each step. Modal prompts are
 * found by title and answered through their JOptionPane. Each test points user.home at a fresh
 * temporary folder, so installs and exports land there, and a test that calls show twice checks
 * that the second start sees what the first left.
 */
package com.soltato.cajobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltato.applet.launcher.MagicLineLauncher;
import com.soltato.testpki.TestPki;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CA tabs of the management tab (start with show=1): root, intermediate,
 * private. A package of its own: RootDownloadIT shares these helpers on the signed jar, where
 * no unsigned class may join the program's signed packages.
 */
class CaJobsTest {
	/**
	 * Classpath path of the bundled root; its bytes are what the trust check's fingerprint and the
	 * export are compared against.
	 */
	static final String ROOT = "/cert/NPKI/KISA/2070802D20D3CCA58C41BB9A946A2DFD78FAE47C_1.der";

	@TempDir
	File home;

	/**
	 * Runs before each test so that every certificate folder the program reads or writes sits
	 * inside this test's own temporary folder.
	 */
	@BeforeEach
	void setHome() {
		System.setProperty("user.home", home.getPath());
	}

	/** Runs the start with show=1 while body drives its window, then closes it; a failure closes every dialog. */
	static void show(Consumer<JDialog> body) throws Exception {
		// runAsync runs the body on a pool thread, because the test thread stays inside the
		// launcher below. dialog(w -> true) takes the first showing JDialog, waiting up to 30 s
		// for it to appear.
		CompletableFuture<Void> drive = CompletableFuture.runAsync(() -> {
			JDialog d = dialog(w -> true);
			try {
				body.accept(d);
				// Closing the window is what lets the launcher call below finish.
				onEdt(d::dispose);
			} catch (RuntimeException | Error e) {
				// On failure every showing dialog, modal prompts included, is disposed, so the
				// launcher can return and the error surfaces in drive.get instead of leaving the
				// test hung.
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
				// Only unchecked throwables can leave the lambda, which is why the test bodies
				// wrap checked exceptions in RuntimeException.
				throw e;
			}
		});
		// The test thread waits here while the driver works; the assertion expects the launcher to
		// return 1.
		assertEquals(1, MagicLineLauncher.run(new String[] { "show=1" }));
		// Rethrows a driver failure, wrapped in ExecutionException, once the launcher has
		// returned.
		drive.get();
	}

	/**
	 * Depth-first search in component order, with each parent before its children. A match that is
	 * also a container is both added and searched, so nested matches are found too.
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
	 * Checked exceptions from invokeAndWait become RuntimeException so the helper can be used
	 * inside lambdas. The pause then lets any events the action queued settle.
	 */
	static void onEdt(Runnable r) {
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		pause();
	}

	/**
	 * A fixed 300 ms sleep is the only pacing the tests use; an interrupt is turned into a
	 * RuntimeException.
	 */
	static void pause() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void tab(JDialog d, String title) {
		// Takes the first tabbed pane, in tree order, that has a tab with this title. get() throws
		// if no pane has one.
		JTabbedPane tabs = all(d.getContentPane(), JTabbedPane.class).stream().filter(t -> t.indexOfTab(title) >= 0).findFirst().get();
		onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	static JTable table(JDialog d) {
		// Only the table on the selected tab is showing, so this returns the current tab's table.
		// names and select call it on the event thread.
		return all(d.getContentPane(), JTable.class).stream().filter(JTable::isShowing).findFirst().get();
	}

	/** The listed certificates' names (column 1), read once the window is idle. */
	static List<String> names(JDialog d) {
		List<String> names = new ArrayList<>();
		// The list is filled on the event thread; invokeAndWait returns only after the lambda has
		// run, so the list is complete when returned.
		onEdt(() -> {
			JTable t = table(d);
			for (int i = 0; i < t.getRowCount(); i++)
				names.add(String.valueOf(t.getValueAt(i, 1)));
		});
		return names;
	}

	static void select(JDialog d, int row) {
		// A row outside the table makes the selection call throw, and onEdt reports that as a
		// RuntimeException.
		onEdt(() -> table(d).setRowSelectionInterval(row, row));
	}

	/** Clicks a showing button without waiting, as it may open a modal dialog. */
	static void press(Container c, String text) {
		// The match on the label text is exact, so a label written with two spaces, such as "확
		// 인", must be passed with both. The first showing match in tree order wins.
		AbstractButton b = all(c, AbstractButton.class).stream().filter(x -> text.equals(x.getText()) && x.isShowing()).findFirst()
				.orElseThrow(() -> new AssertionError("no button " + text));
		// Queued with invokeLater rather than run with invokeAndWait, so a modal dialog opened by
		// the click cannot block this thread. The pause gives that dialog time to appear.
		SwingUtilities.invokeLater(b::doClick);
		pause();
	}

	/** The showing dialog that test accepts, waited for up to 30 s. */
	static JDialog dialog(Predicate<JDialog> test) {
		// 100 tries of 300 ms each make the 30 s limit. getWindows also returns windows that have
		// been disposed, which is why isShowing is checked.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && test.test((JDialog) w))
					return (JDialog) w;
			pause();
		}
		throw new AssertionError("no such dialog");
	}

	static JDialog titled(String title) {
		// The title must match exactly; answer("") therefore finds a dialog that has an empty
		// title.
		return dialog(d -> title.equals(d.getTitle()));
	}

	/** Answers the message or question titled title (OK, Yes) and returns its text. */
	static String answer(String title) {
		// Setting the value on the pane closes a dialog opened by JOptionPane's show methods.
		// YES_OPTION and OK_OPTION are both 0, so this one call answers both messages and
		// questions.
		JOptionPane pane = all(titled(title).getContentPane(), JOptionPane.class).get(0);
		onEdt(() -> pane.setValue(JOptionPane.YES_OPTION));
		return String.valueOf(pane.getMessage());
	}

	/** Picks file in the shown file chooser. */
	static void choose(File file) {
		// Finds any showing dialog that contains a file chooser; approveSelection makes the
		// program's chooser return as if Open or Save had been pressed.
		JFileChooser c = all(dialog(d -> !all(d.getContentPane(), JFileChooser.class).isEmpty()).getContentPane(), JFileChooser.class).get(0);
		onEdt(() -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
	}

	/** Opens the view and closes it, once it names cn. */
	static void view(JDialog d, String cn) {
		press(d, "인증서 보기");
		JDialog view = titled("인증서 보기");
		// Passes if any label in the view contains cn; cn is also the assertion's failure message.
		assertTrue(all(view.getContentPane(), JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().contains(cn)), cn);
		onEdt(view::dispose);
	}

	/** The trust check dialog shows the certificate's SHA-1 fingerprint. */
	static void trust(JDialog d, String button, String title, byte[] cert) throws Exception {
		// %040x pads the hex digits to 40, so a leading zero byte is kept: a digest starting with
		// 0x0a gives "0a…", not "a…". The labels are compared after removing every character that
		// is not a hex digit, ignoring case, so separators such as colons or spaces in the display
		// do not matter.
		String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(cert)));
		press(d, button);
		JDialog check = titled(title);
		assertTrue(all(check.getContentPane(), JLabel.class).stream()
				.anyMatch(l -> l.getText() != null && l.getText().replaceAll("[^0-9A-Fa-f]", "").equalsIgnoreCase(sha1)), sha1);
		onEdt(check::dispose);
	}

	/** Installs file from the local PC (the install dialog, its button, the file chooser). */
	static void installLocal(JDialog d, File file) {
		press(d, "인증서 설치");
		press(titled("인증서 설치"), "로컬 PC");
		choose(file);
	}

	static void delete(JDialog d, int row) {
		select(d, row);
		press(d, "인증서 삭제");
		// The confirmation carries the same title as the delete button.
		answer("인증서 삭제");
	}

	@Test
	void rootsListViewTrustCheckExportAndLocalInstallMessages() throws Exception {
		byte[] root = TestPki.resource(ROOT);
		File rootFile = new File(home, "root.cer"), caFile = new File(home, "ca.der"), out = new File(home, "exported");
		File junk = new File(home, "junk.der");
		// The bundled root's bytes, saved under a different name, must still be recognized as
		// already installed.
		Files.write(rootFile.toPath(), root);
		Files.write(junk.toPath(), new byte[10]);
		Files.write(caFile.toPath(), TestPki.resource(TestPki.CA_CERT));
		show(d -> {
			try {
				tab(d, "최상위인증기관");
				assertEquals(List.of("TestPKI Root CA", "TestPKI GPKI Root CA"), names(d));
				select(d, 0);
				view(d, "TestPKI Root CA");
				trust(d, "신뢰확인", "최상위 인증기관 신뢰성 확인", root);
				press(d, "내보내기");
				choose(out);
				assertEquals("선택하신 인증서는 " + out.getPath() + ".der로 저장 되었습니다.", answer("내보내기"));
				assertArrayEquals(root, Files.readAllBytes(new File(home, "exported.der").toPath()));
				installLocal(d, rootFile);
				assertEquals("이미 설치되어 있는 인증서입니다.", answer("알림"));
				installLocal(d, caFile);
				assertEquals("최상위 인증서가 아닙니다.", answer("오류"));
				installLocal(d, junk);
				// The error for a malformed file must be a plain message with no choice of
				// answers.
				assertEquals(JOptionPane.DEFAULT_OPTION, all(titled("오류").getContentPane(), JOptionPane.class).get(0).getOptionType());
				assertEquals("올바를 형식의 인증서가 아닙니다.", answer("오류"));
				// The install dialog stays open after the local installs, so it is closed before
				// the count is checked.
				onEdt(titled("인증서 설치")::dispose);
				assertEquals(2, names(d).size());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void deleteRemovesOnlyTheChosenRootAlsoAfterAReload() throws Exception {
		File first = new File(home, "first.der"), second = new File(home, "second.der");
		Files.write(first.toPath(), TestPki.root("R7 First Root"));
		Files.write(second.toPath(), TestPki.root("R7 Second Root"));
		show(d -> {
			tab(d, "최상위인증기관");
			installLocal(d, first);
			installLocal(d, second);
			assertEquals(List.of("TestPKI Root CA", "R7 First Root", "R7 Second Root", "TestPKI GPKI Root CA"), names(d));
			// Row 1 is "R7 First Root" in the list checked just above.
			delete(d, 1);
			assertEquals(List.of("TestPKI Root CA", "R7 Second Root", "TestPKI GPKI Root CA"), names(d));
			delete(d, 2); // the bundled GPKI root
			assertEquals(List.of("TestPKI Root CA", "R7 Second Root"), names(d));
		});
		show(d -> {
			tab(d, "최상위인증기관");
			assertEquals(List.of("TestPKI Root CA", "R7 Second Root"), names(d));
		});
	}

	@Test
	void intermediatesListViewAndExportToTheHardDisk() throws Exception {
		show(d -> {
			tab(d, "중개인증기관");
			assertEquals(List.of("TestPKI CA"), names(d));
			select(d, 0);
			view(d, "TestPKI CA");
			press(d, "내보내기");
			press(titled("중개인증서 내보내기"), "확  인");
			String msg = answer("");
			File written = new File(msg.substring("선택하신 인증서는 ".length(), msg.indexOf("로 복사되었습니다.")));
			assertTrue(written.getPath().startsWith(new File(home, "NPKI").getPath()), msg);
			try {
				assertArrayEquals(TestPki.resource(TestPki.CA_CERT), Files.readAllBytes(written.toPath()));
				// with NPKI a plain file the export fails, and says so
				Files.walk(new File(home, "NPKI").toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				// An empty file named NPKI now sits where the export needs a folder.
				Files.write(new File(home, "NPKI").toPath(), new byte[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			press(d, "내보내기");
			press(titled("중개인증서 내보내기"), "확  인");
			assertEquals("선택하신 인증서를 내보내지 못했습니다.", answer(""));
		});
	}

	@Test
	void privateRootsListViewExportAndTrustCheck() throws Exception {
		byte[] root = TestPki.resource("/cert/Private/testpki_private_root.der");
		File out = new File(home, "private.cer");
		show(d -> {
			try {
				tab(d, "사설인증기관");
				assertEquals(List.of("TestPKI Private Root CA"), names(d));
				select(d, 0);
				view(d, "TestPKI Private Root CA");
				press(d, "내보내기");
				choose(out);
				assertEquals("선택하신 인증서는 " + out.getPath() + "로 저장 되었습니다.", answer("내보내기"));
				assertArrayEquals(root, Files.readAllBytes(out.toPath()));
				trust(d, "루트인증서 확인", "최상위 인증기관 신뢰성 확인", root);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
