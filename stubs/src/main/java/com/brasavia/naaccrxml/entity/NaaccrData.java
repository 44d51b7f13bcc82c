// Stand-in for the maker's NAACCR XML library (not available): the NaaccrData root, its attributes and root items.
package com.brasavia.naaccrxml.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class NaaccrData extends AbstractEntity {

    private String _baseDictionaryUri;
    private String _recordType;
    private final Map<String, String> _extraRootParameters = new LinkedHashMap<>();

    public NaaccrData() {
    }

    /** Reads a format name from NaaccrFormat.toString, such as "naaccr-xml-210-I". */
    public NaaccrData(String format) {
        String[] parts = format.split("-");
        _baseDictionaryUri = "http://naaccr.org/naaccrxml/naaccr-dictionary-" + parts[parts.length - 2] + ".xml";
        _recordType = parts[parts.length - 1];
    }

    public String getBaseDictionaryUri() {
        return _baseDictionaryUri;
    }

    public void setBaseDictionaryUri(String uri) {
        _baseDictionaryUri = uri;
    }

    public String getRecordType() {
        return _recordType;
    }

    public void setRecordType(String recordType) {
        _recordType = recordType;
    }

    /** Root attributes beyond the standard ones. */
    public Map<String, String> getExtraRootParameters() {
        return _extraRootParameters;
    }
}
