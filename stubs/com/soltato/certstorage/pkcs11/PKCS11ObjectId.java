// Stand-in for the missing certificate-storage library class PKCS11ObjectId: an opaque handle of one
// certificate/key object on the security token (written for this project from its callers).
package com.soltato.certstorage.pkcs11;

import java.io.File;

public class PKCS11ObjectId {

	/** The object's folder in the token stand-in. */
	final File dir;

	PKCS11ObjectId(File dir) {
		this.dir = dir;
	}
}
