// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.ValidateCertPathException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class ValidateCertPathException extends RuntimeException {
	public ValidateCertPathException(String message) {
		super(message);
	}
}
