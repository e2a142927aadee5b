// Stand-in for the missing host file-access helper (written for this project from its callers).
package com.soltato.accesscontroller;

import java.io.File;

public class FileAccessController {

	public static boolean getFileExistII(String path) {
		return new File(path).exists();
	}
}
