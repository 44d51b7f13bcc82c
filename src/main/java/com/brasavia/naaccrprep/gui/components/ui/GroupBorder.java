package com.brasavia.naaccrprep.gui.components.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Consistent border to use on all group panels.
 */
public final class GroupBorder {

    /**
     * Each constant lists the letters of its sides. The order of letters is irrelevant for
     * single-letter checks.
     */
    public enum Sides {
        ALL("LRTB"), L("L"), R("R"), T("T"), B("B"),
        TB("TB"), LR("LR"), LTB("LTB"), TRB("TRB"), RBL("RBL"), BLT("BLT"), NONE("");
        private final String s;

        private Sides(String s) {
            this.s = s;
        }

        public boolean contains(String s) {
            // The argument is upper-cased, so "t" matches too. A longer argument must appear as
            // one run, e.g. "LR" matches ALL ("LRTB") but "LT" does not.
            return this.s.contains(s.toUpperCase());
        }
    }

    public static final Color DEFAULT_COLOR = new Color(206, 212, 218);
    public static final Sides DEFAULT_BORDER = Sides.ALL;

    /**
     * Each listed side is 1 pixel wide, e.g. TB gives lines on top and bottom only.
     */
    public static Border createBorder(Color c, Sides b) {
        int top = 0, left = 0, right = 0, bottom = 0;
        if (b.contains("T"))
            top = 1;
        if (b.contains("L"))
            left = 1;
        if (b.contains("R"))
            right = 1;
        if (b.contains("B"))
            bottom = 1;

        // The matte border takes top, left, bottom, right, which differs from the order the locals
        // are declared in.
        return BorderFactory.createMatteBorder(top, left, bottom, right, c);
    }

    /**
     * Gets the border with the default color and sides.
     *
     * @return the border
     */
    public static Border getBorder() {
        return createBorder(DEFAULT_COLOR, DEFAULT_BORDER);
    }

    /**
     * Gets the border with the given color..
     *
     * @param __borderColor the border color
     * @return the border
     */
    public static Border getBorder(Color __borderColor) {
        return createBorder(__borderColor, DEFAULT_BORDER);
    }

    /**
     * Gets the border with the given sides.
     *
     * @param __borderSides the sides to draw
     * @return the border
     */
    public static Border getBorder(Sides __borderSides) {
        return createBorder(DEFAULT_COLOR, __borderSides);
    }

    /**
     * Gets the border with the given color and sides.
     *
     * @param __borderColor the border color
     * @param __borderSides the borders on which sides to draw
     * @return the border
     */
    public static Border getBorder(Color __borderColor, Sides __borderSides) {
        return createBorder(__borderColor, __borderSides);
    }

}
