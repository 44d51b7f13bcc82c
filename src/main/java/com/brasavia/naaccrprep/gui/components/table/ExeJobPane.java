/*
 * Shows queued execution jobs in a single-selection table whose ID column holds the Job object
 * itself, next to its configuration path, output path, options text and status. Rows are added or
 * replaced from Job objects, and status updates find rows by job ID. A job whose status becomes
 * completed is then removed in a task queued on the event dispatch thread. The custom row sorter
 * can reorder the view, so every loop converts view indices to model indices before it reads or
 * removes. After each change the options column is resized to fit its widest text. Selection
 * changes ask the main frame to recheck its remove button, a double-click fires the edit button,
 * and the Delete key removes selected rows.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ExeJobPane extends JPanel implements ActionListener, JobPane {

    /**
     * The main frame; it is passed to the edit button and is asked to recheck its remove-jobs
     * button when the selection changes.
     */
    MainFrame _parent;
    private Table _table;
    private JScrollPane _scrollPane;
    private CustomRowSorter<TableModel> _sorter;
    private JButton _editJobBtn;

    /**
     * Model column positions; NUM_COLUMNS sets how many columns the table is created with.
     */
    private static final int JOB_IDX = 0, CONFIG_IDX = 1, OUTPUT_IDX = 2, OPTION_IDX = 3, STATUS_IDX = 4, NUM_COLUMNS = 5;

    public ExeJobPane(MainFrame parent) {
        _parent = parent;
        // The button is not placed in this pane; it receives the parent frame, and it is clicked
        // by code when a row is double-clicked.
        _editJobBtn = UtilityFunctions.createButton("Edit Job", "edit-job", null, _parent);

        _table = new Table(0, ExeJobPane.NUM_COLUMNS);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setPreferredScrollableViewportSize(_table.getPreferredSize());
        // Only the final event of a selection change, not the intermediate ones, triggers the
        // frame's check.
        _table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                _parent.checkIfRemoveExecutionJobsButtonShouldBeEnabled();
            }
        });
        _table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    // A double-click acts only when a row is selected, so a double-click on empty
                    // space does nothing.
                    if (_table.getSelectedRow() != -1) {
                        _editJobBtn.doClick();
                    }
                }
            }
        });

        // Delete works whenever focus is inside the table, not only when the table itself has
        // focus.
        InputMap inputMap = _table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = _table.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-row");

        actionMap.put("delete-row", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                eventRemoveSelectedJobs();
            }
        });

        Border border = BorderFactory.createMatteBorder(0, 0, 1, 1, GuiConstants.COLOR_TABLE_CELL_BORDER);
        Border padding = BorderFactory.createMatteBorder(0, 4, 0, 0, Color.WHITE);
        // This one text field is shared by the editors of all five columns.
        JTextField tf = new JTextField();
        tf.setBorder(BorderFactory.createCompoundBorder(border, padding));

        int width = 80;

        TableColumnModel cm = _table.getColumnModel();
        cm.getColumn(ExeJobPane.JOB_IDX).setHeaderValue("ID");
        // The ID and Status columns have fixed widths. Options starts at a fixed 245 pixels, which
        // resizeOptionsColumn may widen. Configuration and Output share the rest of the width.
        cm.getColumn(ExeJobPane.JOB_IDX).setWidth(40);
        cm.getColumn(ExeJobPane.JOB_IDX).setMinWidth(40);
        cm.getColumn(ExeJobPane.JOB_IDX).setMaxWidth(40);
        cm.getColumn(ExeJobPane.JOB_IDX).setCellEditor(new DefaultCellEditor(tf));

        cm.getColumn(ExeJobPane.CONFIG_IDX).setHeaderValue("Configuration File");
        cm.getColumn(ExeJobPane.CONFIG_IDX).setCellEditor(new DefaultCellEditor(tf));

        cm.getColumn(ExeJobPane.OUTPUT_IDX).setHeaderValue("Output File");
        cm.getColumn(ExeJobPane.OUTPUT_IDX).setCellEditor(new DefaultCellEditor(tf));

        cm.getColumn(ExeJobPane.OPTION_IDX).setHeaderValue("Options");
        cm.getColumn(ExeJobPane.OPTION_IDX).setWidth(245);
        cm.getColumn(ExeJobPane.OPTION_IDX).setMinWidth(245);
        cm.getColumn(ExeJobPane.OPTION_IDX).setMaxWidth(245);
        cm.getColumn(ExeJobPane.OPTION_IDX).setCellEditor(new DefaultCellEditor(tf));

        cm.getColumn(ExeJobPane.STATUS_IDX).setHeaderValue("Status");
        cm.getColumn(ExeJobPane.STATUS_IDX).setWidth(width);
        cm.getColumn(ExeJobPane.STATUS_IDX).setMinWidth(width);
        cm.getColumn(ExeJobPane.STATUS_IDX).setMaxWidth(width);
        cm.getColumn(ExeJobPane.STATUS_IDX).setCellEditor(new DefaultCellEditor(tf));

        _scrollPane = new JScrollPane(_table);
        _scrollPane.getViewport().setBackground(GuiConstants.COLOR_GRAY_220);
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0),
                BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER)));

        // The automatic sorter is turned off so the custom sorter below is the only one. Toggling
        // the ID column goes through its setSortKeys, which adds the configuration and output
        // columns as tie-breakers.
        _table.setAutoCreateRowSorter(false);
        _sorter = new CustomRowSorter<>(_table.getModel());
        _table.setRowSorter(_sorter);

        _sorter.toggleSortOrder(ExeJobPane.JOB_IDX);
        _sorter.sort();

        // Called once before any row exists, so the frame's button starts in its no-selection
        // state.
        _parent.checkIfRemoveExecutionJobsButtonShouldBeEnabled();

        setLayout(new BorderLayout());
        add(_scrollPane, BorderLayout.CENTER);

        // The height is fixed at 120 pixels and the width is left to the layout.
        setPreferredSize(new Dimension(this.getPreferredSize().width, 120));
    }

    /**
     * This method performs button clicks.
     */
    public void actionPerformed(ActionEvent e) {
        // Only the remove-job command is handled; any other command is ignored.
        String command = e.getActionCommand();

        if ("remove-job".equals(command))
            eventRemoveSelectedJobs();
    }

    public void addJob(Job job) {
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        // The new row is appended at the end of the model; the sorter decides where it appears in
        // the view.
        int nRow = dtm.getRowCount() + 1;

        dtm.setRowCount(nRow);
        dtm.setValueAt(job, nRow - 1, ExeJobPane.JOB_IDX);
        dtm.setValueAt(job.getConfigurationPath(), nRow - 1, ExeJobPane.CONFIG_IDX);
        dtm.setValueAt(job.getOutputFilePath(), nRow - 1, ExeJobPane.OUTPUT_IDX);
        // The options are stored as a string, so the string comparator sorts this column and the
        // renderer shows its text.
        dtm.setValueAt(job.getOptions().toString(), nRow - 1, ExeJobPane.OPTION_IDX);
        dtm.setValueAt(job.getStatus(), nRow - 1, ExeJobPane.STATUS_IDX);

        resizeOptionsColumn();
    }

    public void eventRemoveSelectedJobs() {
        try {
            int[] indices = _table.getSelectedRows();

            // Sort the selected rows. We use the sorted index to remove selected rows
            // from the model. We work from the last row because removing rows decrements
            // the index values. Otherwise the index values would become invalid!
            Arrays.sort(indices);

            // Remove the selected rows. Removing the rows automatically adjusts the selection.
            for (int i = indices.length - 1; i >= 0; i--) {
                int row = _table.convertRowIndexToModel(_table.getSelectedRows()[i]);
                ((DefaultTableModel)_table.getModel()).removeRow(row);
            }

            resizeOptionsColumn();
        }
        catch (Exception e) {
            // Any failure, including one raised from the Delete key action, goes to the shared
            // exception handler instead of propagating.
            UtilityFunctions.handleException(this, e);
        }
    }

    public List<Job> getJobs() {
        List<Job> jobs = new ArrayList<>();
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();

        // Jobs are read in view order and then sorted by the Job class's own ordering, so the
        // result does not depend on the current table sort; an empty table gives an empty list.
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            jobs.add((Job)dtm.getValueAt(row, ExeJobPane.JOB_IDX));
        }

        Collections.sort(jobs);
        return jobs;
    }

    public Job getSelectedJob() {
        Job job = null;

        try {
            // Returns null when no row is selected or when the lookup throws, because the
            // exception is handled here.
            int row = _table.getSelectedRow();
            if (row != -1) {
                DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
                row = _table.convertRowIndexToModel(row);
                job = (Job)dtm.getValueAt(row, ExeJobPane.JOB_IDX);
            }
        }
        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
        return job;
    }

    public boolean hasSelectedRows() {
        ListSelectionModel lsm = _table.getSelectionModel();
        return !lsm.isSelectionEmpty();
    }

    public void removeJob(int id) {
        // Removes the row of the job with the given ID on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            DefaultTableModel dtm = (DefaultTableModel)_table.getModel();

            // Only the first row with a matching ID is removed; if none matches, the table is
            // unchanged but the column is still resized.
            for (int i = 0; i < _table.getRowCount(); i++) {
                int row = _table.convertRowIndexToModel(i);
                if (id == ((Job)dtm.getValueAt(row, ExeJobPane.JOB_IDX)).getID()) {
                    dtm.removeRow(row);
                    break;
                }
            }

            resizeOptionsColumn();
        });
    }

    public void resetJobs() {
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        // Only the status column changes; every row is set to queued and its other values stay.
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            dtm.setValueAt(Job.JOB_STATUS_QUEUED, row, ExeJobPane.STATUS_IDX);
        }
    }

    /**
     * The width is the larger of 245 and the widest rendered option text plus 5. For example, rows
     * that need 200 and 300 pixels give 305, and rows that all need less than 240 keep 245.
     */
    private void resizeOptionsColumn() {
        TableColumnModel cm = _table.getColumnModel();
        int width = 245;

        for (int row = 0; row < _table.getRowCount(); row++) {
            TableCellRenderer renderer = _table.getCellRenderer(row, ExeJobPane.OPTION_IDX);
            Component component = _table.prepareRenderer(renderer, row, ExeJobPane.OPTION_IDX);
            width = Math.max(width, component.getPreferredSize().width + 5);
        }

        // Setting the minimum, maximum and preferred width to the same value keeps the user from
        // resizing this column.
        cm.getColumn(ExeJobPane.OPTION_IDX).setMinWidth(width);
        cm.getColumn(ExeJobPane.OPTION_IDX).setMaxWidth(width);
        cm.getColumn(ExeJobPane.OPTION_IDX).setPreferredWidth(width);
        cm.getColumn(ExeJobPane.OPTION_IDX).setWidth(width);
    }

    public void setEnabled(boolean enabled) {
        _table.setEnabled(enabled);
        // While the sorter is disabled, its setSortKeys ignores sort requests, so header clicks do
        // not reorder the rows.
        _sorter.setEnabled(enabled);

        _scrollPane.getViewport().setBackground(enabled ? GuiConstants.COLOR_GRAY_220 : GuiConstants.COLOR_DISABLED);
        _scrollPane.setEnabled(enabled);
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1,
                enabled ? GuiConstants.COLOR_COMPONENT_BORDER : GuiConstants.COLOR_DISABLED_BORDER)));

        // The new colours and border only show after the pane is repainted and laid out again.
        repaint();
        revalidate();
    }

    public void updateJob(int id, String status) {
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            // Every row with a matching ID gets the new status, and the options column is resized
            // after each match.
            if (id == ((Job)dtm.getValueAt(row, ExeJobPane.JOB_IDX)).getID()) {
                dtm.setValueAt(status, row, ExeJobPane.STATUS_IDX);
                resizeOptionsColumn();
            }
        }

        // A completed job is not removed here; removeJob queues its removal for later on the event
        // dispatch thread.
        if (Job.JOB_STATUS_COMPLETED.equals(status))
            removeJob(id);
    }

    public void updateJob(Job job) {
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            // The stored Job object is replaced along with every displayed column, so later
            // lookups see the new object. A completed status is not checked here.
            if (job.getID() == ((Job)dtm.getValueAt(row, ExeJobPane.JOB_IDX)).getID()) {
                dtm.setValueAt(job, row, ExeJobPane.JOB_IDX);
                dtm.setValueAt(job.getConfigurationPath(), row, ExeJobPane.CONFIG_IDX);
                dtm.setValueAt(job.getOutputFilePath(), row, ExeJobPane.OUTPUT_IDX);
                dtm.setValueAt(job.getOptions().toString(), row, ExeJobPane.OPTION_IDX);
                dtm.setValueAt(job.getStatus(), row, ExeJobPane.STATUS_IDX);

                resizeOptionsColumn();
            }
        }
    }

    static class CustomRowSorter<M extends TableModel> extends NullTableRowSorter<M> {

        public CustomRowSorter(M model) {
            super(model);
            // Each column gets its comparator: the ID column uses JOB_COMPARATOR and the other
            // four use STRING_COMPARATOR.
            setComparator(ExeJobPane.JOB_IDX, JOB_COMPARATOR);
            setComparator(ExeJobPane.CONFIG_IDX, STRING_COMPARATOR);
            setComparator(ExeJobPane.OUTPUT_IDX, STRING_COMPARATOR);
            setComparator(ExeJobPane.OPTION_IDX, STRING_COMPARATOR);
            setComparator(ExeJobPane.STATUS_IDX, STRING_COMPARATOR);
        }

        // Keeps the first requested key and adds the configuration and output file columns
        // (unless already the primary key) as ascending secondary keys
        @Override
        public void setSortKeys(List<? extends SortKey> sortKeys) {
            // Only the first requested key is used. Sorting by Output File gives the keys Output,
            // then Configuration ascending; sorting by ID gives ID, Configuration, Output. While
            // the sorter is disabled, the request is dropped and the current order stays.
            if (isEnabled()) {
                List<SortKey> keys = new ArrayList<>(Collections.singletonList(sortKeys.get(0)));
                List<Integer> sorts = new ArrayList<>(Arrays.asList(ExeJobPane.CONFIG_IDX, ExeJobPane.OUTPUT_IDX));
                // Integer.valueOf makes remove work by value; a plain int would call remove by
                // index, and for column 3 or 4 it would go past the end of this two-item list.
                sorts.remove(Integer.valueOf(sortKeys.get(0).getColumn()));
                for (int i : sorts)
                    keys.add(new SortKey(i, SortOrder.ASCENDING));
                super.setSortKeys(keys);
            }
        }
    }
}
