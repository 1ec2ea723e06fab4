/*
 * Robolectric tests of start-up and of helpers used along it. They launch through the host with
 * the stub backend or with none, and check which countries and quotation got loaded. They also
 * cover parsing a quotation with an unknown item type, a screen opened before start-up being sent
 * back through start-up, clean-up of cached files, placeholder filling in the configuration, and
 * step marking with trimmed names.
 */
package com.welvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.parser.QuotationParser;
import com.welvibex.app.ui.activity.impl.ProjectsActivity;
import com.welvibex.core.application.manager.ConfigurationManager;
import com.welvibex.core.assist.StepsMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesProjectsWithCountriesFromTheServer() throws Exception {
        AppHost.useStubServer();

        // Null data launches as from the launcher icon, and each started activity is followed
        // until ProjectsActivity is up with nothing more pending.
        ProjectsActivity projects = AppHost.launch(null, ProjectsActivity.class);

        assertNotNull(projects.findViewById(R.id.list));
        assertEquals("Projects", projects.getSupportActionBar().getTitle().toString());
        // The stub's list has a country that the bundled one lacks.
        assertEquals(4, CountriesManager.getDefault().getCountries().size());
        assertNotNull(QuotationManager.getDefault().getQuotation());
    }

    @Test
    public void launchWithTheServerDownFallsBackToTheBundledCountries() {
        // Nothing listens on port 9, so the country download fails. The list must come from the
        // bundled data: three countries here, against four from the stub.
        AppHost.useNoServer();

        AppHost.launch(null, ProjectsActivity.class);

        assertEquals(3, CountriesManager.getDefault().getCountries().size());
    }

    @Test
    public void catalogueItemOfAnUnknownTypeIsLeftOutWithItsChildren() {
        // The Note item, and the device A nested in it, are expected to be dropped, leaving B
        // alone under the first group. The untyped item C is dropped too, and the second group's
        // children come out null rather than empty.
        Quotation quotation = QuotationParser.parse("AU", "<Sndquotation><TreeData><Data Name=\"Wall\">"
                + "<Item Type=\"Group\" Config=\"Enclosure\"><Item Type=\"Note\"><Item Type=\"Device\" Config=\"A\"/></Item>"
                + "<Item Type=\"Device\" Config=\"B\"/></Item><Item Type=\"Group\" Config=\"Functional Unit\"><Item Config=\"C\"/></Item>"
                + "</Data></TreeData></Sndquotation>");

        List<QuotationItem> groups = quotation.data.get(0).children;
        assertEquals(2, groups.size());
        assertEquals(1, groups.get(0).children.size());
        assertEquals("B", groups.get(0).children.get(0).getId());
        assertNull(groups.get(1).children);
    }

    @Test
    public void screenOpenedWhileNotInitializedGoesBackThroughTheSplash() {
        AppHost.useNoServer();
        // Built directly rather than through the host, so the screen finishes itself at once, as
        // the next assertion checks.
        ProjectsActivity stale = Robolectric.buildActivity(ProjectsActivity.class,
                new Intent(AppHost.app(), ProjectsActivity.class)).setup().get();
        assertTrue(stale.isFinishing());

        // follow starts whatever the finished screen asked for and goes on until a new
        // ProjectsActivity is up, which the identity check confirms.
        ProjectsActivity projects = AppHost.follow(stale, ProjectsActivity.class);

        assertTrue(projects != stale);
        assertNotNull(QuotationManager.getDefault().getQuotation());
    }

    @Test
    @Config(application = StartWithEarlierFiles.class)
    public void startEmptiesTheTempFolderAndRemovesExportsOlderThanThirtyDays() {
        // StartWithEarlierFiles has already run as the application's onCreate, so these checks see
        // the folders after start-up has dealt with them.
        File cache = AppHost.app().getExternalCacheDir();
        assertEquals(0, new File(cache, "temp").list().length);
        assertFalse(new File(cache, "export/2016-01-04_0930_Site_00000").exists());
        assertTrue(new File(cache, "export/2016-02-01_0930_Site_00000/Site.QUO").isFile());
    }

    /** The app started again, finding what earlier runs left: a temp file and two exports, one 31 days old. */
    public static class StartWithEarlierFiles extends TestSchneiderApplication {
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            leave("temp/sum.csv", System.currentTimeMillis());
            // 31 days in milliseconds is 31 × 24 × 60 × 60 × 1000 = 2,678,400,000, beyond int
            // range, hence the long literal 31L.
            leave("export/2016-01-04_0930_Site_00000/Site.QUO", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
            leave("export/2016-02-01_0930_Site_00000/Site.QUO", System.currentTimeMillis() - 29L * 24 * 60 * 60 * 1000);
            // Called last, so the app's start-up finds the files already in place.
            super.onCreate();
        }

        private void leave(String path, long time) {
            File file = new File(getExternalCacheDir(), path);
            try {
                file.getParentFile().mkdirs();
                // Opening and closing the stream is enough to create an empty file.
                new FileOutputStream(file).close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The time is set on the file's parent folder, so each dated export folder carries the
            // age that is checked.
            file.getParentFile().setLastModified(time);
        }
    }

    @Test
    public void builtInConfigurationFillsTheDataPlaceholder() {
        // The built-in value of minimum_splash_time; the format calls below show ${name} replaced
        // from the configuration's params, with no extra params and with null.
        assertEquals("1000", ConfigurationManager.Configs.getParam("minimum_splash_time"));
        // Params.put gives params with data set, which fill ${data} in the api_data template.
        assertTrue(ConfigurationManager.Configs.getParam("api_data",
                ConfigurationManager.Configs.Params.put("data", "quotation_au.xml")).endsWith("/quotation_au.xml"));
        assertEquals("wait 1000 ms", ConfigurationManager.Configs.format("wait ${minimum_splash_time} ms"));
        assertEquals("wait 1000 ms", ConfigurationManager.Configs.format("wait ${minimum_splash_time} ms", null));
    }

    @Test
    public void splashStepsNamedWithSurroundingSpacesAreMarked() {
        final int[] marked = {0};
        // The step names carry surrounding spaces and are marked with different spacing; the
        // listener is expected to fire exactly once after both steps are marked.
        StepsMarker marker = new StepsMarker.Builder().setListener(() -> marked[0]++).add(" loaded ", "shown ").build();

        marker.mark(" loaded").postMark("shown ", 0);
        // Even with delay 0, the posted mark waits for the main looper, so it runs only on this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, marked[0]);
    }
}
