// Stand-in for the maker's NAACCR XML library (not available): reads and writes NAACCR XML dictionaries with the JDK's StAX.
package com.brasavia.naaccrxml;

import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public final class NaaccrXmlDictionaryUtils {

    static final String NAMESPACE = "http://naaccr.org/naaccrxml";

    private static final Pattern BASE_URI = Pattern.compile("naaccr-dictionary-(\\w+)\\.xml$");

    private static NaaccrDictionary _base210;

    private NaaccrXmlDictionaryUtils() {}

    /** The stand-in ships the items of version 210 only. */
    public static synchronized NaaccrDictionary getBaseDictionaryByVersion(String version) {
        // Any version other than 210 gives a dictionary here with only its URI and version and no
        // items, where the library itself ships the items of each NAACCR version it supports.
        if (!"210".equals(version))
            return emptyDictionary(version);
        if (_base210 == null) {
            try (Reader reader = new InputStreamReader(NaaccrXmlDictionaryUtils.class.getResourceAsStream("naaccr-dictionary-210.xml"), StandardCharsets.UTF_8)) {
                _base210 = readDictionary(reader);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return _base210;
    }

    /** Takes the version from a URI ending in naaccr-dictionary-(version).xml. */
    public static NaaccrDictionary getBaseDictionaryByUri(String uri) throws NaaccrIOException {
        Matcher matcher = BASE_URI.matcher(uri == null ? "" : uri);
        if (!matcher.find())
            throw new NaaccrIOException("Unsupported base dictionary URI: " + uri);
        return getBaseDictionaryByVersion(matcher.group(1));
    }

    private static NaaccrDictionary emptyDictionary(String version) {
        Map<String, String> attributes = new LinkedHashMap<>();
        attributes.put("dictionaryUri", "http://naaccr.org/naaccrxml/naaccr-dictionary-" + version + ".xml");
        attributes.put("naaccrVersion", version);
        return new NaaccrDictionary(attributes);
    }

    public static NaaccrDictionary readDictionary(File file) throws IOException {
        try (Reader reader = NaaccrXmlUtils.createReader(file)) {
            return readDictionary(reader);
        }
    }

    public static NaaccrDictionary readDictionary(Reader reader) throws IOException {
        NaaccrDictionary dictionary = null;
        try {
            XMLStreamReader xml = XMLInputFactory.newFactory().createXMLStreamReader(reader);
            while (xml.hasNext()) {
                if (xml.next() != XMLStreamConstants.START_ELEMENT)
                    continue;
                // Only the root and ItemDef elements are read here, and an ItemDef met before the
                // root is dropped; the library itself also reads grouped item definitions.
                if ("NaaccrDictionary".equals(xml.getLocalName()))
                    dictionary = new NaaccrDictionary(attributesOf(xml));
                else if ("ItemDef".equals(xml.getLocalName()) && dictionary != null)
                    dictionary.addItem(new NaaccrDictionaryItem(attributesOf(xml)));
            }
            xml.close();
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to read the dictionary: " + e.getMessage(), e);
        }
        if (dictionary == null)
            throw new NaaccrIOException("The file is not a NAACCR XML dictionary.");
        return dictionary;
    }

    static Map<String, String> attributesOf(XMLStreamReader xml) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int i = 0; i < xml.getAttributeCount(); i++)
            attributes.put(xml.getAttributeLocalName(i), xml.getAttributeValue(i));
        return attributes;
    }

    public static void writeDictionary(NaaccrDictionary dictionary, File file) throws IOException {
        try (Writer writer = NaaccrXmlUtils.createWriter(file)) {
            XMLStreamWriter xml = PatientXmlWriter.FACTORY.createXMLStreamWriter(writer);
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeCharacters("\n");
            xml.writeStartElement("NaaccrDictionary");
            xml.writeDefaultNamespace(NAMESPACE);
            for (Map.Entry<String, String> attribute : dictionary.getAttributes().entrySet())
                xml.writeAttribute(attribute.getKey(), attribute.getValue());
            xml.writeCharacters("\n  ");
            xml.writeStartElement("ItemDefs");
            for (NaaccrDictionaryItem item : dictionary.getItems()) {
                xml.writeCharacters("\n    ");
                xml.writeEmptyElement("ItemDef");
                for (Map.Entry<String, String> attribute : item.getAttributes().entrySet())
                    xml.writeAttribute(attribute.getKey(), attribute.getValue());
            }
            xml.writeCharacters("\n  ");
            xml.writeEndElement();
            xml.writeCharacters("\n");
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.close();
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to write the dictionary: " + e.getMessage(), e);
        }
    }
}
