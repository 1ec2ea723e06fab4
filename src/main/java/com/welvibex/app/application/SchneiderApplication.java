/*
 * Application entry point that starts the Fresco image pipeline when the process is created and
 * registers the app's seven singleton managers through the base application's binding hook.
 */
package com.welvibex.app.application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvibex.app.application.manager.ApplicationManager;
import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.ExportManager;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.core.application.BaseApplication;

public class SchneiderApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Fresco has to be initialized before any Fresco view or image request is used.
        Fresco.initialize(getApplicationContext());
    }

    @Override
    protected void onBindManagers() {
        // Calling super first keeps whatever managers the base application binds in addition to
        // the seven below.
        super.onBindManagers();

        bindManager(ApplicationManager.getDefault());
        bindManager(CountriesManager.getDefault());
        bindManager(ExportManager.getDefault());
        bindManager(PricesManager.getDefault());
        bindManager(ProjectsManager.getDefault());
        bindManager(QuotationManager.getDefault());
        bindManager(SwitchBoardsManager.getDefault());
    }

}
