package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * This class writes patients to a gzipped CSV file, one line per tumor.
 * <p/>
 * Internally, this class uses StringEscapeUtils to escape the CSV values.
 */
public class CSVOutputWriter implements OutputWriter {

    // Writer that will print the data records to the text file.
    private volatile PrintWriter _writer;

    private final Map<String, String> _baseRecord; // default record with all fields blank and root item items populated.
    private boolean _printHeader = true;

    /**
     * The support method used to actually write a single CSV record.
     *
     * @param record The Map of record name/value pairs to be written to a CSV record.
     */
    private void printRecord(Map<String, String> record) {
        // The header comes from the first record's keys. Records are TreeMaps holding only the
        // columns of _baseRecord, so every record has the same sorted key set.
        if (_printHeader) {
            List<String> keys = record.keySet().stream().map(StringEscapeUtils::escapeCsv).collect(Collectors.toList());
            _writer.println(StringUtils.join(keys, ","));
            _writer.flush();
            _printHeader = false;
        }
        List<String> values = record.values().stream().map(StringEscapeUtils::escapeCsv).collect(Collectors.toList());
        _writer.println(StringUtils.join(values, ","));
        _writer.flush();
    }

    public CSVOutputWriter(InputReader reader, ConfigurationDto configurationDto, String fileURI) throws Exception {

        // Only the first letter, uppercased, is used; for example, "abstract" gives "A". An empty
        // option throws StringIndexOutOfBoundsException.
        String recordType = configurationDto.getOptionRecordType().substring(0, 1).toUpperCase();
        // Output is always gzip-compressed UTF-8, whatever the file name. Autoflush is off, so
        // printRecord flushes explicitly.
        _writer = new PrintWriter(new GZIPOutputStream(new FileOutputStream(fileURI)), false, StandardCharsets.UTF_8);

        Map<String, String> baseTemp = new HashMap<>();

        // Any submission type other than "NPCR" or "VPR" falls back to CFD. A null type throws.
        NaaccrDictionary userDictionary = GuiConstants.CFD_DICTIONARY; // By default assume it is CFD record format
        if (configurationDto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.NPCR_OPTION))
            userDictionary = GuiConstants.NPCR_DICTIONARY;
        else if (configurationDto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.VPR_OPTION))
            userDictionary = GuiConstants.VPR_DICTIONARY;

        for (NaaccrDictionaryItem dictionaryItem : Stream.concat(GuiConstants.BASE_DICTIONARY.getItems().stream(), userDictionary.getItems().stream()).collect(Collectors.toList())) {
            // A column is kept only when its record types contain the chosen letter, ignoring
            // case, and its number is retained.
            if (StringUtils.containsIgnoreCase(dictionaryItem.getRecordTypes(), recordType) && configurationDto.getRetainedAndCalculatedFields().contains(dictionaryItem.getNaaccrNum())) {
                baseTemp.put(dictionaryItem.getNaaccrId(), "");
            }
        }

        // Root-level columns are filled from the reader when retained; missing values become empty
        // strings.
        if (configurationDto.getRetainedAndCalculatedFields().contains(10)) {
            baseTemp.put("recordType", UtilityFunctions.isNullOrEmpty(recordType) ? "" : recordType);
        }

        if (configurationDto.getRetainedAndCalculatedFields().contains(30)) {
            baseTemp.put("registryType", (UtilityFunctions.isNullOrEmpty(reader.getRegistryType()) ? "" : reader.getRegistryType()));
        }

        if (configurationDto.getRetainedAndCalculatedFields().contains(40)) {
            baseTemp.put("registryId", (UtilityFunctions.isNullOrEmpty(reader.getRegistryId()) ? "" : reader.getRegistryId()));
        }
        if (configurationDto.getRetainedAndCalculatedFields().contains(45)) {
            baseTemp.put("npiRegistryId", (UtilityFunctions.isNullOrEmpty(reader.getNpiRegistryId()) ? "" : reader.getNpiRegistryId()));
        }

        if (configurationDto.getRetainedAndCalculatedFields().contains(50)) {
            // Fixed to "210", the only version XMLInputReader accepts.
            baseTemp.put("naaccrRecordVersion", GuiConstants.NAACCR_VERSION);
        }

        // don't let anyone else modify these values.
        _baseRecord = Collections.unmodifiableMap(baseTemp);

    }

    @Override
    public void close() throws IOException {
        _writer.close();
        // PrintWriter keeps its write errors to itself, so a data file that could not be written is reported here.
        if (_writer.checkError())
            throw new IOException("Unable to write the CSV data file.");
    }

    /**
     * Synchronized so concurrent callers cannot interleave lines or print the header twice.
     */
    @Override
    public synchronized void writePatient(Patient patient) {
        // Initialize the map with all columns and all values to be output from the base items.
        Map<String, String> record = new TreeMap<>(_baseRecord);

        // Add the patient's items to the record that will be printed.
        for (Item item : patient.getItems()) {
            // Items that are not columns of _baseRecord are left out, so the values stay under the header.
            if (_baseRecord.containsKey(item.getNaaccrId()))
                record.put(item.getNaaccrId(), item.getValue());
        }

        // getTumors() must not return null here.
        if (patient.getTumors().size() == 0) {
            // patient with no tumors, just print the current record, including patient info and all empty tumor values.
            printRecord(record);
        } else {
            // Patient with one or more tumors.
            // For each tumor, create a separate record with the patient and tumor data and output the record.
            // First save off the current record with patient data only.
            Map<String, String> patientRecord = record;
            // Each tumor gets a fresh copy of the patient record, so one tumor's items do not
            // carry into the next line.
            for (Tumor tumor : patient.getTumors()) {
                // restore the record to have only the patient data
                record = new TreeMap<>(patientRecord);

                // add the tumor data to the record.
                for (Item item : tumor.getItems()) {
                    if (_baseRecord.containsKey(item.getNaaccrId()))
                        record.put(item.getNaaccrId(), item.getValue());
                }
                printRecord(record);
            }
        }
    }
}
