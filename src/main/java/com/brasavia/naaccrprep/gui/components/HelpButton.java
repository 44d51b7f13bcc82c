package com.brasavia.naaccrprep.gui.components;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * An icon button that asks for the user's guide, opened on the topic it refers to.
 */
public class HelpButton extends IconButton {

    private final String _reference;

    public HelpButton(ActionListener listener, JComponent parent, String reference) {
        super(listener, parent, "help-book-open.png", "help-book-closed.png", "User's Guide", "help-topic");
        _reference = reference;
    }

    public String getReference() {
        return _reference;
    }
}
