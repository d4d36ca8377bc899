package app;

import app.http.request.RequestQueue;
import app.userconfig.UserConfig;

import com.zenvator.nim.RecentContactManager;

import java.util.List;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only: the app keeps its user store, its request queue and its recent sessions in
 * process-wide singletons, made for the first application. Robolectric starts a new application for each test, so fresh ones
 * take their place before each test (registered in META-INF/services): a queue worker may still
 * wait on the last test's main looper, which nothing runs any more.
 */
public class FreshAppState implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(UserConfig.class, "instance", ReflectionHelpers.callConstructor(UserConfig.class));
        ReflectionHelpers.setStaticField(RequestQueue.class, "instance", null);
        // The recent sessions follow the IM stand-in's services, which each application makes afresh;
        // the last test's screens stay registered as listeners unless forgotten.
        RecentContactManager.getInstance().destroy();
        ReflectionHelpers.<List<?>>getField(RecentContactManager.getInstance(), "listeners").clear();
    }
}
