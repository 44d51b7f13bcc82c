// Stand-in for the maker's registry algorithms library (not available): a plain County at DX Analysis rule, the geocode of the
// diagnosis year's census decade when it is known and certain, else the reported county, else 999.
package com.brasavia.algorithms.countyatdiagnosisanalysis;

public final class CountyAtDxAnalysisUtils {

    private static final String UNKNOWN = "999";

    private CountyAtDxAnalysisUtils() {}

    public static CountyAtDxAnalysisOutputDto computeCountyAtDiagnosis(CountyAtDxAnalysisInputDto input) {
        String state = input._addrAtDxState == null ? "" : input._addrAtDxState.trim().toUpperCase();
        if (state.isEmpty() || state.equals("XX") || state.equals("YY") || state.equals("ZZ"))
            return new CountyAtDxAnalysisOutputDto(UNKNOWN);

        String date = input._dateOfDiagnosis == null ? "" : input._dateOfDiagnosis.trim();
        if (date.matches("\\d{4}.*")) {
            int year = Integer.parseInt(date.substring(0, 4));
            String geocode = year < 2000 ? input._countyAtDxGeocode1990 : year < 2010 ? input._countyAtDxGeocode2000 : year < 2020 ? input._countyAtDxGeocode2010 : input._countyAtDxGeocode2020;
            String certainty = year < 2000 ? input._censusTrCert19708090 : year < 2010 ? input._censusTrCertainty2000 : year < 2020 ? input._censusTrCertainty2010 : input._censusTrCertainty2020;
            if (isCounty(geocode) && certainty != null && !certainty.isBlank() && !certainty.trim().equals("9"))
                return new CountyAtDxAnalysisOutputDto(geocode);
        }
        return new CountyAtDxAnalysisOutputDto(isCounty(input._countyAtDx) ? input._countyAtDx : UNKNOWN);
    }

    private static boolean isCounty(String code) {
        return code != null && code.matches("\\d{3}") && !code.equals(UNKNOWN);
    }
}
