/*
 * Provides a single-field editor for either the email or the self-description, chosen by the
 * "type" extra and pre-filled from the "content" extra. initData sets the title, hint, input type
 * and length limit for that type. Save sends the trimmed text through UpdateInfoRequest and, on
 * success, returns it as "content" with RESULT_OK and finishes. Like the profile screen, this
 * screen also closes when a status broadcast reports "3".
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.EmailValidator;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.profile.UpdateInfoRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.SimpleTextWatcher;

import app.http.request.ApiRequest;

public class CommonEditInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView saveView;
    private EditText contentEdit;
    private TextView labelView;
    private ImageView clearView;
    private String type;
    /**
     * Finishes this editor when the status extra equals "3".
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("3".equals(intent.getStringExtra("status")) ){
                finish();
            }
        }
    };

    @Override
    protected void initViews() {
        saveView = findViewById(R.id.tvRight);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_save);
        labelView = findViewById(R.id.tv_label);
        contentEdit = findViewById(R.id.et_content);
        clearView = findViewById(R.id.iv_delete);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        String content = intent.getStringExtra("content");
        //修改邮箱
        if (UpdateInfoRequest.emailKey.equals(type)) {
            setTitleRes(R.string.yb_mailbox,true);
            labelView.setText(R.string.yb_mailbox);
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            contentEdit.setHint(R.string.yb_mailbox_hint);
            contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50) });
            //修改擅长
        } else if (UpdateInfoRequest.descriptionKey.equals(type)) {
            setTitleRes(R.string.yb_introduce,true);
            labelView.setText(R.string.yb_introduce);
            contentEdit.setHint(R.string.personal_info_introduct_specialty_content_hint);
            contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200) });
        }
        // Set after the filters, so TextView applies the length limit to the initial text too and
        // trims anything longer.
        contentEdit.setText(content);
        //清除按钮
        clearView.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.gyt.profile.status.change");
        registerReceiver(statusReceiver,filter);
    }

    @Override
    protected void initEvents() {
        saveView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == saveView) {
            final String content = contentEdit.getText().toString().trim();
            final UpdateInfoRequest request = new UpdateInfoRequest(this);
            if (UpdateInfoRequest.emailKey.equals(type)) {
                // An empty email is allowed so the user can clear it; only non-empty text must be
                // a valid address.
                if (!TextUtils.isEmpty(content) && !EmailValidator.isValidEmail(content)) {
                    showShortToast(R.string.yb_email_address_error);
                    return;
                }
            }
            request.updateField(type, content);
            request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                @Override
                public void onFailure(String requestKey, String errorCode, int errorType) {
                    // 2001 shows the returned text as a toast and 2002 closes the screen. Any
                    // other error type is ignored and the editor stays open.
                    switch (errorType) {
                        case 2001:
                            CommonEditInfoActivity.this.showLongToastText(errorCode);
                            break;
                        case 2002:
                            finish();
                            break;
                    }
                }

                @Override
                public void onSuccess(String requestKey, String successMsg, Void aVoid) {
                    showLongToastText(successMsg);
                    Intent intent = new Intent();
                    // The trimmed value is returned, which is what BasicInfoActivity displays for
                    // request code 3.
                    intent.putExtra( "content", content);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            request.executeWithProgress(true);
        } else if (v == clearView) {
            // Setting empty text fires the watcher, which hides the clear icon.
            contentEdit.setText("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_edit_info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(statusReceiver);
    }
}
