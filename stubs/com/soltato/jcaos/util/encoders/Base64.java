// Stand-in for the missing crypto library class: com.soltato.jcaos.util.encoders.Base64 (written for this project from its callers).
package com.soltato.jcaos.util.encoders;

public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Line breaks and other whitespace are skipped. */
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
