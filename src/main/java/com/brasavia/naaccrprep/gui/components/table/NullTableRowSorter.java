/*
 * Sorts table rows so that null or empty cells stay at the bottom in either direction, and lets
 * sorting be switched off. Every column comparator is wrapped in NullRowComparator, and a custom
 * model wrapper gives the sorter "" for null. Since each column has a comparator, TableRowSorter
 * compares model values rather than strings, so that "" reaches the comparator, which turns it
 * back into null. setModel and modelStructureChanged share the settingWrapper flag, while
 * setSortKeys and every comparator read the enabled flag.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * Class to handle "null" sorting in an unsorted table. The "null sorting" must
 * be handled in two distinct places in the code - first, the standard
 * comparator must be wrapped; second, the model view (which holds strings)
 * must be wrapped.
 * @param <M> a subtype of the <tt>TableModel</tt> interface specifying that the table model must support the use of the <tt>DefaultRowSorter.ModelWrapper</tt>
 */
@SuppressWarnings({"JavadocMethod", "JavadocTagContinuationIndentation", "CanBeFinal"})
public class NullTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

    // Flag used to signal setModel that filter is being set
    private boolean                   settingWrapper;

    // flag for enabling/disabling sorting
    private boolean  isEnabled = true;

    // Orders Job cells by ID; null counts as Integer.MIN_VALUE and sorts first, e.g. null against
    // ID 3 gives -1.
    public final static Comparator<Object>     JOB_COMPARATOR      = (oo1, oo2) -> {

        int v1 = Integer.MIN_VALUE, v2 = v1;

        if (oo1 != null) v1 = ((Job) oo1).getID();
        if (oo2 != null) v2 = ((Job) oo2).getID();

        return Integer.compare(v1, v2);
    };

    /**
     * Comparator instance that compares integers.
     */
    public final static Comparator<Object>     NUMERIC_COMPARATOR      = (oo1, oo2) -> {
        int v1 = Integer.MIN_VALUE, v2 = v1;
        if (oo1 != null) v1 = (Integer) oo1;
        if (oo2 != null) v2 = (Integer) oo2;
        return Integer.compare(v1, v2);
    };

    /**
     * Comparator instance that compares strings
     */
    public final static Comparator<Object>     STRING_COMPARATOR  = (oo1, oo2) -> {
        // Compares the helper's string forms ignoring case, so "Abc" sorts before "abd".
        String s1 = UtilityFunctions.getStringValueOf(oo1);
        String s2 = UtilityFunctions.getStringValueOf(oo2);
        return s1.compareToIgnoreCase(s2);
    };

    public NullTableRowSorter(M model) {
        super(model);
    }

    protected boolean isEnabled() {
        return isEnabled;
    }

    // Skips the superclass reset while setModel installs the wrapper; either way every column gets
    // a new NullRowComparator without a delegate, so comparators set earlier must be set again
    // after a structure change.
    @Override
    public void modelStructureChanged() {
        if (!settingWrapper)
            super.modelStructureChanged();

        for (int i = 0; i< getModel().getColumnCount(); i++)
            setComparator(i, null);
    }

    // Even a null comparator is wrapped, so every column has one and the sorter passes raw values,
    // not strings.
    @Override
    public void setComparator(int column, Comparator<?> comparator) {
        // null valued last rows
        super.setComparator(column, new NullRowComparator(this, column, comparator));
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    // The flag stops the structure change fired by setModelWrapper from resetting the sorter; it
    // must be cleared afterwards so later changes reset normally.
    @Override
    public void setModel(M model) {
        super.setModel(model);
        settingWrapper = true;
        setModelWrapper(new NullTableRowSorterModelWrapper(model));
        settingWrapper = false;
    }

    // When disabled, new keys are dropped and the current order stays.
    @Override
    public void setSortKeys(List<? extends SortKey> sortKeys) {
        if (isEnabled())
            super.setSortKeys(sortKeys);
    }


    // Puts nulls last before consulting the delegate, reading the owning sorter's enabled flag and
    // sort keys on every call.
    static class NullRowComparator implements Comparator<Object> {

        private final RowSorter<?> sorter;
        private final int column;

        private final Comparator delegate;

        NullRowComparator(RowSorter<?> sorter, int column, Comparator<?> delegate) {
            this.sorter = sorter;
            this.column = column;
            this.delegate = delegate;
        }

        @Override
        public int compare(Object o1, Object o2) {

            // condition to not compare anything if the table is disabled
            if (!((NullTableRowSorter) sorter).isEnabled())
                return 0;

            // if the objects are the same, equals
            if (o1 == o2)
                return 0;

            // nulls or blank strings last
            if ("".equals(o1))
                o1 = null;
            if ("".equals(o2))
                o2 = null;

            // Null is reported greater in ascending order; for descending the sorter negates
            // results, so returning -1 for a null o1 becomes 1 and null still ends last.
            if (o1 == null && o2 == null)
                return 0;
            if (o1 == null)
                return getSortOrder();
            if (o2 == null)
                return -1 * getSortOrder();

            // otherwise, delegate to the parent
            if (delegate != null)
                return delegate.compare(o1, o2);

            // Natural order applies only when o2's class is o1's class or a subclass of it;
            // Integer 5 against String "a" falls through and counts as equal.
            if (o1 instanceof Comparable && o2 instanceof Comparable && o1.getClass().isAssignableFrom(o2.getClass()))
                return ((Comparable<Object>) o1).compareTo(o2);

            return 0;
        }

        /**
         * Takes the first key for this column, ascending when it has none; any other order,
         * UNSORTED included, gives -1.
         */
        private int getSortOrder() {

            SortOrder order = SortOrder.ASCENDING;

            for (RowSorter.SortKey sortKey : sorter.getSortKeys()) {
                if (sortKey.getColumn() == column) {
                    order = sortKey.getSortOrder();
                    break;
                }
            }

            return (order == SortOrder.ASCENDING) ? 1 : -1;
        }
    }

    // Feeds the sorter from the given model, with column indices as identifiers and "" for null
    // values.
    class NullTableRowSorterModelWrapper extends DefaultRowSorter.ModelWrapper<M, Integer> {

        private final M tableModel;

        NullTableRowSorterModelWrapper(M model) {
            this.tableModel = model;
        }

        @Override
        public M getModel() {
            return tableModel;
        }

        @Override
        public int getColumnCount() {
            return (tableModel == null) ? 0 : tableModel.getColumnCount();
        }

        @Override
        public int getRowCount() {
            return (tableModel == null) ? 0 : tableModel.getRowCount();
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object value = tableModel.getValueAt(row, column);

            if (value != null) return value;
            return "";
        }

        @Override
        @SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
        public String getStringValueAt(int row, int column) {

            TableStringConverter converter = getStringConverter();

            if (converter != null) {
                String string = converter.toString(tableModel, row, column);
                if (string != null)
                    return string;

                return "";
            }

            Object o = getValueAt(row, column);
            if (o == null)
                return "";

            String string = o.toString();
            if (string == null)
                return "";

            return string;
        }

        @Override
        public Integer getIdentifier(int index) {
            return index;
        }
    }

}
