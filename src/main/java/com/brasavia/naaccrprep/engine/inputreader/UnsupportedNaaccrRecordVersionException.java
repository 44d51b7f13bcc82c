/*
 * Checked exception for a base dictionary version other than the application's.
 */
package com.brasavia.naaccrprep.engine.inputreader;

public class UnsupportedNaaccrRecordVersionException extends Exception {
    UnsupportedNaaccrRecordVersionException(String msg) {
        super("Unsupported NAACCR Record Version: " + msg);
    }
}
