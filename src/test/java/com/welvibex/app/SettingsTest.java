/*
 * Tests the settings screen against the stub server: choosing a country with the alphabet seek
 * bar, resetting it, refused and accepted catalogue downloads, the discount field and the currency
 * list. openSettings clicks the menu item of the projects or quotation screen and follows into
 * SettingsActivity. dialog waits until a dialog fragment with the given tag is added, and clickRow
 * taps a dialog row by its first text, then waits for the dialog to go. Choices are read back from
 * the managers only after pause, because onPause is where the tests expect settings to be stored.
 */
package com.welvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.bean.Countries;
import com.welvibex.app.bean.Country;
import com.welvibex.app.bean.Currency;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.ui.activity.impl.ProjectsActivity;
import com.welvibex.app.ui.activity.impl.QuotationActivity;
import com.welvibex.app.ui.activity.impl.SettingsActivity;
import com.welvibex.app.ui.fragment.impl.EditCurrencyDialogFragment;
import com.welvibex.app.ui.fragment.impl.SelectCountryDialogFragment;
import com.welvibex.app.ui.fragment.impl.SelectCurrencyDialogFragment;
import com.welvibex.app.ui.fragment.impl.ValidateAccessKeyDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void useStubServer() throws Exception {
        AppHost.useStubServer();
    }

    private static SettingsActivity openSettings(Activity from) {
        // The menu item starts SettingsActivity, and follow turns the started intent into the
        // running activity.
        shadowOf(from).clickMenuItem(R.id.menu_settings);
        return AppHost.follow(from, SettingsActivity.class);
    }

    private static SettingsActivity openSettings() {
        return openSettings(AppHost.launch(null, ProjectsActivity.class));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Dialog fragments are added through a transaction, so the lookup waits until the tag
        // resolves.
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the list row of a dialog whose first text is the given one. */
    private static View clickRow(DialogFragment dialog, String text) {
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // Only the row's first child is compared, so rows are matched by their leading label.
            if (text.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                row.performClick();
                // Picking a row is expected to close the dialog; waiting for that keeps the next
                // step from finding the old one.
                AppHost.idleUntil(() -> !dialog.isAdded());
                return row;
            }
        }
        throw new AssertionError("No row " + text);
    }

    private static void selectCountry(SettingsActivity settings, String name) {
        click(settings, R.id.action_select_country);
        clickRow(dialog(settings, SelectCountryDialogFragment.TAG), name);
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view of the most recently shown dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pause(Activity activity) {
        // Runs onPause on the activity while it stays open.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    @Test
    public void selectCountryWithTheSeekBarKeepItOnPauseAndReset() {
        SettingsActivity settings = openSettings();
        // Australia, 30 countries, France, then Germany (32): the list has to scroll to it.
        Countries countries = new Countries();
        countries.addAll(CountriesManager.getDefault().getCountries());
        // Adds X10–X49: thirty "Belize" rows (10–39) that sort between Australia and France, and
        // ten "Zambia" rows, which puts Germany at position 32.
        for (int i = 10; i < 50; i++) {
            countries.add(new Country("X" + i, null, (i < 40 ? "Belize " : "Zambia ") + i, null));
        }
        CountriesManager.getDefault().setCountries(countries);

        click(settings, R.id.action_select_country);
        DialogFragment dialog = dialog(settings, SelectCountryDialogFragment.TAG);
        ViewGroup seekBar = dialog.getView().findViewById(R.id.seek_bar);
        // The bar has one child per letter starting at A, so child 6 is G. A tap inside it scrolls
        // to the first country starting with G.
        View g = seekBar.getChildAt('G' - 'A');
        // A height of zero would mean the bar was never laid out and the tap would miss it.
        assertTrue(g.getHeight() > 0);
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, g.getLeft() + 1, g.getTop() + 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, g.getLeft() + 1, g.getTop() + 1, 0));
        idle();
        RecyclerView list = dialog.getView().findViewById(R.id.list);
        assertEquals(32, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        // Countries with data are marked: Germany is, the United Kingdom after it is not.
        assertTrue(((Checkable) list.getChildAt(0)).isChecked());
        assertFalse(((Checkable) list.getChildAt(1)).isChecked());

        // The choice shows at once along with the download button, but it reaches CountriesManager
        // only on pause.
        clickRow(dialog, "Germany");
        assertEquals("Germany", text(settings, R.id.action_select_country));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.action_download_data).getVisibility());
        pause(settings);
        assertEquals("DE", CountriesManager.getDefault().getSelectedCountryId());

        // Reset clears both the shown choice and, after pause, the stored one.
        click(settings, R.id.action_reset_data);
        assertEquals("", text(settings, R.id.action_select_country));
        assertEquals(View.GONE, settings.findViewById(R.id.action_download_data).getVisibility());
        pause(settings);
        assertNull(CountriesManager.getDefault().getSelectedCountry());
    }

    @Test
    public void downloadIsRefusedForACountryWithoutDataAndForAWrongKey() {
        SettingsActivity settings = openSettings();
        selectCountry(settings, "France");
        // France has no data, so a message dialog appears instead of the key prompt.
        click(settings, R.id.action_download_data);
        assertEquals(settings.getString(R.string.settings_dialog_no_data_message), latestDialogMessage());

        selectCountry(settings, "Australia");
        click(settings, R.id.action_download_data);
        DialogFragment prompt = dialog(settings, ValidateAccessKeyDialogFragment.TAG);
        ((EditText) prompt.getView().findViewById(R.id.input)).setText("not the key");
        prompt.getView().findViewById(R.id.action_ok).performClick();
        idle();
        assertEquals(settings.getString(R.string.settings_dialog_validate_access_key_failed_message), latestDialogMessage());
        assertNull(QuotationManager.getDefault().loadInformation("AU"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.action_download_data).getVisibility());
    }

    /** Starts behind the key check: runs the callback SettingsActivity gave the dialog for an accepted key. */
    @Test
    public void downloadBehindTheCheckSavesTheCatalogueAndTheQuotationScreenReloadsIt() throws Exception {
        ProjectsActivity projects = AppHost.launch(null, ProjectsActivity.class);
        // The quotation screen needs a project to open. Settings is opened from its menu so that
        // the result is meant for it.
        ProjectsManager.getDefault().create("Board");
        QuotationActivity quotation = (QuotationActivity) AppHost.start(
                QuotationActivity.makeIntent(projects, ProjectsManager.getDefault().getProjects().get(0)));
        SettingsActivity settings = openSettings(quotation);
        selectCountry(settings, "Australia");
        click(settings, R.id.action_download_data);
        DialogFragment prompt = dialog(settings, ValidateAccessKeyDialogFragment.TAG);
        // The callback SettingsActivity passes to the prompt is a private field. It is read by
        // reflection and its success method is called once the prompt is dismissed, which skips
        // typing a key.
        Field callback = ValidateAccessKeyDialogFragment.class.getDeclaredField("mFragmentCallback");
        callback.setAccessible(true);
        prompt.dismiss();
        ((ValidateAccessKeyDialogFragment.FragmentCallback) callback.get(prompt)).onValidateAccessKeySuccess();

        // The download completes asynchronously; the update time becoming visible marks its end.
        // Then the success toast has shown, and the update button has replaced download.
        AppHost.idleUntil(() -> settings.findViewById(R.id.update_time).getVisibility() == View.VISIBLE);
        assertEquals(settings.getString(R.string.settings_message_download_data_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2016-06-30", text(settings, R.id.update_time));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.action_update_data).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.action_download_data).getVisibility());

        // Finishing and pausing settings stores the AU choice. RESULT_OK then makes the quotation
        // screen reload, and the wait ends once it holds AU.
        settings.finish();
        pause(settings);
        shadowOf(quotation).receiveResult(SettingsActivity.makeIntent(quotation), Activity.RESULT_OK, null);
        AppHost.idleUntil(() -> "AU".equals(QuotationManager.getDefault().getQuotation().id));
        Quotation au = QuotationManager.getDefault().getQuotation();
        assertEquals("AU", au.id);
        assertEquals(6.90, au.dictionary.get("WX-MB1P16").price, 1e-9);
    }

    @Test
    public void discountFrom0To100IsKeptAndUsedInPrices() {
        SettingsActivity settings = openSettings();
        EditText discount = settings.findViewById(R.id.discount);
        // 150 is outside 0–100 and is rejected, so the field keeps 15.
        discount.setText("15");
        discount.setText("150");
        assertEquals("15", discount.getText().toString());
        pause(settings);
        assertEquals(15, PricesManager.getDefault().getDiscount());
        // 15 % off 200 is 170, printed with the selected symbol.
        assertEquals("$ 170", PricesManager.getDefault().formatPriceWithSymbol(200, true));
    }

    @Test
    public void currenciesAreSeededSelectedCreatedEditedAndDeleted() {
        SettingsActivity settings = openSettings();
        // The seeded currency USD is selected, and the button shows its symbol.
        assertEquals("$", text(settings, R.id.action_select_currency));

        // Create opens the editor with an empty name; saving EUR with symbol E selects it.
        click(settings, R.id.action_create_currency);
        editCurrency(settings, "", "EUR", "E");
        assertEquals("E", text(settings, R.id.action_select_currency));
        // Edit opens the same editor filled with EUR; only the symbol changes.
        click(settings, R.id.action_edit_currency);
        editCurrency(settings, "EUR", "EUR", "\u20ac");
        assertEquals("\u20ac", text(settings, R.id.action_select_currency));

        click(settings, R.id.action_select_currency);
        clickRow(dialog(settings, SelectCurrencyDialogFragment.TAG), "USD");
        assertEquals("$", text(settings, R.id.action_select_currency));

        // Deleting USD selects the first remaining currency (the database may hold others).
        click(settings, R.id.action_delete_currency);
        // Deletion is read back only after pause; the shown symbol and the stored selection must
        // both be those of the first remaining currency.
        pause(settings);
        Currency first = PricesManager.getDefault().getCurrencies().get(0);
        assertEquals(first.symbol, text(settings, R.id.action_select_currency));
        assertEquals(first.name, PricesManager.getDefault().getSelectedCurrency().name);
        for (Currency currency : PricesManager.getDefault().getCurrencies()) {
            assertFalse("USD".equals(currency.name));
        }
    }

    /**
     * Checks that the editor opened with the expected name, types both fields, saves and waits for
     * the dialog to close.
     */
    private static void editCurrency(SettingsActivity settings, String name, String newName, String symbol) {
        DialogFragment dialog = dialog(settings, EditCurrencyDialogFragment.TAG);
        EditText nameField = dialog.getView().findViewById(R.id.name);
        assertEquals(name, nameField.getText().toString());
        nameField.setText(newName);
        ((EditText) dialog.getView().findViewById(R.id.symbol)).setText(symbol);
        dialog.getView().findViewById(R.id.action_save).performClick();
        AppHost.idleUntil(() -> !dialog.isAdded());
    }
}
