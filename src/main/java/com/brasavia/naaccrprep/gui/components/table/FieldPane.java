/*
 * Shows one side of a paired item picker as a filterable, sortable table with Types, Item # and
 * Item Name columns. The ID given at construction picks the row source: four NAACCR dictionaries,
 * or the output fields of the loaded algorithms. loadFields rebuilds the rows and getItemNumbers
 * reads the numbers back. Both search fields feed filter(), which ORs one regex row filter per
 * typed token and uses NumericRangeRegexGenerator to turn ranges such as 50-80 into a regex.
 * Right-clicking selects a cell and shows a one-item popup whose action command goes to the
 * caller's listener, and moveFieldsTo shifts the selected rows into a partner pane.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.gui.components.SearchField;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;
import com.brasavia.seerutilsgui.SeerGuiUtils;
import com.brasavia.seerutilsgui.SeerPopupMenuAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;

public class FieldPane extends JPanel {

    /**
     * Picks both the data source (dictionary items or algorithm output fields) and the side; a
     * LEFT pane's popup command names a move to the right and vice versa, e.g. NAACCR_LEFT sends
     * "move-retain-right".
     */
    public enum ID {NAACCR_LEFT, ALGORITHMS_LEFT, NAACCR_RIGHT, ALGORITHMS_RIGHT}

    /**
     * Matches a whole token of two digit runs joined by one hyphen, e.g. "3610-3699"; filter()
     * then splits the token on the hyphen rather than reading the capture group.
     */
    private static Pattern _numericRange = Pattern.compile("^[0-9]+-([0-9]+)$");

    private Table _table;

    private JScrollPane _scrollPane;

    private SearchField _searchByTypeFld, _searchByNumberFld;

    private JButton _clearSearchTypeBtn, _clearSearchNumberBtn;

    private CustomRowSorter<TableModel> _sorter;

    private ID _id;

    /**
     * Set once the missing-field dialogs have been shown, so later loadFields calls on this pane
     * show no dialogs.
     */
    private boolean _notified;

    private JPopupMenu _popup;

    private JMenuItem _moveMI;

    /**
     * Fixed by the constructor from the ID: the command sent through the popup item and its
     * enabled and disabled arrow icons.
     */
    private String _actionCommand, _icon, _iconDisabled;

    private static final String TOOLTIP_SEARCH_TYPE = "<html>Type a record type (A,M,C, or I) into the space<br>provided to filter the list of fields.</html>";
    private static final String TOOLTIP_SEARCH_NUMBER = "<html>Type an item number into the space provided to<br>filter the list of fields.<br><br>You can use commas, spaces, and numeric ranges<br>to display multiple fields (e.g. 10 20,50-80).</html>";

    public FieldPane(ID id, Set<Integer> itemNumbers, ActionListener listener) {

        // Starts with zero rows and three columns; loadFields at the end of the constructor fills
        // it.
        _table = new Table(0, 3);
        _table.setPreferredScrollableViewportSize(_table.getPreferredSize());
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the right button acts; the clicked cell is selected first so the move
                // item's enabled state matches the selection before the popup appears.
                if (SwingUtilities.isRightMouseButton(e)) {
                    requestFocusInWindow();
                    Point p = e.getPoint();
                    int viewRow = _table.rowAtPoint(p);
                    int viewColumn = _table.columnAtPoint(p);
                    changeSelectedCell(viewRow, viewColumn);
                    _popup.show(_table, p.x, p.y);
                }
            }
        });

        _id = id;

        // editor border: a single pixel on the bottom and right sides only
        Border b1 = BorderFactory.createMatteBorder(0, 0, 1, 1, GuiConstants.COLOR_TABLE_CELL_BORDER);
        // plus a four-pixel band of white on the left
        Border b2 = BorderFactory.createMatteBorder(0, 4, 0, 0, Color.WHITE);
        //cell editor for the columns will be a text field with this border
        JTextField tf = new JTextField();
        // This one text field backs the editors of all three columns below.
        tf.setBorder(BorderFactory.createCompoundBorder(b1, b2));

        TableColumnModel cm = _table.getColumnModel();
        // Types and Item # get fixed widths of 58 and 60 pixels by setting width, min and max
        // alike; Item Name takes the remaining space.
        cm.getColumn(0).setWidth(58);
        cm.getColumn(0).setMinWidth(58);
        cm.getColumn(0).setMaxWidth(58);
        cm.getColumn(0).setHeaderValue("Types");
        cm.getColumn(0).setCellEditor(new DefaultCellEditor(tf));
        cm.getColumn(1).setWidth(60);
        cm.getColumn(1).setMinWidth(60);
        cm.getColumn(1).setMaxWidth(60);
        cm.getColumn(1).setCellEditor(new DefaultCellEditor(tf));
        cm.getColumn(1).setHeaderValue("Item #");
        cm.getColumn(2).setCellEditor(new DefaultCellEditor(tf));
        cm.getColumn(2).setHeaderValue("Item Name");

        //scroll pane holding the table.
        _scrollPane = new JScrollPane(_table);
        _scrollPane.getViewport().setBackground(GuiConstants.COLOR_GRAY_220);
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0),
                BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER)));

        //text field at the top of the panel used to select records by type.

        _searchByTypeFld = new SearchField("Search by Record Type");
        _searchByTypeFld.setToolTipText(TOOLTIP_SEARCH_TYPE);
        // Any edit reruns filter(), which reads both search fields, so typing in one keeps the
        // other field's tokens applied.
        _searchByTypeFld.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }
        });
        // Emptying the text fires the document listener above, so the filter is recomputed without
        // the button calling filter() itself.
        _clearSearchTypeBtn = UtilityFunctions.createClearButton(e -> _searchByTypeFld.setText(""), "Clear the search filter");

        JPanel searchTypePnl = SeerGuiUtils.createPanel();
        searchTypePnl.add(_searchByTypeFld, BorderLayout.CENTER);
        searchTypePnl.add(_clearSearchTypeBtn, BorderLayout.EAST);

        //text field at the top of the panel used to select records by item number.
        _searchByNumberFld = new SearchField("Search by Item Number");
        _searchByNumberFld.setToolTipText(TOOLTIP_SEARCH_NUMBER);
        _searchByNumberFld.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }
        });

        _clearSearchNumberBtn = UtilityFunctions.createClearButton(e -> _searchByNumberFld.setText(""), "Clear the search filter");

        JPanel searchNumPnl = SeerGuiUtils.createPanel();
        searchNumPnl.add(_searchByNumberFld, BorderLayout.CENTER);
        searchNumPnl.add(_clearSearchNumberBtn, BorderLayout.EAST);

        JPanel searchPnl = SeerGuiUtils.createPanel();
        searchPnl.add(searchTypePnl, BorderLayout.NORTH);
        searchPnl.add(Box.createVerticalStrut(10), BorderLayout.CENTER);
        searchPnl.add(searchNumPnl, BorderLayout.SOUTH);

        // sets the action command and icons for the popup menu item
        if (_id == ID.NAACCR_LEFT || _id == ID.NAACCR_RIGHT) {
            boolean isLeftSide = _id == ID.NAACCR_LEFT;
            _actionCommand = isLeftSide ? "move-retain-right" : "move-retain-left";
            _icon = isLeftSide ? GuiConstants.ICON_BIG_ARROW_RIGHT : GuiConstants.ICON_BIG_ARROW_LEFT;
            _iconDisabled = isLeftSide ? GuiConstants.ICON_BIG_ARROW_RIGHT_DISABLED : GuiConstants.ICON_BIG_ARROW_LEFT_DISABLED;
        }
        else {
            // Any ID other than the two NAACCR ones lands here.
            boolean isLeftSide = _id == ID.ALGORITHMS_LEFT;
            _actionCommand = isLeftSide ? "move-calc-right" : "move-calc-left";
            _icon = isLeftSide ? GuiConstants.ICON_BIG_ARROW_RIGHT : GuiConstants.ICON_BIG_ARROW_LEFT;
            _iconDisabled = isLeftSide ? GuiConstants.ICON_BIG_ARROW_RIGHT_DISABLED : GuiConstants.ICON_BIG_ARROW_LEFT_DISABLED;
        }

        // A custom sorter replaces an auto-created one so CustomRowSorter's comparators and
        // sort-key rules apply.
        _table.setAutoCreateRowSorter(false);
        _sorter = new CustomRowSorter<TableModel>(_table.getModel());
        _table.setRowSorter(_sorter);
        // Each toggle of column 0 passes through CustomRowSorter.setSortKeys, which appends
        // columns 1 and 2 ascending as tie-breakers.
        _table.getRowSorter().toggleSortOrder(0);
        _table.getRowSorter().toggleSortOrder(0);

        _popup = new JPopupMenu();
        _moveMI = SeerGuiUtils.createMenuItem("Move Selected Fields", _actionCommand, listener);
        _moveMI.setIcon(UtilityFunctions.createScaledIcon(_icon, 16, 16));
        _moveMI.setDisabledIcon(UtilityFunctions.createScaledIcon(_iconDisabled, 16, 16));
        // Stays disabled until a right-click in changeSelectedCell finds a non-empty selection.
        _moveMI.setEnabled(false);
        _popup.add(_moveMI);

        _popup.addPopupMenuListener(new SeerPopupMenuAdapter() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Gives keyboard focus to the table the popup was shown on.
                _popup.getInvoker().requestFocusInWindow();
            }
        });

        //lays out the search fields and the scroll pane.
        setLayout(new BorderLayout());
        add(searchPnl, BorderLayout.NORTH);
        add(_scrollPane, BorderLayout.CENTER);

        // Runs after _id is set, since loadFields picks its data source from it.
        loadFields(itemNumbers);
    }

    /**
     * Appends one row at the model's end by growing the row count by one and then filling that
     * last row. num is stored boxed as an Integer, which getItemNumbers and moveFieldsTo cast
     * back; the row's view position is left to the sorter.
     */
    public void addField(String types, int num, String name) {
        if (_table.getModel() == null) {
            _table.setModel(new DefaultTableModel(0, 3));
        }
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        int nRow = dtm.getRowCount() + 1;
        dtm.setRowCount(nRow);
        dtm.setValueAt(types, nRow - 1, 0);
        dtm.setValueAt(num, nRow - 1, 1);
        dtm.setValueAt(name, nRow - 1, 2);
    }

    private void changeSelectedCell(int row, int column) {
        //Selects the cell that the user right-clicks to bring up the popup menu.
        //But, if the user clicked in a highlighted cell, that multi-selection is left alone.
        if (!_table.getSelectionModel().isSelectedIndex(row)) {
            _table.getSelectionModel().clearSelection();
            _table.getColumnModel().getSelectionModel().clearSelection();
        }
        // The clicked row and column are added and made the lead in both cases, so a right-click
        // inside a multi-row selection keeps all of it.
        _table.getSelectionModel().addSelectionInterval(row, row);
        _table.getColumnModel().getSelectionModel().addSelectionInterval(column, column);
        _table.getSelectionModel().setLeadSelectionIndex(row);
        _table.getColumnModel().getSelectionModel().setLeadSelectionIndex(column);
        _table.repaint();

        ListSelectionModel lsm = _table.getSelectionModel();
        // The move item's enabled state is refreshed only here, on right-click.
        _moveMI.setEnabled(!lsm.isSelectionEmpty());

        _table.requestFocusInWindow();
    }

    /**
     * Empties the selection and the item-number search; the record-type search text is kept.
     */
    public void clear() {
        _table.clearSelection();
        _searchByNumberFld.setText("");
    }

    /**
     * Each field is split on commas and whitespace, empty pieces from doubled separators are
     * dropped, and each remaining token becomes one filter. The filters are ORed, so a row shows
     * if it matches any token from either field: with type "A" and number "10", every row whose
     * Types contain A appears, plus item 10.
     */
    private void filter() {
        List<RowFilter<Object, Object>> filters = new ArrayList<>();
        // allows the user to filter by type using a comma separated list (e.g. "A, I")
        String[] typeSearches = _searchByTypeFld.getText().split("[,\\s]");
        for (String search : typeSearches) {
            if (!search.trim().isEmpty()) {
                // Case-insensitive substring match on the Types column; Pattern.quote makes typed
                // characters literal, so "a" matches any types string containing a or A.
                filters.add(RowFilter.<Object, Object>regexFilter("(?i)" + Pattern.quote(search.trim()), 0));
            }
        }
        // allows the user to filter by number like «2500» or from a numeric range like «3610-3699».
        String[] numberSearches = _searchByNumberFld.getText().split("[,\\s]");
        for (String search : numberSearches) {
            // A non-range token must equal the whole Item # text, so "25" shows item 25 but not
            // 250.
            if (!search.trim().isEmpty()) {
                // A range becomes an anchored alternation from NumericRangeRegexGenerator, e.g.
                // "10-20" gives ^(1([0-9])|2(0))$ against the Item # text; "20-10" gives the same
                // because rangeRegex orders its bounds.
                if (_numericRange.matcher(search.trim()).matches()) {
                    String[] range = search.trim().split("-");
                    String regex = NumericRangeRegexGenerator.rangeRegex(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
                    filters.add(RowFilter.<Object, Object>regexFilter("^(" + regex + ")$", 1));
                }
                else
                    filters.add(RowFilter.<Object, Object>regexFilter("^(?i)" + Pattern.quote(search.trim()) + "$", 1));
            }
        }
        //checks the length of the filters list to see if it contains a filter value for either the type or number text field.

        if (filters.size() > 0) {
            // With no tokens at all, the filter is removed so every row shows.
            _sorter.setRowFilter(RowFilter.<Object, Object>orFilter(filters));
        }
        else {
            _sorter.setRowFilter(null);
        }

        _table.setRowSorter(_sorter);
    }

    /**
     * Reads the model, not the view, so rows hidden by the search filter are included; the TreeSet
     * returns the numbers ascending with duplicates merged.
     */
    public Set<Integer> getItemNumbers() {
        Set<Integer> itemNumbers = new TreeSet<Integer>();
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        for (int i = 0; i < dtm.getRowCount(); i++) {
            itemNumbers.add((Integer)dtm.getValueAt(i, 1));
        }
        return itemNumbers;
    }

    /**
     * Counts model rows, so rows hidden by an active filter are counted too.
     */
    public int getRowCount() {
        return _table.getModel().getRowCount();
    }

    /**
     * Replaces all rows. A left pane lists the items not in itemNumbers and a right pane lists
     * those in it, so the two panes with the same set split the items between them.
     */
    public void loadFields(Set<Integer> itemNumbers) {
        // Empties the model first, so each call replaces the rows rather than appending to them.
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        dtm.setRowCount(0);

        // load from the NAACCR dictionaries
        if (_id == ID.NAACCR_LEFT || _id == ID.NAACCR_RIGHT) {
            boolean isLeftSide = _id == ID.NAACCR_LEFT;

            // Dictionaries are scanned in this order and each one in full, so an item number
            // present in two dictionaries yields two rows.
            NaaccrDictionary[] dictionaries = new NaaccrDictionary[4];
            dictionaries[0] = GuiConstants.BASE_DICTIONARY;
            dictionaries[1] = GuiConstants.CFD_DICTIONARY;
            dictionaries[2] = GuiConstants.NPCR_DICTIONARY;
            dictionaries[3] = GuiConstants.VPR_DICTIONARY;

            for (NaaccrDictionary dictionary : dictionaries) {
                for (NaaccrDictionaryItem item : dictionary.getItems()) {
                    if (isLeftSide && !itemNumbers.contains(item.getNaaccrNum()))
                        addField(item.getRecordTypes(), item.getNaaccrNum(), item.getNaaccrName());
                    else if (!isLeftSide && itemNumbers.contains(item.getNaaccrNum()))
                        addField(item.getRecordTypes(), item.getNaaccrNum(), item.getNaaccrName());
                }
            }
        }

        // load from the input and output fields from the imported calculations
        else if (_id == ID.ALGORITHMS_LEFT || _id == ID.ALGORITHMS_RIGHT) {
            boolean isLeftSide = _id == ID.ALGORITHMS_LEFT;

            // Ids of input and output fields that none of the four dictionaries defines, gathered
            // for the dialogs below.
            List<String> inputItemsNotFound = new ArrayList<String>();
            List<String> outputItemsNotFound = new ArrayList<String>();

            // the algorithms must be initialized before using them
            UtilityFunctions.initializeAlgorithms();

            // Input fields are only looked up to find undefined ids; only output fields become
            // rows. Each id is tried in base, CFD, NPCR, VPR order and the first match wins. An
            // output used by several algorithms adds one row per algorithm.
            for (Algorithm algorithm : Algorithms.getAlgorithms()) {
                for (AlgorithmField field : algorithm.getInputFields()) {
                    NaaccrDictionaryItem item = GuiConstants.BASE_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.CFD_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.NPCR_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.VPR_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        inputItemsNotFound.add(field.getId());
                }
                for (AlgorithmField field : algorithm.getOutputFields()) {
                    NaaccrDictionaryItem item = GuiConstants.BASE_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.CFD_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.NPCR_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.VPR_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        outputItemsNotFound.add(field.getId());
                    else if (isLeftSide && !itemNumbers.contains(item.getNaaccrNum()))
                        addField(item.getRecordTypes(), item.getNaaccrNum(), item.getNaaccrName());
                    else if (!isLeftSide && itemNumbers.contains(item.getNaaccrNum()))
                        addField(item.getRecordTypes(), item.getNaaccrNum(), item.getNaaccrName());
                }
            }

            //displays a warning if either of the two lists has an item that is not in the NAACCR dictionaries
            boolean notify = false;
            // Both dialogs can appear in one call, but only in the first call that finds undefined
            // ids; after that, _notified suppresses them on later loads.
            if (inputItemsNotFound.size() > 0 && !_notified) {
                notify = true;
                UtilityFunctions.showMessageDialog(getTopLevelAncestor(), "The following algorithm input fields weren't defined by the NAACCR XML version "
                        + "210 dictionaries:\n\n" + StringUtils.join(inputItemsNotFound, "\n")
                        + "\n\nEvery algorithm input field needs to be defined in either the base or user-defined dictionaries.",
                        "Algorithm Input Fields Not Defined", JOptionPane.ERROR_MESSAGE);
            }
            if (outputItemsNotFound.size() > 0 && !_notified) {
                notify = true;
                UtilityFunctions.showMessageDialog(getTopLevelAncestor(), "The following algorithm output fields weren't defined by the NAACCR XML version "
                        + "210 output dictionaries:\n\n" + StringUtils.join(outputItemsNotFound, "\n")
                        + "\n\nEvery algorithm output field needs to be defined in either the base or user-defined dictionaries.",
                        "Algorithm Output Fields Not Defined", JOptionPane.ERROR_MESSAGE);
            }
            if (notify)
                _notified = true;
        }
    }

    /**
     * Copies each selected row, converted from view to model index, into destination, re-sorts
     * destination, then deletes the rows here. The copy must come before removeRows because both
     * read the current selection.
     */
    public void moveFieldsTo(FieldPane destination) {
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        for (int i = 0; i < _table.getSelectedRowCount(); i++) {
            int row = _table.convertRowIndexToModel(_table.getSelectedRows()[i]);
            String type = (String)dtm.getValueAt(row, 0);
            int num = (Integer)dtm.getValueAt(row, 1);
            String name = (String)dtm.getValueAt(row, 2);
            destination.addField(type, num, name);
        }
        destination.sort();

        removeRows();
        _table.clearSelection();
    }

    @SuppressWarnings("unused")
    private String recodeTypes(String types) {
        String recode = "";
        if (StringUtils.containsIgnoreCase(types, "I"))
            recode += "I";
        if (StringUtils.containsIgnoreCase(types, "C"))
            recode += "C";
        if (StringUtils.containsIgnoreCase(types, "A"))
            recode += "A";
        if (StringUtils.containsIgnoreCase(types, "M"))
            recode += "M";
        return recode;
    }

    /**
     * Only the length of the sorted array is used. Each pass rereads the table's current
     * selection, takes entry i-1, converts it to a model index and removes that row.
     */
    private void removeRows() {
        int[] indices = _table.getSelectedRows();
        Arrays.sort(indices);
        // removes from the last selected row so the remaining selected view indexes stay valid
        for (int i = indices.length; i > 0; i--) {
            int row = _table.convertRowIndexToModel(_table.getSelectedRows()[i - 1]);
            ((DefaultTableModel)_table.getModel()).removeRow(row);
        }
    }

    @Override
    public void setEnabled(boolean b) {
        _table.setEnabled(b);
        _sorter.setEnabled(b);
        _scrollPane.getViewport().setBackground(b ? GuiConstants.COLOR_GRAY_220 : GuiConstants.COLOR_DISABLED);
        _scrollPane.setEnabled(b);
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0),
                BorderFactory.createMatteBorder(1, 1, 1, 1, b ? GuiConstants.COLOR_COMPONENT_BORDER : GuiConstants.COLOR_DISABLED_BORDER)));
        _searchByNumberFld.setEnabled(b);
        _searchByNumberFld.setToolTipText(b ? TOOLTIP_SEARCH_NUMBER : null);
        _clearSearchNumberBtn.setEnabled(b);
        this.repaint();
        this.revalidate();
    }

    /**
     * Re-sorts the view; moveFieldsTo calls it on the destination after adding rows there.
     */
    protected void sort() {
        _sorter.sort();
    }

    /**
     * Compares Types and Item Name as strings and Item # numerically.
     */
    static class CustomRowSorter<M extends TableModel> extends NullTableRowSorter<M> {
        public CustomRowSorter(M model) {
            super(model);
            this.setComparator(0, STRING_COMPARATOR);
            this.setComparator(1, NUMERIC_COMPARATOR);
            this.setComparator(2, STRING_COMPARATOR);
        }

        @Override
        public void setSortKeys(final List<? extends SortKey> sortKeys) {
            // While the pane is disabled, requests to change the sort keys are dropped and the
            // current order stays.
            if (this.isEnabled()) {
                // the clicked column first, then the other of columns 1 and 2 ascending
                List<SortKey> keys = new ArrayList<SortKey>(Collections.singletonList(sortKeys.get(0)));
                // Only the first requested key is kept. E.g. a request keyed on column 2 becomes
                // [2, 1 ascending], and one keyed on column 0 becomes [0, 1 ascending, 2
                // ascending].
                for (int i : Arrays.asList(1, 2)) {
                    if (i != sortKeys.get(0).getColumn())
                        keys.add(new SortKey(i, SortOrder.ASCENDING));
                }
                super.setSortKeys(keys);
            }
        }
    }

    /**
     * Builds a regex alternation matching the decimal text of every integer from min to max,
     * written without leading zeros, by splitting the range digit by digit.
     */
    private static class NumericRangeRegexGenerator {
        /**
         * Matches numbers of num's length that are at least num (up) or at most num (down). It
         * fixes the first digit to c and recurses on the rest, then adds a branch for first digits
         * strictly beyond c followed by free digits. leading1 keeps the down case from allowing a
         * leading 0. E.g. ("37", up) gives 3([7-9])|[4-9][0-9], which is 37-99.
         */
        private static String baseRange(String num, boolean up, boolean leading1) {
            char c = num.charAt(0);
            // low and high range of leading character
            char low = up ? c : (leading1 ? '1' : '0');
            char high = up ? '9' : c;

            // last digit
            if (num.length() == 1)
                return charClass(low, high);

            // non-last digits
            String re = c + "(" + baseRange(num.substring(1), up, false) + ")";
            if (up)
                low += 1;
            else
                high -= 1;
            // No extra branch when c is already 9 going up, or already the lowest allowed digit
            // going down.
            if (low <= high)
                re += "|" + charClass(low, high) + nDigits(num.length() - 1);
            return re;
        }

        /**
         * Gives one character for equal bounds, a dash range when they are two or more apart, and
         * both characters listed otherwise: ('7','9') gives [7-9], ('0','1') gives [01].
         */
        private static String charClass(char b, char e) {
            return String.format(b == e ? "%c" : e - b > 1 ? "[%c-%c]" : "[%c%c]", b, e);
        }

        private static String nDigits(int n) {
            return nDigits(n, n);
        }

        /**
         * Gives n to m repetitions of a digit: (1,1) gives [0-9], (2,2) gives [0-9]{2}, (1,3)
         * gives [0-9]{1,3}.
         */
        private static String nDigits(int n, int m) {
            return "[0-9]" + String.format(n == m ? n == 1 ? "" : "{%d}" : "{%d,%d}", n, m);
        }

        // assumes len is the same
        private static String eqLengths(String from, String to) {
            // With equal first digits it keeps that digit and recurses on the rest. Otherwise it
            // joins from's first digit with everything above from's tail, to's first digit with
            // everything below to's tail, and any first digits strictly between with free digits.
            // E.g. ("10","20") gives 1([0-9])|2(0).
            char fc = from.charAt(0);
            char tc = to.charAt(0);

            // last digit
            if (from.length() == 1 && to.length() == 1)
                return charClass(fc, tc);

            if (fc == tc)
                return fc + "(" + rangeRegex(from.substring(1), to.substring(1)) + ")";

            String re = fc + "(" + baseRange(from.substring(1), true, false) + ")|" + tc + "(" + baseRange(to.substring(1), false, false) + ")";

            fc++;
            tc--;
            if (fc <= tc)
                re += "|" + charClass(fc, tc) + nDigits(from.length() - 1);
            return re;
        }

        // assumes from len < to len
        private static String nonEqLengths(String from, String to) {
            // Covers the shorter bound up to all nines of its length and the longer bound down to
            // its lowest value with a leading 1. E.g. ("5","120") gives
            // [5-9]|1(2(0)|[01][0-9])|[1-9][0-9], which is 5-9, 100-120 and 10-99.
            String re = baseRange(from, true, false) + "|" + baseRange(to, false, true);
            // Lengths strictly between the two bounds need a middle band: going from length 1 to
            // length 3 adds [1-9] followed by one free digit.
            if (to.length() - from.length() > 1)
                re += "|[1-9]" + nDigits(from.length(), to.length() - 2);
            return re;
        }

        /**
         * Orders the bounds so a reversed range gives the same regex.
         */
        public static String rangeRegex(int n, int m) {
            int min = Math.min(n, m);
            int max = Math.max(n, m);
            return rangeRegex("" + min, "" + max);
        }

        private static String rangeRegex(String n, String m) {
            return n.length() == m.length() ? eqLengths(n, m) : nonEqLengths(n, m);
        }
    }
}
