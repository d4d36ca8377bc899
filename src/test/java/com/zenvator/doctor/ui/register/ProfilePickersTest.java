/*
 * Tests the pickers the profile forms open, using the server from ServerTest with the seeded
 * doctor logged in. One chain is the good-at ICD list, where AddIcdActivity opens
 * SearchIcdActivity. The other is province, city, then hospital, where HospitalAreaSelectActivity
 * opens HospitalSelectActivity. Each screen is built by hand from the intent its parent started,
 * and its result is returned with receiveResult. Server effects are read from the store, such as
 * d1001's rows in doctorExperts.
 */
package com.zenvator.doctor.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.ServerTest;
import app.http.model.AreaInfo;
import app.model.IcdItem;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.doctor.gyt.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfilePickersTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        login("123456");
    }

    /**
     * Builds the row view from the adapter and passes `position` as both position and id to the
     * list's item listener.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The seeded doctor's good-at ICD ids as the server holds them. */
    private List<String> myExperts() {
        List<String> ids = new ArrayList<>();
        // Scans the whole doctorExperts table in store order; List equality is order-sensitive, so
        // the assertions also check the order the server keeps.
        for (Object e : server.store().list("doctorExperts")) {
            if ("d1001".equals(((JSONObject) e).getString("doctorId"))) {
                ids.add(((JSONObject) e).getString("icdId"));
            }
        }
        return ids;
    }

    private static ArrayList<IcdItem> icds(int count) {
        ArrayList<IcdItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            IcdItem item = new IcdItem();
            // The first item is always i1; the rest are x1 and up, so icds(3) gives i1, x1, x2.
            item.setIcdId(i == 0 ? "i1" : "x" + i);
            item.setIcdName(i == 0 ? "高血压" : "疾病" + i);
            items.add(item);
        }
        return items;
    }

    @Test
    public void goodAtIcdsSearchedAddedAndSavedOnTheServer() throws Exception {
        // As MyProfileActivity starts it: changes are uploaded at once.
        Intent intent = new Intent(app, AddIcdActivity.class).putExtra("selectIcd", icds(1)).putExtra("isUpload", true);
        AddIcdActivity add = Robolectric.buildActivity(AddIcdActivity.class, intent).setup().get();
        // ivRight starts the search screen; its intent is kept to build the screen and to match
        // the returned result.
        add.findViewById(R.id.ivRight).performClick();
        Intent searchIntent = shadowOf(add).getNextStartedActivity();

        SearchIcdActivity search = Robolectric.buildActivity(SearchIcdActivity.class, searchIntent).setup().get();
        EditText keyword = search.findViewById(R.id.et_search);
        keyword.setText("骨");
        // The search runs on the IME search action, not on text change, and is expected to return
        // one row for 骨.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.ll_search_icd).findViewById(R.id.list);
        waitFor(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        // tvRight confirms the choice; the server list already reads i1, i3 once search finishes,
        // so the save happens in the search screen when isUpload is set.
        search.findViewById(R.id.tvRight).performClick();
        waitFor(search::isFinishing);
        assertEquals(List.of("i1", "i3"), myExperts());

        shadowOf(add).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ListView list = add.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Finishing AddIcdActivity puts both items into its result under selectIcd.
        add.finish();
        ArrayList<?> handedBack = (ArrayList<?>) shadowOf(add).getResultIntent().getSerializableExtra("selectIcd");
        assertEquals(2, handedBack.size());
    }

    @Test
    public void atMostTenIcdsAndTheLastOneStays() throws Exception {
        AddIcdActivity full = Robolectric.buildActivity(AddIcdActivity.class,
                new Intent(app, AddIcdActivity.class).putExtra("selectIcd", icds(10))).setup().get();
        // Ten items is the limit: the add button starts nothing and shows the icd_count_limit
        // toast.
        full.findViewById(R.id.ivRight).performClick();
        assertNull(shadowOf(full).getNextStartedActivity());
        assertEquals(app.getString(R.string.icd_count_limit), ShadowToast.getTextOfLatestToast());

        AddIcdActivity one = Robolectric.buildActivity(AddIcdActivity.class,
                new Intent(app, AddIcdActivity.class).putExtra("selectIcd", icds(1))).setup().get();
        ListView list = one.findViewById(R.id.list);
        // A long click on the only row is consumed, yet the row stays.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertEquals(1, list.getAdapter().getCount());

        // In the search screen an eleventh pick is undone.
        SearchIcdActivity search = Robolectric.buildActivity(SearchIcdActivity.class,
                new Intent(app, SearchIcdActivity.class).putExtra("selectIcd", icds(10))).setup().get();
        // The default ICD list under ll_icd loads three entries; with ten already chosen, checking
        // the first is undone and the limit toast is shown.
        ListView rooms = search.findViewById(R.id.ll_icd).findViewById(R.id.list);
        waitFor(() -> rooms.getAdapter().getCount() == 3);
        rooms.performItemClick(null, 0, 0);
        assertFalse(rooms.isItemChecked(0));
        assertEquals(app.getString(R.string.icd_count_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchAfterAShortOneLoadsItsNextPage() throws Exception {
        // Adds 21 ICDs whose names contain 骨, so a search for 骨 fills more than one page.
        for (int i = 1; i <= 21; i++) {
            server.store().list("icds").add(new JSONObject().fluentPut("icdId", "b" + i).fluentPut("icdName", "骨病" + i).fluentPut("roomId", "2"));
        }
        SearchIcdActivity search = Robolectric.buildActivity(SearchIcdActivity.class, new Intent(app, SearchIcdActivity.class)).setup().get();
        EditText keyword = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.ll_search_icd).findViewById(R.id.list);
        keyword.setText("骨折");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first search returns a short page of one row; the second must still page, shown by
        // 20 rows on page one and 22 after loading more.
        waitFor(() -> results.getAdapter().getCount() == 1);
        keyword.setText("骨");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getAdapter().getCount() == 20);
        SmartRefreshLayout more = search.findViewById(R.id.ll_search_icd);
        // autoLoadMore starts loading as if the list had reached its end; the assert requires that
        // it triggered.
        assertTrue(more.autoLoadMore());
        waitFor(() -> results.getAdapter().getCount() == 22);
    }

    @Test
    public void hospitalChosenByProvinceCityAndName() throws Exception {
        // What LauncherActivity does at the first start: copy the shipped database.
        File file = app.getDatabasePath("yb_02.db");
        file.getParentFile().mkdirs();
        try (InputStream asset = app.getAssets().open("yb_02.db")) {
            Files.copy(asset, file.toPath());
        }
        // As StairCompleteDoctorInfoActivity starts it.
        HospitalAreaSelectActivity area = Robolectric.buildActivity(HospitalAreaSelectActivity.class,
                new Intent(app, HospitalAreaSelectActivity.class)).setup().get();
        ListView provinces = area.findViewById(R.id.lv_province);
        ListView cities = area.findViewById(R.id.lv_city);
        click(provinces, 0);
        // Clicking the first province fills the city list, whose first entry is checked by name;
        // clicking a city starts the hospital list.
        assertEquals("东城区", ((AreaInfo) cities.getItemAtPosition(0)).getAreaName());
        click(cities, 0);
        Intent hospitalIntent = shadowOf(area).getNextStartedActivity();

        HospitalSelectActivity hospitals = Robolectric.buildActivity(HospitalSelectActivity.class, hospitalIntent).setup().get();
        ListView list = hospitals.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(list, 0);
        // The hospital's result is fed back to the area screen, which passes provinceId, cityId,
        // hosId and hosName on in its own result and finishes.
        shadowOf(area).receiveResult(hospitalIntent, Activity.RESULT_OK, shadowOf(hospitals).getResultIntent());
        Intent result = shadowOf(area).getResultIntent();
        assertTrue(area.isFinishing());
        assertEquals("p1", result.getStringExtra("provinceId"));
        assertEquals("c1", result.getStringExtra("cityId"));
        assertEquals("h1", result.getStringExtra("hosId"));
        assertEquals("第一医院", result.getStringExtra("hosName"));
    }

    @Test
    public void deletingAnIcdInUploadModeIsSavedBeforeTheRowGoes() throws Exception {
        ArrayList<IcdItem> two = icds(2);
        two.get(1).setIcdId("i2");
        two.get(1).setIcdName("糖尿病");
        AddIcdActivity add = Robolectric.buildActivity(AddIcdActivity.class,
                new Intent(app, AddIcdActivity.class).putExtra("selectIcd", two).putExtra("isUpload", true)).setup().get();
        ListView list = add.findViewById(R.id.list);
        // In upload mode, deleting from the long-click menu keeps the row until the server has
        // saved the change. Right after the tap two rows remain, then only i2 is left both on
        // screen and on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("糖尿病", ((IcdItem) list.getItemAtPosition(0)).getIcdName());
        assertEquals(List.of("i2"), myExperts());
    }
}
