package com.soltato.ui.process;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.ui.StringValueMng;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the certificate detail view: column 0 holds the item label and column 1 its
 * value. The rows exist only after process() has run.
 */
public class DetailedTabProcess extends AbstractTableModel{

    /** 인증서 상세 보기 테이블에 들어갈 컬럼 값*/
    private String col[] = {StringValueMng.getMessage("detailedCertJTableCol1"),
            StringValueMng.getMessage("detailedCertJTableCol2")};
    
    /** 인증서 상세 보기 테이블에 들어갈 행(row) 값*/
    private String row[][];
    
    /** 인증서정보(row)의 총 개수는 리스트(항목)중 인증서에 없을 수도 있는 정보가 있으므로
     * row 크기를 미리 결정할 수 없다.*/
    private String processRow[][];
    
    /** 생성자*/
    public DetailedTabProcess(){ }
    
    /** 컬럼의 개수를 반환한다.
     * @return 컬럼의 사이즈(개수)
     */    
    public int getColumnCount(){
        return col.length;
    }
    
    /** 행의 개수를 반환한다.
     * @return 행의 크기(개수)
     */
    public int getRowCount(){
        // row stays null until process() has run, so the table must not ask for rows before then.
        return row.length;
    }
    
    /** DetailedTab ui JTable에 들어가는 데이터(String) 값을 반환한다.
     * @param r JTable의 Row값
     * @param c JTable의 Column값 
     * @return 해당 셀의 값
     */
    public Object getValueAt(int r, int c){
        return row[r][c];
    }

    /** 주어진 인증서의 상세 항목 값들을 구하여 인증서에 있는 항목만
     * 인증서 상세 보기 테이블의 행(row)으로 만든다.
     * @param oCert 선택한 인증서 (X509Certificate)
     */    
    public void process(X509Certificate oCert) throws Exception{
        
        // If rowProcess fails part way, the items filled before the failure keep their values. The
        // remaining slots keep null values and are dropped below.
        rowProcess(oCert);

        //값이 있는 행(row)의 개수를 받아온다.
        int rowLength = rowSize(processRow);
        // The array is sized to the exact number of items that have a value, so every slot is
        // filled by the loop.
        row = new String[rowLength][2];
        int count = 0;
        //열(row) 값을 테이블에 맞게 생성한다.
        for (int i = 0; i < processRow.length; i++)
        {
            // A null value marks an item the certificate lacks. Kept rows stay in slot order; with
            // slots 8 and 13 empty, 17 slots give 15 rows.
            if (processRow[i][1] != null)
            {
                row[count][0] = processRow[i][0];
                row[count][1] = processRow[i][1];
                count++;
            }
        }
    }
    
    /** 값이 있는 행(row)의 개수를 센다.
     * @param temp 임시 JTable의 열(row) 값
     * @return 열의 크기(개수)
     */    
    private int rowSize(String[][] temp){

        // Only the value column decides; labels are always set and are not checked.
        int count = 0;
        for(int i = 0; i < temp.length; i ++){
            if(temp[i][1] != null){
                count++;
            }
        }
        return count;
    }

    /** DetailedTab ui에 인증서 상세 항목 리스트들의 값들을 처리하여 임시로 만든다.
     * 처리 중 에러가 발생하면 출력만 하고 넘어간다.
     * @param oCert 선택한 인증서 (X509Certificate)
     */    
    private void rowProcess(X509Certificate oCert) throws Exception{
        try{
            AccessControllerMap map = AccessControllerMap.getInstance();

            // 17 fixed slots, where slot i uses the message key detailedCertJTableRow(i+1).
            processRow = new String[17][2];
            processRow[0][0] = StringValueMng.getMessage("detailedCertJTableRow1");
            processRow[0][1] = Integer.toString(oCert.getVersion());
            processRow[1][0] = StringValueMng.getMessage("detailedCertJTableRow2");
            // Radix-16 text without leading zeros, so a serial of 255 shows as "ff".
            processRow[1][1] = oCert.getSerialNumber().toString(16);
            processRow[2][0] = StringValueMng.getMessage("detailedCertJTableRow3");
            processRow[2][1] = oCert.getSigAlgName();
            processRow[3][0] = StringValueMng.getMessage("detailedCertJTableRow4");
            processRow[3][1] = oCert.getIssuerDN().getName();
            processRow[4][0] = StringValueMng.getMessage("detailedCertJTableRow5");
            // Formatted with the JVM default locale and time zone.
            processRow[4][1] = oCert.getNotBefore().toLocaleString();
            processRow[5][0] = StringValueMng.getMessage("detailedCertJTableRow6");
            processRow[5][1] = oCert.getNotAfter().toLocaleString();
            processRow[6][0] = StringValueMng.getMessage("detailedCertJTableRow7");
            processRow[6][1] = oCert.getSubjectDN().getName();
            processRow[7][0] = StringValueMng.getMessage("detailedCertJTableRow8");
            processRow[7][1] = oCert.getPublicKey().getAlgorithm()+" ("+CertInfoProcess.getPurePublicKeyLength(oCert)+" bit)";
            processRow[8][0] = StringValueMng.getMessage("detailedCertJTableRow9");
            processRow[8][1] = CertInfoProcess.getAuthorityKeyIdentifierString(oCert);
            processRow[9][0] = StringValueMng.getMessage("detailedCertJTableRow10");
            processRow[9][1] = CertInfoProcess.bytearr2HexStr(oCert.getSubjectKeyIdentifier());
            processRow[10][0] = StringValueMng.getMessage("detailedCertJTableRow11");
            processRow[10][1] = CertInfoProcess.getKeyUsageString(oCert);
            processRow[11][0] = StringValueMng.getMessage("detailedCertJTableRow12");
            processRow[11][1] = CertInfoProcess.getCertificatePoliciesString(oCert);
            processRow[12][0] = StringValueMng.getMessage("detailedCertJTableRow13");
            processRow[12][1] = CertInfoProcess.getSubjectAlternativeNameString(oCert);
            processRow[13][0] = StringValueMng.getMessage("detailedCertJTableRow14");
            processRow[13][1] = CertInfoProcess.getCRLDistributionPointsList(oCert);
            processRow[14][0] = StringValueMng.getMessage("detailedCertJTableRow15");
            processRow[14][1] = CertInfoProcess.getAuthorityInformationAccessString(oCert);
            processRow[15][0] = StringValueMng.getMessage("detailedCertJTableRow16");
            // The hash algorithm name is stored as a row and read back for slot 16, so the shown
            // name and the fingerprint always use the same algorithm.
            processRow[15][1] = "SHA1";
            processRow[16][0] = StringValueMng.getMessage("detailedCertJTableRow17");
            processRow[16][1] = CertInfoProcess.getCertHash(processRow[15][1], oCert);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /** 인증서 상세 보기 Table 컬럼 값을 False로 설정 - 입력 금지*/    
    public boolean isCellEditable(int r, int c){
        // Every cell is read-only.
        return false;
    }
    
    /** 인증서 상세 보기 Table의 컬럼 값 반환*/    
    public String getColumnName(int c){
        return col[c];
    }
    
    /** 인증서 상세 보기 Table의 컬럼 값 지정*/    
    public void setValueAt(String obj, int r, int c){

        // Changes only the array. No table event is fired, so a visible table is not repainted by
        // this call.
        row[r][c] = obj;
    }

    /** 공개키 값을 문자열로 가져오는 함수*/
    public String getPurePublicKeyString(X509Certificate oCert){

    	return CertInfoProcess.getPurePublicKeyString(oCert);
    }    
}
