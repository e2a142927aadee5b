/*
 * Drives the management tab, started with show=1, through the personal certificate jobs: listing
 * by medium and usage, view, owner check, password change, copy, import, export and delete. Before
 * each test a fresh temporary home becomes user.home. The test then writes NPKI folders, a
 * file-backed PKCS#11 token or a storage-token folder there and drives the dialogs it finds by
 * title. Helpers poll up to 60 times at 300 ms, answer a JOptionPane by button index and return
 * its message, and read owner names from the shown table. Results are checked on disk after the
 * start returns.
 */
package com.soltato.applet.launcher;

import static com.soltato.applet.launcher.LauncherJobsTest.all;
import static com.soltato.applet.launcher.LauncherJobsTest.launch;
import static com.soltato.applet.launcher.LauncherJobsTest.onEdt;
import static com.soltato.applet.launcher.LauncherJobsTest.pause;
import static com.soltato.applet.launcher.LauncherJobsTest.press;
import static com.soltato.ui.StringValueMng.getMessage;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.pkcs11.PKCS11Exception;
import com.soltato.certstorage.pkcs11.PKCS11ObjectId;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.testpki.TestPki;
import com.soltato.ui.certificate.CertTableModel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.AnnotatedElementContext;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.api.io.TempDirFactory;

/** The personal certificate jobs of the management tab, through the start's real window. */
class PersonalJobsTest {
	/**
	 * PW is the password of every written certificate; PIN is written into the token and
	 * storage-token pin files.
	 */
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
		// The token holds a different owner's certificate than the disk does.
		File onToken = token(TestPki.issue("홍길동", "8001011234567"));
		launch(1, d -> {
			press(d, getMessage("securityTokenJLable"));
			// The token listing is expected to ask for no PIN, so none is given.
			pickToken(null);
			assertEquals(List.of("홍길동"), rows(d));
			press(d, getMessage("hardDiskJLabel"));
			select(d, 0);
			press(d, getMessage("copyCert"));
			JDialog closed = dialog(getMessage("copyCertWindowTitle"));
			// Index 1 of icons is the security token button.
			press(icons(closed).get(1));
			press(closed, "확  인");
			// A wrong PIN gives textJLabel11; closing the copy window then must not bring up the
			// password prompt.
			pickToken("0000");
			assertEquals(getMessage("textJLabel11"), answer(0));
			onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
			pause();
			assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog
					&& getMessage("certPasswordWindwoTitle").equals(((JDialog) w).getTitle())), "closed after a wrong PIN: no copy");
			press(d, getMessage("copyCert"));
			JDialog to = dialog(getMessage("copyCertWindowTitle"));
			press(icons(to).get(1));
			press(to, "확  인");
			pickToken(PIN);
			// With the right PIN but a wrong certificate password, textJLabel8 is shown.
			password("wrong-pw1");
			assertEquals(getMessage("textJLabel8"), answer(0));
			// the failed copy logged the token out again: its key is not readable without the PIN
			PKCS11Wrapper token = AccessControllerMap.getInstance().getPKCS11Wrapper();
			assertThrows(PKCS11Exception.class, () -> token.readPrivateKey((PKCS11ObjectId) token.getObjectIds().get(0)));
			assertEquals(List.of("김철수"), rows(d));
			press(d, getMessage("deleteCert"));
			password(PW);
			JDialog confirm = dialog(getMessage("msgDeletCert"));
			// The owner line uses the subject from index 3 up to its first comma: for
			// "cn=kim,ou=x" that gives "kim".
			assertTrue(texts(confirm).contains("소유자명 : " + kim.subject.substring(3, kim.subject.indexOf(','))), texts(confirm).toString());
			press(confirm, "삭  제");
			answer(0);
			onEdt(d::dispose);
		}, "show=1");
		// After the start returns, the deleted certificate's folder is gone and the token's
		// certificate file is still there.
		assertFalse(kimDir.exists());
		assertTrue(new File(onToken, "cert.der").isFile());
	}

	@Test
	void listsByMediumAndByUsage(@TempDir(factory = Media.class) File usb) throws Exception {
		TestPki.issue("가나다", "8001011234567").writeNpki(usb, PW);
		// This certificate is expected to appear twice in the hard-disk list, and the usage choice
		// then keeps one entry for index 1 and one for index 2.
		new TestPki("라마바", "8001011234567", TestPki.POLICY, 389, 365, true).writeNpki(home, PW);
		token(TestPki.issue("사아자", "8001011234567"));
		File storage = new File(home, ".security/storagetoken");
		TestPki.issue("차카타", "8001011234567").writeNpki(storage, PW);
		// The storage token is a folder under home with its PIN kept in a file named pin.
		Files.writeString(new File(storage, "pin").toPath(), PIN);
		launch(1, d -> {
			assertEquals(List.of("라마바", "라마바"), rows(d));
			JComboBox<?> usage = all(d.getContentPane(), JComboBox.class).get(0);
			onEdt(() -> usage.setSelectedIndex(1));
			assertEquals(1, rows(d).size(), "sign");
			onEdt(() -> usage.setSelectedIndex(2));
			assertEquals(1, rows(d).size(), "key management");
			// a cancelled storage-token PIN leaves the usage choice on the hard disk
			press(d, getMessage("storageTokenJLabel"));
			// The PIN prompt is cancelled, and the usage filter must still act on the hard-disk
			// list.
			press(dialog(getMessage("PinNumberWndString")), getMessage("cancleButton"));
			onEdt(() -> usage.setSelectedIndex(1));
			assertEquals(List.of("라마바"), rows(d), "sign, after the cancelled PIN");
			press(d, getMessage("movableDiskJLabel"));
			// The popup lists the usb folder's path as a menu item.
			press(menuItem(usb.getPath()));
			assertEquals(List.of("가나다"), rows(d));
			press(d, getMessage("securityTokenJLable"));
			pickToken(null);
			assertEquals(List.of("사아자"), rows(d));
			press(d, getMessage("storageTokenJLabel"));
			JDialog pin = dialog(getMessage("PinNumberWndString"));
			fill(pin, PIN);
			press(pin, getMessage("okButton"));
			assertEquals(List.of("차카타"), rows(d));
			onEdt(d::dispose);
		}, "show=1");
	}

	@Test
	void viewShowsTheSelectedCertificate() throws Exception {
		TestPki.issue("가나다", "8001011234567").writeNpki(home, PW);
		TestPki.issue("라마바", "8001011234567").writeNpki(home, PW);
		launch(1, d -> {
			// The row is looked up by owner name, since the list order of the two certificates is
			// not fixed here.
			int row = rows(d).indexOf("라마바");
			select(d, row);
			press(d, getMessage("viewCert"));
			JDialog view = dialog(getMessage("certViewWindowString"));
			assertTrue(texts(view).stream().anyMatch(t -> t.contains("라마바")), texts(view).toString());
			assertFalse(texts(view).stream().anyMatch(t -> t.contains("가나다")));
			press(view, getMessage("okButton"));
			onEdt(d::dispose);
		}, "show=1");
	}

	@Test
	void verifyOwnerChecksPasswordAndNumber() throws Exception {
		TestPki.issue("가나다", "8001011234567").writeNpki(home, PW);
		launch(1, d -> {
			select(d, 0);
			press(d, getMessage("verifyCertOwner"));
			JDialog v = dialog(getMessage("msgVerifyOwnerForCert"));
			// The first field takes the password and the second the number; a wrong number fails
			// the check, and a wrong password shows textJLabel5 instead.
			fill(v, PW, "9001011234567");
			press(v, "검  증");
			assertTrue(answer(0).startsWith("인증서 본인확인을 실패하였습니다."));
			fill(v, "wrong-pw1", "8001011234567");
			press(v, "검  증");
			assertEquals(getMessage("textJLabel5"), answer(0));
			fill(v, PW, "8001011234567");
			press(v, "검  증");
			assertTrue(answer(0).contains("인증서 본인확인을 성공하였습니다."));
			// Checked on the event thread after the last message, when the dialog must have closed
			// on success.
			onEdt(() -> assertFalse(v.isShowing()));
			onEdt(d::dispose);
		}, "show=1");
	}

	@Test
	void changePasswordShowsEachRuleThenRewritesTheKey() throws Exception {
		TestPki.issue("가나다", "8001011234567").writeNpki(home, PW);
		String newPw = "new-pw5678";
		launch(1, d -> {
			select(d, 0);
			press(d, getMessage("changeCertPw"));
			JDialog c = dialog(getMessage("msgChangeCertPwWindow"));
			// The fields are current, new and repeat; each rule is tried in turn, including a
			// trailing space, which must count as a mismatch.
			fill(c, PW, "short1", "short1");
			press(c, "확  인");
			assertTrue(answer(0).startsWith("인증서 비밀번호는 영문을 반드시 포함하여 8자리이상"));
			fill(c, PW, newPw, "other-pw5678");
			press(c, "확  인");
			assertTrue(answer(0).startsWith("새 비밀번호가 서로 다릅니다."));
			fill(c, PW, newPw + " ", newPw);
			press(c, "확  인");
			assertTrue(answer(0).startsWith("새 비밀번호가 서로 다릅니다."));
			fill(c, "wrong-pw1", newPw, newPw);
			press(c, "확  인");
			assertEquals(getMessage("textJLabel8"), answer(0));
			fill(c, PW, newPw, newPw);
			press(c, "확  인");
			assertEquals(getMessage("msgCompleteToChnageCertPW"), answer(0));
			onEdt(d::dispose);
		}, "show=1");
		// Reloads the hard-disk list directly: the old password must be rejected and the new one
		// must open the key.
		CertTableModel m = new CertTableModel();
		m.loadCertTable(false, home.getPath(), 0);
		assertThrows(InvalidKeyException.class, () -> m.getCertBag(0).getSignKey(PW));
		assertNotNull(m.getCertBag(0).getSignKey(newPw));
	}

	@Test
	void copyToARemovableDiskAndToTheStorageToken(@TempDir(factory = Media.class) File usb) throws Exception {
		TestPki u = TestPki.issue("가나다", "8001011234567");
		u.writeNpki(home, PW);
		new File(usb, "NPKI").mkdir(); // the removable-disk choice lists disks holding an NPKI folder
		launch(1, d -> {
			select(d, 0);
			press(d, getMessage("copyCert"));
			JDialog to = dialog(getMessage("copyCertWindowTitle"));
			// Index 0 of icons is the removable-disk button.
			press(icons(to).get(0));
			press(menuItem(usb.getPath()));
			press(to, "확  인");
			password(PW);
			// The message names the disk path, with two spaces after the particle as shown.
			assertTrue(answer(0).startsWith("선택하신 인증서는  이동식 디스크( " + usb.getPath() + " )"));
			assertEquals(List.of("가나다"), rows(d));
			select(d, 0);
			press(d, getMessage("copyCert"));
			to = dialog(getMessage("copyCertWindowTitle"));
			// Index 2 of icons is the storage-token button, which asks for the PIN before the
			// password.
			press(icons(to).get(2));
			press(to, "확  인");
			JDialog pin = dialog(getMessage("PinNumberWndString"));
			fill(pin, PIN);
			press(pin, getMessage("okButton"));
			password(PW);
			assertEquals("선택하신 인증서는  저장토큰에 복사되었습니다.", answer(0));
			assertEquals(List.of("가나다"), rows(d));
			onEdt(d::dispose);
		}, "show=1");
		// Both copies must land under NPKI, then the CA organisation, USER, the subject and
		// signPri.key.
		String dir = "NPKI/" + TestPki.CA_ORG + "/USER/" + u.subject + "/signPri.key";
		assertTrue(new File(usb, dir).isFile());
		assertTrue(new File(home, ".security/storagetoken/" + dir).isFile());
	}

	@Test
	void importAPfxToTheHardDisk() throws Exception {
		TestPki u = TestPki.issue("가나다", "8001011234567");
		File pfx = new File(home, "cert.pfx");
		Files.write(pfx.toPath(), u.pfx(PW));
		launch(1, d -> {
			assertEquals(List.of(), rows(d));
			press(d, getMessage("importCert"));
			// The import button opens a file chooser, and the PFX path is typed into it.
			choose(pfx.getPath());
			password(PW);
			// The save location dialog is confirmed as it opens; the import then ends with
			// textJLabel17.
			press(dialog(getMessage("msgPoistionToSaveCert")), "확  인");
			assertEquals(getMessage("textJLabel17"), answer(0));
			assertEquals(List.of("가나다"), rows(d));
			onEdt(d::dispose);
		}, "show=1");
		assertTrue(new File(home, "NPKI/" + TestPki.CA_ORG + "/USER/" + u.subject + "/signPri.key").isFile());
	}

	@Test
	void exportAddsPfxAndTheFileOpensWithThePassword() throws Exception {
		TestPki u = TestPki.issue("가나다", "8001011234567");
		u.writeNpki(home, PW);
		File out = new File(home, "backup");
		launch(1, d -> {
			select(d, 0);
			press(d, getMessage("exportCert"));
			password(PW);
			// The path is chosen without an extension, and the message must show it with .pfx
			// appended.
			choose(out.getPath());
			assertTrue(answer(0).contains(out.getPath() + ".pfx"));
			onEdt(d::dispose);
		}, "show=1");
		// The written file must open with PW and hold the same sign certificate and exactly one
		// private key.
		PKCS12 p = new PKCS12(PW);
		p.importPFX(Files.readAllBytes(new File(home, "backup.pfx").toPath()));
		assertArrayEquals(u.signCert, ((X509Certificate) p.getCerts().get(0)).getEncoded());
		assertEquals(1, p.getPriKeys().size());
	}

	@Test
	void deleteAsksAboutThePairedCertificateAndAWrongPasswordDeletesNothing() throws Exception {
		// This certificate's folder holds four files, the count checked below after a failed
		// delete.
		File dir = new TestPki("가나다", "8001011234567", TestPki.POLICY, 389, 365, true).writeNpki(home, PW);
		launch(1, d -> {
			select(d, 0);
			press(d, getMessage("deleteCert"));
			password("wrong-pw1");
			assertEquals(getMessage("textJLabel8"), answer(0));
			// A wrong password leaves all four files in place.
			assertEquals(4, dir.list().length);
			press(d, getMessage("deleteCert"));
			password(PW);
			press(dialog(getMessage("msgDeletCert")), "삭  제");
			// The first answer is the question about also deleting the paired key-management
			// certificate, answered yes with button 0; the second is the done message.
			assertTrue(answer(0).contains("암호화용인증서도 함께 삭제하시겠습니까?"));
			assertEquals(getMessage("msgDeletCert"), answer(0));
			assertEquals(List.of(), rows(d));
			onEdt(d::dispose);
		}, "show=1");
		assertFalse(dir.exists());
	}

	/** A PKCS#11 stand-in token (one slot, PIN 1234) holding the user's sign pair as object 0; returns that object. */
	File token(TestPki user) throws Exception {
		// Layout: p11/slot0/0 holds cert.der and key.der, the slot folder holds the PIN file, and
		// the cnf in home names the driver TestToken with Name pointing to the p11 folder.
		File obj = new File(home, "p11/slot0/0");
		obj.mkdirs();
		Files.write(new File(obj, "cert.der").toPath(), user.signCert);
		Files.write(new File(obj, "key.der").toPath(), user.signKey);
		Files.writeString(new File(obj.getParentFile(), "pin").toPath(), PIN);
		Files.writeString(new File(home, ".npki_pkcs11.cnf").toPath(),
				"Driver=TestToken\n[TestToken]\nInfo=Test token\nName=" + new File(home, "p11") + "\nPrograms=\nSignatureToken=\n");
		return obj;
	}

	/** In the token list: the stand-in driver, "use the unsigned driver" answered yes, then the PIN if asked. */
	static void pickToken(String pin) {
		// Row 0 is the only configured driver; its signature question is answered with button 0,
		// then the PIN is entered when one is given.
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

	/** Waits up to 18 s for what find gives (null: not yet). */
	static <T> T waitFor(String what, Supplier<T> find) {
		// 60 tries with a 300 ms pause between them, about 18 seconds in all.
		for (int i = 0; i < 60; i++) {
			T found = find.get();
			if (found != null)
				return found;
			pause();
		}
		throw new AssertionError("no " + what);
	}

	/** The first showing dialog holding a component of that type, and the component. */
	static <T extends Component> Object[] showing(Class<T> type) {
		// Returns a two-element array of the dialog and its first component of that type, or null
		// when no showing dialog has one.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && !all(w, type).isEmpty())
				return new Object[] { w, all(w, type).get(0) };
		return null;
	}

	/** The storage buttons of a storage choice: removable, security token, storage token, hard disk, phone. */
	static List<JButton> icons(JDialog d) {
		List<JButton> found = new ArrayList<>();
		// Only buttons with an icon, in the depth-first order of all, which the tests index into.
		for (JButton b : all(d.getContentPane(), JButton.class))
			if (b.getIcon() != null)
				found.add(b);
		return found;
	}

	/** The showing dialog with that title, waited for. */
	static JDialog dialog(String title) {
		return waitFor("dialog " + title, () -> Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())).map(w -> (JDialog) w).findFirst().orElse(null));
	}

	/** A folder under /media, where the removable-disk choice looks for NPKI folders. */
	static class Media implements TempDirFactory {
		@Override
		public Path createTempDirectory(AnnotatedElementContext element, ExtensionContext context) throws IOException {
			// Creating the folder needs write access to /media.
			return Files.createTempDirectory(Path.of("/media"), "usb");
		}
	}

	/** The showing menu item with that text. */
	static JMenuItem menuItem(String text) {
		return waitFor("menu item " + text, () -> Arrays.stream(Window.getWindows()).flatMap(w -> all(w, JMenuItem.class).stream())
				.filter(m -> m.isShowing() && text.equals(m.getText())).findFirst().orElse(null));
	}

	/** Types the path into the showing file chooser and presses its approve button. */
	static void choose(String path) {
		// The first showing dialog that holds a JFileChooser is used.
		Object[] found = waitFor("file chooser", () -> showing(JFileChooser.class));
		JFileChooser c = (JFileChooser) found[1];
		// fill types into the first editable non-area text field of that dialog, the chooser's
		// file name field.
		fill((JDialog) found[0], path);
		// The approve button is found by the text the chooser's UI gives it.
		press(c, c.getUI().getApproveButtonText(c));
	}

	/** Waits for a message or question, presses its button (0: OK or yes) and returns its text. */
	static String answer(int button) {
		Object[] found = waitFor("message", () -> showing(JOptionPane.class));
		JOptionPane p = (JOptionPane) found[1];
		// Pressed without waiting, then the option pane's window is polled until it is no longer
		// showing.
		press(all(p, JButton.class).get(button));
		waitFor("closed message", () -> ((Window) found[0]).isShowing() ? null : p);
		return String.valueOf(p.getMessage());
	}

	/** Types the values into the dialog's text fields, in order. */
	static void fill(JDialog d, String... values) {
		// Only editable fields that are not text areas, in depth-first order; passing more values
		// than there are fields throws inside the event-thread task.
		List<JTextComponent> fields = new ArrayList<>();
		for (JTextComponent t : all(d.getContentPane(), JTextComponent.class))
			if (t.isEditable() && !(t instanceof JTextArea))
				fields.add(t);
		onEdt(() -> {
			for (int i = 0; i < values.length; i++)
				fields.get(i).setText(values[i]);
		});
	}

	/**
	 * The first showing table, since tables on hidden tabs are skipped.
	 */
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
		List<String> names = new ArrayList<>();
		onEdt(() -> { // after what the last action queued
			JTable t = table(d);
			for (int r = 0; r < t.getRowCount(); r++)
				names.add(String.valueOf(t.getValueAt(r, 1)).replaceAll("\\(.*", ""));
		});
		return names;
	}

	/** The texts of the dialog's labels and text fields. */
	static List<String> texts(JDialog d) {
		// Label texts first, then text component texts, each in depth-first order.
		List<String> found = new ArrayList<>();
		for (JLabel l : all(d.getContentPane(), JLabel.class))
			found.add(l.getText());
		for (JTextComponent t : all(d.getContentPane(), JTextComponent.class))
			found.add(t.getText());
		return found;
	}
}
