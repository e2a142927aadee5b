// Stand-in for the missing certificate-storage library class PrivateCertFilter: the filter of the
// private-CA certificate domain (written for this project from its callers).
package com.soltato.certstorage;

public class PrivateCertFilter extends CertFilter {
}
