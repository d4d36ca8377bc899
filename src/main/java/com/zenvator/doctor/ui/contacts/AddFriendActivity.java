/*
 * Screen where the user writes a verification note and sends a friend request to the doctor whose
 * id arrives in the launching intent. The note field is prefilled with a greeting plus the user's
 * name, and the delete button's visibility follows whether the field holds text. Tapping send runs
 * FriendApplyTask and branches on the result code. Some outcomes save the contact with
 * ContactSaveTask before closing. One of those also posts a tip message into the IM session that
 * the save returns.
 */
package com.zenvator.doctor.ui.contacts;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.request.ApiRequest;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.api.ContactSaveTask;
import com.zenvator.doctor.api.FriendApplyTask;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.nim.RecentContactManager;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.HashMap;
import java.util.Map;

/***
 *
 * @describe 添加/请求好友
 */

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private TextView rightButton;
    private ImageView deleteButton;
    private EditText contentEdit;
    /**
     * Target of the request, read once in initData and reused by the apply task and both contact
     * saves.
     */
    private String doctorId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.friend_validation, true);
        rightButton = (TextView) findViewById(R.id.tvRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.yb_send);
        contentEdit = (EditText) findViewById(R.id.et_content);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
    }

    @Override
    protected void initData() {
        // initData writes into contentEdit and deleteButton, so it relies on initViews having
        // found those views first.
        doctorId = getIntent().getStringExtra("doctorId");
        String realName = getUserManager().getUserValue("userName");
        String defaultAdd = getString(R.string.i_am) + realName;
        // Only the name is shortened, not the prefix: an 8-character name keeps its first 6
        // characters, and the greeting is rebuilt from them.
        if (realName.length() > 6) {
            realName = realName.substring(0, 6);
            defaultAdd = getString(R.string.i_am) + realName;
        }
        contentEdit.setText(defaultAdd);
        // The prefilled text is never empty, so the clear button starts visible; the watcher below
        // takes over once the user edits.
        deleteButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvents() {
        deleteButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing through the delete button also triggers this, so the button hides
                // itself after a tap.
                boolean hasText = s.length() > 0;
                deleteButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View searchView) {
        if (searchView == rightButton) {
            // With the second argument true this presumably shows its own dialog when the check
            // fails, so this method just returns without a toast.
            if (!UserStatusUtils.checkDoctorStatusOrDialog(this, true)) {
                return;
            }
            FriendApplyTask task = new FriendApplyTask(this);
            task.sendApply(doctorId, contentEdit.getText().toString());
            // The callback is attached before executeWithProgress below, so results from that run
            // reach these handlers.
            task.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onFailure(String resultCode, String message, int requestCode) {
                    // Codes not listed here fall through silently and leave the screen open for
                    // another attempt.
                    switch (requestCode) {
                        // 2001 only reports the message; the screen stays so the note can be
                        // changed and resent.
                        case 2001:
                            showShortToastText(message);
                            break;
                        // 2002 reports the message and closes with RESULT_OK, so the caller treats
                        // the request as settled.
                        case 2002:
                            showShortToastText(message);
                            setResult(Activity.RESULT_OK);
                            finish();
                            break;
                        // 2003 saves the doctor as a contact (target "0") before closing; the
                        // screen closes with RESULT_OK whether that save succeeds or fails.
                        case 2003: {
                            showShortToastText(message);
                            ContactSaveTask contactSaveTask = new ContactSaveTask(AddFriendActivity.this);
                            contactSaveTask.setContactTarget(doctorId, "0", -1);
                            contactSaveTask.setCallback(new ApiRequest.RequestCallback2<String>() {
                                @Override
                                public void onSuccess(String resultCode, String message, String openId) {
                                    // An empty openId skips the IM steps but still closes the
                                    // screen.
                                    if (!TextUtils.isEmpty(openId)) {
                                        // The session is tagged with consult type 4, and the same
                                        // 4 goes into the message's "cType" extension below, so
                                        // both carry the same type.
                                        RecentContactManager.getInstance().setConsultType(openId, 4);
                                        IMMessage imMessage = MessageBuilder.createTipMessage(openId, SessionTypeEnum.P2P);
                                        imMessage.setContent(getString(R.string.im_msg_agree_hy));
                                        Map<String, Object> ext = new HashMap<>(2);
                                        ext.put("notify", Boolean.TRUE);
                                        ext.put("cType", 4);
                                        imMessage.setRemoteExtension(ext);
                                        NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
                                    }
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(String resultCode, String message, int requestCode) {
                                    showShortToastText(message);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                            contactSaveTask.executeWithProgress(true);
                        }
                        break;
                        case 2007:
                            // 2007 only repeats the status check for its dialog; the screen stays
                            // open.
                            UserStatusUtils.checkDoctorStatusOrDialog(AddFriendActivity.this, true);
                            break;
                    }
                }

                @Override
                public void onSuccess(String resultCode, String message, Void openId) {
                    // This save uses target "-1", has no callback and shows no progress, so its
                    // outcome is not observed here.
                    ContactSaveTask contactSaveTask = new ContactSaveTask(AddFriendActivity.this);
                    contactSaveTask.setContactTarget(doctorId, "-1", -1);
                    contactSaveTask.executeWithProgress(false);
                    showShortToastText(message);
                    // No result is set on this path, so the caller receives Android's default
                    // RESULT_CANCELED, unlike the 2002 and 2003 failures.
                    finish();
                }
            });
            task.executeWithProgress(true);
        } else if (searchView == deleteButton) {
            contentEdit.setText("");
        }
    }
}
