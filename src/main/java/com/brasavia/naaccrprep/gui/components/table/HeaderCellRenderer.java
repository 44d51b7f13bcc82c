package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * A <code>TableCellRenderer</code> container that sets and manages
 * header attributes through a delegating renderer.
 */
@SuppressWarnings({"JavadocMethod", "JavadocTagContinuationIndentation", "CanBeFinal"})
public class HeaderCellRenderer extends JPanel implements TableCellRenderer {

    // a delegate rendering component
    private TableCellRenderer render;

    // One instance paints every header cell, so each call has to set every label attribute it
    // relies on rather than keep state from the previous column.
    private JLabel title;
    private JLabel   glyph;
    private Icon     asc, desc, ascDis, descDis;
    private Border border;

    /**
     * Class constructor, accepts the delegate component.
     * @param r the delegate <code>TableCellRenderer</code>
     */
    public HeaderCellRenderer(TableCellRenderer         r) {
        super();
        initialize(r);
    }

    //*******************************************************************************

    /************************************************
     * Implement the <code>TableCellRenderer</code> interface.
     ************************************************/

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // get delegate component and calls its functions 
        Component result = render.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // remove focusable from headers
        result.setFocusable(false);

        // sort icon in header cells; without a sorter or a sort key no cell gets one
        if (table.getRowSorter() != null && table.getRowSorter().getSortKeys().size() > 0) {

            // Only the first (primary) sort key gets a glyph; secondary keys show none.
            int sort = table.getRowSorter().getSortKeys().get(0).getColumn();
            SortOrder order = table.getRowSorter().getSortKeys().get(0).getSortOrder();

            // This compares the view column with the sort key's model column, which holds only
            // while headers cannot be reordered. Disabled tables get the grey glyph variants
            // to match the dimmed title.
            if (column == sort) {
                if (order == SortOrder.ASCENDING)
                    glyph.setIcon(table.isEnabled() ? asc : ascDis);
                else if (order == SortOrder.DESCENDING)
                    glyph.setIcon(table.isEnabled() ? desc : descDis);
            } else {
                // Revalidate so the EAST slot collapses and the title gets the freed width.
                glyph.setIcon(null);
                glyph.revalidate();
            }

        } else {
            glyph.setIcon(null);
            glyph.revalidate();
        }

        // set the name of the header
        title.setText((value != null) ? value.toString() : "");

        // set background of the header panel
        setBackground(GuiConstants.COLOR_GRAY_244);

        // baseline the title
        setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, 4, 2, 4)));
        title.setFont(GuiConstants.FONT_PRIMARY);
        title.setForeground(table.isEnabled() ? Color.DARK_GRAY : GuiConstants.COLOR_DISABLED_LABEL);

        // The panel, not the delegate's component, is what the header paints.
        return this;
    }

    /**
     * Initialize the container.
     * @param r the delegate <code>TableCellRenderer</code>
     */
    private void initialize(TableCellRenderer r) {

        // The delegate is used on every render call, so it must be non-null.
        render = r;

        // 1px bottom and right border, 4px padding on top and 1px on right
        border = BorderFactory.createMatteBorder(0, 0, 1, 1, GuiConstants.COLOR_GRAY_192);
        // The outer line is 1px bottom and right. Each call adds a 0,4,2,4 pad inside, giving
        // total insets of top 4, left 4, bottom 1+2=3 and right 1+1+4=6.
        border = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(4, 0, 0, 1));

        title = new JLabel();
        asc = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_ASC);
        desc = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_DESC);
        ascDis = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_ASC_DISABLED);
        descDis = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_DESC_DISABLED);

        glyph = new JLabel();

        setLayout(new BorderLayout());
        add(title, BorderLayout.CENTER);
        add(glyph, BorderLayout.EAST);
    }

    /**
     * Paint a vertical gradient over the component's background.
     * @param g the <code>Graphics</code> object to paint on
     */
    @Override
    public void paintComponent(Graphics g) {

        // The gradient below fills the whole bounds, so the background set per call is painted
        // over. The labels paint afterwards on top of it.
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;

        // beautify the appearance with a gradient
        GradientPaint gp = new GradientPaint(0, 0, new Color(255, 255, 255), 0, getHeight(), new Color(234, 237, 241));

        // fill in the gradient
        g2d.setPaint(gp);
        // White at the top blends to (234,237,241) at the bottom. It is rebuilt on each paint
        // because the height may change.
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }
}
