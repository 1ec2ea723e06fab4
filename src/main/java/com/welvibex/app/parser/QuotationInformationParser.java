/*
 * Reads the server update time from a quotation information document with an XML pull parser.
 * Events are walked until the first Sndquotation start tag, its UpdateTime attribute is copied
 * into a new QuotationInformation, and the walk stops there. The result object is returned even
 * when parsing fails, and the reader is closed either way.
 */
package com.welvibex.app.parser;

import com.welvibex.app.bean.QuotationInformation;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class QuotationInformationParser {

    private QuotationInformationParser() {

    }

    public static QuotationInformation parse(String xmlString) {
        // Wraps the text in a reader, which the Reader overload closes.
        return parse(new StringReader(xmlString));
    }

    public static QuotationInformation parse(Reader reader) {
        // Create Quotation Information
        QuotationInformation result = new QuotationInformation();
        try {
            // Create XmlPullParser
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xppf.newPullParser();

            // Set the Input
            parser.setInput(reader);

            // Iterate over all the Nodes
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // Parse only <Sndquotation> start nodes
                    if ("Sndquotation".equalsIgnoreCase(parser.getName())) {
                        // Iterate over Node Attributes
                        int attributesCount = parser.getAttributeCount();
                        // Attribute names are compared ignoring case, and the first match ends the
                        // scan.
                        for (int i = 0; i < attributesCount; ++i) {
                            // Parse "UpdateTime" Attribute only
                            if ("UpdateTime".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // Get the Value of the Attribute
                                String value = parser.getAttributeValue(i);
                                // Trim the value
                                if (value != null) {
                                    value = value.trim();
                                    // A missing or blank value leaves updateTime as the bean
                                    // already had it.
                                    if (value.length() != 0) {
                                        // Set the Server Update Time
                                        result.updateTime = value;
                                    }
                                }
                                break;
                            }
                        }
                        // Leaving the loop here means only the first Sndquotation tag is read, and
                        // the rest of the document is never parsed.
                        break;
                    }
                }

                // Move to next Node
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Errors are only printed, so anything set before the failure stays in the returned
            // result.
            e.printStackTrace();
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Return the Result
        return result;
    }

}
