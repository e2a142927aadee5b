package com.soltato.ui;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * 화면 문자열 관리
 * Reads the UI texts from /messages.properties (UTF-8) on the classpath.
 */
public class StringValueMng {

	private static ResourceBundle bundle;

	/**
	 * Returns the text of the key, or the key itself when the bundle lacks it.
	 */
	public static synchronized String getMessage(String key) {
		try {
			if (bundle == null) {
				try (InputStreamReader in = new InputStreamReader(
						StringValueMng.class.getResourceAsStream("/messages.properties"), StandardCharsets.UTF_8)) {
					bundle = new PropertyResourceBundle(in);
				}
			}
			return bundle.containsKey(key) ? bundle.getString(key) : key;
		} catch (Exception e) {
			return key;
		}
	}
}
