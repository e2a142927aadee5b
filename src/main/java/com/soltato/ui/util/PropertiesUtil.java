/*
 * Wraps one java.util.Properties instance that is loaded from a stream or byte array, edited by
 * key and serialized back to bytes. Every accessor throws until an initProperties call has created
 * the instance, and each such call discards the earlier contents.
 */
package com.soltato.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	Properties m_oProperties;
	
	public void initProperties(InputStream in) throws Exception {
		m_oProperties = new Properties();
		m_oProperties.load(in);
	}
	
	public void initProperties(byte[] propertiesData) throws Exception {
		ByteArrayInputStream oBais = new ByteArrayInputStream(propertiesData);
		m_oProperties = new Properties();
		m_oProperties.load(oBais);		
	}
	
	public String getValue(String key) throws Exception {
		if (m_oProperties == null) {
			throw new Exception("Properties is not initialized.");
		}
		
		return m_oProperties.getProperty(key);
	}
	
	public void setItem(String key, String value) throws Exception {
		if (m_oProperties == null) {
			throw new Exception("Properties is not initialized.");
		}
		
		if (key == null || value == null) {
			throw new Exception("Either key or value is null.");
		}
		
		m_oProperties.setProperty(key, value);
	}
	
	/**
	 * Properties.store writes a comment line for the empty comment and a timestamp line before the
	 * entries. The bytes can therefore differ between calls even when the entries have not
	 * changed.
	 */
	public byte[] storeProperties() throws Exception {
		if (m_oProperties == null) {
			throw new Exception("Properties is not initialized.");
		}
		
		ByteArrayOutputStream oBaos = new ByteArrayOutputStream();
		m_oProperties.store(oBaos,"");
		byte[] baPropertiesData = oBaos.toByteArray();
		
		return baPropertiesData;
	}
	
	public void deleteItem(String key) throws Exception {
		if (m_oProperties == null) {
			throw new Exception("Properties is not initialized.");
		}
		
		m_oProperties.remove(key);
	}
}
