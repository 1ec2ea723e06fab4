/*
 * Builds a two-board project on the quotation screen and checks the sum screens and the CSV export
 * against the figures in the class comment. quotation() adds the devices through the screen's rows
 * with a 10 % discount and returns the quotation activity. open presses one of its sum buttons and
 * follows into SumActivity. text and rows flatten a list into one string per row, with cells
 * joined by '|', and exported reads the share intent that an export starts. No server is used, so
 * prices come from the app's own catalogue.
 */
package com.welvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;


import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.ui.activity.impl.ProjectsActivity;
import com.welvibex.app.ui.activity.impl.QuotationActivity;
import com.welvibex.app.ui.activity.impl.SumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sums of a project built on the quotation screen (catalogue prices of assets/quotation.xml, discount 10 %):
 * SWB1 = enclosure 24 (WX-EN24 64.00 + 2 x WX-DR1 9.50) + 2 x MCB 1P C16 (WX-MB1P16 6.40) + reference WX-DR1
 * = 105.30, net 94.77; SWB2 = MCB 3P C32 (WX-MB3P32 24.80) + reference WX-MB1P16 = 31.20, net 28.08;
 * all = 136.50, net 122.85.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp")
public class SumTest {

    /**
     * Per-board rows in screen order: board, reference, description, quantity, list price,
     * discount, net. WX-DR1, for example: 3 × 9.50 = 28.50, less 10 % = 25.65. Each board ends
     * with its net total.
     */
    private static final List<String> PER_BOARD = Arrays.asList(
            "SWB1|WX-DR1|Transparent door per row|3|$ 9.5|10%|$ 25.65",
            "SWB1|WX-EN24|Surface enclosure 2 rows of 12 modules|1|$ 64|10%|$ 57.6",
            "SWB1|WX-MB1P16|Miniature circuit breaker 1P C 16 A|2|$ 6.4|10%|$ 11.52",
            "Total|$ 94.77",
            "SWB2|WX-MB1P16|Miniature circuit breaker 1P C 16 A|1|$ 6.4|10%|$ 5.76",
            "SWB2|WX-MB3P32|Miniature circuit breaker 3P C 32 A|1|$ 24.8|10%|$ 22.32",
            "Total|$ 28.08");

    @Before
    public void useNoServer() {
        AppHost.useNoServer();
    }

    /** The text a view shows, cells joined by '|'; for a list, one entry a row. */
    static String text(View view) {
        // A hidden text view counts as empty, and empty texts are skipped, so hidden cells add no
        // extra '|'.
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder b = new StringBuilder();
        // For a view that is neither a TextView nor a ViewGroup, the loop does not run and the
        // result is "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = text(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(t);
        }
        return b.toString();
    }

    static List<String> rows(View list) {
        AppHost.idleUntil(() -> true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) rows.add(text(((ViewGroup) list).getChildAt(i)));
        return rows;
    }

    static View list(FragmentActivity activity, int fragment) {
        View view = activity.findViewById(fragment);
        // The fragment id is either the RecyclerView itself or a layout that holds one under
        // R.id.list.
        return view instanceof RecyclerView ? view : view.findViewById(R.id.list);
    }

    static void confirmPrompt(FragmentActivity activity, String value) {
        AppHost.idleUntil(() -> true);
        // Each fragment with an input field gets the value and OK. A null value keeps the proposed
        // text, which for a new board is its default name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            EditText input = f.getView() == null ? null : f.getView().findViewById(R.id.input);
            if (input != null) {
                if (value != null) input.setText(value);
                f.getView().findViewById(R.id.action_ok).performClick();
            }
        }
        AppHost.idleUntil(() -> true);
    }

    /** Clicks the row (id 0) or a button of the row whose title reads title. */
    static void clickRow(View list, String title, int id) {
        AppHost.idleUntil(() -> true);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View row = ((ViewGroup) list).getChildAt(i);
            // Each row is assumed to have a title view. An id of 0 clicks the row itself.
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                AppHost.idleUntil(() -> true);
                return;
            }
        }
        // The failure message lists the rows that were on screen.
        throw new AssertionError(title + " not in " + rows(list));
    }

    static void tab(QuotationActivity q, String title) {
        RadioGroup group = q.findViewById(R.id.quotation_tabs_2);
        for (int i = 0; i < group.getChildCount(); i++) {
            // The radio button is checked directly rather than clicked, which selects the
            // catalogue branch.
            if (title.equals(text(group.getChildAt(i)))) group.check(group.getChildAt(i).getId());
        }
        AppHost.idleUntil(() -> true);
    }

    /** From the launcher: creates the project Plant, opens it and fills its boards through the screen's rows. */
    static QuotationActivity quotation() {
        ProjectsActivity projects = AppHost.launch(null, ProjectsActivity.class);
        projects.findViewById(R.id.action_add).performClick();
        confirmPrompt(projects, "Plant");
        ((RecyclerView) projects.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.action_browse).performClick();
        QuotationActivity q = AppHost.follow(projects, QuotationActivity.class);
        // The discount is set before anything is added, so every row shows 10 %.
        PricesManager.getDefault().setDiscount(10);
        View list = list(q, R.id.fragment_quotation);
        // A category has to be opened by clicking it before its items appear in the list.
        clickRow(list, "Surface Enclosures", 0);
        clickRow(list, "Enclosure 2 rows 24 modules", R.id.action_add);
        tab(q, "Functional Unit");
        clickRow(list, "Circuit Breakers", 0);
        clickRow(list, "MCB 1P C16", R.id.action_add);
        // Adding the same breaker twice gives quantity 2 on SWB1.
        clickRow(list, "MCB 1P C16", R.id.action_add);
        tab(q, "Catalogue References");
        // The reference adds a third WX-DR1 to SWB1's two from the enclosure BOM.
        clickRow(list, "WX-DR1", R.id.action_add);
        // Items added after this go to the new board, which keeps its default name SWB2.
        q.findViewById(R.id.action_switch_boards_add).performClick();
        confirmPrompt(q, null); // SWB2
        clickRow(list, "WX-MB1P16", R.id.action_add);
        tab(q, "Functional Unit");
        clickRow(list, "MCB 3P C32", R.id.action_add);
        // The grand total confirms the setup: 94.77 + 28.08 = 122.85.
        assertEquals("$ 122.85", text(q.findViewById(R.id.switch_boards_price)));
        return q;
    }

    /** Opens the sums with a button of the quotation screen. */
    static SumActivity open(QuotationActivity q, int button) {
        q.findViewById(button).performClick();
        return AppHost.follow(q, SumActivity.class);
    }

    static Intent exported() {
        // The next activity started through the application must be the share intent, carrying all
        // three CSV files.
        Intent sent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(3, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        return sent;
    }

    @Test
    public void sumListsEachBoardsReferencesWithTheirTotal() {
        SumActivity sum = open(quotation(), R.id.action_switch_boards_sum);

        // Each sum button opens the screen with its own tab checked.
        assertEquals(R.id.tab_sum, ((RadioGroup) sum.findViewById(R.id.tabs)).getCheckedRadioButtonId());
        assertEquals(PER_BOARD, rows(list(sum, R.id.fragment_sum)));
    }

    @Test
    public void totalShowsTheBoardsOverviewAndTheMergedReferences() {
        SumActivity sum = open(quotation(), R.id.action_switch_boards_sum_total);

        assertEquals(R.id.tab_sum_total, ((RadioGroup) sum.findViewById(R.id.tabs)).getCheckedRadioButtonId());
        // The overview has one row per board, with its dimensions and door. The merged BOM is
        // numbered from 0 and adds WX-MB1P16 over both boards: 2 + 1 = 3, and 3 × 6.40 less 10 % =
        // 17.28.
        assertEquals(Arrays.asList(
                "SWB1|600|300|235|Without|$ 105.3|10%|$ 94.77",
                "SWB2|600|300|235|Without|$ 31.2|10%|$ 28.08",
                "Grand total|$ 122.85"), rows(list(sum, R.id.fragment_sum_overview)));
        assertEquals(Arrays.asList(
                "0|WX-DR1|Transparent door per row|3|$ 9.5|10%|$ 25.65",
                "1|WX-EN24|Surface enclosure 2 rows of 12 modules|1|$ 64|10%|$ 57.6",
                "2|WX-MB1P16|Miniature circuit breaker 1P C 16 A|3|$ 6.4|10%|$ 17.28",
                "3|WX-MB3P32|Miniature circuit breaker 3P C 32 A|1|$ 24.8|10%|$ 22.32",
                "Grand total|$ 122.85"), rows(list(sum, R.id.fragment_sum_total)));
    }

    @Test
    public void exportSendsTheThreeCsvFiles() throws Exception {
        QuotationActivity q = quotation();
        // Without external storage, the export shows a toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        q.findViewById(R.id.action_switch_boards_export).performClick();
        assertEquals(q.getString(R.string.send_email_message_no_sdcard), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The default locale writes decimal commas, yet the expected CSV keeps points such as 9.5
        // and 25.65.
        Locale.setDefault(Locale.GERMANY); // a decimal comma locale
        q.findViewById(R.id.action_switch_boards_export).performClick();
        StringBuilder csv = new StringBuilder(); // a board's categories come in its HashMap's order
        for (Object uri : exported().getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            String file = new String(Files.readAllBytes(new File(((Uri) uri).getPath()).toPath()), StandardCharsets.UTF_8);
            // Each file must end with the price-list and export-time line. Only the part before it
            // is kept, so the three files are compared in order as one string.
            assertTrue(file, file.matches("(?s).*\r\ncurrent price list: +export time:[0-9/: APM]+,,,,,,\r\n\\s*"));
            csv.append(file.substring(0, file.indexOf("current price list:")));
        }
        // Unlike the screens, the CSV lists SWB1's WX-MB1P16 before WX-EN24 and numbers the merged
        // BOM accordingly.
        assertEquals("BOM per Switchboard,,,,,,\r\n"
                + "SwitchBoard,Ref,Description,Quantity,List Price (USD),Discount,Net Price Sum (USD)\r\n"
                + "SWB1,WX-DR1,Transparent door per row,3,9.5,10%,25.65\r\n"
                + "SWB1,WX-MB1P16,Miniature circuit breaker 1P C 16 A,2,6.4,10%,11.52\r\n"
                + "SWB1,WX-EN24,Surface enclosure 2 rows of 12 modules,1,64,10%,57.6\r\n"
                + "SWB1 total,,,,,,94.77\r\n"
                + "SWB2,WX-MB1P16,Miniature circuit breaker 1P C 16 A,1,6.4,10%,5.76\r\n"
                + "SWB2,WX-MB3P32,Miniature circuit breaker 3P C 32 A,1,24.8,10%,22.32\r\n"
                + "SWB2 total,,,,,,28.08\r\n"
                + "Grand Total,,,,,,122.85\r\n"
                + "Total Project Overview,,,,,,\r\n"
                + "SwitchBoard,Width,Height,Depth,Door,Discount Coef,Net Price Sum (USD)\r\n"
                + "SWB1,600,300,235,Without,10%,94.77\r\n"
                + "SWB2,600,300,235,Without,10%,28.08\r\n"
                + "Grand Total,,,,,,122.85\r\n"
                + "Total project BOM,,,,,,\r\n"
                + "Item,Ref,Description,Quantity,List Price (USD),Discount,Net Price Sum (USD)\r\n"
                + "0,WX-DR1,Transparent door per row,3,9.5,10%,25.65\r\n"
                + "1,WX-MB1P16,Miniature circuit breaker 1P C 16 A,3,6.4,10%,17.28\r\n"
                + "2,WX-EN24,Surface enclosure 2 rows of 12 modules,1,64,10%,57.6\r\n"
                + "3,WX-MB3P32,Miniature circuit breaker 3P C 32 A,1,24.8,10%,22.32\r\n"
                + "Grand Total,,,,,,122.85\r\n", csv.toString());
    }

    @Test
    public void sumScreenSwitchesTabsExportsAndGoesBackByBoard() {
        QuotationActivity q = quotation();
        SumActivity sum = open(q, R.id.action_switch_boards_sum_total);

        ((RadioGroup) sum.findViewById(R.id.tabs)).check(R.id.tab_sum);
        AppHost.idleUntil(() -> true);
        assertEquals(PER_BOARD, rows(list(sum, R.id.fragment_sum)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sum.findViewById(R.id.action_switch_boards_export).performClick();
        // The export subject ends with the project's name.
        assertTrue(exported().getStringExtra(Intent.EXTRA_SUBJECT).endsWith("_Plant"));

        // By board finishes the sum screen and returns to the quotation screen already open,
        // without starting another activity.
        sum.findViewById(R.id.action_by_switch_board).performClick();
        assertTrue(sum.isFinishing());
        assertFalse(q.isFinishing());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
