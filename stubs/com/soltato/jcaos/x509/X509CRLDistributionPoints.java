// Stand-in for the missing crypto library class: com.soltato.jcaos.x509.X509CRLDistributionPoints (written for this project from its callers).
package com.soltato.jcaos.x509;

import java.util.ArrayList;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class X509CRLDistributionPoints {
	private final CRLDistPoint cdp;

	X509CRLDistributionPoints(CRLDistPoint cdp) {
		this.cdp = cdp;
	}

	/** The fullName list (X509GeneralName) of distribution point i; empty for other name forms. */
	public ArrayList getDistributionPoint(int i) {
		DistributionPointName dpn = cdp.getDistributionPoints()[i].getDistributionPoint();
		return dpn != null && dpn.getType() == DistributionPointName.FULL_NAME ? X509GeneralName.list(GeneralNames.getInstance(dpn.getName())) : new ArrayList();
	}
}
