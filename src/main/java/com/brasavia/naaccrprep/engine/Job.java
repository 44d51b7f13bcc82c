package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.engine.outputwriter.CSVOutputWriter;
import com.brasavia.naaccrprep.engine.outputwriter.OutputWriter;
import com.brasavia.naaccrprep.engine.outputwriter.XMLOutputWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Jobs are identified, ordered and hashed only by their id, so two jobs with the same id are equal
 * whatever their paths or state.
 */
public class Job implements Comparable<Job> {

    /** The additional options not present in the configuration file. */
    private final JobOptions _options;

    /** This job's configuration. */
    private volatile ConfigurationDto _cfg;

    /** The location on disk of this job's configuration file. */
    private String _cfgPath;

    /** The location where this job will write its output. */
    private String _outputPath;

    /** Job Status */
    private String _status;

    /** The location on disk of this job's output as it is being written. */
    private String _tempPath;

    /** The location on disk of this job's job log. */
    private String _jobLogPath;

    /** The location on disk of this job's combined dictionary. */
    private String _combinedDictionaryPath;

    /** Job Identifier */
    private int _id;

    /** The time stamp for when this job started. */
    private long _timeStarted;

    /** The time stamp for when this job ended. */
    private long _timeEnded;

    /** The underlying output writer for this job. */
    private volatile OutputWriter _outputWriter;

    /** The reasons why this job failed. */
    private List<String> _reasonsFailed = new ArrayList<>();

    /** The number of patients written by this job. */
    private AtomicInteger _patientsWritten = new AtomicInteger();

    /** The number of tumors written by this job. */
    private AtomicInteger _tumorsWritten = new AtomicInteger();

    /**
     * Counts keyed by calculation name; concurrent maps let worker threads update them while the
     * job runs.
     */
    private ConcurrentHashMap<String, Integer> _patientCalculationCounts = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, Integer> _tumorCalculationCounts = new ConcurrentHashMap<>();

    /**
     * Maps a key to the list of unknown values seen for it; the list objects themselves are not
     * synchronized by this map.
     */
    private ConcurrentHashMap<String, List<String>> _unknownValues = new ConcurrentHashMap<>();

    public static final String JOB_STATUS_CANCELED = "Canceled";
    public static final String JOB_STATUS_COMPLETED = "Completed";
    /**
     * Unlike the other statuses, this one is upper case, and status checks compare exact strings.
     */
    public static final String JOB_STATUS_FAILED = "FAILED";
    public static final String JOB_STATUS_QUEUED = "Queued";
    /**
     * The trailing dots are part of the value, so isStatusRunning matches only this exact string.
     */
    public static final String JOB_STATUS_RUNNING = "Running...";

    /** Initializes the job with the given Job ID and paths to its Configuration File and Output Directory. */
    public Job(int id, String cfgPath, String outPath, String fileFormat, String nhiaOption, String vprStartYear, boolean suppressCounty, boolean suppressDays, boolean suppressCensusTract,
               boolean suppressUSA, boolean suppressCanada) {
        // A new job always starts queued; its configuration is read later, in setStatusRunning, so
        // the configuration is null until then.
        _id = id;
        _status = JOB_STATUS_QUEUED;

        _cfgPath = cfgPath;
        _outputPath = outPath;
        _options = new JobOptions(fileFormat, nhiaOption, vprStartYear, suppressCounty, suppressDays, suppressCensusTract, suppressUSA, suppressCanada);
    }

    @Override
    public int compareTo(Job rhs) {
        // Jobs sort by ascending id, consistent with equals.
        return new CompareToBuilder().append(getID(), rhs.getID()).toComparison();
    }

    /** Creates this job's output writer (XML or CSV, depending on the options) if it doesn't exist yet. */
    public void createOutputWriter(InputReader reader) throws Exception {
        // Only the first call creates a writer; later calls keep it until reset clears it. This
        // needs the configuration and temporary path to be set first.
        if (_outputWriter == null) {
            if (getOptions().isOutputFileFormatXML())
                _outputWriter = new XMLOutputWriter(reader, getConfigurationDto(), getTemporaryFilePath());
            else
                _outputWriter = new CSVOutputWriter(reader, getConfigurationDto(), getTemporaryFilePath());
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Job) {
            Job rhs = (Job)object;
            return new EqualsBuilder().append(getID(), rhs.getID()).isEquals();
        }
        return false;
    }

    public final String getCombinedDictionaryFilePath() {
        return _combinedDictionaryPath;
    }

    /** Retrieves this job's configuration. */
    public final synchronized ConfigurationDto getConfigurationDto() {
        return _cfg;
    }

    /** Retrieve this job's configuration file path. */
    public String getConfigurationPath() {
        return _cfgPath;
    }

    /** Retrieves this job's identifier. */
    public final int getID() {
        return _id;
    }

    /** Get the location of the file which tracks this job's job log. */
    public final String getJobLogFilePath() {
        return _jobLogPath;
    }

    public JobOptions getOptions() {
        return _options;
    }

    /** Retrieve the location on disk where this job writes its output. */
    public final String getOutputFilePath() {
        return _outputPath;
    }

    /** Retrieves this job's assigned OutputWriter. */
    public final synchronized OutputWriter getOutputWriter() {
        return _outputWriter;
    }

    public ConcurrentHashMap<String, Integer> getPatientCalculationCounts() {
        return _patientCalculationCounts;
    }

    /** Retrieves the number of patients written by this job. */
    public final int getPatientsWritten() {
        return _patientsWritten.get();
    }

    /** Retrieve the reasons this job failed. */
    public final List<String> getReasonsFailed() {
        return _reasonsFailed;
    }

    /** Retrieve this job's status. */
    public final String getStatus() {
        return _status;
    }

    /** Get the location on disk of this job's output as it is being written. */
    public final String getTemporaryFilePath() {
        return _tempPath;
    }

    /** Retrieves the time when this job ended. */
    public final long getTimeEnded() {
        return _timeEnded;
    }

    /** Retrieves the time when this job started. */
    public final long getTimeStarted() {
        return _timeStarted;
    }

    public ConcurrentHashMap<String, Integer> getTumorCalculationCounts() {
        return _tumorCalculationCounts;
    }

    /** Retrieves the number of tumors written by this job. */
    public final int getTumorsWritten() {
        return _tumorsWritten.get();
    }

    public ConcurrentHashMap<String, List<String>> getUnknownValues() {
        return _unknownValues;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(getID()).toHashCode();
    }

    /** Helper method that increments the number of patients successfully written by this job. */
    public void incrementPatientsWritten() {
        _patientsWritten.incrementAndGet();
    }

    /** Helper method that increments the number of tumors successfully written by this job. */
    public void incrementTumorsWritten(int count) {
        _tumorsWritten.addAndGet(count);
    }

    public boolean isStatusCompleted() {
        return JOB_STATUS_COMPLETED.equals(_status);
    }

    public boolean isStatusRunning() {
        return JOB_STATUS_RUNNING.equals(_status);
    }

    /**
     * Clears all per-run output and counters so the job can run again; status, paths and options
     * are kept.
     */
    public void reset() {
        _outputWriter = null;
        // New objects are assigned instead of being cleared, so references obtained before the
        // reset keep their old contents.
        _reasonsFailed = new ArrayList<>();
        _patientsWritten = new AtomicInteger();
        _tumorsWritten = new AtomicInteger();
        _patientCalculationCounts = new ConcurrentHashMap<>();
        _tumorCalculationCounts = new ConcurrentHashMap<>();
        _unknownValues = new ConcurrentHashMap<>();
    }

    /** Set the location on disk where this job's internal dictionary lives. */
    public void setCombinedDictionaryFilePath(String path) {
        _combinedDictionaryPath = path;
    }

    /** Set the location of the file which tracks this job's job log. */
    public void setJobLogFilePath(String path) {
        _jobLogPath = path;
    }

    /** Set this job's status to canceled. */
    public void setStatusCanceled() {
        _status = JOB_STATUS_CANCELED;
    }

    /** Set this job's status to completed. */
    public void setStatusCompleted() {
        _status = JOB_STATUS_COMPLETED;
    }

    /** Set this job's status to failed. */
    public void setStatusFailed() {
        _status = JOB_STATUS_FAILED;
    }

    /** Reads this job's configuration file, sets its status to running and clears the reasons it failed. */
    public void setStatusRunning() throws Exception {
        // The file is read first, so a read failure throws before the status changes and the job
        // keeps its previous status.
        _cfg = ConfigurationDto.readConfiguration(new File(_cfgPath));
        _status = JOB_STATUS_RUNNING;
        // Old failure reasons are cleared only after the configuration loads successfully.
        _reasonsFailed.clear();
    }

    /** Set the location on disk where this job's output will be written. */
    public void setTemporaryFilePath(String path) {
        _tempPath = path;
    }

    /** Sets the time when this job ended. */
    public void setTimeEnded(long endTime) {
        _timeEnded = endTime;
    }

    /** Sets the time when this job started. */
    public void setTimeStarted(long startTime) {
        _timeStarted = startTime;
    }

    @Override
    public String toString() {
        // Shows only the id, matching how jobs are identified.
        return String.valueOf(_id);
    }
}
