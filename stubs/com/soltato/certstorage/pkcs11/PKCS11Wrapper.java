// Stand-in for the missing certificate-storage library class PKCS11Wrapper: a plain stand-in for a
// PKCS#11 security token (written for this project from its callers). The library path names a
// folder that plays the token: each sub-folder is a slot holding a file "pin" and one numbered
// sub-folder per object with cert.der (certificate DER) and key.der (PrivateKeyInfo DER).
package com.soltato.certstorage.pkcs11;

import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PKCS11Wrapper {

	private File token;
	/** The slot of the open session, or null. */
	private File slot;
	private boolean loggedIn;

	/** tokenName is only shown by the UI; libraryPath names the token folder. */
	public void setParams(String tokenName, String libraryPath) {
		token = new File(libraryPath);
		closeSession();
	}

	/** Rows {String slot name, Long slot id}. */
	public Object[][] getSlotList() {
		File[] slots = slots();
		Object[][] rows = new Object[slots.length][];
		for (int i = 0; i < slots.length; i++)
			rows[i] = new Object[] { slots[i].getName(), Long.valueOf(i) };
		return rows;
	}

	public void openSession(Long slotId) {
		File[] slots = slots();
		if (slotId == null || slotId < 0 || slotId >= slots.length)
			throw new PKCS11Exception("No such slot: " + slotId);
		slot = slots[slotId.intValue()];
		loggedIn = false;
	}

	public void closeSession() {
		slot = null;
		loggedIn = false;
	}

	/** A wrong PIN throws CheckPINException. */
	public void login(String pin) {
		if (!new String(read(new File(session(), "pin")), StandardCharsets.UTF_8).trim().equals(pin))
			throw new CheckPINException("Security token PIN is incorrect");
		loggedIn = true;
	}

	public void logout() {
		loggedIn = false;
	}

	/** One PKCS11ObjectId per certificate object of the open slot, in number order. */
	public ArrayList getObjectIds() {
		ArrayList ids = new ArrayList();
		for (File dir : objects())
			ids.add(new PKCS11ObjectId(dir));
		return ids;
	}

	public X509Certificate readCertificate(PKCS11ObjectId id) {
		return X509Certificate.getInstance(read(new File(id.dir, "cert.der")));
	}

	public PKCS8PrivateKeyInfo readPrivateKey(PKCS11ObjectId id) {
		loggedIn();
		return new PKCS8PrivateKeyInfo(read(new File(id.dir, "key.der")));
	}

	/** Stores the pair as a new object numbered after the highest one. */
	public void writeCertAndPriKey(X509Certificate cert, PKCS8PrivateKeyInfo key) {
		loggedIn();
		File[] objects = objects();
		File dir = new File(slot, String.valueOf(objects.length == 0 ? 0 : Integer.parseInt(objects[objects.length - 1].getName()) + 1));
		try {
			dir.mkdirs();
			Files.write(new File(dir, "cert.der").toPath(), cert.getEncoded());
			Files.write(new File(dir, "key.der").toPath(), key.getEncoded());
		} catch (Exception e) {
			throw new PKCS11Exception("Cannot write to the token: " + e);
		}
	}

	public void deleteCertAndPriKey(PKCS11ObjectId id) {
		loggedIn();
		new File(id.dir, "cert.der").delete();
		new File(id.dir, "key.der").delete();
		if (!id.dir.delete())
			throw new PKCS11Exception("Cannot delete object " + id.dir.getName());
	}

	private File[] slots() {
		File[] slots = token == null ? null : token.listFiles(File::isDirectory);
		if (slots == null)
			throw new CheckTokenException("Security token not found: " + token);
		Arrays.sort(slots);
		return slots;
	}

	private File session() {
		if (slot == null)
			throw new PKCS11Exception("No open session");
		return slot;
	}

	private void loggedIn() {
		if (!loggedIn)
			throw new PKCS11Exception("Not logged in");
	}

	private File[] objects() {
		File[] objects = session().listFiles(f -> f.isDirectory() && f.getName().matches("\\d+"));
		Arrays.sort(objects, Comparator.comparingInt(f -> Integer.parseInt(f.getName())));
		return objects;
	}

	private static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			throw new PKCS11Exception("Cannot read " + f + ": " + e);
		}
	}
}
