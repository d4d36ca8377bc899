package com.zenvator.doctor.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.gyt.R;
import com.zenvator.nim.YbSessionListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Follows the taps between the contact screens. */
final class Screens {

    private Screens() {
    }

    /** Opens the screen the caller started last, with the intent it sent. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The doctor contacts (as the my-organisations tab opens them), then their friends row. */
    static ActivityController<MyFriendActivity> myFriends(Context context) {
        Intent intent = new Intent(context, YbSessionListActivity.class).putExtra("cType", 4);
        YbSessionListActivity sessions = Robolectric.buildActivity(YbSessionListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sessions.findViewById(R.id.ll_friend_item).performClick();
        return next(sessions, MyFriendActivity.class);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The list's row at that position (headers included), as its adapter makes it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
