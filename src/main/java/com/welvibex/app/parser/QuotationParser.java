/*
 * Builds a Quotation tree from XML with a SAX handler that keeps a cursor to the current parent
 * item. TreeData and REF-SE elements switch a mode field, and that mode decides whether each
 * nested Item becomes a Device, Bom or Group, a catalogue reference, or is skipped. startItem and
 * endItem move the cursor down and back up along parent links as elements open and close. REF-SE
 * and Data groups go on the quotation's references and data lists, and reference items are also
 * indexed in its dictionary.
 */
package com.welvibex.app.parser;

import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationData;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.QuotationGroup;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.core.util.ParseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QuotationParser {

    private QuotationParser() {

    }

    public static Quotation parse(String id, String xmlString) {
        if (xmlString != null) {
            // Null, empty or blank text returns null without parsing.
            xmlString = xmlString.trim();
            if (xmlString.length() != 0) {
                StringReader stringReader = new StringReader(xmlString);
                try {
                    return parse(id, new InputSource(stringReader));
                } finally {
                    stringReader.close();
                }
            }
        }
        return null;
    }

    public static Quotation parse(String id, InputStream inputStream) {
        try {
            return parse(id, new InputSource(inputStream));
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Quotation parse(String id, InputSource inputSource) {
        Quotation result = null;
        QuotationHandler handler = new QuotationHandler(id);
        try {
            // Errors are printed and swallowed, so the caller gets null rather than a partly built
            // quotation.
            SAXParserFactory.newInstance().newSAXParser().parse(inputSource, handler);
            result = handler.quotation;
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class QuotationHandler extends DefaultHandler {

        /**
         * NONE applies outside any known section, TREE inside TreeData, and REFERENCES inside
         * REF-SE. SKIP applies while an Item of unknown type and everything below it is being
         * discarded.
         */
        private static final int MODE_NONE = 0;
        private static final int MODE_TREE = 1;
        private static final int MODE_REFERENCES = 2;
        private static final int MODE_SKIP = 3;

        private final String mId;
        private int mCurrentMode;
        /**
         * The item that new items attach to. startItem moves it down, and endItem moves it back up
         * through the parent link.
         */
        private QuotationItem mCurrentItem;
        /**
         * Counts the Item tags still open inside a skipped subtree; when it reaches zero,
         * MODE_TREE is restored.
         */
        private int mSkippedDepth;

        Quotation quotation;

        public QuotationHandler(String id) {
            mId = id;
            mCurrentMode = MODE_NONE;
        }

        @Override
        public void startDocument() throws SAXException {
            // The quotation carries the id given to the handler, not one read from the XML.
            quotation = new Quotation(mId);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            switch (qName) {
                case "TreeData":
                    mCurrentMode = MODE_TREE;
                    break;
                case "Item":
                    switch (mCurrentMode) {
                        case MODE_TREE:
                            // String.valueOf turns a missing Type into the text null, so the
                            // switch falls to the default branch instead of throwing.
                            switch (String.valueOf(attributes.getValue("Type"))) {
                                case "Device":
                                    startItem(new QuotationDevice(
                                            attributes.getValue("Config"),
                                            ParseUtils.parseInt(attributes.getValue("Module"))));
                                    break;
                                case "Bom":
                                    startItem(new QuotationBom(
                                            attributes.getValue("Config"),
                                            attributes.getValue("Ref"),
                                            attributes.getValue("Description"),
                                            ParseUtils.parseInt(attributes.getValue("Qtn")),
                                            ParseUtils.parseInt(attributes.getValue("Module"))));
                                    break;
                                case "Group":
                                    startItem(new QuotationGroup(attributes.getValue("Config")));
                                    break;
                                default:
                                    // An unknown or missing type is skipped with its children,
                                    // up to its own end tag.
                                    mCurrentMode = MODE_SKIP;
                                    // The depth starts at 1 for the unknown Item itself. For
                                    // example, an unknown Item holding two sibling Items goes 1,
                                    // 2, 1, 2, 1, and reaches 0 at its own end tag.
                                    mSkippedDepth = 1;
                                    break;
                            }
                            break;
                        case MODE_SKIP:
                            // Items nested in a skipped subtree create nothing; only the depth is
                            // counted, so that the correct end tag ends the skipping.
                            mSkippedDepth++;
                            break;
                        case MODE_REFERENCES:
                            // Inside REF-SE each Item becomes a catalogue reference under the
                            // current group and is also stored in the dictionary under its id.
                            QuotationBomReference item = new QuotationBomReference(
                                    attributes.getValue("Ref"),
                                    attributes.getValue("Name"),
                                    attributes.getValue("Local"),
                                    ParseUtils.parseDouble(attributes.getValue("Price")),
                                    ParseUtils.parseDouble(attributes.getValue("Dis")));

                            // Start
                            startItem(item);

                            // Put into the dictionary
                            quotation.dictionary.put(item.id, item);
                            break;
                    }
                    break;
                case "REF-SE":
                    // Every Item up to the closing REF-SE is read as a reference, and the group
                    // becomes the cursor so those items attach to it.
                    mCurrentMode = MODE_REFERENCES;
                    // Create
                    QuotationData dataGroup = new QuotationData(attributes.getValue("Name"));
                    // Set to Reference group
                    quotation.references.add(dataGroup);
                    // Set to Current
                    mCurrentItem = dataGroup;
                    break;
                // Data leaves the mode unchanged. Its group goes on the data list and stays the
                // cursor until its end tag.
                case "Data":
                    // Create
                    QuotationData data = new QuotationData(attributes.getValue("Name"));
                    // Set to Data group
                    quotation.data.add(data);
                    // Set to Current
                    mCurrentItem = data;
                    break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            switch (qName) {
                case "TreeData":
                    mCurrentMode = MODE_NONE;
                    break;
                case "Item":
                    // Outside skip mode, each closing Item moves the cursor back up, matching the
                    // step down made by startItem.
                    if (mCurrentMode != MODE_SKIP) {
                        endItem();
                    } else if (--mSkippedDepth == 0) {
                        mCurrentMode = MODE_TREE;
                    }
                    break;
                case "REF-SE":
                    // Closing REF-SE returns the cursor from its group to whatever was current
                    // before the group opened.
                    mCurrentMode = MODE_NONE;
                    endItem();
                    break;
                case "Data":
                    endItem();
                    break;
            }
        }

        /**
         * Links the item under the current cursor and makes it the new cursor. For a parent at
         * level L the item gets L+1, and its own child gets L+2. The parent's children list is
         * created on its first child.
         */
        private void startItem(QuotationItem item) {
            // Get the Previous Parent Item
            QuotationItem parent = mCurrentItem;
            // Move to current Level
            mCurrentItem = item;

            // If there is no parent, it is first item, and singly
            if (parent != null) {
                // Set Level of Item
                item.level = parent.level + 1;
                // Set to Parent
                item.parent = parent;
                // Check the Children list
                if (parent.children == null) {
                    // Create
                    parent.children = new ArrayList<>();
                }
                // Add to Children list
                parent.children.add(item);
            }
        }

        private void endItem() {
            // Move to Previous Level
            mCurrentItem = mCurrentItem != null ? mCurrentItem.parent : null;
        }

    }

}
