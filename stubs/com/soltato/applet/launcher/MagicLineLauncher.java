// Stand-in for the missing host launcher (written for this project from its callers): the state
// the UI reads. The host's start (main) is added separately.
package com.soltato.applet.launcher;

public class MagicLineLauncher {

	/** "" or "<subject DN>&<serial, decimal>" of the certificate used last. */
	public static String recentSelectCertInfo = "";
	public static MagicLineLauncher oMagicLineLauncher = new MagicLineLauncher();

	/** true: list only the recently used certificate. */
	public boolean onlyCertOpt;
}
