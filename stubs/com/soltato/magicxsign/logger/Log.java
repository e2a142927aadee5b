// Stand-in for the missing host logger class: debug output (written for this project from its callers).
package com.soltato.magicxsign.logger;

import com.soltato.logging.DebugLog;

public class Log {

	public static void println(Object caller, String msg) {
		DebugLog.log(caller, msg);
	}
}
