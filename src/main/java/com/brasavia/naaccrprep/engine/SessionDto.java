/*
 * Holds the settings of one run (the input file, dictionary paths, job list and observing frame)
 * plus start and end times and failure reasons that are filled in while the run goes on.
 * getValidationErrors checks the input file and the job list before the run and returns messages
 * rather than throwing.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class SessionDto {

    private MainFrame _observer;
    private String _inputFilePath;
    private List<String> _dictFilePaths;
    private List<Job> _jobs;

    private long _startTime;
    private long _endTime;
    private List<String> _reasonsFailed;

    /**
     * dictFilePaths is one comma-separated string and each piece is trimmed, so "a.xml, b.xml"
     * gives ["a.xml", "b.xml"], while a null or empty string gives an empty list.
     */
    public SessionDto(MainFrame observer, String inputFilePath, String dictFilePaths, List<Job> jobs) {
        _observer = observer;
        _inputFilePath = inputFilePath;
        _dictFilePaths = new ArrayList<>();
        if (!UtilityFunctions.isNullOrEmpty(dictFilePaths)) {
            String[] paths = dictFilePaths.split(",");
            for (String path : paths)
                _dictFilePaths.add(path.trim());
        }
        _jobs = jobs;
        _reasonsFailed = new ArrayList<>();
    }

    public final List<String> getDictFilePaths() {
        return _dictFilePaths;
    }

    public final long getEndTime() {
        return _endTime;
    }

    public List<Job> getJobs() {
        return _jobs;
    }

    public final String getInputFilePath() {
        return _inputFilePath;
    }

    public final MainFrame getObserver() {
        return _observer;
    }

    /**
     * Returns the list itself rather than a copy, so additions made by callers stay in the
     * session.
     */
    public final List<String> getReasonsFailed() {
        return _reasonsFailed;
    }

    public final long getStartTime() {
        return _startTime;
    }

    public List<String> getValidationErrors() {
        List<String> errors = new ArrayList<>();

        if (UtilityFunctions.isNullOrEmpty(_inputFilePath))
            errors.add("The input file location is blank.");
        else {
            File input = new File(_inputFilePath);
            if (!input.exists())
                errors.add("The input file no longer exists.");
        }

        // Output paths are compared ignoring case, so "Out.txt" and "out.TXT" count as one. Fewer
        // distinct paths than jobs means at least two jobs share a file.
        Set<String> paths = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (_jobs.size() > 0) {
            for (Job job: _jobs)
                paths.add(job.getOutputFilePath());
            if (paths.size() < _jobs.size())
                errors.add("The same output file was specified for more than one job.");
        }
        else
            errors.add("There aren't any jobs in the queue.");

        return errors;
    }

    public void setEndTime(long endTime) {
        _endTime = endTime;
    }

    public void setStartTime(long startTime) {
        _startTime = startTime;
    }

}
