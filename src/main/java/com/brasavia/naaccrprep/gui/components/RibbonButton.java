/*
 * Configures a plain JButton once, in its constructor: text and icons come from the arguments, the
 * icons are loaded through SeerGuiUtils, and the size is fixed at the given width by 64 pixels.
 */
package com.brasavia.naaccrprep.gui.components;

import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A flat, tall ribbon button of a fixed width: its icon above its text, the disabled icon while disabled.
 */
public class RibbonButton extends JButton {

    public RibbonButton(String icon, String disabledIcon, String htmlText, String actionCommand, ActionListener listener, int width) {
        super(htmlText, SeerGuiUtils.createIcon(icon));
        setDisabledIcon(SeerGuiUtils.createIcon(disabledIcon));
        setActionCommand(actionCommand);
        addActionListener(listener);
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setFocusPainted(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setRolloverEnabled(true);
        setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        // Giving preferred, minimum and maximum the same size stops layouts such as BoxLayout from
        // stretching or squeezing the button, so every ribbon button keeps the same footprint.
        Dimension size = new Dimension(width, 64);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }
}
