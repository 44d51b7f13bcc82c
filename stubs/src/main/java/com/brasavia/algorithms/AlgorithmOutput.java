// Stand-in for the maker's registry algorithms library (not available): the output fields, patient level at the top, tumor level under "tumors".
package com.brasavia.algorithms;

import java.util.Map;

public class AlgorithmOutput {

    private final Map<String, Object> _patient;

    public AlgorithmOutput(Map<String, Object> patient) {
        _patient = patient;
    }

    public Map<String, Object> getPatient() {
        return _patient;
    }
}
