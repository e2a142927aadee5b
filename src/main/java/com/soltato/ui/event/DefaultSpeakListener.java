/*
 * Turns Swing focus, list-selection, property-change and state-change events into text passed to
 * SenseReaderSupport.speaking. What is spoken depends on the constructor: a fixed text, the
 * component's accessible name plus a type label, or table cell values for a row or column
 * selection. The table handlers share the last row and column through the object that
 * SelectionState.getInstance() returns. focusLost records the component that lost focus, which
 * later decides whether speaking(String) stays silent around popup menus. Every speaking call also
 * stores the reader status so callers can read it.
 */
package com.soltato.ui.event;

import com.soltato.accessibility.xvtech.SenseReaderSupport;
import com.soltato.logger.Log;
import com.soltato.ui.accessibility.SelectionState;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DefaultSpeakListener implements FocusListener, ListSelectionListener, PropertyChangeListener, ChangeListener {

	private static final String JBUTTON = "버튼";
	private static final String JTAB = "탭";	
	private static final String JTABLE = "테이블";
	private static final String JPASSFIELD ="패스워드 필드";
	private static final String JTEXTFILED ="텍스트 박스";
	/**
	 * Set only by focusLost and read by speaking(String) to decide whether to speak.
	 */
	private Component currentComponent;
	/**
	 * Remembers a popup menu seen as currentComponent and is cleared together with it when a
	 * tabbed pane follows.
	 */
	private Component currentComponent2;
	private String text = null;
	/**
	 * Holds the reader status from the latest speaking(String) call, and is 0 before any call.
	 */
	private int status;
	private SelectionState tcInstance;

	
	/**
	 * Last menu item text seen by stateChanged, so a repeated event for the same item is not
	 * spoken again.
	 */
	private String stateChangedText = "";
	
	public String getStateChangedText() {
		return stateChangedText;
	}

	public void setStateChangedText(String stateChangedText) {
		this.stateChangedText = stateChangedText;
	}

	/**
	 * These three are set only by the three-argument constructor and valueChanged needs them, with
	 * target selecting the "COL" or "ROW" branch.
	 */
	ListSelectionModel model;
	String target;
	JTable table; 
	
	public DefaultSpeakListener() {
		super();
	}
	
	public DefaultSpeakListener(String text) {
		this.text = text;			
	}
	
	public DefaultSpeakListener(JTable table, ListSelectionModel lsm, String target) {
		this.table = table;
		model = lsm;
		this.target = target;
	}
	
	/**
	 * Requires a JComponent source or the cast throws. A fixed text, when one was given, replaces
	 * the component description.
	 */
	public void focusGained(FocusEvent e) {
		JComponent j = (JComponent)e.getComponent();
		if(text == null)
			speaking(j);
		else
			speaking(getText());
	}

	public void focusLost(FocusEvent e) {
		currentComponent = e.getComponent();
		displayMessage("Focus lost", e);
	}

		public void valueChanged(ListSelectionEvent lse) {
			SelectionState tInstance = SelectionState.getInstance();
			// Skips intermediate events while the selection is still moving.
			if (!lse.getValueIsAdjusting()) {
				StringBuffer buf = new StringBuffer();
				int[] selection =  getSelectedIndices(model.getMinSelectionIndex(), model.getMaxSelectionIndex());
				if (selection.length != 0) {
					for (int i = 0; i < selection.length - 1; i++) {
					  buf.append(selection[i]);
					  buf.append(", ");
					}
					buf.append(selection[selection.length - 1]);
				} else {
					buf.append("none");
				}
				int num = 0;
				try {
					// Parsing works only when exactly one index is selected: {3} gives "3" and num
					// 3. Both {2,3}, which gives "2, 3", and an empty selection, which gives
					// "none", log a warning and return silently.
					num = Integer.parseInt(buf.toString());
				} catch(NumberFormatException e) {
					Log.println(this, "change warn..");
					return;
				}		
				String text;
				
				String colDesc0 = "상태";
				String colDesc1 = "소유자명";
				String colDesc2 = "발급기관";
				String colDesc3 = "구분";				
				String colDesc4 = "만료일";
				
				// The last row and column are kept in the shared SelectionState, so an event
				// for an unchanged index stays silent.
				if (target.equals("COL") && (tInstance.getColumn() != num)) {
					tInstance.setColumn(num);
					int row = tInstance.getRow();
					int col = tInstance.getColumn();
					String coldesc = "";
					// Columns 1 to 4 get a label (owner name, issuer, category, expiry date),
					// while column 0 and any other column get an empty label.
					switch (col)
					{
						case 0:
					
							break;
						case 1:
							coldesc = colDesc1; break;
						case 2:
							coldesc = colDesc2; break;
						case 3:
							coldesc = colDesc3; break;
						case 4:
							coldesc = colDesc4; break;
						default :					
							break;
					}					

					
					try{						
						// A non-String cell makes the cast throw, so the text falls back to a
						// certificate prefix plus the column-1 value of the same row.
						text = coldesc +" "+ (String)table.getValueAt(row, col);
					}catch(ClassCastException e)
					{
						text = "인증서  "+(String)table.getValueAt(row,1);
					}
					speaking(text);					
				}
				if (target.equals("ROW") && tInstance.getRow() != num) {
					// Works like the column branch, except that the stored row is updated and the
					// stored column is kept.
					tInstance.setRow(num);
					int row = tInstance.getRow();
					int col = tInstance.getColumn();
										
					String coldesc = "";					
					switch (col)
					{
						case 0:
											
							break;
						case 1:
							coldesc = colDesc1; break;
						case 2:
							coldesc = colDesc2; break;
						case 3:
							coldesc = colDesc3; break;
						case 4:
							coldesc = colDesc4; break;
						default :							
							break;
					}					
					
					try{						
						text = coldesc +" "+ (String)table.getValueAt(row, col);
					}catch(ClassCastException e)
					{
						text = "인증서  "+(String)table.getValueAt(row,1);
					}
					speaking(text);					
					
					
				}	
			}
		}
		
	public void propertyChange(PropertyChangeEvent evt) {
		// Only String new values are spoken and others are ignored.
		if ( evt.getNewValue() instanceof String ) {
			String text = (String) evt.getNewValue();
			speaking(text);
		}
	}
		
	public void stateChanged(ChangeEvent e) {
		String text;
		
		if ( e.getSource() instanceof JMenuItem)
		{
			JMenuItem item = (JMenuItem) e.getSource();

			// Speaks only when the item text differs from the last one, then stores it either way,
			// so repeated change events for one item speak once. A colon becomes the word for
			// drive, so "C:" turns into "C드라이브".
			if(!getStateChangedText().equals(item.getText()))
			{
				text = item.getText();
				text= text.replace(":", "드라이브");
				speaking(text);
	
			}
			
			setStateChangedText(item.getText());

		}
		else if ( e.getSource() instanceof JTabbedPane )
		{	
			JTabbedPane jtab = (JTabbedPane) e.getSource();
									
			// Speaks the newly selected tab content through speaking(Component), using its
			// accessible name.
			if(jtab.getSelectedComponent() != null)
				speaking(jtab.getSelectedComponent());
		}
		else
		{

		}
	}

	/**
	 * Buttons, tabbed panes and password fields get a type label and tables get a usage hint
	 * instead. Every other type gets an empty label.
	 */
	public void speaking(Component j)
	{
		String desc = "";
		if( j instanceof JButton ) {
			desc = JBUTTON;
		}
		else if( j instanceof JTabbedPane ) {
			desc = JTAB;
		}
		else if( j instanceof JTable ) {
			desc = "테이블 활성 화살표 방향키로 인증서를 선택 하십시오.";				
		}
		else if( j instanceof JPasswordField ) {
			desc = JPASSFIELD;
		}
	
		speaking(j, desc);
	}

	public void speaking(Component j, String spk)
	{

		// A component with no accessible name and an empty label gives "null ", which
		// speaking(String) drops after trimming.
		speaking(j.getAccessibleContext().getAccessibleName() + " " + spk);
	}
	public void speaking(String text)
	{
		
		// A new reader object is made per call, and its status is stored before the "null" check,
		// so even dropped texts refresh the status.
		SenseReaderSupport r = new SenseReaderSupport();
		setStatus(r.getStatus());
				
        Log.println(this, text);		
        Log.println(this, "currentComponent:"+currentComponent);	
        Log.println(this, "currentComponent2:"+currentComponent2);
        if( text.trim().equals("null") ) 
			return;
		
		// With no recorded focus loss the text is spoken. After a popup menu lost focus, every
		// text is silenced and the menu is remembered until another focus loss. If a tabbed pane
		// loses focus next, one text is dropped and both fields are cleared, so the following text
		// is spoken.
		if( currentComponent == null ) {
			r.speaking(text);	
		}
		else if(currentComponent instanceof JPopupMenu) 
		{
			currentComponent2 = currentComponent;
		}		
		else
		{
			if(currentComponent instanceof JTabbedPane) {
				if(currentComponent2 == null)
					r.speaking(text);				
				else if(currentComponent2 instanceof JPopupMenu){
					currentComponent = null;
					currentComponent2 = null;
				}
				else {
					r.speaking(text);
				}
			}
			else {			
				r.speaking(text);							
			}
		}
	}
	
    /**
     * Logs the focus change, marking temporary ones and naming the opposite component's class or
     * "null".
     */
    void displayMessage(String prefix, FocusEvent e) {
		Log.println(this, prefix
                      + (e.isTemporary() ? " (temporary):" : ":")
                      + e.getComponent().getClass().getName()
                      + "; Opposite component: "
                      + (e.getOppositeComponent() != null ?
                      e.getOppositeComponent().getClass().getName()
                      : "null"));
    }

    /**
     * Returns the selected indices between firstIndex and lastIndex in ascending order. With
     * bounds 2 to 5 and only 2 and 5 selected, a four-slot buffer is filled and trimmed to {2, 5}.
     * Either bound at -1 gives an empty array.
     */
    protected int[] getSelectedIndices(
		int firstIndex,
		int lastIndex) {
		// Brute force - check every possible index.  The other approach
		// would be to check every selected index, but this could be very
		// inefficient for large lists.
		if (firstIndex == -1 || lastIndex == -1) {
		    return new int[0];
		}
	
		int[] guesses = new int[lastIndex - firstIndex + 1];
		int numSelected = 0;
		for (int i = firstIndex; i <= lastIndex; i++) {
		    if (model.isSelectedIndex(i)) {
			guesses[numSelected++] = i;
		    }
		}
		int[] realthing = new int[numSelected];
		System.arraycopy(guesses, 0, realthing, 0, numSelected);
		return realthing;	
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
