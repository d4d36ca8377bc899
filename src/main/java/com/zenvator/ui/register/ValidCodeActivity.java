/*
 * One screen that sends an SMS code and then submits it, with the mode taken from the "type"
 * extra. REG registers a new account, RESETPW changes the signed-in user's password, and any other
 * value is titled as forgot password. sendValidCode checks the account, asks the server for a code
 * and, on success, starts a 60-second lock on resending. submit checks every field in turn and
 * sends a RegisterRequest for REG or a ResetPasswordRequest otherwise, then closes with RESULT_OK
 * on success.
 */
package com.zenvator.ui.register;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.model.Institution;
import app.http.request.ApiRequest;
import app.user.RegisterRequest;
import app.user.ResetPasswordRequest;
import app.user.ValidCodeRequest;
import app.util.EmailValidator;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

/**
 * 短信验证码页面：注册（REG）、忘记密码（FORGETPW）、修改密码（RESETPW）
 */
public class ValidCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The raw extra value, null included, is also passed to the server in both the code request
     * and the reset request.
     */
    private String type;
    /**
     * Only the dial code is sent for codes and resets, while registration receives the whole
     * object.
     */
    private Institution country;

    private EditText userCodeEdit;
    private EditText validCodeEdit;
    private EditText passwordEdit;
    private TextView sendCodeView;
    private Button submitButton;
    private CountDownTimer timer;

    @Override
    protected boolean needLogin() {
        // Registration and forgot password happen before sign-in, so no login is required.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_valid_code;
    }

    @Override
    protected void initViews() {
        userCodeEdit = (EditText) findViewById(R.id.et_user_code);
        validCodeEdit = (EditText) findViewById(R.id.et_valid_code);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        // A missing extra leaves type null, which matches neither REG nor RESETPW and so gets the
        // forgot-password title.
        type = getIntent().getStringExtra("type");
        if ("REG".equals(type)) {
            setTitleRes(R.string.yb_register, true);
        } else if ("RESETPW".equals(type)) {
            setTitleRes(R.string.yb_update_pwd, true);
        } else {
            setTitleRes(R.string.yb_forgot_pwd, true);
        }

        country = new Institution();
        String extName = getUserManager().getUserValue("extname");
        String extCode = getUserManager().getUserValue("extcode");
        // Stored values that are empty or missing fall back to the China name and "+86".
        country.setName(TextUtils.isEmpty(extName) ? getString(R.string.yb_china) : extName);
        country.setCode(TextUtils.isEmpty(extCode) ? "+86" : extCode);

        // 修改密码只能针对当前账号
        if ("RESETPW".equals(type)) {
            userCodeEdit.setText(getUserManager().getUserValue("userCode"));
            userCodeEdit.setEnabled(false);
        } else {
            // A missing extra gives null, which an EditText shows as empty.
            userCodeEdit.setText(getIntent().getStringExtra("user_code"));
        }
    }

    @Override
    protected void initEvents() {
        sendCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from writing to the views after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private boolean checkUserCode(String userCode) {
        if (TextUtils.isEmpty(userCode)) {
            showShortToast(R.string.yb_user_code_hint);
            return false;
        }
        // The phone-format check applies only when the country is China. For other countries a
        // non-empty account is enough.
        if (country.isChina() && !EmailValidator.isValidPhone(userCode)) {
            showShortToast(R.string.yb_user_code_err_toast);
            return false;
        }
        return true;
    }

    private void sendValidCode() {
        String userCode = userCodeEdit.getText().toString();
        if (!checkUserCode(userCode)) {
            return;
        }
        ValidCodeRequest request = new ValidCodeRequest(this);
        request.setValidCodeParams(userCode, country.getCode(), type);
        request.setCallback(new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String code, String msg, int type) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, Void data) {
                showShortToastText(msg);
                // The lock starts only after the server accepts, so a failed send can be retried
                // at once.
                startCountDown();
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * 60 秒内不能重复获取验证码
     */
    private void startCountDown() {
        sendCodeView.setEnabled(false);
        // Ticks come every 1000 ms, and integer division truncates, so for example 4,999 ms
        // remaining shows 4. The view stays disabled until onFinish.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText(getString(R.string.yb_valid_code_resend_param, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText(R.string.yb_valid_code_get);
            }
        };
        timer.start();
    }

    private void submit() {
        String userCode = userCodeEdit.getText().toString();
        String validCode = validCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!checkUserCode(userCode)) {
            return;
        }
        if (TextUtils.isEmpty(validCode)) {
            showShortToast(R.string.yb_valid_code_hint);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast(R.string.yb_pwd_empty_toast);
            return;
        }
        // Checks run in order and only the first failure shows a toast. Example: a 5-character
        // password is rejected here.
        if (password.length() < 6) {
            showShortToast(R.string.yb_pwd_err_toast);
            return;
        }

        ApiRequest.RequestCallback2<Void> callback = new ApiRequest.RequestCallback2<Void>() {
            @Override
            public void onFailure(String code, String msg, int type) {
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String code, String msg, Void data) {
                // No type parameter is in scope in this method, so type here is the activity's
                // field.
                showShortToast("REG".equals(type) ? R.string.yb_register_success : R.string.yb_pwd_reset_success);
                setResult(RESULT_OK);
                finish();
            }
        };
        if ("REG".equals(type)) {
            RegisterRequest request = new RegisterRequest(this);
            request.setRegisterParams(country, userCode, password, validCode);
            request.setCallback(callback);
            request.executeWithProgress(true);
        } else {
            ResetPasswordRequest request = new ResetPasswordRequest(this);
            // This request takes the password first and the dial code last, an order that differs
            // from the register call.
            request.setResetPasswordParams(password, validCode, type, userCode, country.getCode());
            request.setCallback(callback);
            request.executeWithProgress(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Compared by identity against the stored views, because both views share this one
        // listener.
        if (view == sendCodeView) {
            sendValidCode();
        } else if (view == submitButton) {
            submit();
        }
    }
}
