/*
 * Builds the submission-type drop-down with NAACCR, NPCR and VPR, with NAACCR selected, and checks
 * whether a string is one of those entries. Its tooltip is cleared while the box is disabled.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class SubmissionTypeComboBoxFactory {

    public static final String NAACCR_OPTION = "NAACCR";
    public static final String NPCR_OPTION = "NPCR";
    public static final String VPR_OPTION = "VPR";

    public static final String DEFAULT_OPTION = NAACCR_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    private static final String TOOLTIP = "<html>Specify whom the submission is for.</html>";

    static {
        ITEMS.add(NAACCR_OPTION);
        ITEMS.add(NPCR_OPTION);
        ITEMS.add(VPR_OPTION);
    }

    public static JComboBox<String> create() {
        // Overriding setEnabled restores TOOLTIP on enable and sets it to null on disable.
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[0])) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                setToolTipText(enabled ? TOOLTIP : null);
            }
        };
        cb.setSelectedItem(DEFAULT_OPTION);
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        // The override fires only on later setEnabled calls, so the enabled tooltip is applied
        // directly here.
        cb.setToolTipText(TOOLTIP);
        return cb;
    }

    public static boolean isValidItem(String item) {
        // The match is exact and case-sensitive, and null gives false.
        return item != null && ITEMS.contains(item);
    }
}
