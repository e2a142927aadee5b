/*
 * Holds one table row and column in a lazily created shared instance, so every listener compares
 * new selections against the same position; both start at 0.
 */
package com.soltato.ui.accessibility;

public final class SelectionState {
   private static SelectionState instance = null;
   private int column;
   private int row;

   public static SelectionState getInstance() {
      if (instance == null) {
         instance = new SelectionState();
      }

      return instance;
   }

   public final int getColumn() {
      return this.column;
   }

   public final void setColumn(int column) {
      this.column = column;
   }

   public final int getRow() {
      return this.row;
   }

   public final void setRow(int row) {
      this.row = row;
   }
}
