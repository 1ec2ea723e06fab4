/*
 * Singleton holding the price settings: a discount percentage kept in the prices shared
 * preferences, the currency list read from the currencies database, and the selected currency kept
 * in persistent content. The currency list is cached and read again only after the database helper
 * reports a change, which sets the dirty flag. Prices can be discounted and turned into short
 * strings with the selected symbol and a K or M suffix.
 */
package com.welvibex.app.application.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.welvibex.app.SchneiderConstants;
import com.welvibex.app.bean.Currency;
import com.welvibex.app.database.SchneiderBaseDatabaseHelper;
import com.welvibex.app.database.impl.CurrenciesDatabaseHelper;
import com.welvibex.core.application.BaseManager;
import com.welvibex.core.application.manager.PersistentContentManager;

import java.text.DecimalFormat;
import java.util.List;

public class PricesManager extends BaseManager {

    private static final String KEY_CURRENCY_VERSION = "currency_version";
    private static final String KEY_DISCOUNT = "discount";

    private static final PricesManager DEFAULT = new PricesManager();

    private SharedPreferences mPreferences;
    private CurrenciesDatabaseHelper mDatabaseHelper;

    /**
     * Set to true in onCreate and on every database change, so the next getCurrencies call queries
     * the database.
     */
    private boolean mDirty;
    private List<Currency> mCurrencies;

    private int mDiscount;
    private String mDiscountString;

    private Currency mSelectedCurrency;

    /**
     * Cleared and refilled on every formatPriceWithSymbol call.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.5 prints as "1.5" and 2.0 as "2".
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("#.##");

    private final SchneiderBaseDatabaseHelper.OnDatabaseChangedListener mOnDatabaseChangedListener = new SchneiderBaseDatabaseHelper.OnDatabaseChangedListener() {

        @Override
        public void onDatabaseChanged(SchneiderBaseDatabaseHelper helper) {
            mDirty = true;
        }

    };

    public static PricesManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        mDirty = true;

        mPreferences = application.getSharedPreferences(SchneiderConstants.PREFERENCES_PRICES, Context.MODE_PRIVATE);

        mDatabaseHelper = CurrenciesDatabaseHelper.getInstance(application);
        mDatabaseHelper.registerOnDatabaseChangedListener(mOnDatabaseChangedListener);

        // Order matters here: the preferences and helper must be assigned first, because
        // setDiscount writes to preferences and initCurrency reads the database version.
        initDiscount();
        initCurrency();
    }

    private void initDiscount() {
        setDiscount(mPreferences.getInt(KEY_DISCOUNT, 0));
    }

    /**
     * Only runs when no currency was saved and the recorded version (0 by default) differs from
     * the database version. USD with "$" is then inserted and selected. The version is stored only
     * after a successful insert, so a failed insert is retried on the next launch.
     */
    private void initCurrency() {
        mSelectedCurrency = PersistentContentManager.getDefault().loadQuietly(SchneiderConstants.CONTENT_SELECTED_CURRENCY, Currency.class);
        if (mSelectedCurrency == null) {
            final int databaseVersion = mDatabaseHelper.getDatabaseVersion();
            if (mPreferences.getInt(KEY_CURRENCY_VERSION, 0) != databaseVersion) {
                Currency currency = new Currency("USD", "$");

                if (createOrUpdate(currency.name, currency.symbol)) {
                    setSelectedCurrency(currency);

                    mPreferences.edit().putInt(KEY_CURRENCY_VERSION, databaseVersion).apply();
                }
            }
        }
    }

    public double getPrice(double price, boolean discount) {
        // With a discount of 15, a price of 200 becomes 200 × 85 / 100 = 170.
        return discount ? (price * ((100. - mDiscount) / 100.)) : price;
    }

    public String formatPriceWithSymbol(double price, boolean discount) {
        final StringBuilder stringBuilder = mStringBuilder;
        stringBuilder.setLength(0);

        if ((mSelectedCurrency != null) && (mSelectedCurrency.symbol != null)) {
            stringBuilder.append(mSelectedCurrency.symbol);
            stringBuilder.append(' ');
        }

        final double priceDouble = getPrice(price, discount);

        // The thresholds are strict. 1000 prints as "1000" and 1500 as "1.5K". 2,345,678 becomes
        // "2.35M", and exactly 1,000,000 becomes "1000K". With symbol "$" the result reads "$
        // 1.5K".
        if (priceDouble > 1000000.) {
            stringBuilder.append(mDecimalFormat.format(priceDouble / 1000000.));
            stringBuilder.append('M');
        } else if (priceDouble > 1000.) {
            stringBuilder.append(mDecimalFormat.format(priceDouble / 1000.));
            stringBuilder.append('K');
        } else {
            stringBuilder.append(mDecimalFormat.format(priceDouble));
        }

        return stringBuilder.toString();
    }

    public int getDiscount() {
        return mDiscount;
    }

    public String getDiscountString() {
        return mDiscountString;
    }

    public void setDiscount(int discount) {
        // Clamped to 0–100, so 150 becomes 100 and -5 becomes 0. A discount of 15 is shown as
        // "15%".
        mDiscount = Math.max(Math.min(discount, 100), 0);
        mDiscountString = String.valueOf(mDiscount) + '%';

        // Written back with apply on every call, including the one made while loading at startup.
        mPreferences.edit().putInt(KEY_DISCOUNT, mDiscount).apply();
    }

    public List<Currency> getCurrencies() {
        if (mDirty) {
            mDirty = false;

            // The same list instance is returned to every caller until the next database change.
            mCurrencies = mDatabaseHelper.query();
        }

        return mCurrencies;
    }

    public boolean createOrUpdate(String currency, String symbol) {
        // Delegates to the helper's insert and returns its success flag.
        return mDatabaseHelper.insert(currency, symbol);
    }

    public boolean delete(String id) {
        return mDatabaseHelper.delete(id);
    }

    public void setSelectedCurrency(Currency selectedCurrency) {
        mSelectedCurrency = selectedCurrency;

        // Saved right away under the selected-currency key, even when the value is null.
        PersistentContentManager.getDefault().saveQuietly(SchneiderConstants.CONTENT_SELECTED_CURRENCY, selectedCurrency);
    }

    public Currency getSelectedCurrency() {
        return mSelectedCurrency;
    }

}
