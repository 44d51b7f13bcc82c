package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A small flat icon-only button for the tab bar; it takes the background of the bar it sits on.
 */
public class IconButton extends JButton {

    public IconButton(ActionListener listener, JComponent parent, String icon, String disabledIcon, String tooltip, String actionCommand) {
        setIcon(UtilityFunctions.createScaledIcon(icon, 16, 16));
        setDisabledIcon(UtilityFunctions.createScaledIcon(disabledIcon, 16, 16));
        setToolTipText(tooltip);
        setActionCommand(actionCommand);
        addActionListener(listener);
        // The bar's background is copied once; a later change to the bar's colour is not followed.
        setBackground(parent.getBackground());
        // Not focusable, so clicking it leaves the keyboard focus where it was.
        setFocusable(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setRolloverEnabled(true);
        // 22 by 22 leaves 3 pixels on each side of the 16-pixel icon.
        setPreferredSize(new Dimension(22, 22));
    }
}
