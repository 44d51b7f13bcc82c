// Stand-in for the maker's NAACCR XML library (not available): a Patient element and its tumors.
package com.brasavia.naaccrxml.entity;

import java.util.ArrayList;
import java.util.List;

public class Patient extends AbstractEntity {

    private List<Tumor> _tumors = new ArrayList<>();

    public List<Tumor> getTumors() {
        return _tumors;
    }

    public void setTumors(List<Tumor> tumors) {
        _tumors = tumors;
    }
}
