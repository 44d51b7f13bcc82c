/*
 * Draws each table cell as a panel holding one label that shows the value's text, with colours
 * chosen by whether the row is selected and whether the table is enabled, and thin grid lines
 * drawn as borders. The wrapped renderer is called first on every call, so an unselected cell in
 * an enabled table keeps the background that renderer would have used.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps another renderer but always returns this panel; the delegate's component is used only for
 * its background colour.
 */
public class CellRenderer extends JPanel implements TableCellRenderer {

    /**
     * The wrapped renderer; its component's background is used only for unselected rows in an
     * enabled table.
     */
    protected TableCellRenderer _renderer;
    /**
     * One label is reused for every cell, so its font, text, colours, border and icon are all
     * reset on each call.
     */
    protected JLabel _lbl;

    public CellRenderer(TableCellRenderer renderer) {
        initialize(renderer);
    }

    private void initialize(TableCellRenderer renderer) {
        _renderer = renderer;
        _lbl = new JLabel();
        this.setLayout(new BorderLayout());
        this.add(_lbl, BorderLayout.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component result = _renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        result.setFocusable(false);
        Color c = result.getBackground();

        // A null value shows as empty text rather than the word null.
        String val = value != null ? value.toString() : "";

        _lbl.setFont(GuiConstants.FONT_PRIMARY);
        _lbl.setForeground(Color.BLACK);
        _lbl.setText(val);
        _lbl.setBorder(new EmptyBorder(0, 0, 0, 0));
        _lbl.setIcon(null);

        // Selection is tested by row, not by the isSelected flag, so every cell of a selected row
        // is highlighted; a disabled table uses grey instead.
        if (table.isRowSelected(row)) {
            if (table.isEnabled()) {
                this.setBackground(GuiConstants.COLOR_HIGHLIGHT);
                _lbl.setForeground(Color.WHITE);
            }
            else {
                this.setBackground(GuiConstants.COLOR_GRAY_244);
                _lbl.setForeground(Color.GRAY);
            }
        }
        else {
            this.setBackground(table.isEnabled() ? c : GuiConstants.COLOR_DISABLED_BACKGROUND);
            _lbl.setForeground(table.isEnabled() ? Color.BLACK : GuiConstants.COLOR_DISABLED_TEXT);
        }

        Color borderColor = GuiConstants.COLOR_TABLE_CELL_BORDER;
        Border bottom = BorderFactory.createMatteBorder(0, 0, 1, 0, borderColor);
        Border right = BorderFactory.createMatteBorder(0, 0, 0, 1, borderColor);
        Border b = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        // Every row except the last gets a 1-pixel bottom line; with 3 rows, rows 0 and 1 get it
        // and row 2 does not. All cells get a right line and 4 pixels of padding on the left and
        // right.
        if (row < table.getRowCount() - 1)
            b = BorderFactory.createCompoundBorder(bottom, b);
        b = BorderFactory.createCompoundBorder(right, b);
        this.setBorder(b);

        // The same panel is returned for every cell, so a caller must not keep it after the next
        // call.
        return this;
    }
}
