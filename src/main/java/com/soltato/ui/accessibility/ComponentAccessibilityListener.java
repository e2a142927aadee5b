/*
 * Speaks UI events aloud through SenseReaderSupport. Focus gains announce the component's
 * accessible name plus a type word, or a fixed text given at construction. Table selection changes
 * read the cell at the row and column held in the shared SelectionState. Property changes with
 * String values, menu item changes and tab switches are also spoken. focusLost records the
 * component that lost focus, and speak uses it to stay silent right after a popup menu.
 * valueChanged needs the table constructor, since it reads selectionModel and selectionMode.
 */
package com.soltato.ui.accessibility;

import com.soltato.accessibility.xvtech.SenseReaderSupport;
import com.soltato.logger.Log;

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

public final class ComponentAccessibilityListener implements FocusListener, PropertyChangeListener, ChangeListener, ListSelectionListener {
   /**
    * Read from a fresh SenseReaderSupport at construction and refreshed by every speak call, so
    * getStatus reports the most recent reader state.
    */
   private int status = new SenseReaderSupport().getStatus();
   /**
    * Set by focusLost; speak checks it to suppress speech while a popup menu or the tab pane after
    * it had focus.
    */
   private Component lastComponent;
   /**
    * Remembers a popup menu that lost focus, so the next speech from a tab pane is dropped once
    * and both fields are cleared.
    */
   private Component previousComponent;
   /**
    * When non-null, focusGained speaks this fixed text instead of describing the focused
    * component.
    */
   private String pendingText = null;
   private String selectionMode;
   private JTable table;
   private ListSelectionModel selectionModel;
   /**
    * Text of the last menu item seen by stateChanged; an equal text is not spoken again.
    */
   private String lastText = "";

   public final String getLastText() {
      return this.lastText;
   }

   public ComponentAccessibilityListener(String text) {
      this.pendingText = text;
   }

   /**
    * selectionMode "COL" stores the selected index as the SelectionState column, and "ROW" stores
    * it as the row; other values speak nothing.
    */
   public ComponentAccessibilityListener(JTable table, ListSelectionModel selectionModel, String selectionMode) {
      this.table = table;
      this.selectionModel = selectionModel;
      this.selectionMode = selectionMode;
   }

   public final void focusGained(FocusEvent event) {
      // The cast requires the listener to be attached only to JComponents, otherwise a
      // ClassCastException is thrown.
      JComponent comp = (JComponent)event.getComponent();
      if (this.pendingText == null) {
         this.announceComponent(comp);
      } else {
         this.speak(this.pendingText);
      }

   }

   public final void focusLost(FocusEvent event) {
      this.lastComponent = event.getComponent();
      Log.println(this, "Focus lost" + (event.isTemporary() ? " (temporary):" : ":") + event.getComponent().getClass().getName() + "; Opposite component: " + (event.getOppositeComponent() != null ? event.getOppositeComponent().getClass().getName() : "null"));
   }

   public final void valueChanged(ListSelectionEvent e) {
      SelectionState state = SelectionState.getInstance();
      // Events during an ongoing adjustment are skipped, so a drag speaks once when it settles.
      if (!e.getValueIsAdjusting()) {
         StringBuffer output = new StringBuffer();
         // Indices are joined with ", ": selection {2, 3} gives "2, 3" and {2} gives "2"; an empty
         // selection gives "none".
         int[] selectedTableIndices = this.selectedIndices(this.selectionModel.getMinSelectionIndex(), this.selectionModel.getMaxSelectionIndex());
         if (selectedTableIndices.length != 0) {
            for(int i = 0; i < selectedTableIndices.length - 1; ++i) {
               output.append(selectedTableIndices[i]);
               output.append(", ");
            }

            output.append(selectedTableIndices[selectedTableIndices.length - 1]);
         } else {
            output.append("none");
         }

         int selectedColumn = 0;

         try {
            // Only a single selected index parses as a number. A multiple selection ("1, 2") or
            // "none" is not spoken.
            selectedColumn = Integer.parseInt(output.toString());
         } catch (NumberFormatException ex) {
            Log.println(this, "change warn..");
            return;
         }

         // Fixed labels for columns 1 to 4; any other column leaves the label empty, so only the
         // cell value is spoken.
         String editText = "소유자명";
         String companyText = "발급기관";
         String colText = "구분";
         String expiredText = "만료일";
         // Speaks only when the column actually changes. Example: stored column 2 and selected
         // index 3 stores 3, then speaks the column 3 label followed by the cell at (stored row,
         // 3).
         if (this.selectionMode.equals("COL") && state.getColumn() != selectedColumn) {
            state.setColumn(selectedColumn);
            int colNumber = state.getColumn();
            int rowNumber = state.getRow();
            String selectedText = "";
            switch(colNumber) {
            case 1:
               selectedText = editText;
               break;
            case 2:
               selectedText = companyText;
               break;
            case 3:
               selectedText = colText;
               break;
            case 4:
               selectedText = expiredText;
            }

            String speakText;
            try {
               // A non-String cell fails the cast, and the fallback speaks column 1 of the same
               // row with a fixed prefix.
               speakText = selectedText + " " + (String)this.table.getValueAt(rowNumber, colNumber);
            } catch (ClassCastException ex) {
               speakText = "인증서  " + (String)this.table.getValueAt(rowNumber, 1);
            }

            this.speak(speakText);
         }

         // In ROW mode the parsed index becomes the row, while the stored column chooses the label
         // and the cell that are read.
         if (this.selectionMode.equals("ROW") && state.getRow() != selectedColumn) {
            state.setRow(selectedColumn);
            int colNumber = state.getColumn();
            int rowNumber = state.getRow();
            String selectedText = "";
            switch(colNumber) {
            case 1:
               selectedText = editText;
               break;
            case 2:
               selectedText = companyText;
               break;
            case 3:
               selectedText = colText;
               break;
            case 4:
               selectedText = expiredText;
            }

            String speakText;
            try {
               speakText = selectedText + " " + (String)this.table.getValueAt(rowNumber, colNumber);
            } catch (ClassCastException ex) {
               speakText = "인증서  " + (String)this.table.getValueAt(rowNumber, 1);
            }

            this.speak(speakText);
         }
      }

   }

   public final void propertyChange(PropertyChangeEvent event) {
      // Only String new values are spoken; other property changes are ignored.
      if (event.getNewValue() instanceof String) {
         this.speak((String)event.getNewValue());
      }

   }

   public final void stateChanged(ChangeEvent event) {
      // Menu item text has each ":" replaced by a fixed word before speaking. lastText is updated
      // even when nothing was spoken.
      if (event.getSource() instanceof JMenuItem) {
         JMenuItem obj = (JMenuItem)event.getSource();
         if (!this.lastText.equals(obj.getText())) {
            this.speak(obj.getText().replace(":", "드라이브"));
         }

         this.lastText = obj.getText();
      } else if (event.getSource() instanceof JTabbedPane) {
         JTabbedPane tabbedPane = (JTabbedPane)event.getSource();
         // A tab switch announces the newly selected tab's component in the same way as a focus
         // gain.
         if (tabbedPane.getSelectedComponent() != null) {
            this.announceComponent(tabbedPane.getSelectedComponent());
         }
      }

   }

   /**
    * For a JTable, the table is also kept in the field, and the cell at row 0, column 1 is
    * appended to the spoken text.
    */
   private void announceComponent(Component comp) {
      String componentType = "";
      if (comp instanceof JButton) {
         componentType = "버튼";
      } else if (comp instanceof JTabbedPane) {
         componentType = "탭";
      } else if (comp instanceof JTable) {
         componentType = "테이블 활성 화살표 방향키로 인증서를 선택 하십시오.";
         this.table = (JTable)comp;
         componentType = componentType + " " + (String)this.table.getValueAt(0, 1);
      } else if (comp instanceof JPasswordField) {
         componentType = "패스워드 필드";
      }

      this.speak(comp.getAccessibleContext().getAccessibleName() + " " + componentType);
   }

   public final void speak(String text) {
      // A new reader is made on each call, and its status replaces the stored one.
      SenseReaderSupport synth = new SenseReaderSupport();
      this.status = synth.getStatus();
      Log.println(this, text);
      Log.println(this, "currentComponent:" + this.lastComponent);
      Log.println(this, "currentComponent2:" + this.previousComponent);
      // Text that trims to "null" is skipped. Example: a null accessible name with no type word
      // gives "null ", which is silent.
      if (!text.trim().equals("null")) {
         if (this.lastComponent != null) {
            // If a popup menu lost focus last, nothing is spoken and it is remembered in
            // previousComponent.
            if (this.lastComponent instanceof JPopupMenu) {
               this.previousComponent = this.lastComponent;
               return;
            }

            // A tab pane losing focus right after a popup menu silences one message and clears
            // both fields, so later speech goes through.
            if (this.lastComponent instanceof JTabbedPane && this.previousComponent != null) {
               if (this.previousComponent instanceof JPopupMenu) {
                  this.lastComponent = null;
                  this.previousComponent = null;
                  return;
               }

               synth.speaking(text);
            } else {
               synth.speaking(text);
            }
         } else {
            synth.speaking(text);
         }
      }

   }

   /**
    * Scans index0..index1 inclusive and keeps the selected ones. Example: min 1, max 4 with only 1
    * and 4 selected makes tmp length 4, n = 2 and returns [1, 4]. A -1 on either end means no
    * selection and gives an empty array.
    */
   private int[] selectedIndices(int index0, int index1) {
      if (index0 != -1 && index1 != -1) {
         int[] tmp = new int[index1 - index0 + 1];
         int n = 0;

         for(int i = index0; i <= index1; ++i) {
            if (this.selectionModel.isSelectedIndex(i)) {
               tmp[n++] = i;
            }
         }

         int[] selectedTableIndices = new int[n];
         System.arraycopy(tmp, 0, selectedTableIndices, 0, n);
         return selectedTableIndices;
      } else {
         return new int[0];
      }
   }

   public final int getStatus() {
      return this.status;
   }

   /**
    * Has no fixed text and no table, so only focus, property and state events can be handled.
    */
   public ComponentAccessibilityListener() {
   }
}
