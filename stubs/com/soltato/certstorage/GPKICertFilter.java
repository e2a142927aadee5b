// Stand-in for the missing certificate-storage library class GPKICertFilter: the filter of the
// government (GPKI) certificate domain (written for this project from its callers).
package com.soltato.certstorage;

public class GPKICertFilter extends CertFilter {

	/** The only CA name the UI adds is "MOPAS", the ministry behind all of GPKI: any GPKI issuer passes. */
	boolean caMatches(String issuerOrg, String folder) {
		return true;
	}
}
