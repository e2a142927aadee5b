// Stand-in for the missing library class com.soltato.jcaos.pkcs.PKCS12: reads and writes PFX files
// through BouncyCastle (written for this project from its callers).
package com.soltato.jcaos.pkcs;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilderProvider;

import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.x509.X509Certificate;

public class PKCS12 {

	private final String password;
	private final ArrayList certs = new ArrayList();
	private final ArrayList priKeys = new ArrayList();

	public PKCS12(String password) {
		this.password = password;
	}

	/**
	 * Parses a PFX, checks its MAC and decrypts it. Only certificates that have a key are kept,
	 * index-aligned with their keys (paired by localKeyId, else by RSA modulus). A wrong password
	 * or a failed MAC check throws VerifyException.
	 */
	public void importPFX(byte[] pfxBytes) {
		try {
			char[] pw = password.toCharArray();
			PKCS12PfxPdu pfx = new PKCS12PfxPdu(pfxBytes);
			if (pfx.hasMac() && !pfx.isMacValid(new JcePKCS12MacCalculatorBuilderProvider().setProvider(PKCS8PrivateKeyInfo.BC), pw))
				throw new VerifyException("PFX MAC check failed (wrong password?)");
			InputDecryptorProvider dec = PKCS8.decryptor(pw);
			ArrayList certBags = new ArrayList();
			ArrayList keyBags = new ArrayList();
			ArrayList keys = new ArrayList();
			for (ContentInfo ci : pfx.getContentInfos()) {
				PKCS12SafeBagFactory f = ci.getContentType().equals(PKCSObjectIdentifiers.encryptedData)
						? new PKCS12SafeBagFactory(ci, dec) : new PKCS12SafeBagFactory(ci);
				for (PKCS12SafeBag bag : f.getSafeBags()) {
					Object v = bag.getBagValue();
					if (v instanceof X509CertificateHolder) {
						certBags.add(bag);
					} else if (v instanceof PKCS8EncryptedPrivateKeyInfo) {
						keyBags.add(bag);
						keys.add(new PKCS8PrivateKeyInfo(((PKCS8EncryptedPrivateKeyInfo) v).decryptPrivateKeyInfo(dec)));
					} else if (v instanceof PrivateKeyInfo) {
						keyBags.add(bag);
						keys.add(new PKCS8PrivateKeyInfo((PrivateKeyInfo) v));
					}
				}
			}
			for (int i = 0; i < certBags.size(); i++) {
				PKCS12SafeBag cb = (PKCS12SafeBag) certBags.get(i);
				X509Certificate cert = X509Certificate.getInstance(((X509CertificateHolder) cb.getBagValue()).getEncoded());
				byte[] id = localKeyId(cb);
				int k = -1;
				for (int j = 0; j < keyBags.size() && id != null && k < 0; j++) {
					if (MessageDigest.isEqual(id, localKeyId((PKCS12SafeBag) keyBags.get(j))))
						k = j;
				}
				for (int j = 0; j < keys.size() && k < 0; j++) {
					if (sameKey(cert.getPublicKey(), (PKCS8PrivateKeyInfo) keys.get(j)))
						k = j;
				}
				if (k >= 0) {
					certs.add(cert);
					priKeys.add(keys.get(k));
				}
			}
		} catch (PKCSException e) {
			throw new VerifyException("PFX decryption failed (wrong password?): " + e.getMessage());
		} catch (Exception e) {
			throw PKCS8PrivateKeyInfo.sneakyThrow(e);
		}
	}

	/** jcaos X509Certificates, index-aligned with getPriKeys(). */
	public ArrayList getCerts() {
		return certs;
	}

	/** PKCS8PrivateKeyInfo list, index-aligned with getCerts(). */
	public ArrayList getPriKeys() {
		return priKeys;
	}

	public void add(X509Certificate cert, PKCS8PrivateKeyInfo key) {
		certs.add(cert);
		priKeys.add(key);
	}

	/** PFX DER: certificates in plain bags, keys in PBES2 (AES-256) shrouded bags, SHA-256 MAC. */
	public byte[] exportPFX() {
		try {
			char[] pw = password.toCharArray();
			OutputEncryptor enc = PKCS8.encryptor(NISTObjectIdentifiers.id_aes256_CBC, pw);
			PKCS12PfxPduBuilder b = new PKCS12PfxPduBuilder();
			for (int i = 0; i < certs.size(); i++) {
				byte[] der = ((X509Certificate) certs.get(i)).getEncoded();
				DEROctetString id = new DEROctetString(MessageDigest.getInstance("SHA-1").digest(der));
				b.addData(new PKCS12SafeBagBuilder(new X509CertificateHolder(der))
						.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, id).build());
				b.addData(new PKCS12SafeBagBuilder(((PKCS8PrivateKeyInfo) priKeys.get(i)).info, enc)
						.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, id).build());
			}
			return b.build(new JcePKCS12MacCalculatorBuilder(NISTObjectIdentifiers.id_sha256).setProvider(PKCS8PrivateKeyInfo.BC), pw).getEncoded();
		} catch (Exception e) {
			throw PKCS8PrivateKeyInfo.sneakyThrow(e);
		}
	}

	private static byte[] localKeyId(PKCS12SafeBag bag) {
		Attribute[] attrs = bag.getAttributes();
		for (int i = 0; attrs != null && i < attrs.length; i++) {
			if (attrs[i].getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_localKeyId))
				return ASN1OctetString.getInstance(attrs[i].getAttrValues().getObjectAt(0)).getOctets();
		}
		return null;
	}

	private static boolean sameKey(PublicKey pub, PKCS8PrivateKeyInfo key) {
		Object pri = key.getPrivateKey();
		return pub instanceof RSAKey && pri instanceof RSAKey && ((RSAKey) pub).getModulus().equals(((RSAKey) pri).getModulus());
	}
}
