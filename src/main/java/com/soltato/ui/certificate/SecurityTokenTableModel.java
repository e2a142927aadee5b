package com.soltato.ui.certificate;

import com.soltato.ui.StringValueMng;

import javax.swing.table.AbstractTableModel;

/**
 * 토큰의 슬롯정보를 반환하기위한 테이블 모델
 * <p>사용자 ui디스플레이 작업 시 사용
 */
public final class SecurityTokenTableModel extends AbstractTableModel {

    private String[] columnNames;
    private String[][] rowData;
    private Object[][] slotData;

    /**
     * 클래스 생성자
     *
     * @param slotData the Object[][]
     */
    public SecurityTokenTableModel(Object[][] slotData) {

        columnNames = new String[]{StringValueMng.getMessage("detailSecurityTokenCol0"), StringValueMng.getMessage("detailSecurityTokenCol1")};
        this.slotData = slotData;
        // Rows stay null until populateRows is called, so getValueAt returns null before that.
        rowData = new String[slotData.length][2];
    }

    /**
     * 컬럼 수를 가져온다.
     *
     * @return the int
     */
    public final int getColumnCount() {
        return columnNames.length;
    }

    /**
     * 행 수를 가져온다.
     *
     * @return the int
     */
    public final int getRowCount() {
        return rowData.length;
    }

    /**
     * 내용을 가져온다.
     *
     * @param row    the row
     * @param column the column
     * @return the Object
     */
    public final Object getValueAt(int row, int column) {
        return rowData[row][column];
    }

    /**
     * 슬롯 정보로 row를 채운다.
     */
    public final void populateRows() {
        for (int i = 0; i < slotData.length; i++) {
            // Labels are 0-based. slotData[i][0] must be a String description and slotData[i][1] a
            // Long slot id.
            rowData[i][0] = "Slot " + i;
            rowData[i][1] = (String) slotData[i][0];
        }
    }

    @Override
    public final boolean isCellEditable(int row, int column) {
        // Only the slot label column is read-only.
        if (column == 0) return false;
        else return true;
    }

    // Use the column names in instead of the default

    /**
     * 컬럼 이름을 가져온다.
     *
     * @param column the column
     * @return the columnName String
     */
    @Override
    public final String getColumnName(int column) {
        return columnNames[column];
    }

    public final Long getSlotIdAt(int row) {
        // Row indexes match slotData indexes, because populateRows fills the rows in the same
        // order.
        Long value = (Long) slotData[row][1];
        return value;
    }
}
