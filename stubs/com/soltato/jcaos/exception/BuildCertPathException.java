// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.BuildCertPathException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class BuildCertPathException extends RuntimeException {
	public BuildCertPathException(String message) {
		super(message);
	}
}
