/*
 * Walks tiered-medical referrals through their screens. These are the deal screen with its
 * pending, referred-in and referred-out pages, sending a new referral, the pending detail,
 * accepting as outpatient or inpatient, refusing, and reacting to referral pushes. Tests start
 * each screen from the intent the previous one started, and hand results back with answer,
 * innermost screen first. The fields deal and detailIntent are set by openDeal and openPending,
 * and are read by page and by the final hand-backs.
 */
package com.zenvator.doctor.ui.org.tieredmedical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ServerTest;
import app.util.DateUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.ui.consult.MZCalendarActivity;
import com.zenvator.doctor.ui.contacts.DoctorListActivity;
import com.zenvator.doctor.ui.org.MyOrgListActivity;
import com.zenvator.doctor.ui.org.OrgPatientsActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralFlowTest extends ServerTest {

    /**
     * The deal screen under test; page reads its pager, so this field must be set before page is
     * called.
     */
    private TieredMedicalDealActivity deal;
    /**
     * The intent the deal screen started for the pending detail, kept so the detail's result can
     * be handed back to deal.
     */
    private Intent detailIntent;

    @Before
    public void logIn() throws Exception {
        login("123456");
        // Runs LoginTask as the app does after login, before any screen is opened.
        run(new LoginTask(app));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the app started the expected screen before the test builds it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(AdapterView<?> list, int position) {
        // Clicks via a new row view from the adapter, with the position as id, so rows that are
        // not laid out can be clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The pages of the deal screen: 0 pending, 1 referred in, 2 referred out. */
    private ListView page(int index) {
        ViewPager pager = deal.findViewById(R.id.viewPager);
        // The three pages stay attached in their order.
        return pager.getChildAt(index).findViewById(R.id.list);
    }

    private TieredMedicalDealActivity openDeal() throws InterruptedException {
        // As the my-organisations tab's title text starts it.
        deal = start(TieredMedicalDealActivity.class, new Intent(app, TieredMedicalDealActivity.class));
        // One pending and two referred-out referrals are expected once loading finishes; referred
        // in starts empty.
        waitFor(() -> page(0).getAdapter().getCount() == 1 && page(2).getAdapter().getCount() == 2);
        return deal;
    }

    /** Opens the pending referral ref1 (to org1, from d1003 of org2) from the deal screen. */
    private TieredMedicalDetailActivity openPending() throws InterruptedException {
        openDeal();
        // Opens the only pending row, ref1, and keeps the started intent for the later hand-back
        // to deal.
        click(page(0), 0);
        detailIntent = shadowOf(deal).getNextStartedActivity();
        TieredMedicalDetailActivity detail = start(TieredMedicalDetailActivity.class, detailIntent);
        // tv_in_org changes to 一联体 once the detail has loaded ref1; before that, the checks would
        // see empty fields.
        waitFor(() -> "一联体".equals(text(detail, R.id.tv_in_org)));
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the text into the editor the intent starts and hands back its result. */
    private static Intent edit(Intent intent, String text) {
        CustomEditTextActivity editor = start(CustomEditTextActivity.class, intent);
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        editor.findViewById(R.id.tvRight).performClick();
        // The result intent carries the typed text, and the caller passes it to receiveResult with
        // RESULT_OK itself.
        return shadowOf(editor).getResultIntent();
    }

    /** Picks the row of the bottom list dialog just shown. */
    private static void pick(int position) {
        // Runs pending main-thread work first, so the dialog that the tap asked for is shown
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click((AbsListView) dialog.findViewById(R.id.select_dialog_listview), position);
    }

    /** Hands the result back to the screen that started the intent. */
    private static void answer(Activity caller, Intent started, Activity callee) {
        // Copies whatever result code and data the callee set, and delivers them to the caller as
        // its activity result.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void theTabsTitleTextOpensTheDealScreenWithPendingInAndOutReferrals() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ((android.widget.TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Pops every intent that Home started while opening, so the next intent read is the one
        // the title tap starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        // tvRight of the tab fragment is the title text that opens the deal screen.
        home.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView().findViewById(R.id.tvRight).performClick();
        deal = start(TieredMedicalDealActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> page(0).getAdapter().getCount() == 1 && page(2).getAdapter().getCount() == 2);
        assertEquals(0, page(1).getAdapter().getCount());
        View pending = page(0).getAdapter().getView(0, null, page(0));
        assertEquals("钱病人", ((TextView) pending.findViewById(R.id.tv_patient_name)).getText().toString());
        // A pending row hides its state label.
        assertEquals(View.GONE, pending.findViewById(R.id.tv_state).getVisibility());
        View refused = page(2).getAdapter().getView(1, null, page(2));
        // The second out row is the refused one, and its state label uses entry 2 of
        // yb_tired_medical_state.
        assertEquals("已拒绝", ((TextView) refused.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.yb_tired_medical_state)[2],
                ((TextView) refused.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void pullingUpTheOutListAfterItsFirstLoadFailedAsksAgainInsteadOfCrashing() throws Exception {
        // With the server stopped, the deal screen's three first loads each fail.
        server.stop();
        deal = start(TieredMedicalDealActivity.class, new Intent(app, TieredMedicalDealActivity.class));
        // The pending, in and out loads each fail.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        // Child 2 of the pager is the out page's refresh layout, which holds the list that page(2)
        // reads.
        SmartRefreshLayout out = (SmartRefreshLayout) ((ViewPager) deal.findViewById(R.id.viewPager)).getChildAt(2);
        assertTrue(out.autoLoadMore());
        // The pull up asks the server again, which fails with a fourth toast, and the empty list
        // stays at 0 rows.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(0, page(2).getAdapter().getCount());
    }

    @Test
    public void aNewReferralIsSentWithPatientOrgsRoomIntentionAndNote() throws Exception {
        openDeal();
        // tvRight of the deal screen opens the new-referral form; its intent is kept for the final
        // hand-back.
        deal.findViewById(R.id.tvRight).performClick();
        Intent addIntent = shadowOf(deal).getNextStartedActivity();
        AddTieredMedicalActivity add = start(AddTieredMedicalActivity.class, addIntent);
        // Sending the empty form only toasts about the missing patient.
        add.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.medical_patient_select_please), ShadowToast.getTextOfLatestToast());

        // The patient: my patients, last row (my orgs), org1, its second patient.
        add.findViewById(R.id.llayout_patient_name).performClick();
        Intent typesIntent = shadowOf(add).getNextStartedActivity();
        PatientTypeListActivity types = start(PatientTypeListActivity.class, typesIntent);
        ListView typeList = types.findViewById(R.id.list);
        // The last row of the patient type list leads to the org list.
        click(typeList, typeList.getAdapter().getCount() - 1);
        Intent orgsIntent = shadowOf(types).getNextStartedActivity();
        MyOrgListActivity orgs = start(MyOrgListActivity.class, orgsIntent);
        ListView orgList = orgs.findViewById(R.id.list);
        waitFor(() -> orgList.getAdapter().getCount() == 2);
        click(orgList, 0);
        Intent patientsIntent = shadowOf(orgs).getNextStartedActivity();
        OrgPatientsActivity patients = start(OrgPatientsActivity.class, patientsIntent);
        ListView patientList = patients.findViewById(R.id.list);
        waitFor(() -> patientList.getAdapter().getCount() == 2);
        click(patientList, 1);
        // Results go back innermost first: patients to orgs, orgs to types, types to the form.
        // Each screen gets its answer before its own result reaches the screen above it.
        answer(orgs, patientsIntent, patients);
        answer(types, orgsIntent, orgs);
        answer(add, typesIntent, types);
        assertEquals("钱病人", text(add, R.id.tv_patient_name));

        add.findViewById(R.id.llayout_room_name).performClick();
        // The room cannot be chosen before the org pair, so the form toasts instead of starting a
        // screen.
        assertEquals(app.getString(R.string.tiered_medical_select_ref_org), ShadowToast.getTextOfLatestToast());
        // The org pair as SelectRefOrgActivity hands it back (ReferralScreensTest walks that path).
        add.findViewById(R.id.llayout_org_name).performClick();
        // The org pair comes back as a result: referring org org1 and receiving org org2, on
        // platform plat1.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("platId", "plat1").putExtra("orgId", "org1").putExtra("orgShortName", "一联体")
                .putExtra("recOrgId", "org2").putExtra("recOrgName", "二联体"));

        add.findViewById(R.id.llayout_room_name).performClick();
        Intent roomIntent = shadowOf(add).getNextStartedActivity();
        // The room list for the receiving org has two rows; row 1 is 儿科, which tvRight confirms.
        SelectRecRoomActivity rooms = start(SelectRecRoomActivity.class, roomIntent);
        ListView roomList = rooms.findViewById(R.id.list);
        waitFor(() -> roomList.getAdapter().getCount() == 2);
        click(roomList, 1);
        rooms.findViewById(R.id.tvRight).performClick();
        answer(add, roomIntent, rooms);
        assertEquals("儿科", text(add, R.id.tv_room_name));

        add.findViewById(R.id.llayout_intention).performClick();
        // Option 1 of the intention dialog is stored in the sent record as key 20.
        pick(1);
        add.findViewById(R.id.llayout_desc).performClick();
        Intent descIntent = shadowOf(add).getNextStartedActivity();
        // The note editor returns 高热不退, and the sent referral is later found in the store by this
        // note.
        shadowOf(add).receiveResult(descIntent, Activity.RESULT_OK, edit(descIntent, "高热不退"));
        add.findViewById(R.id.btn_send).performClick();
        waitFor(add::isFinishing);
        JSONObject sent = server.store().find("referrals", "refExplain", "高热不退");
        assertEquals("p2002", sent.getString("patientId"));
        // traOrgId is the referring org, org1, and recOrgId is the receiving org, org2, both taken
        // from the org pair above.
        assertEquals("org1", sent.getString("traOrgId"));
        assertEquals("org2", sent.getString("recOrgId"));
        assertEquals("儿科", sent.getString("sugRoomName"));
        assertEquals("20", sent.getString("intBookTypeKey"));

        // Back on the deal screen the out page comes to the front with the new referral first.
        answer(deal, addIntent, add);
        // Handing the form's result back switches the pager to page 2, the referred-out page.
        assertEquals(2, ((ViewPager) deal.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor(() -> page(2).getAdapter().getCount() == 3);
        // The new referral, found by its note, comes first among the three out rows now listed.
        assertEquals(sent.getString("refId"), ((com.zenvator.doctor.model.ReferralBooking) page(2).getItemAtPosition(0)).getRefId());
    }

    @Test
    public void aPendingReferralsDetailOffersAcceptOnceTheReceivingTypeIsChosen() throws Exception {
        TieredMedicalDetailActivity detail = openPending();
        // A pending detail shows the accept and refuse controls and hides the state block.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_modular_control).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_modular_state).getVisibility());
        assertEquals("二联体", text(detail, R.id.tv_out_org));
        assertEquals("张医生", text(detail, R.id.tv_zz_doctor));
        assertEquals("内科", text(detail, R.id.tv_in_room));

        detail.findViewById(R.id.tv_accept).performClick();
        // Accepting before choosing the receiving type only toasts.
        assertEquals(app.getString(R.string.tiered_medical_select_rec_please), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.ll_control_in_type).performClick();
        pick(1);
        // Option 1 is type 20, which the accept intent passes on as intBookType.
        assertEquals(app.getString(R.string.text_tiered_medical_type_20), text(detail, R.id.tv_control_in_type));
        detail.findViewById(R.id.tv_accept).performClick();
        Intent accept = shadowOf(detail).getNextStartedActivity();
        assertEquals(AccpetTieredMedicalActivity.class.getName(), accept.getComponent().getClassName());
        assertEquals("20", accept.getStringExtra("intBookType"));
    }

    @Test
    public void acceptingAsOutpatientWithADoctorAndADayFromTheCalendarMovesItToReferredIn() throws Exception {
        TieredMedicalDetailActivity detail = openPending();
        detail.findViewById(R.id.ll_control_in_type).performClick();
        // Option 0 is the outpatient path, on which the bed doctor row stays hidden.
        pick(0);
        detail.findViewById(R.id.tv_accept).performClick();
        Intent acceptIntent = shadowOf(detail).getNextStartedActivity();
        AccpetTieredMedicalActivity accept = start(AccpetTieredMedicalActivity.class, acceptIntent);
        assertEquals(View.GONE, accept.findViewById(R.id.ll_bed_doctor).getVisibility());
        assertEquals("钱病人", text(accept, R.id.tv_patient_name));

        accept.findViewById(R.id.ll_rec_doctor).performClick();
        Intent doctorsIntent = shadowOf(accept).getNextStartedActivity();
        // The doctor picker is told, through the from extra, that it serves a tiered-medical
        // accept.
        assertEquals("tieredMedical", doctorsIntent.getStringExtra("from"));
        DoctorListActivity doctors = start(DoctorListActivity.class, doctorsIntent);
        ListView doctorList = doctors.findViewById(R.id.list);
        waitFor(() -> doctorList.getAdapter().getCount() == 2);
        // Doctor row 1 is 李医生, stored below as d1002.
        click(doctorList, 1);
        answer(accept, doctorsIntent, doctors);
        assertEquals("李医生", text(accept, R.id.tv_rec_doctor));

        accept.findViewById(R.id.ll_date).performClick();
        Intent dateIntent = shadowOf(accept).getNextStartedActivity();
        MZCalendarActivity calendar = start(MZCalendarActivity.class, dateIntent);
        ListView days = calendar.findViewById(R.id.lvCalendar);
        // Position 0 is the month header, 1 today, 2 tomorrow.
        days.getAdapter().getView(2, null, days).findViewById(R.id.tvMorning).performClick();
        // Tomorrow's morning slot was tapped, and the intention note 请带既往病历 is typed next.
        answer(accept, dateIntent, calendar);
        accept.findViewById(R.id.ll_intention_desc_label).performClick();
        Intent intentionIntent = shadowOf(accept).getNextStartedActivity();
        shadowOf(accept).receiveResult(intentionIntent, Activity.RESULT_OK, edit(intentionIntent, "请带既往病历"));

        accept.findViewById(R.id.btn_accpet).performClick();
        waitFor(accept::isFinishing);
        // Builds the expected book time: DateUtils' calendar moved one day ahead and set to
        // 08:00:00.000, then formatted compactly. In the 17-digit form the store uses, that value
        // ends in 080000000.
        Calendar morning = DateUtils.getCalendar();
        morning.add(Calendar.DATE, 1);
        morning.set(Calendar.HOUR_OF_DAY, 8);
        morning.set(Calendar.MINUTE, 0);
        morning.set(Calendar.SECOND, 0);
        morning.set(Calendar.MILLISECOND, 0);
        JSONObject ref = server.store().find("referrals", "refId", "ref1");
        // Accepting stores status 1, the chosen doctor, the book time, isHour 0 and the note.
        assertEquals("1", ref.getString("status"));
        assertEquals("d1002", ref.getString("recDoctorId"));
        assertEquals(DateUtils.formatCompact(morning.getTimeInMillis()), ref.getString("bookTime"));
        assertEquals("0", ref.getString("isHour"));
        assertEquals("请带既往病历", ref.getString("recSuggest"));

        // After the accept result, the detail reloads and hides its controls. The deal screen then
        // drops ref1 from pending and lists it as referred in.
        answer(detail, acceptIntent, accept);
        waitFor(() -> "李医生".equals(text(detail, R.id.tv_doctor)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_modular_control).getVisibility());
        assertEquals("已接诊", text(detail, R.id.tv_zz_state));
        answer(deal, detailIntent, detail);
        assertEquals(0, page(0).getAdapter().getCount());
        waitFor(() -> page(1).getAdapter().getCount() == 1);
    }

    @Test
    public void refusingFromTheDetailShowsTheRefusalAndMovesItToReferredIn() throws Exception {
        TieredMedicalDetailActivity detail = openPending();
        detail.findViewById(R.id.tv_refuse).performClick();
        Intent refuseIntent = shadowOf(detail).getNextStartedActivity();
        RefuseTieredMedicalActivity refuse = start(RefuseTieredMedicalActivity.class, refuseIntent);
        ((EditText) refuse.findViewById(R.id.et_text)).setText("本院无此专科");
        refuse.findViewById(R.id.tvRight).performClick();
        waitFor(refuse::isFinishing);
        // The reason typed in the refusal screen is stored as refuseDesc on ref1.
        assertEquals("本院无此专科", server.store().find("referrals", "refId", "ref1").getString("refuseDesc"));

        answer(detail, refuseIntent, refuse);
        waitFor(() -> "已拒绝".equals(text(detail, R.id.tv_zz_state)));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_modular_control).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_modular_state).getVisibility());
        // A refused referral also leaves pending and shows up on the referred-in page.
        answer(deal, detailIntent, detail);
        assertEquals(0, page(0).getAdapter().getCount());
        waitFor(() -> page(1).getAdapter().getCount() == 1);
    }

    @Test
    public void anAcceptedReferralsDetailShowsTheReceivingDoctorAndLocksTheReferringDoctor() throws Exception {
        openDeal();
        // Out row 0 is an accepted referral.
        click(page(2), 0);
        TieredMedicalDetailActivity detail = start(TieredMedicalDetailActivity.class, shadowOf(deal).getNextStartedActivity());
        waitFor(() -> "张医生".equals(text(detail, R.id.tv_doctor)));
        // For this referral, the doctor label reads as the receiving doctor and the room label as
        // the receiving room.
        assertEquals(app.getString(R.string.yb_tiered_medical_in_doctor), text(detail, R.id.tv_doctor_label));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bed_doctor).getVisibility());
        assertEquals(app.getString(R.string.yb_tiered_medical_in_room), text(detail, R.id.tv_in_room_label));
        assertEquals("空腹就诊", text(detail, R.id.tv_intention_desc));
        // The referring doctor row is disabled, so it cannot be changed.
        assertFalse(detail.findViewById(R.id.ll_ref_doctor).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_modular_control).getVisibility());
    }

    @Test
    public void acceptingAsInpatientNeedsAnAttendingAndABedDoctorAndShowsBoth() throws Exception {
        TieredMedicalDetailActivity detail = openPending();
        detail.findViewById(R.id.ll_control_in_type).performClick();
        pick(1);
        detail.findViewById(R.id.tv_accept).performClick();
        Intent acceptIntent = shadowOf(detail).getNextStartedActivity();
        AccpetTieredMedicalActivity accept = start(AccpetTieredMedicalActivity.class, acceptIntent);
        // Inpatient hides the single receiving-doctor row and asks for an attending doctor and a
        // bed doctor instead.
        assertEquals(View.GONE, accept.findViewById(R.id.ll_rec_doctor).getVisibility());
        accept.findViewById(R.id.btn_accpet).performClick();
        // Validation runs in order: attending doctor, bed doctor, date, intention. Each toast
        // appears only once the fields before it are set.
        assertEquals(app.getString(R.string.tiered_medical_detail_accpet_select_att_doctor), ShadowToast.getTextOfLatestToast());

        // Pass 0 picks doctor row 0, d1001, as attending; pass 1 picks row 1, d1002, as bed
        // doctor.
        int[] rows = {R.id.ll_doctor, R.id.ll_bed_doctor};
        for (int i = 0; i < 2; i++) {
            accept.findViewById(rows[i]).performClick();
            Intent doctorsIntent = shadowOf(accept).getNextStartedActivity();
            DoctorListActivity doctors = start(DoctorListActivity.class, doctorsIntent);
            ListView doctorList = doctors.findViewById(R.id.list);
            waitFor(() -> doctorList.getAdapter().getCount() == 2);
            click(doctorList, i);
            answer(accept, doctorsIntent, doctors);
            // With only the attending doctor chosen, accept still toasts for the bed doctor.
            if (i == 0) {
                accept.findViewById(R.id.btn_accpet).performClick();
                assertEquals(app.getString(R.string.tiered_medical_detail_accpet_select_bed_doctor), ShadowToast.getTextOfLatestToast());
            }
        }
        accept.findViewById(R.id.btn_accpet).performClick();
        assertEquals(app.getString(R.string.tiered_medical_detail_accpet_select_date), ShadowToast.getTextOfLatestToast());
        accept.findViewById(R.id.ll_date).performClick();
        Intent dateIntent = shadowOf(accept).getNextStartedActivity();
        MZCalendarActivity calendar = start(MZCalendarActivity.class, dateIntent);
        ListView days = calendar.findViewById(R.id.lvCalendar);
        // Position 3 is the day after tomorrow; its afternoon slot is tapped.
        days.getAdapter().getView(3, null, days).findViewById(R.id.tvAfternoon).performClick();
        answer(accept, dateIntent, calendar);
        accept.findViewById(R.id.btn_accpet).performClick();
        assertEquals(app.getString(R.string.tiered_medical_detail_accpet_select_intention), ShadowToast.getTextOfLatestToast());
        accept.findViewById(R.id.ll_intention_desc_label).performClick();
        Intent intentionIntent = shadowOf(accept).getNextStartedActivity();
        shadowOf(accept).receiveResult(intentionIntent, Activity.RESULT_OK, edit(intentionIntent, "住院部三楼报到"));

        accept.findViewById(R.id.btn_accpet).performClick();
        waitFor(accept::isFinishing);
        JSONObject ref = server.store().find("referrals", "refId", "ref1");
        assertEquals("20", ref.getString("recBookTypeKey"));
        assertEquals("d1001", ref.getString("attDoctorId"));
        assertEquals("d1002", ref.getString("tubDoctorId"));
        // In the 17-digit compact time the store uses, the suffix 170000000 means 17:00:00.000,
        // the afternoon slot's time.
        assertTrue(ref.getString("bookTime").endsWith("170000000"));
        answer(detail, acceptIntent, accept);
        // The detail shows 李医生 as bed doctor and 王医生, the name of d1001, as attending.
        waitFor(() -> "李医生".equals(text(detail, R.id.tv_bed_doctor)));
        assertEquals("王医生", text(detail, R.id.tv_doctor));
    }

    /** A referral message as the server pushes it. */
    private void push(String msgId, String refId, String msgCode) throws InterruptedException {
        // The message is addressed to d1001, with business type 26, the given code and the
        // referral id as bizId, and is stored as not yet received.
        server.store().list("messages").add(new JSONObject().fluentPut("msgId", msgId).fluentPut("sendTo", "d1001")
                .fluentPut("msgBiztype", 26).fluentPut("msgCode", msgCode).fluentPut("bizId", refId).fluentPut("createBy", "d1003")
                .fluentPut("createName", "张医生").fluentPut("createTime", "20260306080000000").fluentPut("msgTitle", "分级诊疗")
                .fluentPut("msgDesc", "转诊 " + refId).fluentPut("msgIsoperat", "1").fluentPut("received", false)
                .fluentPut("msgContent", new JSONObject().fluentPut("patientId", "p2002").fluentPut("patientName", "钱病人")));
        // The custom push names only the message id; the wait ends once the store marks that
        // message received.
        JPushInterface.sendCustomMessage(app, "", "{\"msgType\":1,\"id\":\"" + msgId + "\"}");
        waitFor(() -> server.store().find("messages", "msgId", msgId).getBooleanValue("received"));
    }

    @Test
    public void aReferralPushReloadsThePendingListOnlyForAPendingCodeAndTheDetailOnlyForItsReferral() throws Exception {
        TieredMedicalDetailActivity detail = openPending();
        // m10 is marked received before push handling resumes.
        server.store().find("messages", "msgId", "m10").put("received", true);
        config.resumePush();
        JSONObject ref1 = server.store().find("referrals", "refId", "ref1");
        // ref9 copies ref1 with a newer createTime, as a second pending referral.
        server.store().list("referrals").add(new JSONObject().fluentPutAll(ref1).fluentPut("refId", "ref9").fluentPut("createTime", "20260306080000000"));
        // ref1 is changed in the store to status 2, with a refused step added, which only a reload
        // can show.
        ref1.fluentPut("status", "2").getJSONArray("statusList").add(new JSONObject().fluentPut("curDesc", "已拒绝").fluentPut("curTime", "20260307080000000"));
        push("m20", "ref9", "0126010");
        // Idle, wait 300 ms, then idle again, so any reload that m20 would trigger has time to
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After m20 for ref9 with code 0126010, pending still lists ref1 first and the ref1 detail
        // keeps its controls, so neither reloaded.
        assertEquals("ref1", ((ReferralBooking) page(0).getItemAtPosition(0)).getRefId());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_modular_control).getVisibility());

        // m21 names ref1 with code 0126070. The detail then reloads to 已拒绝, and the pending list
        // reloads to hold only ref9.
        push("m21", "ref1", "0126070");
        waitFor(() -> "已拒绝".equals(text(detail, R.id.tv_zz_state)));
        // The stored message of that referral now tells the new state and is read.
        MsgBean stored = MessageManager.getInstance().findByBizId(26, "ref1");
        assertEquals("已拒绝", stored.getMsgDesc());
        assertFalse(stored.isNew());
        // The detail's result carries that same stored message back to its caller.
        assertEquals(stored.getMsgId(), ((MsgBean) shadowOf(detail).getResultIntent().getSerializableExtra("msgBean")).getMsgId());
        waitFor(() -> page(0).getAdapter().getCount() == 1 && "ref9".equals(((ReferralBooking) page(0).getItemAtPosition(0)).getRefId()));
    }
}
