// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.IdentifyException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class IdentifyException extends RuntimeException {
	public IdentifyException(String message) {
		super(message);
	}
}
