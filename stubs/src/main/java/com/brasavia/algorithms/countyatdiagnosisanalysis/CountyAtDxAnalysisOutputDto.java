// Stand-in for the maker's registry algorithms library (not available): the result of the County at DX Analysis computation.
package com.brasavia.algorithms.countyatdiagnosisanalysis;

public class CountyAtDxAnalysisOutputDto {

    private final String _countyAtDxAnalysis;

    CountyAtDxAnalysisOutputDto(String countyAtDxAnalysis) {
        _countyAtDxAnalysis = countyAtDxAnalysis;
    }

    public String getCountyAtDxAnalysis() {
        return _countyAtDxAnalysis;
    }
}
