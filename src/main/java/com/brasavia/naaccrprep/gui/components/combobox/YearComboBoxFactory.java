/*
 * Builds year drop-downs that list every year from 1965 through the year read at class load. The
 * DefaultYear argument chooses the selected default and the tooltip, and that tooltip is cleared
 * while the box is disabled. Separate helpers append or drop a trailing N/A and check a year
 * string. create never adds N/A itself, and the helpers' count checks assume N/A only ever follows
 * the last year.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;

public class YearComboBoxFactory {

    public enum DefaultYear {
        DX_BEGIN, DX_END, SURVIVAL, VPR_JOB_OPTION
    }

    /**
     * The year is read once when the class loads, so the list's last year and the relative
     * defaults stay fixed for the life of the process.
     */
    private static final int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    public static final String DEFAULT_DX_BEGIN = "1995";
    public static final String DEFAULT_VPR_BEGIN = "1973";
    /**
     * The defaults for one and two years back stay within the list as long as the current year is
     * at least 1967, so setSelectedItem can find them.
     */
    public static final String DEFAULT_DX_END = String.valueOf(CURRENT_YEAR - 1);
    public static final String DEFAULT_SURVIVAL = String.valueOf(CURRENT_YEAR - 2);
    public static final String NA_OPTION = "N/A";

    private static final List<String> ITEMS = new ArrayList<>();

    private static final String TOOLTIP_DX_BEGIN = "<html>Set the start date of the diagnosis date range.<br><br>Cases diagnosed before this date are not exported.</html>";
    private static final String TOOLTIP_DX_END = "<html>Set the end date of the diagnosis date range.<br><br>Cases diagnosed after this date are not exported.</html>";
    private static final String TOOLTIP_SURVIVAL = "<html>Set the cutoff date for the survival time calculations.<br><br>" + "Survival time will not be calculated for any cases<br>" + "diagnosed after this date.</html>";
    public static final String TOOLTIP_VPR_BEGIN =
            "<html>Specify your registry's inception year.<br><br>" + "This will override the start date of the range of diagnosis years that are exported for VPR-CLS files.<br><br>"
                    + "This option is only enabled for VPR configurations.</html>";

    static {
        // The list holds CURRENT_YEAR - 1965 + 1 entries, with index 0 being "1965".
        for (int i = 1965; i <= CURRENT_YEAR; i++)
            ITEMS.add(String.valueOf(i));
    }

    public static void addNAOption(JComboBox<String> cb) {
        // The threshold is one more than the year count. For example, if CURRENT_YEAR were 1970,
        // the six years 1965 to 1970 give six entries, and N/A is added only while fewer than
        // seven exist, so it lands at index 6.
        if (cb.getItemCount() < CURRENT_YEAR - 1965 + 2) {
            cb.addItem(NA_OPTION);
        }
    }

    public static JComboBox<String> create(final DefaultYear defaultYear) {
        // The captured defaultYear picks the tooltip each time the box is enabled, and disabling
        // clears it. As a result, a box re-enabled later gets back the same text that create set.
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[0])) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                if (enabled) {
                    switch (defaultYear) {
                        case DX_BEGIN:
                            setToolTipText(TOOLTIP_DX_BEGIN);
                            break;
                        case DX_END:
                            setToolTipText(TOOLTIP_DX_END);
                            break;
                        case SURVIVAL:
                            setToolTipText(TOOLTIP_SURVIVAL);
                            break;
                        case VPR_JOB_OPTION:
                            setToolTipText(TOOLTIP_VPR_BEGIN);
                            break;
                        default:
                            break;
                    }
                }
                else {
                    setToolTipText(null);
                }
            }
        };
        // Switching on the enum throws NullPointerException if defaultYear is null. Each case
        // selects its default year and sets the matching tooltip, because the override above runs
        // only on later setEnabled calls.
        switch (defaultYear) {
            case DX_BEGIN:
                cb.setSelectedItem(DEFAULT_DX_BEGIN);
                cb.setToolTipText(TOOLTIP_DX_BEGIN);
                break;
            case DX_END:
                cb.setSelectedItem(DEFAULT_DX_END);
                cb.setToolTipText(TOOLTIP_DX_END);
                break;
            case SURVIVAL:
                cb.setSelectedItem(DEFAULT_SURVIVAL);
                cb.setToolTipText(TOOLTIP_SURVIVAL);
                break;
            case VPR_JOB_OPTION:
                cb.setSelectedItem(DEFAULT_VPR_BEGIN);
                cb.setToolTipText(TOOLTIP_VPR_BEGIN);
                break;
            default:
                break;
        }
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        return cb;
    }

    public static boolean isValidItem(String item) {
        // Only the year strings are in ITEMS, so N/A is reported as invalid even when a box shows
        // it.
        return item != null && ITEMS.contains(item);
    }

    public static void removeNAOption(JComboBox<String> cb) {
        if (cb.getItemCount() == CURRENT_YEAR - 1965 + 2) {
            // Drops the last slot, index CURRENT_YEAR - 1965 + 1, only when the box holds the
            // years plus one extra entry. In the example above, with seven entries index 6 is
            // removed.
            cb.removeItemAt(CURRENT_YEAR - 1965 + 1);
        }
    }
}
