/*
 * Collects a configuration file path, an output file path and a set of job options, and turns them
 * into a Job through createJob. Both constructors build the same panels through initialize and
 * then call toggleOptionsForConfiguration. That method resets every option to disabled with an N/A
 * choice, then re-enables only those the configuration file at the config path supports. Document
 * listeners on the two path fields keep the OK button tied to pathsSpecified, and the config
 * field's listener also reruns the option toggling on every change. showDialog makes the dialog
 * visible and returns _dialogResult, which stays CANCEL unless eventOKClick runs.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.HeaderPanel;
import com.brasavia.naaccrprep.gui.components.combobox.FileFormatComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YearComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YesNoNAComboBoxFactory;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

import static com.brasavia.naaccrprep.shared.UtilityFunctions.createBrowseButton;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.createClearButton;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.createLabel;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.createRoundPanel;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.generateRanges;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.isNullOrEmpty;
import static com.brasavia.seerutilsgui.SeerGuiUtils.createPanel;

/**
 * Acts as its own ActionListener for the two browse buttons, which actionPerformed tells apart by
 * their action command strings.
 */
public final class JobDialog extends Dialog implements ActionListener {

    // tooltips
    private static final String TOOLTIP_CONFIG = "<html>Provide the location on the file system where the NAACCR*Prep configuration file resides."
        + "<br><br>The configuration file controls which fields will appear in the output file.</html>";

    private static final String TOOLTIP_OUTPUT = "<html>Provide the location on the file system where you want to create the output file."
        + "<br><br>Output files are written in the NAACCR version 210 format and compressed with GZip.</html>";

    /**
     * The exception item numbers are joined with commas once, when the class loads.
     */
    private static final String TOOLTIP_DAYS = "<html>Select \"Yes\" to prevent the DAY component of dates from being exported."
        + "<br><br>This option is only enabled for non-VPR configurations that would allow<br>DATES to be written to the output file."
        + "<br><br>The following items will remain unaffected: " + StringUtils.join(GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS, ", ") + ".</html>";

    private static final String TOOLTIP_NHIA = "<html>Choose which values of Hispanic Origin (#190) the NHIA calculation (#191) should apply to."
        + "<br><br>This option is only enabled if the configuration file would allow for NHIA to be calculated."
        + "<br><br>Option 1 limits the Spanish surname portion of the algorithm in counties that are less than"
        + "<br>5% Hispanic to cases where Hispanic Origin (#190) is coded with a 7 (Spanish surname only)"
        + "<br>or a 9 (unknown)."
        + "<br><br>Option 2 limits the Spanish surname portion of the algorithm in counties that are less than"
        + "<br>5% Hispanic to cases where Hispanic Origin (#190) is coded with a 7 (Spanish surname only).</html>";

    private static final String TOOLTIP_FILE_TYPE = "<html>Specify the output file type."
        + "<br><br>Choose 'XML' to produce a NAACCR-XML file."
        + "<br><br>Choose 'Flat' to produce a fixed-width/flat file.</html>";

    /**
     * These four tooltips are assigned in the static block below because their item lists come
     * from generateRanges rather than from literals.
     */
    private static final String TOOLTIP_COUNTY;

    private static final String TOOLTIP_REGULAR_CENSUS_TRACT;

    private static final String TOOLTIP_USA;

    private static final String TOOLTIP_CANADA;

    static {
        // The item numbers are turned into display strings by generateRanges, and null is passed
        // as its second argument here.
        List<String> countyFields = generateRanges(GuiConstants.COUNTY_ITEM_NUMBERS, null);

        TOOLTIP_COUNTY = "<html>Select \"Yes\" to prevent COUNTY fields (" + StringUtils.join(countyFields, ", ") + ")"
            + "<br>from being exported.<br><br>This option will override the configuration settings.<br><br>This option is only enabled for non-VPR configurations that"
            + "<br>would allow COUNTIES to be written to the output file.</html>";

        List<String> regularCensusTractFields = generateRanges(GuiConstants.CENSUS_TRACT_ITEM_NUMBERS, null);

        TOOLTIP_REGULAR_CENSUS_TRACT = "<html>Select \"Yes\" to prevent CENSUS TRACT fields (" + StringUtils.join(regularCensusTractFields, ", ") + ")"
            + "<br>from being exported.<br><br>This option will override the configuration settings.<br><br>This option is only enabled for non-VPR configurations that would"
            + "<br>allow CENSUS TRACTS to be written to the output file.</html>";

        // Unlike the other three tooltip lists, this call passes a fixed list of item numbers as
        // the second argument to generateRanges.
        List<String> usaFields = generateRanges(GuiConstants.USA_ITEM_NUMBERS, Arrays.asList(140, 330, 3300, 9990));

        TOOLTIP_USA = "<html>Select \"Yes\" to prevent fields that should only be reported" + "<br>by U.S. registries (" + StringUtils.join(usaFields, ", ")
            + ") from being exported.<br><br>This option will override the configuration settings.<br><br>This option is only enabled for NAACCR configurations.</html>";

        List<String> canadaFields = generateRanges(GuiConstants.CANADA_ITEM_NUMBERS, null);

        TOOLTIP_CANADA = "<html>Select \"Yes\" to prevent fields that should only be reported by" + "<br>Canadian registries (" + StringUtils.join(canadaFields, ", ")
            + ") from being exported.<br><br>This option will override the configuration settings.<br><br>This option is only enabled for NAACCR configurations.</html>";
    }

    // panel headers
    private HeaderPanel _cfgHdr;
    /**
     * The text of _cfgHdr and _outHdr is also used as the title of the matching file chooser.
     */
    private HeaderPanel _outHdr;
    private HeaderPanel _jobOptionsHdr;

    // text fields
    private JTextField _cfgTF;
    /**
     * Both path fields are made non-focusable, so their text changes only through the Browse and
     * Clear buttons or the Edit constructor.
     */
    private JTextField _outTF;

    // file choosers
    private FileChooser _cfgFC;
    /**
     * Each chooser is created on first browse and reused afterwards, so it keeps its directory
     * between openings.
     */
    private FileChooser _outFC;

    // default directories for the file choosers
    private File _defaultCfgDirectory;
    /**
     * These are read when a chooser is first created; when null, the chooser is left at the
     * directory FileChooser starts in.
     */
    private File _defaultOutDirectory;

    // labels
    private JLabel _nhiaOptionLbl;
    private JLabel _suppressCountyLbl;
    private JLabel _suppressDaysLbl;
    private JLabel _suppressCensusTractLbl;
    private JLabel _suppressUSALbl;
    private JLabel _suppressCanadaLbl;
    private JLabel _vprStartLbl;
    /**
     * Each label is enabled and disabled together with its combo box in
     * toggleOptionsForConfiguration.
     */
    private JLabel _fileFormatLbl;

    // combo boxes
    private JComboBox<String> _nhiaOptionCB;
    private JComboBox<String> _suppressCountyCB;
    private JComboBox<String> _suppressDaysCB;
    private JComboBox<String> _suppressCensusTractCB;
    private JComboBox<String> _suppressUSACB;
    private JComboBox<String> _suppressCanadaCB;
    private JComboBox<String> _vprStartCB;
    /**
     * createJob reads every box through getSelectedItem().toString(), so each box must have a
     * selection; toggleOptionsForConfiguration ensures this by selecting N/A or a default in every
     * box.
     */
    private JComboBox<String> _fileFormatCB;

    // state variables
    private DialogResult _dialogResult;

    /**
     * Add mode: both path fields start empty, so toggleOptionsForConfiguration leaves every option
     * disabled on N/A.
     */
    public JobDialog(MainFrame parent, File mostRecentJobConfigPath, File mostRecentJobOutputPath) {
        super(parent, "", 528, 380);
        setTitle("Add Job");
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_ADD_JOB_SMALL, 16, 16).getImage());

        _dialogResult = DialogResult.CANCEL;

        // Only stored here; they are used later, when eventChooseCfgFile or eventChooseOutFile
        // first builds its chooser.
        _defaultCfgDirectory = mostRecentJobConfigPath;
        _defaultOutDirectory = mostRecentJobOutputPath;

        // initialize must run before toggleOptionsForConfiguration, because that method uses every
        // label and combo box that initialize creates.
        initialize();

        // disable options out of the gate
        toggleOptionsForConfiguration();

        // Both paths are empty at this point, so OK starts disabled; the document listeners turn
        // it on once both fields have text.
        _okBtn.setEnabled(false);
        pack(false);
    }

    /**
     * Edit mode: fills the form from an existing Job, with the same panels as Add mode.
     */
    public JobDialog(MainFrame parent, File mostRecentJobConfigPath, File mostRecentJobOutputPath, Job job) {
        super(parent, "", 528, 380);
        setTitle("Edit Job");
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_EDIT_JOB_SMALL, 16, 16).getImage());

        _dialogResult = DialogResult.CANCEL;

        _defaultCfgDirectory = mostRecentJobConfigPath;
        _defaultOutDirectory = mostRecentJobOutputPath;

        initialize();

        // update text fields
        _cfgTF.setText(job.getConfigurationPath());
        // Setting the config text already fires the config field's listener, which runs
        // toggleOptionsForConfiguration. The explicit call below runs it once more after both
        // fields are set.
        _outTF.setText(job.getOutputFilePath());

        // This sets the configuration's defaults first. The saved job values below then overwrite
        // them only in enabled boxes, so options the configuration does not support stay on N/A
        // even if the Job has a value for them.
        toggleOptionsForConfiguration();

        // update most combo boxes for configuration non-specific options
        if (_fileFormatCB.isEnabled())
            _fileFormatCB.setSelectedItem(job.getOptions().getOutputFileFormat());

        if (_vprStartCB.isEnabled())
            _vprStartCB.setSelectedItem(job.getOptions().getVprStartYear());

        if (_nhiaOptionCB.isEnabled())
            _nhiaOptionCB.setSelectedItem(job.getOptions().getNhiaOption());

        // update suppression combo boxes for configuration specific options
        if (_suppressCountyCB.isEnabled())
            _suppressCountyCB.setSelectedItem(job.getOptions().isCountySuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);

        // Saved booleans map back to the YES or NO item; a disabled box is skipped, so its N/A
        // selection is kept.
        if (_suppressDaysCB.isEnabled())
            _suppressDaysCB.setSelectedItem(job.getOptions().isDaySuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);

        if (_suppressCensusTractCB.isEnabled())
            _suppressCensusTractCB.setSelectedItem(job.getOptions().isCensusTractSuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);

        if (_suppressUSACB.isEnabled())
            _suppressUSACB.setSelectedItem(job.getOptions().isUsaSuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);

        if (_suppressCanadaCB.isEnabled())
            _suppressCanadaCB.setSelectedItem(job.getOptions().isCanadaSuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);

        // If the configuration fails to load, the config field is cleared, and OK stays off.
        _okBtn.setEnabled(pathsSpecified());
        pack(false);
    }

    /**
     * Initialize this dialog.
     */
    private void initialize() {
        // start north panel
        JPanel northPnl = createPanel();
        // An opaque gray background with a 12-pixel empty border surrounds the three stacked
        // sections.
        northPnl.setOpaque(true);
        northPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        northPnl.setBackground(GuiConstants.COLOR_GRAY_230);
        northPnl.setLayout(new BoxLayout(northPnl, BoxLayout.Y_AXIS));

        // The add order fixes the vertical order (configuration chooser, output chooser, options),
        // with 12-pixel struts between them.
        northPnl.add(buildBrowseConfigPanel());
        northPnl.add(Box.createVerticalStrut(12));
        northPnl.add(buildBrowseOutputPanel());
        northPnl.add(Box.createVerticalStrut(12));
        // The options panel must exist before any text is set on the config field, because that
        // field's listener calls toggleOptionsForConfiguration, which uses the option controls.
        northPnl.add(buildJobOptionsPanel());

        add(northPnl, BorderLayout.NORTH);
    }

    /**
     * Called when an event occurs in one of the action buttons (browse)
     *
     * @param e event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The commands match the strings given to createBrowseButton in the two build methods; any
        // other command is ignored.
        String command = e.getActionCommand();

        if ("choose-config".equals(command))
            eventChooseCfgFile();
        else if ("choose-output".equals(command))
            eventChooseOutFile();
    }

    /**
     * Cancels or closes this dialog.  One method to handle this.
     */
    private void cancelOrClose() {
        // Shared by the Cancel button and the window-closing event, so both end the dialog with
        // the same result.
        _dialogResult = DialogResult.CANCEL;
        dispose();
    }

    /**
     * Shorthand to create an anonymous document listener with toggle-able suppression (to enable/disable the job options panel).
     *
     * @param toggleSuppression set to true to toggle suppression, false otherwise
     * @return anonymous document listener
     */
    private DocumentListener createDocumentListener(boolean toggleSuppression) {
        // All three callbacks do the same work, so an insert, a removal or an attribute change
        // each recheck the paths.
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Only the config field passes true, because only its path decides which options
                // apply. When setText replaces existing text, the field fires a removal and then
                // an insertion; the first sees empty text and reads nothing, and the second reads
                // the new file.
                if (toggleSuppression)
                    toggleOptionsForConfiguration();

                _okBtn.setEnabled(pathsSpecified());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (toggleSuppression)
                    toggleOptionsForConfiguration();

                _okBtn.setEnabled(pathsSpecified());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                if (toggleSuppression)
                    toggleOptionsForConfiguration();

                _okBtn.setEnabled(pathsSpecified());
            }
        };
    }

    /**
     * Create a <code>Job</code> object with the given id.
     *
     * @param id job id
     * @return <code>Job</code> object
     */
    public Job createJob(int id) {
        // Path strings are taken exactly as shown in the fields. Each suppression box's Yes, No or
        // N/A string goes through getBooleanEquivalentOf to give the boolean stored on the Job,
        // and file format, NHIA option and VPR year are passed as their display strings.
        return new Job(id, _cfgTF.getText(), _outTF.getText(), _fileFormatCB.getSelectedItem().toString(), _nhiaOptionCB.getSelectedItem().toString(),
            _vprStartCB.getSelectedItem().toString(), YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressCountyCB.getSelectedItem().toString()),
            YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressDaysCB.getSelectedItem().toString()),
            YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressCensusTractCB.getSelectedItem().toString()),
            YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressUSACB.getSelectedItem().toString()),
            YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressCanadaCB.getSelectedItem().toString()));
    }

    /**
     * Called when the CANCEL button has been clicked.
     */
    @Override
    protected void eventCancelClick() {
        cancelOrClose();
    }

    /**
     * Called when a configuration file needs to be chosen.
     */
    private void eventChooseCfgFile() {
        try {
            // Built on first use, with the config header text as its title; it accepts files only
            // and offers PREP_EXT_FILTER.
            if (_cfgFC == null) {
                _cfgFC = new FileChooser(JFileChooser.FILES_ONLY, _cfgHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16));
                _cfgFC.addChoosableFileFilter(GuiConstants.PREP_EXT_FILTER);

                // With no remembered directory, the chooser keeps its own starting directory and
                // fallback.
                if (_defaultCfgDirectory != null) {
                    _cfgFC.setCurrentDirectory(_defaultCfgDirectory);
                    _cfgFC.setFallBackFile(_defaultCfgDirectory);
                }
            }

            // set the selected file with the current configuration file
            File file = _cfgFC.setAndGetSelectedFileOrDefault(new File(_cfgTF.getText()), _cfgTF.getText().isEmpty());

            // read the user selected file if the approve button selected
            if (JFileChooser.APPROVE_OPTION == _cfgFC.showOpenDialog(this)) {
                // Only the approve path changes the text field, and that setText fires the
                // listener that re-reads the configuration and rebuilds the options.
                String path = _cfgFC.getSelectedFile().getAbsolutePath();
                _cfgTF.setText(path);
            }

            // reset to the existing configuration file
            else {
                // On cancel, the chooser's selection is put back to the file it showed when it
                // opened, so a file clicked and then abandoned is not preselected next time.
                _cfgFC.setSelectedFile(file);
            }
        }
        catch (Exception e) {
            // Exceptions from building or showing the chooser go to handleException with this
            // dialog as parent instead of escaping the event handler.
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Called when an output location needs to be chosen.
     */
    private void eventChooseOutFile() {
        try {
            if (_outFC == null) {
                // Follows the same lazy set-up as the config chooser, but filters with
                // ZIP_EXT_FILTER and opens a save dialog, so the chosen file need not exist yet.
                _outFC = new FileChooser(JFileChooser.FILES_ONLY, _outHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_ZIP, 16, 16));
                _outFC.addChoosableFileFilter(GuiConstants.ZIP_EXT_FILTER);

                if (_defaultOutDirectory != null) {
                    _outFC.setCurrentDirectory(_defaultOutDirectory);
                    _outFC.setFallBackFile(_defaultOutDirectory);
                }
            }

            // set the selected file with the current output file
            File file = _outFC.setAndGetSelectedFileOrDefault(new File(_outTF.getText()), _outTF.getText().isEmpty());

            // read the user selected file if the approve button selected
            if (JFileChooser.APPROVE_OPTION == _outFC.showSaveDialog(this)) {
                String path = _outFC.getSelectedFile().getAbsolutePath();

                // Forces a .zip ending, compared without regard to case. For example, "out"
                // becomes "out.zip", "out." becomes "out.zip" without a doubled dot, "out.ZIP" is
                // kept unchanged, and "out.gz" becomes "out.gz.zip".
                if (StringUtils.endsWithIgnoreCase(path, "."))
                    path += "zip";
                else if (!StringUtils.endsWithIgnoreCase(path, ".zip"))
                    path += ".zip";

                // This field's listener was created with false, so setting it only rechecks the OK
                // button and leaves the options alone.
                _outTF.setText(path);
            }

            // reset to the existing output destination
            else {
                // Cancelling puts the chooser's selection back to the file it showed on opening.
                _outFC.setSelectedFile(file);
            }
        }
        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Called when the OK button has been clicked.
     */
    @Override
    protected void eventOKClick() {
        // The only place that records OK, and the OK button can be pressed only while both path
        // fields have text.
        _dialogResult = DialogResult.OK;
        dispose();
    }

    /**
     * Called when the window is closing.
     */
    @Override
    protected void eventWindowClosing() {
        cancelOrClose();
    }

    /**
     * Determine whether or not the necessary paths have been specified at the bare minimum to enable the OK button.
     *
     * @return true if required paths have been specified, false otherwise
     */
    private boolean pathsSpecified() {
        // Checks only that both fields have text; it does not check that the files exist or that
        // the configuration can be read.
        return !isNullOrEmpty(_cfgTF.getText()) && !isNullOrEmpty(_outTF.getText());
    }

    /**
     * Show this dialog.
     *
     * @return dialog result
     */
    public DialogResult showDialog() {
        // The value returned is whatever eventOKClick or cancelOrClose stored before the dialog
        // was disposed, or CANCEL as set in the constructor.
        setVisible(true);
        return _dialogResult;
    }

    /**
     * Toggles the enabled status of the job options panel based on the specified configuration.  Also, deselects selected items and configures
     * selection states based on what the configuration supports.
     */
    private void toggleOptionsForConfiguration() {
        // first fully disable the suppression panel by marking all options as disabled
        _fileFormatLbl.setEnabled(false);
        // addNAOption restores the N/A item that an earlier run may have removed, before it is
        // selected. Resetting every control first means a changed or cleared configuration never
        // leaves choices from the previous file.
        FileFormatComboBoxFactory.addNAOption(_fileFormatCB);
        _fileFormatCB.setEnabled(false);
        _fileFormatCB.setSelectedItem(FileFormatComboBoxFactory.NA_OPTION);

        _nhiaOptionLbl.setEnabled(false);
        NHIAOptionComboBoxFactory.addNAOption(_nhiaOptionCB);
        _nhiaOptionCB.setEnabled(false);
        _nhiaOptionCB.setSelectedItem(NHIAOptionComboBoxFactory.NA_OPTION);

        _suppressCountyLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressCountyCB);
        _suppressCountyCB.setEnabled(false);
        _suppressCountyCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _suppressDaysLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressDaysCB);
        _suppressDaysCB.setEnabled(false);
        _suppressDaysCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _suppressCensusTractLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressCensusTractCB);
        _suppressCensusTractCB.setEnabled(false);
        _suppressCensusTractCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _suppressUSALbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressUSACB);
        _suppressUSACB.setEnabled(false);
        _suppressUSACB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _suppressCanadaLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressCanadaCB);
        _suppressCanadaCB.setEnabled(false);
        _suppressCanadaCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _vprStartLbl.setEnabled(false);
        YearComboBoxFactory.addNAOption(_vprStartCB);
        _vprStartCB.setEnabled(false);
        _vprStartCB.setToolTipText(YearComboBoxFactory.TOOLTIP_VPR_BEGIN);
        _vprStartCB.setSelectedItem(YearComboBoxFactory.NA_OPTION);

        // then enable what is supported based on the configuration if it exists
        if (!UtilityFunctions.isNullOrEmpty(_cfgTF.getText())) {
            try {
                // obtain the configuration
                ConfigurationDto dto = ConfigurationDto.readConfiguration(new File(_cfgTF.getText()));

                // The submission type is compared with the factory's option strings. A
                // configuration that is neither NAACCR nor VPR can still enable file type, NHIA,
                // county, days and census tract as its fields allow, but never the U.S. or Canada
                // options.
                final boolean isNAACCR = dto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.NAACCR_OPTION);
                final boolean isVPR = dto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.VPR_OPTION);

                // Only VPR configurations get an inception year, which starts at
                // DEFAULT_VPR_BEGIN.
                if (isVPR) {
                    _vprStartLbl.setEnabled(true);
                    YearComboBoxFactory.removeNAOption(_vprStartCB);
                    _vprStartCB.setSelectedItem(YearComboBoxFactory.DEFAULT_VPR_BEGIN);
                    _vprStartCB.setEnabled(true);
                }

                // The file type is enabled for every configuration that loads, and defaults to
                // XML.
                _fileFormatLbl.setEnabled(true);
                FileFormatComboBoxFactory.removeNAOption(_fileFormatCB);
                _fileFormatCB.setSelectedItem(FileFormatComboBoxFactory.XML_OPTION);
                _fileFormatCB.setEnabled(true);

                // enable only the suppression options that could potentially impact the given configuration
                Set<Integer> nhiaItems = new HashSet<>(GuiConstants.NHIA_ITEM_NUMBERS);
                // retainAll turns nhiaItems into the intersection of the NHIA item numbers with
                // the configuration's calculated fields. If any NHIA item is calculated, the size
                // is at least 1 and the option opens on OPTION1; if none is, the set is empty and
                // the option stays on N/A.
                nhiaItems.retainAll(dto.getCalculatedFields());
                if (nhiaItems.size() > 0) {
                    _nhiaOptionLbl.setEnabled(true);
                    NHIAOptionComboBoxFactory.removeNAOption(_nhiaOptionCB);
                    _nhiaOptionCB.setSelectedItem(NHIAOptionComboBoxFactory.OPTION1);
                    _nhiaOptionCB.setEnabled(true);
                }

                // use the retained and calculated items to handle county rules
                Set<Integer> countyItems = new HashSet<>(GuiConstants.COUNTY_ITEM_NUMBERS);
                // Unlike the NHIA check, this check and the remaining ones intersect with retained
                // and calculated fields together. A VPR configuration never enables county, days
                // or census tract, whatever its fields.
                countyItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (countyItems.size() > 0 && !isVPR) {
                    _suppressCountyLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressCountyCB);
                    _suppressCountyCB.setSelectedItem(YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressCountyCB.setEnabled(true);
                }

                Set<Integer> dateItems = new HashSet<>(GuiConstants.DATE_ITEM_NUMBERS);
                dateItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (dateItems.size() > 0 && !isVPR) {
                    _suppressDaysLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressDaysCB);
                    // Days default to Yes for NAACCR configurations and No for the others; census
                    // tracts follow the same rule, while county, U.S. and Canada always default to
                    // No.
                    _suppressDaysCB.setSelectedItem(isNAACCR ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressDaysCB.setEnabled(true);
                }

                // use the retained and calculated items to handle census tract rules
                Set<Integer> censusTractItems = new HashSet<>(GuiConstants.CENSUS_TRACT_ITEM_NUMBERS);
                censusTractItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (censusTractItems.size() > 0 && !isVPR) {
                    _suppressCensusTractLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressCensusTractCB);
                    _suppressCensusTractCB.setSelectedItem(isNAACCR ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressCensusTractCB.setEnabled(true);
                }

                // U.S. items; only enabled for NAACCR configurations
                Set<Integer> usaItems = new HashSet<>(GuiConstants.USA_ITEM_NUMBERS);
                usaItems.retainAll(dto.getRetainedAndCalculatedFields());
                // Besides a matching field, a NAACCR submission type is required.
                if (usaItems.size() > 0 && isNAACCR) {
                    _suppressUSALbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressUSACB);
                    _suppressUSACB.setSelectedItem(YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressUSACB.setEnabled(true);
                }

                // Canada items; only enabled for NAACCR configurations
                Set<Integer> canadaItems = new HashSet<>(GuiConstants.CANADA_ITEM_NUMBERS);
                canadaItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (canadaItems.size() > 0 && isNAACCR) {
                    _suppressCanadaLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressCanadaCB);
                    _suppressCanadaCB.setSelectedItem(YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressCanadaCB.setEnabled(true);
                }
            }
            catch (IOException e) {
                // After an IOException, nothing is re-enabled, so the form keeps the all-disabled
                // state set at the start of this method.
                UtilityFunctions
                    .showMessageDialog(this, "The file you've chosen is not a valid NAACCR*Prep configuration file."
                        + " The file is corrupt or it is from an earlier version of the software.", "Invalid File", JOptionPane.ERROR_MESSAGE);
                // the field is still notifying its listeners, so it is cleared once that is over
                SwingUtilities.invokeLater(() -> _cfgTF.setText(""));
            }
        }
    }

    /**
     * Construct and return the configuration chooser panel.
     *
     * @return configuration panel
     */
    private JPanel buildBrowseConfigPanel() {
        // build header panel and account for the inset differences
        _cfgHdr = new HeaderPanel("Provide the location of the NAACCR*Prep configuration file");
        // Bottom padding of 5 pixels separates the header from the path row.
        _cfgHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // file chooser
        _cfgTF = UtilityFunctions.createTextField();
        _cfgTF.setToolTipText(TOOLTIP_CONFIG);
        _cfgTF.setFocusable(false);
        _cfgTF.setRequestFocusEnabled(false);
        // Passing true makes every change to this path re-read the configuration and rebuild the
        // options.
        _cfgTF.getDocument().addDocumentListener(createDocumentListener(true));
        // This command string must match the one actionPerformed checks.
        JButton cfgBrowseBtn = createBrowseButton("choose-config", this);
        // Clearing the field fires its listener, which disables all options and the OK button.
        JButton cfgClearBtn = createClearButton(e -> _cfgTF.setText(""), "Clear");

        JPanel cfgPnl = createPanel();
        cfgPnl.setLayout(new BoxLayout(cfgPnl, BoxLayout.X_AXIS));

        cfgPnl.add(_cfgTF);
        cfgPnl.add(cfgBrowseBtn);
        cfgPnl.add(cfgClearBtn);

        JPanel cfgRndPnl = createRoundPanel();
        cfgRndPnl.setLayout(new BoxLayout(cfgRndPnl, BoxLayout.Y_AXIS));
        cfgRndPnl.add(_cfgHdr);
        cfgRndPnl.add(cfgPnl);

        return cfgRndPnl;
    }

    /**
     * Construct and return the output file chooser panel.
     *
     * @return output file panel
     */
    private JPanel buildBrowseOutputPanel() {
        // build header panel and account for the inset differences
        _outHdr = new HeaderPanel("Specify where the output file should be written");
        _outHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // file chooser
        _outTF = UtilityFunctions.createTextField();
        _outTF.setToolTipText(TOOLTIP_OUTPUT);
        _outTF.setFocusable(false);
        _outTF.setRequestFocusEnabled(false);
        // Passing false means the output path affects only the OK button.
        _outTF.getDocument().addDocumentListener(createDocumentListener(false));
        JButton outBrowseBtn = createBrowseButton("choose-output", this);
        // Clearing the output path disables OK but leaves the options as they are.
        JButton outClearBtn = createClearButton(e -> _outTF.setText(""), "Clear");

        JPanel outPnl = createPanel();
        outPnl.setLayout(new BoxLayout(outPnl, BoxLayout.X_AXIS));

        outPnl.add(_outTF);
        outPnl.add(outBrowseBtn);
        outPnl.add(outClearBtn);

        JPanel outRndPnl = createRoundPanel();
        outRndPnl.setLayout(new BoxLayout(outRndPnl, BoxLayout.Y_AXIS));
        outRndPnl.add(_outHdr);
        outRndPnl.add(outPnl);

        return outRndPnl;
    }

    /**
     * Construct and return the job options panel.
     *
     * @return job options panel
     */
    private JPanel buildJobOptionsPanel() {
        // build header panel and account for the inset differences
        _jobOptionsHdr = new HeaderPanel("Job Options");
        _jobOptionsHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // suppress counties combo box
        _suppressCountyLbl = createLabel("Suppress Counties");
        // The 20-pixel right border keeps a gap between each label and its box.
        _suppressCountyLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _suppressCountyCB = YesNoNAComboBoxFactory.create();
        _suppressCountyCB.setToolTipText(TOOLTIP_COUNTY);

        JPanel supCntyPnl = createPanel();
        // Rows get 12 pixels of bottom space; the last row of each column (inception year and
        // output file type) gets none.
        supCntyPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supCntyPnl.add(_suppressCountyLbl, BorderLayout.CENTER);
        supCntyPnl.add(_suppressCountyCB, BorderLayout.EAST);

        // suppress regular census tract combo box
        _suppressCensusTractLbl = createLabel("Suppress Census Tracts");
        _suppressCensusTractLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _suppressCensusTractCB = YesNoNAComboBoxFactory.create();
        _suppressCensusTractCB.setToolTipText(TOOLTIP_REGULAR_CENSUS_TRACT);

        JPanel supTractPnl = createPanel();
        supTractPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supTractPnl.add(_suppressCensusTractLbl, BorderLayout.CENTER);
        supTractPnl.add(_suppressCensusTractCB, BorderLayout.EAST);

        // suppress days combo box
        _suppressDaysLbl = createLabel("Suppress Days on Dates");
        _suppressDaysLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _suppressDaysCB = YesNoNAComboBoxFactory.create();
        _suppressDaysCB.setToolTipText(TOOLTIP_DAYS);

        JPanel supDaysPnl = createPanel();
        supDaysPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supDaysPnl.add(_suppressDaysLbl, BorderLayout.CENTER);
        supDaysPnl.add(_suppressDaysCB, BorderLayout.EAST);

        // suppress USA combo box
        _suppressUSALbl = createLabel("Suppress U.S. Fields");
        _suppressUSALbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _suppressUSACB = YesNoNAComboBoxFactory.create();
        _suppressUSACB.setToolTipText(TOOLTIP_USA);

        JPanel supUsaPnl = createPanel();
        supUsaPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supUsaPnl.add(_suppressUSALbl, BorderLayout.CENTER);
        supUsaPnl.add(_suppressUSACB, BorderLayout.EAST);

        // suppress Canada combo box
        _suppressCanadaLbl = createLabel("Suppress Canadian Fields");
        _suppressCanadaLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _suppressCanadaCB = YesNoNAComboBoxFactory.create();
        _suppressCanadaCB.setToolTipText(TOOLTIP_CANADA);

        JPanel supCanadaPnl = createPanel();
        supCanadaPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supCanadaPnl.add(_suppressCanadaLbl, BorderLayout.CENTER);
        supCanadaPnl.add(_suppressCanadaCB, BorderLayout.EAST);

        // nhia option
        _nhiaOptionLbl = createLabel("NHIA Option");
        _nhiaOptionLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _nhiaOptionCB = NHIAOptionComboBoxFactory.create();
        _nhiaOptionCB.setToolTipText(TOOLTIP_NHIA);

        JPanel nhiaPnl = createPanel();
        nhiaPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        nhiaPnl.add(_nhiaOptionLbl, BorderLayout.CENTER);
        nhiaPnl.add(_nhiaOptionCB, BorderLayout.EAST);

        // VPR inception year
        _vprStartLbl = createLabel("Inception Year (VPR)");
        _vprStartLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        // This box sets the size reference for the other suppression and file type boxes through
        // matchVprStartSize.
        _vprStartCB = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.VPR_JOB_OPTION);
        _vprStartCB.setToolTipText(YearComboBoxFactory.TOOLTIP_VPR_BEGIN);

        JPanel vprPnl = createPanel();
        vprPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        vprPnl.add(_vprStartLbl, BorderLayout.CENTER);
        vprPnl.add(_vprStartCB, BorderLayout.EAST);

        // output file type
        _fileFormatLbl = createLabel("Output File Type");
        _fileFormatLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
        _fileFormatCB = FileFormatComboBoxFactory.create();
        _fileFormatCB.setToolTipText(TOOLTIP_FILE_TYPE);

        JPanel fileFmtPnl = createPanel();
        fileFmtPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fileFmtPnl.add(_fileFormatLbl, BorderLayout.CENTER);
        fileFmtPnl.add(_fileFormatCB, BorderLayout.EAST);

        // match vpr start widths
        matchVprStartSize(_suppressCanadaCB);
        matchVprStartSize(_suppressCensusTractCB);
        matchVprStartSize(_suppressCountyCB);
        matchVprStartSize(_suppressDaysCB);
        matchVprStartSize(_suppressUSACB);
        matchVprStartSize(_fileFormatCB);

        // left
        JPanel leftPnl = createPanel();

        JPanel left1 = createPanel();
        JPanel left2 = createPanel();

        // Using NORTH and SOUTH slots, each column stacks two panels of two rows. The left column
        // shows counties, census tracts, NHIA and inception year; the right shows days, U.S.,
        // Canada and output file type.
        leftPnl.add(left1, BorderLayout.NORTH);
        leftPnl.add(left2, BorderLayout.SOUTH);

        left1.add(supCntyPnl, BorderLayout.NORTH);
        left1.add(supTractPnl, BorderLayout.SOUTH);

        left2.add(nhiaPnl, BorderLayout.NORTH);
        left2.add(vprPnl, BorderLayout.SOUTH);

        // right
        JPanel rightPnl = createPanel();

        JPanel right1 = createPanel();
        JPanel right2 = createPanel();

        rightPnl.add(right1, BorderLayout.NORTH);
        rightPnl.add(right2, BorderLayout.SOUTH);

        right1.add(supDaysPnl, BorderLayout.NORTH);
        right1.add(supUsaPnl, BorderLayout.SOUTH);

        right2.add(supCanadaPnl, BorderLayout.NORTH);
        right2.add(fileFmtPnl, BorderLayout.SOUTH);

        // makes columns equal widths
        int width = Math.max(leftPnl.getPreferredSize().width, rightPnl.getPreferredSize().width);
        leftPnl.setPreferredSize(new Dimension(width, leftPnl.getPreferredSize().height));
        rightPnl.setPreferredSize(new Dimension(width, rightPnl.getPreferredSize().height));

        // build grid bag panel
        JPanel gblPnl = createPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The columns sit at grid x 0 and 2 with weight 0. The empty panel at x 1 has weight 1 and
        // takes all extra horizontal space, which pushes the columns to the two edges, and both
        // are anchored to the top.
        c.anchor = GridBagConstraints.NORTH;

        c.weightx = 0;
        gblPnl.add(leftPnl, c);

        c.weightx = 1;
        c.gridx = 1;
        gblPnl.add(new JPanel(), c);

        c.weightx = 0;
        c.gridx = 2;
        gblPnl.add(rightPnl, c);

        // The header goes above the grid, and the grid is placed NORTH inside its holder, so it
        // keeps its preferred height.
        JPanel northPnl = createPanel();
        JPanel inner = createPanel();
        northPnl.add(_jobOptionsHdr, BorderLayout.NORTH);
        northPnl.add(inner, BorderLayout.CENTER);
        inner.add(gblPnl, BorderLayout.NORTH);

        JPanel optionsPnl = createPanel();
        optionsPnl.add(northPnl, BorderLayout.NORTH);

        JPanel roundPnl = createRoundPanel();
        roundPnl.add(optionsPnl, BorderLayout.CENTER);

        return roundPnl;
    }

    /**
     * Matches the specified combo box size with the VPR start combo box.
     *
     * @param cb combo box to match
     */
    private void matchVprStartSize(JComboBox cb) {
        // Copying minimum, maximum and preferred sizes makes layouts give the box the same size as
        // the VPR year box.
        cb.setMinimumSize(_vprStartCB.getMinimumSize());
        cb.setMaximumSize(_vprStartCB.getMaximumSize());
        cb.setPreferredSize(_vprStartCB.getPreferredSize());
    }
}
