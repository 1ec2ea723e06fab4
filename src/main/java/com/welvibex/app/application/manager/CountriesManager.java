package com.welvibex.app.application.manager;

import android.app.Application;

import com.welvibex.app.SchneiderConstants;
import com.welvibex.app.bean.Countries;
import com.welvibex.app.bean.Country;
import com.welvibex.core.application.BaseManager;
import com.welvibex.core.application.manager.PersistentContentManager;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CountriesManager extends BaseManager {

    private static final CountriesManager DEFAULT = new CountriesManager();

    private Countries mCountries;
    private Country mSelectedCountry;

    public static CountriesManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        // Restores the selection persisted by setSelectedCountry under the same key.
        mSelectedCountry = PersistentContentManager.getDefault().loadQuietly(SchneiderConstants.CONTENT_SELECTED_COUNTRY, Country.class);
    }

    public void setCountries(final Countries countries) {
        if (countries != null) {
            // Sorts the caller's list in place. A null country or name counts as "", so it sorts
            // first. The US collator gives the same order whatever the device locale.
            Collections.sort(countries, new Comparator<Country>() {
                final Collator mCollator = Collator.getInstance(Locale.US);

                @Override
                public int compare(Country lhs, Country rhs) {
                    final String lhsName = ((lhs != null) && (lhs.name != null)) ? lhs.name : "";
                    final String rhsName = ((rhs != null) && (rhs.name != null)) ? rhs.name : "";
                    return mCollator.compare(lhsName, rhsName);
                }
            });
        }

        mCountries = countries;
    }

    public Countries getCountries() {
        return mCountries;
    }

    public void setSelectedCountry(Country selectedCountry) {
        mSelectedCountry = selectedCountry;

        PersistentContentManager.getDefault().saveQuietly(SchneiderConstants.CONTENT_SELECTED_COUNTRY, selectedCountry);
    }

    public Country getSelectedCountry() {
        return mSelectedCountry;
    }

    /**
     * Null when no country is selected.
     */
    public String getSelectedCountryId() {
        return (mSelectedCountry != null) ? mSelectedCountry.id : null;
    }

}
