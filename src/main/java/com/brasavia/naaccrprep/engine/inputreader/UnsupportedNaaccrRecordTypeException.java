/*
 * Checked exception for an input file whose root record type is rejected.
 */
package com.brasavia.naaccrprep.engine.inputreader;

public class UnsupportedNaaccrRecordTypeException extends Exception {
    UnsupportedNaaccrRecordTypeException(String msg) {
        super("Unsupported NAACCR Record Type: " + msg);
    }
}
