// Stand-in for the missing library class com.soltato.jcaos.pkcs.PKCS8: PBES2/PBKDF2 encryption of a
// private key (SEED-CBC by default, or ARIA-CBC), through BouncyCastle (written for this project from its callers).
package com.soltato.jcaos.pkcs;

import java.security.InvalidKeyException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultSecretKeySizeProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.operator.SecretKeySizeProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

public class PKCS8 {

	/** BouncyCastle's table lacks ARIA; unknown ciphers get 128-bit keys. */
	private static final SecretKeySizeProvider KEY_SIZES = new SecretKeySizeProvider() {
		public int getKeySize(AlgorithmIdentifier alg) {
			return getKeySize(alg.getAlgorithm());
		}

		public int getKeySize(ASN1ObjectIdentifier oid) {
			int n = DefaultSecretKeySizeProvider.INSTANCE.getKeySize(oid);
			return n > 0 ? n : 128;
		}
	};

	private final String password;
	private ASN1ObjectIdentifier cipher = KISAObjectIdentifiers.id_seedCBC;

	public PKCS8(String password) {
		this.password = password;
	}

	/** "SEED/CBC" (the default) or "ARIA/CBC". */
	public void setPBES2Algorithm(String algorithm) {
		cipher = algorithm.startsWith("ARIA") ? NSRIObjectIdentifiers.id_aria128_cbc : KISAObjectIdentifiers.id_seedCBC;
	}

	/** EncryptedPrivateKeyInfo DER: PBES2, PBKDF2 with HMAC-SHA256, random salt and IV. */
	public byte[] encrypt(PKCS8PrivateKeyInfo key) {
		try {
			return new PKCS8EncryptedPrivateKeyInfoBuilder(key.info).build(encryptor(cipher, password.toCharArray())).getEncoded();
		} catch (Exception e) {
			throw PKCS8PrivateKeyInfo.sneakyThrow(e);
		}
	}

	/** Any failure (wrong password above all) becomes InvalidKeyException. */
	public PKCS8PrivateKeyInfo decrypt(byte[] encryptedPrivateKeyInfo) {
		try {
			return new PKCS8PrivateKeyInfo(new PKCS8EncryptedPrivateKeyInfo(encryptedPrivateKeyInfo)
					.decryptPrivateKeyInfo(decryptor(password.toCharArray())));
		} catch (Exception e) {
			InvalidKeyException ike = new InvalidKeyException("Wrong password or damaged private key");
			ike.initCause(e);
			throw PKCS8PrivateKeyInfo.sneakyThrow(ike);
		}
	}

	static OutputEncryptor encryptor(ASN1ObjectIdentifier cipher, char[] password) throws Exception {
		return new JcePKCSPBEOutputEncryptorBuilder(cipher).setProvider(PKCS8PrivateKeyInfo.BC).setKeySizeProvider(KEY_SIZES)
				.setPRF(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_hmacWithSHA256, DERNull.INSTANCE))
				.setIterationCount(2048).build(password);
	}

	static InputDecryptorProvider decryptor(char[] password) {
		return new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(PKCS8PrivateKeyInfo.BC).setKeySizeProvider(KEY_SIZES).build(password);
	}
}
