/*
 * Gives a JComboBox a flat look: a matte outline whose side widths default to one pixel, a down
 * arrow button set apart by a single left line, a popup framed on its open sides, and its own cell
 * renderer. installDefaults must run before sizing, because it records the text-field height that
 * getPreferredSize returns, so combo boxes and text fields in one row match. Default and minimum
 * sizes come from the base UI's measurements of the renderer, with fixed pixel padding added to
 * the width.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Implements a flat combo box.
 */
public class FlatComboBoxUI extends BasicComboBoxUI {
    // Border size
    private int top = 1;
    private int left = 1;
    private int bottom = 1;
    private int right = 1;
    // Preferred height, taken from a text field in installDefaults
    private int _height;

    public FlatComboBoxUI() {
    }

    /**
     * Thickness of each side of the matte outline that installDefaults applies; 0 leaves that side
     * undrawn.
     */
    public FlatComboBoxUI(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    protected JButton createArrowButton() {
        // The arrow points down and has only a one-pixel left line, which separates it from the
        // value area without doubling the combo box's own outline.
        return new FlatArrowButton(SwingConstants.SOUTH, BorderFactory.createMatteBorder(0, 1, 0, 0, GuiConstants.COLOR_COMPONENT_BORDER));
    }

    @Override
    protected BasicComboPopup createPopup() {
        BasicComboPopup p = new BasicComboPopup(comboBox);
        // No top edge, so when the popup opens below, its frame meets the combo box's bottom
        // outline without a double line.
        p.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER));
        return p;
    }

    public static ComponentUI createUI(JComponent __jc) {
        // Swing calls this reflectively for each component; the argument is not used, and each
        // call gets a new instance because instances hold per-box state such as the measured
        // height.
        return new FlatComboBoxUI();
    }

    @Override
    protected Dimension getDefaultSize() {
        // Measures a renderer given a single space at index -1, so an empty combo box still gets
        // the text-field-based cell height.
        Dimension dim = getSizeForComponent(
                new FlatComboBoxRenderer().getListCellRendererComponent(listBox, " ", -1, false, false));
        return new Dimension((int) dim.getWidth(), (int) dim.getHeight());
    }

    @Override
    public Dimension getMinimumSize(JComponent __jc) {
        Dimension dim = super.getMinimumSize(__jc);
        // Adds 10 pixels of width to the base minimum; for example, a base minimum of 80x22
        // becomes 90x22.
        return new Dimension((int) dim.getWidth() + 10, (int) dim.getHeight());
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        comboBox.setFont(GuiConstants.FONT_PRIMARY);
        // The outline uses the per-side widths from the constructor.
        comboBox.setBorder(new MatteBorder(top, left, bottom, right, GuiConstants.COLOR_COMPONENT_BORDER));
        comboBox.setRenderer(new FlatComboBoxRenderer());

        // The height comes from a text field so that combo boxes and text fields in one row line
        // up; it is measured once here, not on every layout.
        JTextField tf = UtilityFunctions.createTextField();
        _height = (int) tf.getPreferredSize().getHeight();
    }

    @Override
    public Dimension getPreferredSize(JComponent __jc) {
        // The width gets 5 extra pixels over the current items.
        Dimension dim = super.getPreferredSize(__jc);
        // The base height is discarded in favour of _height, so a 120x26 base size with a 24-pixel
        // text field gives 125x24; before installDefaults runs, _height is 0.
        return new Dimension((int) (dim.getWidth() + 5), _height);
    }

    /**
     * The flat combo box renderer
     */
    private static class FlatComboBoxRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> __list, Object __value, int __index, boolean __selected, boolean __hasFocus) {

            // When called without a list, a fresh JList with a 3-pixel left inset is used so the
            // rest of the method can set colours on it.
            if (__list == null) {
                __list = new JList<>();
                __list.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            }

            // A new DefaultListCellRenderer is built on every call, so each returned component is
            // separate from those given out earlier.
            DefaultListCellRenderer def = new DefaultListCellRenderer();
            JComponent renderer = (JComponent) def.getListCellRendererComponent(__list, __value, __index, __selected, __hasFocus);
            renderer.setBorder(BorderFactory.createEmptyBorder(2, 3, 1, 4));
            JTextField tf = UtilityFunctions.createTextField();
            // Only the height is overridden: it is the text-field height minus 2, so with a
            // 24-pixel field each row is 22 pixels tall, while the width stays the text's own
            // preferred width.
            renderer
                    .setPreferredSize(new Dimension((int) renderer.getPreferredSize().getWidth(), (int) tf.getPreferredSize().getHeight() - 2));

            // HIGHLIGHT THE SELECTION
            __list.setSelectionBackground(GuiConstants.COLOR_HIGHLIGHT);
            __list.setSelectionForeground(Color.WHITE);
            // The list's colours are set again on every call; the foreground turns white when the
            // cell reports focus.
            __list.setForeground(__hasFocus ? Color.WHITE : Color.BLACK);

            return renderer;
        }
    }
}
