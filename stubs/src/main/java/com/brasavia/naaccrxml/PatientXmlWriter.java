// Stand-in for the maker's NAACCR XML library (not available): writes a NAACCR XML data file one patient at a time with the JDK's StAX.
package com.brasavia.naaccrxml;

import com.brasavia.naaccrxml.entity.AbstractEntity;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.NaaccrData;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class PatientXmlWriter implements AutoCloseable {

    static final XMLOutputFactory FACTORY = XMLOutputFactory.newFactory();

    private final Writer _writer;
    private final XMLStreamWriter _xml;
    private boolean _closed;

    /** Writes the root element, its attributes and its items. */
    public PatientXmlWriter(Writer writer, NaaccrData rootData, NaaccrOptions options, NaaccrDictionary userDictionary) throws NaaccrIOException {
        _writer = writer;
        try {
            _xml = FACTORY.createXMLStreamWriter(writer);
            _xml.writeStartDocument("UTF-8", "1.0");
            _xml.writeCharacters("\n");
            _xml.writeStartElement("NaaccrData");
            _xml.writeDefaultNamespace(NaaccrXmlDictionaryUtils.NAMESPACE);
            _xml.writeAttribute("baseDictionaryUri", rootData.getBaseDictionaryUri());
            if (userDictionary != null)
                _xml.writeAttribute("userDictionaryUri", userDictionary.getDictionaryUri());
            _xml.writeAttribute("recordType", rootData.getRecordType());
            for (Map.Entry<String, String> attribute : rootData.getExtraRootParameters().entrySet())
                _xml.writeAttribute(attribute.getKey(), attribute.getValue());
            writeItems(rootData, "\n  ");
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to write NAACCR XML: " + e.getMessage(), e);
        }
    }

    public void writePatient(Patient patient) throws NaaccrIOException {
        try {
            _xml.writeCharacters("\n  ");
            _xml.writeStartElement("Patient");
            writeItems(patient, "\n    ");
            for (Tumor tumor : patient.getTumors()) {
                _xml.writeCharacters("\n    ");
                _xml.writeStartElement("Tumor");
                writeItems(tumor, "\n      ");
                _xml.writeCharacters("\n    ");
                _xml.writeEndElement();
            }
            _xml.writeCharacters("\n  ");
            _xml.writeEndElement();
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to write NAACCR XML: " + e.getMessage(), e);
        }
    }

    private void writeItems(AbstractEntity entity, String indent) throws XMLStreamException {
        for (Item item : entity.getItems()) {
            _xml.writeCharacters(indent);
            _xml.writeStartElement("Item");
            _xml.writeAttribute("naaccrId", item.getNaaccrId());
            _xml.writeCharacters(item.getValue() == null ? "" : item.getValue());
            _xml.writeEndElement();
        }
    }

    /** Ends the document and closes the stream; a document that could not be finished throws, and a second call does nothing. */
    @Override
    public void close() throws NaaccrIOException {
        if (_closed)
            return;
        _closed = true;
        try {
            _xml.writeCharacters("\n");
            _xml.writeEndElement();
            _xml.writeEndDocument();
            _xml.close();
            _writer.close();
        }
        catch (XMLStreamException | IOException e) {
            throw new NaaccrIOException("Unable to write NAACCR XML: " + e.getMessage(), e);
        }
    }
}
