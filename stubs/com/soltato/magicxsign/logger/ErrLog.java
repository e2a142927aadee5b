// Stand-in for the missing host logger class: error output (written for this project from its callers).
package com.soltato.magicxsign.logger;

import com.soltato.logging.ErrorLog;

public class ErrLog {

	public static void println(Object caller, String msg) {
		ErrorLog.logError(caller, msg);
	}

	/** Callers also pass Errors (catch Throwable); those are wrapped for ErrorLog. */
	public static void println(Object caller, String msg, Throwable t) {
		ErrorLog.logException(caller, msg, t instanceof Exception ? (Exception) t : new Exception(t));
	}
}
