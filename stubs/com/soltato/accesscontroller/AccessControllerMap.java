// Stand-in for the missing host privileged-action facade (written for this project from its callers).
// A plain facade over the JDK: dialogs, file choosers, files, system properties and the browser;
// resource-bundle writes go to ResourceStorage's overlay folder.
package com.soltato.accesscontroller;

import com.soltato.JUBIKey.JUBIKeyInterface;
import com.soltato.certstorage.pkcs11.PKCS11Wrapper;
import com.soltato.jcaos.protocol.LDAP;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URI;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class AccessControllerMap {

	private static final AccessControllerMap defaultMap = new AccessControllerMap();
	private static PKCS11Wrapper pkcs11Wrapper;

	/** The map installed in the handler, or the default one. */
	public static AccessControllerMap getInstance() {
		AccessControllerMap map = AccessControllerMapHandler.getInstance().map;
		return map != null ? map : defaultMap;
	}

	public JDialog getJDialog(Window owner, String title, boolean modal) {
		return new JDialog(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
	}

	public void showMessageDialog(Component parent, Object msg, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, msg, title, messageType);
	}

	public int showConfirmDialog(Component parent, Object msg, String title, int optionType) {
		return JOptionPane.showConfirmDialog(parent, msg, title, optionType);
	}

	/** The chosen file, or null on cancel. */
	public File getJFileChooserForOpen(String startDir, FileFilter filter, Component parent) {
		JFileChooser c = chooser(startDir, filter);
		return c.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	public File getJFileChooserForSave(String startDir, FileFilter filter, Component parent) {
		JFileChooser c = chooser(startDir, filter);
		return c.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? c.getSelectedFile() : null;
	}

	private static JFileChooser chooser(String startDir, FileFilter filter) {
		JFileChooser c = new JFileChooser(startDir);
		if (filter != null)
			c.setFileFilter(filter);
		return c;
	}

	public String getUserHome() {
		return System.getProperty("user.home");
	}

	/**
	 * Windows: the system drive without a separator ("C:"), which is one of getFileListRoots.
	 * The UI asks for it only on Windows; elsewhere the user home stands for the hard disk.
	 */
	public String getSystemDrive() {
		if (getOsName().startsWith("Windows")) {
			String d = System.getenv("SystemDrive");
			return d != null ? d : "C:";
		}
		return getUserHome();
	}

	public String getOsName() {
		return System.getProperty("os.name");
	}

	public File[] getFileListRoots() {
		return File.listRoots();
	}

	/** Children of dir; empty for a missing folder. */
	public File[] getFileList(File dir) {
		File[] list = dir.listFiles();
		return list != null ? list : new File[0];
	}

	public boolean getFileExist(String path) {
		return new File(path).exists();
	}

	public boolean getIsDir(String path) {
		return new File(path).isDirectory();
	}

	/** Creates the folder and its parents. */
	public void makeDir(String path) {
		new File(path).mkdirs();
	}

	public File getFile(String path) {
		return new File(path);
	}

	public FileInputStream getFileInputStream(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	public BufferedReader getBufferedReader(String path) throws FileNotFoundException {
		return new BufferedReader(new FileReader(path));
	}

	/** Creates or overwrites the file. */
	public void writeToFile(String path, byte[] data) {
		try {
			Files.write(new File(path).toPath(), data);
		} catch (Exception e) {
			throw AccessControllerMap.<RuntimeException>sneakyThrow(e);
		}
	}

	/** Adds or replaces a resource entry; it lasts between runs (see ResourceStorage). */
	public void setJarElement(String resourcePath, byte[] data) {
		ResourceStorage.getInstance().setResource(resourcePath, data);
	}

	public void removeJarElement(String resourcePath) {
		ResourceStorage.getInstance().removeResource(resourcePath);
	}

	/** One wrapper shared by every caller. */
	public PKCS11Wrapper getPKCS11Wrapper() {
		synchronized (AccessControllerMap.class) {
			if (pkcs11Wrapper == null)
				pkcs11Wrapper = new PKCS11Wrapper();
			return pkcs11Wrapper;
		}
	}

	/** The host holds no phone device interface; the UI then creates its own. */
	public JUBIKeyInterface getJUBIKeyInterface() {
		return null;
	}

	public LDAP getLDAP(String host, int port) {
		return new LDAP(host, port);
	}

	/** Opens url in the system browser. */
	public void processBrowser(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			Log.println(this, "processBrowser " + url + ": " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
