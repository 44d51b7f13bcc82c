// Stand-in for the maker's NAACCR XML library (not available): one ItemDef of a dictionary, kept as the attributes it was read with.
package com.brasavia.naaccrxml.entity.dictionary;

import java.util.Map;

public class NaaccrDictionaryItem {

    private final Map<String, String> _attributes;

    public NaaccrDictionaryItem(Map<String, String> attributes) {
        _attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return _attributes;
    }

    public String getNaaccrId() {
        return _attributes.get("naaccrId");
    }

    public Integer getNaaccrNum() {
        String num = _attributes.get("naaccrNum");
        return num == null ? null : Integer.valueOf(num.trim());
    }

    public String getNaaccrName() {
        return _attributes.get("naaccrName");
    }

    public String getRecordTypes() {
        return _attributes.get("recordTypes");
    }

    public String getDataType() {
        return _attributes.get("dataType");
    }
}
