// Stand-in for the missing screen-reader bridge (written for this project from its callers).
// No screen reader is attached here: getStatus reports none, so the UI shows dialogs instead of speaking.
package com.soltato.accessibility.xvtech;

public class SenseReaderSupport {

	/** 0 = a screen reader is running; -1 = none. */
	public int getStatus() {
		return -1;
	}

	/** Text for the screen reader; there is none to receive it. */
	public void speaking(String text) {
	}
}
