// Stand-in for the missing crypto library class: com.soltato.jcaos.util.HexDump (written for this project from its callers).
package com.soltato.jcaos.util;

public class HexDump {
	/** Two upper-case hex digits for one byte. */
	public static String getHexString(byte b) {
		return String.format("%02X", b & 0xff);
	}
}
