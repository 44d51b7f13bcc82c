package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.Executor;
import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.engine.SessionDto;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.HeaderPanel;
import com.brasavia.naaccrprep.gui.components.HelpButton;
import com.brasavia.naaccrprep.gui.components.IconButton;
import com.brasavia.naaccrprep.gui.components.RibbonButton;
import com.brasavia.naaccrprep.gui.components.combobox.RecordTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YearComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.table.ExeJobPane;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrprep.gui.components.table.JobPane;
import com.brasavia.naaccrprep.gui.components.ui.FlatTabPaneUI;
import com.brasavia.naaccrprep.gui.components.ui.GroupBorder;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.gui.dialog.dialogs.AboutDialog;
import com.brasavia.naaccrprep.gui.dialog.dialogs.JobDialog;
import com.brasavia.naaccrprep.gui.dialog.dialogs.PasswordDialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Once this class is instantiated via the command line, it starts the initialization of the NAACCR*Prep GUI, then
 * it builds out the rest of the visible and non-visible components (we broke out these functions into their own
 * methods mostly for readability, but also to show the (decentralized) layout order).
 */
@SuppressWarnings("FieldCanBeLocal")
public final class MainFrame extends JFrame implements ActionListener, PropertyChangeListener {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    private static MainFrame _INSTANCE = null;

    /**
     * Executor object
     */
    private Executor _executor;

    /**
     * HelpFrame object
     */
    private HelpFrame _helpFrame;

    /**
     * Server object
     */
    private Server _server;

    /**
     * JTabbedPane
     */
    private JTabbedPane _jtp;

    /**
     * File
     */
    private File _cfgFile;

    // JLabel
    private JLabel _cfgFilePathLbl;
    private JLabel _cfgFileModifiedLbl;
    private JLabel _recordTypeLbl;
    private JLabel _dxRangeLbl;
    private JLabel _survivalLbl;
    private JLabel _submissionTypeLbl;

    // Configuration option combo boxes
    private JComboBox<String> _recordTypeCb;
    private JComboBox<String> _dxRangeBeginCb;
    private JComboBox<String> _dxRangeEndCb;
    private JComboBox<String> _survivalCb;
    private JComboBox<String> _submissionTypeCb;

    private JLabel _progressLbl;
    private JLabel _cfgLbl;
    private IconButton _cfgIconBtn;
    private FileChooser _exeInputFc;
    private FileChooser _exeDictFc;
    private JTextField _exeInputLocTf;
    private JTextField _exeDictLocTf;

    private FieldPane _leftRetainFldPnl;
    private FieldPane _rightRetainFldPnl;
    private FieldPane _leftCalcFldPnl;
    private FieldPane _rightCalcFldPnl;
    private JobPane _exeJobPane;
    private JButton _retainMoveRightBtn;
    private JButton _retainMoveLeftBtn;
    private JButton _calcMoveRightBtn;
    private JButton _calcMoveLeftBtn;
    private JButton _retainBtn;
    private JButton _retainSelBtn;
    private JButton _calcBtn;
    private JButton _calcSelBtn;
    private JButton _exeInputBrowseBtn;
    private JButton _exeInputClearBtn;
    private JButton _exeDictBrowseBtn;
    private JButton _exeDictClearBtn;

    /**
     * JPanel
     */
    private JPanel _cfgTabPnl;
    private JPanel _retainBtnPnl;
    private JPanel _calcBtnPnl;
    private JPanel _btnPnlContainer;
    private JPanel _cfgBtnPnl;
    private JPanel _exeBtnPnl;

    /*
     * Container panel, which is either the execution or configuration control panel (see
     * methods "zzBuildExecutionControlPanel" and "zzBuildConfigurationControlPanel", respectively)
     */
    private JPanel _ctrlPnlContainer;
    private JPanel _cfgCtrlPnl;
    private JPanel _exeCtrlPnl;

    /**
     * Ribbon Buttons
     */
    private RibbonButton _newBtn;
    private RibbonButton _openBtn;
    private RibbonButton _saveBtn;
    private RibbonButton _saveAsBtn;
    private RibbonButton _lockBtn;
    private RibbonButton _unlockBtn;
    private RibbonButton _exeInputBtn;
    private RibbonButton _exeAddJobBtn;
    private RibbonButton _exeEditJobBtn;
    private RibbonButton _exeRemoveJobBtn;
    private RibbonButton _exeRunBtn;
    private RibbonButton _exeCancelBtn;

    // Header panels
    private HeaderPanel _retainHdr;
    private HeaderPanel _calcHdr;
    private HeaderPanel _cfgOptionsHdr;
    private HeaderPanel _exeInputHdr;
    private HeaderPanel _exeDictHdr;
    private HeaderPanel _exeJobHdr;
    private HeaderPanel _exeLogHdr;

    /**
     * JTextArea
     */
    private JTextArea _exeLogTA;

    /**
     * String password
     */
    private String _password;

    /**
     * File most recent job config directory
     */
    private File _mostRecentJobConfigDirectory;
    private File _mostRecentJobOutputDirectory;

    // Dto (data transfer object) to hold a copy of the saved configuration
    private ConfigurationDto _savedSettings = new ConfigurationDto();

    // ID given to the next job added to the queue
    private int _exeJobID = 1;

    // Start of the current job's messages in the execution log
    private int _currentJobLogStart = 0;

    // Is the configuration tab currently visible?
    private boolean _isVisibleConfigTab = false;

    private static final String CALCULATE = "Fields to Calculate (%s)";
    private static final String RETAIN = "Fields to Retain (%s)";
    private static final String NEW_CONFIG = "New Configuration";
    private static final String TOOLTIP_INPUT = "<html>The input file location should point to a NAACCR<br>version 210 file (in fixed-width or XML format).</html>";
    private static final String TOOLTIP_DICT =
            "<html>If your input file references any NAACCR-XML user dictionaries besides<br><b>" + GuiConstants.CFD_DICTIONARY.getDictionaryUri() + "</b><br>or<br><b>"
                    + GuiConstants.NPCR_DICTIONARY.getDictionaryUri() + "</b><br>or<br><b>" + GuiConstants.VPR_DICTIONARY.getDictionaryUri()
                    + "</b><br>then you should provide those NAACCR-XML user dictionaries here.<br><br>You can press the browse button " + "multiple times to select more than one NAACCR-XML user dictionary.</html>";
    private static final String TOOLTIP_ADD_JOB = "<html>Add a job to the queue.</html>";
    private static final String TOOLTIP_EDIT_JOB = "<html>Edit the selected job.</html>";
    private static final String TOOLTIP_REMOVE_JOB = "<html>Remove the selected job from the queue.</html>";

    private class Server extends Thread {

        private static final int PORT = 27954;

        private ServerSocket _serverSocket = null;
        public List<String> _filesFromMain;

        public Server(List<String> filesFromMain) {
            this._filesFromMain = filesFromMain;
        }

        public void close() {
            try {
                _serverSocket.close();
            } catch (IOException ioe) {
                UtilityFunctions.handleException(MainFrame.this, ioe);
            }
        }

        /**
         * Deserialization is limited to ArrayList and String. Any other class named in the stream
         * is rejected with InvalidClassException before it is loaded.
         */
        private ObjectInputStream createFileListInputStream(InputStream in) throws IOException {
            return new ObjectInputStream(in) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name))
                        throw new InvalidClassException(name, "Unexpected class in file list");
                    return super.resolveClass(desc);
                }
            };
        }

        private void openFiles(MainFrame frame, List<String> files) {

            // Configuration files can only be opened once the configuration tab is unlocked
            if (frame != null && files != null) {
                // The flag is set by setConfigurationTabVisible. While the tab is hidden, the
                // files are not opened and the user only gets a message.
                if (frame._isVisibleConfigTab) {
                    for (String file : files)
                        frame.eventOpenRecentFile(file);
                } else {
                    UtilityFunctions.showMessageDialog(frame,
                            "You will need to unlock the configuration tab before you can view/edit configuration files.",
                            GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

        @Override
        public void run() {
            try {
                // The server binds only to the loopback address on a fixed port. isFirstInstance
                // connects to the same address and Server.PORT, so both sides must change
                // together.
                this._serverSocket = new ServerSocket(PORT, 50, InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
                this._serverSocket.setReuseAddress(true);

                // Files passed on the command line are opened once the socket is bound. The list
                // is then cleared so a later pass cannot open them again.
                if (!_filesFromMain.isEmpty()) {
                    List<String> files = new ArrayList<>(this._filesFromMain);
                    SwingUtilities.invokeLater(() -> openFiles(MainFrame.this, files));
                    _filesFromMain.clear();
                }

                // Forever listen for a connection; a connection that fails is closed and the next
                // one is awaited.
                while (true) {
                    Socket clientSocket = this._serverSocket.accept();
                    try (clientSocket; ObjectInputStream objectInputStream = createFileListInputStream(clientSocket.getInputStream())) {
                        // The sender writes a List<String>, and resolveClass above admits nothing but
                        // ArrayList and String.
                        List<String> files = (ArrayList<String>)objectInputStream.readObject();
                        // The files are opened on the event dispatch thread, which owns the windows.
                        SwingUtilities.invokeLater(() -> openFiles(MainFrame.this, files));
                    } catch (IOException | ClassNotFoundException | ClassCastException e) {
                        // this client's file list is lost; keep listening
                    }
                }
            } catch (IOException ignored) {
                // Expecting a 'socket closed' IOException, so nothing to do
            }
        }
    }

    /**
     * Application entry point.
     *
     * @param args java.lang.String[]
     */
    public static void main(String[] args) throws Exception {

        // Look and feel to be used for the application
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception e) {
                // keep the current look and feel
            }
        });

        // Create a list to house the passed in files to process
        List<String> filesToOpen = new ArrayList<>();

        boolean hasStartupKey = false; // true when the launcher's startup token was passed in

        // Only arguments with a "prep" extension (any case) are kept, and only if they are
        // regular, readable files. Duplicates are dropped, so each file is opened once.
        for (String arg : args) {
            String ext = FilenameUtils.getExtension(arg);
            boolean isAssociated = ext.equalsIgnoreCase(GuiConstants.EXT_PREP);

            if (isAssociated) {
                Path p = Paths.get(arg);
                if (Files.isRegularFile(p) && Files.isReadable(p) && !Files.isDirectory(p)) {
                    if (!filesToOpen.contains(arg)) {
                        filesToOpen.add(arg);
                    }
                }
            } else if (ProcessLauncher.STARTUP_KEY.equals(arg)) {
                hasStartupKey = true;
            }
        }

        // Started with the startup token, so start the application directly
        if (hasStartupKey) {
            startApplication(filesToOpen);
        } else {
            ProcessLauncher launcher = new ProcessLauncher(filesToOpen);

            // If the launcher failed, just launch the application in this process
            if (launcher.getExitCode() != 0) {
                startApplication(filesToOpen);
            }
        }
    }

    /**
     * Private constructor
     */
    private MainFrame() {
        // Set the title of the frame
        setTitle(GuiConstants.APP_TITLE + " v" + GuiConstants.APP_VERSION);

        // Set the application logo on the visible frame
        setIconImages(UtilityFunctions.getIconImages());

        // Set the name of the GUI application to identify it in automated testing scripts
        setName("main-frame");

        // Set the frames default close operation
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Custom actions to include when attempting to close the application:  Call the closeApplication() method to do this
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Implement code for custom actions during the close process
                if (_executor != null) {
                    if (_executor.isRunning()) {
                        int response = UtilityFunctions.showConfirmDialog(MainFrame.this,
                                "Cancel the execution of the current session and close the application?",
                                JOptionPane.YES_NO_OPTION);

                        if (JOptionPane.YES_OPTION == response) {
                            _executor.stopExecution();
                            closeApplication();
                        }
                    } else {
                        _executor.stopExecution();
                        closeApplication();
                    }
                } else {
                    closeApplication();
                }
            }
        });

        // Specify manually-chosen layout
        getContentPane().setLayout(new BorderLayout());

        // Delay before a tooltip is shown
        ToolTipManager.sharedInstance().setInitialDelay(10);

        // How long the tooltip remains visible on screen
        ToolTipManager.sharedInstance().setDismissDelay(15000);

        // Build the execution and configuration button panels
        _exeBtnPnl = zzBuildExecutionButtonPanel();
        _cfgBtnPnl = zzBuildConfigurationButtonPanel();
        // The execution tab is selected first, so only its button panel starts out visible. The
        // tab listener toggles both panels after that.
        _cfgBtnPnl.setVisible(false);

        // Create an inner container to hold the button panels
        JPanel inner = SeerGuiUtils.createPanel();

        // Place to the "west" (left) side for consistency across panels
        inner.add(_exeBtnPnl, BorderLayout.WEST);

        // Set the container panel that will hold the appropriate button panel and configure the border
        _btnPnlContainer = SeerGuiUtils.createPanel();

        // Set the border with the margins for the button panels
        _btnPnlContainer.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // At this point we will always be on the execution tab, so place to the "west" (left) for alignment with inner container
        _btnPnlContainer.add(_cfgBtnPnl, BorderLayout.WEST);
        _btnPnlContainer.add(inner, BorderLayout.EAST);

        // Build the execution and configuration control panel
        _ctrlPnlContainer = zzBuildControlPanelContainer();

        // Margin (empty) around the control panel container
        _ctrlPnlContainer.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 12));

        // Specify the panel we will use for content
        JPanel contentPnl = SeerGuiUtils.createPanel();

        // Background of the content panel
        contentPnl.setBackground(GuiConstants.COLOR_GRAY_230);

        // White matte border at the top of the content
        contentPnl.setBorder(BorderFactory.createMatteBorder(3, 0, 0, 0, Color.WHITE));
        contentPnl.setOpaque(true);

        /*
         * Add the panels to the content panel ...
         */
        // Add the button panel to the far west
        contentPnl.add(_btnPnlContainer, BorderLayout.WEST);

        // Add the control panels in the center which will maximize both width and height
        contentPnl.add(_ctrlPnlContainer, BorderLayout.CENTER);

        // Build the status panel to house status labels
        contentPnl.add(zzBuildStatusPanel(), BorderLayout.SOUTH);

        // Build the tab panel
        contentPnl.add(zzBuildTabPanel(), BorderLayout.NORTH);

        // Add the content panel to the center of the content pane
        getContentPane().add(contentPnl, BorderLayout.CENTER);
    }

    /**
     * Command Event handler
     *
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if ("about".equals(command)) {
            eventShowAboutDialog();
        } else if ("add-job".equals(command)) {
            eventShowAddJobDialog();
        } else if ("cancel-session".equals(command)) {
            eventCancelSession();
        } else if ("choose-input".equals(command)) {
            eventChooseInput();
        } else if ("choose-dictionary".equals(command)) {
            eventChooseDictionary();
        } else if ("dictionary".equals(command)) {
            eventSaveDictionary();
        } else if ("edit-job".equals(command)) {
            eventShowEditJobDialog();
        } else if ("exit".equals(command)) {
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        } else if ("help".equals(command)) {
            eventShowHelpDialog(null);
        } else if ("help-topic".equals(command)) {
            eventShowHelpDialog((HelpButton)e.getSource());
        } else if ("lock".equals(command)) {
            eventShowPasswordDialog();
        } else if ("move-calc-left".equals(command)) {
            eventMoveFields(_rightCalcFldPnl, _leftCalcFldPnl);
        } else if ("move-calc-right".equals(command)) {
            eventMoveFields(_leftCalcFldPnl, _rightCalcFldPnl);
        } else if ("move-retain-left".equals(command)) {
            eventMoveFields(_rightRetainFldPnl, _leftRetainFldPnl);
        } else if ("move-retain-right".equals(command)) {
            eventMoveFields(_leftRetainFldPnl, _rightRetainFldPnl);
        } else if ("new".equals(command)) {
            eventNewConfigurationFile();
        } else if ("open".equals(command)) {
            eventOpenConfigurationFile();
        } else if ("remove-job".equals(command)) {
            _exeJobPane.eventRemoveSelectedJobs();
        } else if ("run-exe-session".equals(command)) {
            SessionDto dto = getExecutionSessionDto();
            List<String> validationErrors = dto.getValidationErrors();
            // Job statuses are reset only after validation passes, so a rejected run leaves the
            // previous results on screen.
            if (validationErrors.size() == 0) {
                _exeJobPane.resetJobs();
                eventStartSession(dto);
            } else
                _exeLogTA.setText("The session could not run for the following reason(s):\n\n" + StringUtils.join(validationErrors, "\n\n"));
        } else if ("save".equals(command)) {
            // A configuration with no file yet is routed to Save As.
            if (UtilityFunctions.isNullOrEmpty(_cfgFile)) {
                eventSaveAs();
            } else {
                eventSave(_cfgFile);
            }
        } else if ("save-as".equals(command)) {
            eventSaveAs();
        } else if ("show-calculate".equals(command)) {
            eventShowCalculateControls();
        } else if ("show-cfg-tab".equals(command)) {
            eventShowConfigurationTab();
        } else if ("show-retain".equals(command)) {
            eventShowRetainControls();
        } else if ("unlock".equals(command)) {
            eventShowPasswordDialog();
        }
    }

    /**
     * Returns YES_OPTION when nothing changed since the last load or save. Otherwise it returns
     * the user's answer, and a YES is replaced by the result of the save, or by CANCEL_OPTION
     * when the save throws. Callers go ahead on anything except CANCEL_OPTION, so NO discards
     * the changes.
     */
    public int checkForChanges(String message) {
        int result = JOptionPane.YES_OPTION;
        ConfigurationDto currentSettings = getCurrentSettings();

        // The comparison uses a fresh snapshot of every control. _savedSettings must therefore be
        // refreshed after each load and save, or the user is prompted for changes that were never
        // made.
        if (!_savedSettings.equals(currentSettings)) {
            result = UtilityFunctions.showConfirmDialog(this, message, JOptionPane.YES_NO_CANCEL_OPTION);

            if (JOptionPane.YES_OPTION == result) {
                try {
                    if (UtilityFunctions.isNullOrEmpty(_cfgFile))
                        result = saveConfigurationFileAs();
                    else
                        result = saveConfigurationFile(_cfgFile);
                } catch (Exception e) {
                    UtilityFunctions.handleException(this, e);
                    result = JOptionPane.CANCEL_OPTION;
                }
            }
        }

        return result;
    }

    public void checkIfRemoveExecutionJobsButtonShouldBeEnabled() {

        // Guard against calls before the controls are built
        if (_exeEditJobBtn != null && _exeRemoveJobBtn != null && _exeJobPane != null) {
            _exeEditJobBtn.setEnabled(_exeJobPane.hasSelectedRows());
            _exeEditJobBtn.setToolTipText(_exeJobPane.hasSelectedRows() ? TOOLTIP_EDIT_JOB : null);

            _exeRemoveJobBtn.setEnabled(_exeJobPane.hasSelectedRows());
            _exeRemoveJobBtn.setToolTipText(_exeJobPane.hasSelectedRows() ? TOOLTIP_REMOVE_JOB : null);
        }
    }

    /**
     * Clean temporary files older than x days. Pass in 0 to delete all.
     *
     * @param days int
     */
    private void cleanTemporaryFiles(int days) {
        File[] tempFiles = GuiConstants.TEMP_DIRECTORY.listFiles();

        if (tempFiles != null) {
            for (File tempFile : tempFiles) {
                long diff = new Date().getTime() - tempFile.lastModified();
                // The threshold is days in milliseconds; for example, 7 days is 1000 × 60 × 60 ×
                // 24 × 7 = 604,800,000 ms. With 0, any file whose last change is in the past is
                // deleted.
                if (diff > 1000L * 60 * 60 * 24 * days)
                    UtilityFunctions.deleteQuietly(tempFile);
            }
        }
    }

    /**
     * Close the application
     */
    private void closeApplication() {
        // The server socket is closed before dispose so that its accept loop ends. Temporary files
        // are then removed with no age limit.
        if (JOptionPane.CANCEL_OPTION != checkForChanges("Do you want to save the changes made to this configuration before closing?")) {
            _server.close();
            cleanTemporaryFiles(0);
            dispose();
        }
    }

    /**
     * Only do this for the initial load
     *
     * @return MainFrame
     */
    private static MainFrame createInstance() {
        // This handler covers every thread and is installed before the frame exists. Its dialog
        // runs later on the event thread, after _INSTANCE has been assigned.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // A NullPointerException whose stack has any frame from javax.swing.filechooser is
            // dropped without a dialog. Every other uncaught exception shows its full stack trace.
            if (e instanceof NullPointerException) {
                // Swallow null pointer exceptions raised from within the Swing file chooser
                for (StackTraceElement elem : e.getStackTrace()) {
                    if (StringUtils.startsWithIgnoreCase(elem.getClassName(), "javax.swing.filechooser"))
                        return;
                }
            }

            SwingUtilities.invokeLater(() -> UtilityFunctions.showMessageDialog(_INSTANCE, "System error.\n\n" + ExceptionUtils.getStackTrace(e),
                    GuiConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE));
        });

        UtilityFunctions.loadUIManagerResource();
        // loadUIManagerResource runs before the constructor because the components read UIManager
        // defaults when they are built.
        _INSTANCE = new MainFrame();

        // Set the panel controls to an enabled state
        _INSTANCE.setEnabledControls(true);

        return _INSTANCE;
    }

    /**
     * Prematurely cancels current session
     */
    public void eventCancelSession() {
        try {
            if (_executor != null)
                _executor.stopExecution();
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Choose dictionary
     */
    private void eventChooseDictionary() {
        try {
            // Create only one instance of the file chooser
            if (_exeDictFc == null) {
                // The chooser is built once and reused, so it keeps its directory and filter
                // between uses.
                _exeDictFc = new FileChooser(JFileChooser.FILES_ONLY, _exeDictHdr.getText(),
                                             UtilityFunctions.createScaledIcon(GuiConstants.ICON_SET_INPUT_SMALL, 16, 16));
                _exeDictFc.addChoosableFileFilter(GuiConstants.XML_EXT_FILTER);
            }

            // The current selection is kept so that it can be put back if the dialog is cancelled.
            File file = _exeDictFc.setAndGetSelectedFileOrDefault(new File(_exeDictLocTf.getText()), true);

            if (JFileChooser.APPROVE_OPTION == _exeDictFc.showOpenDialog(this)) {
                String selection = _exeDictFc.getSelectedFile().getAbsolutePath();

                if (UtilityFunctions.isNullOrEmpty(_exeDictLocTf.getText())) {
                    _exeDictLocTf.setText(selection);
                } else {
                    String existing = _exeDictLocTf.getText();

                    // The test is a substring check on the comma-joined text. A path already
                    // present, even as part of a longer entry, is not appended again.
                    if (!existing.contains(selection)) {
                        _exeDictLocTf.setText(existing + ", " + selection);
                    }
                }
            } else {
                _exeDictFc.setSelectedFile(file);
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Choose input
     */
    private void eventChooseInput() {
        try {
            // Create only one instance of the file chooser
            if (_exeInputFc == null) {
                _exeInputFc = new FileChooser(JFileChooser.FILES_ONLY, _exeInputHdr.getText(),
                                              UtilityFunctions.createScaledIcon(GuiConstants.ICON_SET_INPUT_SMALL, 16, 16));
                _exeInputFc.addChoosableFileFilter(GuiConstants.GZ_EXT_FILTER);
                _exeInputFc.addChoosableFileFilter(GuiConstants.XML_EXT_FILTER);
            }

            // The previous selection is kept here too and put back on cancel.
            File file = _exeInputFc.setAndGetSelectedFileOrDefault(new File(_exeInputLocTf.getText()), true);

            if (JFileChooser.APPROVE_OPTION == _exeInputFc.showOpenDialog(this)) {
                _exeInputLocTf.setText(_exeInputFc.getSelectedFile().getAbsolutePath());
            } else {
                _exeInputFc.setSelectedFile(file);
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Show the dialog to add a job to the queue
     */
    public void eventShowAddJobDialog() {
        try {
            // The pane is disabled during execution (see setEnabledControls), so no job can be
            // added while a session runs.
            if (_exeJobPane.isEnabled()) {
                JobDialog dlg = new JobDialog(this, _mostRecentJobConfigDirectory, _mostRecentJobOutputDirectory);
                SeerGuiUtils.centerWindow(dlg, this);

                if (dlg.showDialog() == Dialog.DialogResult.OK) {
                    Job job = dlg.createJob(_exeJobID);

                    // Capture the most recent job config and output directories so we can default to the most recent choice by the user
                    _mostRecentJobConfigDirectory = new File(job.getConfigurationPath()).getParentFile();
                    _mostRecentJobOutputDirectory = new File(job.getOutputFilePath()).getParentFile();

                    _exeJobPane.addJob(job);

                    // The ID advances only after a job is actually added, so cancelled dialogs use
                    // up no IDs.
                    _exeJobID++;
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Show the dialog to edit the selected job
     */
    public void eventShowEditJobDialog() {
        try {
            Job job = _exeJobPane.getSelectedJob();

            if (job != null) {
                JobDialog dlg = new JobDialog(this, _mostRecentJobConfigDirectory, _mostRecentJobOutputDirectory, job);
                SeerGuiUtils.centerWindow(dlg, this);

                if (dlg.showDialog() == Dialog.DialogResult.OK) {
                    // The edited job keeps the original ID so that updateJob replaces the same
                    // row.
                    Job dlgJob = dlg.createJob(job.getID());

                    // Capture the most recent job config and output directories so we can default to the most recent choice by the user
                    if (!dlgJob.getConfigurationPath().equals(job.getConfigurationPath()))
                        _mostRecentJobConfigDirectory = new File(dlgJob.getConfigurationPath()).getParentFile();

                    if (!dlgJob.getOutputFilePath().equals(job.getOutputFilePath()))
                        _mostRecentJobOutputDirectory = new File(dlgJob.getOutputFilePath()).getParentFile();

                    _exeJobPane.updateJob(dlgJob);
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Show the password dialog
     */
    public void eventShowPasswordDialog() {
        try {
            // Specify the locked flag based on current settings
            boolean isLocked = getCurrentSettings().isPasswordProtected();

            // Create the password dialog
            PasswordDialog dlg = new PasswordDialog(this, !isLocked, !UtilityFunctions.isNullOrEmpty(_password));

            // Center the dialog on the main window
            SeerGuiUtils.centerWindow(dlg, this);

            String oldPw = "";
            String newPw = "";
            boolean cancel = false;

            if (dlg.showDialog() == Dialog.DialogResult.OK) {
                oldPw = dlg.getOldPassword();
                newPw = dlg.getPassword();
            } else {
                cancel = true;
            }

            // Keep asking while the entered old password is incorrect
            while (!cancel && !UtilityFunctions.isNullOrEmpty(_password) && !oldPw.equals(_password) && !ConfigurationDto.isPasswordOverriden(oldPw)) {
                UtilityFunctions.showMessageDialog(this, "The password you entered is incorrect.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);

                dlg = new PasswordDialog(this, !isLocked, UtilityFunctions.isNullOrEmpty(_password) || isLocked);

                // Center the dialog on the main window
                SeerGuiUtils.centerWindow(dlg, this);

                if (dlg.showDialog() == Dialog.DialogResult.OK) {
                    oldPw = dlg.getOldPassword();
                    newPw = dlg.getPassword();
                } else {
                    cancel = true;
                    break;
                }
            }

            if (!cancel) {
                if (isLocked) {
                    // Remove the password
                    _password = "";
                    setEnabledControls(true);
                    UtilityFunctions.showMessageDialog(this,
                                                       "The password was removed.  You will need to save the configuration to make the change permanent.",
                                                       GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // Set the password and lock app
                    _password = newPw;
                    setEnabledControls(true);
                    UtilityFunctions.showMessageDialog(this,
                                                       "The password was set.  You will need to save the configuration to make the change permanent.",
                                                       GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Move field
     *
     * @param source FieldPane source panel
     * @param dest   FieldPane destination panel
     */
    private void eventMoveFields(FieldPane source, FieldPane dest) {
        try {
            // Move the selected rows in the fields table
            source.moveFieldsTo(dest);

            // Keep the source panel the same size as the destination panel
            source.setPreferredSize(dest.getPreferredSize());

            // Rewrite toggle button using updated fields count
            if (source.equals(_rightCalcFldPnl) || dest.equals(_rightCalcFldPnl)) {
                int count = _rightCalcFldPnl.getRowCount();
                _calcBtn.setText(String.format(CALCULATE, count));
                _calcSelBtn.setText(String.format(CALCULATE, count));
            } else if (source.equals(_rightRetainFldPnl) || dest.equals(_rightRetainFldPnl)) {
                int count = _rightRetainFldPnl.getRowCount();
                _retainBtn.setText(String.format(RETAIN, count));
                _retainSelBtn.setText(String.format(RETAIN, count));
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Handle the new event
     */
    private void eventNewConfigurationFile() {
        try {
            if (JOptionPane.CANCEL_OPTION != checkForChanges("Do you want to save the changes made to this configuration before creating a new one?"))
                loadConfiguration(new ConfigurationDto(), null);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Load a configuration file using a user supplied path
     */
    private void eventOpenConfigurationFile() {
        try {
            if (JOptionPane.CANCEL_OPTION != checkForChanges("Do you want to save the changes made to this configuration before loading another one?")) {
                FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY,
                                                                             "Select a configuration file to load...",
                                                                             UtilityFunctions.createScaledIcon(GuiConstants.ICON_OPEN_CFG, 16, 16));

                // Offer a filter for prep files
                fileChooser.addChoosableFileFilter(GuiConstants.PREP_EXT_FILTER);

                if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    // Used to print a message later without retrieving the file selection again (for exception handler)
                    String path = "";

                    try {
                        path = UtilityFunctions.getSelectedFilePathWithExtension(fileChooser);
                        openConfigurationFile(path);
                    } catch (Exception e) {
                        UtilityFunctions.handleInvalidFile(this, path);
                    }
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Opens a prep file given as a menu item or a path
     *
     * @param source Object
     */
    private void eventOpenRecentFile(Object source) {
        // Used to print a message later without retrieving the file selection again (for exception handler)
        String path = "";

        try {
            if (source instanceof JMenuItem)
                path = ((JMenuItem)source).getText();
            else if (source instanceof String)
                path = source.toString();

            if (path == null)
                path = "";

            if (StringUtils.endsWithIgnoreCase(path, GuiConstants.EXT_PREP))
                openConfigurationFile(path);
        } catch (Exception e) {
            UtilityFunctions.handleInvalidFile(this, path);
        }
    }

    /**
     * Saves the configuration to the given file
     *
     * @param file File
     */
    private void eventSave(File file) {
        try {
            saveConfigurationFile(file);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Handle the save as event
     */
    private void eventSaveAs() {
        try {
            saveConfigurationFileAs();
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Saves copies of the built-in user dictionaries
     */
    private void eventSaveDictionary() {
        try {
            // Ask for the destination folder
            FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY,
                                                                         "Specify the destination folder for the user dictionaries...",
                                                                         UtilityFunctions.createScaledIcon(GuiConstants.ICON_DICTIONARY, 16, 16));

            // Select only directories when "Save" is clicked
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);

            if (fileChooser.showDialog(this, "Save") == JFileChooser.APPROVE_OPTION) {
                // Retrieve the path of the selection
                String path = fileChooser.getSelectedFile().getPath();

                // Write the available dictionaries to disk
                String cfdFilename = GuiConstants.CFD_RESOURCE_URI.substring(GuiConstants.CFD_RESOURCE_URI.lastIndexOf("/"));
                // The substring keeps the leading slash; for example,
                // "text/vpr-dictionary-2021.xml" yields "/vpr-dictionary-2021.xml".
                String npcrFilename = GuiConstants.NPCR_RESOURCE_URI.substring(GuiConstants.NPCR_RESOURCE_URI.lastIndexOf("/"));
                String vprFilename = GuiConstants.VPR_RESOURCE_URI.substring(GuiConstants.VPR_RESOURCE_URI.lastIndexOf("/"));

                NaaccrXmlDictionaryUtils.writeDictionary(GuiConstants.CFD_DICTIONARY, new File(path + File.separator + cfdFilename));
                NaaccrXmlDictionaryUtils.writeDictionary(GuiConstants.NPCR_DICTIONARY, new File(path + File.separator + npcrFilename));
                NaaccrXmlDictionaryUtils.writeDictionary(GuiConstants.VPR_DICTIONARY, new File(path + File.separator + vprFilename));

                UtilityFunctions.showMessageDialog(this, "The user dictionaries were saved.", "Information",
                                                   JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Show the about dialog
     */
    private void eventShowAboutDialog() {
        try {
            AboutDialog dlg = new AboutDialog(this);
            SeerGuiUtils.showAndPosition(dlg, this);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Show the calculate controls and hide the retain controls
     */
    private void eventShowCalculateControls() {
        try {
            // Hide the retain controls
            _retainBtn.setVisible(true);
            _retainSelBtn.setVisible(false);
            _retainHdr.setVisible(false);
            _leftRetainFldPnl.setVisible(false);
            _rightRetainFldPnl.setVisible(false);
            _retainBtnPnl.setVisible(false);

            // Show the calculate controls
            _calcBtn.setVisible(false);
            _calcSelBtn.setVisible(true);
            _calcHdr.setVisible(true);
            _leftCalcFldPnl.setVisible(true);
            _rightCalcFldPnl.setVisible(true);
            _calcBtnPnl.setVisible(true);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Launches the help information
     *
     * @param sender HelpButton
     */
    private void eventShowHelpDialog(HelpButton sender) {
        try {
            // Create only one instance of the object
            if (_helpFrame == null)
                _helpFrame = new HelpFrame();

            // Center and show the help frame
            SwingUtilities.invokeLater(() -> SeerGuiUtils.showAndPosition(_helpFrame, this));

            // Load the requested help file section
            String reference = "About " + GuiConstants.APP_TITLE;

            if (sender != null)
                reference = sender.getReference();

            _helpFrame.showURL(reference);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Show the retain controls and hide the calculate controls
     */
    private void eventShowRetainControls() {
        // Hide the calculate controls
        _calcBtn.setVisible(true);
        _calcSelBtn.setVisible(false);
        _calcHdr.setVisible(false);
        _leftCalcFldPnl.setVisible(false);
        _rightCalcFldPnl.setVisible(false);
        _calcBtnPnl.setVisible(false);

        // Show the retain controls
        _retainBtn.setVisible(false);
        _retainSelBtn.setVisible(true);
        _retainHdr.setVisible(true);
        _leftRetainFldPnl.setVisible(true);
        _rightRetainFldPnl.setVisible(true);
        _retainBtnPnl.setVisible(true);
    }

    /**
     * Event handler to manage the execution of the data set
     *
     * @param dto SessionDto
     */
    private void eventStartSession(SessionDto dto) {
        try {
            // A new Executor is made for each session. The window-closing handler and
            // eventCancelSession act on the latest one.
            _executor = new Executor(this, dto);
            _executor.addPropertyChangeListener(this);
            _executor.execute();
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Retrieve the current settings for this configuration
     *
     * @return ConfigurationDto
     */
    private ConfigurationDto getCurrentSettings() {
        ConfigurationDto dto = new ConfigurationDto();

        dto.setPassword(_password);
        dto.setRetainedFields(_rightRetainFldPnl.getItemNumbers());
        dto.setCalculatedFields(_rightCalcFldPnl.getItemNumbers());
        dto.setOptionDxBegin(_dxRangeBeginCb.getSelectedItem().toString());
        dto.setOptionDxEnd(_dxRangeEndCb.getSelectedItem().toString());
        dto.setOptionRecordType(_recordTypeCb.getSelectedItem().toString());
        dto.setOptionSubmissionType(_submissionTypeCb.getSelectedItem().toString());
        dto.setOptionSurvYear(_survivalCb.getSelectedItem().toString());

        return dto;
    }

    /**
     * Retrieve the execution session data transfer object from the current form
     *
     * @return SessionDto
     */
    private SessionDto getExecutionSessionDto() {
        return new SessionDto(this, _exeInputLocTf.getText(), _exeDictLocTf.getText(), _exeJobPane.getJobs());
    }

    public String getJobLog() {
        // _currentJobLogStart is captured in jobBegan right after the separator line, so this
        // returns only the current job's messages.
        return _exeLogTA.getText().substring(_currentJobLogStart);
    }

    /**
     * Determines if this is the first running instance; if not, the files are handed to the running instance.
     *
     * @param files List
     */
    private boolean isFirstInstance(List<String> files) {
        // A successful connection means another instance is already listening. The file list goes
        // to that instance, this frame is disposed, and false is returned.
        try {
            // Test for a connection
            Socket clientSocket = new Socket(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), Server.PORT);
            ObjectOutputStream oos = new ObjectOutputStream(clientSocket.getOutputStream());
            oos.writeObject(files);
            oos.flush();
            oos.close();

            dispose();

            return false;
        } catch (IOException e) {
            _server = new Server(files);
            _server.start();
        }

        return true;
    }

    /**
     * Is called after a job is started
     *
     * @param dto       SessionDto
     * @param job       Job
     * @param jobNumber int
     */
    public void jobBegan(SessionDto dto, Job job, int jobNumber) {
        // Adjust the job status
        _exeJobPane.updateJob(job.getID(), job.getStatus());

        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");

        // Determine the job count
        int jobCount = dto.getJobs().size();

        // Separator line before the job
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n",
                          GuiConstants.MessageType.APPEND);

        // Used to isolate just the new messages for a single job if required
        _currentJobLogStart = _exeLogTA.getText().length();

        // Join the input dictionaries into a comma delimited list
        String dictionaries = StringUtils.join(dto.getDictFilePaths(), ", ");

        if (UtilityFunctions.isNullOrEmpty(dictionaries))
            dictionaries = "None";

        // Display the status messages on the status bar
        sessionProgressed(dto, "Job #" + jobNumber + " of " + jobCount + " began on " + dateTimeFormat.format(job.getTimeStarted()) + ".\n",
                          GuiConstants.MessageType.APPEND);
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " started.");
        sessionProgressed(dto, "Input File: " + dto.getInputFilePath(), GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "User Dictionaries: " + dictionaries, GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "Configuration File: " + job.getConfigurationPath(), GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "Output File: " + job.getOutputFilePath(), GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "Options: " + job.getOptions().toString() + "\n", GuiConstants.MessageType.APPEND);
    }

    /**
     * Is called after a job is canceled
     *
     * @param dto       SessionDto
     * @param job       Job
     * @param jobNumber int
     */
    public void jobCanceled(SessionDto dto, Job job, int jobNumber) {
        // Adjust the job status
        _exeJobPane.updateJob(job.getID(), job.getStatus());

        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        // The formatter uses GMT so that a duration turned into a Date is not shifted by the local
        // offset. Hours roll over at 24, which is why whole days are printed apart; for example,
        // 90,061,000 ms prints "1 day, 01:01:01".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Determine the job count
        int jobCount = dto.getJobs().size();

        sessionProgressed(dto, "\nJob #" + jobNumber + " of " + jobCount + " was canceled on " + dateTimeFormat.format(job.getTimeEnded()) + ".",
                          GuiConstants.MessageType.APPEND);

        // Only report a run time if the job had started
        if (job.getTimeStarted() > 0) {
            long totalTime = job.getTimeEnded() - job.getTimeStarted();
            String dayStr = "";
            long days = TimeUnit.MILLISECONDS.toDays(totalTime);

            if (days > 0)
                dayStr = (days == 1) ? "1 day, " : days + " days, ";

            sessionProgressed(dto, "The run time was " + dayStr + timeFormat.format(new Date(totalTime)) + ".",
                              GuiConstants.MessageType.APPEND);
        }

        // Display the status messages on the status bar
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " was canceled.");
    }

    /**
     * Is called after a job is finished
     *
     * @param dto       SessionDto
     * @param job       Job
     * @param jobNumber int
     */
    public void jobFinished(SessionDto dto, Job job, int jobNumber) {
        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Determine the time spent
        long totalTime = job.getTimeEnded() - job.getTimeStarted();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);

        if (days > 0)
            dayStr = (days == 1) ? "1 day, " : days + " days, ";

        // Adjust the job status
        _exeJobPane.updateJob(job.getID(), job.getStatus());

        // Determine the job count
        int jobCount = dto.getJobs().size();

        sessionProgressed(dto, "\nJob #" + jobNumber + " of " + jobCount + " finished on " + dateTimeFormat.format(job.getTimeEnded()) + ".",
                          GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The run time was " + dayStr + timeFormat.format(new Date(totalTime)) + ".", GuiConstants.MessageType.APPEND);

        // Display the status messages on the status bar
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " finished.");
    }

    /**
     * Is called after a job fails
     *
     * @param dto       SessionDto
     * @param job       Job
     * @param jobNumber int
     */
    public void jobFailed(SessionDto dto, Job job, int jobNumber) {
        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Determine the time spent
        long totalTime = job.getTimeEnded() - job.getTimeStarted();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);

        if (days > 0)
            dayStr = (days == 1) ? "1 day, " : days + " days, ";

        // Adjust the job status
        _exeJobPane.updateJob(job.getID(), job.getStatus());

        // Determine the job count
        int jobCount = dto.getJobs().size();

        sessionProgressed(dto, "\nJob #" + jobNumber + " of " + jobCount + " failed on " + dateTimeFormat.format(job.getTimeEnded()) + ".",
                          GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The run time was " + dayStr + timeFormat.format(new Date(totalTime)),
                          GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "\nThe job failed for the following reason(s):", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, job.getReasonsFailed());

        // Display the status messages on the status bar
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " failed.");
    }

    /**
     * Load a configuration
     *
     * @param dto  ConfigurationDto
     * @param file File
     */
    private void loadConfiguration(ConfigurationDto dto, File file) {
        try {
            // Create temporary holder for the session password
            _password = dto.getPassword();

            _leftRetainFldPnl.clear();
            _rightRetainFldPnl.clear();

            _leftCalcFldPnl.clear();
            _rightCalcFldPnl.clear();

            // Replace the picked fields with the loaded ones
            _leftRetainFldPnl.loadFields(dto.getRetainedFields());
            // The same field list goes to both sides, so each pane sees which fields are picked.
            _rightRetainFldPnl.loadFields(dto.getRetainedFields());

            // Rewrite toggle button using updated retain fields count
            int count = _rightRetainFldPnl.getRowCount();
            _retainBtn.setText(String.format(RETAIN, count));
            _retainSelBtn.setText(String.format(RETAIN, count));

            _leftCalcFldPnl.loadFields(dto.getCalculatedFields());
            _rightCalcFldPnl.loadFields(dto.getCalculatedFields());

            // Rewrite toggle button using updated calculated fields count
            count = _rightCalcFldPnl.getRowCount();
            _calcBtn.setText(String.format(CALCULATE, count));
            _calcSelBtn.setText(String.format(CALCULATE, count));

            _submissionTypeCb.setSelectedItem(dto.getOptionSubmissionType());
            _recordTypeCb.setSelectedItem(dto.getOptionRecordType());
            _dxRangeBeginCb.setSelectedItem(dto.getOptionDxBegin());
            _dxRangeEndCb.setSelectedItem(dto.getOptionDxEnd());
            _survivalCb.setSelectedItem(dto.getOptionSurvYear());

            // Save the saved settings
            _savedSettings = getCurrentSettings();

            // Reset the output file
            _cfgFile = file;

            // Update the filename and path
            updateConfigurationPath();

            // Show the retain controls after loading
            eventShowRetainControls();

            // Set the panel controls to an enabled state
            setEnabledControls(true);

            // Force focus on the configuration tab
            _jtp.setSelectedIndex(1);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Load a configuration file using the specified path
     *
     * @param path String
     */
    private void openConfigurationFile(String path) throws Exception {
        File file = new File(path);

        if (file.exists() && !file.isDirectory()) {
            if (StringUtils.endsWithIgnoreCase(path, GuiConstants.EXT_PREP)) {
                // The extension test is repeated here because this method is also reached from
                // paths outside the file chooser.
                ConfigurationDto dto = ConfigurationDto.readConfiguration(new File(path));

                loadConfiguration(dto, file);
            } else {
                UtilityFunctions.handleInvalidFile(this, path);
            }
        } else {
            UtilityFunctions.showMessageDialog(this, path + "\n\nFile not found.", GuiConstants.APP_TITLE, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save a configuration to a file
     *
     * @param file File
     * @return int
     */
    private int saveConfigurationFile(File file) throws Exception {
        ConfigurationDto dto = getCurrentSettings();

        // Retrieve any validation error messages
        List<String> errors = dto.getValidationErrors();

        if (errors.size() == 0) {
            // Save using the Dto
            ConfigurationDto.writeConfiguration(dto, file);

            // Save the saved settings
            _savedSettings = new ConfigurationDto(dto);

            // Specify the output file
            _cfgFile = file;

            // Update the filename and path
            updateConfigurationPath();

            return JOptionPane.YES_OPTION;
        }

        // Display error message
        UtilityFunctions.showMessageDialog(this,
                                           "One or more issues with the configuration prevented it from being saved.  See the following message(s) for details...\n\n" + StringUtils
                                                   .join(errors, "\n"), "Validation Error",
                                           JOptionPane.ERROR_MESSAGE);

        // CANCEL_OPTION stops checkForChanges callers, so a configuration that fails validation
        // blocks closing or opening another file.
        return JOptionPane.CANCEL_OPTION;
    }

    /**
     * Save a configuration to a file
     *
     * @return int
     */
    private int saveConfigurationFileAs() throws Exception {
        ConfigurationDto dto = getCurrentSettings();

        // Retrieve any validation error messages
        List<String> errors = dto.getValidationErrors();

        if (errors.size() == 0) {
            FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY,
                                                                         "Select the file to replace or enter a new file name...",
                                                                         UtilityFunctions.createScaledIcon(GuiConstants.ICON_SAVE, 16, 16));

            // The chooser starts with a default file name in its current directory.
            fileChooser.setSelectedFile(UtilityFunctions.createDefaultFile(fileChooser.getCurrentDirectory()));
            fileChooser.addChoosableFileFilter(GuiConstants.PREP_EXT_FILTER);

            int result = JOptionPane.CANCEL_OPTION;

            if (fileChooser.showDialog(this, "Save") == JFileChooser.APPROVE_OPTION) {
                String path = UtilityFunctions.getSelectedFilePathWithExtension(fileChooser);
                File file = new File(path);

                if (file.exists()) {
                    int option = UtilityFunctions.showConfirmDialog(this, "The file will be replaced, are you sure?", JOptionPane.YES_NO_OPTION);

                    // Declining the overwrite returns CANCEL_OPTION and writes nothing.
                    if (option != JOptionPane.YES_OPTION)
                        return result;
                }

                // Save using the DTO
                ConfigurationDto.writeConfiguration(dto, file);

                // Save the saved settings
                _savedSettings = new ConfigurationDto(dto);

                // Specify the output file
                _cfgFile = file;

                // Update the filename and path
                updateConfigurationPath();

                return JOptionPane.YES_OPTION;
            }

            return result;
        }

        // Display error message
        UtilityFunctions.showMessageDialog(this,
                                           "One or more issues with the current configuration settings prevented it from being saved.  See the following message(s) for details...\n\n" + StringUtils.join(errors, "\n"), "Validation Error",
                                           JOptionPane.ERROR_MESSAGE);

        return JOptionPane.CANCEL_OPTION;
    }

    /**
     * Property change listener; nothing to do
     *
     * @param event PropertyChangeEvent
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Is called after a session is loaded
     *
     * @param dto SessionDto
     */
    public void sessionBegan(SessionDto dto) {
        // Disable all controls on the form to prevent access during execution
        setEnabledControls(false);

        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");

        // Add a starting marker line
        _exeLogTA.setText("The session began on " + dateTimeFormat.format(dto.getStartTime()) + ".\n");
    }

    /**
     * Is called after a session is canceled
     *
     * @param dto SessionDto
     */
    public void sessionCanceled(SessionDto dto) {
        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Determine the time spent
        long totalTime = dto.getEndTime() - dto.getStartTime();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);

        if (days > 0)
            dayStr = (days == 1) ? "1 day, " : days + " days, ";

        // Add a separator line
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);

        // Display the status messages on the status bar
        sessionProgressed(dto, "The session was canceled on " + dateTimeFormat.format(dto.getEndTime()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The total run time was " + dayStr + timeFormat.format(new Date(totalTime)) + ".",
                          GuiConstants.MessageType.APPEND);
        sessionProgressed("The session was canceled.");

        // Enable the controls we need active
        setEnabledControls(true);
    }

    /**
     * Is called after a session is finished
     *
     * @param dto SessionDto
     */
    public void sessionFinished(SessionDto dto) {
        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Determine the time spent
        long totalTime = dto.getEndTime() - dto.getStartTime();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);

        if (days > 0)
            dayStr = (days == 1) ? "1 day, " : days + " days, ";

        // Add a separator line
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);

        // Display the status messages on the status bar
        sessionProgressed(dto, "The session finished on " + dateTimeFormat.format(dto.getEndTime()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The total run time was " + dayStr + timeFormat.format(new Date(totalTime)) + ".",
                          GuiConstants.MessageType.APPEND);
        sessionProgressed("The session finished.");

        // Enable the controls we need active
        setEnabledControls(true);
    }

    /**
     * Is called after a session has failed
     *
     * @param dto     SessionDto
     * @param reasons List
     */
    public void sessionFailed(SessionDto dto, List<String> reasons) {
        // Specify the format for the job date information
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Determine the time spent
        long totalTime = dto.getEndTime() - dto.getStartTime();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);

        if (days > 0)
            dayStr = (days == 1) ? "1 day, " : days + " days, ";

        // Add a separator line
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);

        // Display the status messages on the status bar
        sessionProgressed(dto, "The session failed on " + dateTimeFormat.format(dto.getEndTime()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The total run time was " + dayStr + timeFormat.format(new Date(totalTime)),
                          GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "\nThe session failed for the following reason(s):", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, reasons);
        sessionProgressed("The session failed.");

        // Enable the controls we need active
        setEnabledControls(true);
    }

    /**
     * Shows a message on the status bar
     *
     * @param message String
     */
    public void sessionProgressed(String message) {
        _progressLbl.setText(message);
    }

    /**
     * Adds reasons to the execution log
     *
     * @param dto     SessionDto
     * @param reasons List
     */
    public void sessionProgressed(SessionDto dto, List<String> reasons) {
        for (String message : reasons) {
            sessionProgressed(dto, message, GuiConstants.MessageType.APPEND);
        }
    }

    /**
     * Is called after a session is in progress
     *
     * @param dto       SessionDto
     * @param message   String
     * @param delimiter String
     */
    public void sessionProgressed(SessionDto dto, String message, String delimiter) {
        String progressText = _exeLogTA.getText();

        if (delimiter != null) {
            int lastIndex = progressText.lastIndexOf(delimiter);

            if (lastIndex == -1) {
                // Just attach latest message
                progressText += message + "\n";
            } else {
                // Replace everything from the last delimiter on
                progressText = progressText.substring(0, lastIndex) + message + "\n";
            }
        }

        // Repaint is suspended while the whole text is replaced and the caret is moved to the end,
        // which keeps the log scrolled to the newest line.
        _exeLogTA.setIgnoreRepaint(true);
        _exeLogTA.setText(progressText);
        _exeLogTA.setCaretPosition(_exeLogTA.getText().length());
        _exeLogTA.setIgnoreRepaint(false);
    }

    /**
     * Is called after a session is in progress
     *
     * @param dto     SessionDto
     * @param message String
     * @param type    GuiConstants.MessageType
     */
    public void sessionProgressed(SessionDto dto, String message, GuiConstants.MessageType type) {
        String progressText = _exeLogTA.getText();

        if (type == GuiConstants.MessageType.APPEND) {
            // Just attach latest message
            progressText += message + "\n";
        } else if (type == GuiConstants.MessageType.BACKSPACE) {
            // BACKSPACE drops the last two characters before appending the message. The text must
            // hold at least two characters, or substring throws.
            progressText = progressText.substring(0, progressText.length() - 2);
            progressText += message + "\n";
        } else if (type == GuiConstants.MessageType.PROGRESS) {
            // PROGRESS changes only the status bar. The log text is written back as it was.
            sessionProgressed(message);
        }

        _exeLogTA.setIgnoreRepaint(true);
        _exeLogTA.setText(progressText);
        _exeLogTA.setCaretPosition(_exeLogTA.getText().length());
        _exeLogTA.setIgnoreRepaint(false);
    }

    /**
     * Handle the visibility of the configuration tab
     *
     * @param visible boolean
     */
    private void setConfigurationTabVisible(boolean visible) {
        if (visible) {
            // Make the configuration tab visible
            _jtp.add("Configuration", _cfgTabPnl);

            // Customize the configuration tab label
            _jtp.setTabComponentAt(1, _cfgLbl);

            // Force focus on the configuration tab
            _jtp.setSelectedIndex(1);

            // Disable the icon button once the tab is unlocked
            _cfgIconBtn.setEnabled(false);

            // Server.openFiles reads this flag to decide whether incoming files may be opened.
            _isVisibleConfigTab = true;
        } else {
            // Force focus on the execution tab
            _jtp.setSelectedIndex(0);

            // Remove the tab label
            _jtp.setTabComponentAt(1, null);

            // Removing the configuration tab entirely
            _jtp.remove(1);

            _isVisibleConfigTab = false;
        }

        repaint();
        revalidate();
    }

    /**
     * Enable/Disable controls
     *
     * @param enabled boolean
     */
    public void setEnabledControls(boolean enabled) {
        // Denotes the status of the enabled/locked state
        boolean isUnlocked = !getCurrentSettings().isPasswordProtected();

        // Colors depending on the enabled/locked state
        Color backColor = (enabled && isUnlocked) ? Color.WHITE : GuiConstants.COLOR_DISABLED_BACKGROUND;
        Color textColor = (enabled && isUnlocked) ? Color.BLACK : GuiConstants.COLOR_DISABLED_TEXT;
        Color labelColor = (enabled && isUnlocked) ? Color.DARK_GRAY : GuiConstants.COLOR_DISABLED_LABEL;
        Color bordColor = (enabled && isUnlocked) ? GuiConstants.COLOR_COMPONENT_BORDER : GuiConstants.COLOR_DISABLED_BORDER;

        // Set the enabled state for the ribbon buttons on the configuration tab
        _newBtn.setEnabled(enabled);
        _openBtn.setEnabled(enabled);
        _saveBtn.setEnabled(enabled);
        _saveAsBtn.setEnabled(enabled);
        // Lock and unlock are never enabled together. Which one is enabled follows the password
        // state.
        _lockBtn.setEnabled(enabled && isUnlocked);
        _unlockBtn.setEnabled(enabled && !isUnlocked);

        // Set the enabled state for the retain header and panel
        _retainHdr.setEnabled(enabled && isUnlocked);
        _leftRetainFldPnl.setEnabled(enabled && isUnlocked);
        _rightRetainFldPnl.setEnabled(enabled && isUnlocked);
        _retainMoveLeftBtn.setEnabled(enabled && isUnlocked);
        _retainMoveRightBtn.setEnabled(enabled && isUnlocked);

        // Set the enabled state for the calculate header and panel
        _calcHdr.setEnabled(enabled && isUnlocked);
        _leftCalcFldPnl.setEnabled(enabled && isUnlocked);
        _rightCalcFldPnl.setEnabled(enabled && isUnlocked);
        _calcMoveLeftBtn.setEnabled(enabled && isUnlocked);
        _calcMoveRightBtn.setEnabled(enabled && isUnlocked);

        // Set the enabled state for the configuration options header
        _cfgOptionsHdr.setEnabled(enabled && isUnlocked);

        // Set the enabled state for the configuration panel options controls
        _recordTypeLbl.setForeground(labelColor);
        _recordTypeCb.setEnabled(enabled && isUnlocked);
        _submissionTypeLbl.setForeground(labelColor);
        _submissionTypeCb.setEnabled(enabled && isUnlocked);
        _dxRangeLbl.setForeground(labelColor);
        _dxRangeBeginCb.setEnabled(enabled && isUnlocked);
        _dxRangeEndCb.setEnabled(enabled && isUnlocked);
        _survivalLbl.setForeground(labelColor);
        _survivalCb.setEnabled(enabled && isUnlocked);

        // Set the enabled state for the Input button
        _exeInputBtn.setEnabled(enabled);
        _exeInputBtn.setToolTipText(enabled ? TOOLTIP_INPUT : null);

        // Set the enabled state for the Add button
        _exeAddJobBtn.setEnabled(enabled);
        _exeAddJobBtn.setToolTipText(enabled ? TOOLTIP_ADD_JOB : null);

        // Set the enabled state for the Edit button
        _exeEditJobBtn.setEnabled(enabled && _exeJobPane.hasSelectedRows());
        _exeEditJobBtn.setToolTipText((enabled && _exeJobPane.hasSelectedRows()) ? TOOLTIP_EDIT_JOB : null);

        // Set the enabled state for the Remove button
        _exeRemoveJobBtn.setEnabled(enabled && _exeJobPane.hasSelectedRows());
        _exeRemoveJobBtn.setToolTipText((enabled && _exeJobPane.hasSelectedRows()) ? TOOLTIP_REMOVE_JOB : null);

        // Set the enabled state for the Start button
        _exeRunBtn.setEnabled(enabled);

        // Set the enabled state for the Cancel button
        _exeCancelBtn.setEnabled(!enabled);

        // Set the enabled state for the input header and panel
        // do not allow input file changes during execution
        _exeInputHdr.setEnabled(enabled);
        _exeInputBrowseBtn.setEnabled(enabled);
        _exeInputClearBtn.setEnabled(enabled);

        // Enabled text fields have white background, disabled text fields have the disabled background
        _exeInputLocTf.setBackground(backColor);
        _exeInputLocTf.setForeground(textColor);

        // Define a border around the text field
        _exeInputLocTf.setBorder(UtilityFunctions.createBorderForTextField(bordColor));
        _exeInputLocTf.setToolTipText(enabled ? TOOLTIP_INPUT : null);

        // The text field is never focusable
        _exeInputLocTf.setFocusable(false);
        _exeInputLocTf.setRequestFocusEnabled(false);

        // Set the enabled state for the dictionary header and panel
        // do not allow dictionary changes during execution
        _exeDictHdr.setEnabled(enabled);
        _exeDictBrowseBtn.setEnabled(enabled);
        _exeDictClearBtn.setEnabled(enabled);

        // Enabled text fields have white background, disabled text fields have the disabled background
        _exeDictLocTf.setBackground(backColor);
        _exeDictLocTf.setForeground(textColor);

        // Define a border around the text field
        _exeDictLocTf.setBorder(UtilityFunctions.createBorderForTextField(bordColor));
        _exeDictLocTf.setToolTipText(enabled ? TOOLTIP_DICT : null);

        // The text field is never focusable
        _exeDictLocTf.setFocusable(false);
        _exeDictLocTf.setRequestFocusEnabled(false);

        // Set the enabled state for the job header and panel
        // do not allow job changes during execution
        _exeJobHdr.setEnabled(enabled);
        _exeJobPane.setEnabled(enabled);

        // Set the enabled state for the log header and panel
        _exeLogHdr.setEnabled(enabled);

        // Enabled text areas have white background, disabled text areas have the disabled background
        _exeLogTA.setBackground(backColor);
        _exeLogTA.setForeground(textColor);

        // Define a margin around the text area for use in displaying log output
        _exeLogTA.setBorder(BorderFactory.createMatteBorder(2, 3, 2, 3, backColor));

        // The log is only focusable when enabled
        _exeLogTA.setFocusable(enabled);
        _exeLogTA.setRequestFocusEnabled(enabled);
    }

    /**
     * Only do this for the initial load
     */
    private static void startApplication(List<String> filesToOpen) {
        // Set up the SEER GUI environment
        SeerGuiUtils.setupGuiEnvForSeerProject();

        // Retrieve the main frame both created and instantiated
        MainFrame frame = MainFrame.createInstance();

        // Only show the frame when no other instance is running
        if (frame.isFirstInstance(filesToOpen)) {
            // Set the frame size
            frame.setPreferredSize(new Dimension(917, 583));
            frame.setMinimumSize(new Dimension(917, 583));

            // Show and position the frame
            SwingUtilities.invokeLater(() -> SeerGuiUtils.showAndPosition(frame, null, true, true));
        }
    }

    /**
     * Show the configuration tab
     */
    public void eventShowConfigurationTab() {
        try {
            // Create the password dialog
            PasswordDialog dlg = new PasswordDialog(this);

            // Center the dialog on the main window
            SeerGuiUtils.centerWindow(dlg, this);

            String password;
            boolean cancel = false;

            if (dlg.showDialog() == Dialog.DialogResult.OK)
                password = dlg.getPassword();
            else {
                password = "";
                cancel = true;
            }

            // Keep asking while the entered password is incorrect
            while (!cancel && !"<CONFIG_TAB_PASSWORD>".equalsIgnoreCase(password) && !ConfigurationDto.isPasswordOverriden(password)) {
                UtilityFunctions.showMessageDialog(this, "The password you entered is incorrect.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);

                dlg = new PasswordDialog(this);

                // Center the dialog on the main window
                SeerGuiUtils.centerWindow(dlg, this);

                if (dlg.showDialog() == Dialog.DialogResult.OK)
                    password = dlg.getPassword();
                else
                    cancel = true;
            }

            // Unlocking is one-way. Once shown, the tab's icon button is disabled, and nothing
            // here hides the tab again.
            if (!cancel)
                // Set the configuration tab visible
                setConfigurationTabVisible(true);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Update the configuration file path
     */
    private void updateConfigurationPath() {
        // A null file means an unsaved new configuration. The modified label is hidden because
        // there is no date to show.
        if (_cfgFile == null) {
            // Update the path label
            _cfgFilePathLbl.setText(NEW_CONFIG);

            _cfgFileModifiedLbl.setVisible(false);
        } else {
            // Specify the format for the date information
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");

            // Update the path label
            _cfgFilePathLbl.setText(_cfgFile.getAbsolutePath());

            // Update the modified label
            _cfgFileModifiedLbl.setText("Last Modified:  " + dateTimeFormat.format(_cfgFile.lastModified()));
            _cfgFileModifiedLbl.setVisible(true);
        }
    }

    /**
     * Build the configuration panel buttons
     *
     * @return JPanel
     */
    private JPanel zzBuildConfigurationButtonPanel() {
        /*
         * BUTTON: New Configuration
         */
        _newBtn = new RibbonButton(GuiConstants.ICON_NEW_CFG, GuiConstants.ICON_NEW_CFG_DISABLED,
                                   "<html><center>New<br><p style=\"margin-top:-2;\">Config</p></center></html>", "new", this, 52);
        _newBtn.setEnabled(true);

        /*
         * BUTTON: Open Configuration
         */
        _openBtn = new RibbonButton(GuiConstants.ICON_OPEN_CFG, GuiConstants.ICON_OPEN_CFG_DISABLED,
                                    "<html><center>Load<br><p style=\"margin-top:-2;\">Config</p></center></html>", "open", this, 52);
        _openBtn.setEnabled(true);

        /*
         * BUTTON: Save Configuration
         */
        _saveBtn = new RibbonButton(GuiConstants.ICON_SAVE, GuiConstants.ICON_SAVE_DISABLED,
                                    "<html><center>Save<br><p style=\"margin-top:-2;\">Config</p></center></html>", "save", this, 52);
        _saveBtn.setEnabled(true);

        /*
         * BUTTON: Save Configuration As
         */
        _saveAsBtn = new RibbonButton(GuiConstants.ICON_SAVE_AS, GuiConstants.ICON_SAVE_AS_DISABLED,
                                      "<html><center>Save<br><p style=\"margin-top:-2;\">As...</p></center></html>", "save-as", this, 52);
        _saveAsBtn.setEnabled(true);

        /*
         * BUTTON: Lock
         */
        _lockBtn = new RibbonButton(GuiConstants.ICON_LOCK, GuiConstants.ICON_LOCK_DISABLED,
                                    "<html><center>Lock<br><p style=\"margin-top:-2;\">Config</p></center></html>", "lock", this, 52);
        _lockBtn.setEnabled(true);

        /*
         * BUTTON: Unlock
         */
        _unlockBtn = new RibbonButton(GuiConstants.ICON_UNLOCK, GuiConstants.ICON_UNLOCK_DISABLED,
                                      "<html><center>Unlock<br><p style=\"margin-top:-2;\">Config</p></center></html>", "unlock", this, 52);
        _unlockBtn.setEnabled(false);

        // JPanel to hold our buttons
        JPanel buttonPnl = SeerGuiUtils.createPanel();

        // Specify the layout manager for the panel
        buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));

        // Add Buttons to JPanel
        buttonPnl.add(_newBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_openBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_saveBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_saveAsBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_lockBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_unlockBtn);

        // Return completed panel
        return buttonPnl;
    }

    /**
     * Build the configuration control panel:  Move fields from the left list to the right list for subsetting
     *
     * @return JPanel
     */
    private JPanel zzBuildConfigurationControlPanel() {
        /*
         * TOGGLE BUTTON: Show Calculate Controls
         */
        _calcBtn = UtilityFunctions.createTabButton(String.format(CALCULATE, 0), "show-calculate", null, this, GroupBorder.Sides.ALL);
        _calcBtn.setVisible(true);

        /*
         * TOGGLE BUTTON: Selected Calculate tab
         */
        _calcSelBtn = UtilityFunctions.createTabButton(String.format(CALCULATE, 0), null, null, this, GroupBorder.Sides.ALL);
        _calcSelBtn.setVisible(false);

        /*
         * TOGGLE BUTTON: Show Retain Controls
         */
        _retainBtn = UtilityFunctions.createTabButton(String.format(RETAIN, 0), "show-retain", null, this, GroupBorder.Sides.BLT);
        _retainBtn.setVisible(false);

        /*
         * TOGGLE BUTTON: Selected Retain tab
         */
        _retainSelBtn = UtilityFunctions.createTabButton(String.format(RETAIN, 0), null, null, this, GroupBorder.Sides.BLT);
        _retainSelBtn.setVisible(true);

        // Toggle button panel
        JPanel btnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        btnPnl.setBorder(BorderFactory.createEmptyBorder(8, 0, 5, 0));

        btnPnl.add(_retainBtn);
        btnPnl.add(_retainSelBtn);
        btnPnl.add(_calcBtn);
        btnPnl.add(_calcSelBtn);

        // Retention panel header
        _retainHdr = new HeaderPanel("Move the fields you would like to retain to the list on the right");

        // Margin beneath the header text
        _retainHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // Build the left retain field pane
        _leftRetainFldPnl = new FieldPane(FieldPane.ID.NAACCR_LEFT, new HashSet<>(), this);

        // Build the right retain field pane
        _rightRetainFldPnl = new FieldPane(FieldPane.ID.NAACCR_RIGHT, new HashSet<>(), this);

        // Keep the right pane the same size as the left pane
        _rightRetainFldPnl.setPreferredSize(_leftRetainFldPnl.getPreferredSize());

        // Right/Left arrow buttons
        _retainMoveRightBtn = UtilityFunctions.createArrowButton(true, "move-retain-right", this);
        _retainMoveLeftBtn = UtilityFunctions.createArrowButton(false, "move-retain-left", this);

        // Retain arrow button panel
        _retainBtnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        _retainBtnPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Adjust the layout to adhere to relative component positioning
        GridBagConstraints c = new GridBagConstraints();

        // Add the components to the JPanel
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        _retainBtnPnl.add(_retainMoveRightBtn, c);
        c.gridy = 1;
        _retainBtnPnl.add(Box.createVerticalStrut(12), c);
        c.gridy = 2;
        _retainBtnPnl.add(_retainMoveLeftBtn, c);

        // Calculate panel header
        _calcHdr = new HeaderPanel("Move the fields you would like to calculate to the list on the right");

        // Margin beneath the header text
        _calcHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // Build the left calc field pane
        _leftCalcFldPnl = new FieldPane(FieldPane.ID.ALGORITHMS_LEFT, new HashSet<>(), this);

        // Build the right calc field pane
        _rightCalcFldPnl = new FieldPane(FieldPane.ID.ALGORITHMS_RIGHT, new HashSet<>(), this);

        // Keep the calc panes the same size as the retain panes
        _leftCalcFldPnl.setPreferredSize(_leftRetainFldPnl.getPreferredSize());
        _rightCalcFldPnl.setPreferredSize(_leftRetainFldPnl.getPreferredSize());

        // Right/Left arrow buttons
        _calcMoveRightBtn = UtilityFunctions.createArrowButton(true, "move-calc-right", this);
        _calcMoveLeftBtn = UtilityFunctions.createArrowButton(false, "move-calc-left", this);

        // Calculate arrow button panel
        _calcBtnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        _calcBtnPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Adjust the layout to adhere to relative component positioning
        c = new GridBagConstraints();

        // Add the components to the JPanel
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        _calcBtnPnl.add(_calcMoveRightBtn, c);
        c.gridy = 1;
        _calcBtnPnl.add(Box.createVerticalStrut(12), c);
        c.gridy = 2;
        _calcBtnPnl.add(_calcMoveLeftBtn, c);

        // Initial hiding of calculate panel controls
        _calcHdr.setVisible(false);
        _leftCalcFldPnl.setVisible(false);
        _rightCalcFldPnl.setVisible(false);
        _calcBtnPnl.setVisible(false);

        /*
         * Combine left, center and right into one large panel
         */
        JPanel innerPnl = UtilityFunctions.createRoundPanel();
        innerPnl.setLayout(new GridBagLayout());

        // Adjust the layout to adhere to relative component positioning
        c = new GridBagConstraints();

        c.weightx = 1.0;
        c.weighty = 0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 3;
        innerPnl.add(btnPnl, c);
        c.gridy = 1;
        innerPnl.add(_retainHdr, c);
        c.gridwidth = 1;
        c.gridy = 2;
        c.weighty = 1;
        innerPnl.add(_leftRetainFldPnl, c);
        c.gridx = 1;
        c.weightx = 0;
        innerPnl.add(_retainBtnPnl, c);
        c.gridx = 2;
        c.weightx = 1;
        innerPnl.add(_rightRetainFldPnl, c);
        c.weighty = 0;
        c.gridx = 0;
        c.gridwidth = 3;
        c.gridy = 3;
        innerPnl.add(_calcHdr, c);
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridy = 4;
        innerPnl.add(_leftCalcFldPnl, c);
        c.gridx = 1;
        c.weightx = 0;
        innerPnl.add(_calcBtnPnl, c);
        c.gridx = 2;
        c.weightx = 1;
        innerPnl.add(_rightCalcFldPnl, c);

        /*
         * Panel to hold the left and right panels combined
         */
        JPanel centerPnl = SeerGuiUtils.createPanel();

        // Specify the size of the margin
        centerPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

        // Add the innerPanel to the centerPanel
        centerPnl.add(innerPnl, BorderLayout.CENTER);

        // South panel container
        JPanel southPnl = UtilityFunctions.createRoundPanel();

        // Add the configuration options
        southPnl.add(zzBuildConfigurationOptionsPanel(), BorderLayout.CENTER);

        /*
         * Panel to hold the center and south panel
         */
        JPanel ctrlPnl = SeerGuiUtils.createPanel(new GridBagLayout());

        // Adjust the layout to adhere to relative component positioning
        c = new GridBagConstraints();

        // Adjust the positioning
        c.insets = new Insets(12, 0, 0, 0);
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        ctrlPnl.add(innerPnl, c);
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        ctrlPnl.add(southPnl, c);

        // Return the configuration control panel for display
        return ctrlPnl;
    }

    /**
     * Build the configuration options panel
     *
     * @return JPanel
     */
    private JPanel zzBuildConfigurationOptionsPanel() {
        _cfgOptionsHdr = new HeaderPanel("Configuration Options");
        _cfgOptionsHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        /*
         * LABEL: Submission Type
         */
        _submissionTypeLbl = UtilityFunctions.createLabel("Submission Type");

        /*
         * COMBOBOX: Submission Type
         */
        _submissionTypeCb = SubmissionTypeComboBoxFactory.create();

        /*
         * LABEL: Record Type
         */
        _recordTypeLbl = UtilityFunctions.createLabel("Record Type");

        /*
         * COMBOBOX: Record Type
         */
        _recordTypeCb = RecordTypeComboBoxFactory.create();

        /*
         * LABEL: DX Years
         */
        _dxRangeLbl = UtilityFunctions.createLabel("DX Years");

        /*
         * COMBOBOX: DX Begin Year
         */
        _dxRangeBeginCb = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.DX_BEGIN);

        /*
         * LABEL: Dash between the DX years
         */
        JLabel dashLbl = UtilityFunctions.createLabel("-", GuiConstants.COLOR_DISABLED_LABEL);

        /*
         * COMBOBOX: DX End Year
         */
        _dxRangeEndCb = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.DX_END);

        /*
         * LABEL: Survival Cutoff
         */
        _survivalLbl = UtilityFunctions.createLabel("Survival Cutoff");

        /*
         * COMBOBOX: Survival Cutoff Year
         */
        _survivalCb = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.SURVIVAL);

        // Use Box Layout for simple placement and distribution
        JPanel boxPnl = SeerGuiUtils.createPanel();
        boxPnl.setLayout(new BoxLayout(boxPnl, BoxLayout.X_AXIS));
        // Add components to box panel
        boxPnl.add(_submissionTypeLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_submissionTypeCb);
        boxPnl.add(Box.createHorizontalStrut(24));
        boxPnl.add(_recordTypeLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_recordTypeCb);
        boxPnl.add(Box.createHorizontalStrut(24));
        boxPnl.add(_dxRangeLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_dxRangeBeginCb);
        boxPnl.add(Box.createHorizontalStrut(8));
        boxPnl.add(dashLbl);
        boxPnl.add(Box.createHorizontalStrut(8));
        boxPnl.add(_dxRangeEndCb);
        boxPnl.add(Box.createHorizontalStrut(24));
        boxPnl.add(_survivalLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_survivalCb);
        boxPnl.add(Box.createHorizontalGlue()); // Pushes everything left

        JPanel northPnl = SeerGuiUtils.createPanel();
        JPanel inner = SeerGuiUtils.createPanel();

        // Add both the header and the controls
        northPnl.add(_cfgOptionsHdr, BorderLayout.NORTH);
        northPnl.add(inner, BorderLayout.CENTER);
        inner.add(boxPnl, BorderLayout.WEST);

        JPanel optionsPnl = SeerGuiUtils.createPanel();
        optionsPnl.add(northPnl, BorderLayout.NORTH);

        return optionsPnl;
    }

    /**
     * Build the control panel
     *
     * @return JPanel
     */
    private JPanel zzBuildControlPanelContainer() {
        JPanel contentPnl = SeerGuiUtils.createPanel();

        // No margin around the control panel
        contentPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Build the execution control panel
        _exeCtrlPnl = zzBuildExecutionControlPanel();

        // Build the configuration control panel
        _cfgCtrlPnl = zzBuildConfigurationControlPanel();
        // The configuration panel stays hidden until the tab listener places it in the container.
        _cfgCtrlPnl.setVisible(false);

        // At this point we will always be on the exe tab, so put it in the center so that it maximizes nicely
        contentPnl.add(_exeCtrlPnl, BorderLayout.CENTER);

        return contentPnl;
    }

    /**
     * Build the execution panel buttons
     *
     * @return JPanel
     */
    private JPanel zzBuildExecutionButtonPanel() {
        /*
         * BUTTON: Add Input
         */
        _exeInputBtn = new RibbonButton(GuiConstants.ICON_SET_INPUT, GuiConstants.ICON_SET_INPUT_DISABLED,
                                        "<html><center>Specify<br><p style=\"margin-top:-2;\">Input</p></center></html>", "choose-input", this, 52);

        _exeInputBtn.setEnabled(true);

        /*
         * BUTTON: Add Job
         */
        _exeAddJobBtn = new RibbonButton(GuiConstants.ICON_ADD_JOB, GuiConstants.ICON_ADD_JOB_DISABLED,
                                         "<html><center>Add<br><p style=\"margin-top:-2;\">Job</p></center></html>", "add-job", this, 52);

        _exeAddJobBtn.setEnabled(true);

        /*
         * BUTTON: Edit Job
         */
        _exeEditJobBtn = new RibbonButton(GuiConstants.ICON_EDIT_JOB, GuiConstants.ICON_EDIT_JOB_DISABLED,
                                          "<html><center>Edit<br><p style=\"margin-top:-2;\">Job</p></center></html>", "edit-job", this, 52);

        _exeEditJobBtn.setEnabled(false);

        /*
         * BUTTON: Remove Job
         */
        _exeRemoveJobBtn = new RibbonButton(GuiConstants.ICON_REMOVE_JOB, GuiConstants.ICON_REMOVE_JOB_DISABLED,
                                            "<html><center>Remove<br><p style=\"margin-top:-2;\">Job</p></center></html>", "remove-job", this, 52);

        _exeRemoveJobBtn.setEnabled(false);

        /*
         * BUTTON: Start Session
         */
        _exeRunBtn = new RibbonButton(GuiConstants.ICON_START_SESSION, GuiConstants.ICON_START_SESSION_DISABLED,
                                      "<html><center>Export<br><p style=\"margin-top:-2;\">Data</p></center></html>", "run-exe-session", this, 52);

        _exeRunBtn.setEnabled(true);

        /*
         * BUTTON: Cancel Session
         */
        _exeCancelBtn = new RibbonButton(GuiConstants.ICON_STOP_SESSION, GuiConstants.ICON_STOP_SESSION_DISABLED,
                                         "<html><center>Cancel<br><p style=\"margin-top:-2;\">Export</p></center></html>", "cancel-session", this, 52);

        _exeCancelBtn.setEnabled(false);

        // JPanel to hold our buttons
        JPanel buttonPnl = SeerGuiUtils.createPanel();

        // Specify the layout manager for the panel
        buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));

        // Add Buttons to JPanel
        buttonPnl.add(_exeInputBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_exeAddJobBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_exeEditJobBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_exeRemoveJobBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_exeRunBtn);

        // Spacing between buttons
        buttonPnl.add(Box.createVerticalStrut(6));

        buttonPnl.add(_exeCancelBtn);

        // Return completed panel
        return buttonPnl;
    }

    /**
     * Build the execution control panel: Allows location input, dictionary input, adding and/or removing jobs and status update.
     *
     * @return JPanel
     */
    private JPanel zzBuildExecutionControlPanel() {
        /*
         * PANEL: Input
         */
        // Header definition
        _exeInputHdr = new HeaderPanel("Specify the input file location");
        _exeInputHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // TEXT FIELD: Input file location
        _exeInputLocTf = UtilityFunctions.createTextField();
        _exeInputLocTf.setToolTipText(TOOLTIP_INPUT);
        _exeInputBtn.setToolTipText(_exeInputLocTf.getToolTipText());

        // BUTTON: Browse
        _exeInputBrowseBtn = UtilityFunctions.createBrowseButton("choose-input", this);

        // BUTTON: Clear
        _exeInputClearBtn = UtilityFunctions.createClearButton(e -> _exeInputLocTf.setText(""), "Clear");

        // Use Box Layout for a simple horizontal layout
        JPanel inputPnl = SeerGuiUtils.createPanel();
        inputPnl.setLayout(new BoxLayout(inputPnl, BoxLayout.X_AXIS));
        inputPnl.add(_exeInputLocTf);
        inputPnl.add(_exeInputBrowseBtn);
        inputPnl.add(_exeInputClearBtn);

        // Rounded content panel
        JPanel inputRnd = UtilityFunctions.createRoundPanel();

        // Use a BoxLayout to place the header and the panel vertically
        inputRnd.setLayout(new BoxLayout(inputRnd, BoxLayout.Y_AXIS));

        // Add the header, followed by the panel
        inputRnd.add(_exeInputHdr);
        inputRnd.add(inputPnl);

        /*
         * PANEL: Dictionary
         */
        // Header definition
        _exeDictHdr = new HeaderPanel("Specify the input file user dictionaries");
        _exeDictHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        // TEXT FIELD: User dictionary locations
        _exeDictLocTf = UtilityFunctions.createTextField();
        _exeDictLocTf.setToolTipText(TOOLTIP_INPUT);

        // BUTTON: Browse
        _exeDictBrowseBtn = UtilityFunctions.createBrowseButton("choose-dictionary", this);

        // BUTTON: Clear
        _exeDictClearBtn = UtilityFunctions.createClearButton(e -> _exeDictLocTf.setText(""), "Clear");

        // Use Box Layout for a simple horizontal layout
        JPanel dictPnl = SeerGuiUtils.createPanel();
        dictPnl.setLayout(new BoxLayout(dictPnl, BoxLayout.X_AXIS));
        dictPnl.add(_exeDictLocTf);
        dictPnl.add(_exeDictBrowseBtn);
        dictPnl.add(_exeDictClearBtn);

        // Rounded content panel
        JPanel dictRnd = UtilityFunctions.createRoundPanel();

        // Use a BoxLayout to place the header and the panel vertically
        dictRnd.setLayout(new BoxLayout(dictRnd, BoxLayout.Y_AXIS));

        // Add the header, followed by the panel
        dictRnd.add(_exeDictHdr);
        dictRnd.add(dictPnl);

        /*
         * PANEL: Jobs
         */
        // Header definition
        _exeJobHdr = new HeaderPanel("Add one or more jobs to the queue");
        _exeJobHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        _exeJobPane = new ExeJobPane(this);

        // Rounded content panel
        JPanel jobRnd = UtilityFunctions.createRoundPanel();

        // Set the minimum height to 100 pixels
        jobRnd.setMinimumSize(new Dimension(jobRnd.getMinimumSize().width, 100));

        jobRnd.add(_exeJobHdr, BorderLayout.NORTH);
        jobRnd.add((Component)_exeJobPane, BorderLayout.CENTER);

        // Create the north panel holding the input and dictionary controls
        JPanel northPnl = SeerGuiUtils.createPanel();

        // Order the panel content using a BoxLayout
        northPnl.setLayout(new BoxLayout(northPnl, BoxLayout.Y_AXIS));

        // Vertical rigid area with 12 pixels
        northPnl.add(Box.createVerticalStrut(12));

        northPnl.add(inputRnd);

        // Vertical rigid area with 12 pixels
        northPnl.add(Box.createVerticalStrut(12));

        northPnl.add(dictRnd);

        // Vertical rigid area with 12 pixels
        northPnl.add(Box.createVerticalStrut(12));

        /*
         * PANEL: Execution Log
         */
        // Header definition
        _exeLogHdr = new HeaderPanel("Execution Log");
        _exeLogHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        _exeLogTA = UtilityFunctions.createTextArea();
        _exeLogTA.setText("Information will be displayed here when the export process begins.");

        // Scroll pane to hold the text area
        JScrollPane jsp = new JScrollPane(_exeLogTA);
        jsp.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER));

        // Rounded content panel
        JPanel exeLogRnd = UtilityFunctions.createRoundPanel();

        // Set the minimum height to 100 pixels
        exeLogRnd.setMinimumSize(new Dimension(jobRnd.getMinimumSize().width, 100));

        // Add the header, followed by the panel
        exeLogRnd.add(_exeLogHdr, BorderLayout.NORTH);
        exeLogRnd.add(jsp, BorderLayout.CENTER);

        // Add the panels to the split pane
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jobRnd, exeLogRnd);

        // Set the appearance of the split pane divider
        splitPane.setBackground(GuiConstants.COLOR_GRAY_230);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setDividerSize(12);
        // The job list starts 150 pixels tall. Both halves keep at least 100 pixels when the
        // divider is dragged.
        splitPane.setDividerLocation(150);

        // Create the overall execution control panel that includes all the panels
        JPanel ctrlPnl = SeerGuiUtils.createPanel();
        ctrlPnl.add(northPnl, BorderLayout.NORTH);
        ctrlPnl.add(splitPane, BorderLayout.CENTER);

        return ctrlPnl;
    }

    /**
     * Build the status panel
     *
     * @return JPanel
     */
    private JPanel zzBuildStatusPanel() {
        // Set the label formatting
        _cfgFilePathLbl = UtilityFunctions.createLabel(NEW_CONFIG, Color.BLACK);

        // Margin around the message
        _cfgFilePathLbl.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));

        // Hidden until the configuration tab is shown
        _cfgFilePathLbl.setVisible(false);

        _cfgFileModifiedLbl = UtilityFunctions.createLabel("", GuiConstants.COLOR_DISABLED_TEXT);

        // Margin around the message
        _cfgFileModifiedLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));

        // Hidden until the configuration tab is shown
        _cfgFileModifiedLbl.setVisible(false);

        // Define the progress label
        _progressLbl = UtilityFunctions.createLabel("Standing by ...", GuiConstants.COLOR_DISABLED_TEXT);

        // Margin around the message
        _progressLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));

        // Hidden until a tab change shows it
        _progressLbl.setVisible(false);

        // Inner panel holding the configuration file labels
        JPanel statusInnerPnl = SeerGuiUtils.createPanel();
        statusInnerPnl.add(_cfgFilePathLbl, BorderLayout.WEST);
        statusInnerPnl.add(_cfgFileModifiedLbl, BorderLayout.EAST);

        // Panel to hold the status label
        JPanel statusPnl = SeerGuiUtils.createPanel();

        // Text label display needs a white background
        statusPnl.setBackground(Color.WHITE);
        statusPnl.setOpaque(true);

        // Top border line to separate the status bar from the content
        statusPnl.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, GuiConstants.COLOR_COMPONENT_BORDER));

        // Adjust the size of the status bar Height = 29, Width is width of the inner panel
        statusPnl.setPreferredSize(new Dimension(statusInnerPnl.getPreferredSize().width, 29));

        // Adjust the panels
        statusPnl.add(statusInnerPnl, BorderLayout.CENTER);
        statusPnl.add(_progressLbl, BorderLayout.EAST);

        // Return the status panel
        return statusPnl;
    }

    /**
     * Build the tab panel
     *
     * @return JPanel
     */
    private JPanel zzBuildTabPanel() {
        _jtp = new JTabbedPane();
        _jtp.setMinimumSize(new Dimension(333, 29));
        _jtp.setMaximumSize(new Dimension(333, 29));
        _jtp.setFocusable(false);

        // Use the flat tab UI
        _jtp.setUI(new FlatTabPaneUI());

        _jtp.setCursor(Cursor.getDefaultCursor());
        int tabIndex = 0;

        /*
         * Adds Exe Tabs
         */
        // Add an empty panel as a place holder for the Execution Tab
        _jtp.add("Execution", new JPanel());

        // Create a custom label for the tab
        JLabel exeLbl = new JLabel("Execution");
        exeLbl.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_START_SESSION, 16, 16));
        exeLbl.setDisabledIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_START_SESSION_DISABLED, 16, 16));
        exeLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        exeLbl.setHorizontalAlignment(JLabel.CENTER);
        exeLbl.setVerticalAlignment(JLabel.CENTER);

        // Set the custom tab
        _jtp.setTabComponentAt(tabIndex, exeLbl);

        tabIndex++;

        /*
         * Adds Cfg Tabs
         */
        // Add an empty panel as a place holder for the Configuration Tab
        _cfgTabPnl = new JPanel();
        _jtp.add("Configuration", _cfgTabPnl);

        // Create the configuration tab label
        _cfgLbl = new JLabel("Configuration");
        _cfgLbl.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16));
        _cfgLbl.setDisabledIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG_DISABLED, 16, 16));
        _cfgLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        _cfgLbl.setHorizontalAlignment(JLabel.CENTER);
        _cfgLbl.setVerticalAlignment(JLabel.CENTER);

        // Set the custom tab
        _jtp.setTabComponentAt(tabIndex, _cfgLbl);

        tabIndex++;

        /*
         * Add a change listener to toggle visibility of the relevant panels and labels
         */
        _jtp.addChangeListener(e -> {
            JTabbedPane tp = (JTabbedPane)e.getSource();

            _exeBtnPnl.setVisible(tp.getSelectedIndex() == 0);
            _cfgBtnPnl.setVisible(tp.getSelectedIndex() == 1);

            // The container holds one control panel at a time. It is emptied before the panel for
            // the selected tab is added.
            _ctrlPnlContainer.removeAll();

            if (tp.getSelectedIndex() == 0) {
                // Place the correct control panel in the center of the content panel
                _ctrlPnlContainer.add(_exeCtrlPnl, BorderLayout.CENTER);

                // Show the progress label on the status bar
                _cfgFilePathLbl.setVisible(false);
                _cfgFileModifiedLbl.setVisible(false);
                _progressLbl.setVisible(true);

                _cfgCtrlPnl.setVisible(false);
                _exeCtrlPnl.setVisible(true);
            } else if (tp.getSelectedIndex() == 1) {
                _ctrlPnlContainer.add(_cfgCtrlPnl, BorderLayout.CENTER);

                // Show the configuration file labels on the status bar
                _cfgCtrlPnl.setVisible(true);
                _cfgFilePathLbl.setVisible(true);
                // The modified date is shown only when a file is loaded, that is, when the path
                // label is not the new-configuration text.
                _cfgFileModifiedLbl.setVisible(!_cfgFilePathLbl.getText().equals(NEW_CONFIG));
                _progressLbl.setVisible(false);

                _exeCtrlPnl.setVisible(false);
            }
        });

        // Build the tab container panel (Northern display)
        JPanel tabPnl = SeerGuiUtils.createPanel();

        // Specify the background color of the content area
        tabPnl.setBackground(Color.WHITE);
        tabPnl.setOpaque(true);

        // Height is fixed but may be scaled horizontally
        tabPnl.setPreferredSize(new Dimension(tabPnl.getPreferredSize().width, 26));
        tabPnl.setLayout(new GridBagLayout());
        tabPnl.setCursor(Cursor.getDefaultCursor());

        // Adjust the layout to adhere to relative component positioning
        GridBagConstraints c = new GridBagConstraints();

        // The tabs have a fixed size and are located at the west/left
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.gridx = 0;
        tabPnl.add(_jtp, c);

        // The filler label grows as the horizontal dimension grows
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 1;
        c.weightx = 1;

        JLabel filler = new JLabel();
        filler.setCursor(Cursor.getDefaultCursor());

        filler.setMinimumSize(new Dimension(1, 26));
        tabPnl.add(filler, c);

        // Adjust the layout to adhere to relative component positioning
        c.weightx = 0;
        c.insets = new Insets(0, 0, 0, 8);

        // The icon buttons are all added to the east/right
        c.gridx = 2;
        _cfgIconBtn = new IconButton(this, tabPnl, GuiConstants.ICON_CFG, GuiConstants.ICON_CFG_DISABLED,
                                     "Unlock the configuration tab", "show-cfg-tab");
        tabPnl.add(_cfgIconBtn, c);

        c.gridx = 3;
        tabPnl.add(new IconButton(this, tabPnl, GuiConstants.ICON_DICTIONARY, GuiConstants.ICON_DICTIONARY_DISABLED,
                                  "Export copies of the built-in NAACCR XML user dictionaries (NAACCR, NPCR, VPR)", "dictionary"), c);

        c.gridx = 4;
        tabPnl.add(new HelpButton(this, tabPnl, "About " + GuiConstants.APP_TITLE), c);

        c.gridx = 5;
        tabPnl.add(new IconButton(this, tabPnl, GuiConstants.ICON_INFO, GuiConstants.ICON_INFO_DISABLED,
                                  "About " + GuiConstants.APP_TITLE, "about"), c);

        // Hide the configuration tab by default
        setConfigurationTabVisible(false);

        // Return the containing panel
        return tabPnl;
    }
}
