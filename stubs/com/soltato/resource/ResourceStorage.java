// Stand-in for the missing host resource store (written for this project from its callers).
// Reads resources (/img, /props, /cert) from the classpath, overlaid by a folder (setting
// security.resource.dir, default ${user.home}/.security/resources) that setResource/removeResource
// write, so installed or removed entries last between runs. A removal leaves a "<path>.removed"
// marker that hides the classpath entry.
package com.soltato.resource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class ResourceStorage {

	private static final ResourceStorage instance = new ResourceStorage();

	public static ResourceStorage getInstance() {
		return instance;
	}

	private static File overlay(String path) {
		return new File(System.getProperty("security.resource.dir", System.getProperty("user.home") + "/.security/resources"), path);
	}

	private static File marker(String path) {
		return overlay(path + ".removed");
	}

	/** The resource bytes, or null if it does not exist or was removed. */
	public byte[] getResource(String path) {
		try {
			File f = overlay(path);
			if (f.isFile())
				return Files.readAllBytes(f.toPath());
			if (marker(path).exists())
				return null;
			try (InputStream in = ResourceStorage.class.getResourceAsStream(path)) {
				return in == null ? null : in.readAllBytes();
			}
		} catch (Exception e) {
			throw ResourceStorage.<RuntimeException>sneakyThrow(e);
		}
	}

	/** The whole resource in memory, so available() gives its length; null if missing. */
	public InputStream getResourceAsStream(String path) {
		byte[] b = getResource(path);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	/** Adds or replaces an entry in the overlay (AccessControllerMap.setJarElement). */
	public void setResource(String path, byte[] data) {
		try {
			File f = overlay(path);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), data);
			Files.deleteIfExists(marker(path).toPath());
		} catch (Exception e) {
			throw ResourceStorage.<RuntimeException>sneakyThrow(e);
		}
	}

	/** Removes an entry and hides the classpath copy (AccessControllerMap.removeJarElement). */
	public void removeResource(String path) {
		try {
			File m = marker(path);
			m.getParentFile().mkdirs();
			Files.deleteIfExists(overlay(path).toPath());
			m.createNewFile();
		} catch (Exception e) {
			throw ResourceStorage.<RuntimeException>sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
