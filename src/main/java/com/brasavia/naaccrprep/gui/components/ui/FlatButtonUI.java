package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * Button UI for flattened buttons. This implementation offers mouseover and click effects and
 * works well with HTML text. Use for menu items and buttons that need a "flat" look.
 */
public class FlatButtonUI extends BasicButtonUI {

    /**
     * A null bg means the colour is chosen from the button text in installDefaults.
     */
    private Color bg = null;
    private Color bgDisabled = null;
    private Color border = GuiConstants.COLOR_COMPONENT_BORDER;
    private boolean bgOverride = false;
    private GroupBorder.Sides sides = GroupBorder.DEFAULT_BORDER;

    /**
     * Default constructor.
     */
    public FlatButtonUI() {
        super();
    }

    /**
     * Constructor; accepts an enabled background color.
     * @param bg a custom button background color
     */
    public FlatButtonUI(Color bg) {
        this.bg = bg;
        // The border is one shade darker than bg, so bg must be non-null.
        border = bg.darker();
        bgOverride = true;
    }

    /**
     * Constructor; accepts an enabled background color and sides to draw.
     * @param bg a custom button background color
     * @param s the sides of the component to draw
     */
    public FlatButtonUI(Color bg, GroupBorder.Sides s) {
        this.bg = bg;
        border = bg.darker();
        sides = s;
        bgOverride = true;
    }

    /**
     * Constructor; accepts enabled/disabled background color.
     * @param bg a custom button background color
     * @param bgDisabled a custom disabled button background color
     */
    public FlatButtonUI(Color bg, Color bgDisabled) {
        this.bg = bg;
        this.bgDisabled = bgDisabled;
        border = bg.darker();
        bgOverride = true;
    }

    /**
     * Constructor; accepts enabled/disabled background color and sides to draw.
     * @param bg a custom button background color
     * @param bgDisabled a custom disabled button background color
     * @param s the sides of the component to draw
     */
    public FlatButtonUI(Color bg, Color bgDisabled, GroupBorder.Sides s) {
        this.bg = bg;
        this.bgDisabled = bgDisabled;
        border = bg.darker();
        sides = s;
        bgOverride = true;
    }

    /**
     * Method which creates the UI.
     * Note: this method is called by reflection. Do not change its name.
     * @param c the component
     * @return the component UI
     */
    // required method to get the object to set UI
    public static ComponentUI createUI(JComponent c) {
        // Each call returns a new instance because bg is stored per UI once it is chosen.
        return new FlatButtonUI();
    }

    /**
     * Set the UI defaults
     * @param b the button to initialize with the defaults
     */
    @Override
    protected void installDefaults(AbstractButton b) {
        if (b != null) {

            // Lower-cased so that "OK", "Open" and "Yes" also match below.
            String text = UtilityFunctions.isNullOrEmpty(b.getText()) ? "" : b.getText().toLowerCase();

            // Buttons with no text and no custom bg stay non-opaque and get no background or
            // border from this UI.
            b.setOpaque(bgOverride || text.length() > 0);
            b.setFont(GuiConstants.FONT_PRIMARY);

            // baseline colors
            if (b.isOpaque()) {
                // bg is picked only once. Installing again on this UI keeps the first choice even
                // if the text has changed.
                if (bg == null) {
                    boolean okOpenYes = "ok".equals(text) || "open".equals(text) || "yes".equals(text);
                    bg = okOpenYes ? GuiConstants.COLOR_BTN_BLUE : GuiConstants.COLOR_GRAY_225;
                    border = okOpenYes ? bg.darker() : border;
                    b.setForeground(okOpenYes ? Color.WHITE : GuiConstants.COLOR_GRAY_070);
                }

                // A "..." button gets 2px side padding instead of 14.
                int lr = "...".equals(text) ? 2 : 14;

                b.setBackground(bg);
                b.setBorder(BorderFactory.createCompoundBorder(GroupBorder.getBorder(border, sides), BorderFactory.createEmptyBorder(2, lr, 2, lr)));

            }

            super.installDefaults(b);
        }
    }

    /**
     * Install the UI settings
     * @param c the button to initialize with the UI
     */
    @Override
    public void installUI(JComponent c) {
        // Installs the parts directly instead of calling super.installUI. The BasicHTML renderer
        // it sets is the "html" client property that paint reads.
        installDefaults((AbstractButton) c);
        installListeners((AbstractButton) c);
        installKeyboardActions((AbstractButton) c);
        BasicHTML.updateRenderer(c, ((AbstractButton) c).getText());
    }

    /**
     * These shared rectangles hold the last layout of any button, so layout and paint must run on
     * the event thread and read them only within one paint.
     */
    private static final Rectangle viewRect = new Rectangle();
    private static final Rectangle textRect = new Rectangle();
    private static final Rectangle iconRect = new Rectangle();

    private String layout(AbstractButton b, FontMetrics fm, int width, int height) {
        Insets i = b.getInsets();
        viewRect.x = i.left;
        viewRect.y = i.top;
        // For example, a width of 100 with left and right insets of 3 gives a view width of 94.
        viewRect.width = width - (i.right + viewRect.x);
        viewRect.height = height - (i.bottom + viewRect.y);
        textRect.x = textRect.y = textRect.width = textRect.height = 0;
        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

        // layout the text and icon
        return SwingUtilities.layoutCompoundLabel(b, fm, b.getText(), b.getIcon(), b.getVerticalAlignment(), b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect, iconRect, textRect,
                b.getText() == null ? 0 : b.getIconTextGap());
    }

    /**
     * Implement the custom rendering details for the composed states.
     * @param g the <code>Graphics</code> object to protect
     * @param c the component on which we're drawing
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        String text = layout(b, b.getFontMetrics(b.getFont()), b.getWidth(), b.getHeight());
        // Resetting the shift offset keeps the text from moving when the button is pressed.
        clearTextShiftOffset();

        // Paint background
        if (b.isOpaque()) {
            Color col;
            Color orig = g.getColor();

            // pick the background for the disabled, pressed, rollover or normal state
            if (!model.isEnabled())
                g.setColor(bgDisabled == null ? GuiConstants.COLOR_GRAY_240 : bgDisabled);

            else if (b.getModel().isPressed() && b.isRolloverEnabled()) {
                // Without a custom bg, the pressed and rollover states keep the current graphics
                // colour (multiplier 1.0). With one, a press shows 80%, so 200 becomes 160. The
                // press shade appears only when rollover is enabled.
                col = (bg != null) ? bg : orig;
                double multiplier = (bg != null) ? 0.8 : 1.0;
                int rd = (int) (col.getRed() * 100 * multiplier / 100);
                int gr = (int) (col.getGreen() * 100 * multiplier / 100);
                int bl = (int) (col.getBlue() * 100 * multiplier / 100);
                g.setColor(new Color(rd, gr, bl));
            } else if (b.getModel().isRollover()) {
                // A rollover shows 90% of bg, so 200 becomes 180.
                col = (bg != null) ? bg : orig;
                double multiplier = (bg != null) ? 0.9 : 1.0;
                int rd = (int) (col.getRed() * 100 * multiplier / 100);
                int gr = (int) (col.getGreen() * 100 * multiplier / 100);
                int bl = (int) (col.getBlue() * 100 * multiplier / 100);
                g.setColor(new Color(rd, gr, bl));
            } else
                g.setColor((bg != null) ? bg : orig);

            // apply the background
            g.fillRect(0, 0, b.getWidth(), b.getHeight());

            // Disabled buttons use the standard border colour even when a custom one is set.
            if (!model.isEnabled())
                g.setColor(GuiConstants.COLOR_COMPONENT_BORDER);
            else
                g.setColor(border);

            // draw the configured edges of the button
            if (sides.contains("T"))
                g.drawLine(0, 0, b.getWidth() - 1, 0);

            // Edges are drawn at width-1 and height-1 so they stay inside the bounds.
            if (sides.contains("L"))
                g.drawLine(0, 0, 0, b.getHeight() - 1);

            if (sides.contains("R"))
                g.drawLine(b.getWidth() - 1, 0, b.getWidth() - 1, b.getHeight() - 1);

            if (sides.contains("B"))
                g.drawLine(0, b.getHeight() - 1, b.getWidth() - 1, b.getHeight() - 1);

            g.setColor(orig);
        }

        // simulate a "pressed" button
        if (model.isArmed() && model.isPressed()) {
            // Drawn after the background so the pressed effect lies on top of it.
            paintButtonPressed(g, b);
        }

        // draw the icon, if there is one
        if (b.getIcon() != null) {
            paintIcon(g, c, iconRect);
        }

        // draw the text/html of the button if it exists
        if ((text != null) && !text.equals("")) {

            // HTML text is drawn by the view that BasicHTML stored; plain text goes through
            // paintText.
            View v = (View) c.getClientProperty("html");
            if (v != null) {
                v.paint(g, textRect);
            } else {
                paintText(g, b, textRect, text);
            }
        }

        // draw dotted line when component has focus
        if (b.isFocusPainted() && b.hasFocus()) {
            paintFocus(g, b, viewRect, textRect, iconRect);
        }
    }

    /**
     * Paint the "focused" line.
     * @param g the <code>Graphics</code> object to protect
     * @param b the <code>AbstractButton</code> to examine for the FocusPainted property
     * @param viewRect the rectangle to clip the UI to
     * @param textRect the rectangle to clip the UI text to
     * @param iconRect the rectangle to clip the UI icon to
     */
    @Override
    public void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        int width = b.getWidth();
        int height = b.getHeight();

        // override the color
        g.setColor(b.getForeground());

        // The dashed rectangle moves in 1px on each side that has an edge line, so it does not
        // overdraw it. With all sides on an 80x24 button, it is 78x22 at (1,1).
        int x = sides.contains("L") ? 1 : 0;
        int y = sides.contains("T") ? 1 : 0;
        int w = sides.contains("R") ? 1 : 0;
        int h = sides.contains("B") ? 1 : 0;

        BasicGraphicsUtils.drawDashedRect(g, x, y, width - x - w, height - y - h);
    }

    /**
     * Paint the text string, including HTML.
     * This calls the usual paint then adjusts to draw the mnemonic accordingly
     * @param g the <code>Graphics</code> object to protect
     * @param c the component on which we're drawing
     * @param txtRec the rectangle to clip the UI text to
     * @param text the label text
     */
    @Override
    public void paintText(Graphics g, JComponent c, Rectangle txtRec, String text) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        FontMetrics fm = c.getFontMetrics(c.getFont());
        int mnemonicIndex = b.getDisplayedMnemonicIndex();

        // draw the text of the button
        if (model.isEnabled()) {
            // Enabled text takes the button's foreground colour; the draw below paints it once.
            g.setColor(b.getForeground());
        } else {
            // Disabled text takes the look and feel's disabled colour, which the draw below uses.
            g.setColor(UIManager.getColor("Button.disabledForeground"));
        }

        // turn on AA for font drawing
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The baseline is the text top plus the ascent. A mnemonic index of -1 draws no underline.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, mnemonicIndex, txtRec.x + getTextShiftOffset(), txtRec.y + fm.getAscent() + getTextShiftOffset());
    }

}
