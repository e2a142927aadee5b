package com.soltato.ui.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 프로퍼티 정보를 저장하고 처리하는 저장소 클래스입니다.
 */
public final class PropertyStore {

	/**
	 * 프로퍼티(Properties)
	 */
    private Properties properties;
    
    /**
	 * 프로퍼티 스트림을 읽습니다.
	 * @param in 입력 스트림
	 * @throws IOException 읽기 도중 오류가 발생한 경우
	 */
    public final void load(InputStream in) throws IOException {
    	// The old set is replaced before reading, so a failed read leaves a partly filled set, not
    	// the previous one.
    	properties = new Properties();
		properties.load(in);
    }
    
    /**
	 * 프로퍼티 정보를 읽습니다.
	 * @param data 정보
	 * @throws IOException 읽기 도중 오류가 발생한 경우
	 */
    public final void load(byte[] data) throws IOException {
    	InputStream in = new ByteArrayInputStream(data);
    	properties = new Properties();
		properties.load(in);
    }
    
    /**
	 * 입력한 프로퍼티 키에 해당하는 프로퍼티 값을 반환합니다.
	 * @param key 키
	 * @return 키에 해당하는 값
	 */
    public final String getProperty(String key) {
    	try {
	    	if(properties == null)
	    		throw new Exception("Properties is not initialized.");
	    	// Returns null when the key is absent.
	    	return properties.getProperty(key);
    	} catch(Throwable e) {
    		throw rethrow(e);
    	} 
    }
    
    /**
	 * 프로퍼티 값을 저장합니다.
	 * @param key 키
	 * @param value 값
	 */
    public final void setProperty(String key, String value) {
    	try {
	    	if(properties == null)
	    		throw new Exception("Properties is not initialized.");
	    	// Null keys and values are rejected before they reach the table.
	    	if(key == null || value == null) 
	    		throw new Exception("Either key or value is null.");
	    		
	    	properties.setProperty(key, value);
    	} catch(Throwable e) {
    		throw rethrow(e);
    	}
    }

    /**
	 * 프로퍼티 정보를 바이트 배열로 반환합니다.
	 * @return 프로퍼티를 바이트 배열로 반환
	 */
    public final byte[] toBytes() {
    	try {
			if(properties == null)
	    		throw new Exception("Properties is not initialized.");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
    		// The empty comment still writes a "#" line, and a timestamp line follows, so repeated
    		// calls can give different bytes.
    		properties.store(out, "");
    		return out.toByteArray();
    	} catch(Throwable e) {
    		throw rethrow(e);
    	}
    }
    

    /**
	 * 해당 키로된 프로퍼티를 삭제합니다.
	 * @param key 키
	 */
    public final void removeProperty(String key) {
    	try {
	    	 if(properties == null)
	    		throw new Exception("Properties is not initialized.");
	    	properties.remove(key);
    	} catch(Throwable e) {
    		throw rethrow(e);
    	}
    }

    /**
	 * 검사 예외를 선언 없이 그대로 다시 던집니다.
	 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    	// T is inferred as unchecked at each call, so checked exceptions pass through undeclared.
    	throw (T) thrown;
    }
}
