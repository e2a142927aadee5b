// Stand-in for the missing certificate-storage library class CheckPINException: a wrong token PIN,
// unchecked (written for this project from its callers).
package com.soltato.certstorage.pkcs11;

public class CheckPINException extends PKCS11Exception {

	public CheckPINException(String message) {
		super(message);
	}
}
