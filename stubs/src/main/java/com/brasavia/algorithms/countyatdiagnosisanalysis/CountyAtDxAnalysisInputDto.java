// Stand-in for the maker's registry algorithms library (not available): the input of the County at DX Analysis computation.
package com.brasavia.algorithms.countyatdiagnosisanalysis;

public class CountyAtDxAnalysisInputDto {

    String _dateOfDiagnosis;
    String _addrAtDxState;
    String _countyAtDx;
    String _countyAtDxGeocode1990;
    String _countyAtDxGeocode2000;
    String _countyAtDxGeocode2010;
    String _countyAtDxGeocode2020;
    String _censusTrCert19708090;
    String _censusTrCertainty2000;
    String _censusTrCertainty2010;
    String _censusTrCertainty2020;

    public void setDateOfDiagnosis(String value) {
        _dateOfDiagnosis = value;
    }

    public void setAddrAtDxState(String value) {
        _addrAtDxState = value;
    }

    public void setCountyAtDx(String value) {
        _countyAtDx = value;
    }

    public void setCountyAtDxGeocode1990(String value) {
        _countyAtDxGeocode1990 = value;
    }

    public void setCountyAtDxGeocode2000(String value) {
        _countyAtDxGeocode2000 = value;
    }

    public void setCountyAtDxGeocode2010(String value) {
        _countyAtDxGeocode2010 = value;
    }

    public void setCountyAtDxGeocode2020(String value) {
        _countyAtDxGeocode2020 = value;
    }

    public void setCensusTrCert19708090(String value) {
        _censusTrCert19708090 = value;
    }

    public void setCensusTrCertainty2000(String value) {
        _censusTrCertainty2000 = value;
    }

    public void setCensusTrCertainty2010(String value) {
        _censusTrCertainty2010 = value;
    }

    public void setCensusTrCertainty2020(String value) {
        _censusTrCertainty2020 = value;
    }
}
