/*
 * Resolves NAACCR item ids against an ordered dictionary list, where the first dictionary that
 * defines an id wins. It also picks a reader from the input path's suffix. Readers hand out
 * patients or flat records one at a time and expose root-level values such as record type and
 * registry ids.
 */
package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This interface is used to provide an abstraction when reading records from input files.
 * Only XML files (plain or gzipped) are currently supported.
 */
public interface InputReader {

    /**
     * Definitions without an item number are skipped and the search goes on. A null list, or no
     * numbered definition in any dictionary, gives null.
     */
    static Item createItem(String naaccrId, String value, List<NaaccrDictionary> dictionaries) {
        if (dictionaries != null) {
            for (NaaccrDictionary dictionary : dictionaries) {
                NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
                if (item != null && item.getNaaccrNum() != null)
                    return new Item(naaccrId, item.getNaaccrNum(), value, 0);
            }
        }
        return null;
    }

    /**
     * Earlier dictionaries shadow later ones; a null list or an unknown id gives null.
     */
    static NaaccrDictionaryItem createNaaccrDictionaryItem(String naaccrId, List<NaaccrDictionary> dictionaries) {
        if (dictionaries != null) {
            for (NaaccrDictionary dictionary : dictionaries) {
                NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
                if (item != null)
                    return item;
            }
        }
        return null;
    }

    static InputReader createReader(String dataPath, List<String> dictPaths) throws Exception {
        if (dataPath != null) {
            // The suffix test ignores case, so "in.XML.GZ" is accepted and "in.txt" throws; a null
            // path also throws, with "null" in the message.
            if (StringUtils.endsWithIgnoreCase(dataPath, ".xml") || StringUtils.endsWithIgnoreCase(dataPath, ".xml.gz"))
                return new XMLInputReader(dataPath, dictPaths);
            else
                throw new UnsupportedFileTypeException(dataPath);
        }
        else
            throw new UnsupportedFileTypeException("null");
    }

    /**
     * Only the first defining dictionary is consulted, so a later one marking the id as a date is
     * ignored; a null data type gives false.
     */
    static boolean isDateField(String naaccrId, List<NaaccrDictionary> dictionaries) {
        if (dictionaries != null) {
            for (NaaccrDictionary dictionary : dictionaries) {
                NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
                if (item != null) {
                    return "date".equals(item.getDataType());
                }
            }
        }
        return false;
    }

    void close();

    Patient getCurrentPatient();

    List<NaaccrDictionary> getDictionaries();

    Patient getNextPatient() throws Exception;

    Map<String, String> getNextRecord() throws Exception;

    String getNaaccrRecordVersion();

    String getNpiRegistryId();

    String getRecordType();

    String getRegistryId();

    String getRegistryType();
}
