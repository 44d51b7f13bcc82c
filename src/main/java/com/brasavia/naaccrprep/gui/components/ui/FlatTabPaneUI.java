/*
 * Paints tabbed panes flat: tabs sit apart with small gaps, the selected and rollover tabs get
 * their own backgrounds and outlines, and one baseline runs along the tab row with an opening
 * under the selected tab. The custom layout shifts tab rectangles after the base calculation, and
 * installDefaults replaces the base insets. Because the painting depends on the rollover index,
 * setRolloverTab repaints the tabs whose highlight changed.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Flat highlighter tab pane UI.
 */
public final class FlatTabPaneUI extends BasicTabbedPaneUI {
    /**
     * Background and outline colours for the selected tab and for the tab under the mouse; the
     * selected outline colour is also used for the baseline.
     */
    private Color _selBg = GuiConstants.COLOR_GRAY_230;
    private Color _selBrd = GuiConstants.COLOR_COMPONENT_BORDER;
    private Color _rolBg = GuiConstants.COLOR_GRAY_240;
    private Color _rolBrd = GuiConstants.COLOR_GRAY_210;
    /**
     * Left indent of the tab area in pixels, applied in installDefaults.
     */
    private int _leftInset = 12;

    /**
     * Creates a new layout manager for our tabbed pane.
     *
     * @return the layout manager
     */
    @Override
    protected LayoutManager createLayoutManager() {
        return new TabbedPaneLayout() {
            @Override
            protected void calculateTabRects(int __tabPlacement, int __tabCount) {
                int spaceBetweenTabs = 4;
                int horizontalTabOffset = 0;

                // The base layout runs first; each tab is then moved right by its index times 4
                // pixels, leaving a 4-pixel gap between neighbours, so the fourth tab (index 3)
                // moves 12 pixels.
                super.calculateTabRects(__tabPlacement, __tabCount);
                // spread the tabs apart horizontally
                for (int i = 0; i < rects.length; i++) {
                    rects[i].x += (i * spaceBetweenTabs + horizontalTabOffset);
                }
            }
        };
    }

    /**
     * Creates the UI for the given component.
     *
     * @param __c the component
     * @return the UI for the component
     */
    public static ComponentUI createUI(JComponent __c) {
        return new FlatTabPaneUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Replaces the insets super just set: 3 and 8 pixels of padding inside each tab, the tab
        // row indented by _leftInset, selectedTabPadInsets with only a 4-pixel bottom value, and
        // no inset around the content.
        tabInsets = new Insets(3, 8, 3, 8);
        tabAreaInsets = new Insets(0, _leftInset, 0, 0);
        selectedTabPadInsets = new Insets(0, 0, 4, 0);
        contentBorderInsets = new Insets(0, 0, 0, 0);
    }

    @Override
    protected void paintTabBackground(Graphics __g, int __tabPlacement, int __tabIndex, int __x, int __y, int __w, int __h, boolean __isSelected) {
        // The selected check comes first, so hovering the selected tab does not change its colour;
        // all other tabs that are not under the mouse are white.
        if (__isSelected) {
            // SELECTED BACKGROUND
            __g.setColor(_selBg);
            __g.fillRect(__x, __y, __w, __h);
        } else {
            if (__tabIndex == getRolloverTab()) {
                // ROLLOVER EFFECT BACKGROUND
                __g.setColor(_rolBg);
                __g.fillRect(__x, __y, __w, __h);
            } else {
                // PLAIN BACKGROUND
                __g.setColor(Color.WHITE);
                __g.fillRect(__x, __y, __w, __h);
            }
        }
    }

    @Override
    protected void paintTabBorder(Graphics __g, int __tabPlacement, int __tabIndex, int __x, int __y, int __w, int __h, boolean __isSelected) {
        __g.setColor(_selBrd);

        // The clip is widened by 4000 pixels on each side horizontally so the baseline segments
        // below can run past the tab's own bounds; the original clip is restored right after.
        Shape clip = __g.getClip();
        Shape beyondClip = new Rectangle(clip.getBounds().x - 4000, clip.getBounds().y, clip.getBounds().width + 8000, clip.getBounds().height);
        __g.setClip(beyondClip);

        // From each tab edge, a line runs 4000 pixels outward along the side facing the content,
        // so the tabs together form one line across the pane except under the tabs themselves.
        if (__tabPlacement == BOTTOM) {
            __g.drawLine(__x, __y, __x - 4000, __y);
            __g.drawLine(__x + __w, __y, __x + __w + 4000, __y);
        } else if (__tabPlacement == TOP) {
            __g.drawLine(__x, __y + __h - 1, __x - 4000, __y + __h - 1);
            __g.drawLine(__x + __w, __y + __h - 1, __x + __w + 4000, __y + __h - 1);
        } else if (__tabPlacement == LEFT) {
            __g.drawLine(__x + __w - 1, __y, __x + __w - 1, __y - 4000);
            __g.drawLine(__x + __w - 1, __y + __h, __x + __w - 1, __y + __h + 4000);
        } else if (__tabPlacement == RIGHT) {
            __g.drawLine(__x, __y, __x, __y - 4000);
            __g.drawLine(__x, __y + __h, __x, __y + __h + 4000);
        }
        __g.setClip(clip);

        // c stays null for a tab that is neither selected nor under the mouse, and such a tab gets
        // no outline.
        Color c = null;
        if (__isSelected) {
            // SELECTED BORDER
            c = _selBrd;
        } else {
            if (__tabIndex == getRolloverTab()) {
                // ROLLOVER EFFECT BORDER
                c = _rolBrd;
            }
        }

        if (c != null) {
            __g.setColor(c);
            // The outline skips the side facing the content: with TOP placement, the top, right
            // and left edges are drawn and the bottom is left open.
            if (__tabPlacement != BOTTOM)
                __g.drawLine(__x, __y, __x + __w - 1, __y);
            if (__tabPlacement != TOP)
                __g.drawLine(__x, __y + __h - 1, __x + __w - 1, __y + __h - 1);
            if (__tabPlacement != LEFT)
                __g.drawLine(__x + __w - 1, __y, __x + __w - 1, __y + __h - 1);
            if (__tabPlacement != RIGHT)
                __g.drawLine(__x, __y, __x, __y + __h - 1);
        }

        // Unselected tabs close their content-facing edge in the baseline colour, so the line is
        // unbroken except beneath the selected tab, which stays open toward its content.
        if (!__isSelected) {
            __g.setColor(_selBrd);
            if (__tabPlacement == BOTTOM) {
                __g.drawLine(__x, __y, __x + __w - 1, __y);
            } else if (__tabPlacement == TOP) {
                __g.drawLine(__x, __y + __h - 1, __x + __w - 1, __y + __h - 1);
            } else if (__tabPlacement == LEFT) {
                __g.drawLine(__x + __w - 1, __y, __x + __w - 1, __y + __h - 1);
            } else if (__tabPlacement == RIGHT) {
                __g.drawLine(__x, __y, __x, __y + __h - 1);
            }
        }
    }

    @Override
    protected void setRolloverTab(int __index) {
        // Any exception from the bounds lookups or repaints is dropped, so a rollover change never
        // reaches the caller as an error.
        try {
            // The old index is read before super replaces it, so both the tab losing the highlight
            // and the one gaining it get repainted; their union covers both in one repaint
            // request.
            int oldRolloverTab = getRolloverTab();
            super.setRolloverTab(__index);
            Rectangle r1 = null;
            Rectangle r2 = null;

            // The old index is checked against the current tab count because the tab may no longer
            // exist; -1 means no tab was under the mouse.
            if (oldRolloverTab >= 0 && oldRolloverTab < tabPane.getTabCount()) {
                r1 = getTabBounds(tabPane, oldRolloverTab);
            }

            // A negative new index means the mouse is over no tab, so only the old tab is
            // repainted.
            if (__index >= 0) {
                r2 = getTabBounds(tabPane, __index);
            }

            if (r1 != null) {
                if (r2 != null) {
                    tabPane.repaint(r1.union(r2));
                } else {
                    tabPane.repaint(r1);
                }
            } else {
                if (r2 != null) {
                    tabPane.repaint(r2);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
