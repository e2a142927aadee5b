/*
 * Shows security token slots in a single-selection table above OK and Cancel buttons, and records
 * which slot the user picked. The constructor only stores position and slot data; initialize must
 * be called afterwards to place the panel and build the table and button panel. The table's model
 * is a DetailSecurityTokenProcess fed the slot array, and both OK and an Enter release turn the
 * selected row into a slot through that model before disposing the dialog returned by
 * getCurrentJDialog. The caller then reads the choice through getChooseSlotList.
 */
package com.soltato.ui;

import com.soltato.ui.process.DetailSecurityTokenProcess;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.JTableHeader;

 /*
 * 보안토큰 정보 확인 할 수 있는 Component
 * 보안토큰 정보 선택 버튼 처리
 */


public class DetailSecurityTokenWindow extends MPanel{
	
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JButton okJButton = null;
	private JButton cancelJButton = null;
	private JPanel buttonJPanel = null;
	private JScrollPane tokenJScrollPane = null;
	private JTable tokenJTable = null;
	private int X;
	private int Y;
	private  boolean pinWinState = false;
	private java.awt.Frame parentFrame = null;
	private java.awt.Window parentJDialog = null;
	/**
	 * Raw slot rows given to the constructor; they reach the screen only through the table model
	 * built in getTokenJTable.
	 */
	private Object[][] slotList;
	
	// 선택 보안토큰 정보
	private Long chooseSecurityTokenSlot;
	
	DetailSecurityTokenWindow securityTokenWin;
	
	DetailSecurityTokenProcess detailSecurityTokenInfo;
	
	/**
	 * Stores arguments only; no component exists until initialize runs.
	 */
	public DetailSecurityTokenWindow(boolean state, int x, int y, Object[][] oaSlotList){

		pinWinState = state;
		X = x;
		Y = y;
		slotList = oaSlotList;
		
	}
	
	public void initialize() throws Exception {		
		// Size is fixed at 255 by 154, placed at the x and y given to the constructor.
		this.setBounds(new Rectangle(X, Y, 255, 154));
		this.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		
		parentJDialog = this.getCurrentJDialog();
		
		this.getJContentPane();
        securityTokenWin = this;
        		
	}
	
	/**
	 * This method initializes jContentPane
	 */
	private void getJContentPane() throws Exception {				
        this.setLayout(new BorderLayout());
		// The table fills the centre and the buttons sit along the bottom.
		this.add(getTokenJScrollPane(), BorderLayout.CENTER);
		this.add(getButtonJPanel(), BorderLayout.SOUTH);
		
	}
	
	/**
	 * This method initializes tokenJScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getTokenJScrollPane() throws Exception {
		if (tokenJScrollPane == null) {
			tokenJScrollPane = new JScrollPane();
			tokenJScrollPane.setViewportView(getTokenJTable());
			tokenJScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			tokenJScrollPane.setPreferredSize(new Dimension(200,100));
		}
		return tokenJScrollPane;
	}
	
	/**
	 * This method initializes tokenJTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTokenJTable() throws Exception {
		
		if (tokenJTable == null) {
			
			// The process object serves both as the table model and as the mapping from a row
			// index back to a slot value through getChooseSlot.
			detailSecurityTokenInfo = new DetailSecurityTokenProcess(slotList);
		    
		    tokenJTable = new JTable(detailSecurityTokenInfo);
			
			ListSelectionModel listMod = tokenJTable.getSelectionModel();
			listMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		    // Only the anchor and lead move here; no row becomes selected, so OK and Enter do
		    // nothing until the user picks a row.
		    listMod.setAnchorSelectionIndex(0);
		    listMod.setLeadSelectionIndex(0);
		    
			JTableHeader header = tokenJTable.getTableHeader();
		    // A fixed column order keeps view column positions equal to model column indexes.
		    header.setReorderingAllowed(false);
		    tokenJTable.setTableHeader(header);
		    
		    // Runs after the table is bound to this model; the updateUI call below then redraws
		    // the table after process has run.
		    detailSecurityTokenInfo.process();
		    
		    tokenJTable.updateUI(); 
		}
	 
		tokenJTable.addKeyListener(new enterAction());
	    	
		return tokenJTable;
	}
	
	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getOkJButton() {
        if (okJButton == null) {
	        okJButton = new JButton();
	        okJButton.setHorizontalAlignment(SwingConstants.CENTER);
	        okJButton.setText(StringValueMng.getMessage("okButton"));
	        okJButton.setPreferredSize(new Dimension(78, 20));
	        okJButton.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN,13));
	        okJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		}				
		return okJButton;
	}

 	/**
	 * This method initializes jButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelJButton() {
        if (cancelJButton == null) {
        	cancelJButton = new JButton();
        	cancelJButton.setHorizontalAlignment(SwingConstants.CENTER);
        	cancelJButton.setText(StringValueMng.getMessage("cancleButton"));
	        cancelJButton.setPreferredSize(new Dimension(78, 20));
	        cancelJButton.setFont(new Font(StringValueMng.getMessage("stringFont"),Font.PLAIN,13));
	        cancelJButton.setBorder(new BevelBorder(BevelBorder.RAISED));
		} 		
		return cancelJButton;
	}
		
	 /**
     * This method initializes jPanel1
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getButtonJPanel() {
            if (buttonJPanel == null) {
                    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
                    gridBagConstraints1.gridx = 1;//1
                    gridBagConstraints1.ipadx = 40;
                    gridBagConstraints1.ipady = 10;
                    gridBagConstraints1.gridy = 0;
                    GridBagConstraints gridBagConstraints = new GridBagConstraints();
                    gridBagConstraints.gridx = 0;//0
                    gridBagConstraints.ipadx = 40;
                    gridBagConstraints.ipady = 10;
                    gridBagConstraints.gridy = 0;
                    buttonJPanel = new JPanel();
                    buttonJPanel.setLayout(new GridBagLayout());
                    buttonJPanel.setPreferredSize(new Dimension(268,40));
                    // OK goes in grid column 0 and Cancel in column 1 on the same row, each padded
                    // internally by 40 and 10 pixels.
                    buttonJPanel.add(getOkJButton(), gridBagConstraints);
                    buttonJPanel.add(getCancelJButton(), gridBagConstraints1);
                    
                    // The add calls above have already created both buttons through their getters,
                    // so these fields are non-null here.
                    okJButton.addActionListener(new okAction());
                    cancelJButton.addActionListener(new cancelAction());
            }
            return buttonJPanel;
    }

    class enterAction implements KeyListener{
    	    
	    /**
	     * Reacts to the release of Enter only: once a row is selected it picks that slot and
	     * closes the dialog.
	     */
	    public void keyReleased(KeyEvent e){
	    	if ( e.getKeyCode() == KeyEvent.VK_ENTER && tokenJTable.getSelectedRow() >= 0 ){
            	chooseSecurityTokenSlot = detailSecurityTokenInfo.getChooseSlot(tokenJTable.getSelectedRow());
            	getCurrentJDialog().dispose();
            }
	    	
	    }
	    
	    public void keyTyped(KeyEvent e){ }
	    // Consumed, so the table's own Enter binding does not move the selection to the next row
	    // before the release reads it.
	    public void keyPressed(KeyEvent e){
	    	if ( e.getKeyCode() == KeyEvent.VK_ENTER ){
	    		e.consume();
	    	}
	    }
    }
    
    
    class okAction implements ActionListener{
    	    
	    public void actionPerformed(ActionEvent e){
	    	// With no selected row the click is ignored and the dialog stays open.
	    	if ( tokenJTable.getSelectedRow() >= 0 ){
            	chooseSecurityTokenSlot = detailSecurityTokenInfo.getChooseSlot(tokenJTable.getSelectedRow());
            	getCurrentJDialog().dispose();
            }
	    	
	    }
    }
        
    class cancelAction implements ActionListener{
    	    
	    public void actionPerformed(ActionEvent e){
    		// Disposes without touching chooseSecurityTokenSlot, so the caller sees null unless a
    		// choice was recorded earlier.
    		getCurrentJDialog().dispose();	    		    	
    	 }
     }
    
    /**
     * Returns null until OK or an Enter release has recorded a selected row.
     */
    public Long getChooseSlotList(){
    	return chooseSecurityTokenSlot;
    }
}
