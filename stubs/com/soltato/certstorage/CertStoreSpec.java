// Stand-in for the missing certificate-storage library class CertStoreSpec: applies a filter to an
// in-memory bag (written for this project from its callers).
package com.soltato.certstorage;

public class CertStoreSpec {

	/** The bag when the filter accepts it, null when it is rejected. */
	public static CertBag filteringCertBag(CertFilter filter, CertBag bag) {
		return filter.accepts(bag, null) ? bag : null;
	}
}
