/*
 * Handles one incoming sz request carried in the intent as a MsgBean: it shows patient and source
 * details and lets the doctor accept, or refuse with a reason. After a successful deal it branches
 * on the message code: 0000002 writes the patient as an IM contact, posts prompt and notify
 * messages and opens the chat; 0000006 redraws and opens the consult dialog, whose positive button
 * sends a consult request; 0000001 sends the refuse text and closes. The IM service is bound in
 * initData, and a broadcast receiver keeps msgBean in step with pushes for the same business id;
 * both are released in onDestroy.
 */
package com.zenvator.doctor.ui.msg.sz;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.api.request.DealSzRequest;
import com.zenvator.doctor.api.request.SendConsultRequest;
import com.zenvator.doctor.bean.SzMsgContent;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.manager.MsgManager;
import com.zenvator.doctor.ui.consult.ConsultConfirmDialog;
import com.zenvator.doctor.ui.consult.HealthRecordActivity;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.utils.DateUtils;

public class DealSzActivity extends YibaoIMActivity implements View.OnClickListener {

    private LinearLayout healthRecordLayout;
    private TextView patientNameText;
    private TextView orgNameText;
    private TextView descText;
    private TextView applyTimeText;
    private TextView refuseText;
    private TextView applyText;
    private MsgBean msgBean;
    private EditText reasonEdit;
    private SzMsgContent szContent;
    private View dealLayout;
    public LinearLayout dealContentLayout;
    public LinearLayout refuseLayout;
    public TextView dealDescText;
    public TextView reasonText;
    public TextView dealTimeText;
    /**
     * Built once in initData around msgBean; it is shown when the code is 0000006 on opening or
     * after a deal.
     */
    private ConsultConfirmDialog consultDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deal_sz;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.msg_sz, true);
        patientNameText = (TextView) findViewById(R.id.tv_patient_name);
        orgNameText = (TextView) findViewById(R.id.tv_org_name);
        healthRecordLayout = (LinearLayout) findViewById(R.id.ll_health_record);
        descText = (TextView) findViewById(R.id.tv_desc);
        applyTimeText = (TextView) findViewById(R.id.tv_apply_time);
        dealLayout = findViewById(R.id.ll_deal);
        reasonEdit = (EditText) findViewById(R.id.et_reason);
        refuseText = (TextView) findViewById(R.id.tv_refuse);
        applyText = (TextView) findViewById(R.id.tv_apply);
        dealContentLayout = (LinearLayout) findViewById(R.id.ll_deal_content);
        dealDescText = (TextView) findViewById(R.id.tv_deal_desc);
        refuseLayout = (LinearLayout) findViewById(R.id.ll_refuse);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        dealTimeText = (TextView) findViewById(R.id.tv_deal_time);
    }

    @Override
    protected void initData() {
        // Paired with unbindImService in onDestroy.
        bindImService();

        msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
        szContent = (SzMsgContent) msgBean.getMsgContentObj();

        consultDialog = new ConsultConfirmDialog(this, msgBean, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends anything; any other button simply falls out of
                // the switch.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        SendConsultRequest sendConsultRequest = new SendConsultRequest(DealSzActivity.this);
                        // The consult text is read from the dialog at click time, so it holds what
                        // the doctor typed.
                        sendConsultRequest.setParams(szContent.getPatientId(), consultDialog.getContent());
                        sendConsultRequest.setMsgBean(msgBean);
                        sendConsultRequest.setResultCallback(new ApiCallbacks.ResultCallback<Void>() {

                            @Override
                            public void onSuccess(String code, String message, Void result) {
                                showToast(R.string.send_consult_online_notice_success);
                                Intent intent = new Intent();
                                intent.putExtra("msgBean", msgBean);
                                setResult(RESULT_OK, intent);
                            }

                            @Override
                            public void onFail(String code, String message, int errorCode) {
                                showToast(message);
                            }

                        });
                        sendConsultRequest.execute(true);
                        break;
                }
            }
        });

        descText.setText(String.format(getString(R.string.confirmation_sheetsz_desc_content), szContent.getPatientName()));
        applyTimeText.setText(DateUtils.formatDate(szContent.getApplyTime(), false));
        patientNameText.setText(szContent.getPatientName());
        // The source line is filled only when an organization short name exists; otherwise the
        // view keeps its layout text.
        if (!TextUtils.isEmpty(szContent.getOrgShortName())) {
            orgNameText.setText(getString(R.string.yb_from, szContent.getOrgShortName()));
        }
        refreshDealState();

        // Opening on code 0000006 brings up the consult dialog at once, the same dialog a
        // successful deal shows for that code.
        if ("0000006".equals(msgBean.getMsgCode())) {
            consultDialog.show();
        }
        registerPushReceiver();
    }

    @Override
    protected void initListeners() {
        healthRecordLayout.setOnClickListener(this);
        refuseText.setOnClickListener(this);
        applyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == applyText) { // 同意
            submitDeal(false);
        } else if (v == refuseText) { // 拒绝
            submitDeal(true);
        } else if (v == healthRecordLayout) {
            Intent intent = new Intent(this, HealthRecordActivity.class);
            intent.putExtra("patient_id", szContent.getPatientId());
            startActivity(intent);
        }
    }

    private void submitDeal(boolean isRefuse) {
        // Trimmed, so a reason made only of spaces counts as empty.
        String reason = reasonEdit.getText().toString().trim();
        // Only refusing needs a reason; accepting sends whatever is in the field, which may be
        // empty.
        if (isRefuse && TextUtils.isEmpty(reason)) {
            showToast(R.string.yb_refuse_hint);
            return;
        }
        DealSzRequest request = new DealSzRequest(DealSzActivity.this);
        request.setParams(msgBean, isRefuse, reason);
        request.setResultCallback(new ApiCallbacks.ResultCallback<Void>() {
            @Override
            public void onSuccess(String code, String message, Void result) {
                showToast(message);
                Intent intent = new Intent();
                intent.putExtra("msgBean", msgBean);
                // The result is set before branching, so the caller gets msgBean back with
                // RESULT_OK whether or not this screen finishes.
                setResult(RESULT_OK, intent);

                // Content and code are read from msgBean again here, so the branch follows the
                // state msgBean holds after the request.
                szContent = (SzMsgContent) msgBean.getMsgContentObj();
                String msgCode = msgBean.getMsgCode();
                if ("0000002".equals(msgCode)) {
                    //同意,添加好友,发送消息
                    updateImContact();
                    // The source prompt goes out only when a name exists, and it is sent ahead of
                    // the agree notice and the prompt to self.
                    String name = szContent.getOrgShortName();
                    if (!TextUtils.isEmpty(name)) {//通道来源
                        sendPromptMessage(szContent.getImid(), getString(R.string.yb_from, name), 1, false, 2);
                    }
                    sendNotifyMessage(szContent.getImid(), getString(R.string.im_msg_agree_sz), 1, true, 1);
                    sendPromptMessage(szContent.getImid(), getString(R.string.im_msg_agree_sz_to_self), 1, true, 2);
                    // The chat opens with the patient id, IM id and name, and then this screen
                    // closes.
                    openChat(szContent.getPatientId(), szContent.getImid(), szContent.getPatientName(), 1, 0);
                    finish();
                } else if ("0000006".equals(msgCode)) {
                    refreshDealState();
                    consultDialog.show();
                } else if ("0000001".equals(msgCode)) {
                    sendTextMessage(szContent.getImid(), szContent.getRefuse(), 1, false, 1);
                    finish();
                } else if ("0000005".equals(msgCode)) {
                    refreshDealState();
                }
            }

            @Override
            public void onFail(String code, String message, int errorCode) {
                showToast(message);
            }

        });
        request.execute(true);
    }

    public void updateImContact() {
        // The contact is looked up by customer id only to choose between update and insert; the
        // same values are written either way.
        Cursor cursor = getContentResolver().
                query(IMDBProvider.CONTACT_URI, null, "customer_id =?", new String[]{szContent.getPatientId()}, null);
        ContentValues values = new ContentValues();
        values.put("channel_from", szContent.getOrgShortName());
        values.put("name", szContent.getPatientName());
        values.put("customer_id", szContent.getPatientId());
        values.put("im_id", szContent.getImid());
        values.put("type", Integer.valueOf(0));
        // The avatar is written only when present, so an update keeps any existing img value
        // instead of clearing it.
        if (!TextUtils.isEmpty(szContent.getAvatar())) {
            values.put("img", szContent.getAvatar());
        }
        // Status 1 is the only value passed in this class, so only the first case of
        // setStatusValues applies here.
        setStatusValues(values, 1);
        // A null cursor is treated like no match and leads to an insert.
        if (cursor != null && cursor.getCount() != 0) {
            getContentResolver().update(IMDBProvider.CONTACT_URI, values, "customer_id =?", new String[]{szContent.getPatientId()});
        } else {
            getContentResolver().insert(IMDBProvider.CONTACT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void setStatusValues(ContentValues values, int status) {
        // Each case writes its own set of columns into values; a status that matches no case adds
        // nothing.
        switch (status) {
            case 1://SZ
                values.put("status", getString(R.string.sz_continue));
                values.put("status_consult", getString(R.string.sz_continue));
                values.put("isConsult", true);
                break;
            case 3://HZ
                values.put("status", getString(R.string.hz_continue));
                values.put("status_consultation", getString(R.string.hz_continue));
                values.put("isConsultation", true);
                break;
            case 5://DYFZ
                values.put("isDYFZ", true);
                break;
            case 6://JJJZ
                values.put("isJJJZ", true);
                break;
        }
    }

    private void refreshDealState() {
        // Any code other than 0000000 counts as dealt: the action area hides, and the outcome area
        // shows with the description, the creation time and, for 0000001, the refuse reason.
        boolean isDeal = !"0000000".equals(msgBean.getMsgCode());
        dealLayout.setVisibility(isDeal ? View.GONE : View.VISIBLE);
        dealContentLayout.setVisibility(isDeal ? View.VISIBLE : View.GONE);
        if (isDeal) {
            dealDescText.setText(msgBean.getMsgDesc());
            dealTimeText.setText(DateUtils.formatDate(msgBean.getCreateTime(), false));
            if ("0000001".equals(msgBean.getMsgCode())) {
                refuseLayout.setVisibility(View.VISIBLE);
                reasonText.setText(szContent.getRefuse());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindImService();
        // The receiver field is set when the object is built, so this call relies on
        // registerPushReceiver having run in initData.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.gyt.push.sz".equals(intent.getAction())) {
                MsgBean newMsgBean = (MsgBean) intent.getSerializableExtra("msgBean");
                // Only a push for this message's business id is applied; the new bean is marked
                // not new and saved through MsgManager before the views redraw.
                if (msgBean.getBizId() == newMsgBean.getBizId()) {
                    msgBean = newMsgBean;
                    msgBean.setNew(false);
                    MsgManager.getInstance().updateMsg(msgBean);
                    szContent = (SzMsgContent) msgBean.getMsgContentObj();
                    refreshDealState();
                }
            }
        }
    };

    private void registerPushReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.push.sz");
        // As in the other receivers, the export flag is passed from TIRAMISU on, so only this
        // app's broadcasts are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }
    }
}
