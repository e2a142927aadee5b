// Stand-in for the missing host base class of the certificate window process (written for this
// project from its callers, com.soltato.ui.MagicXSignRealAppletProcImpl). The launcher hands in
// the panel, parent frame, modality and plain text through the setters, then calls init().
package com.soltato.applet.launcher;

import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.MPanel;

import java.awt.Window;
import java.awt.event.WindowListener;

public abstract class MagicXSignRealAppletProc {

	protected boolean modaless;
	protected String plainText;
	private MPanel mPanel;
	private Window parentFrame;

	public MPanel getMPanel() {
		return mPanel;
	}

	public void setMPanel(MPanel mPanel) {
		this.mPanel = mPanel;
	}

	public Window getParentFrame() {
		return parentFrame;
	}

	public void setParentFrame(Window parentFrame) {
		this.parentFrame = parentFrame;
	}

	public void setModaless(boolean modaless) {
		this.modaless = modaless;
	}

	/** Data to sign, shown beside the tabs; null for none. */
	public String getPlainText() {
		return plainText;
	}

	public void setPlainText(String plainText) {
		this.plainText = plainText;
	}

	public abstract void init();

	public abstract void update();

	/** 0 OK, 1 cancelled, 2 error. */
	public abstract int showCertWindow();

	public abstract int showCertWindow(int flag);

	public abstract int updateCertPanel(int flag);

	/** 0 disk, 1 PKCS#11. */
	public abstract int getCertBagType();

	public abstract CertBag getCertBag();

	public abstract PKCS11CertBag getPKCS11CertBag();

	public abstract String getPassword();

	public abstract void setPassword(String pwd);

	public abstract void clearKey();

	public abstract void addWindowListener(WindowListener l);

	public abstract Window getJDialog();

	public abstract String getCertInfo(X509Certificate cert, String tag);
}
