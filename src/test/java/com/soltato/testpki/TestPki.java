// Test helper: issues user certificates from this project's test CA (certificate in
// src/main/resources/cert/NPKI/CA, key in src/test/resources/pki) and writes them as an NPKI
// folder or a PFX file; also makes CRLs signed by that CA.
package com.soltato.testpki;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DisplayText;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.soltato.jcaos.pkcs.PKCS12;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

/**
 * Each instance is one issued user: the constructor does all key generation and signing and fills
 * the final fields, and writeNpki, writeToken and pfx only serialize those bytes. The static
 * methods build CRLs, self-signed roots and root jars from the CA and root keys on the classpath.
 */
public final class TestPki {
	public static final String ROOT_DN = "cn=TestPKI Root CA,ou=TestPKI,o=testpki,c=kr";
	public static final String CA_DN = "cn=TestPKI CA,ou=TestPKI,o=yessign,c=kr";
	/** The CA's o= value: the NPKI folder of its users. */
	public static final String CA_ORG = "yessign";
	/** LDAP entry that the certificates name as CRL distribution point. */
	public static final String CRL_DN = "ou=dp1p1,ou=TestPKI,o=yessign,c=kr";
	/** Personal banking/insurance policy (named in /props/IssuerOidProps). */
	public static final String POLICY = "1.2.410.200005.1.1.4";
	/**
	 * Classpath paths; the key must be unencrypted PKCS#8 DER, as caKey reads it with a
	 * PKCS8EncodedKeySpec.
	 */
	public static final String CA_CERT = "/cert/NPKI/CA/testpki_ca.der", CA_KEY = "/pki/ca.key";
	/** trustedRoot.0 of /props/IssuerOidProps (the root that signs driver signature files) and its key. */
	public static final String ROOT_CERT = "/cert/NPKI/KISA/2070802D20D3CCA58C41BB9A946A2DFD78FAE47C_1.der", ROOT_KEY = "/pki/root.key";
	/**
	 * A single shared generator supplies serials, R values, subject numbers and name suffixes.
	 */
	private static final SecureRandom RND = new SecureRandom();

	/** Subject DN in the getName() form (the NPKI folder name). */
	public final String subject;
	/**
	 * 63 random bits, so the serial is non-negative and below 2^63; a KM certificate takes serial
	 * + 1.
	 */
	public final BigInteger serial;
	/** VID random R (also the randomNum attribute of the keys). */
	public final byte[] random = new byte[20];
	/** DER certificates and PrivateKeyInfo DER keys; km* are null without a KM pair. */
	public final byte[] signCert, signKey, kmCert, kmKey;

	/** A sign certificate of policy POLICY valid for a year, CRL point on port 389. */
	public static TestPki issue(String name, String idn) {
		return new TestPki(name, idn, POLICY, 389, 365, false);
	}

	/** days: validity from now (negative: already expired); km: add a keyEncipherment pair. */
	public TestPki(String name, String idn, String policy, int ldapPort, int days, boolean km) {
		try {
			RND.nextBytes(random);
			serial = new BigInteger(63, RND);
			// floorMod keeps the number non-negative and under 16 digits, and %016d zero-pads it:
			// a nextLong of -5 gives 9999999999999995.
			subject = "cn=" + name + "()" + String.format("%016d", Math.floorMod(RND.nextLong(), 10000000000000000L))
					+ ",ou=TESTBANK,ou=personal4IB,o=" + CA_ORG + ",c=kr";
			// 86400000L is a long, so days times the day length cannot overflow int.
			long now = System.currentTimeMillis(), end = now + days * 86400000L;
			// With days = -3, end is now minus 3 days, giving from = now minus 4 days and to =
			// end. The validity is therefore expired but still ordered; for positive days, from is
			// one day before now.
			Date from = new Date(Math.min(now, end) - 86400000L), to = new Date(end);
			X509CertificateHolder ca = new X509CertificateHolder(resource(CA_CERT));
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKey());
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// vid is SHA-256 applied twice to the DER SEQUENCE of the idn and R. digest resets md
			// after each call, so the outer hash starts clean.
			byte[] vid = md.digest(md.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(random) })
					.getEncoded(ASN1Encoding.DER)));
			// Wraps the name and the vid, with the SHA-256 algorithm identifier, into the
			// otherName that the subject alternative name below carries.
			ASN1Encodable identifyData = seq(new DERUTF8String(name), seq(seq(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"),
					seq(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DERTaggedObject(true, 0, new DEROctetString(vid))))));
			GeneralNames san = new GeneralNames(new GeneralName(GeneralName.otherName,
					seq(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERTaggedObject(true, 0, identifyData))));
			PolicyInformation pi = new PolicyInformation(new ASN1ObjectIdentifier(policy), new DERSequence(new ASN1Encodable[] {
					new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, new DisplayText(DisplayText.CONTENT_TYPE_BMPSTRING, "테스트용 인증서입니다"))),
					new PolicyQualifierInfo("http://127.0.0.1/cps.html") }));
			String cdp = "ldap://127.0.0.1:" + ldapPort + "/" + CRL_DN + "?certificateRevocationList";
			// Slots 0 and 1 hold the sign certificate and key, slots 2 and 3 the KM pair; without
			// km, slots 2 and 3 stay null, and so do kmCert and kmKey.
			byte[][] out = new byte[4][];
			// Pass 0 makes the sign pair and pass 1, taken only when km is set, the
			// keyEncipherment pair; each pass gets its own RSA key.
			for (int i = 0; i < (km ? 2 : 1); i++) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(2048);
				KeyPair kp = g.generateKeyPair();
				X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(ca.getSubject(), i == 0 ? serial : serial.add(BigInteger.ONE), from, to,
						new X500Name(RFC4519Style.INSTANCE, subject), kp.getPublic());
				// The authority key identifier names the CA's key identifier together with the
				// CA's issuer and serial.
				b.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(
						SubjectKeyIdentifier.fromExtensions(ca.getExtensions()).getKeyIdentifier(), new GeneralNames(new GeneralName(ca.getIssuer())), ca.getSerialNumber()));
				b.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
				b.addExtension(Extension.keyUsage, true, new KeyUsage(i == 0 ? KeyUsage.digitalSignature | KeyUsage.nonRepudiation : KeyUsage.keyEncipherment));
				b.addExtension(Extension.certificatePolicies, true, new CertificatePolicies(pi));
				b.addExtension(Extension.subjectAlternativeName, false, san);
				b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
						new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, cdp))), null, null) }));
				b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
						new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ocsp")));
				PrivateKeyInfo pk = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
				out[2 * i] = b.build(signer).getEncoded();
				// Re-encodes the private key with an attribute that carries the same R, so key and
				// certificate share the R used in vid.
				out[2 * i + 1] = new PrivateKeyInfo(pk.getPrivateKeyAlgorithm(), pk.parsePrivateKey(), new DERSet(new Attribute(
						new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(random))))).getEncoded(ASN1Encoding.DER);
			}
			signCert = out[0];
			signKey = out[1];
			kmCert = out[2];
			kmKey = out[3];
		} catch (Exception e) {
			// Any failure, such as a missing CA resource, is reported as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** Writes <home>/NPKI/<CA_ORG>/USER/<subject>/signCert.der, signPri.key (+ km*); returns that folder. */
	public File writeNpki(File home, String password) {
		try {
			// The subject string, commas and parentheses included, becomes the folder name.
			// mkdirs' result is not checked, so a folder that cannot be made shows up as a failing
			// write.
			File dir = new File(home, "NPKI/" + CA_ORG + "/USER/" + subject);
			dir.mkdirs();
			Files.write(new File(dir, "signCert.der").toPath(), signCert);
			// Only the key file is encrypted with the password; the certificate is written as
			// plain DER.
			Files.write(new File(dir, "signPri.key").toPath(), new PKCS8(password).encrypt(new PKCS8PrivateKeyInfo(signKey)));
			if (kmCert != null) {
				Files.write(new File(dir, "kmCert.der").toPath(), kmCert);
				Files.write(new File(dir, "kmPri.key").toPath(), new PKCS8(password).encrypt(new PKCS8PrivateKeyInfo(kmKey)));
			}
			return dir;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Security token (the PKCS#11 stand-in): adds a slot "slot<n>" to the token folder with the pin
	 * file and this sign pair as object 0 (cert.der, key.der: PrivateKeyInfo DER); adds the folder to
	 * cnf (the ~/.npki_pkcs11.cnf form: "Driver=" names, then a section each) unless it is listed;
	 * writes the driver signature file <token>.sig, a CMS SignedData by the key of trustedRoot.0
	 * over the line "<token path>=" (a folder has no bytes to hash). Returns the slot folder.
	 */
	public File writeToken(File token, String pin, File cnf) {
		try {
			// Picks the first free slot number: with slot0 and slot1 present, n is 2.
			int n = 0;
			while (new File(token, "slot" + n).exists())
				n++;
			File obj = new File(token, "slot" + n + "/0");
			obj.mkdirs();
			Files.write(new File(obj, "cert.der").toPath(), signCert);
			Files.write(new File(obj, "key.der").toPath(), signKey);
			// The pin file goes in the slot folder, next to object 0 rather than inside it.
			Files.writeString(new File(obj.getParentFile(), "pin").toPath(), pin);
			String path = token.getAbsolutePath(), sig = path + ".sig";
			String text = cnf.exists() ? Files.readString(cnf.toPath()) : "Driver=\n";
			// The trailing newline keeps one path from matching another it is a prefix of:
			// "Name=/t\n" is not found in "Name=/t2\n".
			if (!text.contains("Name=" + path + "\n"))
				Files.writeString(cnf.toPath(), text.replaceFirst("(?m)^Driver=.*$", "$0 " + Matcher.quoteReplacement(token.getName()))
						+ "\n[" + token.getName() + "]\nInfo=TestPKI token " + token.getName() + "\nName=" + path + "\nPrograms=\nSignatureToken=" + sig + "\n");
			CMSSignedDataGenerator g = new CMSSignedDataGenerator();
			g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(
					new JcaContentSignerBuilder("SHA256withRSA").build(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(resource(ROOT_KEY)))),
					new X509CertificateHolder(resource(ROOT_CERT))));
			// The signed content is the absolute path followed by "=" and a newline, in UTF-8. The
			// true flag keeps that content inside the SignedData.
			Files.write(new File(sig).toPath(), g.generate(new CMSProcessableByteArray((path + "=\n").getBytes(StandardCharsets.UTF_8)), true).getEncoded());
			return obj.getParentFile();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** PFX DER holding the sign pair (and the KM pair). */
	public byte[] pfx(String password) {
		PKCS12 p = new PKCS12(password);
		p.add(X509Certificate.getInstance(signCert), new PKCS8PrivateKeyInfo(signKey));
		if (kmCert != null)
			p.add(X509Certificate.getInstance(kmCert), new PKCS8PrivateKeyInfo(kmKey));
		return p.exportPFX();
	}

	/** CRL of the CA, valid for a week, revoking serial (none if null) with reason (none if < 0; 6 = hold). */
	public static byte[] crl(BigInteger serial, int reason) {
		// A null serial becomes an empty array, which gives a CRL with no entries.
		return crl(serial == null ? new BigInteger[0] : new BigInteger[] { serial }, reason);
	}

	/** CRL of the CA, valid for a week, revoking only these serials (comma-separated, decimal; none if empty), reason 1. */
	public static byte[] crlOf(String serials) {
		// Blank pieces are dropped, so "" or " , " revoke nothing and "12, 34" revokes 12 and 34.
		// A piece that is not a decimal number throws NumberFormatException before any CRL is
		// built.
		return crl(Arrays.stream(serials.split(",")).filter(s -> !s.isBlank()).map(s -> new BigInteger(s.trim())).toArray(BigInteger[]::new), 1);
	}

	static byte[] crl(BigInteger[] serials, int reason) {
		try {
			X509CertificateHolder ca = new X509CertificateHolder(resource(CA_CERT));
			long now = System.currentTimeMillis();
			// thisUpdate and every revocation date are set one minute in the past, and nextUpdate
			// seven days ahead.
			X509v2CRLBuilder b = new X509v2CRLBuilder(ca.getSubject(), new Date(now - 60000));
			b.setNextUpdate(new Date(now + 7 * 86400000L));
			for (BigInteger serial : serials)
				b.addCRLEntry(serial, new Date(now - 60000), reason);
			// The CRL number is the current time in milliseconds, so a CRL made later gets a
			// larger number.
			b.addExtension(Extension.cRLNumber, false, new ASN1Integer(now));
			b.addExtension(Extension.authorityKeyIdentifier, false,
					new AuthorityKeyIdentifier(SubjectKeyIdentifier.fromExtensions(ca.getExtensions()).getKeyIdentifier()));
			return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey())).getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] resource(String path) {
		// The paths start with "/", so they resolve from the classpath root. A missing resource
		// gives a null stream, and the resulting failure is reported as IllegalStateException with
		// the path.
		try (InputStream in = TestPki.class.getResourceAsStream(path)) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** DER of a new self-signed RSA root, "cn=<cn>,ou=TestPKI,o=testpki,c=kr", valid for a year. */
	public static byte[] root(String cn) {
		try {
			// Each call uses a new key and a new serial, so two calls with the same cn give
			// different roots.
			KeyPair kp = rsa();
			return selfSigned(kp, "cn=" + cn + ",ou=TestPKI,o=testpki,c=kr").getEncoded();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the jar the root download reads (security.download.items "4|file:<jar>"):
	 * props/IssuerOidProps listing every bundled root and one new root (cn=TestPKI Download Root
	 * <n>), and each listed root's file; signed by "project" (keys/security.p12, the build's key),
	 * "other" (a new key) or "none". Returns the new root's DER.
	 */
	public static byte[] rootsJar(File jar, String signer) {
		try {
			Properties p = new Properties();
			// Starts from a copy of the bundled IssuerOidProps read from the classpath.
			p.load(new java.io.ByteArrayInputStream(resource("/props/IssuerOidProps")));
			byte[] added = root("TestPKI Download Root " + Math.floorMod(RND.nextInt(), 100000));
			// The new root takes index n, the current count: with trustedRootCNT at 3 it becomes
			// trustedRoot.3 and the count becomes 4.
			int n = Integer.parseInt(p.getProperty("trustedRootCNT"));
			// The file name joins the index with the root's serial in hex.
			String addedPath = "/cert/NPKI/KISA/download_" + n + "_" + X509Certificate.getInstance(added).getSerialNumber().toString(16) + ".der";
			p.setProperty("trustedRoot." + n, addedPath);
			// Gives the new root the same ".0" value that the first listed root has.
			p.setProperty("trustedRoot." + n + ".0", p.getProperty("trustedRoot.0.0"));
			p.setProperty("trustedRootCNT", String.valueOf(n + 1));
			// An unsigned jar is written straight to the target; otherwise it goes to a temporary
			// file that the signer reads from.
			File plain = signer.equals("none") ? jar : File.createTempFile("roots", ".jar");
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(plain), new Manifest())) {
				out.putNextEntry(new JarEntry("props/IssuerOidProps"));
				p.store(out, null);
				for (String list : new String[] { "trustedRoot", "GPKIRoot" })
					for (int i = 0; i < Integer.parseInt(p.getProperty(list + "CNT")); i++) {
						String path = p.getProperty(list + "." + i);
						// Jar entry names take the path without its leading "/". The new root's
						// entry gets the generated bytes, and every other entry is copied from the
						// classpath.
						out.putNextEntry(new JarEntry(path.substring(1)));
						out.write(path.equals(addedPath) ? added : resource(path));
					}
			}
			if (signer.equals("none"))
				return added;
			PrivateKey key;
			java.security.cert.Certificate cert;
			if (signer.equals("project")) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				// This is a relative path, so it resolves against the working directory, which
				// must be the project folder.
				try (InputStream in = new FileInputStream("keys/security.p12")) {
					ks.load(in, "security-build".toCharArray());
				}
				key = (PrivateKey) ks.getKey("security", "security-build".toCharArray());
				cert = ks.getCertificate("security");
			} else {
				KeyPair kp = rsa();
				key = kp.getPrivate();
				cert = CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(
						selfSigned(kp, "cn=Other signer,o=Elsewhere").getEncoded()));
			}
			// JarSigner reads the plain zip and writes the signed jar to the target file; the
			// temporary copy is then deleted.
			try (ZipFile zip = new ZipFile(plain); FileOutputStream out = new FileOutputStream(jar)) {
				new JarSigner.Builder(key, CertificateFactory.getInstance("X.509").generateCertPath(List.of(cert))).build().sign(zip, out);
			}
			plain.delete();
			return added;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * Issuer and subject are the same name; the critical basic constraints mark the certificate as
	 * a CA. It is valid from one day before now to 365 days after.
	 */
	private static X509CertificateHolder selfSigned(KeyPair kp, String dn) throws Exception {
		long now = System.currentTimeMillis();
		X500Name name = new X500Name(RFC4519Style.INSTANCE, dn);
		X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, new BigInteger(63, RND), new Date(now - 86400000L),
				new Date(now + 365 * 86400000L), name, kp.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));
	}

	private static PrivateKey caKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(resource(CA_KEY)));
	}

	private static DERSequence seq(ASN1Encodable... items) {
		return new DERSequence(items);
	}

	/** home=<dir> password=<pw> [name=홍길동] [idn=8001011234567] [policy=..] [port=389] [days=365] [km=true] [pfx=<file>] [crl=<file>]
	 * [revoke=<serial>,..: crl= revokes only these (empty: none) instead of the issued certificate]
	 * [rootsjar=<file> signer=project|other|none] */
	public static void main(String[] args) throws Exception {
		Map<String, String> a = new HashMap<>();
		// Each argument is split at its first "=", so a value may itself contain "="; an argument
		// without "=" makes substring throw.
		for (String s : args)
			a.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		// password is null if it is not given, which matters only to writeNpki and pfx.
		String pw = a.get("password");
		// A user certificate is issued on every run, even when only rootsjar is asked for.
		TestPki u = new TestPki(a.getOrDefault("name", "홍길동"), a.getOrDefault("idn", "8001011234567"), a.getOrDefault("policy", POLICY),
				Integer.parseInt(a.getOrDefault("port", "389")), Integer.parseInt(a.getOrDefault("days", "365")), "true".equals(a.get("km")));
		if (a.containsKey("home"))
			System.out.println("written: " + u.writeNpki(new File(a.get("home")), pw));
		if (a.containsKey("pfx"))
			Files.write(new File(a.get("pfx")).toPath(), u.pfx(pw));
		if (a.containsKey("crl"))
			Files.write(new File(a.get("crl")).toPath(), a.containsKey("revoke") ? crlOf(a.get("revoke")) : crl(u.serial, 1));
		if (a.containsKey("token")) // token=<folder> [pin=1234] [cnf=<user.home>/.npki_pkcs11.cnf]
			System.out.println("written: " + u.writeToken(new File(a.get("token")), a.getOrDefault("pin", "1234"),
					new File(a.getOrDefault("cnf", System.getProperty("user.home") + "/.npki_pkcs11.cnf"))));
		if (a.containsKey("rootsjar"))
			System.out.println("new root: " + X509Certificate.getInstance(rootsJar(new File(a.get("rootsjar")), a.getOrDefault("signer", "project"))).getSubjectDN().getName());
		System.out.println(u.subject + " serial " + u.serial);
	}
}
