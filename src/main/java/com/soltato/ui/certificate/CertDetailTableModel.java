/*
 * Builds a two-column, read-only Swing table of an X.509 certificate's fields. loadCertificate
 * fills a fixed 17-row label/value grid from the certificate and from the CertificateDisplay
 * formatting helpers. It then copies only the rows with a non-null value into visibleRows, which
 * is the only array the JTable accessors read. loadCertificate must run before the table asks for
 * rows, because visibleRows starts out null.
 */
package com.soltato.ui.certificate;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.StringValueMng;

import javax.swing.table.AbstractTableModel;

final public class CertDetailTableModel extends AbstractTableModel {

    /**
     * Header texts are looked up once, when the model is created, so changing the language needs a
     * new model.
     */
    private String [] columnNames = {StringValueMng.getMessage("detailedCertJTableCol1"),  StringValueMng.getMessage("detailedCertJTableCol2")};
    private String [][] visibleRows;
    /**
     * Holds every label/value pair: column 0 is the label and column 1 the value. A null value
     * marks a field that is absent or that was never reached.
     */
    private String [][] allRows;

    final public int getColumnCount() {
        return columnNames.length;
    }

    final public int getRowCount() {
        return visibleRows.length;
    }

    final public Object getValueAt(int row, int col) {
        return visibleRows[row][col];
    }
    final public boolean isCellEditable(int row, int col) {
        return false;
    }
    final public String getColumnName(int index) {
        return columnNames[index];
    }

    final public void loadCertificate(X509Certificate cert) {
        try {
            AccessControllerMap.getInstance();
            // Row order here is the display order. Adding a field means raising this size and
            // adding a matching detailedCertJTableRow message key.
            this.allRows = new String[17][2];
            allRows[0][0] = StringValueMng.getMessage("detailedCertJTableRow1");
            allRows[0][1] = Integer.toString(cert.getVersion());
            allRows[1][0] = StringValueMng.getMessage("detailedCertJTableRow2");
            // Shows the serial number in lowercase hexadecimal with no leading zeros; for example,
            // 255 becomes "ff".
            allRows[1][1] = cert.getSerialNumber().toString(16);
            allRows[2][0] = StringValueMng.getMessage("detailedCertJTableRow3");
            allRows[2][1] = cert.getSigAlgName();
            allRows[3][0] = StringValueMng.getMessage("detailedCertJTableRow4");
            allRows[3][1] = cert.getIssuerDN().getName();
            allRows[4][0] = StringValueMng.getMessage("detailedCertJTableRow5");
            allRows[4][1] = cert.getNotBefore().toLocaleString();
            allRows[5][0] = StringValueMng.getMessage("detailedCertJTableRow6");
            allRows[5][1] = cert.getNotAfter().toLocaleString();
            allRows[6][0] = StringValueMng.getMessage("detailedCertJTableRow7");
            allRows[6][1] = cert.getSubjectDN().getName();
            allRows[7][0] = StringValueMng.getMessage("detailedCertJTableRow8");
            allRows[7][1] = cert.getPublicKey().getAlgorithm()+" ("+CertificateDisplay.getKeySize2(cert)+" bit)";
            allRows[8][0] = StringValueMng.getMessage("detailedCertJTableRow9");
            allRows[8][1] = CertificateDisplay.getAuthorityKeyIdText(cert);
            allRows[9][0] = StringValueMng.getMessage("detailedCertJTableRow10");
            allRows[9][1] = CertificateDisplay.toHexString(cert.getSubjectKeyIdentifier());
            allRows[10][0] = StringValueMng.getMessage("detailedCertJTableRow11");
            allRows[10][1] = CertificateDisplay.getKeyUsageText(cert);
            allRows[11][0] = StringValueMng.getMessage("detailedCertJTableRow12");
            allRows[11][1] = CertificateDisplay.getCertificatePoliciesText(cert);
            allRows[12][0] = StringValueMng.getMessage("detailedCertJTableRow13");
            allRows[12][1] = CertificateDisplay.getSubjectAltNameText(cert);
            allRows[13][0] = StringValueMng.getMessage("detailedCertJTableRow14");
            allRows[13][1] = CertificateDisplay.getCrlDistributionPointsText(cert);
            allRows[14][0] = StringValueMng.getMessage("detailedCertJTableRow15");
            allRows[14][1] = CertificateDisplay.getAuthorityInfoAccessText(cert);
            allRows[15][0] = StringValueMng.getMessage("detailedCertJTableRow16");
            allRows[15][1] = "SHA1";
            allRows[16][0] = StringValueMng.getMessage("detailedCertJTableRow17");
            // The digest algorithm name is read from row 15, so row 15 must be set before this
            // call. Changing that row changes both the name shown and the hash computed.
            allRows[16][1] = CertificateDisplay.getCertificateDigest(allRows[15][1], cert);
        } catch(Exception ile) {
            // A failure stops the filling at that row. Later rows keep their null values and are
            // dropped below, so the table still shows the fields read so far.
            ile.printStackTrace();
        }

        // 값이 null 인 행은 빼고 표시할 행만 남긴다.
        this.visibleRows = new String [countNonNullRows(this.allRows)][2];
        // cnt is the next free slot in visibleRows. It ends equal to the count computed above,
        // which keeps the copy in bounds.
        int cnt = 0;
        for(int i=0; i<this.allRows.length; i++) {
            if(this.allRows[i][1] != null) {
                this.visibleRows[cnt][0] = this.allRows[i][0];
                this.visibleRows[cnt][1] = this.allRows[i][1];
                cnt++;
            }
        }
    }

    /**
     * Counts rows whose value column is non-null; for example, 17 rows with 3 null values give 14.
     * It must use the same test as the copy loop so the two array sizes agree.
     */
    private static int countNonNullRows(String value[][]) {
        int cnt = 0;
        for(int row=0; row<value.length; row++) {
            if(value[row][1] != null) {
                cnt++;
            }
        }
        return cnt;
    }
    /**
     * Returns the public key hex text from CertificateDisplay.
     */
    public static String getPublicKeyHex(X509Certificate cert) {
        return CertificateDisplay.getPublicKeyHex(cert);
    }
}
