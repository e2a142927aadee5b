// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.ParsingException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class ParsingException extends RuntimeException {
	public ParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
