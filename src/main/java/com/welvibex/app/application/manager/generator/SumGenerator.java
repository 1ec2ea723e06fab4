/*
 * Builds three CSV reports as strings, each seven columns wide with CRLF line endings: a
 * per-switchboard overview, a BOM totalled over the whole project and a BOM grouped by
 * switchboard. Each public method asks SwitchBoardsManager for a list of entries, writes a header
 * row and a title row, turns item entries into data rows and the other entries into total rows,
 * then closes with a footer. Prices pass through PricesManager.getPrice, with or without discount,
 * before mDecimalFormat formats them. All three reports share the export time fixed in mDate.
 */
package com.welvibex.app.application.manager.generator;

import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.Stats;
import com.welvibex.app.bean.SumItem;
import com.welvibex.app.bean.SumOverviewItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.core.bean.DataEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SumGenerator {
    private final SwitchBoards mSwitchBoards;
    private final Quotation mQuotation;
    /**
     * Keeps up to two fraction digits, with no trailing zeros and no grouping separator: 1234.5
     * gives "1234.5" and 10.0 gives "10". The point stays in any locale, as a comma would add a
     * column.
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Fixed when the generator is built, so every report from one instance shows the same export
     * time. Fields are not zero-padded, and the hour uses a 12-hour clock with an AM/PM marker.
     */
    private final String mDate = new SimpleDateFormat("d/M/yyyy h:m:s aa", Locale.US).format(new Date());
    private final PricesManager mPricesManager;

    public SumGenerator(final SwitchBoards switchBoards, final Quotation quotation) {
        mQuotation = quotation;
        mSwitchBoards = switchBoards;
        // The default PricesManager is fetched once here; it supplies both the discounted prices
        // and the discount text written in every data row.
        mPricesManager = PricesManager.getDefault();
    }

    /**
     * Each item row describes one switchboard with its size, door and discounted price. A non-item
     * entry writes a Grand Total row from that entry's section stats.
     */
    public String generateSumOverview() {
        final List<DataEntry<SwitchBoards, SumOverviewItem>> data = SwitchBoardsManager.generateSumOverview(mSwitchBoards);
        final StringBuilder stringBuilder = new StringBuilder();
        appendHeader(stringBuilder, "Total Project Overview");
        appendTitles(stringBuilder, "SwitchBoard,Width,Height,Depth,Door,Discount Coef,Net Price Sum (USD)");

        for (final DataEntry<SwitchBoards, SumOverviewItem> entry : data) {
            // an item row; anything else is a total row
            if (entry.type == DataEntry.TYPE_ITEM) {
                appendItems(
                        stringBuilder,
                        entry.data.switchBoard.name, String.valueOf(entry.data.width), String.valueOf(entry.data.height), String.valueOf(entry.data.depth), entry.data.door, mPricesManager.getDiscountString(), formatPrice(entry.data.switchBoard.stats, true)
                );
            } else {
                appendGrandTotalPrice(stringBuilder, formatPrice(entry.section.stats, true));
            }
        }

        appendFooter(stringBuilder, mDate);
        return stringBuilder.toString();
    }

    public String generateSumTotal() {
        final List<DataEntry<SwitchBoards, SumItem>> data = SwitchBoardsManager.generateSumTotal(mSwitchBoards, mQuotation);
        final StringBuilder stringBuilder = new StringBuilder();
        appendHeader(stringBuilder, "Total project BOM");
        appendTitles(stringBuilder, "Item,Ref,Description,Quantity,List Price (USD),Discount,Net Price Sum (USD)");

        for (final DataEntry<SwitchBoards, SumItem> entry : data) {
            if (entry.type == DataEntry.TYPE_ITEM) {
                // The first column is the running index from the entry's dataState. The list price
                // is passed with discount false and the net sum with discount true, so a reference
                // priced 12.5 with count 4 shows getPrice(12.5, false) and then getPrice(50,
                // true).
                appendItems(
                        stringBuilder,
                        String.valueOf(entry.dataState.index), entry.data.reference.id, entry.data.reference.name, String.valueOf(entry.data.count), formatPrice(entry.data.reference.price, false), mPricesManager.getDiscountString(), formatPrice(entry.data.reference.price * entry.data.count, true)
                );
            } else {
                appendGrandTotalPrice(stringBuilder, formatPrice(entry.section.stats, true));
            }
        }

        appendFooter(stringBuilder, mDate);
        return stringBuilder.toString();
    }

    /**
     * Non-item entries here close a switchboard with a row titled by its name. The Grand Total
     * comes from mSwitchBoards.stats after the loop and is written only when switchboards exist.
     */
    public String generateSum() {
        final List<DataEntry<SwitchBoard, SumItem>> data = SwitchBoardsManager.generateSum(mSwitchBoards, mQuotation);
        final StringBuilder stringBuilder = new StringBuilder();
        appendHeader(stringBuilder, "BOM per Switchboard");
        appendTitles(stringBuilder, "SwitchBoard,Ref,Description,Quantity,List Price (USD),Discount,Net Price Sum (USD)");

        for (final DataEntry<SwitchBoard, SumItem> entry : data) {
            if (entry.type == DataEntry.TYPE_ITEM) {
                appendItems(
                        stringBuilder,
                        entry.section.name, entry.data.reference.id, entry.data.reference.name, String.valueOf(entry.data.count), formatPrice(entry.data.reference.price, false), mPricesManager.getDiscountString(), formatPrice(entry.data.reference.price * entry.data.count, true)
                );
            } else {
                appendTotalPrice(stringBuilder, entry.section.name, formatPrice(entry.section.stats, true));
            }
        }

        if (mSwitchBoards != null) {
            appendGrandTotalPrice(stringBuilder, formatPrice(mSwitchBoards.stats, true));
        }

        appendFooter(stringBuilder, mDate);
        return stringBuilder.toString();
    }

    private String formatPrice(final Stats stats, final boolean discount) {
        return formatPrice(stats.price, discount);
    }

    private String formatPrice(final double price, final boolean discount) {
        return mDecimalFormat.format(mPricesManager.getPrice(price, discount));
    }

    private static void appendHeader(final StringBuilder stringBuilder, final String header) {
        stringBuilder.append(header);
        // Six commas pad the header to the seven columns of the title rows.
        stringBuilder.append(",,,,,,\r\n");
    }

    private static void appendTitles(final StringBuilder stringBuilder, final String titles) {
        stringBuilder.append(titles);
        stringBuilder.append("\r\n");
    }

    /**
     * Joins the values with commas and writes a null value as an empty field; values are neither
     * quoted nor escaped. For example, "A", null and "B" give A,,B followed by CRLF.
     */
    private static void appendItems(final StringBuilder stringBuilder, final String... items) {
        for (int i = 0; i < items.length; i++) {
            final String item = items[i];
            if (item != null) {
                stringBuilder.append(item);
            }
            if (i != items.length - 1) {
                stringBuilder.append(',');
            }
        }
        stringBuilder.append("\r\n");
    }

    private static void appendGrandTotalPrice(final StringBuilder stringBuilder, final String price) {
        // The label fills the first column and the six commas put the price in the seventh, the
        // Net Price Sum column.
        stringBuilder.append("Grand Total,,,,,,");
        stringBuilder.append(price);
        stringBuilder.append("\r\n");
    }

    private static void appendTotalPrice(final StringBuilder stringBuilder, final String title, final String price) {
        stringBuilder.append(title);
        // The switchboard name and " total" fill the first column, and the price lands in the
        // seventh, as in the grand total row.
        stringBuilder.append(" total,,,,,,");
        stringBuilder.append(price);
        stringBuilder.append("\r\n");
    }

    private static void appendFooter(final StringBuilder stringBuilder, final String date) {
        // The label and the date share the first cell, and the trailing commas pad the row to
        // seven columns.
        stringBuilder.append("current price list:      export time:");
        stringBuilder.append(date);
        stringBuilder.append(",,,,,,\r\n");
    }
}
