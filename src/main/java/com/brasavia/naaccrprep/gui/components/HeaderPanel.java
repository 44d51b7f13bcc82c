/*
 * Builds a section header: a panel with a BorderLayout that paints no background of its own and
 * holds a single bold label pinned to its west edge.
 */
package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A transparent panel showing its text as a bold header; disabling it dims the header.
 */
public class HeaderPanel extends JPanel {

    private final JLabel _label;

    public HeaderPanel(String text) {
        super(new BorderLayout());
        setOpaque(false);
        _label = new JLabel(text);
        _label.setFont(GuiConstants.FONT_PRIMARY_BOLD);
        _label.setForeground(GuiConstants.COLOR_TITLE_INFO);
        add(_label, BorderLayout.WEST);
    }

    public String getText() {
        return _label.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // JPanel.setEnabled does not reach child components, so the label's colour is switched
        // here by hand to show the enabled state.
        _label.setForeground(enabled ? GuiConstants.COLOR_TITLE_INFO : GuiConstants.COLOR_DISABLED_HEADER);
    }
}
