// Stand-in for the maker's NAACCR XML library (not available): reads a NAACCR XML data file one patient at a time with the JDK's StAX.
package com.brasavia.naaccrxml;

import com.brasavia.naaccrxml.entity.AbstractEntity;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.NaaccrData;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class PatientXmlReader implements AutoCloseable {

    private final Reader _reader;
    private final XMLStreamReader _xml;
    private final NaaccrData _rootData = new NaaccrData();
    private final List<NaaccrDictionary> _dictionaries = new ArrayList<>();

    public PatientXmlReader(Reader reader, NaaccrOptions options) throws NaaccrIOException {
        this(reader, options, null);
    }

    /** Reads the root attributes and the root items at once. */
    public PatientXmlReader(Reader reader, NaaccrOptions options, List<NaaccrDictionary> userDictionaries) throws NaaccrIOException {
        _reader = reader;
        try {
            _xml = XMLInputFactory.newFactory().createXMLStreamReader(reader);
            if (_xml.nextTag() != XMLStreamConstants.START_ELEMENT || !"NaaccrData".equals(_xml.getLocalName()))
                throw new NaaccrIOException("The file is not NAACCR XML data: its root is not NaaccrData.");
            for (Map.Entry<String, String> attribute : NaaccrXmlDictionaryUtils.attributesOf(_xml).entrySet()) {
                if ("baseDictionaryUri".equals(attribute.getKey()))
                    _rootData.setBaseDictionaryUri(attribute.getValue());
                else if ("recordType".equals(attribute.getKey()))
                    _rootData.setRecordType(attribute.getValue());
                else if (!"userDictionaryUri".equals(attribute.getKey()) && !"specificationVersion".equals(attribute.getKey()))
                    _rootData.getExtraRootParameters().put(attribute.getKey(), attribute.getValue());
            }
            _dictionaries.add(NaaccrXmlDictionaryUtils.getBaseDictionaryByUri(_rootData.getBaseDictionaryUri()));
            if (userDictionaries != null)
                _dictionaries.addAll(userDictionaries);
            while (nextStart() && "Item".equals(_xml.getLocalName()))
                readItem(_rootData);
        }
        catch (XMLStreamException e) {
            throw error(e);
        }
    }

    public NaaccrData getRootData() {
        return _rootData;
    }

    /** Returns the next patient, or null at the end of the data. */
    public Patient readPatient() throws NaaccrIOException {
        try {
            if (!_xml.isStartElement() || !"Patient".equals(_xml.getLocalName()))
                return null;
            Patient patient = new Patient();
            while (nextStart()) {
                if ("Item".equals(_xml.getLocalName()))
                    readItem(patient);
                else if ("Tumor".equals(_xml.getLocalName())) {
                    Tumor tumor = new Tumor();
                    while (nextStart())
                        readItem(tumor);
                    patient.getTumors().add(tumor);
                }
                else
                    throw new NaaccrIOException("Unexpected element " + _xml.getLocalName() + " on line " + _xml.getLocation().getLineNumber() + ".");
            }
            // moves to the next Patient, or to the end of the root
            nextStart();
            return patient;
        }
        catch (XMLStreamException e) {
            throw error(e);
        }
    }

    /** Moves to the next start or end tag; true when it is a start tag. */
    private boolean nextStart() throws XMLStreamException {
        while (_xml.hasNext()) {
            int event = _xml.next();
            if (event == XMLStreamConstants.END_ELEMENT)
                return false;
            if (event == XMLStreamConstants.START_ELEMENT)
                return true;
        }
        return false;
    }

    private void readItem(AbstractEntity entity) throws XMLStreamException {
        String naaccrId = _xml.getAttributeValue(null, "naaccrId");
        Integer naaccrNum = null;
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                naaccrNum = item.getNaaccrNum();
                break;
            }
        }
        entity.addItem(new Item(naaccrId, naaccrNum, _xml.getElementText(), null));
    }

    private static NaaccrIOException error(XMLStreamException e) {
        int line = e.getLocation() != null ? e.getLocation().getLineNumber() : -1;
        return new NaaccrIOException("Invalid NAACCR XML on line " + line + ": " + e.getMessage(), e);
    }

    @Override
    public void close() {
        try {
            if (_xml != null)
                _xml.close();
            _reader.close();
        }
        catch (XMLStreamException | IOException ignored) {
            // nothing more to release
        }
    }
}
