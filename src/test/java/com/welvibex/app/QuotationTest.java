/*
 * Drives a project's quotation screen through its views under Robolectric, checking catalogue
 * browsing, board contents, module counts, prices, board menus and dialogs, the panels and saving.
 * Each test starts from openProject, which opens the projects screen with no server, makes sure
 * "Site A" exists and follows its browse button into mActivity. The catalogue list lives in
 * fragment QUOTATION and the selected board's list lives in BOARD. The row, list and text helpers
 * find views by title after a forced layout pass, and most helpers idle the main looper first so
 * that clicks and dialogs have taken effect before anything is read.
 */
package com.welvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.bean.Country;
import com.welvibex.app.bean.Currency;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.ui.activity.impl.ProjectsActivity;
import com.welvibex.app.ui.activity.impl.QuotationActivity;
import com.welvibex.app.ui.fragment.impl.CalculateDialogFragment;
import com.welvibex.app.ui.fragment.impl.CopySwitchBoardDialogFragment;
import com.welvibex.app.ui.fragment.impl.CreateSwitchBoardDialogFragment;
import com.welvibex.app.ui.fragment.impl.EditSwitchBoardsDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

/** The quotation screen and its switch boards, opened from a project as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h1600dp")
public class QuotationTest {
    /**
     * Ids of the two fragments whose lists the tests read: the catalogue tree and the contents of
     * the checked switch board.
     */
    private static final int QUOTATION = R.id.fragment_quotation, BOARD = R.id.fragment_switch_board;
    /**
     * Title of the catalogue row used by most tests; it shows 24 modules and its BOM lists two
     * WX-DR1 doors, which together make the $ 83 seen below (64 + 2 × 9.50).
     */
    private static final String ENCLOSURE = "Enclosure 2 rows 24 modules";

    /**
     * mProjects hosts the project list, and mActivity is replaced each time browse follows into a
     * new quotation screen.
     */
    private ProjectsActivity mProjects;
    private QuotationActivity mActivity;

    @Before
    public void openProject() {
        AppHost.useNoServer();
        mProjects = AppHost.launch(null, ProjectsActivity.class);
        // The project is created only when none exists, so openProject can run twice in one test
        // and reopen the same project instead of adding a second one.
        if (ProjectsManager.getDefault().getProjects() == null) ProjectsManager.getDefault().create("Site A");
        browse();
    }

    private void browse() {
        // The project's row is found by its title, and its browse button starts the quotation
        // screen that follow then picks up.
        row(mProjects.findViewById(R.id.list), "Site A").findViewById(R.id.action_browse).performClick();
        mActivity = AppHost.follow(mProjects, QuotationActivity.class);
    }

    @Test
    public void browsesTheCatalogueTreeAndADevicesBom() {
        // Two rows of tabs pick the board family and the branch of the catalogue; with no row
        // expanded, the tree shows a single root row.
        assertTabs(R.id.quotation_tabs_1, "Wall-Mounted Boards", "Floor-Standing Boards");
        assertTabs(R.id.quotation_tabs_2, "Enclosure", "Functional Unit", "Power Distribution", "Catalogue References");
        assertEquals(1, list(QUOTATION).getChildCount());

        // After expanding, the enclosure row shows its 24 modules. A click selects it, and its
        // info button opens its BOM underneath, where WX-DR1 has quantity 2.
        click(R.id.action_expand);
        assertEquals("24", text(row(QUOTATION, ENCLOSURE), R.id.module));
        row(QUOTATION, ENCLOSURE).performClick();
        row(QUOTATION, ENCLOSURE).findViewById(R.id.action_info).performClick();
        assertEquals("2", text(row(QUOTATION, "WX-DR1"), R.id.quantity));
        // A second press on info closes the BOM and leaves three rows; collapsing then folds the
        // tree back to one row.
        row(QUOTATION, ENCLOSURE).findViewById(R.id.action_info).performClick();
        assertEquals(3, list(QUOTATION).getChildCount());
        click(R.id.action_expand);
        assertEquals(1, list(QUOTATION).getChildCount());

        // The second tab of the first row switches to floor-standing boards, whose tree holds the
        // 96-module cubicle.
        tabs(R.id.quotation_tabs_1).getChildAt(1).performClick();
        click(R.id.action_expand);
        row(QUOTATION, "Cubicle 8 rows 96 modules");
    }

    @Test
    public void addsDevicesAndQuantitiesWithRemainingModulesAndPrice() {
        // The board holds only the enclosure, so all 24 modules remain and the price is 64 + 2 ×
        // 9.50 = 83.
        addDevice(0, ENCLOSURE);
        TextView remaining = mActivity.findViewById(R.id.switch_board_remaining);
        assertTrue(remaining().contains("24"));
        assertEquals("$ 83", price());

        selectTab(1);
        // The calculate keypad adds 10 breakers at once: 10 × 3 modules = 30 exceeds 24 by 6,
        // which disables the remaining view, and the price becomes 83 + 10 × 24.80 = 331.
        row(QUOTATION, "MCB 3P C32").performClick();
        row(QUOTATION, "MCB 3P C32").findViewById(R.id.action_calculate).performClick();
        keypad(QUOTATION, "10");
        assertFalse(remaining.isEnabled());
        assertTrue(remaining().contains("6 over"));
        assertEquals("$ 331", price());

        // Tapping a board row's quantity replaces it: delete both digits of 10, type 2.
        row(BOARD, "MCB 3P C32").findViewById(R.id.quantity).performClick();
        // "<<2" presses delete twice, then 2, and then keypad adds; 2 × 3 = 6 modules leave 18
        // free.
        keypad(BOARD, "<<2");
        assertTrue(remaining.isEnabled());
        assertTrue(remaining().contains("18"));
        assertEquals("6", text(row(BOARD, "MCB 3P C32"), R.id.module));

        // Power distribution counts against the enclosure too; the price takes the discount.
        PricesManager.getDefault().setDiscount(10);
        // The main switch takes 4 more modules (18 → 14). 145.44 is 90 % of 161.60, that is 83 + 2
        // × 24.80 plus a list price of 29 for the switch.
        addDevice(2, "Main switch 4P 63A");
        assertTrue(remaining().contains("14"));
        assertEquals("$ 145.44", price());
        PricesManager.getDefault().setDiscount(0);

        // On the references tab a code is added as it is, and the board row shows the catalogue
        // description instead of the code.
        selectTab(3);
        row(QUOTATION, "WX-DR1").findViewById(R.id.action_add).performClick();
        assertEquals("Transparent door per row", text(row(BOARD, "WX-DR1"), R.id.name));
    }

    @Test
    public void comingBackFromSettingsLoadsTheDownloadedCatalogueAndTheNewPriceFormat() throws Exception {
        // A breaker alone at list price, before any other country or discount is chosen.
        addDevice(1, "MCB 1P C16");
        assertEquals("$ 6.4", price());
        // Settings is started for a result; its intent is kept so that the same result can be
        // delivered to this screen later.
        shadowOf(mActivity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // What the settings screen does: download the country's data, select it, set discount and currency.
        QuotationManager.getDefault().saveData("AU", new String(Files.readAllBytes(Paths.get("stubs/data/catalogues/quotation_au.xml")), "UTF-8"));
        for (Country country : CountriesManager.getDefault().getCountries()) {
            if (country.id.equals("AU")) CountriesManager.getDefault().setSelectedCountry(country);
        }
        PricesManager.getDefault().setDiscount(50);
        PricesManager.getDefault().setSelectedCurrency(new Currency("EUR", "\u20ac"));
        // RESULT_OK makes the quotation screen reload, and the wait ends once the loaded
        // quotation's id is AU.
        shadowOf(mActivity).receiveResult(settings, Activity.RESULT_OK, null);
        AppHost.idleUntil(() -> "AU".equals(QuotationManager.getDefault().getQuotation().id));
        // The breaker's AU price of 6.90 at 50 % off gives 3.45, now shown with the euro symbol.
        assertEquals("\u20ac 3.45", price());

        addDevice(0, ENCLOSURE);
        // The enclosure adds 41.50 at AU prices less 50 %, so 3.45 + 41.50 = 44.95.
        assertEquals("\u20ac 44.95", price());
        // Rows are grouped by category in the catalogue's order, not in the order they were added.
        assertEquals("Enclosure", text(list(BOARD).getChildAt(0), R.id.title));
    }

    @Test
    public void boardRowMenuShowsTheBomCopiesMergingIntoACategoryAndDeletes() {
        addDevice(0, ENCLOSURE);
        // The info item of a board row's long-press menu opens that row's BOM in the board list.
        menu(row(BOARD, ENCLOSURE), R.id.menu_switch_board_info);
        row(BOARD, "WX-DR1");

        // After copying the enclosure to SWB2, the screen switches to SWB2 and the total covers
        // both boards: 2 × 83 = 166.
        menu(row(BOARD, ENCLOSURE), R.id.menu_switch_board_copy);
        copyTo("SWB2");
        assertEquals("SWB2", checkedBoard().name);
        assertEquals("$ 166", price());

        // Back on SWB1, copying the whole Enclosure category to SWB2 merges into the enclosure
        // already there. The total becomes 3 × 83 = 249, and opening the category shows quantity
        // 2.
        tabs(R.id.switch_board_tabs).getChildAt(0).performClick();
        menu(row(BOARD, "Enclosure"), R.id.menu_switch_board_copy);
        copyTo("SWB2");
        assertEquals("SWB2", checkedBoard().name);
        assertEquals("$ 249", price());
        row(BOARD, "Enclosure").performClick();
        assertEquals("2", text(row(BOARD, ENCLOSURE), R.id.quantity));

        // Delete asks for confirmation first. Confirming empties SWB2, so only SWB1's 83 remains.
        menu(row(BOARD, ENCLOSURE), R.id.menu_switch_board_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, list(BOARD).getChildCount());
        assertEquals("$ 83", price());
    }

    @Test
    public void switchBoardsAreAddedCopiedEmptiedDeletedAndEdited() {
        addDevice(0, ENCLOSURE);
        // The create dialog proposes the next free name, SWB2; OK adds that board and checks its
        // tab.
        click(R.id.action_switch_boards_add);
        View create = dialog(CreateSwitchBoardDialogFragment.TAG);
        assertEquals("SWB2", text(create, R.id.input));
        create.findViewById(R.id.action_ok).performClick();
        idle();
        assertEquals("SWB2", checkedBoard().name);

        // The first tab is SWB1, and its long-press menu acts on the whole board.
        View first = tabs(R.id.switch_board_tabs).getChildAt(0);
        menu(first, R.id.menu_switch_board_copy);
        copyTo("SWB2");
        assertEquals("$ 166", price());
        // SWB2 is on screen and lists the copy at once.
        row(BOARD, "Enclosure");
        // SWB2's copied enclosure holds nothing else, so its 24 modules are all free.
        assertTrue(remaining().contains("24"));
        // Emptying SWB1 removes its 83 from the total; deleting it then leaves a single tab.
        menu(first, R.id.menu_switch_board_empty);
        assertEquals("$ 83", price());
        menu(first, R.id.menu_switch_board_delete);
        assertEquals(1, tabs(R.id.switch_board_tabs).getChildCount());
        // The last board's menu offers copy and empty only.
        assertEquals(2, popup(tabs(R.id.switch_board_tabs).getChildAt(0)).getAdapter().getCount());

        // The added board is SWB3. In the edit dialog, SWB2 is renamed and the action button on
        // SWB3 removes it; nothing changes until save.
        click(R.id.action_switch_boards_add);
        dialog(CreateSwitchBoardDialogFragment.TAG).findViewById(R.id.action_ok).performClick();
        click(R.id.action_switch_boards_edit);
        View edit = dialog(EditSwitchBoardsDialogFragment.TAG);
        ((EditText) row(edit, "SWB2").findViewById(R.id.input)).setText("Main");
        row(edit, "SWB3").findViewById(R.id.action).performClick();
        edit.findViewById(R.id.action_save).performClick();
        idle();
        assertTabs(R.id.switch_board_tabs, "Main");
    }

    @Test
    public void deletingEveryBoardLeavesANewOne() {
        click(R.id.action_switch_boards_edit);
        View edit = dialog(EditSwitchBoardsDialogFragment.TAG);
        // Removing the only board and saving leaves a fresh board named SWB1 whose id is 2, not
        // the id of the one that was removed.
        row(edit, "SWB1").findViewById(R.id.action).performClick();
        edit.findViewById(R.id.action_save).performClick();
        idle();
        assertTabs(R.id.switch_board_tabs, "SWB1");
        assertEquals(2, checkedBoard().id);
    }

    @Test
    public void panelsHideAndFullscreenAndBackLeavesThemFirst() {
        View quotation = mActivity.findViewById(R.id.quotation_panel);
        View boards = mActivity.findViewById(R.id.switch_boards_panel);
        // Hiding the quotation panel while the boards panel is hidden brings the quotation back
        // first. Only a second press hides the boards.
        click(R.id.action_hide_quotation);
        assertEquals(View.GONE, quotation.getVisibility());
        click(R.id.action_hide_switch_boards);
        assertEquals(View.VISIBLE, quotation.getVisibility());
        click(R.id.action_hide_switch_boards);
        assertEquals(View.GONE, boards.getVisibility());
        click(R.id.action_fullscreen);
        assertTrue(mActivity.findViewById(R.id.action_fullscreen).isSelected());

        // Back undoes one state at a time: fullscreen first, then the hidden boards panel. Only
        // the third press finishes the activity.
        mActivity.onBackPressed();
        assertFalse(mActivity.findViewById(R.id.action_fullscreen).isSelected());
        mActivity.onBackPressed();
        assertEquals(View.VISIBLE, boards.getVisibility());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void boardsAreSavedOnPauseAndComeBackWithTheProject() throws Exception {
        // The project's update time before any change. The 5 ms sleep lets the save on pause stamp
        // a strictly later time.
        Date created = ProjectsManager.getDefault().getProjects().get(0).update;
        Thread.sleep(5);
        addDevice(1, "MCB 1P C16");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mActivity);
        assertTrue(ProjectsManager.getDefault().getProjects().get(0).update.after(created));

        // Reopening launches the projects screen and browses again. The breaker comes back with
        // its price, and without an enclosure its one module is over.
        openProject();
        assertEquals("$ 6.4", price());
        assertTrue(remaining().contains("1 over"));
        assertEquals("1", text(row(BOARD, "MCB 1P C16"), R.id.quantity));
    }

    /**
     * selectTab leaves the tree expanded, so the device's row exists before its add button is
     * pressed.
     */
    private void addDevice(int tab, String device) {
        selectTab(tab);
        row(QUOTATION, device).findViewById(R.id.action_add).performClick();
    }

    /** Picks a tab of the second row and expands its list. */
    private void selectTab(int index) {
        tabs(R.id.quotation_tabs_2).getChildAt(index).performClick();
        // If the list is already expanded, this click collapses it, so the next click always
        // leaves the new tab's tree freshly expanded.
        if (mActivity.findViewById(R.id.action_expand).isSelected()) click(R.id.action_expand);
        click(R.id.action_expand);
    }

    private void keypad(int host, String keys) {
        // The keypad is a child fragment of the host fragment (QUOTATION or BOARD), looked up by
        // tag after idling so that it has been added.
        idle();
        View pad = ((Fragment) fragment(host).getChildFragmentManager().findFragmentByTag(CalculateDialogFragment.TAG)).getView();
        for (char key : keys.toCharArray()) {
            // Each character maps to a button id by name: '<' means delete and any other character
            // means that digit, so "<<2" gives delete, delete, action_calculate_2.
            String id = key == '<' ? "action_calculate_delete" : "action_calculate_" + key;
            pad.findViewById(mActivity.getResources().getIdentifier(id, "id", mActivity.getPackageName())).performClick();
        }
        // The add button commits the typed quantity.
        pad.findViewById(R.id.action_calculate_add).performClick();
    }

    private void copyTo(String board) {
        // Each row of the copy dialog names a target board, and its action button performs the
        // copy.
        row(dialog(CopySwitchBoardDialogFragment.TAG), board).findViewById(R.id.action).performClick();
    }

    /** Long-presses the anchor and picks the item of the popup menu that shows up. */
    private static void menu(View anchor, int item) {
        ListView popup = popup(anchor);
        // Items are matched by MenuItem id rather than by position, because the menu's items vary,
        // as with the last board. A missing id fails the test.
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (((MenuItem) popup.getAdapter().getItem(i)).getItemId() == item) {
                popup.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("No menu item " + item);
    }

    private static ListView popup(View anchor) {
        // The popup opens in a window of its own; after idling it is the last root registered with
        // WindowManagerGlobal, and its ListView holds the menu items.
        anchor.performLongClick();
        idle();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        return find(WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]), ListView.class);
    }

    private SwitchBoard checkedBoard() {
        RadioGroup group = tabs(R.id.switch_board_tabs);
        // Each board tab carries its SwitchBoard as tag, so the checked radio button yields the
        // selected board.
        return (SwitchBoard) group.findViewById(group.getCheckedRadioButtonId()).getTag();
    }

    private View dialog(String tag) {
        idle();
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private String price() {
        idle();
        // Idling first makes the total reflect the last click.
        return text(mActivity.findViewById(R.id.switch_boards_price));
    }

    private String remaining() {
        return text(mActivity.findViewById(R.id.switch_board_remaining));
    }

    private RadioGroup tabs(int id) {
        idle();
        return mActivity.findViewById(id);
    }

    private void assertTabs(int id, String... titles) {
        RadioGroup group = tabs(id);
        assertEquals(titles.length, group.getChildCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(group.getChildAt(i)));
    }

    private Fragment fragment(int id) {
        return mActivity.getSupportFragmentManager().findFragmentById(id);
    }

    private ViewGroup list(int fragment) {
        // The fragment's first RecyclerView after a layout pass, so its child count matches the
        // rows shown.
        return find(layout(fragment(fragment).getView()), RecyclerView.class);
    }

    private View row(int fragment, String title) {
        return row(fragment(fragment).getView(), title);
    }

    /** The row of the list under root whose title, input or name reads title, after a layout pass. */
    private static View row(View root, String title) {
        // Rows name themselves with different views (title in the catalogue and board lists, input
        // in the edit dialog, name in others), so all three are tried and the first row that
        // matches wins.
        ViewGroup list = find(layout(root), RecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.title, R.id.input, R.id.name}) {
                if (row.findViewById(id) != null && title.equals(text(row, id))) return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    private static View layout(View root) {
        idle();
        // Measures and lays out the whole window at exactly 1800 × 1800 px, so that the
        // RecyclerView has bound views for rows added since its last pass; root is returned for
        // chaining.
        int width = View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY);
        root.getRootView().measure(width, width);
        root.getRootView().layout(0, 0, 1800, 1800);
        return root;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself first and returns null when nothing under
        // it matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, such as posted clicks, fragment
        // transactions and list updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
