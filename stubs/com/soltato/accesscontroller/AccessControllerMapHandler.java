// Stand-in for the missing host class that holds the current AccessControllerMap (written for this project from its callers).
package com.soltato.accesscontroller;

public class AccessControllerMapHandler {

	private static final AccessControllerMapHandler instance = new AccessControllerMapHandler();
	AccessControllerMap map;

	public static AccessControllerMapHandler getInstance() {
		return instance;
	}

	/** The installed map, or the default one when none is set. */
	public AccessControllerMap getAccessControllerMap() {
		return AccessControllerMap.getInstance();
	}

	public void setAccessControllerMap(AccessControllerMap map) {
		this.map = map;
	}
}
