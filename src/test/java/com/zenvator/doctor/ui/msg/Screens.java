package com.zenvator.doctor.ui.msg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.ServerTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Starts the message screens as their callers do and finds, reads and taps their views by the text shown. */
public final class Screens {

    private Screens() {
    }

    /** Shows the screen the intent starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Shows the screen the given one started last. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Waits until the screen shows a view holding this text and returns it. */
    public static View shown(Activity a, String text) throws InterruptedException {
        View[] found = new View[1];
        try {
            ServerTest.waitFor(() -> {
                // Lists lay their rows out on the next frame.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return (found[0] = find(a.getWindow().getDecorView(), text)) != null;
            });
        } catch (AssertionError e) {
            List<String> texts = new ArrayList<>();
            texts(a.getWindow().getDecorView(), texts);
            throw new AssertionError(text + " not shown in " + texts);
        }
        return found[0];
    }

    /** Whether the screen shows this text now. */
    public static boolean shows(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /** Taps the shown text as a user would: its own listener, else its nearest clickable parent's or its list row's. */
    public static void tap(Activity a, String text) throws InterruptedException {
        View v = shown(a, text);
        while (!v.hasOnClickListeners()) {
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            v = (View) parent;
        }
        if (!v.isEnabled()) {
            throw new AssertionError(text + " is not tappable");
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the screen's first shown text field. */
    public static void type(Activity a, String text) {
        edit(a.getWindow().getDecorView()).setText(text);
    }

    private static EditText edit(View v) {
        if (v instanceof EditText && v.isShown()) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
