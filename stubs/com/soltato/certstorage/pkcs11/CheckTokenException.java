// Stand-in for the missing certificate-storage library class CheckTokenException: the token or its
// library is not there, unchecked (written for this project from its callers).
package com.soltato.certstorage.pkcs11;

public class CheckTokenException extends PKCS11Exception {

	public CheckTokenException(String message) {
		super(message);
	}
}
