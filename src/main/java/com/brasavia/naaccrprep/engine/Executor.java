package com.brasavia.naaccrprep.engine;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedFileTypeException;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedNaaccrRecordTypeException;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedNaaccrRecordVersionException;
import com.brasavia.naaccrprep.engine.inputreader.XMLInputReader;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingWorker;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Runs every job of a session on a background thread; doInBackground validates the input once,
 * then prepares each job in turn, and stops the whole run as soon as _stopExecution is set.
 */
public final class Executor extends SwingWorker<Void, MessageTuple> {

    private SessionDto _sessionDto;
    private final AtomicBoolean _isRunning;
    private final AtomicBoolean _stopExecution;

    private volatile Job _currentJob;
    private MainFrame _observer;

    private long _progressTime;

    private int _recordCount;
    private int _patientCount;
    private int _jobIndex;

    private int _numWorkerThreads;
    private final BlockingQueue<Patient> _patientQueue;

    private List<String> _fieldsThatCouldntBeCalculated = new ArrayList<>();

    // in order to contain memory usage, we handle patients by chunks of that size
    private static final int PATIENT_PRINT_LIMIT = 5_000;
    /**
     * Patients that this thread processed itself when the queue was busy; printPatients merges
     * them with the workers' results before writing.
     */
    private Map<String, Patient> _patientsProcessed = new HashMap<>();

    /**
     * Constructor. Initializes an executor that will handle all of the work.
     * @param observer the calling object that was the original observer; it will receive events fired from this object.
     * @param dto the session DTO object
     */
    public Executor(MainFrame observer, SessionDto dto) {
        _isRunning = new AtomicBoolean(false);
        _stopExecution = new AtomicBoolean(false);
        _observer = observer;
        _sessionDto = dto;
        // Leaves two processors free for the UI and this reading thread, but always starts at
        // least one worker; with 4 processors that gives 2 workers.
        _numWorkerThreads = Math.max(1, Runtime.getRuntime().availableProcessors() - 2);
        // The queue holds five patients per worker, so with 2 workers put() blocks once 10
        // patients are waiting, which bounds memory while the reader runs ahead.
        _patientQueue = new ArrayBlockingQueue<>(_numWorkerThreads * 5);
        setRunning(false);
    }

    /**
     * This function returns a list of fields that coudln't be calculated because the field
     * on which the calculation is based was not found on any record.
     *
     * @param allDictionaries the collection of dictionaries used by this job
     * @param algorithms      the algorithms to be run by this job
     * @param count           the collection of counts (for items that could be calculated)
     * @param total           the total number of records (i.e. the patientsWritten or tumorsWriten count)
     * @param recordLevel     the string "patient" or "tumor"
     */
    private void appendFieldsThatCouldntBeCalculated(List<NaaccrDictionary> allDictionaries, List<Algorithm> algorithms,
                                                     Map<String, Integer> count, int total, String recordLevel) {
        // Ids listed here are never reported as uncalculated.
        List<String> ignore = Arrays.asList("napiiaReasonForReview");

        for (Map.Entry<String, Integer> entry : count.entrySet()) {
            String naaccrId = entry.getKey();
            // only report fields that were never calculated on any written record
            if ((total > 0) && !ignore.contains(naaccrId) && (entry.getValue() == 0)) {
                NaaccrDictionaryItem item = InputReader.createNaaccrDictionaryItem(naaccrId, allDictionaries);
                String msg = String.format("\n*** WARNING! *** %s [%s] is %s on every " + recordLevel + " record in the output file.  Please check to make sure that " +
                        "the input file contains all of the fields needed for this calculation.%s",
                        item.getNaaccrName(),
                        item.getNaaccrNum(),
                        getUnknownValuesForCalculation(naaccrId, algorithms),
                        getInputFieldsForCalculation(allDictionaries, item.getNaaccrNum(), naaccrId, algorithms)
                );
                _fieldsThatCouldntBeCalculated.add(msg);
            }
        }
    }

    /**
     * This function is responsible for starting each job.
     */
    private void beginJob() {
        try {
            if (!isStopped()) {
                _currentJob.reset();
                _currentJob.setTimeStarted(System.currentTimeMillis());
                _currentJob.setStatusRunning();
                _sessionDto.getObserver().jobBegan(_sessionDto, _currentJob, _jobIndex + 1);
            }
        }
        catch (Exception e) {
            reportProgress("Failed to start job.\n", GuiConstants.MessageType.APPEND);
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * This function is responsible for starting the entire operation.
     */
    private void beginProcess() {
        setStopped(false);
        _sessionDto.setStartTime(System.currentTimeMillis());
        _sessionDto.getObserver().sessionBegan(_sessionDto);
    }

    /**
     * Given a list of dictionaries, this function returns a list of algorithms
     * whose outputs have been selected in the configuration.
     *
     * @param dictionaries A list of dictionaries used by our input reader.
     * @return The list of enabled algorithms.
     */
    private List<Algorithm> createAlgorithmList(List<NaaccrDictionary> dictionaries) {
        List<Algorithm> algorithms = new ArrayList<>();
        for (Algorithm algorithm : Algorithms.getAlgorithms()) {
            for (AlgorithmField field : algorithm.getOutputFields()) {
                Item item = InputReader.createItem(field.getId(), null, dictionaries);
                // An algorithm is kept if any one of its output fields is selected in the
                // configuration; the break stops it from being added twice.
                if (item != null && _currentJob.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                    algorithms.add(algorithm);
                    break;
                }
            }
        }
        return algorithms;
    }

    /**
     * This is the body of the worker thread, but it is not invoked explicitly; instead, it is invoked implicitly by passing this object
     * to a Executor/ThreadPool. NOTE: this method does not run on the EDT; if you need to update the UI, you must use publish() or invokeLater().
     */
    @Override
    public Void doInBackground() {
        Thread.currentThread().setName("Executor Thread");
        setRunning(true);
        // The loop runs the session once; _sessionDto is set to null at the end so the loop exits
        // even when no stop was requested.
        while (!isStopped() && _sessionDto != null) {
            beginProcess();
            validateInput();
            if (!isStopped()) {
                UtilityFunctions.initializeAlgorithms();
                _jobIndex = 0;
                while (_jobIndex < _sessionDto.getJobs().size()) {
                    _currentJob = _sessionDto.getJobs().get(_jobIndex);
                    beginJob();
                    // The dictionary temp file must be written before writeZipFile, which copies
                    // it into the zip and then deletes it.
                    writeUserDictionary();
                    writeOutput();
                    // No zip is written when no tumors were written, which for a job that ran to
                    // its end means that every record fell outside the diagnosis year range; a
                    // job that failed, was canceled or never started gets no such message.
                    if (_currentJob.getTumorsWritten() > 0)
                        writeZipFile();
                    else if (_currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty() && !isStopped()) {
                        String msg = String.format("%n*** WARNING! *** None of the records from the input file fell within the DX year range that was set by " +
                                        "the configuration file, which was %s-%s, therefore no output was produced.",
                                _currentJob.getConfigurationDto().getOptionDxBegin(),
                                _currentJob.getConfigurationDto().getOptionDxEnd()
                        );
                        reportProgress(msg, GuiConstants.MessageType.APPEND);
                    }
                    endJob();
                    _jobIndex++;
                }
            }
            endProcess();
            _sessionDto = null;
            _observer = null;
        }
        return null;
    }

    /**
     * Invoked only after the worker thread has terminated--even if it terminates due to cancellation--this method is the last
     * of the four methods in our SwingWorker framework (doInBackground, process*, done).
     * Since this method is invoked on the EDT, it may safely call UI methods.
     */
    @Override
    public void done() {
        reset();
    }

    /**
     * This function is reponsible for ending a particular job.
     */
    private void endJob() {
        _currentJob.setTimeEnded(System.currentTimeMillis());
        // Any recorded failure reason takes priority, even if a stop was also requested; the job
        // log is written only for jobs that completed.
        if (!_currentJob.getReasonsFailed().isEmpty()) {
            _currentJob.setStatusFailed();
            _observer.jobFailed(_sessionDto, _currentJob, _jobIndex + 1);
        }
        else if (_currentJob.isStatusRunning() && !isStopped()) {
            _currentJob.setStatusCompleted();
            _observer.jobFinished(_sessionDto, _currentJob, _jobIndex + 1);
            writeJobLog();

        }
        else {
            _currentJob.setStatusCanceled();
            _observer.jobCanceled(_sessionDto, _currentJob, _jobIndex + 1);
        }
    }

    /**
     * This function is responsible for ending all of the jobs and doing cleanup work.
     */
    private void endProcess() {
        _sessionDto.setEndTime(System.currentTimeMillis());
        if (!_sessionDto.getReasonsFailed().isEmpty())
            _observer.sessionFailed(_sessionDto, _sessionDto.getReasonsFailed());
        else if (isStopped())
            _observer.sessionCanceled(_sessionDto);
        else
            _observer.sessionFinished(_sessionDto);
    }

    /**
     * Gets a list of fields on which a calculation is dependent.
     *
     * @param allDictionaries A list of dictionaries used by our input reader.
     * @param naaccrNum       The field on which we wish to obtain a calculation.
     * @param naaccrId        The id of the field on which the algorithm is supposed to be run.
     * @param algorithms      The algorithms being run.
     * @return A list of fields on which our calculation depends.
     */
    private String getInputFieldsForCalculation(List<NaaccrDictionary> allDictionaries, int naaccrNum, String naaccrId, List<Algorithm> algorithms) {
        boolean isUsaOnly = GuiConstants.USA_ITEM_NUMBERS.contains(naaccrNum);
        List<String> fields = new ArrayList<>();
        for (Algorithm algorithm : algorithms) {
            List<String> outputIds = algorithm.getOutputFields().stream().map(AlgorithmField::getId).collect(Collectors.toList());
            if (outputIds.contains(naaccrId)) {
                List<String> ids = algorithm.getInputFields().stream().map(AlgorithmField::getId).collect(Collectors.toList());
                for (String id : ids) {
                    NaaccrDictionaryItem item = InputReader.createNaaccrDictionaryItem(id, allDictionaries);
                    if (item != null)
                        fields.add(String.format("%s [%s]", item.getNaaccrName(), item.getNaaccrNum()));
                }
            }
        }

        if (fields.size() > 0) {
            String msg = "  This calculation is reliant upon the following input field";
            if (fields.size() == 1) {
                msg += ": " + fields.get(0);
            }
            else {
                msg += "s: ";
                for (int i = 0; i < fields.size(); i++) {
                    msg += fields.get(i);
                    // Joins the names as a list: one name stands alone, two give "A and B", three
                    // or more give "A, B and C".
                    if (i == fields.size() - 2)
                        msg += " and ";
                    else if (i < fields.size() - 2)
                        msg += ", ";
                }
            }
            msg = msg + ".";
            msg = msg + (isUsaOnly ? " Canadian registries may ignore this message." : "");
            return msg;
        }
        return "";
    }

    /**
     * Returns the list of unknown values for a calculation
     *
     * @param naaccrId   The id of the field on which the algorithm is supposed to be run.
     * @param algorithms The algorithms being run.
     * @return The list of unknown values for a calculation
     */
    private String getUnknownValuesForCalculation(String naaccrId, List<Algorithm> algorithms) {
        List<String> unknownValues = new ArrayList<>();
        for (Algorithm algorithm : algorithms) {
            List<String> outputIds = algorithm.getOutputFields().stream().map(AlgorithmField::getId).collect(Collectors.toList());
            if (outputIds.contains(naaccrId)) {
                List<String> unknowns = algorithm.getUnknownValues().getOrDefault(naaccrId, new ArrayList<>());
                unknownValues.addAll(unknowns);
            }
        }

        // The text always starts with "blank"; for one unknown value 'X' it reads "blank, or 'X'",
        // and for two it reads "blank, 'X', or 'Y'".
        String msg = "blank";
        for (int i = 0; i < unknownValues.size(); i++) {
            // The last value gets ", or " in front of it; every value before it gets ", ".
            if (i == unknownValues.size() - 1)
                msg += ", or ";
            else if (i < unknownValues.size() - 1)
                msg += ", ";
            msg += "'" + unknownValues.get(i) + "'";
        }
        return msg;
    }

    /**
     * Returns whether or not this object is running.
     *
     * @return Whether or not this object is running.
     */
    public boolean isRunning() {
        return _isRunning.get();
    }

    /**
     * Returns whether or not this process is stopped.
     *
     * @return Whether or not this process is stopped.
     */
    public boolean isStopped() {
        return _stopExecution.get();
    }

    /**
     * Prints a list of patients in the order that their ids appear in the input file
     * @param workers the workers doing the output
     * @param patientsQueued the list of patients in the order they appeared
     * @throws Exception if there is a problem writing the patient
     */
    private void printPatients(List<Worker> workers, List<String> patientsQueued) throws Exception {
        // first, collect all of the patients already processed
        Map<String, Patient> patientsProcessed = new HashMap<>();
        // Takes the patients that were processed on the executor thread and clears the shared map,
        // so the same patient is never written in two chunks.
        patientsProcessed.putAll(_patientsProcessed);
        _patientsProcessed.clear();
        for (Worker worker : workers) {
            patientsProcessed.putAll(worker.getPatientsProcessed());
            // Clears each worker's map after copying it, so the next chunk starts empty and memory
            // stays bounded.
            worker.getPatientsProcessed().clear();
        }

        // the print them, in the order they were queued
        for (String patientIdNumber : patientsQueued) {
            // Results are keyed by patient id, so a second patient with the same id in the same
            // chunk overwrites the first; validateInput is what keeps each id to one group of
            // records.
            Patient patient = patientsProcessed.get(patientIdNumber);
            if (patient != null) {
                _currentJob.incrementPatientsWritten();
                _currentJob.incrementTumorsWritten(patient.getTumors().size());
                _currentJob.getOutputWriter().writePatient(patient);
            }
        }

        // and finally clear the queue
        patientsQueued.clear();
    }

    /**
     * Forwards the messages to the observer.
     * @param tuples The messages to write to the screen.
     */
    @Override
    protected void process(List<MessageTuple> tuples) {
        // Once stopped, queued messages are dropped and not shown.
        if (!isStopped()) {
            for (MessageTuple tuple : tuples) {
                String msg = tuple.getMessage();
                GuiConstants.MessageType type = tuple.getMessageType();
                if (type == GuiConstants.MessageType.OVERWRITE) {
                    // For OVERWRITE messages the text up to the first space is passed as the third
                    // argument; a message with no space makes indexOf return -1, and substring
                    // then throws.
                    _observer.sessionProgressed(_sessionDto, msg, msg.substring(0, msg.indexOf(" ")));
                }
                else {
                    _observer.sessionProgressed(_sessionDto, msg, type);
                }
            }
        }
    }

    /**
     * Allows the report method to discard any progress output that would print out too frequently.
     *
     * @param message  The message to display.
     * @param override Whether a message of this type should override other reports.
     */
    public void reportProgress(String message, GuiConstants.MessageType type, boolean override) {
        // Messages less than 50 ms after the last one shown are dropped unless override is true;
        // the two-argument form always overrides.
        long now = System.currentTimeMillis();
        if ((now - _progressTime) > 50 || override) {
            List<MessageTuple> list = new ArrayList<>();
            list.add(new MessageTuple(message, type));
            // Calls process directly on the calling thread instead of using publish().
            process(list);
            _progressTime = now;
        }
    }

    /**
     * Reports progress on the preparation.
     * @param message The message to display.
     */
    public void reportProgress(String message, GuiConstants.MessageType type) {
        reportProgress(message, type, true);
    }

    private void reset() {
        _sessionDto = null;
        _observer = null;
        setRunning(false);
    }

    /**
     * This method is used to start the processing.
     * @param exeDto the session DTO.
     */
    public void run(SessionDto exeDto) {
        setStopped(false);
        _sessionDto = exeDto;
    }

    /**
     * Sets the running status of this executor.
     *
     * @param b The new running status.
     */
    private void setRunning(boolean b) {
        _isRunning.set(b);
    }

    /**
     * Sets whether or not to stop the processing.
     *
     * @param b True if the user asked to stop execution; false, otherwise.
     */
    private void setStopped(boolean b) {
        _stopExecution.set(b);
    }

    /**
     * Use this method to stop execution.
     */
    public void stopExecution() {
        setStopped(true);
    }

    /**
     * Makes a string from a single patient to be used in an error message.
     *
     * @param patient The tumor record to stringify.
     * @return A stringified version of a the patient.
     */
    private String stringifyPatient(Patient patient) {
        String str = "PATIENT >>> ";
        List<String> valuesList = new ArrayList<>();
        for (Item item : patient.getItems()) {
            String value = item.getValue();
            valuesList.add(String.format("%s=%s", item.getNaaccrId(), value == null ? "null" : ("\"" + value + "\"")));
        }
        str += StringUtils.join(valuesList, ", ");

        int tumorCounter = 1;
        for (Tumor tumor : patient.getTumors()) {
            str += String.format("%n%nTUMOR %s>>> ", StringUtils.leftPad("" + tumorCounter, 2, "0"));
            valuesList = new ArrayList<>();
            for (Item item : tumor.getItems()) {
                String value = item.getValue();
                valuesList.add(String.format("%s=%s", item.getNaaccrId(), value == null ? "null" : ("\"" + value + "\"")));
            }
            str += StringUtils.join(valuesList, ", ");
            tumorCounter++;
        }

        return str;
    }

    /**
     * This function is responsible for validating the input file.
     */
    private void validateInput() {
        InputReader reader = null;
        boolean sorted = true;
        boolean patientIdIsBlank = false;
        boolean isConsistentType = true;
        boolean isConsistentVersion = true;
        int recordsForPatient = 0;
        int recordLimit = 200;
        String progress = "Scanned %s records.";
        String patientID = "";
        try {
            if (!isStopped()) {
                String prevPatientID = null;
                PatientStore store = new PatientStore();
                String prefix = "\nValidating the input file ... ";
                reportProgress(prefix, GuiConstants.MessageType.APPEND);
                _recordCount = 0;
                isConsistentType = true;
                isConsistentVersion = true;
                reader = InputReader.createReader(_sessionDto.getInputFilePath(), _sessionDto.getDictFilePaths());
                String naaccrRecordType = reader.getRecordType();
                String naaccrRecordVersion = reader.getNaaccrRecordVersion();
                Map<String, String> record;
                // The scan stops at the first record that breaks a rule, so the flags below show
                // the first failure only; the else-if chain reports one reason even if several
                // were broken.
                while ((record = reader.getNextRecord()) != null && !isStopped() && isConsistentType && isConsistentVersion && sorted && !patientIdIsBlank && recordsForPatient < recordLimit) {
                    _recordCount++;
                    // XML input is taken as consistent in type and version; only flat files are
                    // checked record by record against the first record.
                    isConsistentType = reader instanceof XMLInputReader || naaccrRecordType.equals(record.get("recordType"));
                    isConsistentVersion = reader instanceof XMLInputReader || naaccrRecordVersion.equals(record.get("naaccrRecordVersion"));
                    if (isConsistentType && isConsistentVersion) {
                        patientID = record.getOrDefault("patientIdNumber", "");
                        patientIdIsBlank = patientID.trim().length() == 0;
                        // The count restarts at 1 when the id changes; 200 records in a row with
                        // the same id stops the scan and fails validation.
                        recordsForPatient = !patientID.equals(prevPatientID) ? 1 : recordsForPatient + 1;
                        // The store check only applies where the reader has no current patient, so
                        // the records of a single XML patient never count as a second appearance
                        // of the same id.
                        if (reader.getCurrentPatient() == null) {
                            // Seeing an id that appeared earlier in a group that was not next to
                            // this one means the records are not grouped by patient.
                            if (store.contains(patientID))
                                sorted = false;
                            store.add(patientID);
                        }
                        prevPatientID = patientID;

                        // This reduces the amount of redrawn output to the frame.
                        if (_recordCount % 9 == 0) {
                            reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.OVERWRITE);
                            reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.PROGRESS);
                        }
                    }
                }
                reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.OVERWRITE);
                reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.PROGRESS);
                if (!isStopped()) {
                    if (!sorted) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nThe records in the input file are not grouped together by Patient ID. Please ensure that there is only one set of patient tags per patient.");
                    }
                    else if (patientIdIsBlank) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nPatient ID was missing/blank on one or more records. Please assign a patient ID to each record and try again.");
                    }
                    else if (recordsForPatient >= recordLimit) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\n" + recordLimit + " or more tumors were assigned to a patient with the ID of [" + patientID + "]." +
                                " This is highly unusual. Please make sure that the patient ID has been created/formatted/assigned correctly. " +
                                "If you believe these tumors to be legitimate, please contact support (support@registry-helpdesk.example).");
                    }
                    else if (!isConsistentType) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nThe records in the input file do not share the same NAACCR record type.");
                    }
                    else if (!isConsistentVersion) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nThe records in the input file do not share the same NAACCR record version.");
                    }
                    else {
                        // The patient count is kept only when validation passes; writeOutput uses
                        // it as the 100% mark.
                        _patientCount = store.getNumberOfPatients();
                        reportProgress(".  Validation was successful!", GuiConstants.MessageType.BACKSPACE);
                        reportProgress(String.format("The input file contains %s tumor records belonging to %s patients.", GuiConstants.NUM_FORMAT.format(_recordCount), GuiConstants.NUM_FORMAT.format(_patientCount)), GuiConstants.MessageType.APPEND);
                    }
                }
            }
        }
        catch (UnsupportedFileTypeException fte) {
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(fte.getMessage());
        }
        catch (UnsupportedNaaccrRecordTypeException rte) {
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(rte.getMessage());
        }
        catch (UnsupportedNaaccrRecordVersionException rve) {
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(rve.getMessage());
        }
        catch (Exception e) {
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(e.getMessage());
            _sessionDto.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
        finally {
            try {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e) {
                // oh well, at least we tried
            }
        }
    }

    /**
     * Busy-waits until the executor and the workers together have processed all the patients read so far;
     * rethrows the first exception reported by a worker.
     */
    private void waitForWorkers(int patientCount, List<Worker> workers, int processedByExecutor) throws Exception {
        double processed = -1;
        // Starts at -1 so the loop runs at least once whenever patientCount > 0, which lets a
        // worker's stored exception be rethrown even when every patient was already counted.
        while (!isStopped() && patientCount > processed && patientCount > 0) {
            // Rebuilds the total on every pass instead of adding to it, because the workers'
            // counts only grow; for example 3 by the executor plus 40 and 57 by two workers gives
            // 100.
            processed = processedByExecutor;
            for (Worker worker : workers) {
                processed += worker.getProcessedCount();
                // Only the first worker found with an exception is rethrown; writeOutput then
                // records it as the job's failure.
                if (worker.getException() != null)
                    throw worker.getException();
            }
        }
    }

    /**
     * This function is responsible for writing the data file that we
     * are creating; it is responsible for handling multithreaded calcuations.
     */
    private void writeOutput() {
        InputReader reader = null;
        String progress = "processed %s patients. (%s%%)";
        Patient patient = null;

        List<Worker> workers = new ArrayList<>();


        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                String prefix = "Processing the input file ... ";
                reportProgress(prefix, GuiConstants.MessageType.APPEND);
                String fs = File.separator;
                // The temporary data file name is random, and nothing checks whether it already
                // exists, unlike the dictionary and log names.
                String temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString();
                _currentJob.setTemporaryFilePath(temp + _currentJob.getOptions().getOutputFileFormatGZipExtension());
                int patientCount = 0;
                int processedByExecutor = 0;

                reader = InputReader.createReader(_sessionDto.getInputFilePath(), _sessionDto.getDictFilePaths());

                _currentJob.createOutputWriter(reader);

                // Makes a copy so the workers and the algorithm lookups share one list that the
                // reader does not hold.
                List<NaaccrDictionary> dictionaries = new ArrayList<>(reader.getDictionaries());
                List<Algorithm> algorithms = createAlgorithmList(dictionaries);

                // instantiates and launch all workers
                for (int i = 0; i < _numWorkerThreads; i++) {
                    workers.add(new Worker(i + 1, _currentJob, dictionaries, _patientQueue, algorithms));
                    workers.get(i).start();
                }

                // process each patient in the input file sequentially
                List<String> patientsQueued = new ArrayList<>();
                while (((patient = reader.getNextPatient()) != null) && !isStopped()) {
                    patientCount++;

                    String patientId = patient.getItemValue("patientIdNumber");
                    // The order of this list is the output order; results arriving from the
                    // workers in any order are written in this order.
                    patientsQueued.add(patientId);

                    // don't use the queue if workers can't cope
                    if (_patientQueue.size() > 2 * workers.size()) {
                        patient = Worker.processPatient(patient, _currentJob, algorithms, dictionaries);
                        // A null result is not stored, so printPatients skips that id and it is
                        // not written or counted, although it still counts as processed for
                        // waitForWorkers.
                        if (patient != null)
                            _patientsProcessed.put(patientId, patient);
                        processedByExecutor++;
                    }
                    else {
                        _patientQueue.put(patient);
                    }

                    // once we reached our limit, we need to wait for all the patients to be written out, and flush the memory
                    if (patientsQueued.size() == PATIENT_PRINT_LIMIT) {
                        waitForWorkers(patientCount, workers, processedByExecutor);
                        printPatients(workers, patientsQueued);
                    }

                    // This reduces the amount of redrawn output to the frame.
                    if (patientCount % 9 == 0) {
                        // The percentage uses _patientCount from validateInput; when that count is
                        // 0 the division gives infinity or NaN and not an exception.
                        reportProgress(String.format(prefix + progress, GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)),
                                GuiConstants.MessageType.OVERWRITE);
                        reportProgress(String.format("Job %s of %s ... " + progress, _jobIndex + 1, _sessionDto.getJobs().size(),
                                GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.PROGRESS);
                    }
                }

                // don't move on until all workers are done
                waitForWorkers(patientCount, workers, processedByExecutor);
                printPatients(workers, patientsQueued);

                reportProgress(String.format(prefix + progress, GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.OVERWRITE);
                reportProgress(String.format("Job %s of %s ... " + progress, _jobIndex + 1, _sessionDto.getJobs().size(),
                        GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.PROGRESS);

                if (!isStopped()) {
                    _fieldsThatCouldntBeCalculated.clear();
                    if (_currentJob.getTumorsWritten() > 0) {
                        appendFieldsThatCouldntBeCalculated(dictionaries, algorithms, _currentJob.getPatientCalculationCounts(), _currentJob.getPatientsWritten(), "patient");
                        appendFieldsThatCouldntBeCalculated(dictionaries, algorithms, _currentJob.getTumorCalculationCounts(), _currentJob.getTumorsWritten(), "tumor");
                        Collections.sort(_fieldsThatCouldntBeCalculated);

                        reportProgress(") ... Processing was successful!", GuiConstants.MessageType.BACKSPACE);
                        for (String field : _fieldsThatCouldntBeCalculated)
                            reportProgress(field, GuiConstants.MessageType.APPEND);
                    }
                }
            }
        }
        catch (UnsupportedNaaccrRecordTypeException rte) {
            reportProgress(") ... Processing failed!", GuiConstants.MessageType.BACKSPACE);
            _currentJob.getReasonsFailed().add(rte.getMessage());
        }
        catch (UnsupportedNaaccrRecordVersionException rve) {
            reportProgress(") ... Processing failed!", GuiConstants.MessageType.BACKSPACE);
            _currentJob.getReasonsFailed().add(rve.getMessage());
        }
        catch (Exception e) {
            reportProgress(") ... Processing failed!", GuiConstants.MessageType.BACKSPACE);
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
            if (patient != null) {
                _currentJob.getReasonsFailed().add("\nThe following patient / tumor(s) were being processed when the error occurred...\n");
                _currentJob.getReasonsFailed().add(stringifyPatient(patient));
            }
        }
        finally {
            // Workers are stopped even after an error or a cancel, so none keeps running into the
            // next job.
            for (Worker worker : workers)
                worker.terminate();

            try {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e) {
                // oh well, at least we tried
            }

            try {
                // The output writer is closed here, after the workers stop, so the temporary gzip
                // file is complete before writeZipFile copies it into the zip; a data file that
                // could not be completed fails the job.
                if (_currentJob.getOutputWriter() != null)
                    _currentJob.getOutputWriter().close();
            }
            catch (Exception e) {
                _currentJob.getReasonsFailed().add(e.getMessage());
                _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
            }
        }
    }

    /**
     * This function is responsible for writing a file to our zip file.
     *
     * @param description      The text to display on screen while the write is running.
     * @param src              The source filepart.
     * @param dest             The location in the zip file to which the content is written.
     * @param zipOutputStream The ZipOutputStream.
     */
    public void writeFileToZip(String description, String src, String dest, ZipOutputStream zipOutputStream) throws Exception {
        reportProgress(description + "0.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "0.00%%", _jobIndex + 1, _sessionDto.getJobs().size()),
                GuiConstants.MessageType.PROGRESS);

        File source = new File(src);
        ZipEntry destination = new ZipEntry(dest);
        zipOutputStream.putNextEntry(destination);

        byte[] bytes = new byte[4096];
        double bytesSoFar = 0;
        double bytesTotal = source.length();
        double pct;
        try (FileInputStream fis = new FileInputStream(source)) {
            int bytesRead;
            // read() returns 0 or more until end of stream; the percentage is 0 for an empty
            // source so it never divides by zero.
            while ((bytesRead = fis.read(bytes)) >= 0) {
                zipOutputStream.write(bytes, 0, bytesRead);
                bytesSoFar += bytesRead;
                pct = (bytesTotal > 0) ? ((100.00f * bytesSoFar) / bytesTotal) : 0;
                reportProgress(description + GuiConstants.PCT_00_FORMAT.format(pct) + "%", GuiConstants.MessageType.OVERWRITE);
                reportProgress(String.format("Job %s of %s ... " + description + GuiConstants.PCT_00_FORMAT.format(pct) + "%%", _jobIndex + 1, _sessionDto.getJobs().size()),
                        GuiConstants.MessageType.PROGRESS);
            }
            zipOutputStream.closeEntry();
        }
        reportProgress(description + "100.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "100.00%%", _jobIndex + 1, _sessionDto.getJobs().size()),
                GuiConstants.MessageType.PROGRESS);
    }

    /**
     * This function is responsible writing a resource to our zip file.
     *
     * @param description      The text to display on screen while the write is running.
     * @param resource         The filepart with the content.
     * @param zipOutputStream The ZipOutputStream.
     */
    public void writeResourceToZip(String description, String resource, ZipOutputStream zipOutputStream) throws Exception {
        reportProgress(description + "0.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "0.00%%", _jobIndex + 1, _sessionDto.getJobs().size()),
                GuiConstants.MessageType.PROGRESS);

        // Splits the path at the last '/'; the zip entry gets only the file name and the
        // class-path lookup uses the full path.
        String path = resource.substring(0, resource.lastIndexOf('/') + 1);
        resource = resource.substring(resource.lastIndexOf('/') + 1);
        ZipEntry destination = new ZipEntry(resource);
        zipOutputStream.putNextEntry(destination);

        byte[] bytes = new byte[4096];
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path + resource)) {
            int bytesRead;
            while ((bytesRead = is.read(bytes)) >= 0) {
                zipOutputStream.write(bytes, 0, bytesRead);
            }
            zipOutputStream.closeEntry();
        }
        reportProgress(description + "100.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "100.00%%", _jobIndex + 1, _sessionDto.getJobs().size()),
                GuiConstants.MessageType.PROGRESS);
    }

    /**
     * This function is responsible for writing the user dictionary
     * that matches the submission type to a temporary file.
     */
    private void writeUserDictionary() {
        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                String fs = File.separator;
                String temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString() + ".xml";
                // Draws a new random name until no file with that name exists, so an existing temp
                // file is never overwritten.
                while (new File(temp).exists())
                    temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString() + ".xml";
                _currentJob.setCombinedDictionaryFilePath(temp);

                NaaccrDictionary userDictionary = GuiConstants.CFD_DICTIONARY;
                if (_currentJob.getConfigurationDto().getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.NPCR_OPTION))
                    userDictionary = GuiConstants.NPCR_DICTIONARY;
                else if (_currentJob.getConfigurationDto().getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.VPR_OPTION))
                    userDictionary = GuiConstants.VPR_DICTIONARY;

                NaaccrXmlDictionaryUtils.writeDictionary(userDictionary, new File(_currentJob.getCombinedDictionaryFilePath()));
            }
        }
        catch (Exception e) {
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * This function is responsible for writing a job log.
     */
    private void writeJobLog() {
        try {
            // A job that wrote no tumors has no zip to add the log to.
            if (!isStopped() && _currentJob.isStatusCompleted() && _currentJob.getReasonsFailed().isEmpty() && _currentJob.getTumorsWritten() > 0) {
                String fs = File.separator;
                String temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString() + ".log";
                while (new File(temp).exists())
                    temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString() + ".log";
                _currentJob.setJobLogFilePath(temp);

                try (PrintWriter printWriter = new PrintWriter(_currentJob.getJobLogFilePath(), StandardCharsets.UTF_8)) {
                    printWriter.println(_observer.getJobLog());
                    printWriter.flush();
                }

                //add the log file to the ZIP file
                Map<String, String> properties = new HashMap<>();
                properties.put("create", "false");
                properties.put("encoding", "UTF-8");
                // Opens the finished zip as a file system with create=false, so the log is added
                // to the existing archive; this only works after writeZipFile has closed the zip.
                URI zipDisk = URI.create("jar:" + new File(_currentJob.getOutputFilePath()).toURI());

                try (FileSystem zipFileSystem = FileSystems.newFileSystem(zipDisk, properties)) {
                    Path zipFileSystemPath = zipFileSystem.getPath(FilenameUtils.getBaseName(_currentJob.getOutputFilePath()) + ".job.log");
                    Path logFilePath = Paths.get(_currentJob.getJobLogFilePath());
                    // Files.copy without options fails if an entry with this name is already in
                    // the zip.
                    Files.copy(logFilePath, zipFileSystemPath);
                }
            }
        }
        catch (Exception e) {
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * This function is responsible for writing the zip file.
     */
    private void writeZipFile() {
        String currentFile = null;
        String prefix = null;
        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                // Removes any earlier output first, and the catch deletes the partial zip again,
                // so a failed job leaves no output file.
                UtilityFunctions.deleteQuietly(new File(_currentJob.getOutputFilePath()));
                try (FileOutputStream fileOutputStream = new FileOutputStream(_currentJob.getOutputFilePath()); ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
                    currentFile = "NAACCR*Prep configuration file";
                    prefix = "\nWriting the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    writeFileToZip(prefix, _currentJob.getConfigurationPath(), new File(_currentJob.getConfigurationPath()).getName(), zipOutputStream);

                    currentFile = "NAACCR*Prep user dictionary";
                    prefix = "Writing the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    String resourceUri = GuiConstants.CFD_RESOURCE_URI;
                    if (_currentJob.getConfigurationDto().getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.NPCR_OPTION))
                        resourceUri = GuiConstants.NPCR_RESOURCE_URI;
                    else if (_currentJob.getConfigurationDto().getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.VPR_OPTION))
                        resourceUri = GuiConstants.VPR_RESOURCE_URI;
                    // The dictionary is stored under the file name of the selected resource, with
                    // the same content as the temp file.
                    String dictionaryFileName = resourceUri.substring(resourceUri.lastIndexOf("/") + 1);
                    writeFileToZip(prefix, _currentJob.getCombinedDictionaryFilePath(), dictionaryFileName, zipOutputStream);
                    UtilityFunctions.deleteQuietly(new File(_currentJob.getCombinedDictionaryFilePath()));


                    currentFile = "G-zipped data file";
                    prefix = "Writing the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    writeFileToZip(prefix, _currentJob.getTemporaryFilePath(), FilenameUtils.getBaseName(_currentJob.getOutputFilePath()) + _currentJob.getOptions().getOutputFileFormatGZipExtension(), zipOutputStream);
                    // The temporary data and dictionary files are deleted only after they have
                    // been copied into the zip.
                    UtilityFunctions.deleteQuietly(new File(_currentJob.getTemporaryFilePath()));

                    String progress1 = String.format("%nThe G-zipped data file contains %s tumor records belonging to %s patients.", GuiConstants.NUM_FORMAT.format(_currentJob.getTumorsWritten()), GuiConstants.NUM_FORMAT.format(_currentJob.getPatientsWritten()));
                    String progress2 = String.format("%n%s was created successfully.", _currentJob.getOutputFilePath());
                    reportProgress(String.format("Job %s of %s ... " + progress2, _jobIndex + 1, _sessionDto.getJobs().size()), GuiConstants.MessageType.PROGRESS);
                    reportProgress(progress1,GuiConstants.MessageType.APPEND);
                    reportProgress(progress2,GuiConstants.MessageType.APPEND);
                }
            }
        }
        catch (Exception e) {
            UtilityFunctions.deleteQuietly(new File(_currentJob.getOutputFilePath()));

            // Both are set once the first entry starts, so the message names the part that was
            // being written when the error happened.
            if (currentFile != null && prefix != null) {
                reportProgress(prefix + "failed!", GuiConstants.MessageType.OVERWRITE);
                _currentJob.getReasonsFailed().add(String.format("%nAn error occurred while writing the %s.  %s was not created.", currentFile, _currentJob.getOutputFilePath()));
            }
            else {
                _currentJob.getReasonsFailed().add(String.format("%n%s was not created.", _currentJob.getOutputFilePath()));
            }

            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }
}
