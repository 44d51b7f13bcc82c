// Stand-in for the maker's registry algorithms library (not available): two plain algorithms that let the program's
// calculation path run, County at DX Analysis (#89, tumor level) and NHIA Derived Hispanic Origin (#191, patient level).
package com.brasavia.algorithms;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Algorithms {

    private static final List<Algorithm> _ALGORITHMS = new ArrayList<>();

    private Algorithms() {}

    /** Registers the algorithms once; a second call changes nothing. */
    public static synchronized void initialize() {
        if (_ALGORITHMS.isEmpty()) {
            _ALGORITHMS.add(new CountyAtDxAnalysisAlgorithm());
            _ALGORITHMS.add(new NhiaAlgorithm());
        }
    }

    public static synchronized List<Algorithm> getAlgorithms() {
        return new ArrayList<>(_ALGORITHMS);
    }

    private static List<AlgorithmField> fields(String... ids) {
        return Stream.of(ids).map(AlgorithmField::new).collect(Collectors.toList());
    }

    private static String value(Map<String, Object> map, String id) {
        Object value = map.get(id);
        return value == null ? null : value.toString();
    }

    private static final class CountyAtDxAnalysisAlgorithm implements Algorithm {

        @Override
        public List<AlgorithmField> getInputFields() {
            return fields("dateOfDiagnosis", "addrAtDxState", "countyAtDx", "countyAtDxGeocode1990", "countyAtDxGeocode2000", "countyAtDxGeocode2010",
                    "countyAtDxGeocode2020", "censusTrCert19708090", "censusTrCertainty2000", "censusTrCertainty2010", "censusTractCertainty2020");
        }

        @Override
        public List<AlgorithmField> getOutputFields() {
            return fields("countyAtDxAnalysis");
        }

        @Override
        public Map<String, List<String>> getUnknownValues() {
            return Map.of("countyAtDxAnalysis", List.of("999"));
        }

        @Override
        @SuppressWarnings("unchecked")
        public AlgorithmOutput execute(AlgorithmInput input) {
            List<Map<String, Object>> tumorsOut = new ArrayList<>();
            // the program fills countyAtDxAnalysis in on every tumor (CountyAtDxAnalysisUtils) before any algorithm runs
            for (Map<String, Object> tumor : (List<Map<String, Object>>)input.getPatient().getOrDefault("tumors", new ArrayList<>())) {
                Map<String, Object> tumorOut = new HashMap<>();
                tumorOut.put("countyAtDxAnalysis", value(tumor, "countyAtDxAnalysis"));
                tumorsOut.add(tumorOut);
            }
            Map<String, Object> patientOut = new HashMap<>();
            patientOut.put("tumors", tumorsOut);
            return new AlgorithmOutput(patientOut);
        }
    }

    /**
     * The stand-in keeps no surname or county lists, so its surname portion counts every record the chosen option lets through:
     * origin 9 stays unknown (0) under option "2" only.
     */
    private static final class NhiaAlgorithm implements Algorithm {

        @Override
        public List<AlgorithmField> getInputFields() {
            return fields("spanishHispanicOrigin");
        }

        @Override
        public List<AlgorithmField> getOutputFields() {
            return fields("nhiaDerivedHispOrigin");
        }

        @Override
        public Map<String, List<String>> getUnknownValues() {
            return new HashMap<>();
        }

        @Override
        public AlgorithmOutput execute(AlgorithmInput input) {
            String origin = value(input.getPatient(), "spanishHispanicOrigin");
            String option = value(input.getParameters(), "nhiaOption");
            String nhia = "";
            if (origin != null && origin.matches("[0-8]"))
                nhia = origin;
            else if ("9".equals(origin))
                nhia = "2".equals(option) ? "0" : "7";
            Map<String, Object> patientOut = new HashMap<>();
            patientOut.put("nhiaDerivedHispOrigin", nhia);
            return new AlgorithmOutput(patientOut);
        }
    }
}
