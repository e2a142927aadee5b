// Stand-in for the missing host class-jar loader (written for this project from its callers).
// The host fetched its class jars before start; here every class is on the classpath already,
// so there is nothing to fetch.
package com.soltato.applet.launcher;

import javax.swing.JFrame;

public class ClassJarFileProcess {

	public ClassJarFileProcess(JFrame frame, DownloadItems items) {
	}
}
