// Stand-in for the maker's registry algorithms library (not available): an input or output field, named by its NAACCR XML id.
package com.brasavia.algorithms;

public class AlgorithmField {

    private final String _id;

    public AlgorithmField(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
