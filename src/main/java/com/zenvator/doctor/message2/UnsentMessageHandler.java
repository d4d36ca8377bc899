/*
 * Fetches the doctor's undelivered messages, turns each one into local storage, contact updates
 * and in-app broadcasts, then acknowledges them and raises one system notification. onSuccess2
 * parses the response, runs every entry of noticeMsgs and operMsgs through handleMessage, then
 * calls dispatchNotifications once. handleMessage saves each new message through the
 * MessageManager singleton and records shared state in the fields: ids to acknowledge, a count of
 * notification-worthy messages, the first such message and two flags. dispatchNotifications reads
 * that state to enqueue a MessageReceivedApi, build the notification and send summary broadcasts.
 * Every broadcast goes through sendAppBroadcast.
 */
package com.zenvator.doctor.message2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.userconfig.UserConfig;
import app.util.BroadcastActions;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.MsgBroadcast;
import app.http.request.ApiRequest;
import app.http.request.RequestQueue;

import com.netease.nim.common.login.LogoutHelper;
import com.zenvator.doctor.HomeActivity;
import com.zenvator.doctor.login.LoginTask;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.gyt.R;
import com.zenvator.nim.RecentContactManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UnsentMessageHandler extends ApiRequest {

    /**
     * Order matters: noticeMsgs is walked before operMsgs, so firstMsg comes from noticeMsgs
     * whenever that array holds a counted message.
     */
    private static final String[] msgListKeys = new String[]{"noticeMsgs", "operMsgs"};

    private MessageManager msgRepository;
    private MsgBroadcast notifier;
    private RecentContactManager imManager;
    /**
     * Msg ids from one response, both new and repeated ones, sent back together in a single
     * MessageReceivedApi call.
     */
    private List<String> pendingMsgIds = new ArrayList<>();
    /**
     * First message that counted toward noticeCount; its msgDesc and msgBiztype become the
     * notification text and target when noticeCount is exactly 1.
     */
    private JSONObject firstMsg = null;
    /**
     * Number of newly saved messages that pass the filter in handleMessage; zero means no
     * notification and no new-msg broadcast.
     */
    private int noticeCount = 0;
    /**
     * Set by a new 0101050 friend message and triggers the friend.new.apply broadcast.
     */
    private boolean hasNewFriendApply = false;
    /**
     * Set by any new bizType 5 message; it switches the pushMsg extra to "hasNewLy" and rides
     * along in the new-msg broadcast.
     */
    private boolean hasNewLy = false;

    public UnsentMessageHandler(Context context) {
        super(context, "ip_port", "message-controller-web/message/doctor/getUnSendMessageList");
        // The doctorId parameter is read from the stored user config once, when the request is
        // built.
        putString("doctorId", getAppConfig().getUserValue("userId"));
        imManager = RecentContactManager.getInstance();
        notifier = MsgBroadcast.getInstance();
        msgRepository = MessageManager.getInstance();
    }

    /**
     * Broadcasts push.consult.change with the patientId of the given object; an empty patientId
     * sends nothing.
     */
    private void broadcastPatientChange(JSONObject contentBody) {
        String patientId = JsonUtils.getString(contentBody, "patientId");
        if (TextUtils.isEmpty(patientId)) {
            return;
        }
        Intent intent = new Intent("com.zenvator.doctor.gyt.push.consult.change");
        intent.putExtra("patientId", patientId);
        sendAppBroadcast(intent);
    }

    private void sendAppBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this app's own package.
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * Runs once after all messages in a response are handled, turning the accumulated fields into
     * side effects.
     */
    private void dispatchNotifications() {
        // 确认消息已收到
        if (pendingMsgIds.size() != 0) {
            MessageReceivedApi api = new MessageReceivedApi(getContext());
            api.setMsgIds(pendingMsgIds);
            RequestQueue.getInstance().enqueue(api);
        }
        // 发出新消息通知
        if (noticeCount > 0) {
            String message = getString2(R.string.yb_new_notice);
            int urlType = -1;
            // A single counted message gets its own text and target; example: one bizType 5
            // message with msgDesc "X" shows "X" with urlType 5. With two or more, the generic
            // yb_new_notice text and urlType -1 are used.
            if (noticeCount == 1) {
                message = JsonUtils.getString(firstMsg, "msgDesc", message);
                urlType = JsonUtils.getInt(firstMsg, "msgBiztype", urlType);
                // bizType 11 gets the same notification target as 8, just as handleMessage treats
                // 8 and 11 in one branch.
                if (urlType == 11) {
                    urlType = 8;
                }
            }
            Intent intent = new Intent(getContext(), HomeActivity.class);
            intent.putExtra("pushMsg", hasNewLy ? "hasNewLy" : "newMsg");
            notifier.sendNotification(urlType, getString2(R.string.notification_title), message, intent);
        }
        // 发出新好友通知
        if (hasNewFriendApply) {
            // Sent independently of noticeCount, since friend-apply messages are excluded from the
            // count.
            sendAppBroadcast(new Intent("com.zenvator.doctor.gyt.push.friend.new.apply"));
        }
        if (noticeCount > 0) {
            Intent intent = new Intent("com.zenvator.doctor.gyt.push.new.msg");
            intent.putExtra("hasNewLy", hasNewLy);
            sendAppBroadcast(intent);
        }
    }

    /**
     * Handles one message: skips exact repeats, saves new ones, decides whether they count toward
     * the notification, queues the msgId, then runs the branch for its msgBiztype. A bizType with
     * no branch is still saved and acknowledged but sends no broadcast.
     */
    private void handleMessage(JSONObject m) {
        String createTime = JsonUtils.getString(m, "createTime");
        int bizType = JsonUtils.getInt(m, "msgBiztype", -1);
        String bizId = JsonUtils.getString(m, "bizId");
        MsgBean msgEntity = msgRepository.findByBizId(bizType, bizId);
        // The same bizId with a different createTime is processed again as a fresh message. An
        // exact repeat is queued for acknowledgement and returns here.
        if ((msgEntity != null) && createTime.equals(msgEntity.getCreateTime())) {
            // 已经收到过了
            pendingMsgIds.add(JsonUtils.getString(m, "msgId"));
            return;
        }
        // The saved entity, not the raw JSON, is what later broadcasts attach as msgBean.
        msgEntity = msgRepository.saveMessageFromContent(m, true);
        String code = JsonUtils.getString(m, "msgCode");
        // Counted only when bizType is not 9 or 10, is at most 34, and the code is none of the
        // three friend codes. Example: a new bizType 5 message counts; a bizType 9 or 0101050
        // message does not, though both are still acknowledged.
        if (bizType != 9 && bizType != 10 && bizType <= 34
                && !"0101050".equals(code)
                && !"0101060".equals(code)
                && !"0101070".equals(code)) {
            ++noticeCount;
            if (firstMsg == null) {
                firstMsg = m;
            }
        }
        // Queued before any branch runs, so the early returns below skip only the remaining
        // broadcasts, never the acknowledgement or the count.
        pendingMsgIds.add(JsonUtils.getString(m, "msgId"));

        String bizFrom = JsonUtils.getString(m, "createBy");
        JSONObject content = JsonUtils.getJSONObject(m, "msgContent");
        // An empty object stands in for a missing msgContent so the branches can read from content
        // without a null check.
        if (content == null) {
            content = new JSONObject();
        }
        // Action string looked up per bizType; several branches broadcast it with or without
        // extras.
        String broadcastAction = UserConfig.getPushAction(bizType);

        // Code 0105010 marks a to-do: the patient change broadcast goes first, then the bizType
        // broadcast carries hasTodo true.
        if (bizType == 2) {
            boolean hasTodo = "0105010".equals(code);
            if (hasTodo) {
                broadcastPatientChange(content);
            }
            Intent intent = new Intent(broadcastAction);
            try {
                // The stored content string is parsed again into a PatientApplyInfo; if that
                // throws, the broadcast still goes out with the entity lacking a content object.
                PatientApplyInfo bean = msgRepository.parseReferralInfo(new JSONObject(msgEntity.getMsgContent()), bizType);
                msgEntity.setMsgContentObj(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("hasTodo", hasTodo);
            intent.putExtra("msgBean", msgEntity);
            sendAppBroadcast(intent);
        } else if (bizType == 3) { // 问诊
            sendAppBroadcast(new Intent(broadcastAction));
            if ("0103010".equals(code)) {
                JSONObject patient = JsonUtils.getJSONObject(content, "patient");
                broadcastPatientChange(patient);
            }
            if ("0103090".equals(code) || "0103100".equals(code)) {
                // Although named doctor, this reads the nested patient object; without it or
                // without its patientId the branch returns before the consult type is set.
                JSONObject doctor = JsonUtils.getJSONObject(content, "patient");
                if (doctor == null) {
                    return;
                }
                if (TextUtils.isEmpty(JsonUtils.getString(doctor, "patientId"))) {
                    return;
                }
                String imId = JsonUtils.getString(content, "IMID");
                // Consult type 0 is set for the IMID read from the outer content, not from the
                // patient object.
                imManager.setConsultType(imId, 0);
                broadcastPatientChange(doctor);
            }
            if ("0103050".equals(code) || "0103130".equals(code)) {
                JSONArray arr = JsonUtils.getJSONArray(content, "list");
                if (arr == null) {
                    return;
                }
                // Only the first list entry whose doctorId equals createBy is saved as a contact,
                // with its doctorId in the customer_id column; the loop stops there.
                for (int i = 0, len = arr.length(); i < len; ++i) {
                    JSONObject doctor = JsonUtils.getJSONObject(arr, i);
                    if (doctor == null) {
                        continue;
                    }
                    String doctorId = JsonUtils.getString(doctor, "doctorId");
                    if (doctorId.equals(bizFrom)) {
                        String doctorName = JsonUtils.getString(doctor, "doctorName");
                        String avatar = JsonUtils.getString(doctor, "avatar");
                        String imId = JsonUtils.getString(doctor, "IMID");
                        saveContact(doctorName, doctorId, imId, avatar);
                        break;
                    }
                }
            }
        } else if (bizType == 4) { // 门诊
            Intent intent = new Intent(broadcastAction);
            intent.putExtra("patientId", bizFrom);
            intent.putExtra("msgBean", msgEntity);
            sendAppBroadcast(intent);
            // The VIP mark and mz.success broadcast need both a non-empty createBy and code
            // 0104030.
            if (!TextUtils.isEmpty(bizFrom) && code.equals("0104030")) {
                markVipCustomer(bizFrom);
                sendAppBroadcast(new Intent("com.zenvator.doctor.gyt.push.mz.success"));
            }
        } else if (bizType == 5) { // 留言
            // Any new bizType 5 message sets the flag, whatever its code.
            hasNewLy = true;
            LyBean lyBean = msgRepository.parseLeaveMessage(content);
            Intent intent = new Intent(broadcastAction);
            msgEntity.setMsgContentObj(lyBean);
            intent.putExtra("msgBean", msgEntity);
            sendAppBroadcast(intent);
        } else if (bizType == 7) { // 好友
            if ("0101050".equals(code)) {
                hasNewFriendApply = true;
                // The friend apply count goes up once per new 0101050 message; the repeat check
                // above keeps an exact resend from raising it again.
                getAppConfig().increaseNewFriendApplyCount();
            } else if ("0101060".equals(code)) {
                String patientId = JsonUtils.getString(m, "createBy");
                String patientName = JsonUtils.getString(m, "createName");
                String avatar = JsonUtils.getString(content, "avatar");
                String imId = JsonUtils.getString(content, "IMID");
                // The contact name comes from createName, but customer_id comes from the content
                // doctorId, while the broadcast's friendId uses createBy.
                saveContact(patientName, JsonUtils.getString(content, "doctorId"), imId, avatar);
                Intent intent = new Intent("com.zenvator.doctor.gyt.push.friend.new.agree");
                intent.putExtra("friendId", patientId);
                sendAppBroadcast(intent);
            } else if ("0101070".equals(code)) {
                // 不做处理
            } else {
                // Any other friend code sends the bizType broadcast; 0101090 also marks the sender
                // as VIP and sends push.vip.
                sendAppBroadcast(new Intent(broadcastAction));
                if ("0101090".equals(code)) { // VIP
                    markVipCustomer(bizFrom);
                    Intent intent = new Intent("com.zenvator.doctor.gyt.push.vip");
                    intent.putExtra("patientId", bizFrom);
                    sendAppBroadcast(intent);
                }
            }
        } else if (bizType == 8 || bizType == 11) {
            sendAppBroadcast(new Intent(broadcastAction));
            // These five codes carry a new user status; an empty status skips the config save, the
            // broadcast and any re-login.
            if ("0109010".equals(code)
                    || "0109020".equals(code)
                    || "0109030".equals(code)
                    || "0109040".equals(code)
                    || "0111010".equals(code)) {
                // 更新用户状态
                String status = JsonUtils.getString(content, "status");
                if (!TextUtils.isEmpty(status)) {
                    getAppConfig().saveString("userStatus", status);
                    Intent intent = new Intent("com.zenvator.doctor.gyt.profile.status.change");
                    intent.putExtra("status", status);
                    String type = JsonUtils.getString(content, "type");
                    intent.putExtra("type", type);
                    sendAppBroadcast(intent);
                    // Type "0" starts a login task without progress UI; on failure the returned
                    // params text is shown as a toast and the user is logged out, while success
                    // does nothing more.
                    if ("0".equals(type)) {
                        LoginTask task = new LoginTask(getContext());
                        task.setCallback(new RequestCallback2<Void>() {
                            @Override
                            public void onSuccess(String tag, String url, Void result) {
                            }

                            @Override
                            public void onFailure(String tag, String params, int status) {
                                Toast.makeText(UnsentMessageHandler.this.getContext(), params, Toast.LENGTH_SHORT).show();
                                LogoutHelper.logout();
                            }
                        });
                        task.executeWithProgress(false);
                    }
                }
            } else if ("0108090".equals(code)) {
                Intent intent = new Intent(BroadcastActions.ARTICLE_CHANGE);
                intent.putExtra("articleId", JsonUtils.getString(content, "articleId"));
                sendAppBroadcast(intent);
            }
        } else if (bizType == 9) {
            // Only 0107010 here, and 0107020 for bizType 10, set consult type 6 or 5 and the org
            // info for the IMID; the patient change broadcast goes out for every code of these
            // types.
            if ("0107010".equals(code)) {
                String IMID = JsonUtils.getString(content, "IMID");
                imManager.setConsultType(IMID, 6);
                imManager.setOrgInfo(IMID, JsonUtils.getString(content, "orgId"), JsonUtils.getString(content, "orgShortName"));
            }
            broadcastPatientChange(content);
        } else if (bizType == 10) {
            if ("0107020".equals(code)) {
                String IMID = JsonUtils.getString(content, "IMID");
                imManager.setConsultType(IMID, 5);
                imManager.setOrgInfo(IMID, JsonUtils.getString(content, "orgId"), JsonUtils.getString(content, "orgShortName"));
            }
            broadcastPatientChange(content);
        } else if (bizType == 20) {
            // Like bizType 2, but the orgId extra comes from the parsed bean, so a parse failure
            // leaves it out; hasTodo is true only for 0120010.
            Intent intent = new Intent(broadcastAction);
            try {
                PatientApplyInfo bean = msgRepository.parseReferralInfo(new JSONObject(msgEntity.getMsgContent()), bizType);
                intent.putExtra("orgId", bean.getOrgId());
                msgEntity.setMsgContentObj(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("hasTodo", "0120010".equals(code));
            intent.putExtra("msgBean", msgEntity);
            sendAppBroadcast(intent);
        } else if (bizType == 1 || bizType == 21 || bizType == 22) {
            sendAppBroadcast(new Intent(broadcastAction));
        } else if (bizType == 25) {
            Intent intent = new Intent(broadcastAction);
            intent.putExtra("orgId", JsonUtils.getString(content, "orgId"));
            sendAppBroadcast(intent);
        } else if (bizType == 26) {
            String bizId2 = JsonUtils.getString(m, "bizId");
            // The bizId is read again from the message and passed with the content and code to
            // build the object sent as tieredMedicalBean.
            ReferralBooking ff = msgRepository.parsePatientInfo(content, bizId2, code);
            Intent intent = new Intent(broadcastAction);
            intent.putExtra("tieredMedicalBean", ff);
            sendAppBroadcast(intent);
        }
    }

    /**
     * Inserts or updates a contacts row keyed by im_id, always with type 1 and apply_type 0; the
     * second parameter fills customer_id whatever id the caller passes.
     */
    private void saveContact(String name, String patientId, String IMID, String avatar) {
        Uri uri = DBProvider.CONTACT_URI;
        Cursor cursor = getContext().getContentResolver().query(uri, null, "im_id =?", new String[]{IMID}, null);
        ContentValues value = new ContentValues();
        value.put("name", name);
        value.put("customer_id", patientId);
        value.put("im_id", IMID);
        value.put("type", 1);
        // avatar is only written when non-empty, so an update never clears a stored image.
        if (!TextUtils.isEmpty(avatar)) {
            value.put("img", avatar);
        }
        if (cursor == null || cursor.getCount() == 0) {
            value.put("apply_type", 0);
            getContext().getContentResolver().insert(uri, value);
        } else {
            cursor.moveToFirst();
            int applyState = cursor.getInt(cursor.getColumnIndex("apply_state"));
            value.put("apply_type", 0);
            // apply_state becomes 1 only if the stored value is zero or more; example: stored -1
            // stays -1, stored 0 becomes 1.
            if (applyState >= 0) {
                value.put("apply_state", 1);
            }
            getContext().getContentResolver().update(uri, value, "im_id =?", new String[]{IMID});
        }
        // The cursor is closed after both the insert and the update path.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sets rel to "5" on rows with this customer_id, judged by the first row's rel. Example: rel
     * "3" becomes "5"; a null rel or no matching row changes nothing.
     */
    private void markVipCustomer(String patientId) {
        Uri uri = DBProvider.CONTACT_URI;
        String selection = "customer_id=?";
        String[] selectionArg = new String[]{patientId};
        String[] projection = new String[]{"rel"};
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArg, null);
        // rel 为 0、1、2、5 时不更新
        if (cursor != null && cursor.moveToFirst()) {
            String principalOrSpouse = cursor.getString(0);
            if (principalOrSpouse != null && !principalOrSpouse.equals("0")
                    && !principalOrSpouse.equals("1")
                    && !principalOrSpouse.equals("2")
                    && !principalOrSpouse.equals("5")) {
                ContentValues values = new ContentValues();
                values.put("rel", "5");
                getContext().getContentResolver().update(uri, values, "customer_id =?", new String[]{patientId});
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onSuccess2(String tag, String json, String url, String params) {
        try {
            // If the body is not a JSON object, the catch below skips all handling,
            // acknowledgement and notification.
            JSONObject object = new JSONObject(json);
            // Only pendingMsgIds is cleared per response; noticeCount, firstMsg and the two flags
            // keep any values from an earlier response on the same instance.
            pendingMsgIds.clear();
            for (String key : msgListKeys) {
                JSONArray array = JsonUtils.getJSONArray(object, key);
                // A missing array counts as length 0, and null entries are skipped.
                int len = array == null ? 0 : array.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject m = JsonUtils.getJSONObject(array, i);
                    if (m != null) {
                        handleMessage(m);
                    }
                }
            }
            dispatchNotifications();
        } catch (JSONException e) {
            Logger.e(e);
        }
    }

    @Override
    protected void onFailure(String tag, String json, String url, String params) {
        // 忽略
    }
}
