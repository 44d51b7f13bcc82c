/*
 * Opens an XML patient writer and uses the dictionary for the selected submission type. Its root
 * data carries the configured record type plus the retained root items that the reader can supply.
 * Patients go straight to that writer, one whole patient per call.
 */
package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.NaaccrFormat;
import com.brasavia.naaccrxml.NaaccrOptions;
import com.brasavia.naaccrxml.NaaccrXmlUtils;
import com.brasavia.naaccrxml.PatientXmlWriter;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.NaaccrData;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;

import java.io.File;
import java.io.IOException;

public class XMLOutputWriter implements OutputWriter {

    private volatile PatientXmlWriter _writer;

    /**
     * Initialize the XMLOutputWriter which is used to write patients to an XML file.
     *
     * @param reader physical file reader
     * @param configurationDto the GUI configuration Data Transfer Object
     * @param fileURI String URI of the file to be used as the output file
     * @throws Exception If unable to initialize the writer.
     */
    public XMLOutputWriter(InputReader reader, ConfigurationDto configurationDto, String fileURI) throws Exception {

        // The record type is the option's first letter uppercased, so "abstract" gives "A"; an
        // empty option makes substring throw.
        NaaccrFormat format = NaaccrFormat.getInstance(GuiConstants.NAACCR_VERSION, configurationDto.getOptionRecordType().substring(0, 1).toUpperCase());
        NaaccrData rootData = new NaaccrData(format.toString());

        // A root item is added only when its item number is among the retained fields. Reader
        // values must also be non-empty, so absent ones are left out rather than written blank.
        if (configurationDto.getRetainedAndCalculatedFields().contains(10))
            rootData.addItem(new Item("recordType", rootData.getRecordType()));

        if (configurationDto.getRetainedAndCalculatedFields().contains(30) && !UtilityFunctions.isNullOrEmpty(reader.getRegistryType()))
            rootData.addItem(new Item("registryType", reader.getRegistryType()));

        // The version comes from the reader, not from the application constant.
        if (configurationDto.getRetainedAndCalculatedFields().contains(50) && !UtilityFunctions.isNullOrEmpty(reader.getNaaccrRecordVersion()))
            rootData.addItem(new Item("naaccrRecordVersion", reader.getNaaccrRecordVersion()));

        if (configurationDto.getRetainedAndCalculatedFields().contains(45) && !UtilityFunctions.isNullOrEmpty(reader.getNpiRegistryId()))
            rootData.addItem(new Item("npiRegistryId", reader.getNpiRegistryId()));

        if (configurationDto.getRetainedAndCalculatedFields().contains(40) && !UtilityFunctions.isNullOrEmpty(reader.getRegistryId()))
            rootData.addItem(new Item("registryId", reader.getRegistryId()));

        // By default assume it is CFD record format
        NaaccrDictionary outputDictionary = GuiConstants.CFD_DICTIONARY;
        // Any submission type other than the NPCR or VPR options keeps the CFD dictionary.
        if (configurationDto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.NPCR_OPTION))
            outputDictionary = GuiConstants.NPCR_DICTIONARY;
        else if (configurationDto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.VPR_OPTION))
            outputDictionary = GuiConstants.VPR_DICTIONARY;

        // Only the chosen submission dictionary is passed, not the reader's user dictionaries,
        // along with default options.
        _writer = new PatientXmlWriter(NaaccrXmlUtils.createWriter(new File(fileURI)), rootData, new NaaccrOptions(), outputDictionary);
    }

    @Override
    public void close() throws IOException {
        _writer.close();
    }

    @Override
    public synchronized void writePatient(Patient p) throws Exception {
        _writer.writePatient(p);
    }
}
