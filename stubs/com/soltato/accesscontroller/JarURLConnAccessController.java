// Stand-in for the missing host download helper (written for this project from its callers).
// Opens file:, http: and https: URLs through java.net.URL.
package com.soltato.accesscontroller;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class JarURLConnAccessController {

	private int contentLength = -1;
	private String errorMessage;

	/** The content stream, or null on failure (see getErrorMessage). */
	public InputStream getInputStream(String url) {
		try {
			URLConnection c = new URL(url).openConnection();
			InputStream in = c.getInputStream();
			contentLength = c.getContentLength();
			return in;
		} catch (Exception e) {
			errorMessage = e.toString();
			return null;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** Length of the last opened content, -1 if unknown. */
	public int getContentLength() {
		return contentLength;
	}
}
