// Stand-in for the missing host drive-listing helper (written for this project from its callers).
package com.soltato.accesscontroller;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class FileListAccessController {

	/** The drive's display name, e.g. "USB (E:)". */
	public static String getFileDescrtiption(String path) {
		return FileSystemView.getFileSystemView().getSystemDisplayName(new File(path));
	}
}
