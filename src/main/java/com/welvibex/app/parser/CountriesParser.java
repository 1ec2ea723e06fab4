/*
 * Turns XML text or a byte stream into a Countries list with a SAX handler that collects one
 * Country per country element. Both public entry points lead into one private method, which
 * returns the handler's list, or null when parsing fails.
 */
package com.welvibex.app.parser;

import com.welvibex.app.bean.Countries;
import com.welvibex.app.bean.Country;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CountriesParser {

    private CountriesParser() {

    }

    public static Countries parse(String xmlString) {
        if (xmlString != null) {
            // Trimming first means null, empty or blank input returns null without starting a
            // parser.
            xmlString = xmlString.trim();
            if (xmlString.length() != 0) {
                StringReader stringReader = new StringReader(xmlString);
                try {
                    return parse(new InputSource(stringReader));
                } finally {
                    stringReader.close();
                }
            }
        }
        return null;
    }

    public static Countries parse(InputStream inputStream) {
        try {
            return parse(new InputSource(inputStream));
        } finally {

            // The caller's stream is closed here after parsing, whether or not parsing worked, so
            // it cannot be reused afterwards.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Countries parse(InputSource inputSource) {
        Countries result = null;
        CountriesHandler handler = new CountriesHandler();
        try {
            // A new factory and parser are made for each call. A SAX, I/O or configuration error
            // is printed, and null is returned instead of a partly filled list.
            SAXParserFactory.newInstance().newSAXParser().parse(inputSource, handler);
            result = handler.countries;
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class CountriesHandler extends DefaultHandler {

        Countries countries;

        @Override
        public void startDocument() throws SAXException {
            // Each document starts with a fresh, empty list.
            countries = new Countries();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {

            // Matching uses the exact qualified name, so only elements spelled country add an
            // entry, and every other element and any text is ignored. An attribute missing from
            // the element reaches the Country as null.
            switch (qName) {
                case "country":
                    countries.add(new Country(
                            attributes.getValue("id"),
                            attributes.getValue("key"),
                            attributes.getValue("name"),
                            attributes.getValue("data")
                    ));
                    break;
            }
        }
    }
}
