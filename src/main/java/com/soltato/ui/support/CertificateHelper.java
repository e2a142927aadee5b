package com.soltato.ui.support;

import com.soltato.jcaos.util.HexDump;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.InputStream;

/**
 * 인증서 정보와 일부 정책을 처리하는 클래스.
 */
public final class CertificateHelper {
	
    /**
	 * HEX 스트링 변환
	 * @param data 원본
	 * @return hex 스트링
	 */
    public static String toHexString(byte[] data) {
        // An empty array fails here with an index error.
        String s = HexDump.getHexString(data[0]);
        for (int i = 1; i < data.length; i++) {
            s = s + HexDump.getHexString(data[i]);
        }
        return s;
    }
    
    /**
	 * 입력 스트림에서 바이트 배열을 읽습니다.
	 * @param in 입력 스트림
	 * @param targetRead 읽을 바이트 배열의 길이
	 * @return 읽은 바이트 배열
	 */
    public static byte[] readFully(InputStream in, int targetRead) {
    	try {
	    	int READ_UNIT = 2048;
	        int currentRead = 0;
	        int unit = READ_UNIT;
	        byte[] target = new byte[targetRead];
	        int readed = 0;
        
    	        // 요구한 길이 만큼 바이트 배열을 읽습니다.
	        while(currentRead < targetRead){
				// Each read asks for at most 2048 bytes. For 5000 bytes that is at least three
				// reads of 2048, 2048 and 904.
				if(targetRead - currentRead > READ_UNIT) {
		        	unit = READ_UNIT;
		        }
		        else {
		        	unit = targetRead - currentRead;
		        }
		        
		        // End of stream before targetRead bytes throws. A short read only advances the
		        // offset and loops again.
		        if((readed = in.read(target, currentRead, unit)) == -1) {
		        	throw new Exception("Occured error to read.");
		        }
		        else {
		        	currentRead += readed;
		        }
		    }
	        return target;
    	} catch(Throwable e) {
    		throw rethrow(e);
    	}
    }
	    
	/**
	 * 인증서 정책 타입을 반환합니다.
	 * <p>첫 번째 인증서 정책 OID 가 "1.2.410.100001" 을 포함하면 1 을, 그 밖에는 0 을 반환합니다.
	 * 인증서 정책 OID 가 없으면 예외가 발생합니다.</p>
	 * @param cert 인증서
	 * @return 인증서 정책 타입
	 */
    public static int getPolicyType(X509Certificate cert) {
    	try {
	    	// Only the first policy identifier is checked.
	    	String s = cert.getCertificatePolicies().getPolicyIdentifier(0);
	    	if(s == null) {
	    		throw new Exception("Do not exist Certificate Policy OID.");
	    	}
	    	
	    	// This is a substring match, so any OID containing this text gives 1.
	    	if(s.indexOf("1.2.410.100001") > -1) {
	    		return 1;
	    	} else if(s.indexOf("1.2.410.") > -1) {
	    		return 0;
	    	}
	    	else {
	    		return 0;
	    	}
    	} catch(Throwable e) {
    		throw rethrow(e);
    	}
    	 
    } 

    /**
	 * 검사 예외를 선언 없이 그대로 다시 던집니다.
	 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    	throw (T) thrown;
    }
}
