// Stand-in for the missing phone certificate transfer device interface (written for this project
// from its callers): a plain stand-in for the device. The "phone" is a folder named by the system
// property security.phone.dir (default ~/.security/phone) holding signCert.der (the DER
// certificate) and signPri.key (its encrypted PKCS#8 key, which the certificate password opens);
// tranx2PC hands them over as a phone would. Without them getCert/getKey return null.
package com.soltato.JUBIKey;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

public class JUBIKeyInterface {

	private byte[] cert, key;

	/** A device setting ("key:value" launch entries); no device reads it here. */
	public void setUBIKeyParam(String key, String value) {
	}

	public void setParentDlg(JDialog dlg) {
	}

	/** Runs the transfer from the phone folder; 1: received, -1: nothing there. */
	public int tranx2PC() {
		File dir = new File(System.getProperty("security.phone.dir", System.getProperty("user.home") + "/.security/phone"));
		try {
			cert = Files.readAllBytes(new File(dir, "signCert.der").toPath());
			key = Files.readAllBytes(new File(dir, "signPri.key").toPath());
			return 1;
		} catch (Exception e) {
			cert = key = null;
			return -1;
		}
	}

	/** DER certificate received, or null. */
	public byte[] getCert() {
		return cert;
	}

	/** Encrypted PKCS#8 key received, or null. */
	public byte[] getKey() {
		return key;
	}
}
