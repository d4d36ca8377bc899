package app.util;

import android.content.Context;

import java.io.File;

/**
 * App storage directories.
 */
public class AppDirs {

    /** The data directory of the named package (for this app's own name, its own data directory). */
    public static File getPackageDir(Context context, String packageName) {
        return new File(new File(context.getApplicationInfo().dataDir).getParentFile(), packageName);
    }
}
