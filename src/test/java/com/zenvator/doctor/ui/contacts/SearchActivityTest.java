/*
 * Follows a doctor search that starts from the find-doctor screen. Typing a name and sending the
 * keyboard's search action lists the matches, a tap opens that doctor's profile, and the keyword
 * is stored so that a new search screen offers it. The history list holds the keyword plus a final
 * clear row, and tapping that row empties both the list and the records kept in config.
 */
package com.zenvator.doctor.ui.contacts;

import static com.zenvator.doctor.ui.contacts.Screens.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.ui.doctor.AddDoctorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
        run(new LoginTask(app));
    }

    @Test
    public void aNameFindsTheDoctorAndStaysInTheHistoryUntilItIsCleared() throws Exception {
        AddDoctorActivity finder = Robolectric.buildActivity(AddDoctorActivity.class, new Intent(app, AddDoctorActivity.class)).setup().get();
        finder.findViewById(R.id.ll_search_doctor).performClick();
        SearchActivity search = Screens.next(finder, SearchActivity.class).get();
        // Before any search, the result area shows the no-doctor text.
        assertEquals(search.getString(R.string.yb_no_data_doctor), Screens.text(search, R.id.tv_no_result));
        EditText field = search.findViewById(R.id.et_search);
        field.setText("张");
        // Sends the IME search action directly, as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lv_result);
        waitFor(() -> results.getAdapter().getCount() > 0);
        // After waiting for any row, exactly one match is required for this one-character query.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(row(results, 0), 0, 0);
        DoctorInfoActivity profile = Screens.next(search, DoctorInfoActivity.class).get();
        assertEquals("d1003", ((DoctorProfile) profile.getIntent().getSerializableExtra("doctor_bean")).getId());

        // The next search screen offers the keyword, then a row that clears the history.
        search = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        ListView history = search.findViewById(R.id.lv_history);
        assertEquals(2, history.getAdapter().getCount());
        // Tapping the keyword refills the field, runs the search again and hides the history.
        history.performItemClick(row(history, 0), 0, 0);
        ListView again = search.findViewById(R.id.lv_result);
        waitFor(() -> again.getAdapter().getCount() > 0);
        assertEquals("张", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.GONE, history.getVisibility());

        // The delete icon brings the history list back into view.
        search.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(search.getString(R.string.yb_clear_history), ((TextView) row(history, 1)).getText().toString());
        history.performItemClick(row(history, 1), 1, 1);
        assertEquals(0, history.getAdapter().getCount());
        // The records read with argument 0 must be empty too, so the clear reaches storage and not
        // only the adapter.
        assertEquals(0, config.getSearchRecords(0).size());
    }
}
