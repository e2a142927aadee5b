// Stand-in for the missing host launcher (written for this project from its callers): the state
// the UI reads, and a main that does the host's part: it hands the window to
// MagicXSignRealAppletProcImpl, shows it and prints what the host reads back.
package com.soltato.applet.launcher;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.certstorage.CertBag;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.CertManagerWindow;
import com.soltato.ui.MagicXSignRealAppletProcImpl;

import javax.swing.JFrame;

public class MagicLineLauncher {

	/** "" or "<subject DN>&<serial, decimal>" of the certificate used last. */
	public static String recentSelectCertInfo = "";
	public static MagicLineLauncher oMagicLineLauncher = new MagicLineLauncher();

	/** true: list only the recently used certificate. */
	public boolean onlyCertOpt;

	/**
	 * key=value arguments: those of Parameters, plus recentCert, onlyCert, plainText, modaless,
	 * update (true: the wide view first) and show (the showCertWindow flag, 1: management tab alone).
	 */
	public static void main(String[] args) {
		System.exit(run(args));
	}

	/** Shows the window and prints what the host reads; returns showCertWindow's code. */
	public static int run(String[] args) {
		Parameters.init(args);
		recentSelectCertInfo = arg(args, "recentCert", "");
		oMagicLineLauncher.onlyCertOpt = Boolean.parseBoolean(arg(args, "onlyCert", "false"));

		MagicXSignRealAppletProc proc = new MagicXSignRealAppletProcImpl();
		proc.setMPanel(new CertManagerWindow(AccessControllerMap.getInstance()));
		proc.setParentFrame(new JFrame());
		proc.setModaless(Boolean.parseBoolean(arg(args, "modaless", "false")));
		proc.setPlainText(arg(args, "plainText", null));
		proc.init();
		if (Boolean.parseBoolean(arg(args, "update", "false")))
			proc.update();
		int ret = proc.showCertWindow(Integer.parseInt(arg(args, "show", "0")));
		System.out.println("showCertWindow: " + ret);
		if (ret == 0) {
			X509Certificate cert;
			System.out.println("certBagType: " + proc.getCertBagType());
			if (proc.getCertBagType() == 0) {
				CertBag bag = proc.getCertBag();
				cert = bag.getSignCert() != null ? bag.getSignCert() : bag.getKMCert();
				String password = proc.getPassword();
				boolean opened = (bag.getSignCert() != null ? bag.getSignKey(password) : bag.getKMKey(password)) != null;
				System.out.println("key opened: " + opened);
			} else {
				cert = proc.getPKCS11CertBag().getX509Certificate();
				System.out.println("PKCS#11 bag: present");
			}
			System.out.println("SubjectDN: " + proc.getCertInfo(cert, "SubjectDN"));
			System.out.println("SerialNum: " + proc.getCertInfo(cert, "SerialNum"));
			proc.clearKey(); // as a host does once it has used the key; only OK leaves one
		}
		return ret;
	}

	private static String arg(String[] args, String key, String def) {
		for (String a : args)
			if (a.startsWith(key + "="))
				return a.substring(key.length() + 1);
		return def;
	}
}
