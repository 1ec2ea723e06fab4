package com.welvibex.app;

import com.facebook.soloader.SoLoader;
import com.welvibex.app.application.SchneiderApplication;

/**
 * The host's part under Robolectric: it gives no native library folder, so SoLoader (used by
 * Fresco.initialize) runs in its test mode; the rest is the app's own application.
 */
public class TestSchneiderApplication extends SchneiderApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
