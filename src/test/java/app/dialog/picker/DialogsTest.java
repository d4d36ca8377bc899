/*
 * Drives each picker and input dialog under Robolectric from a DebugActivity host, as a user
 * would. Each test shows a dialog, gets it back with shown(), then acts on its rows, wheels or
 * buttons. It then checks the first value the dialog passed to its callback; all callbacks append
 * to the shared chosen list, so every assertion reads index 0.
 */
package app.dialog.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;

import app.util.DateUtils;

import com.zenvator.base.DebugActivity;
import com.zenvator.library.R;
import com.zenvator.widget.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;
    /**
     * Holds every value the dialogs report. JUnit builds a new instance for each test method, so
     * each test starts with an empty list.
     */
    private final List<Object> chosen = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    private Dialog shown() {
        // Runs the main looper's pending work first, so a dialog whose showing is posted there is
        // up before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void clickRow(Dialog dialog, int listId, int position) {
        AbsListView list = dialog.findViewById(listId);
        // Builds the row's view from the adapter and clicks it, passing the position also as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Turns a wheel as a user would: the value changes and the wheel reports it. */
    private void turn(Dialog dialog, int wheelId, int position) {
        WheelPicker wheel = dialog.findViewById(wheelId);
        int old = wheel.getValue();
        wheel.setValue(position);
        // Gets the wheel's listener from Robolectric's shadow and calls it with the old and new
        // values, so the dialog hears of the change the way a user's scroll would report it.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, position);
    }

    @Test
    public void decimalDialogRefusesALeadingZeroAtTheDigitLimitAndKeepsTheValue() {
        DecimalInputDialog.showDecimalDialog(activity, 3, 1, 123f, value -> chosen.add(value));
        Dialog dialog = shown();
        ((EditText) dialog.findViewById(R.id.count_edit)).getText().insert(0, "0");
        ((Button) dialog.findViewById(R.id.b_positive)).performClick();
        // With the arguments 3 and 1 and the value 123, a 0 inserted at the front of the text must
        // leave the value reported by the positive button at 123.
        assertEquals(123f, chosen.get(0));
    }

    @Test
    public void messageDialogReportsTheButton() {
        MessageDialog.showDialog(activity, "title", "content", "no", "yes",
                (dialog, which) -> chosen.add(which));
        ((Button) shown().findViewById(R.id.b_positive)).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, chosen.get(0));
    }

    @Test
    public void bottomListDialogReportsTheIndexOfTheItem() {
        BottomListDialog dialog = new BottomListDialog(activity, "title");
        dialog.addItems(new String[]{"A", "", "C"});
        dialog.setOnItemClickListener((which, item) -> chosen.add(which + item));
        dialog.show();
        clickRow(shown(), R.id.select_dialog_listview, 1);
        // The expected 2C means row 1 shows C, because the empty item gets no row, and the
        // listener receives C's index 2 in the given array.
        assertEquals("2C", chosen.get(0));
    }

    @Test
    public void optionListDialogReportsThePosition() {
        new OptionListDialog(activity, (parent, view, position, id) -> chosen.add(position), "x", "y").show();
        clickRow(shown(), R.id.select_dialog_listview, 1);
        assertEquals(1, chosen.get(0));
    }

    @Test
    public void shareDialogReportsTheAction() {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setOnItemClickListener((parent, view, position, id) -> chosen.add(position));
        dialog.show();
        clickRow(shown(), R.id.share_dialog_gridview, 2);
        assertEquals(2, chosen.get(0));
    }

    @Test
    public void datePickerReportsTheTurnedDate() {
        WheelDatePickerDialog.showUntilToday(activity, "2000-05-10", chosen::add);
        Dialog dialog = shown();
        // Day positions count from day 1, so position 19 turns 2000-05-10 into 2000-05-20.
        turn(dialog, R.id.wheel_date_picker_day, 19);
        ((Button) dialog.findViewById(R.id.b_positive)).performClick();
        // Idles again so any work that the positive button posts reaches the callback before the
        // check.
        shown();
        assertEquals(DateUtils.parseDay("2000-05-20", 0L), chosen.get(0));
    }

    @Test
    public void timePickerReportsTheTurnedTime() {
        WheelTimePickerDialog.showTimePickerFullMinutes(activity, 8, 18, 9, 30,
                (hour, minute) -> chosen.add(hour + ":" + minute));
        Dialog dialog = shown();
        turn(dialog, R.id.wheel_date_picker_hour, 2);
        turn(dialog, R.id.wheel_date_picker_minute, 45);
        ((Button) dialog.findViewById(R.id.b_positive)).performClick();
        shown();
        // The hour wheel spans 8 to 18, so position 2 is hour 10; minute position 45 is minute 45,
        // which gives 10:45.
        assertEquals("10:45", chosen.get(0));
    }
}
