/*
 * Paints split pane dividers as a flat filled bar with a dotted grip in the foreground colour,
 * centred across the divider. The colours default to shared GUI constants and can be set per
 * instance. The divider reads them from the enclosing UI each time it paints.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SplitPaneUI extends BasicSplitPaneUI {
    private Color bgColor = GuiConstants.COLOR_GRAY_230;
    private Color fgColor = GuiConstants.COLOR_COMPONENT_BORDER;

    public SplitPaneUI() {
    }

    public SplitPaneUI(Color __bgColor, Color __fgColor) {
        bgColor = __bgColor;
        fgColor = __fgColor;
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
        return new BasicSplitPaneDivider(this) {
            // Border assignments are ignored, so the divider never gets a border from the base UI
            // or callers.
            @Override
            public void setBorder(Border __b) {
            }

            @Override
            public void paint(Graphics __g) {
                Color c = __g.getColor();
                __g.setColor(bgColor);
                __g.fillRect(0, 0, getSize().width, getSize().height);
                __g.setColor(fgColor);
                // A vertical split has a horizontal divider, so the dots run along its width;
                // otherwise they run along its height.
                if (SplitPaneUI.this.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                    // Two rows of one-pixel dots 3 pixels apart, the second shifted by 2 to
                    // stagger them; for a divider 8 pixels tall, the rows sit at y=2 and y=5, and
                    // the dots stop 3 pixels short of the far end.
                    int y1 = getSize().height / 2 - 2;
                    int y2 = getSize().height / 2 + 1;
                    for (int i = 4; i < getSize().width - 3; i += 3) {
                        __g.drawLine(i, y1, i, y1);
                    }
                    for (int i = 6; i < getSize().width - 3; i += 3) {
                        __g.drawLine(i, y2, i, y2);
                    }
                } else {
                    int x1 = getSize().width / 2 - 2;
                    int x2 = getSize().width / 2 + 1;
                    for (int i = 4; i < getSize().height - 3; i += 3) {
                        __g.drawLine(x1, i, x1, i);
                    }
                    for (int i = 6; i < getSize().height - 3; i += 3) {
                        __g.drawLine(x2, i, x2, i);
                    }
                }
                // The caller's colour is restored before the base divider paints its own content
                // over the grip.
                __g.setColor(c);
                super.paint(__g);
            }
        };
    }

    /**
     * Each call returns a new instance with the default colours; the argument is not used.
     */
    public static ComponentUI createUI(JComponent __c) {
        return new SplitPaneUI();
    }
}
