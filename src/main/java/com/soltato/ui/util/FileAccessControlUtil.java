/*
 * Reads, writes and deletes files and bundled resources through the shared access controller map
 * or resource storage, and checks which Windows release is running. Every byte read ends in
 * read(InputStream,int), which sizes its buffer from the count passed in, loops until that many
 * bytes arrive and closes the stream itself. Certificates are built by reading a resource's bytes
 * and passing them to X509Certificate.getInstance. The OS checks test the lowercased os.name
 * property.
 */
package com.soltato.ui.util;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.accesscontroller.AccessControllerMapHandler;
import com.soltato.accesscontroller.FileAccessController;
import com.soltato.accesscontroller.UserHomePropertyAccessController;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.logger.Log;
import com.soltato.resource.ResourceStorage;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileAccessControlUtil {
	
	/**
	 * The read size comes from available() on the resource stream, so the array holds as many
	 * bytes as the stream reported ready at that moment.
	 */
	public static byte[] getResourceRead(Object caller, String path) throws Exception {
		ResourceStorage resource = ResourceStorage.getInstance();
		Log.println("FileAccessControlUtil", "path : " + path);
		InputStream in = resource.getResourceAsStream(path);

		int iSize = in.available();

		return read(in, iSize);
		
	}	
	
	public static byte[] read(String filePathName) throws Exception{
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		
		FileInputStream in = map.getFileInputStream(filePathName);
		return read(in, in.available());
	}
	
	/**
	 * Fills exactly nSize bytes: with nSize 10 and reads of 6 then 4, it stops after two calls. A
	 * -1 before then throws EOFException, and nSize 0 returns an empty array at once. The finally
	 * block closes the stream and ignores any failure from close.
	 */
	public static byte[] read(InputStream in, int nSize) throws Exception{
		byte[] readByte = new byte[nSize];
		
		int current_read = 0;
		int tobe_read = nSize;
		
		try{
			while(true){
				int n = in.read(readByte, current_read, tobe_read);
				if( n < 0 ){
					throw new EOFException();
				}
				current_read += n;
				if( current_read == nSize ){
					break;
				}
				// After the first read, each request asks for the remaining count.
				tobe_read = nSize - current_read;
			}
			
			return readByte;
		}finally{
			try{
				if( in != null ){
					in.close();
				}
			}catch(Exception e){
			}
		}
	}

	public static void delete(String filePathName) throws Exception{
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		File file = map.getFile(filePathName);
		file.delete();
	}

	public static void write(String filePathName, byte[] buf) throws Exception{
		AccessControllerMap map = AccessControllerMapHandler.getInstance().getAccessControllerMap();
		map.writeToFile(filePathName, buf);
	}
	
	public static X509Certificate certRead(Object caller, String certPath) throws Exception {
		byte[] x509bin = getResourceRead(caller, certPath);
		
		return X509Certificate.getInstance(x509bin);
	}
	
	/**
	 * Returns true only on Windows when a LocalLow folder exists under the user home. Any
	 * exception from that check yields false.
	 */
	public static boolean isNextVista() {
		String sOSName = System.getProperty("os.name").toLowerCase();
		String userHome = UserHomePropertyAccessController.getUserHome();
		if( sOSName.indexOf("windows") > -1 ) {
			try {
				return FileAccessController.getFileExistII(userHome + "\\AppData\\LocalLow");
			}catch(Exception ex) {
				return false;
			}
			
		}
		return false;
	}	
	
	public static boolean isVista() {
		String sOSName = System.getProperty("os.name").toLowerCase();
		
		if( sOSName.indexOf("vista") > -1 ) {
			return true;
		} else {
			return false;
		}
	}	
	
	public static boolean isWindows7() {
		String sOSName = System.getProperty("os.name").toLowerCase();
		
		if( sOSName.indexOf("windows 7") > -1 ) {
			return true;
		} else {
			return false;
		}
	}	
}
