// Stand-in for the missing phone certificate transfer device interface (written for this project
// from its callers). No phone transfer device exists here, so tranx2PC transfers nothing and
// getCert/getKey return null; the UI then reports the transfer as failed.
package com.soltato.JUBIKey;

import javax.swing.JDialog;

public class JUBIKeyInterface {

	/** A device setting ("key:value" launch entries); no device reads it here. */
	public void setUBIKeyParam(String key, String value) {
	}

	public void setParentDlg(JDialog dlg) {
	}

	/** Runs the transfer from the phone; -1: no device. */
	public int tranx2PC() {
		return -1;
	}

	/** DER certificate received, or null. */
	public byte[] getCert() {
		return null;
	}

	/** Encrypted PKCS#8 key received, or null. */
	public byte[] getKey() {
		return null;
	}
}
