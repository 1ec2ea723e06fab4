/*
 * On application start, lets subclasses register managers through onBindManagers, then runs two
 * passes over them in registration order. The first pass gives each manager a shared main-thread
 * Handler and the Application, then calls its onCreate. The second pass calls onPostCreate only
 * after every manager has finished onCreate, so that code in onPostCreate can rely on all managers
 * having been created.
 */
package com.welvibex.core.application;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.welvibex.core.application.manager.ConfigurationManager;
import com.welvibex.core.application.manager.DateManager;
import com.welvibex.core.application.manager.PersistentContentManager;
import com.welvibex.core.application.manager.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对基本的{@link Application}进行再次的扩展，提供多个{@link BaseManager 管理器}方便在最小化程度的完成自定义全局数据管理的定义
 */
public class BaseApplication extends Application {

    private final List<BaseManager> mManagers = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        this.onBindManagers();

        dispatchManagersCreate(this);
        dispatchManagersPostCreate(this);
    }

    /**
     * The default set is four managers in this order. A subclass that overrides this without
     * calling super replaces them.
     */
    protected void onBindManagers() {
        this.bindManager(ConfigurationManager.getDefault());
        this.bindManager(DateManager.getDefault());
        this.bindManager(PersistentContentManager.getDefault());
        this.bindManager(RequestManager.getDefault());
    }

    protected void bindManager(BaseManager manager) {
        mManagers.add(manager);
    }

    private void dispatchManagersCreate(Application application) {
        // One Handler on the main looper is shared by all managers. The fields are set before
        // onCreate so getHandler and getApplication already work inside it.
        Handler handler = new Handler(Looper.getMainLooper());
        for(BaseManager manager : mManagers) {
            manager.handler = handler;
            manager.application = application;
            manager.onCreate(application);
        }
    }

    void dispatchManagersPostCreate(Application application) {
        for(BaseManager manager : mManagers) {
            manager.onPostCreate(application);
        }
    }

}
