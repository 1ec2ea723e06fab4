/*
 * Holds the launch screen until three steps are marked through StepsMarker: the quotation for the
 * selected country is loaded, the country list is loaded, and the minimum splash time has passed.
 * When all three are marked, onStepsMarked tells ApplicationManager that setup is done, starts the
 * intent passed in EXTRA_PENDING_INTENT and finishes. A failed quotation load ends the screen with
 * a toast. A failed countries request falls back to the saved copy, then to the bundled
 * countries.xml, and ends with an offline toast only if both give nothing. A successful network
 * result is saved so later launches can fall back to it.
 */
package com.welvibex.app.ui.activity.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welvibex.app.R;
import com.welvibex.app.SchneiderConstants;
import com.welvibex.app.application.manager.ApplicationManager;
import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.bean.Countries;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.parser.CountriesParser;
import com.welvibex.app.request.impl.CountriesRequest;
import com.welvibex.core.application.manager.ConfigurationManager;
import com.welvibex.core.application.manager.PersistentContentManager;
import com.welvibex.core.application.manager.RequestManager;
import com.welvibex.core.assist.StepsMarker;
import com.welvibex.core.util.ParseUtils;

import java.io.IOException;

public class SplashActivity extends Activity implements StepsMarker.OnStepsMarkedListener {

    /**
     * Key of the Intent that is started once every step is marked.
     */
    public static final String EXTRA_PENDING_INTENT = "com.welvibex.app.ui.activity.impl.SplashActivity.intent.extra.PENDING_INTENT";

    public static Intent makeIntent(Context context, Intent pendingIntent) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        return intent;
    }

    private StepsMarker mStepsMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initComponent();
        initData();
    }

    private void initComponent() {
        // The splash ends once every step below has been marked.
        final StepsMarker.Builder builder = new StepsMarker.Builder().setListener(this);
        builder.add("quotation_loaded");
        builder.add("countries_loaded");
        builder.add("minimum_splash_time");
        mStepsMarker = builder.build();
        // The minimum_splash_time step is not marked now; the value read from configuration is
        // handed to postMark for that step.
        mStepsMarker.postMark(
                "minimum_splash_time",
                ParseUtils.parseLong(ConfigurationManager.Configs.getParam("minimum_splash_time")));
    }

    private void initData() {
        // Starts the quotation load for the country id that CountriesManager has selected.
        mQuotationLoader.execute(CountriesManager.getDefault().getSelectedCountryId());
        // The request takes no parameters, so null is passed for the Void type.
        mCountriesRequestHolder.execute(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the marker and cancels both loads, including when a failure handler has
        // called finish().
        mStepsMarker.destroy();
        mQuotationLoader.cancel();
        mCountriesRequestHolder.cancel();
    }

    @Override
    public void onStepsMarked() {
        ApplicationManager.getDefault().notifyInitialized();
        final Intent intent = getIntent();
        final Intent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        startActivity(pendingIntent);
        finish();
    }

    void onLoadQuotationSuccess() {
        mStepsMarker.mark("quotation_loaded");
    }

    void onLoadQuotationFailed() {
        Toast.makeText(this, R.string.app_load_quotation_failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    void onCountriesLoaded(Countries countries) {
        // The list is stored in CountriesManager before the step is marked, so the list is in
        // place by the time the pending activity starts.
        CountriesManager.getDefault().setCountries(countries);
        mStepsMarker.mark("countries_loaded");
    }

    void onLaunchFailed() {
        Toast.makeText(this, R.string.app_offline, Toast.LENGTH_SHORT).show();
        finish();
    }

    private final QuotationManager.QuotationLoader mQuotationLoader = new QuotationManager.QuotationLoader() {

        @Override
        protected void onSuccess(Quotation quotation) {
            QuotationManager.getDefault().setQuotation(quotation);
            SplashActivity.this.onLoadQuotationSuccess();
        }

        @Override
        protected void onFailed() {
            SplashActivity.this.onLoadQuotationFailed();
        }

    };

    private final RequestManager.RequestHolder<Void> mCountriesRequestHolder = new RequestManager.RequestHolder<Void>() {

        @Override
        protected Request<?> newRequest(final Void dummy) {
            return new CountriesRequest(
                    new Response.Listener<Countries>() {

                        @Override
                        public void onResponse(Countries countries) {
                            // Saving the response gives the error path below a saved copy to fall
                            // back to.
                            PersistentContentManager.getDefault().saveQuietly(SchneiderConstants.CONTENT_COUNTRIES, countries);
                            SplashActivity.this.onCountriesLoaded(countries);
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Falls back to the saved copy, then to the bundled asset.
                            Countries countries = PersistentContentManager.getDefault().loadQuietly(SchneiderConstants.CONTENT_COUNTRIES, Countries.class);
                            if (countries == null) {
                                try {
                                    countries = CountriesParser.parse(getAssets().open("countries.xml"));
                                } catch (IOException e) {
                                    // The IOException is only printed; countries stays null and
                                    // the launch fails below.
                                    e.printStackTrace();
                                }
                            }
                            if (countries != null) {
                                SplashActivity.this.onCountriesLoaded(countries);
                            } else {
                                SplashActivity.this.onLaunchFailed();
                            }
                        }

                    });
        }

    };

}
