// Stand-in for the missing host launch-parameter class (written for this project from its callers).
// Values come from the launcher's key=value arguments (see init); lists are comma-separated.
package com.soltato.applet.launcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Parameters {

	/** Storage types; also the argument keys that switch them ("false"/"off" disables). */
	public static final String STORAGE_TYPE_DISK = "disk";
	public static final String STORAGE_TYPE_REMOVABLEDISK = "removabledisk";
	public static final String STORAGE_TYPE_PKCS11TOKEN = "pkcs11token";
	public static final String STORAGE_TYPE_SMARTCARD = "smartcard";
	public static final String STORAGE_TYPE_PHONE = "phone";

	private static final Parameters instance = new Parameters();
	private final Map<String, String> values = new HashMap<>();

	public static Parameters getInstance() {
		return instance;
	}

	/**
	 * Takes the launcher's arguments: certTab, disk, removabledisk, pkcs11token, smartcard, phone,
	 * domain, caName, certPolicy, keyUsage, privateCA, subjectDN, keyboardSec, mobilePhone,
	 * infovine ("key:value" entries), certValidate. Arguments without '=' are skipped.
	 */
	public static void init(String[] args) {
		instance.values.clear();
		for (String a : args) {
			int i = a.indexOf('=');
			if (i > 0)
				instance.values.put(a.substring(0, i).trim(), a.substring(i + 1).trim());
		}
	}

	private List<String> list(String key, String def) {
		String v = values.getOrDefault(key, def);
		List<String> l = new ArrayList<>();
		for (String s : v.split(","))
			if (!s.trim().isEmpty())
				l.add(s.trim());
		return l;
	}

	/** true: only certificates valid now are listed. */
	public static boolean isCert_Valicate() {
		return Boolean.parseBoolean(instance.values.get("certValidate"));
	}

	public List getDomainList() {
		return list("domain", "all");
	}

	public List getCANameList() {
		return list("caName", "all");
	}

	public List getCertPolicyList() {
		return list("certPolicy", "");
	}

	public List getKeyUsageList() {
		return list("keyUsage", "");
	}

	public String getPrivateCA() {
		return values.get("privateCA");
	}

	public String getSubjectDN() {
		return values.get("subjectDN");
	}

	/** "all", "general" or "management"; default all. */
	public String getCertTab() {
		return values.getOrDefault("certTab", "all");
	}

	public String getKeyboardSec() {
		return values.get("keyboardSec");
	}

	public List getMobilePhoneList() {
		return list("mobilePhone", "");
	}

	public List<String> getInfovineValueList() {
		return list("infovine", "");
	}

	/** false only when the type's argument is "false" or "off". */
	public boolean getStorageType(String type) {
		String v = values.get(type);
		return v == null || !Arrays.asList("false", "off").contains(v.toLowerCase());
	}
}
