package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * An icon button that asks for the user's guide, opened on the topic it refers to.
 */
public class HelpButton extends IconButton {

    private final String _reference;

    public HelpButton(ActionListener listener, JComponent parent, String reference) {
        // Every help button shares the action command "help-topic"; the listener tells them apart
        // by getReference.
        super(listener, parent, GuiConstants.ICON_HELP_BOOK_OPEN, GuiConstants.ICON_HELP_BOOK_CLOSED, "User's Guide", "help-topic");
        _reference = reference;
    }

    public String getReference() {
        return _reference;
    }
}
