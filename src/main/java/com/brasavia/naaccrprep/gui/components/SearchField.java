package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;

/**
 * A text field that shows a grey hint while it is empty; the hint is painted only and never part of the text.
 */
public class SearchField extends JTextField {

    private final String _hint;

    public SearchField(String hint) {
        _hint = hint;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // This is painted after super, so the hint lies over the empty field. It shows while the
        // field has focus too.
        if (getText().isEmpty()) {
            Insets insets = getInsets();
            g.setColor(GuiConstants.COLOR_GRAY_176);
            g.setFont(getFont());
            // drawString takes the baseline, so adding the ascent puts the top of the hint at the
            // inset, 2 pixels in from the left.
            g.drawString(_hint, insets.left + 2, insets.top + g.getFontMetrics().getAscent());
        }
    }
}
