package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrxml.NaaccrIOException;
import com.brasavia.naaccrxml.NaaccrOptions;
import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.NaaccrXmlUtils;
import com.brasavia.naaccrxml.PatientXmlReader;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * XMLInputReader InputReader implementation for XML input files.
 * It can process gzip and plain files.
 */
public class XMLInputReader implements InputReader {

    private PatientXmlReader _reader; // Used to iterate over XML data

    private Patient _currentPatient; // Used to iterate through tumor records.
    private int _currentPatientTumorIndex; // For nonempty _currentPatient, index of current tumor, else -1
    private List<NaaccrDictionary> _dictionaries; // list of NaaccrDictionaries for this reader.

    public XMLInputReader(String filePath, List<String> userDictionaryPaths) throws Exception {
        initialize(filePath, userDictionaryPaths);
    }

    /**
     * A null or empty filePath opens nothing and leaves _reader and _dictionaries null.
     */
    private void initialize(String filePath, List<String> userDictionaryPaths) throws Exception {
        if (filePath != null && !filePath.isEmpty()) {
            // This first pass uses no extra dictionaries and reads only root data: the base
            // dictionary URI and the record type.
            _reader = new PatientXmlReader(NaaccrXmlUtils.createReader(new File(filePath)), new NaaccrOptions());
            // Closed at once, before any check below can throw; its root data stays readable.
            _reader.close(); // The first reader was only used to read the root data; reopen it with all the dictionaries.
            NaaccrDictionary base = NaaccrXmlDictionaryUtils.getBaseDictionaryByUri(_reader.getRootData().getBaseDictionaryUri());
            String recordType = _reader.getRootData().getRecordType();
            // Passes for any recordType contained in "ACIM", such as "A", "C", "I" or "M".
            if (!"ACIM".contains(recordType))
                throw new UnsupportedNaaccrRecordTypeException(recordType);

            String naaccrRecordVersion = base.getNaaccrVersion();
            if (!GuiConstants.NAACCR_VERSION.equals(naaccrRecordVersion))
                throw new UnsupportedNaaccrRecordVersionException(naaccrRecordVersion);

            // Order matters. The base dictionary goes first because getNaaccrRecordVersion reads
            // index 0. Built-in dictionaries come before user ones, so the InputReader lookups
            // prefer them.
            List<NaaccrDictionary> builtInUserDictionaries = List.of(GuiConstants.CFD_DICTIONARY, GuiConstants.NPCR_DICTIONARY, GuiConstants.VPR_DICTIONARY);

            _dictionaries = new ArrayList<>(); //Initialize the list to be returned by getDictionaries()
            _dictionaries.add(base);
            _dictionaries.addAll(builtInUserDictionaries);
            // userDictionaryPaths must be non-null here, or a NullPointerException is thrown.
            for (String dictionary : userDictionaryPaths) {
                _dictionaries.add(NaaccrXmlDictionaryUtils.readDictionary(new File(dictionary)));
            }

            NaaccrOptions options = NaaccrOptions.getDefault();
            options.setTranslateRenamedStandardItemIds(true); // Translate renamed standard item ids to their current names.
            _reader = new PatientXmlReader(NaaccrXmlUtils.createReader(new File(filePath)), options, _dictionaries);
        }
    }

    /**
     * Builds one flat record for the current tumor of _currentPatient; obj is only tested for
     * null. A null obj (no more patients) returns null. Each call advances the tumor index. After
     * the last tumor, or after the single call for a tumor-less patient, _currentPatient is
     * cleared so the next getNextRecord reads a new patient.
     */
    private Map<String, String> createRecordFromObject(Object obj) {
        Map<String, String> record = null;
        if (obj != null) {
            // Calculate the approximate size of the data record we are going to create.
            // This will be more than the actual size of the entry of properties copied from the patient and tumor records.
            int size = 0;
            // Items shared across dictionaries are counted twice, so the capacity can exceed the
            // key count. For example, 800 and 50 items give 850. With load factor 1.0 this sizing
            // avoids rehashing.
            for (NaaccrDictionary dictionary : _dictionaries) {
                size += dictionary.getItems().size();
            }

            record = new THashMap<>(size, 1.0f);

            // Insert all the items with blank values.
            for (NaaccrDictionary dictionary : _dictionaries) {
                for (NaaccrDictionaryItem item: dictionary.getItems()) {
                    // putIfAbsent keeps one key per id. Data items not in any dictionary are still
                    // added by the puts below.
                    record.putIfAbsent(item.getNaaccrId(), "");
                }
            }

            // Copy the property values to our entry.
            if (_currentPatient != null) {
                for (Item item : _currentPatient.getItems()) {
                    // Patient items are written first, so a tumor item with the same id overrides
                    // them.
                    record.put(item.getNaaccrId(), item.getValue());
                }
                int tumorCount = _currentPatient.getTumors() == null ? 0 : _currentPatient.getTumors().size();
                Tumor tumor = (tumorCount == 0) ? null : _currentPatient.getTumors().get(_currentPatientTumorIndex);
                if (tumor != null) {
                    for (Item item : tumor.getItems()) {
                        record.put(item.getNaaccrId(), item.getValue());
                    }
                }
                // update tumor index for next call
                _currentPatientTumorIndex += 1;
                // With 3 tumors, successive calls use indexes 0, 1 and 2. After the third call the
                // index is 3 >= 3, so the state resets.
                if (_currentPatientTumorIndex >= tumorCount) {
                    _currentPatient = null;
                    _currentPatientTumorIndex = -1;
                }
            }
        }

        return record;
    }

    @Override
    public void close() {
        // Exceptions from closing are ignored; the caller gets no sign of failure.
        try {
            _reader.close();
        } catch (Exception e) {
            //do nothing
        }
    }

    @Override
    public Patient getCurrentPatient() {
        return _currentPatient;
    }

    @Override
    public List<NaaccrDictionary> getDictionaries() {
        return _dictionaries;
    }

    @Override
    public String getNaaccrRecordVersion() {
        // Relies on the base dictionary being at index 0.
        return _dictionaries.get(0).getNaaccrVersion();
    }

    @Override
    public Patient getNextPatient() throws Exception {
        try {
            _currentPatient = _reader.readPatient();
            _currentPatientTumorIndex = 0;
        } catch (NaaccrIOException e) {
            _currentPatient = null;
            _currentPatientTumorIndex = -1;
            throw e;
        }
        return _currentPatient;
    }

    @Override
    public Map<String, String> getNextRecord() throws Exception {
        // A new patient is read only after every tumor of the previous one has been returned.
        if (_currentPatient == null) {
            return createRecordFromObject(getNextPatient());
        } else {
            return createRecordFromObject(_currentPatient);
        }
    }

    /**
     * A root item value takes precedence over an extra root attribute. Returns null when neither
     * is present. getRegistryId and getRegistryType use the same order.
     */
    @Override
    public String getNpiRegistryId() {

        // root item
        String npi = _reader.getRootData().getItemValue("npiRegistryId");
        if (npi != null)
            return npi;

        // otherwise look in the extra root parameters
        return _reader.getRootData().getExtraRootParameters().getOrDefault("npiRegistryId", null);
    }

    @Override
    public String getRecordType() {
        return _reader.getRootData().getRecordType();
    }

    @Override
    public String getRegistryId() {

        // root item
        String registryId = _reader.getRootData().getItemValue("registryId");
        if (registryId != null)
            return registryId;

        // otherwise look in the extra root parameters
        return _reader.getRootData().getExtraRootParameters().getOrDefault("registryId", null);
    }

    @Override
    public String getRegistryType() {
        // root item
        String registryType = _reader.getRootData().getItemValue("registryType");
        if (registryType != null)
            return registryType;

        // otherwise look in the extra root parameters
        return _reader.getRootData().getExtraRootParameters().getOrDefault("registryType", null);
    }
}
