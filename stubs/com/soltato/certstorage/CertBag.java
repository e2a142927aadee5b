// Stand-in for the missing certificate-storage library class CertBag: one certificate folder (a
// sign pair and/or a KM pair) on disk, or the same built in memory (written for this project from its callers).
package com.soltato.certstorage;

import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;

public class CertBag {

	static final String SIGN_CERT = "signCert.der", SIGN_KEY = "signPri.key", KM_CERT = "kmCert.der", KM_KEY = "kmPri.key";

	/** The bag's folder; null for an in-memory bag. Disk bags read their files at each call. */
	private final File dir;
	private byte[] signCert, kmCert, signKey, kmKey;

	public CertBag() {
		this(null);
	}

	CertBag(File dir) {
		this.dir = dir;
	}

	public void setSignCert(byte[] der) {
		signCert = der;
	}

	public void setKMCert(byte[] der) {
		kmCert = der;
	}

	/** EncryptedPrivateKeyInfo DER. */
	public void setSignEncPriKey(byte[] enc) {
		signKey = enc;
	}

	public void setKMEncPriKey(byte[] enc) {
		kmKey = enc;
	}

	public X509Certificate getSignCert() {
		return cert(bytes(signCert, SIGN_CERT));
	}

	public X509Certificate getKMCert() {
		return cert(bytes(kmCert, KM_CERT));
	}

	public String getSignCertFilePath() {
		return existing(SIGN_CERT);
	}

	public String getKMCertFilePath() {
		return existing(KM_CERT);
	}

	public String getSignPriKeyFilePath() {
		return dir == null ? null : new File(dir, SIGN_KEY).getPath();
	}

	public String getKMPriKeyFilePath() {
		return dir == null ? null : new File(dir, KM_KEY).getPath();
	}

	public String getParentPath() {
		return dir == null ? null : dir.getPath();
	}

	public byte[] getByteSignEncPriKey() {
		return bytes(signKey, SIGN_KEY);
	}

	public byte[] getKMEncPriKey() {
		return bytes(kmKey, KM_KEY);
	}

	/** Null when there is no sign key; a wrong password throws InvalidKeyException. */
	public PrivateKey getSignKey(String password) {
		PKCS8PrivateKeyInfo info = getSignKeyInfo(password);
		return info == null ? null : info.getPrivateKey();
	}

	public PrivateKey getKMKey(String password) {
		PKCS8PrivateKeyInfo info = getKMKeyInfo(password);
		return info == null ? null : info.getPrivateKey();
	}

	public PKCS8PrivateKeyInfo getSignKeyInfo(String password) {
		return decrypt(getByteSignEncPriKey(), password);
	}

	public PKCS8PrivateKeyInfo getKMKeyInfo(String password) {
		return decrypt(getKMEncPriKey(), password);
	}

	/** The VID random R of the sign key, or null. */
	public byte[] getRandom(String password) {
		PKCS8PrivateKeyInfo info = getSignKeyInfo(password);
		return info == null ? null : info.getRandom();
	}

	/** Removes the sign (type 1), KM (2) or both (3) files, then the folder when it is empty. */
	void delete(int type) {
		if ((type & 1) != 0) {
			new File(dir, SIGN_CERT).delete();
			new File(dir, SIGN_KEY).delete();
		}
		if ((type & 2) != 0) {
			new File(dir, KM_CERT).delete();
			new File(dir, KM_KEY).delete();
		}
		dir.delete();
	}

	private static PKCS8PrivateKeyInfo decrypt(byte[] enc, String password) {
		return enc == null ? null : new PKCS8(password).decrypt(enc);
	}

	private static X509Certificate cert(byte[] der) {
		return der == null ? null : X509Certificate.getInstance(der);
	}

	private String existing(String name) {
		return dir != null && new File(dir, name).isFile() ? new File(dir, name).getPath() : null;
	}

	private byte[] bytes(byte[] memory, String name) {
		if (dir == null)
			return memory;
		try {
			File f = new File(dir, name);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		} catch (Exception e) {
			throw CertStore.sneakyThrow(e);
		}
	}
}
