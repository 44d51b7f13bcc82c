/*
 * Builds the record-type drop-down with Incidence, Confidential and Abstract, with Incidence
 * selected, and checks whether a string is one of those entries. The box's tooltip shows only
 * while it is enabled.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class RecordTypeComboBoxFactory {

    private static final String ABSTRACT_OPTION = "Abstract";
    private static final String CONFIDENTIAL_OPTION = "Confidential";
    private static final String INCIDENCE_OPTION = "Incidence";

    public static final String DEFAULT_OPTION = INCIDENCE_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    private static final String TOOLTIP = "<html>Specify the type of records to output.</html>";

    static {
        ITEMS.add(INCIDENCE_OPTION);
        ITEMS.add(CONFIDENTIAL_OPTION);
        ITEMS.add(ABSTRACT_OPTION);
    }

    public static JComboBox<String> create() {
        // The anonymous subclass ties the tooltip to the enabled state: enabling restores TOOLTIP
        // and disabling sets it to null.
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[0])) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                setToolTipText(enabled ? TOOLTIP : null);
            }
        };
        cb.setSelectedItem(DEFAULT_OPTION);
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        // The override acts only on setEnabled calls, so the tooltip for the starting enabled
        // state is set directly.
        cb.setToolTipText(TOOLTIP);
        return cb;
    }

    public static boolean isValidItem(String item) {
        // Matching goes through List.contains and String.equals, so it is exact and
        // case-sensitive, and null gives false.
        return item != null && ITEMS.contains(item);
    }
}
