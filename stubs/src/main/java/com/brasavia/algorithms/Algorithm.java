// Stand-in for the maker's registry algorithms library (not available): what the program asks of an algorithm.
package com.brasavia.algorithms;

import java.util.List;
import java.util.Map;

public interface Algorithm {

    List<AlgorithmField> getInputFields();

    List<AlgorithmField> getOutputFields();

    /** Output id to the values that mean "unknown". */
    Map<String, List<String>> getUnknownValues();

    AlgorithmOutput execute(AlgorithmInput input);
}
