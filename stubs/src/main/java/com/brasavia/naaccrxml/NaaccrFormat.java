// Stand-in for the maker's NAACCR XML library (not available): a format name that carries a NAACCR version and a record type.
package com.brasavia.naaccrxml;

public final class NaaccrFormat {

    static final String PREFIX = "naaccr-xml-";

    private final String _version;
    private final String _recordType;

    private NaaccrFormat(String version, String recordType) {
        _version = version;
        _recordType = recordType;
    }

    public static NaaccrFormat getInstance(String version, String recordType) {
        return new NaaccrFormat(version, recordType);
    }

    /** For example "naaccr-xml-210-I"; NaaccrData(String) reads it back. */
    @Override
    public String toString() {
        return PREFIX + _version + "-" + _recordType;
    }
}
