/*
 * Gives scroll bars a flat look: square arrow buttons with no border, a light two-tone track and a
 * plain filled thumb. When the base UI asks for the decrease and increase buttons, each one is
 * pointed using the bar's orientation and, for horizontal bars, its component orientation. One
 * shared helper then sizes both buttons.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A flat scroll bar UI.
 */
public final class FlatScrollBarUI extends BasicScrollBarUI {
    /**
     * Thumb fill colour, followed by the track's fill and outline colours in that order.
     */
    private final Color _thumbColor = new Color(205, 205, 210);
    private final Color _trackColor1 = new Color(240, 242, 245);
    private final Color _trackColor2 = new Color(250, 252, 255);

    /**
     * Creates a new button.
     *
     * @param __direction the direction of the arrow
     * @return the new button.
     */
    private JButton createButton(int __direction) {
        FlatArrowButton btn = new FlatArrowButton(__direction, BorderFactory.createEmptyBorder());

        // The button is made square, with its own preferred width as the side. Preferred, minimum
        // and maximum sizes are all pinned, so layouts cannot stretch it along the bar.
        int w = btn.getPreferredSize().width;
        btn.setPreferredSize(new Dimension(w, w));
        btn.setMinimumSize(new Dimension(w, w));
        btn.setMaximumSize(new Dimension(w, w));
        return btn;
    }

    @Override
    protected JButton createDecreaseButton(int __orientation) {
        // Vertical bars keep NORTH; horizontal bars point toward the start of the reading
        // direction, WEST for left-to-right and EAST for right-to-left.
        int direction = SwingConstants.NORTH;

        if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
            // LEFT TO RIGHT WINDOW
            if (scrollbar.getComponentOrientation().isLeftToRight()) {
                direction = SwingConstants.WEST;
            } else {
                direction = SwingConstants.EAST;
            }
        }

        return createButton(direction);
    }

    @Override
    protected JButton createIncreaseButton(int __orientation) {
        // Mirror of the decrease button: SOUTH when vertical, otherwise toward the end of the
        // reading direction.
        int direction = SwingConstants.SOUTH;

        if (scrollbar.getOrientation() == JScrollBar.HORIZONTAL) {
            // LEFT TO RIGHT WINDOW
            if (scrollbar.getComponentOrientation().isLeftToRight()) {
                direction = SwingConstants.EAST;
            } else {
                direction = SwingConstants.WEST;
            }
        }

        return createButton(direction);
    }

    /**
     * Creates the UI for the given component.
     *
     * @param __c the component
     * @return the UI for the component
     */
    public static ComponentUI createUI(JComponent __c) {
        return new FlatScrollBarUI();
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle __r) {
        // Nothing is drawn for an empty thumb or a disabled bar, so only the track shows.
        if (__r.isEmpty() || !scrollbar.isEnabled())
            return;
        int w = __r.width;
        int h = __r.height;
        // Drawing is done relative to the thumb's corner, and the translation is undone afterwards
        // so later painting keeps the original origin; a 12x40 thumb fills a 10x38 area starting
        // at (1,1), leaving a one-pixel margin all round.
        g.translate(__r.x, __r.y);
        g.setColor(_thumbColor);
        g.fillRect(1, 1, w - 2, h - 2);
        g.translate(-__r.x, -__r.y);
    }

    @Override
    protected void paintTrack(Graphics graphics, JComponent component, Rectangle __r) {
        // Fills the whole track, then draws a one-pixel outline just inside its bounds in the
        // lighter colour; the -1 keeps the right and bottom edges within the rectangle.
        graphics.setColor(_trackColor1);
        graphics.fillRect(__r.x, __r.y, __r.width, __r.height);
        graphics.setColor(_trackColor2);
        graphics.drawRect(__r.x, __r.y, __r.width - 1, __r.height - 1);
    }
}
