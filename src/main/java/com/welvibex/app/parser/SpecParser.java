/*
 * Loads a project specification from an XML file or stream into a Spec with a SAX handler. The
 * handler fills in the project name and times, then a list of switchboards. Each switchboard holds
 * categories keyed by Config, and each category holds items that carry either a device with bill
 * of material entries or a single catalogue reference. Fields for the current switchboard,
 * category and item act as cursors that later child elements attach to. If no QProject element is
 * seen, the whole result is null.
 */
package com.welvibex.app.parser;

import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.Spec;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoardCategory;
import com.welvibex.app.bean.SwitchBoardItem;
import com.welvibex.core.util.ParseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpecParser {

    private SpecParser() {

    }

    public static Spec parse(String path) {
        Spec result = null;
        // A null path or a missing file returns null. The stream opened here is closed by the
        // InputStream overload.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    result = parse(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static Spec parse(InputStream inputStream) {
        try {
            return parse(new InputSource(inputStream));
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

    private static Spec parse(InputSource inputSource) {
        Spec result = null;
        SpecHandler handler = new SpecHandler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(inputSource, handler);
            // The handler's spec is already null if the document had no QProject element.
            result = handler.spec;
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class SpecHandler extends DefaultHandler {

        /**
         * Sets how Device elements in the current group are filled: either as a device with BOM
         * children, or as a catalogue reference built from a Bom element.
         */
        private static final int ITEM_MODE_DEVICE = 1;
        private static final int ITEM_MODE_BOM_REFERENCE = 2;

        /**
         * Holds the text read since the last start tag. Each end tag drops it, so an element with
         * child elements reaches its own end tag with a null buffer.
         */
        private StringBuilder mStringBuilder;
        private int mCurrentItemMode;
        private SwitchBoard mCurrentSwitchBoard;
        private SwitchBoardCategory mCurrentSwitchBoardCategory;
        private SwitchBoardItem mCurrentSwitchBoardItem;

        Spec spec;

        @Override
        public void startDocument() throws SAXException {
            spec = new Spec();
        }

        /**
         * External entities and DTDs read as empty, so a file can't make the parser open other
         * files or hosts.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            mStringBuilder = new StringBuilder();
            switch (qName) {
                case "QProject":
                    spec.project = new Project();
                    spec.project.name = attributes.getValue("name");
                    break;
                case "BomSelector":
                    // A new BomSelector replaces any switchboard list collected so far, and Swb
                    // elements before the first BomSelector are ignored.
                    spec.switchBoards = new ArrayList<>();
                    break;
                case "Swb":
                    if (spec.switchBoards != null) {
                        // The board's number is its position in the list, so the first Swb gets 0
                        // and the second gets 1.
                        mCurrentSwitchBoard = new SwitchBoard(spec.switchBoards.size());
                        mCurrentSwitchBoard.name = attributes.getValue("Name");
                        spec.switchBoards.add(mCurrentSwitchBoard);
                    }
                    break;
                case "Group":
                    SwitchBoardCategory category = null;
                    // Each group starts in device mode and becomes the current category even when
                    // the category is null. Devices in a group with no Config or no open
                    // switchboard are therefore dropped.
                    int mode = ITEM_MODE_DEVICE;
                    if (mCurrentSwitchBoard != null) {
                        String id = attributes.getValue("Config");
                        if (id != null) {
                            // Only a Config equal to Catalogue References, ignoring case, switches
                            // the group to reference mode.
                            if ("Catalogue References".equalsIgnoreCase(id)) {
                                mode = ITEM_MODE_BOM_REFERENCE;
                            }
                            category = new SwitchBoardCategory(id);
                            mCurrentSwitchBoard.children.put(id, category);
                        }
                    }
                    mCurrentItemMode = mode;
                    mCurrentSwitchBoardCategory = category;
                    break;
                case "Device":
                    SwitchBoardItem item = null;
                    if (mCurrentSwitchBoardCategory != null) {
                        String id = attributes.getValue("Config");
                        int count = ParseUtils.parseInt(attributes.getValue("Qtn"));
                        // A device needs a Config and a positive Qtn. Otherwise the current item
                        // becomes null, and its Bom elements are ignored.
                        if (id != null && count > 0) {
                            item = new SwitchBoardItem(id, mCurrentSwitchBoardCategory.id);
                            item.count = count;
                            // In reference mode no source is set here; it stays null until a Bom
                            // arrives.
                            if (mCurrentItemMode ==  ITEM_MODE_DEVICE) {
                                // Module is parsed with 0 given as the fallback value. The empty
                                // children list is what later Bom elements fill.
                                QuotationDevice device = new QuotationDevice(id, ParseUtils.parseInt(attributes.getValue("Module"), 0));
                                device.children = new ArrayList<>();
                                item.source = device;
                            }
                        }
                    }

                    mCurrentSwitchBoardItem = item;
                    break;
                case "Bom":
                    if (mCurrentSwitchBoardItem != null) {
                        // In device mode each Bom is appended as a child. In reference mode each
                        // Bom replaces the source, so the last Bom inside the Device wins, and the
                        // reference gets no local value.
                        if (mCurrentSwitchBoardItem.source instanceof QuotationDevice) {
                            ((QuotationDevice) mCurrentSwitchBoardItem.source).children
                                    .add(new QuotationBom(
                                            attributes.getValue("Config"),
                                            attributes.getValue("Ref"),
                                            attributes.getValue("Description"),
                                            ParseUtils.parseInt(attributes.getValue("Qtn")),
                                            ParseUtils.parseInt(attributes.getValue("Module"))));
                        } else {
                            mCurrentSwitchBoardItem.source = new QuotationBomReference(
                                    attributes.getValue("Ref"),
                                    attributes.getValue("Description"),
                                    null,
                                    ParseUtils.parseDouble(attributes.getValue("Price")),
                                    ParseUtils.parseDouble(attributes.getValue("Discount")));
                        }
                    }
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (mStringBuilder != null) {
                mStringBuilder.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            switch (qName) {
                case "CreateTime":
                    if (spec.project != null)
                        spec.project.create = parseDate(mStringBuilder);
                    break;
                case "UpdateTime":
                    if (spec.project != null)
                        spec.project.update = parseDate(mStringBuilder);
                    break;
                case "Device":
                    // The item is stored in its category under its Config id only when it has a
                    // source, so a reference-mode Device with no Bom is dropped.
                    if (mCurrentSwitchBoardCategory != null &&
                            mCurrentSwitchBoardItem != null &&
                            mCurrentSwitchBoardItem.source != null) {

                        mCurrentSwitchBoardCategory.children.put(mCurrentSwitchBoardItem.id, mCurrentSwitchBoardItem);
                    }
                    // Cleared in every case, so Bom elements after this Device cannot attach to
                    // it.
                    mCurrentSwitchBoardItem = null;
                    break;
            }

            // Clear
            mStringBuilder = null;
        }

        @Override
        public void endDocument() throws SAXException {
            // Check Valid
            if (spec.project == null)
                spec = null;
            else {
                if (spec.project.create == null)
                    spec.project.create = new Date();
                if (spec.project.update == null)
                    spec.project.update = new Date();
            }
        }

        private static Date parseDate(StringBuilder stringBuilder) {
            if (stringBuilder != null) {
                // trimToSize only shrinks capacity; the text itself is trimmed separately before
                // parsing.
                stringBuilder.trimToSize();
                try {
                    // Expects year-month-day, a space, and a 24-hour time with seconds, read in
                    // the US locale, and each call builds its own formatter. Text that does not
                    // start in that form prints the error and yields null.
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .parse(stringBuilder.toString().trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

}
