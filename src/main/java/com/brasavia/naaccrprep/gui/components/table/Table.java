package com.brasavia.naaccrprep.gui.components.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Customized JTable implementation.
 */
@SuppressWarnings({"JavadocMethod", "JavadocTagContinuationIndentation", "CanBeFinal", "serial"})
public class Table extends JTable {

    /**
     * Minimal constructor.
     * @param rows - default number of rows
     * @param cols - default number of columns
     */
    public Table(int rows, int cols) {
        // Builds a default model of rows by cols empty cells before initialize runs.
        super(rows, cols);

        initialize();
    }

    /**
     * No cell of this table is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Make sure the user can see the editor component.
     * Set focus on the editor component, not just the editor.
     */
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {

        super.changeSelection(row, column, toggle, extend);

        if (editCellAt(row, column)) {

            Component editor = getEditorComponent();

            editor.requestFocusInWindow();
        }
    }

    /**
     * Tracks the viewport width only while the table is narrower than its parent (or has no rows).
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // With rows present, the table stretches to the viewport only while its preferred width is
        // smaller. Wider tables keep their width so an enclosing scroll pane can scroll. This path
        // needs a parent.
        return getRowCount() == 0 ? super.getScrollableTracksViewportWidth() : getPreferredSize().width < getParent().getWidth();
    }

    /**
     * Initialize the table widget with the needed defaults.
     */
    protected void initialize() {

        // apply new headers
        JTableHeader h = this.getTableHeader();
        // The Object default renderer is fetched here, before it is replaced below, so the header
        // does not wrap CellRenderer.
        h.setDefaultRenderer(new HeaderCellRenderer(this.getDefaultRenderer(Object.class)));
        this.setTableHeader(h);

        this.setRowHeight(19);

        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.putClientProperty("terminateEditOnFocusLost", true);

        // Zero spacing leaves no gaps between cells for the grid colour to show through.
        this.setIntercellSpacing(new Dimension(0, 0));
        this.setGridColor(Color.WHITE);

        // Wraps the original default renderer, so this must come after the header setup above.
        TableCellRenderer renderer = new CellRenderer(getDefaultRenderer(Object.class));
        setDefaultRenderer(Object.class, renderer);

        this.setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        // Fixed columns keep view and model indexes aligned, which the header's sort glyph
        // comparison relies on.
        this.getTableHeader().setReorderingAllowed(false);
        this.getTableHeader().setResizingAllowed(false);

        // Clicking a header commits any active edit first.
        this.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!Table.this.isEditing())
                    return;

                Table.this.getCellEditor().stopCellEditing();
            }
        });

    }
}
