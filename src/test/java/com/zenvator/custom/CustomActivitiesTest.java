/*
 * Tests the custom editor and text screens while logged in. Each screen is started with extras,
 * given text and submitted through its right title button. An accepted entry finishes the screen
 * with RESULT_OK and the text in the content extra; a refused entry leaves the screen open.
 */
package com.zenvator.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.ServerTest;

import com.zenvator.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomActivitiesTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    private static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras come as key and value pairs, so their count must be even; an odd count reads past
        // the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Types the text, taps the done button and returns what the screen hands back. */
    private static String typeAndSubmit(Activity activity, int editId, String text) {
        ((EditText) activity.findViewById(editId)).setText(text);
        activity.findViewById(R.id.tvRight).performClick();
        // A screen that refuses the text stays open, which is reported as null.
        if (!activity.isFinishing()) {
            return null;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("content");
    }

    /**
     * Each editor returns exactly what was typed, including the line break for the multi-line one,
     * and the old content given to CustomEditTextActivity is replaced.
     */
    @Test
    public void editorsReturnTheTypedText() {
        assertEquals("new text", typeAndSubmit(start(CustomEditTextActivity.class, "title", "Name", "content", "old"),
                R.id.et_text, "new text"));
        assertEquals("13800000001", typeAndSubmit(start(CustomSimpleEditTextActivity.class, "title", "Phone"),
                R.id.et_text, "13800000001"));
        assertEquals("line one\nline two", typeAndSubmit(start(MultipleEditActivity.class, "title", "Note"),
                R.id.etContent, "line one\nline two"));
    }

    private static boolean simpleEditorAccepts(int verifyType, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomSimpleEditTextActivity.class);
        intent.putExtra("title", "Field");
        intent.putExtra("verifyType", verifyType);
        // verifyType picks the check: 0 is tried with ID card numbers, 1 with a phone number, 2
        // with email addresses.
        intent.putExtra("maxLength", 40);
        Activity activity = Robolectric.buildActivity(CustomSimpleEditTextActivity.class, intent).setup().get();
        return typeAndSubmit(activity, R.id.et_text, text) != null;
    }

    @Test
    public void simpleEditorRefusesABadIdCardPhoneOrEmail() {
        assertFalse(simpleEditorAccepts(0, "123456789012345678"));
        assertFalse(simpleEditorAccepts(1, "12345"));
        // A refused phone number also shows a toast made of the field's title followed by the
        // format error string.
        assertEquals("Field" + RuntimeEnvironment.getApplication().getString(R.string.yb_format_error_toast),
                ShadowToast.getTextOfLatestToast());
        assertFalse(simpleEditorAccepts(2, "doctor@"));
        // Both ID strings are 18 characters long, so the refusal above is not about length.
        assertTrue(simpleEditorAccepts(0, "11010519491231002X"));
        assertTrue(simpleEditorAccepts(2, "doctor@example.com"));
    }

    /**
     * The text screens only show the content extra in tv_text; nothing is submitted.
     */
    @Test
    public void textScreensShowTheTextTheyAreGiven() {
        assertEquals("shown text", ((TextView) start(CustomTextViewActivity.class, "title", "T", "content", "shown text")
                .findViewById(R.id.tv_text)).getText().toString());
        assertEquals("bordered", ((TextView) start(CustomBorderTextActivity.class, "title", "T", "content", "bordered")
                .findViewById(R.id.tv_text)).getText().toString());
    }
}
