/*
 * Records which patient ID numbers have been seen and answers membership and count queries over
 * them. add and contains normalize an ID the same way (trim, upper-case, right-pad with spaces to
 * eight characters) and then walk eight nested maps, one level per character. A stored ID is
 * therefore a full path whose last key maps to null, and getNumberOfPatients counts those last
 * keys.
 */
package com.brasavia.naaccrprep.engine;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

// keeps patient ID numbers (upper-cased, padded to 8 characters) as a character tree, one level per character
public class PatientStore {
    /**
     * Only the first eight characters index the tree, because rightPad never shortens a longer ID,
     * so IDs that agree in their first eight characters share one entry. For example " ab12 "
     * becomes "AB12    " and is stored as A, B, 1, 2 and then four spaces.
     */
    private Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Character>>>>>>>> map = new THashMap<>();

    public void add(String patientIdNumber) {
        // A null ID throws here, and an empty ID becomes eight spaces.
        patientIdNumber = StringUtils.rightPad(patientIdNumber.trim().toUpperCase(), 8);
        char[] c = patientIdNumber.toCharArray();
        // putIfAbsent keeps an existing branch, so adding the same ID twice leaves the tree
        // unchanged.
        map.putIfAbsent(c[0], new THashMap<>());
        map.get(c[0]).putIfAbsent(c[1], new THashMap<>());
        map.get(c[0]).get(c[1]).putIfAbsent(c[2], new THashMap<>());
        map.get(c[0]).get(c[1]).get(c[2]).putIfAbsent(c[3], new THashMap<>());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).putIfAbsent(c[4], new THashMap<>());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).putIfAbsent(c[5], new THashMap<>());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).putIfAbsent(c[6], new THashMap<>());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).get(c[6]).putIfAbsent(c[7], null);
    }

    public boolean contains(String patientIdNumber) {
        patientIdNumber = StringUtils.rightPad(patientIdNumber.trim().toUpperCase(), 8);
        char[] c = patientIdNumber.toCharArray();
        // The && chain stops at the first missing key, so get is never called on a level that was
        // not created.
        return map.containsKey(c[0]) &&
            map.get(c[0]).containsKey(c[1]) &&
            map.get(c[0]).get(c[1]).containsKey(c[2]) &&
            map.get(c[0]).get(c[1]).get(c[2]).containsKey(c[3]) &&
            map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).containsKey(c[4]) &&
            map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).containsKey(c[5]) &&
            map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).containsKey(c[6]) &&
            map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).get(c[6]).containsKey(c[7]);
    }

    public int getNumberOfPatients() {
        int count = 0;
        // Each distinct normalized ID is one last-level key, so an ID added twice is counted once.
        for (char c0: map.keySet())
            for (char c1: map.get(c0).keySet())
                for (char c2: map.get(c0).get(c1).keySet())
                    for (char c3: map.get(c0).get(c1).get(c2).keySet())
                        for (char c4: map.get(c0).get(c1).get(c2).get(c3).keySet())
                            for (char c5: map.get(c0).get(c1).get(c2).get(c3).get(c4).keySet())
                                for (char c6: map.get(c0).get(c1).get(c2).get(c3).get(c4).get(c5).keySet())
                                    for (char c7: map.get(c0).get(c1).get(c2).get(c3).get(c4).get(c5).get(c6).keySet())
                                        count++;
        return count;
    }

}
