// Stand-in for the missing crypto library class: com.soltato.jcaos.util.ByteUtil (written for this project from its callers).
package com.soltato.jcaos.util;

import java.util.Arrays;

public class ByteUtil {
	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
