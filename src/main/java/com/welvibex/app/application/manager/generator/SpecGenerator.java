/*
 * Builds an XML project document as one string from a project and its switchboards.
 * generateProject writes the root element with the project name and its creation and update times.
 * It then writes one Solution per switchboard made of fixed placeholder elements, and empty
 * Summary, Bom and eBill sections. It ends with a BomSelector section that nests each
 * switchboard's categories, their items and each device's BOM entries. Text values pass through
 * formatString, dates through formatDate and reference prices through formatPrice.
 */
package com.welvibex.app.application.manager.generator;

import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoardCategory;
import com.welvibex.app.bean.SwitchBoardItem;
import com.welvibex.app.bean.SwitchBoards;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SpecGenerator {
    private final Project mProject;
    private final SwitchBoards mSwitchBoards;
    private final DateFormat mDateFormat;
    /**
     * Writes up to four fraction digits with no trailing zeros and no grouping, always with a
     * point because the symbols come from Locale.US: 12.5 gives "12.5", 3.14159 gives "3.1416" and
     * 10.0 gives "10".
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Neither argument is checked. A null project fails only when generateProject reads its name,
     * while a null switchBoards leaves the Solutions and BomSelector sections present but empty.
     */
    public SpecGenerator(final Project project, final SwitchBoards switchBoards) {
        mProject = project;
        mSwitchBoards = switchBoards;
        // The pattern gives zero-padded fields with a 24-hour clock, and the US locale keeps the
        // digits independent of the device settings.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    /**
     * Appends the document line by line, with CRLF endings and two spaces of indentation per
     * level, and returns it with no line break after the closing root tag. The price and
     * current-selection attributes on the root are fixed values, not computed from the
     * switchboards.
     */
    public String generateProject() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        stringBuilder.append("<QProject name=\"").append(formatString(mProject.name)).append("\" PrjTotalPrice=\"0.00\" CurrentSWB=\"SWB1\" CurrentTab=\"1\" CurrentDis=\"0\" CurrentSwb=\"0\">").append("\r\n");
        stringBuilder.append("  ").append("<CreateTime>").append(formatDate(mProject.create)).append("</CreateTime>").append("\r\n");
        stringBuilder.append("  ").append("<UpdateTime>").append(formatDate(mProject.update)).append("</UpdateTime>").append("\r\n");
        stringBuilder.append("  <CurrentTab>1</CurrentTab>\r\n");
        stringBuilder.append("  <CurrentDis>0</CurrentDis>\r\n");
        stringBuilder.append("  <CurrentSwb>0</CurrentSwb>\r\n");
        stringBuilder.append("  <Solutions>\r\n");

        if (mSwitchBoards != null) {
            for (final SwitchBoard switchBoard : mSwitchBoards.children.values()) {
                // Only the switchboard name varies here; every other element of a Solution is a
                // fixed empty or zero placeholder.
                stringBuilder.append("    ").append("<Solution name=\"").append(formatString(switchBoard.name)).append("\" OperateTab=\"0\" DwgControlTab=\"0\">").append("\r\n");
                stringBuilder.append("      <Devices TotalDevices=\"0\" TotalModules=\"0\" ActuallyTotalModules=\"0\" />\r\n");
                stringBuilder.append("      <Switchboard name=\"\" />\r\n");
                stringBuilder.append("      <Distribution>\r\n");
                stringBuilder.append("        <type>\r\n");
                stringBuilder.append("        </type>\r\n");
                stringBuilder.append("        <WM>\r\n");
                stringBuilder.append("          <C_DIS_Clas>\r\n");
                stringBuilder.append("          </C_DIS_Clas>\r\n");
                stringBuilder.append("        </WM>\r\n");
                stringBuilder.append("        <FS>\r\n");
                stringBuilder.append("          <HZ_C_DIS_Dpt>\r\n");
                stringBuilder.append("          </HZ_C_DIS_Dpt>\r\n");
                stringBuilder.append("          <HZ_C_DIS_Pit>\r\n");
                stringBuilder.append("          </HZ_C_DIS_Pit>\r\n");
                stringBuilder.append("          <VT_C_DIS_Clas>\r\n");
                stringBuilder.append("          </VT_C_DIS_Clas>\r\n");
                stringBuilder.append("          <VT_C_DIS_Dpt>\r\n");
                stringBuilder.append("          </VT_C_DIS_Dpt>\r\n");
                stringBuilder.append("        </FS>\r\n");
                stringBuilder.append("      </Distribution>\r\n");
                stringBuilder.append("      <EncSolution1 />\r\n");
                stringBuilder.append("      <EncSolution2 />\r\n");
                stringBuilder.append("      <References />\r\n");
                stringBuilder.append("      <SolutionPrice>0.00</SolutionPrice>\r\n");
                stringBuilder.append("      <DWG>\r\n");
                stringBuilder.append("      </DWG>\r\n");
                stringBuilder.append("    </Solution>\r\n");
            }
        }

        stringBuilder.append("  </Solutions>\r\n");
        stringBuilder.append("  <Summary>\r\n");
        stringBuilder.append("    <ExcelFile>\r\n");
        stringBuilder.append("    </ExcelFile>\r\n");
        stringBuilder.append("    <Table />\r\n");
        stringBuilder.append("  </Summary>\r\n");
        stringBuilder.append("  <Bom>\r\n");
        stringBuilder.append("    <ExcelFile>\r\n");
        stringBuilder.append("    </ExcelFile>\r\n");
        stringBuilder.append("    <Table />\r\n");
        stringBuilder.append("  </Bom>\r\n");
        stringBuilder.append("  <eBill>\r\n");
        stringBuilder.append("    <ExcelFile>\r\n");
        stringBuilder.append("    </ExcelFile>\r\n");
        stringBuilder.append("    <Table />\r\n");
        stringBuilder.append("  </eBill>\r\n");
        stringBuilder.append("  <BomSelector>\r\n");

        // This second pass over the switchboards carries their actual contents, each one as an Swb
        // element named after the escaped switchboard name.
        if (mSwitchBoards != null) {
            for (final SwitchBoard switchBoard : mSwitchBoards.children.values()) {
                stringBuilder.append("    <Swb Name=\"").append(formatString(switchBoard.name)).append("\">\r\n");

                for (final SwitchBoardCategory switchBoardCategory : switchBoard.children.values()) {
                    // A category becomes a Group whose Config is the category id and whose Module
                    // comes from the category's aggregated stats rather than from its items.
                    stringBuilder.append("      <Group Config=\"").append(formatString(switchBoardCategory.id)).append("\" Module=\"").append(switchBoardCategory.stats.module).append("\" Expand=\"False\">").append("\r\n");

                    // An item whose source is neither a device nor a BOM reference produces no output.
                    for (final SwitchBoardItem switchBoardItem : switchBoardCategory.children.values()) {
                        switch (switchBoardItem.source.getType()) {
                            // device with its BOM entries
                            case QuotationItem.TYPE_DEVICE: {
                                final QuotationDevice quotationDevice = (QuotationDevice)switchBoardItem.source;
                                // Qtn is how many of this device the switchboard item holds, while
                                // Module is read from the device itself.
                                stringBuilder.append("        <Device Config=\"").append(formatString(quotationDevice.config)).append("\" Qtn=\"").append(switchBoardItem.count).append("\" Module=\"").append(quotationDevice.module).append("\" Expand=\"False\">").append("\r\n");

                                for (final QuotationItem item : quotationDevice.children) {
                                    // Only BOM children are written. Other child types leave no
                                    // trace in the output.
                                    switch (item.getType()) {
                                        // BOM entry
                                        case QuotationItem.TYPE_BOM: {
                                            final QuotationBom quotationBom = (QuotationBom)item;
                                            // Qtn is the BOM entry's own quantity and is not
                                            // multiplied by the device count on the enclosing
                                            // Device; Price, Discount and Module are written as
                                            // zero.
                                            stringBuilder.append("          <Bom Config=\"").append(formatString(quotationBom.config)).append("\" Ref=\"").append(formatString(quotationBom.reference)).append("\" Description=\"").append(formatString(quotationBom.description)).append("\" Qtn=\"").append(quotationBom.quantity).append("\" Price=\"0\" Discount=\"0\" Module=\"0\" />").append("\r\n");
                                            break;
                                        }
                                    }
                                }

                                stringBuilder.append("        </Device>\r\n");
                                break;
                            }
                            // single BOM reference written as its own device
                            case QuotationItem.TYPE_BOM_REFERENCE: {
                                final QuotationBomReference quotationBomReference = (QuotationBomReference)switchBoardItem.source;
                                // The reference id fills the Config of both the Device and its
                                // single Bom, and the Bom's Ref as well; the Bom's Qtn repeats the
                                // switchboard item count.
                                stringBuilder.append("        <Device Config=\"").append(formatString(quotationBomReference.id)).append("\" Qtn=\"").append(switchBoardItem.count).append("\" Module=\"0\" Expand=\"False\">").append("\r\n");
                                // Only this branch writes a real price, formatted by formatPrice,
                                // and appends the reference's discount unformatted.
                                stringBuilder.append("          <Bom Config=\"").append(formatString(quotationBomReference.id)).append("\" Ref=\"").append(formatString(quotationBomReference.id)).append("\" Description=\"").append(formatString(quotationBomReference.name)).append("\" Qtn=\"").append(switchBoardItem.count).append("\" Price=\"").append(formatPrice(quotationBomReference.price)).append("\" Discount=\"").append(quotationBomReference.discount).append("\" Module=\"0\" />").append("\r\n");
                                stringBuilder.append("        </Device>\r\n");
                                break;
                            }
                        }
                    }

                    stringBuilder.append("      </Group>\r\n");
                }

                stringBuilder.append("    </Swb>\r\n");
            }
        }

        stringBuilder.append("  </BomSelector>\r\n");
        stringBuilder.append("</QProject>");
        return stringBuilder.toString();
    }

    private String formatDate(final Date date) {
        // A null date is replaced by the moment of the call, so a project with no creation or
        // update time still gets a value in the same format.
        return mDateFormat.format(date != null ? date : new Date());
    }

    private String formatPrice(final double price) {
        return mDecimalFormat.format(price);
    }

    /**
     * Null becomes an empty string. & is replaced before ", <, > and newlines so the entities
     * they produce stay intact. For example, a"b<c> becomes a&quot;b&lt;c&gt;.
     */
    private String formatString(final String string) {
        return string != null ? string.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "&#10;") : "";
    }
}
