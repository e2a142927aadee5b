// Stand-in for the missing library interface com.soltato.jcaos.asn1.oid.CTLObjectIdentifiers: the
// Microsoft certificate trust list OID (written for this project from its callers).
package com.soltato.jcaos.asn1.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface CTLObjectIdentifiers {
	ASN1ObjectIdentifier cTL = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.1");
}
