// Stand-in for the missing host logger class: debug output (written for this project from its callers).
package com.soltato.logger;

import com.soltato.logging.DebugLog;

public class Log {

	/** caller may be a Class, an instance or a String; it is passed on unchanged. */
	public static void println(Object caller, String msg) {
		DebugLog.log(caller, msg);
	}
}
