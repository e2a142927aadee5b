/*
 * Lets the user choose one row from a table built from the rows passed in, and records that row's
 * slot id. The rows feed a SecurityTokenTableModel. Clicking OK, or releasing Enter in the table,
 * stores getSlotIdAt for the selected row in selectedValue and disposes the dialog. Cancel
 * disposes the dialog without setting the value. Callers read getSelectedValue after the dialog
 * closes, and it returns null when nothing was confirmed.
 */
package com.soltato.ui;

import com.soltato.ui.certificate.SecurityTokenTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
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

public final class SelectionTablePanel
    extends MPanel {
  private JButton okButton = null;
  private JButton cancelButton = null;
  private JPanel buttonPanel = null;
  private JScrollPane tableScrollPane = null;
  private JTable table = null;
  private int posX;
  private int posY;
  /**
   * These rows are kept only until getTable hands them to the table model.
   */
  private Object[][] rows;
  /**
   * This stays null until OK or Enter confirms a selected row.
   */
  private Long selectedValue;
  SecurityTokenTableModel tableModel;

  public SelectionTablePanel(boolean b, int posX, int posY, Object[][] rows) {
    this.posX = posX;
    this.posY = posY;
    this.rows = rows;
  }

  /**
   * The panel is fixed at 255 by 154 pixels, with the scrolling table in CENTER and the button row
   * in SOUTH.
   */
  public final void initialize() {
    this.setBounds(new Rectangle(this.posX, this.posY, 255, 154));
    this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    this.getCurrentJDialog();

    this.setLayout(new BorderLayout());
    if (this.tableScrollPane == null) {
      this.tableScrollPane = new JScrollPane();
      this.tableScrollPane.setViewportView(getTable());
      this.tableScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      this.tableScrollPane.setPreferredSize(new Dimension(200, 100));
    }
    this.add(this.tableScrollPane, BorderLayout.CENTER);
    if (this.buttonPanel == null) {
      // Both buttons sit in row 0, OK in column 0 and Cancel in column 1. The internal padding of
      // 40 by 10 is added to each button's size, so a 78 by 20 preferred button lays out at about
      // 118 by 30.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.ipadx = 40;
      gridBagConstraints.ipady = 10;
      gridBagConstraints.gridy = 0;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.ipadx = 40;
      gridBagConstraints1.ipady = 10;
      gridBagConstraints1.gridy = 0;
      this.buttonPanel = new JPanel();
      this.buttonPanel.setLayout(new GridBagLayout());
      this.buttonPanel.setPreferredSize(new Dimension(268, 40));
      this.buttonPanel.add(getOkButton(), gridBagConstraints1);
      this.buttonPanel.add(getCancelButton(), gridBagConstraints);
      // Button listeners are registered only when the button panel is first created.
      this.okButton.addActionListener(new OkButtonListener());
      this.cancelButton.addActionListener(new CancelButtonListener());
    }
    this.add(this.buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Creates the Cancel button once, using the "cancleButton" message key, with a 78 by 20
   * preferred size.
   */
  private JButton getCancelButton() {
    if (this.cancelButton == null) {
      this.cancelButton = new JButton();
      this.cancelButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.cancelButton.setText(StringValueMng.getMessage("cancleButton"));
      this.cancelButton.setPreferredSize(new Dimension(78, 20));
      this.cancelButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
      this.cancelButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }

    return this.cancelButton;
  }

  /**
   * Creates the OK button once, with the same size, font and border as Cancel.
   */
  private JButton getOkButton() {
    if (this.okButton == null) {
      this.okButton = new JButton();
      this.okButton.setHorizontalAlignment(SwingConstants.CENTER);
      this.okButton.setText(StringValueMng.getMessage("okButton"));
      this.okButton.setPreferredSize(new Dimension(78, 20));
      this.okButton.setFont(new Font(StringValueMng.getMessage("stringFont"), Font.PLAIN, 13));
      this.okButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    return this.okButton;
  }

  /**
   * Makes Enter in the table confirm the selection. The press is consumed, which keeps JTable's
   * own Enter binding from moving the selection to the next row. The release then reads the
   * still-selected row.
   */
  final class TableKeyListener
      implements KeyListener {
    private SelectionTablePanel owner;

    TableKeyListener() {
      this.owner = SelectionTablePanel.this;
    }

    public final void keyReleased(KeyEvent keyEvent) {
      // getSelectedRow returns -1 when no row is selected, and then Enter does nothing.
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && this.owner.table.getSelectedRow() >= 0) {
        this.owner.selectedValue = this.owner.tableModel.getSlotIdAt(this.owner.table.getSelectedRow());
        this.owner.getCurrentJDialog().dispose();
      }
    }

    public final void keyTyped(KeyEvent keyEvent) {}

    public final void keyPressed(KeyEvent keyEvent) {
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        keyEvent.consume();
      }
    }
  }

  /**
   * Builds the model and table once. The header cannot be reordered, and rows are loaded after the
   * table is attached.
   */
  private JTable getTable() {
    if (this.table == null) {
      this.tableModel = new SecurityTokenTableModel(this.rows);
      this.table = new JTable(this.tableModel);

      ListSelectionModel listSelectionModel;
      JTableHeader jTableHeader;
      (listSelectionModel = this.table.getSelectionModel()).setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // The anchor and lead are placed on row 0, which sets the keyboard focus row without
      // selecting it.
      listSelectionModel.setAnchorSelectionIndex(0);
      listSelectionModel.setLeadSelectionIndex(0);
      (jTableHeader = this.table.getTableHeader()).setReorderingAllowed(false);
      this.table.setTableHeader(jTableHeader);
      this.tableModel.populateRows();
      // updateUI refreshes the table after populateRows has filled the model.
      this.table.updateUI();
    }
    this.table.addKeyListener(new TableKeyListener());
    return this.table;
  }

  /**
   * Disposes the dialog without touching selectedValue, so a caller that has not confirmed a row
   * gets null.
   */
  final class CancelButtonListener
      implements ActionListener {
    private SelectionTablePanel owner;

    CancelButtonListener() {
      this.owner = SelectionTablePanel.this;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
      this.owner.getCurrentJDialog().dispose();
    }
  }

  /**
   * With no row selected the click does nothing and the dialog stays open. Otherwise it records
   * the slot id and closes, the same as Enter in the table.
   */
  final class OkButtonListener
      implements ActionListener {
    private SelectionTablePanel owner;

    OkButtonListener() {
      this.owner = SelectionTablePanel.this;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
      if (this.owner.table.getSelectedRow() >= 0) {
        this.owner.selectedValue = this.owner.tableModel.getSlotIdAt(this.owner.table.getSelectedRow());
        this.owner.getCurrentJDialog().dispose();
      }
    }
  }

  /**
   * Returns null if the dialog closed through Cancel or without a confirmed row.
   */
  public final Long getSelectedValue() {
    return this.selectedValue;
  }

  public final void okAction() {
    new OkButtonListener();
  }
}
