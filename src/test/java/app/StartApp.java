package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import app.userconfig.UserConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/**
 * Starts the program on its host (README, "Start the app"): the stand-in server, then the app
 * under Robolectric from its launcher. It does only the host's part: writes the four URL keys as
 * DebugActivity's CUSTOM choice would, launches the launcher intent, taps and types as a user
 * would, and prints each screen that comes to the front with its visible texts. Given a phone and
 * a password (-Dphone, -Dpassword) it logs in and opens each home tab in turn.
 * Its name is outside the test pattern: `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private Application app;

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandinServer server = StandinServer.start(Integer.getInteger("standin.port", 0));
        app = RuntimeEnvironment.getApplication();
        UserConfig config = UserConfig.getInstance();
        server.urlKeys().forEach(config::saveString);
        System.out.println("stand-in server at " + server.baseUrl());

        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen = next(screen);
        String phone = System.getProperty("phone", "");
        String password = System.getProperty("password", "");
        if (screen != null && !phone.isEmpty() && view(screen, "et_user_code") != null) {
            tap(dialogButton(string("yb_agree_and_continue")));
            ((EditText) view(screen, "et_user_code")).setText(phone);
            ((EditText) view(screen, "et_pwd")).setText(password);
            System.out.println("-- types the phone and password, taps " + text(view(screen, "btn_login")));
            tap(view(screen, "btn_login"));
            screen = next(screen);
        }
        // Robolectric's TabHost keeps the tabs without their tab views, so each tab is switched to
        // as its tap would.
        TabHost tabs = screen == null ? null : screen.findViewById(android.R.id.tabhost);
        for (int i = 0; tabs != null && i < 5; i++) {
            tabs.setCurrentTab(i);
            System.out.println("-- opens tab " + tabs.getCurrentTabTag());
            idle(3000);
            print(screen);
        }
        server.stop();
    }

    /** Builds the screen the intent names, as the system would, and prints it. */
    private Activity open(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(500);
        print(activity);
        return activity;
    }

    /** Waits up to 20 s for the next screen to be started, then opens it. */
    private Activity next(Activity current) throws Exception {
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return open(started);
            }
            idle(100);
        }
        System.out.println("-- no other screen came to the front; still on " + current.getClass().getName());
        print(current);
        return null;
    }

    private void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static String texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private View view(Activity activity, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private String string(String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The button of the showing dialog that reads the given text, or null. */
    private static View dialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        if (!found.isEmpty()) {
            System.out.println("-- taps \"" + label + "\" in the dialog");
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private void tap(View view) throws InterruptedException {
        if (view != null) {
            view.performClick();
            idle(200);
        }
    }
}
