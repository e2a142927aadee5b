// Stand-in for the missing certificate-storage library class PKCS11Exception: a security-token or
// token-library error, unchecked (written for this project from its callers).
package com.soltato.certstorage.pkcs11;

public class PKCS11Exception extends RuntimeException {

	public PKCS11Exception(String message) {
		super(message);
	}
}
