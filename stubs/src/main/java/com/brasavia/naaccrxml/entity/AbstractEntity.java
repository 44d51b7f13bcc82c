// Stand-in for the maker's NAACCR XML library (not available): what the root, patients and tumors share, their ordered items.
package com.brasavia.naaccrxml.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEntity {

    private final List<Item> _items = new ArrayList<>();

    /** The live list: changes to it change the entity. */
    public List<Item> getItems() {
        return _items;
    }

    public String getItemValue(String naaccrId) {
        for (Item item : _items)
            if (item.getNaaccrId().equals(naaccrId))
                return item.getValue();
        return null;
    }

    public void addItem(Item item) {
        _items.add(item);
    }

    public void removeItem(String naaccrId) {
        _items.removeIf(item -> item.getNaaccrId().equals(naaccrId));
    }

    /** Removes the item of this entity that has the given item's id. */
    public void removeItem(Item item) {
        removeItem(item.getNaaccrId());
    }
}
