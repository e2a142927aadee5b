// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.NoSuchModeException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class NoSuchModeException extends RuntimeException {
}
