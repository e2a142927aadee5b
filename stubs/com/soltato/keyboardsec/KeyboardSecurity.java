// Stand-in for the missing keyboard-security host module (written for this project from its callers).
// No keyboard-security driver exists here: the calls do nothing and the typed text is the password.
package com.soltato.keyboardsec;

import java.awt.Window;

public class KeyboardSecurity {

	public void initKBS() {
	}

	public void closeKBS() {
	}

	public void startKBS(Window w) {
	}

	public void stopKBS(Window w) {
	}

	/** The real password for the field text; without a driver it is the text itself. */
	public String getPWfromeKBS(String fieldText) {
		return fieldText;
	}
}
