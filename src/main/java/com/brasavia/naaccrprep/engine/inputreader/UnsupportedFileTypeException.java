/*
 * Checked exception for an input path whose suffix has no reader.
 */
package com.brasavia.naaccrprep.engine.inputreader;

public class UnsupportedFileTypeException extends Exception {
    UnsupportedFileTypeException(String msg) {
        super("Unsupported File Type: " + msg);
    }
}
