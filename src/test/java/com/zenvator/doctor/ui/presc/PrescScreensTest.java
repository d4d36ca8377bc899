/*
 * Drives the prescription screens under Robolectric against the test server's store: the herbal,
 * proprietary and western composers, medicine search, usage picker, list and detail. A composer
 * asks other screens for data through startActivityForResult. The helpers take that recorded
 * request, build the requested screen from its intent with follow, act on it, and hand its result
 * back with answer, so a full round trip runs inside one test. Herbal prescriptions must be
 * previewed before they can be completed or used. Several tests check that this rule holds after a
 * failed preview and after an edit made following a preview.
 */
package com.zenvator.doctor.ui.presc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ServerTest;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.Prescription;
import com.zenvator.doctor.prescription.PrescriptionDetailApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrescScreensTest extends ServerTest {

    @Before
    public void logIn() throws Exception {
        // Runs before every test so each screen opens with a logged-in session.
        login("123456");
    }

    /** The intent CompleteConsultActivity sends to a new prescription. */
    private <T extends Activity> T compose(Class<T> type, String uid) {
        // uid picks the patient; the failure test passes an unknown one so the server rejects the
        // preview.
        Intent intent = new Intent(app, type);
        intent.putExtra("orgId", "org1");
        intent.putExtra("uid", uid);
        intent.putExtra("bizId", "c4");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen the activity asked for with its request intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> type, IntentForResult request) {
        // Fails at once if the screen asked for a different screen than expected, rather than
        // building the wrong one.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** Hands what the started screen set back to the screen that asked for it. */
    private static void answer(Activity from, IntentForResult request, Activity started) {
        // A screen still open has refused the pick, as with a medicine already listed. In that
        // case nothing is delivered and the asking screen stays as it was.
        if (started.isFinishing()) {
            shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        }
    }

    private static void clickRow(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String toast() {
        // Runs pending main-thread work first, so a toast posted through a handler is already
        // recorded when read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "add medicine", searches the keyword and picks the first result. */
    private SearchMedicineActivity addMedicine(Activity composer, String keyword) throws Exception {
        composer.findViewById(R.id.tvAddMedicine).performClick();
        // Taking the recorded request also removes it, so the next call sees only later requests.
        IntentForResult request = shadowOf(composer).getNextStartedActivityForResult();
        SearchMedicineActivity search = follow(composer, SearchMedicineActivity.class, request);
        EditText input = search.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = search.findViewById(R.id.lv_result);
        // Results arrive asynchronously; clicking before they do would hit an empty list.
        waitFor(() -> results.getAdapter().getCount() > 0);
        clickRow(results, 0);
        // Only a successful pick finishes the search screen, and returning it lets callers check
        // which case happened.
        answer(composer, request, search);
        return search;
    }

    /** One row of the composer's medicine list as the adapter draws it. */
    private static View row(Activity composer, int position) {
        ListView list = composer.findViewById(R.id.lvMedicineList);
        // A fresh view from the adapter on each call, bound to the current data, not the child
        // drawn on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** How many medicine rows the composer's list shows. */
    private static int shownRows(Activity composer) {
        // Idling lets the list lay out again after the adapter changed; getChildCount counts the
        // rows actually laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) composer.findViewById(R.id.lvMedicineList)).getChildCount();
    }

    private static void tapPlus(View row, int id, int times) {
        for (int i = 0; i < times; i++) {
            ((ViewGroup) row.findViewById(id)).getChildAt(2).performClick();
        }
    }

    private static Prescription returned(Activity activity) {
        // Both checks come first, so a screen that refused to finish fails here rather than on a
        // missing result intent.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (Prescription) shadowOf(activity).getResultIntent().getSerializableExtra("presc");
    }

    private static void preview(Activity composer) throws Exception {
        // Clears starts recorded earlier, such as the medicine searches, so the wait below can
        // only be met by the preview page.
        shadowOf(composer).clearNextStartedActivities();
        composer.findViewById(R.id.btn_pre).performClick();
        // Building the preview goes through the server, so the page starts only after the reply.
        waitFor(() -> shadowOf(composer).peekNextStartedActivity() != null);
        Intent page = shadowOf(composer).getNextStartedActivity();
        assertEquals(LoadUrlActivity.class.getName(), page.getComponent().getClassName());
        // The preview is HTML carried in the intent, and it must include the patient's name.
        assertTrue(page.getStringExtra("htmlData").contains("赵病人"));
    }

    /** Fills in all that the Chinese-herbal screen asks for, two medicines included. */
    private PrescAddChinaActivity fillChina(String uid) throws Exception {
        PrescAddChinaActivity china = compose(PrescAddChinaActivity.class, uid);
        addMedicine(china, "黄芪");
        addMedicine(china, "当归");
        assertEquals(2, shownRows(china));
        // 15 units of the first herb and 10 of the second; later tests build on these amounts.
        tapPlus(row(china, 0), R.id.ndvMedicineNum, 15);
        tapPlus(row(china, 1), R.id.ndvMedicineNum, 10);
        ((EditText) china.findViewById(R.id.etDoctorAdvice)).setText("忌辛辣");
        // Opens a choice dialog; idling lets it show before the latest dialog is read.
        china.findViewById(R.id.llMedicineForm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 of the dialog's list is the form later read back as 1 from getMedicineForm.
        clickRow(ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_listview), 1);
        ((EditText) china.findViewById(R.id.etPrescNum)).setText("7");
        return china;
    }

    @Test
    public void composeAChineseHerbalPrescription() throws Exception {
        PrescAddChinaActivity china = fillChina("p2001");
        // a medicine already listed is refused by the search screen
        assertFalse(addMedicine(china, "黄芪").isFinishing());
        // The toast comes from the search screen, which stays open because answer delivers
        // nothing.
        assertEquals(app.getString(R.string.medicine_already_add_toast), toast());

        china.findViewById(R.id.llUsage).performClick();
        IntentForResult request = shadowOf(china).getNextStartedActivityForResult();
        PrescUsageActivity usage = follow(china, PrescUsageActivity.class, request);
        // The first common usage is the one whose text then shows on the composer.
        clickRow(usage.findViewById(R.id.gvCommonUsages), 0);
        usage.findViewById(R.id.tvRight).performClick();
        answer(china, request, usage);
        assertEquals("水煎服", ((TextView) china.findViewById(R.id.tvUsage)).getText().toString());

        china.findViewById(R.id.btn_complete).performClick();
        // Completing before any preview only warns and keeps the screen open.
        assertEquals(app.getString(R.string.presc_preview_confirm_toast), toast());
        assertFalse(china.isFinishing());
        preview(china);
        china.findViewById(R.id.btn_complete).performClick();
        Prescription presc = returned(china);
        // Herbal prescriptions report type 1; the proprietary and western cases below expect 2 and
        // 3.
        assertEquals(1, presc.getPrescType());
        assertEquals(1, presc.getMedicineForm());
        assertEquals(7, presc.getPrescNum());
        assertEquals("水煎服", presc.getUsage());
        assertEquals(2, presc.getMedicineList().size());
        // The second herb got 10 taps from an empty counter, hence 10.
        assertEquals(10f, presc.getMedicineList().get(1).getMedicineNum(), 0);
    }

    @Test
    public void composeAProprietaryAndAWesternPrescription() throws Exception {
        // Each case gives the composer class, a search keyword and the prescType it must return.
        Object[][] cases = {{PrescAddMiddleActivity.class, "六味", 2}, {PrescAddWestActivity.class, "硝苯", 3}};
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            Activity screen = compose((Class<Activity>) c[0], "p2001");
            addMedicine(screen, (String) c[1]);
            // These screens set amount and usage on each medicine row rather than once for the
            // whole prescription.
            tapPlus(row(screen, 0), R.id.nvMedicineNum, 1);
            row(screen, 0).findViewById(R.id.llUsage).performClick();
            IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            PrescUsageActivity usage = follow(screen, PrescUsageActivity.class, request);
            ((EditText) usage.findViewById(R.id.etUsage)).setText("口服，每次1份");
            usage.findViewById(R.id.tvRight).performClick();
            answer(screen, request, usage);
            ((EditText) screen.findViewById(R.id.etDoctorAdvice)).setText("按时服药");
            // No preview step here: these composers finish on the first complete, unlike the
            // herbal one.
            screen.findViewById(R.id.btn_complete).performClick();
            Prescription presc = returned(screen);
            assertEquals(c[2], presc.getPrescType());
            Prescription.PrescriptionMedicine medicine = presc.getMedicineList().get(0);
            assertEquals("口服，每次1份", medicine.getUsage());
            assertEquals(2f, medicine.getMedicineNum(), 0);
        }
        // Two different medicines both stay listed, unlike a repeated one.
        Activity west = compose(PrescAddWestActivity.class, "p2001");
        addMedicine(west, "硝苯");
        addMedicine(west, "二甲");
        assertEquals(2, shownRows(west));
    }

    @Test
    public void listPagesAndHandsBackTheChosenPrescription() throws Exception {
        // Adds 22 prescriptions for p2001, px0 to px21, each borrowing pr2's medicine list. Their
        // creation times rise with i, so px0 is the oldest.
        for (int i = 0; i < 22; i++) {
            server.store().list("prescriptions").add(new JSONObject().fluentPut("id", "px" + i).fluentPut("doctorId", "d1001")
                    .fluentPut("patientId", "p2001").fluentPut("prescType", 3).fluentPut("doctorAdvice", "复诊" + i)
                    .fluentPut("createTime", "202601" + (10 + i) + "080000000").fluentPut("medicineList", server.store().find("prescriptions", "id", "pr2").getJSONArray("medicineList")));
        }
        Intent intent = new Intent(app, PrescListActivity.class);
        intent.putExtra("patientId", "p2001");
        intent.putExtra("show_button", true);
        intent.putExtra("bizId", "c4");
        PrescListActivity list = Robolectric.buildActivity(PrescListActivity.class, intent).setup().get();
        ListView listView = list.findViewById(R.id.list);
        // the header row comes first, then the newest prescriptions, 20 a page
        waitFor(() -> listView.getCount() == 21);
        SmartRefreshLayout refreshLayout = list.findViewById(R.id.refreshLayout);
        // The first call starts loading the next page. 25 is the header plus 24 prescriptions: a
        // page of 20, then 4.
        assertTrue(refreshLayout.autoLoadMore());
        waitFor(() -> listView.getCount() == 25);
        // Position 24 is the last row, and the oldest added prescription ends the list.
        assertEquals("px0", ((Prescription) listView.getItemAtPosition(24)).getPrescId());
        // With every prescription loaded, a second call starts no further load.
        assertFalse(refreshLayout.autoLoadMore());

        // Row 1 is the first prescription under the header; it opens pr2, which the list hands
        // back at the end.
        clickRow(listView, 1);
        IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        PrescInfoActivity info = follow(list, PrescInfoActivity.class, request);
        ListView medicines = info.findViewById(R.id.lvMedicineList);
        waitFor(() -> medicines.getCount() == 1);
        TextView medicine = medicines.getAdapter().getView(0, null, medicines).findViewById(R.id.tvMedicineName);
        // Medicine lines are numbered from 1 and show the spec in full-width brackets after the
        // name.
        assertEquals("1、硝苯地平（10mg*30片）", medicine.getText().toString());
        info.findViewById(R.id.btn_use).performClick();
        // The detail screen's choice reaches the list, which then finishes with it in turn.
        answer(list, request, info);
        assertEquals("pr2", returned(list).getPrescId());
    }

    @Test
    public void aChineseHerbalPrescriptionIsUsedOnlyAfterItsPreview() throws Exception {
        Prescription old = new Prescription();
        old.setPrescId("pr1");
        old.setPrescType(1);
        Intent intent = new Intent(app, PrescInfoActivity.class);
        intent.putExtra("presc", old);
        intent.putExtra("show_button", true);
        intent.putExtra("patientId", "p2001");
        intent.putExtra("bizId", "c4");
        // Only the id and type are passed; the medicines and usage are loaded from the server.
        PrescInfoActivity info = Robolectric.buildActivity(PrescInfoActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) info.findViewById(R.id.lvMedicineList)).getCount() == 2);
        assertEquals("水煎服", ((TextView) info.findViewById(R.id.tvUsage)).getText().toString());
        info.findViewById(R.id.btn_use).performClick();
        // A type 1 prescription cannot be used before its preview, just as completing is refused
        // on the herbal composer.
        assertEquals(app.getString(R.string.presc_preview_use_toast), toast());
        preview(info);
        info.findViewById(R.id.btn_use).performClick();
        assertEquals(2, returned(info).getMedicineList().size());
    }

    @Test
    public void prescriptionRequestFailuresReachTheScreenAsCode2001() throws Exception {
        PrescriptionDetailApi detail = new PrescriptionDetailApi(app);
        detail.setPrescriptionId("nope");
        // A missing prescription comes back as a failure carrying code 2001 and the server's
        // message.
        Result<Prescription> result = run(detail);
        assertFalse(result.success);
        assertEquals(2001, result.httpCode);
        assertEquals("处方不存在", result.message);

        // a failed preview shows the server's message and leaves completing refused
        PrescAddChinaActivity china = fillChina("nobody");
        china.findViewById(R.id.btn_pre).performClick();
        // The preview fails asynchronously, so the test polls for the server's message as the
        // latest toast.
        waitFor(() -> "患者不存在".equals(ShadowToast.getTextOfLatestToast()));
        china.findViewById(R.id.btn_complete).performClick();
        // A failed preview counts as no preview, so completing is still refused.
        assertEquals(app.getString(R.string.presc_preview_confirm_toast), toast());
        assertFalse(china.isFinishing());
    }

    @Test
    public void anEditAfterThePreviewNeedsAnotherPreview() throws Exception {
        PrescAddChinaActivity china = fillChina("p2001");
        preview(china);
        // One more tap raises the first herb from 15 to 16 and voids the earlier preview.
        tapPlus(row(china, 0), R.id.ndvMedicineNum, 1);
        china.findViewById(R.id.btn_complete).performClick();
        assertEquals(app.getString(R.string.presc_preview_confirm_toast), toast());
        assertFalse(china.isFinishing());
        preview(china);
        china.findViewById(R.id.btn_complete).performClick();
        assertEquals(16f, returned(china).getMedicineList().get(0).getMedicineNum(), 0);
    }

    private static boolean shows(View row, int badge) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
        return row.findViewById(badge).getVisibility() == View.VISIBLE;
    }

    @Test
    public void conflictingAndOverLimitMedicinesAreMarkedAndAskForConfirmation() throws Exception {
        // Adds medicine md7, a herbal entry with a limit of 9 g and not marked poisonous, before
        // the composer runs.
        server.store().list("medicines").add(new JSONObject().fluentPut("id", "md7").fluentPut("displayName", "半夏（法）")
                .fluentPut("medicineName", "半夏").fluentPut("medicineType", "1").fluentPut("unit", "g").fluentPut("prescLimit", 9)
                .fluentPut("isPoison", "0").fluentPut("orgId", ""));
        PrescAddChinaActivity china = fillChina("p2001");
        addMedicine(china, "附子");
        addMedicine(china, "半夏");
        // Row 2 holds the third herb added and row 3 the fourth. Both carry a conflict badge, and
        // row 2 also shows the poison badge.
        assertTrue(shows(row(china, 2), R.id.tvConflicts));
        assertTrue(shows(row(china, 2), R.id.tvIsPosison));
        assertTrue(shows(row(china, 3), R.id.tvConflicts));
        assertFalse(shows(row(china, 0), R.id.tvConflicts));

        // 黄芪 holds 15g of its 30g limit; 16 more taps pass it
        View first = row(china, 0);
        tapPlus(first, R.id.ndvMedicineNum, 16);
        assertTrue(shows(first, R.id.tvMedicineLimit));

        // removing 附子 clears its partner's conflict
        row(china, 2).findViewById(R.id.remove).performClick();
        // After the removal the rows shift up, so row 2 now holds the last herb added, whose
        // conflict is gone.
        assertFalse(shows(row(china, 2), R.id.tvConflicts));
        tapPlus(row(china, 2), R.id.ndvMedicineNum, 3);

        preview(china);
        china.findViewById(R.id.btn_complete).performClick();
        // With the first herb still past its limit, complete opens a confirmation dialog instead
        // of finishing.
        assertFalse(china.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.b_positive).performClick();
        // Confirming keeps the amounts as entered: 15 + 16 = 31 units, over the 30 g limit.
        assertEquals(31f, returned(china).getMedicineList().get(0).getMedicineNum(), 0);
    }
}
