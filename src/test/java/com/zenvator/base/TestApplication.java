package com.zenvator.base;

import android.app.Activity;

import app.userconfig.UserConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Test-only application while YibaoApplication is not in the build yet.
 */
public class TestApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // A fresh UserConfig for each test: the singleton would keep the last test's database.
        try {
            Constructor<UserConfig> constructor = UserConfig.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field instance = UserConfig.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // BaseApplication's crash handler would end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Override
    public Class<? extends Activity> getMainClass() {
        return DebugActivity.class;
    }

    @Override
    public Class<? extends Activity> getLoginClass() {
        return DebugActivity.class;
    }

    @Override
    public Class<? extends Activity> getLauncherClass() {
        return DebugActivity.class;
    }
}
