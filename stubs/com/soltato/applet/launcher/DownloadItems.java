// Stand-in for the missing host download list (written for this project from its callers).
// init() reads the setting security.download.items: entries "type|url" separated by spaces
// (type 4 = signed jar of /props/IssuerOidProps and root certificates).
package com.soltato.applet.launcher;

import java.util.ArrayList;

public class DownloadItems {

	private final ArrayList<String[]> items = new ArrayList<>();

	public void init() {
		items.clear();
		for (String e : System.getProperty("security.download.items", "").trim().split("\\s+")) {
			int i = e.indexOf('|');
			if (i > 0)
				items.add(new String[] { e.substring(0, i), e.substring(i + 1) });
		}
	}

	public int size() {
		return items.size();
	}

	public int getFileType(int i) {
		return Integer.parseInt(items.get(i)[0]);
	}

	public String getURL(int i) {
		return items.get(i)[1];
	}
}
