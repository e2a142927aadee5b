// Stand-in for the missing library exception: a coded security failure (written for this project from its callers).
package com.soltato.exception;

import java.util.Arrays;

public class DSSecurityException extends Exception {

	/** code: error number; messageKey: message bundle key; args: its arguments. */
	public DSSecurityException(int code, String messageKey, String[] args) {
		super(code + " " + messageKey + " " + Arrays.toString(args));
	}
}
