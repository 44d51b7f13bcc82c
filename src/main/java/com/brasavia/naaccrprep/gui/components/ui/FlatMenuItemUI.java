/*
 * Paints menu items as the basic UI does, then outlines a selected or armed item with a one-pixel
 * rectangle in the tool-border colour.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

public class FlatMenuItemUI extends BasicMenuItemUI {
    /**
     * Creates the menu item UI.
     *
     * @param __c the component
     * @return the UI for the component
     */
    public static ComponentUI createUI(JComponent __c) {
        return new FlatMenuItemUI();
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Calls paint directly, not super.update, which skips the opaque background fill done by
        // ComponentUI.update; the outline ends at w-1 and h-1 because drawRect covers width+1 by
        // height+1 pixels.
        super.paint(g, c);

        JMenuItem mi = (JMenuItem) c;
        if (mi.isSelected() || mi.isArmed()) {
            g.setColor(GuiConstants.COLOR_TOOL_BORDER);
            int w = mi.getWidth();
            int h = mi.getHeight();
            g.drawRect(0, 0, w - 1, h - 1);
        }
    }
}
