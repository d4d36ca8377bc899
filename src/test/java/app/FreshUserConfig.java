package app;

import app.userconfig.UserConfig;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-only: the app keeps its user store in a process-wide singleton, opened on the first
 * application's database. Robolectric starts a new application for each test, so a fresh store
 * takes the singleton's place before each one (registered in META-INF/services).
 */
public class FreshUserConfig implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(UserConfig.class, "instance", ReflectionHelpers.callConstructor(UserConfig.class));
    }
}
