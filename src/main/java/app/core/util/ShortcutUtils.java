package app.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.annotation.DrawableRes;

/**
 * Desktop shortcuts, pinned through the launcher. A shortcut is known by its name, which is also its id.
 */
public class ShortcutUtils {

    /**
     * Pins a shortcut that starts target with the given extras; the bitmap is its icon, or the
     * drawable when the bitmap is null.
     */
    public static void createShortcut(Context context, Class<?> target, String name, @DrawableRes int icon, Bitmap bitmap, Bundle extras) {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtras(extras);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, name)
                .setShortLabel(name)
                .setIcon(bitmap != null ? Icon.createWithBitmap(bitmap) : Icon.createWithResource(context, icon))
                .setIntent(intent)
                .build();
        manager.requestPinShortcut(shortcut, null);
    }

    /**
     * Asks the launcher to take the shortcut of that name off the desktop (launchers that take
     * the broadcast); a pinned shortcut of the same name is replaced by createShortcut anyway.
     */
    public static void removeShortcut(Context context, String name) {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        context.sendBroadcast(intent);
    }
}
