// Stand-in for the missing host property helper (written for this project from its callers).
package com.soltato.accesscontroller;

public class UserHomePropertyAccessController {

	public static String getUserHome() {
		return System.getProperty("user.home");
	}
}
