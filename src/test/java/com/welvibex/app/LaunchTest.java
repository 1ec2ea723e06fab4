package com.welvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.ui.activity.impl.ProjectsActivity;
import com.welvibex.core.application.manager.ConfigurationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesProjectsWithCountriesFromTheServer() throws Exception {
        AppHost.useStubServer();

        ProjectsActivity projects = AppHost.launch(null, ProjectsActivity.class);

        assertNotNull(projects.findViewById(R.id.list));
        assertEquals("Projects", projects.getSupportActionBar().getTitle().toString());
        // The stub's list has a country that the bundled one lacks.
        assertEquals(4, CountriesManager.getDefault().getCountries().size());
        assertNotNull(QuotationManager.getDefault().getQuotation());
    }

    @Test
    public void launchWithTheServerDownFallsBackToTheBundledCountries() {
        AppHost.useNoServer();

        AppHost.launch(null, ProjectsActivity.class);

        assertEquals(3, CountriesManager.getDefault().getCountries().size());
    }

    @Test
    public void screenOpenedWhileNotInitializedGoesBackThroughTheSplash() {
        AppHost.useNoServer();
        ProjectsActivity stale = Robolectric.buildActivity(ProjectsActivity.class,
                new Intent(AppHost.app(), ProjectsActivity.class)).setup().get();
        assertTrue(stale.isFinishing());

        ProjectsActivity projects = AppHost.follow(stale, ProjectsActivity.class);

        assertTrue(projects != stale);
        assertNotNull(QuotationManager.getDefault().getQuotation());
    }

    @Test
    public void builtInConfigurationFillsTheDataPlaceholder() {
        assertEquals("1000", ConfigurationManager.Configs.getParam("minimum_splash_time"));
        assertTrue(ConfigurationManager.Configs.getParam("api_data",
                ConfigurationManager.Configs.Params.put("data", "quotation_au.xml")).endsWith("/quotation_au.xml"));
    }
}
