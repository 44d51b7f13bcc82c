/*
 * Builds the NHIA option drop-down, whose four entries end with N/A, selected by default. Its
 * helpers drop or restore that last entry by item count, check a string against the full entry
 * list, and map a choice to a digit string.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class NHIAOptionComboBoxFactory {

    public static final String OPTION1 = "Option 1";
    public static final String OPTION2 = "Option 2";
    public static final String ALL_RECORDS_OPTION = "All Records";
    public static final String NA_OPTION = "N/A";

    public static final String DEFAULT_OPTION = NA_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    static {
        ITEMS.add(OPTION1);
        ITEMS.add(OPTION2);
        ITEMS.add(ALL_RECORDS_OPTION);
        ITEMS.add(NA_OPTION);
    }

    public static void addNAOption(JComboBox<String> cb) {
        // N/A is part of ITEMS here, so a full box already has four entries; the add happens only
        // when fewer remain, as after removeNAOption.
        if (cb.getItemCount() < ITEMS.size()) {
            cb.addItem(NA_OPTION);
        }
    }

    public static JComboBox<String> create() {
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[0]));
        cb.setSelectedItem(DEFAULT_OPTION);
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        return cb;
    }

    /**
     * The constant is compared against the argument, so null is accepted. All Records, N/A, null
     * and unknown text all fall through to "0".
     */
    public static String getCorrespondingAlgorithmsOption(String opt) {
        if (OPTION1.equals(opt)) {
            return "1";
        }
        if (OPTION2.equals(opt)) {
            return "2";
        }
        return "0";
    }

    public static boolean isValidItem(String item) {
        // Membership is checked against the full list, so N/A counts as valid even in a box where
        // it was removed.
        return item != null && ITEMS.contains(item);
    }

    public static void removeNAOption(JComboBox<String> cb) {
        // Index 3, the trailing N/A, is dropped only when all four entries are present.
        if (cb.getItemCount() == ITEMS.size()) {
            cb.removeItemAt(ITEMS.size() - 1);
        }
    }
}
