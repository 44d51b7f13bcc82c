// Stand-in for the maker's NAACCR XML library (not available): a base or user dictionary, its items in file order.
package com.brasavia.naaccrxml.entity.dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaaccrDictionary {

    private final Map<String, String> _attributes;
    private final List<NaaccrDictionaryItem> _items = new ArrayList<>();
    private final Map<String, NaaccrDictionaryItem> _itemsById = new HashMap<>();
    private final Map<Integer, NaaccrDictionaryItem> _itemsByNum = new HashMap<>();

    /** The root attributes, such as dictionaryUri and naaccrVersion. */
    public NaaccrDictionary(Map<String, String> attributes) {
        _attributes = attributes;
    }

    public void addItem(NaaccrDictionaryItem item) {
        _items.add(item);
        _itemsById.putIfAbsent(item.getNaaccrId(), item);
        if (item.getNaaccrNum() != null)
            _itemsByNum.putIfAbsent(item.getNaaccrNum(), item);
    }

    public Map<String, String> getAttributes() {
        return _attributes;
    }

    public String getDictionaryUri() {
        return _attributes.get("dictionaryUri");
    }

    public String getNaaccrVersion() {
        return _attributes.get("naaccrVersion");
    }

    public List<NaaccrDictionaryItem> getItems() {
        return _items;
    }

    public NaaccrDictionaryItem getItemByNaaccrId(String naaccrId) {
        return _itemsById.get(naaccrId);
    }

    public NaaccrDictionaryItem getItemByNaaccrNum(Integer naaccrNum) {
        return _itemsByNum.get(naaccrNum);
    }
}
