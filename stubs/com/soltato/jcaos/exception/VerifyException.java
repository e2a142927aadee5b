// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.VerifyException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class VerifyException extends RuntimeException {
	public VerifyException(String message) {
		super(message);
	}

	public VerifyException(String message, Throwable cause) {
		super(message, cause);
	}
}
