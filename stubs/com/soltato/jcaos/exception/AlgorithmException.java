// Stand-in for the missing crypto library class: com.soltato.jcaos.exception.AlgorithmException (written for this project from its callers).
package com.soltato.jcaos.exception;

public class AlgorithmException extends RuntimeException {
}
