package com.soltato.applet.launcher;

import static com.soltato.applet.launcher.LauncherJobsTest.all;
import static com.soltato.applet.launcher.LauncherJobsTest.launch;
import static com.soltato.applet.launcher.LauncherJobsTest.onEdt;
import static com.soltato.applet.launcher.LauncherJobsTest.pause;
import static com.soltato.ui.StringValueMng.getMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltato.testpki.TestPki;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The personal certificate jobs (P1-P8) of the management tab, through the start's real window. */
class PersonalJobsTest {
	static final String PW = "right-pw1", PIN = "1234";
	@TempDir
	File home;

	@BeforeEach
	void setHome() {
		System.setProperty("user.home", home.getPath());
	}

	@Test
	void aFailedCopyToTheTokenLeavesDeleteOnTheListedCertificate() throws Exception {
		TestPki kim = TestPki.issue("김철수", "9001011234567");
		File kimDir = kim.writeNpki(home, PW);
		File onToken = new File(token(TestPki.issue("홍길동", "8001011234567")), "0");
		launch(1, d -> {
			press(d, getMessage("securityTokenJLable"));
			pickToken(null);
			assertEquals(List.of("홍길동"), rows(d));
			press(d, getMessage("hardDiskJLabel"));
			select(d, 0);
			press(d, getMessage("copyCert"));
			JDialog to = dialog(getMessage("copyCertWindowTitle"));
			press(to, icons(to).get(1));
			press(to, "확  인");
			pickToken(PIN);
			password("wrong-pw1");
			assertEquals(getMessage("textJLabel8"), answer(0));
			assertEquals(List.of("김철수"), rows(d));
			press(d, getMessage("deleteCert"));
			password(PW);
			JDialog confirm = dialog(getMessage("msgDeletCert"));
			assertTrue(texts(confirm).contains("소유자명 : " + kim.subject.substring(3, kim.subject.indexOf(','))), texts(confirm).toString());
			press(confirm, "삭  제");
			answer(0);
			onEdt(d::dispose);
		}, "show=1");
		assertFalse(kimDir.exists());
		assertTrue(new File(onToken, "cert.der").isFile());
	}

	/** A PKCS#11 stand-in token (one slot, PIN 1234) holding the users' sign pairs; returns the slot. */
	File token(TestPki... users) throws Exception {
		File slot = new File(home, "p11/slot0");
		for (int i = 0; i < users.length; i++) {
			File obj = new File(slot, String.valueOf(i));
			obj.mkdirs();
			Files.write(new File(obj, "cert.der").toPath(), users[i].signCert);
			Files.write(new File(obj, "key.der").toPath(), users[i].signKey);
		}
		slot.mkdirs();
		Files.writeString(new File(slot, "pin").toPath(), PIN);
		Files.writeString(new File(home, ".npki_pkcs11.cnf").toPath(),
				"Driver=TestToken\n[TestToken]\nInfo=Test token\nName=" + slot.getParent() + "\nPrograms=\nSignatureToken=\n");
		return slot;
	}

	/** In the token list: the stand-in driver, "use the unsigned driver" answered yes, then the PIN if asked. */
	static void pickToken(String pin) {
		JDialog drivers = dialog(getMessage("securityTokenWindowString"));
		JTable t = all(drivers.getContentPane(), JTable.class).get(0);
		onEdt(() -> t.setRowSelectionInterval(0, 0));
		press(drivers, getMessage("okButton"));
		answer(0);
		if (pin != null) {
			JDialog p = dialog(getMessage("PinNumberWndString"));
			fill(p, pin);
			press(p, getMessage("okButton"));
		}
	}

	static void password(String pw) {
		JDialog p = dialog(getMessage("certPasswordWindwoTitle"));
		fill(p, pw);
		press(p, "확  인");
	}

	/** Clicks the button (by text or accessible name) without waiting, as it may open a modal dialog. */
	static void press(Container c, String name) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.isShowing() && (name.equals(b.getText()) || name.equals(b.getAccessibleContext().getAccessibleName()))) {
				press(c, b);
				return;
			}
		throw new AssertionError("no button " + name);
	}

	static void press(Container c, AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
		pause();
	}

	/** The storage buttons of a storage choice: removable, security token, storage token, hard disk, phone. */
	static List<JButton> icons(JDialog d) {
		List<JButton> found = new ArrayList<>();
		for (JButton b : all(d.getContentPane(), JButton.class))
			if (b.getIcon() != null)
				found.add(b);
		return found;
	}

	/** The showing dialog with that title, waited for. */
	static JDialog dialog(String title) {
		for (int i = 0; i < 60; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			pause();
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Waits for a message or question, presses its button (0: OK or yes) and returns its text. */
	static String answer(int button) {
		for (int i = 0; i < 60; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (JOptionPane p : all(((JDialog) w).getContentPane(), JOptionPane.class)) {
						press(p, all(p, JButton.class).get(button));
						while (w.isShowing())
							pause();
						return String.valueOf(p.getMessage());
					}
			pause();
		}
		throw new AssertionError("no message");
	}

	/** Types the values into the dialog's text fields, in order. */
	static void fill(JDialog d, String... values) {
		List<JTextComponent> fields = new ArrayList<>();
		for (JTextComponent t : all(d.getContentPane(), JTextComponent.class))
			if (t.isEditable() && !(t instanceof JTextArea))
				fields.add(t);
		onEdt(() -> {
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
		});
	}

	static JTable table(JDialog d) {
		for (JTable t : all(d.getContentPane(), JTable.class))
			if (t.isShowing())
				return t;
		throw new AssertionError("no table");
	}

	static void select(JDialog d, int row) {
		JTable t = table(d);
		onEdt(() -> t.setRowSelectionInterval(row, row));
	}

	/** The owner names the personal table lists. */
	static List<String> rows(JDialog d) {
		JTable t = table(d);
		List<String> names = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++)
			names.add(String.valueOf(t.getValueAt(r, 1)).replaceAll("\\(.*", ""));
		return names;
	}

	static List<String> texts(JDialog d) {
		List<String> found = new ArrayList<>();
		for (javax.swing.JLabel l : all(d.getContentPane(), javax.swing.JLabel.class))
			found.add(l.getText());
		return found;
	}
}
