/*
 * Builds a Yes/No/N/A drop-down with N/A selected, and helpers that drop or restore the trailing
 * N/A by item count. A further helper turns a choice into a boolean.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class YesNoNAComboBoxFactory {

    public static final String YES_OPTION = "Yes";
    public static final String NO_OPTION = "No";
    public static final String NA_OPTION = "N/A";

    public static final String DEFAULT_OPTION = NA_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    static {
        ITEMS.add(YES_OPTION);
        ITEMS.add(NO_OPTION);
        ITEMS.add(NA_OPTION);
    }

    public static void addNAOption(JComboBox<String> cb) {
        // N/A is added back only when fewer than three entries remain, so calling this on a full
        // box changes nothing.
        if (cb.getItemCount() < ITEMS.size())
            cb.addItem(NA_OPTION);
    }

    public static JComboBox<String> create() {
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[0]));
        cb.setSelectedItem(DEFAULT_OPTION);
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        return cb;
    }

    public static void removeNAOption(JComboBox<String> cb) {
        // Index 2 is dropped only when all three entries are present, on the assumption that N/A
        // is still last.
        if (cb.getItemCount() == ITEMS.size())
            cb.removeItemAt(ITEMS.size() - 1);
    }

    /**
     * Returns the boolean equivalent of a choice in the dropdown.
     * @param yesNoOption the selected dropdown option
     * @return whether the option is positive
     */
    public static boolean getBooleanEquivalentOf(String yesNoOption) {
        // Only an exact, case-sensitive "Yes" gives true; No, N/A, null and any other text give
        // false.
        return YES_OPTION.equals(yesNoOption);
    }
}
