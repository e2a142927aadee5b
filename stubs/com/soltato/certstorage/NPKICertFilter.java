// Stand-in for the missing certificate-storage library class NPKICertFilter: the filter of the
// accredited (NPKI) certificate domain (written for this project from its callers).
package com.soltato.certstorage;

public class NPKICertFilter extends CertFilter {
}
