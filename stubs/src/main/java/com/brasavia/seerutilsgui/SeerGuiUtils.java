// Stand-in for the maker's Swing utility library (not available): the panel, icon, menu and window helpers the program calls.
package com.brasavia.seerutilsgui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public final class SeerGuiUtils {

    private SeerGuiUtils() {}

    /** A non-opaque panel with a BorderLayout. */
    public static JPanel createPanel() {
        return createPanel(new BorderLayout());
    }

    public static JPanel createPanel(LayoutManager layout) {
        JPanel pnl = new JPanel(layout);
        pnl.setOpaque(false);
        return pnl;
    }

    /** The class-path resource icons/(name). */
    public static ImageIcon createIcon(String name) {
        return new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("icons/" + name));
    }

    public static JMenuItem createMenuItem(String text, String actionCommand, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(actionCommand);
        item.addActionListener(listener);
        return item;
    }

    /** Places the window over the center of the parent, or of the screen when there is no parent. */
    public static void centerWindow(Window window, Component parent) {
        window.setLocationRelativeTo(parent);
    }

    public static void showAndPosition(Window window, Component parent) {
        showAndPosition(window, parent, true, true);
    }

    /** Packs, places and shows the window; the flags say whether to pack and whether to center it. */
    public static void showAndPosition(Window window, Component parent, boolean pack, boolean center) {
        if (pack)
            window.pack();
        if (center)
            centerWindow(window, parent);
        window.setVisible(true);
    }

    /** Plain Swing set-up before the first window opens. */
    public static void setupGuiEnvForSeerProject() {
        System.setProperty("awt.useSystemAAFontSettings", "on");
        System.setProperty("swing.aatext", "true");
    }
}
