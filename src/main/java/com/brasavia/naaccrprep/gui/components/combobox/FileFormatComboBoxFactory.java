/*
 * Builds the file-format drop-down: a combo box of CSV and XML with N/A appended and selected,
 * plus static helpers that append or drop that trailing N/A. Both helpers decide by item count
 * alone and treat index ITEMS.size() as the N/A slot, so they rely on N/A being the only entry
 * added after the list.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class FileFormatComboBoxFactory {

    public static final String CSV_OPTION = "CSV";
    public static final String FLAT_OPTION = "Flat";
    public static final String XML_OPTION = "XML";
    public static final String NA_OPTION = "N/A";

    public static final String DEFAULT_OPTION = NA_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    static {
        ITEMS.add(CSV_OPTION);
        ITEMS.add(XML_OPTION);
    }

    public static void addNAOption(JComboBox<String> cb) {
        // N/A is added only while the box holds fewer than three entries, so a repeated call never
        // duplicates it.
        if (cb.getItemCount() < ITEMS.size() + 1) {
            cb.addItem(NA_OPTION);
        }
    }

    public static JComboBox<String> create() {
        // The list holds only CSV and XML. N/A is added here, so the default can be selected, and
        // later added or removed through addNAOption and removeNAOption.
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[0]));
        addNAOption(cb);
        cb.setSelectedItem(DEFAULT_OPTION);
        // The computed preferred width is read after the items are set, so it fits the widest
        // entry; it is then narrowed by 12 pixels and the height is kept.
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        return cb;
    }

    public static void removeNAOption(JComboBox<String> cb) {
        // Removal is by position: only when exactly three entries are present is index 2 dropped,
        // and any other count leaves the box unchanged.
        if (cb.getItemCount() == ITEMS.size() + 1) {
            cb.removeItemAt(ITEMS.size());
        }
    }
}
