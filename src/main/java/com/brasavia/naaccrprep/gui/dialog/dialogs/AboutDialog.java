/*
 * Shows a fixed-size information dialog with the application title, version, icon and a developer
 * note containing a mail link. Only the OK button is offered, and every way of leaving, OK, Cancel
 * or the window close control, simply disposes the dialog. Activating the link asks the desktop to
 * open the system mail client, and any failure there is reported in an error message box instead
 * of being thrown.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;

public final class AboutDialog extends Dialog {

    public AboutDialog(MainFrame parent) {
        super(parent, "About " + GuiConstants.APP_TITLE, 320, 210);

        // Replaces the icon list set by the base constructor with a 16x16 info icon for this
        // window.
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_INFO, 16, 16).getImage());

        // Only OK remains, so the base pack(boolean) gives OK the initial focus.
        hideCancelButton();

        JLabel icon = new JLabel();
        icon.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_APP, 96, 96));
        icon.setBorder(new EmptyBorder(0, 8, 0, 0));

        JLabel title = UtilityFunctions.createLabel(GuiConstants.APP_TITLE);
        title.setFont(UtilityFunctions.getFont("segoeui", Font.BOLD, 30F));
        title.setForeground(new Color(48, 159, 230));
        // The 38-pixel top gap moves the title down within the upper gradient area, level with the
        // taller icon beside it.
        title.setBorder(BorderFactory.createEmptyBorder(38, 4, 0, 0));

        JLabel version = UtilityFunctions.createLabel("Version " + GuiConstants.APP_VERSION);
        version.setFont(UtilityFunctions.getFont("segoeui", Font.BOLD, 14F));
        version.setForeground(new Color(249, 161, 0));
        version.setBorder(BorderFactory.createEmptyBorder(0, 6, 2, 0));

        JEditorPane email = new JEditorPane("text/html",
                "<html><body style=\"font-size:9px; font-family: 'Helvetica Neue', Arial, 'Segoe UI', Frutiger, 'Frutiger Linotype', 'Dejavu Sans', sans-serif; margin:0\">Developed by Sample Vendor Corp.<br><br>Technical Support: " +
                        "<a href=\"mailto:support@vendor.example\">NAACCR Prep Support</a></body></html>");
        email.setEditable(false);
        email.setOpaque(false);
        email.setBorder(BorderFactory.createEmptyBorder(2, 6, 4, 0));
        // Only ACTIVATED events act, so hovering over the link does nothing. getDescription
        // returns the href text, which becomes the mailto URI handed to the desktop.
        email.addHyperlinkListener(event -> {
            if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    Desktop.getDesktop().mail(new URI(event.getDescription()));
                }
                catch (Exception ex) {
                    // Some exceptions carry no message, so a fixed text keeps the dialog from
                    // showing "null".
                    String excMsg = ex.getMessage() == null ? "Null reference" : ex.getMessage();
                    UtilityFunctions.showMessageDialog(parent, "Error opening the email application.  See the following message for details:\n\n" + excMsg,
                            GuiConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel tvPnl = SeerGuiUtils.createPanel(new BorderLayout());
        tvPnl.add(title, BorderLayout.NORTH);
        tvPnl.add(version, BorderLayout.CENTER);

        JPanel pnl = new JPanel() {

            @SuppressWarnings("SameParameterValue")
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2d = (Graphics2D) g;
                // The gradient runs from blue-gray at the top to white 75 pixels above the bottom;
                // below that band the white background set on the panel shows, so the mail text
                // sits on plain white.
                GradientPaint gp = new GradientPaint(0, 0, new Color(203, 210, 220), 0, getHeight() - 75, new Color(255, 255, 255));
                g2d.setPaint(gp);
                g2d.fillRect(0, 0, getWidth(), getHeight() - 75);
            }
        };

        pnl.setBorder(BorderFactory.createEmptyBorder(0, 5, 6, 2));
        pnl.setOpaque(true);
        pnl.setBackground(Color.WHITE);
        pnl.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        // Row 0: the title and version block takes its natural width in column 0.
        pnl.add(tvPnl, c);
        c.gridx = 1;
        // Column 1 gets all spare width and the icon is anchored south-east in it, so the icon
        // sits against the right edge, level with the bottom of the title block.
        c.weightx = 1;
        c.anchor = GridBagConstraints.SOUTHEAST;
        pnl.add(icon, c);
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.SOUTHWEST;
        // Row 1: the mail text spans both columns beneath the title and icon.
        pnl.add(email, c);

        add(pnl, BorderLayout.CENTER);

        // Not resizable, so the packed size from the 320x210 content stays fixed.
        pack(false);
    }

    @Override
    protected void eventCancelClick() {
        dispose();
    }

    @Override
    protected void eventOKClick() {
        dispose();
    }

    @Override
    protected void eventWindowClosing() {
        dispose();
    }
}
