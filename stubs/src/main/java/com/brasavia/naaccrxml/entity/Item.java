// Stand-in for the maker's NAACCR XML library (not available): one NAACCR XML item, its id, number and value.
package com.brasavia.naaccrxml.entity;

public class Item {

    private final String _naaccrId;
    private final Integer _naaccrNum;
    private String _value;

    public Item(String naaccrId, String value) {
        this(naaccrId, null, value, null);
    }

    public Item(String naaccrId, Integer naaccrNum, String value, Integer startColumn) {
        _naaccrId = naaccrId;
        _naaccrNum = naaccrNum;
        _value = value;
    }

    public String getNaaccrId() {
        return _naaccrId;
    }

    public Integer getNaaccrNum() {
        return _naaccrNum;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }
}
