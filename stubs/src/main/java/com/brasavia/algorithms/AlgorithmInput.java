// Stand-in for the maker's registry algorithms library (not available): a patient (items by id, "tumors" one map per tumor) and the parameters.
package com.brasavia.algorithms;

import java.util.Map;

public class AlgorithmInput {

    private Map<String, Object> _patient;
    private Map<String, Object> _parameters;

    public Map<String, Object> getPatient() {
        return _patient;
    }

    public void setPatient(Map<String, Object> patient) {
        _patient = patient;
    }

    public Map<String, Object> getParameters() {
        return _parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        _parameters = parameters;
    }
}
