package com.welvibex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.welvibex.app.ui.activity.impl.LaunchDispatcherActivity;
import com.welvibex.core.application.manager.ConfigurationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, for the start runner and the tests: it starts the activities
 * the app asks for, as the platform would, runs the main looper, and runs the stub backend of
 * stubs/ on this machine, pointing the configuration's params at it.
 */
public final class AppHost {

    private static int sStubPort;
    private static final Map<Activity, ActivityController<?>> sControllers = new HashMap<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts stubs/StubServer once per JVM on a free port of 127.0.0.1 and points the app at it. */
    public static void useStubServer() throws Exception {
        if (sStubPort == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                sStubPort = socket.getLocalPort();
            }
            Class.forName("StubServer").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[]{String.valueOf(sStubPort), new File("stubs/data").getPath()});
        }
        pointBackendAt("http://127.0.0.1:" + sStubPort);
    }

    /** Points the backend params at a port where nothing listens. */
    public static void useNoServer() {
        pointBackendAt("http://127.0.0.1:9");
    }

    private static void pointBackendAt(String base) {
        ConfigurationManager.Configs.putCustomParam("api_countries", base + "/countries.xml");
        ConfigurationManager.Configs.putCustomParam("api_data", base + "/catalogues/${data}");
    }

    /** Launches the app from its launcher icon (data null) or with a file to view, up to the target screen. */
    public static <T extends Activity> T launch(Uri data, Class<T> target) {
        Intent intent = data == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, data);
        intent.setClass(app(), LaunchDispatcherActivity.class);
        return follow(start(intent), target);
    }

    /** Starts each activity the app asks for in turn, until the target screen is up with nothing more to start. */
    public static <T extends Activity> T follow(Activity activity, Class<T> target) {
        while (true) {
            final Activity current = activity;
            idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null
                    || (target.isInstance(current) && !current.isFinishing()));
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                return target.cast(activity);
            }
            leave(activity);
            activity = start(next);
        }
    }

    /** Starts an activity for an intent, resolving an implicit one through the manifest. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("No activity for " + intent);
            }
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            sControllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pauses and stops a screen that another one covers, and destroys it once finished, as the platform does. */
    private static void leave(Activity activity) {
        ActivityController<?> controller = sControllers.get(activity);
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop();
            if (activity.isFinishing()) {
                controller.destroy();
                sControllers.remove(activity);
            }
        }
    }

    /** Runs the main looper, with time going on, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
