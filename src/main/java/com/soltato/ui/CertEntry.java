/*
 * Holds a certificate's store id, label and bytes, and classifies it as 1 when its subject DN
 * contains "gpki" in any case, else 0.
 */
package com.soltato.ui;

import com.soltato.jcaos.x509.X509Certificate;

public final class CertEntry
{
    public String           storeId;
    public String           label;
    public byte []          certBytes;

    public CertEntry()
    {
    }

    public final int getGpkiKind()
    {

        X509Certificate cert = X509Certificate.getInstance(certBytes);

        String dnName = cert.getSubjectDN().getName().toLowerCase();
        if(dnName.indexOf("gpki") > -1) return 1;
        else return 0;
    }
}
