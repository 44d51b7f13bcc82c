/*
 * Paints an antialiased rounded outline on a copy of the Graphics, disposed afterwards, so the
 * caller's colour and rendering hints are left as they were; the insets are half the arc on every
 * side.
 */
package com.brasavia.naaccrprep.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A rounded outline of one colour; its insets keep the content off the line.
 */
public class RoundBorder extends AbstractBorder {

    private final Color _color;
    private final int _arc;

    public RoundBorder(Color color, int arc) {
        _color = color;
        _arc = arc;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(_color);
        // Width and height are reduced by one because drawRoundRect covers one pixel more than its
        // arguments, so a 100 by 30 area is outlined at 99 by 29 and its right and bottom edges
        // stay inside.
        g2.drawRoundRect(x, y, width - 1, height - 1, _arc, _arc);
        g2.dispose();
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Integer division, so an arc of 15 gives insets of 7.
        int inset = _arc / 2;
        return new Insets(inset, inset, inset, inset);
    }
}
