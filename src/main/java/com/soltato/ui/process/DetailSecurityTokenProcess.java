/*
 * Adapts a list of token slots to a two-column Swing table. Each row shows "Slot i" and the first
 * element of slot entry i. The constructor only sizes the rows, so cells stay null until process()
 * fills them. getChooseSlot returns the second element of an entry as a Long.
 */
package com.soltato.ui.process;

import com.soltato.ui.StringValueMng;

import java.io.BufferedReader;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DetailSecurityTokenProcess extends AbstractTableModel {
	Vector driverNameList = new Vector();

	BufferedReader br = null;

	private String[] col = {StringValueMng.getMessage("detailSecurityTokenCol0"), StringValueMng.getMessage("detailSecurityTokenCol1")};

	private String[][] row;

	private Object[][] oSlotList;

	public DetailSecurityTokenProcess(Object[][] slotList) throws Exception {

		String lineData = null;

		oSlotList = slotList;

		try {
			// There is one row per slot entry, and it stays empty until process() runs.
			row = new String[slotList.length][2];
		} catch (Exception ioe) {
			throw ioe;
		}
	}

	public int getColumnCount() {
		return col.length;
	}

	public int getRowCount() {
		return row.length;
	}

	public Object getValueAt(int r, int c) {
		return row[r][c];
	}

	public void process() {
		for (int i = 0; i < oSlotList.length; i++) {
			row[i][0] = "Slot " + i;
			row[i][1] = (String) oSlotList[i][0];
		}
	}

	/**
	 * Only the second column can be edited. An edit changes the row array, while getChooseSlot
	 * still reads the original slot entries.
	 */
	public boolean isCellEditable(int r, int c) {
		if (c == 0) {
			return false;
		} else {
			return true;
		}
	}

	public String getColumnName(int c) {
		return col[c];
	}

	public void setValueAt(String obj, int r, int c) {
		row[r][c] = obj;
	}

	public void setValueAt(Object obj, int r, int c) {
		setValueAt((String) obj, r, c);
	}

	public Long getChooseSlot(int i) {
		return (Long) oSlotList[i][1];
	}
}
