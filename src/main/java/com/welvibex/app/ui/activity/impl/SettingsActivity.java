/*
 * Lets the user pick a country, download or refresh that country's quotation data, set a
 * whole-number discount, and pick, create, edit or delete a currency. The chosen country and
 * currency are kept only as view tags on mSelectCountry and mSelectCurrency; onPause then writes
 * them, with the discount, to CountriesManager and PricesManager. A download first passes the
 * access-key dialog, then mDataRequestHolder sends a DataRequest behind a loading dialog. On
 * success, updateData refreshes the download and update buttons, and the current quotation is
 * marked dirty when its id matches. Dialog fragments report back through callbacks that lead into
 * onCountrySelected and onCurrencySelected.
 */
package com.welvibex.app.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvibex.app.R;
import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.bean.Country;
import com.welvibex.app.bean.Currency;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationInformation;
import com.welvibex.app.request.impl.DataRequest;
import com.welvibex.app.ui.activity.SchneiderBaseActivity;
import com.welvibex.app.ui.fragment.impl.EditCurrencyDialogFragment;
import com.welvibex.app.ui.fragment.impl.SelectCountryDialogFragment;
import com.welvibex.app.ui.fragment.impl.SelectCurrencyDialogFragment;
import com.welvibex.app.ui.fragment.impl.ValidateAccessKeyDialogFragment;
import com.welvibex.app.util.CommonUtils;
import com.welvibex.core.application.manager.RequestManager;
import com.welvibex.core.ui.widget.LoadingDialogHelper;
import com.welvibex.core.util.ParseUtils;
import com.welvibex.core.util.ViewUtils;

import java.util.List;

public class SettingsActivity extends SchneiderBaseActivity {

    /**
     * Its tag holds the selected Country, or null after a reset; click handlers and onPause read
     * the selection from here.
     */
    private TextView mSelectCountry;
    /**
     * Shown only when a country is selected but no stored information exists for it.
     */
    private View mDownloadData;
    /**
     * Shown only when stored information exists; it starts the same download flow as
     * mDownloadData.
     */
    private View mUpdateData;
    private TextView mUpdateTime;
    private EditText mDiscount;
    /**
     * Its tag holds the selected Currency, or null; delete, edit and onPause read it from here.
     */
    private TextView mSelectCurrency;

    public static Intent makeIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set to RESULT_OK at creation, so the caller gets it whenever this screen
        // finishes; no other code here changes it.
        setResult(RESULT_OK);
        setContentViewWithToolbar(R.layout.activity_settings);
        initComponent();
    }

    private void initComponent() {
        findViewById(R.id.action_reset_data).setOnClickListener(mOnClickListener);
        mDownloadData = findViewById(R.id.action_download_data);
        mDownloadData.setOnClickListener(mOnClickListener);
        mUpdateData = findViewById(R.id.action_update_data);
        mUpdateData.setOnClickListener(mOnClickListener);
        mUpdateTime = (TextView) findViewById(R.id.update_time);
        mSelectCountry = (TextView) findViewById(R.id.action_select_country);
        mSelectCountry.setOnClickListener(mOnClickListener);
        // Must stay after the lookups above, because onCountrySelected and updateData use
        // mSelectCountry, mDownloadData, mUpdateData and mUpdateTime.
        onCountrySelected(CountriesManager.getDefault().getSelectedCountry());
        mDiscount = (EditText) findViewById(R.id.discount);
        // The stored discount is written before the watcher is attached, so it is shown as stored
        // and never goes through the 0 to 100 check.
        mDiscount.setText(String.valueOf(PricesManager.getDefault().getDiscount()));
        mDiscount.addTextChangedListener(mDiscountTextWatcher);
        findViewById(R.id.action_delete_currency).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_edit_currency).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_create_currency).setOnClickListener(mOnClickListener);
        mSelectCurrency = (TextView) findViewById(R.id.action_select_currency);
        mSelectCurrency.setOnClickListener(mOnClickListener);
        // Must stay after mSelectCurrency is assigned, since onCurrencySelected writes to it.
        onCurrencySelected(PricesManager.getDefault().getSelectedCurrency());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending download; the holder's onCancel also dismisses the loading dialog.
        mDataRequestHolder.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores whatever the tag holds, which may be null after a reset.
        CountriesManager.getDefault().setSelectedCountry((Country) mSelectCountry.getTag());
        final PricesManager pricesManager = PricesManager.getDefault();
        // A value that can't be parsed falls back to -1, and the stored discount is then left
        // unchanged.
        final int discount = ParseUtils.parseInt(mDiscount.getText().toString(), -1);
        if (discount != -1) {
            pricesManager.setDiscount(discount);
        }
        pricesManager.setSelectedCurrency((Currency) mSelectCurrency.getTag());
    }

    /**
     * Clears the on-screen selection and hides both data buttons; CountriesManager only sees the
     * null when onPause stores the tag.
     */
    void onResetDataClick() {
        onCountrySelected(null);
    }

    /**
     * Nothing happens for a null country. A country with null or empty data gets a no-data
     * message. Otherwise the access-key dialog checks country.key, and only a success leads to the
     * download.
     */
    void onDownloadDataClick(final Country country) {
        if (country != null) {
            if (country.data == null || country.data.length() == 0) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.settings_dialog_no_data_message)
                        .setPositiveButton(R.string.common_ok, null)
                        .show();
            } else {
                new ValidateAccessKeyDialogFragment()
                        .setKey(country.key)
                        .setCallback(new ValidateAccessKeyDialogFragment.FragmentCallback() {

                            @Override
                            public void onValidateAccessKeySuccess() {
                                SettingsActivity.this.onValidateAccessKeySuccess(country);
                            }

                            @Override
                            public void onValidateAccessKeyFailed() {
                                new AlertDialog.Builder(SettingsActivity.this)
                                        .setMessage(R.string.settings_dialog_validate_access_key_failed_message)
                                        .setPositiveButton(R.string.common_ok, null)
                                        .show();
                            }

                        })
                        .show(getSupportFragmentManager());
            }
        }
    }

    void onSelectCountryClick() {
        new SelectCountryDialogFragment()
                .setCallback(new SelectCountryDialogFragment.FragmentCallback() {

                    @Override
                    public void onCountrySelected(Country country) {
                        SettingsActivity.this.onCountrySelected(country);
                    }

                })
                .show(getSupportFragmentManager());
    }

    void onSelectCurrencyClick() {
        new SelectCurrencyDialogFragment()
                .setCallback(new SelectCurrencyDialogFragment.FragmentCallback() {

                    @Override
                    public void onCurrencyClick(Currency currency) {
                        SettingsActivity.this.onCurrencySelected(currency);
                    }

                })
                .show(getSupportFragmentManager());
    }

    /**
     * Removes the currency by name, then selects the first entry that getCurrencies returns, or
     * null when it returns null or an empty list.
     */
    void onDeleteCurrencyClick(Currency currency) {
        if (currency != null) {
            final PricesManager pricesManager = PricesManager.getDefault();
            pricesManager.delete(currency.name);
            List<Currency> currencies = pricesManager.getCurrencies();
            currency = currencies != null && !currencies.isEmpty() ? currencies.get(0) : null;
            onCurrencySelected(currency);
        }
    }

    /**
     * Called with null from the create button and with the selected currency from the edit button;
     * the fragment's callback then selects whichever currency it reports.
     */
    void onEditCurrencyClick(Currency currency) {
        new EditCurrencyDialogFragment()
                .setCurrency(currency)
                .setCallback(new EditCurrencyDialogFragment.FragmentCallback() {

                    @Override
                    public void onCurrencySelected(Currency currency) {
                        SettingsActivity.this.onCurrencySelected(currency);
                    }

                })
                .show(getSupportFragmentManager());
    }

    /**
     * A null country clears the label and, through updateData, hides the download, update and time
     * views.
     */
    void onCountrySelected(Country country) {
        mSelectCountry.setTag(country);
        updateData(country);
        if (country != null) {
            mSelectCountry.setText(country.name);
        } else {
            mSelectCountry.setText(null);
        }
    }

    void onCurrencySelected(Currency currency) {
        mSelectCurrency.setTag(currency);
        if (currency != null) {
            mSelectCurrency.setText(currency.symbol);
        } else {
            mSelectCurrency.setText(null);
        }
    }

    /**
     * The country's id and data go into DataParams; params.id comes back later to
     * onDownloadDataSuccess.
     */
    void onValidateAccessKeySuccess(Country country) {
        if (country != null) {
            mDataRequestHolder.execute(new DataRequest.DataParams(country.id, country.data));
        }
    }

    /**
     * Refreshes the buttons for the country now in the tag, so the update button and time appear
     * once information is stored. The loaded quotation is flagged dirty only when
     * CommonUtils.isSame matches its id with the downloaded id.
     */
    void onDownloadDataSuccess(String id) {
        Toast.makeText(this, R.string.settings_message_download_data_success, Toast.LENGTH_SHORT).show();
        updateData((Country) mSelectCountry.getTag());
        final Quotation quotation = QuotationManager.getDefault().getQuotation();
        if (quotation != null && CommonUtils.isSame(quotation.id, id)) {
            quotation.dirty = true;
        }
    }

    void onDownloadDataFailed() {
        Toast.makeText(this, R.string.settings_message_download_data_failed, Toast.LENGTH_SHORT).show();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_select_country:
                    onSelectCountryClick();
                    break;
                case R.id.action_reset_data:
                    onResetDataClick();
                    break;
                case R.id.action_download_data:
                case R.id.action_update_data:
                    // Both the download and the update button use the tagged country, so they run
                    // the same flow.
                    onDownloadDataClick((Country) mSelectCountry.getTag());
                    break;
                case R.id.action_select_currency:
                    onSelectCurrencyClick();
                    break;
                case R.id.action_delete_currency:
                    onDeleteCurrencyClick((Currency) mSelectCurrency.getTag());
                    break;
                case R.id.action_edit_currency:
                    onEditCurrencyClick((Currency) mSelectCurrency.getTag());
                    break;
                case R.id.action_create_currency:
                    onEditCurrencyClick(null);
                    break;
            }
        }

    };

    // Keeps the discount a whole number from 0 to 100; invalid input restores the previous text.
    private final TextWatcher mDiscountTextWatcher = new TextWatcher() {

        // replace() edits the Editable, and that fires these callbacks again; while this flag is
        // set, the nested calls neither overwrite mText nor validate again.
        private boolean mProgressingReplace;
        // Text from before the latest edit, used to roll back input that is out of range.
        private String mText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!mProgressingReplace) {
                mText = s.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!mProgressingReplace) {
                // Emptying the field turns it into "0", so the field always holds a number.
                if (s.length() == 0) {
                    replace(s, "0");
                } else {
                    final String text = s.toString();
                    // For example, "007" that parses to 7 becomes "7"; "150" fails the range check
                    // and the previous text is put back, and so does any text that yields the -1
                    // fallback.
                    final int number = ParseUtils.parseInt(text, -1);
                    if (number >= 0 && number <= 100) {
                        String newText = String.valueOf(number);
                        if (!text.equals(newText)) {
                            replace(s, newText);
                        }
                    } else {
                        replace(s, mText);
                    }
                }
            }
        }

        // A null text becomes empty, and the finally block clears the guard even if the replace
        // throws.
        private void replace(Editable s, String text) {
            mProgressingReplace = true;
            try {
                s.replace(0, s.length(), text == null ? "" : text);
            } finally {
                mProgressingReplace = false;
            }
        }

    };

    /**
     * Information is loaded only for a non-null country. The time view is shown only when
     * information has a non-null updateTime, and its text is set only when information exists.
     */
    private void updateData(Country country) {
        final QuotationInformation information = country != null ? QuotationManager.getDefault().loadInformation(country.id) : null;
        ViewUtils.setVisible(mDownloadData, country != null && information == null);
        ViewUtils.setVisible(mUpdateData, information != null);
        ViewUtils.setVisible(mUpdateTime, information != null && information.updateTime != null);
        if (information != null) {
            ViewUtils.setText(mUpdateTime, information.updateTime);
        }
    }

    /**
     * Each request shows the loading dialog before it is built; both listeners and onCancel
     * dismiss it, so it never stays open after the request ends.
     */
    private final RequestManager.RequestHolder<DataRequest.DataParams> mDataRequestHolder = new RequestManager.RequestHolder<DataRequest.DataParams>() {

        private final LoadingDialogHelper mLoadingDialogHelper = new LoadingDialogHelper();

        @Override
        protected Request<?> newRequest(final DataRequest.DataParams params) {
            mLoadingDialogHelper.show(SettingsActivity.this, R.layout.app_loading_dialog, null);
            return new DataRequest(
                    params,
                    new Response.Listener<QuotationInformation>() {

                        @Override
                        public void onResponse(QuotationInformation information) {
                            mLoadingDialogHelper.dismiss();
                            // params.id is passed on so the success handler can match it with the
                            // loaded quotation.
                            SettingsActivity.this.onDownloadDataSuccess(params.id);
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mLoadingDialogHelper.dismiss();
                            SettingsActivity.this.onDownloadDataFailed();
                        }

                    });
        }

        @Override
        protected void onCancel() {
            mLoadingDialogHelper.dismiss();
        }

    };

}
