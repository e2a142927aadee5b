// Stand-in for the missing certificate-storage library class CertStore: reads, writes and names the
// NPKI certificate folders on a disk or on the storage token (written for this project from its callers).
// Layout: <NPKI base>/<CA>/USER/<subject DN>/signCert.der, signPri.key, kmCert.der, kmPri.key.
// The storage token ("저장토큰", media 1, the PIN passed as the path) is a plain stand-in: the folder
// named by the system property security.storagetoken.dir holds the same layout and a file "pin".
package com.soltato.certstorage;

import com.soltato.certstorage.pkcs11.CheckPINException;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509CertificatePolicies;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Arrays;

public class CertStore {

	/** The bags found by a read store, in folder-name order. */
	final ArrayList<CertBag> bags = new ArrayList<CertBag>();
	private final File base;
	private String dirName;
	private String password;
	private ArrayList certs;
	private ArrayList priKeys;
	private X509Certificate caCert;
	private final ArrayList<String> written = new ArrayList<String>();

	/**
	 * Read store: one bag per <CA>/USER/* folder that the filter accepts. Domain 0 (NPKI) skips
	 * GPKI certificates, 1 (GPKI) keeps only those (the "gpki" folder or a 1.2.410.100001 policy),
	 * 2 (private) needs the filter's CA names. The storage token lists every domain.
	 */
	public CertStore(CertFilter filter, int domain, int media, int zero, String path) {
		base = base(media, path);
		File[] cas = base.listFiles(File::isDirectory);
		if (cas == null)
			return;
		Arrays.sort(cas);
		for (File ca : cas) {
			File[] users = new File(ca, "USER").listFiles(File::isDirectory);
			if (users == null || ca.getName().equalsIgnoreCase("KISA"))
				continue;
			Arrays.sort(users);
			for (File user : users) {
				CertBag bag = new CertBag(user);
				try {
					X509Certificate cert = bag.getSignCert() != null ? bag.getSignCert() : bag.getKMCert();
					if (cert == null)
						continue;
					boolean gpki = ca.getName().equalsIgnoreCase("gpki") || isGpki(cert);
					if ((media == 1 || (domain == 1) == gpki) && (domain != 2 || !filter.cas.isEmpty()) && filter.accepts(bag, ca.getName()))
						bags.add(bag);
				} catch (RuntimeException e) {
					// an unreadable folder is left out
				}
			}
		}
	}

	/** CA-certificate writer: <base>/<dirName, else "gpki" or the subject o=>/<cn>.der. */
	public CertStore(int domain, int media, int zero, String path, String dirName, X509Certificate caCert) {
		base = base(media, path);
		this.dirName = dirName;
		this.caCert = caCert;
	}

	/** User-certificate writer; the keys are plain PrivateKeyInfos, paired to certificates by public key. */
	public CertStore(int domain, int media, int zero, String path, String dirName, String password, ArrayList certs, ArrayList priKeys) {
		base = base(media, path);
		this.dirName = dirName;
		this.password = password;
		this.certs = certs;
		this.priKeys = priKeys;
	}

	/** Writes each certificate and its key encrypted under the password; KM when it has keyEncipherment. */
	public void write() {
		String[] kinds = new String[certs.size()];
		for (int i = 0; i < kinds.length; i++) {
			boolean[] ku = ((X509Certificate) certs.get(i)).getKeyUsage();
			kinds[i] = ku[2] ? "km" : ku[0] || ku[1] ? "sign" : null;
			if (kinds[i] == null)
				throw new IllegalArgumentException("Not Support Certificate (no sign or key management usage)");
		}
		for (int i = 0; i < kinds.length; i++) {
			X509Certificate cert = (X509Certificate) certs.get(i);
			File dir = new File(new File(new File(base, folder(cert, cert.getIssuerDN().getName())), "USER"), cert.getSubjectDN().getName());
			save(dir, kinds[i] + "Cert.der", cert.getEncoded());
			PKCS8PrivateKeyInfo key = keyFor(cert, i);
			if (key != null)
				save(dir, kinds[i] + "Pri.key", new PKCS8(password).encrypt(key));
		}
	}

	public void writeCACert() {
		String cn = rdn(caCert.getSubjectDN().getName(), "cn");
		save(new File(base, folder(caCert, caCert.getSubjectDN().getName())), (cn != null ? cn : "ca") + ".der", caCert.getEncoded());
	}

	/** Full paths of the files written, certificate before key. */
	public String[] getWrittenPath() {
		return written.toArray(new String[0]);
	}

	/** The key whose RSA modulus matches the certificate's; other key types go by position. */
	private PKCS8PrivateKeyInfo keyFor(X509Certificate cert, int index) {
		PublicKey pub = cert.getPublicKey();
		if (!(pub instanceof RSAKey))
			return index < priKeys.size() ? (PKCS8PrivateKeyInfo) priKeys.get(index) : null;
		for (Object o : priKeys) {
			PrivateKey key = ((PKCS8PrivateKeyInfo) o).getPrivateKey();
			if (key instanceof RSAKey && ((RSAKey) key).getModulus().equals(((RSAKey) pub).getModulus()))
				return (PKCS8PrivateKeyInfo) o;
		}
		return null;
	}

	private String folder(X509Certificate cert, String dn) {
		String o = rdn(dn, "o");
		return dirName != null ? dirName : isGpki(cert) ? "gpki" : o != null ? o : "etc";
	}

	private void save(File dir, String name, byte[] data) {
		try {
			dir.mkdirs();
			File f = new File(dir, name);
			Files.write(f.toPath(), data);
			written.add(f.getPath());
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	/** The NPKI folder for a disk location (Linux: <path>/NPKI), or the storage token's after its PIN check. */
	static File base(int media, String path) {
		if (media == 1)
			return new File(tokenDir(path), "NPKI");
		String os = System.getProperty("os.name");
		if (os.startsWith("Mac"))
			return new File(path.equals(System.getProperty("user.home")) ? path + "/Library/Preferences" : "/Volumes/" + path, "NPKI");
		if (os.startsWith("Windows") && path.equalsIgnoreCase(System.getenv("SystemDrive")))
			path += "\\Program Files";
		return new File(path + File.separator + "NPKI");
	}

	/** The storage-token folder; the first PIN used becomes its PIN, a different one is refused. */
	private static File tokenDir(String pin) {
		File dir = new File(System.getProperty("security.storagetoken.dir", System.getProperty("user.home") + "/.security/storagetoken"));
		File pinFile = new File(dir, "pin");
		try {
			if (!pinFile.exists()) {
				dir.mkdirs();
				Files.write(pinFile.toPath(), pin.getBytes(StandardCharsets.UTF_8));
			}
			if (!new String(Files.readAllBytes(pinFile.toPath()), StandardCharsets.UTF_8).trim().equals(pin))
				throw new CheckPINException("Storage token PIN is incorrect");
		} catch (java.io.IOException e) {
			throw sneakyThrow(e);
		}
		return dir;
	}

	static boolean isGpki(X509Certificate cert) {
		X509CertificatePolicies p = cert.getCertificatePolicies();
		return p != null && p.size() > 0 && p.getPolicyIdentifier(0).indexOf("1.2.410.100001") > -1;
	}

	/** The value of the first "key=" part of a DN in getName() form, or null. */
	static String rdn(String dn, String key) {
		for (String part : dn.split(","))
			if (part.toLowerCase().startsWith(key + "="))
				return part.substring(key.length() + 1);
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
