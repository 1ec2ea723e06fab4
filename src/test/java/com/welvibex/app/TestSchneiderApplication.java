package com.welvibex.app;

import com.facebook.soloader.SoLoader;
import com.welvibex.app.application.SchneiderApplication;
import com.welvibex.app.application.manager.ApplicationManager;
import com.welvibex.app.database.impl.CurrenciesDatabaseHelper;
import com.welvibex.app.database.impl.ProjectsDatabaseHelper;

import java.lang.reflect.Field;

/**
 * The host's part under Robolectric: it gives no native library folder, so SoLoader (used by
 * Fresco.initialize) runs in its test mode. Robolectric keeps static fields from test to test, so
 * each test's application starts as a new process would: not initialized, and with no database
 * helper of an earlier test. The rest is the app's own application.
 */
public class TestSchneiderApplication extends SchneiderApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            set(ApplicationManager.class, ApplicationManager.getDefault(), "mInitialized", false);
            set(CurrenciesDatabaseHelper.class, null, "sInstance", null);
            set(ProjectsDatabaseHelper.class, null, "sInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
