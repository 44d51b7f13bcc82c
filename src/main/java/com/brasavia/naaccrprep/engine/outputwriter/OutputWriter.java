package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrxml.entity.Patient;

import java.io.IOException;

/**
 * This interface is used to provide an abstraction for writing patients to different file types.
 */
public interface OutputWriter {

    void close() throws IOException;

    /**
     * Both implementations synchronize this method so threads can share one writer.
     */
    void writePatient(Patient patient) throws Exception;
}
