/*
 * Paints an arrow button flat: a solid fill shaded by press and hover state, an optional border
 * and a centred triangle. A mouse listener keeps the rollover flag that paint reads, and
 * FlatButtonUI is installed as its UI.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Custom UI for the Flat JArrowButton. Minor tweaks added.
 */
public class FlatArrowButton extends BasicArrowButton {

    /**
     * Set by mouse entry and exit and read by paint to choose the hover shade.
     */
    private boolean _isRollover = false;

    /**
     * Constructor
     * @param direction direction of the arrow
     * @param border border of the button
     */
    public FlatArrowButton(int direction, Border border) {
        super(direction);
        setUI(new FlatButtonUI());
        setBorder(border);
        setName("arrowButton");

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                _isRollover = true;
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                _isRollover = false;
            }

        });
    }

    /**
     * Paint the component
     * @param g Graphics parameter
     */
    @Override
    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;
        Color origColor = g.getColor();
        boolean isEnabled = isEnabled();
        boolean isPressed = getModel().isPressed();

        // Pressed darkens each channel to 90% and hover to 95%, truncated: a channel of 200
        // becomes 180 pressed, 190 hovered.
        if (isPressed) {
            Color c = getBackground();
            int rd = (int) (c.getRed() * 100 * 0.9 / 100);
            int gr = (int) (c.getGreen() * 100 * 0.9 / 100);
            int bl = (int) (c.getBlue() * 100 * 0.9 / 100);
            g.setColor(new Color(rd, gr, bl));
        } else if (_isRollover) {
            Color c = getBackground();
            int rd = (int) (c.getRed() * 100 * 0.95 / 100);
            int gr = (int) (c.getGreen() * 100 * 0.95 / 100);
            int bl = (int) (c.getBlue() * 100 * 0.95 / 100);
            g.setColor(new Color(rd, gr, bl));
        } else {
            g.setColor(getBackground());
        }
        g.fillRect(0, 0, w, h);

        // Borders that are UIResource instances are not painted here.
        if (getBorder() != null && !(getBorder() instanceof UIResource)) {
            paintBorder(g);
        }
        // Below 5 pixels in either dimension no arrow is drawn.
        if (h < 5 || w < 5) {
            g.setColor(Color.BLACK);
            return;
        }

        g.translate(1, 1);
        // The arrow is a third of the smaller inner dimension, at least 2: a button 16 high and 20
        // wide gives min(4, 5) = 4, centred and shifted 1 pixel by the translation.
        int size = Math.min((h - 4) / 3, (w - 4) / 3);
        size = Math.max(size, 2);
        paintTriangle(g, (w - size) / 2, (h - size) / 2, size, direction, isEnabled);
        g.translate(-1, -1);
        g.setColor(origColor);
    }
}
