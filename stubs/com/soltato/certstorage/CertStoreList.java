// Stand-in for the missing certificate-storage library class CertStoreList: the bags of several
// CertStores under one index (written for this project from its callers).
package com.soltato.certstorage;

import java.util.ArrayList;
import java.util.Collections;

public class CertStoreList {

	private final ArrayList<CertBag> bags = new ArrayList<CertBag>();

	public void addCertStore(CertStore store) {
		bags.addAll(store.bags);
	}

	public int size() {
		return bags.size();
	}

	public CertBag getCertBag(int idx) {
		return bags.get(idx);
	}

	/** Swaps bags 0 and i, as the UI swaps its table rows. */
	public void updateCertIndex(int i) {
		Collections.swap(bags, 0, i);
	}

	/** type 1: sign certificate and key, 2: KM certificate and key, 3: both. */
	public void deleteCert(int idx, int type) {
		bags.get(idx).delete(type);
	}
}
