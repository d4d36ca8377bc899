/*
 * A login screen meant to be subclassed. It collects a country, an account and a password,
 * validates them, hashes the password, sends a LoginRequest and on success calls onLoginSuccess.
 * The country and account are prefilled from the user manager, with China and "+86" as defaults.
 * Request code 0 comes back from registration and reloads those values; code 1 comes back from
 * CountryListActivity and swaps the country. A privacy dialog appears on each entry until its
 * negative button records the flag, and its positive button opens the page whose URL subclasses
 * supply.
 */
package com.zenvator.ui.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.model.Institution;
import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.user.LoginRequest;
import app.core.crypto.hash.HashUtils;
import app.util.EmailValidator;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.DebugActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.library.R;
import com.zenvator.widget.SimpleTextWatcher;

/**
 * 通用登录/注册页面
 */
public class BaseLoginActivity extends BaseActivity implements View.OnClickListener {

    private Institution country; // 所选国家
    private String userCode; // 用户账号
    /**
     * Holds the plain text after checkInputAndLogin and the hash once login runs; it is read again
     * from the field on every attempt.
     */
    private String password; // 用户密码

    private View countryView;
    private TextView countryNameView;
    private TextView countryCodeView;
    private EditText userCodeEdit;
    private EditText passwordEdit;
    private TextView forgotPwdView;
    private Button loginButton;
    protected Button registerButton;
    private View debugView;

    /**
     * Copies both fields, then checks in order: empty account, Chinese phone format (China only),
     * empty password, and fewer than 6 characters. Each failure shows its own toast and stops, so
     * login runs only when every check passes; for example "12345" fails on length.
     */
    private void checkInputAndLogin() {
        userCode = userCodeEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(userCode)) {
            showShortToast(R.string.yb_user_code_hint);
            return;
        }
        if (country.isChina()) {
            // 中国大陆手机验证
            if (!EmailValidator.isValidPhone(userCode)) {
                showShortToast(R.string.yb_user_code_err_toast);
                return;
            }
        }

        if (TextUtils.isEmpty(password)) {
            showShortToast(R.string.yb_pwd_empty_toast);
            return;
        }
        if (password.length() < 6) {
            showShortToast(R.string.yb_pwd_err_toast);
            return;
        }
        login();
    }

    /**
     * Hashes the password in place, skipping an empty value. On failure the server message is
     * shown as a long toast; on success the subclass hook runs.
     */
    private void login() {
        if (!TextUtils.isEmpty(password)) {
            password = HashUtils.hash(password);
        }

        LoginRequest request = new LoginRequest(this);
        request.setLoginParams(country, userCode, password);
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String errorCode, String msg, int bizId) {
                showLongToastText(msg);
            }

            @Override
            public void onSuccess(String tag, String msg, Void data) {
                onLoginSuccess();
            }
        });
        request.executeWithProgress(true);
    }

    // 登录页不要判断是否登录
    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    protected void initData() {
        country = new Institution();
        // Saved "extname" and "extcode" restore the last country. Each falls back on its own, to
        // the China name string or to "+86".
        String extName = getUserManager().getUserValue("extname");
        String extCode = getUserManager().getUserValue("extcode");
        country.setName(TextUtils.isEmpty(extName) ? getString(R.string.yb_china) : extName);
        country.setCode(TextUtils.isEmpty(extCode) ? "+86" : extCode);

        countryNameView.setText(country.getName());
        countryCodeView.setText("（" + country.getCode() + "）");
        userCodeEdit.setText(getUserManager().getUserValue("userCode"));

        // 仅中国手机号限制输入 11 位限制，其它国家/地域限制输入长度
        int length = country.isChina() ? 11 : 20;
        userCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    @Override
    protected void initEvents() {
        // 当手机号改变之后清除密码输入
        userCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account, including later setText calls such as the clear after
                // a country change, empties the password.
                passwordEdit.setText("");
            }
        });
        countryView.setOnClickListener(this);
        forgotPwdView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        debugView.setOnClickListener(this);

        // Blocks spaces in the password. onTextChanged records the inserted range and its text,
        // and afterTextChanged deletes that whole range if it holds a space. Pasting "ab c", for
        // example, removes all four characters, not only the space.
        SimpleTextWatcher spaceTextWatcher = new SimpleTextWatcher() {
            private String str;
            private int start,count;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                str = s.subSequence(start, start + count).toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (str.contains(" ")) {
                    s.delete(start, start + count);
                }
            }
        };

        passwordEdit.addTextChangedListener(spaceTextWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Back from the registration flow started with code 0; initData reloads the saved
                // country and account.
                case 0:
                    // 注册成功，刷新 UI 数据
                    initData();
                    break;
                // Back from CountryListActivity (code 1). Picking the same code keeps the input.
                // Any other code resets the cap and clears the account, which also clears the
                // password through the watcher.
                case 1:
                    Institution inst = (Institution) data.getSerializableExtra("country");
                    if (!country.getCode().equals(inst.getCode())) {
                        country = inst;
                        countryNameView.setText(inst.getName());
                        countryCodeView.setText("（" + inst.getCode() + "）");

                        int length = country.isChina() ? 11 : 20;
                        userCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                        userCodeEdit.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == countryView) {
            startActivityForResult(new Intent(this, CountryListActivity.class), 1);
        } else if (view == forgotPwdView) {
            // Opens ValidCodeActivity with type "FORGETPW" and the account typed so far as
            // "user_code".
            Intent intent = new Intent(this, ValidCodeActivity.class);
            intent.putExtra("type", "FORGETPW");
            intent.putExtra("user_code", userCodeEdit.getText().toString());
            startActivity(intent);
        } else if (view == loginButton) {
            checkInputAndLogin();
        } else if (view == registerButton) {
            Intent intent = new Intent(this, ValidCodeActivity.class);
            intent.putExtra("type", "REG");
            startActivityForResult(intent, 0);
        } else if (view == debugView) {
            startActivity(new Intent(this, DebugActivity.class));
        }
    }

    /**
     * Called after the login request reports success; empty here.
     */
    protected void onLoginSuccess() {
        // 子类重载该方法
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 23) {
            setStatusBarColorRes(android.R.color.transparent);
            setStatusBarLightMode(true);
        }

        countryView = findViewById(R.id.ll_country);
        countryNameView = (TextView) findViewById(R.id.tv_country_name);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        userCodeEdit = (EditText) findViewById(R.id.et_user_code);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        forgotPwdView = (TextView) findViewById(R.id.tv_forgot_pwd);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        debugView = findViewById(R.id.iv_debug);

        // The flag is saved only by the negative button, so opening the policy page leaves the
        // dialog due again on the next entry.
        if (!getUserManager().getBoolean("hasShowPrivacyPolicy")) {
            MessageDialog.showDialogCancelable(this,
                    getString(R.string.yb_user_privacy_policy),
                    getString(R.string.yb_privacy_policy_content),
                    getString(R.string.yb_agree_and_continue),
                    getString(R.string.yb_privacy_protocols), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    Intent intent = new Intent(BaseLoginActivity.this, LoadUrlActivity.class);
                                    intent.putExtra("title", getString(R.string.yb_privacy_policy));
                                    intent.putExtra("url", getPrivacyPolicyUrl());
                                    startActivity(intent);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    getUserManager().saveBoolean("hasShowPrivacyPolicy", true);
                                    dialog.dismiss();
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Subclasses override this to give the privacy policy URL.
     */
    protected String getPrivacyPolicyUrl() {
        return "";
    }
}
