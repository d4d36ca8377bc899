/*
 * Lets the user pick a country and type an account number, then hands both back to the caller as
 * the activity result. The caller must pass a "country" extra; initData reads it along with an
 * optional "usercode" and caps input at 11 characters for China or 20 otherwise. The country row
 * opens CountryListActivity, whose result can replace the country and clear the input. Done
 * validates the input and finishes with RESULT_OK.
 */
package com.zenvator.ui.register;

import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.model.Institution;
import app.util.EmailValidator;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must be non-null, because initData, onActivityResult and onClick all dereference it without
     * a check.
     */
    private Institution country;

    private TextView doneView;
    private View countryView;
    private TextView countryNameView;
    private TextView countryCodeView;
    private EditText userCodeEdit;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        country = (Institution) intent.getSerializableExtra("country");
        String userCode = intent.getStringExtra("usercode");

        // 仅中国手机号限制输入 11 位限制，其它国家/地域限制输入长度
        int length = country.isChina() ? 11 : 20;
        // setFilters replaces every existing filter, so this length cap is the only filter on the
        // field.
        userCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        countryNameView.setText(country.getName());
        // The code is wrapped in full-width parentheses, for example "（+86）".
        countryCodeView.setText("（" + country.getCode() + "）");
        userCodeEdit.setText(userCode);
    }

    @Override
    protected void initEvents() {
        doneView.setOnClickListener(this);
        countryView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as backing out, keeps the current selection. Only one
        // request code is ever used, so it is not checked.
        if (resultCode != RESULT_OK) {
            return;
        }

        Institution inst = (Institution) data.getSerializableExtra("country");
        // Picking the same code keeps the typed number. A different code resets the length cap and
        // clears the field, since the old number may exceed the new limit.
        if (!country.getCode().equals(inst.getCode())) {
            country = inst;

            countryNameView.setText(inst.getName());
            countryCodeView.setText("（" + inst.getCode() + "）");

            int length = country.isChina() ? 11 : 20;
            userCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            userCodeEdit.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == doneView) {
            String userCode = userCodeEdit.getText().toString();
            if (TextUtils.isEmpty(userCode)) {
                showShortToast(R.string.yb_user_code_hint);
                return;
            }
            // Only Chinese numbers get a format check; any other country accepts non-empty text of
            // up to 20 characters.
            if (country.isChina() && !EmailValidator.isValidPhone(userCode)) {
                showShortToast(R.string.yb_user_code_err_toast);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("country", country);
            intent.putExtra("usercode", userCode);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == countryView) {
            // The request code is not inspected on return; onActivityResult handles any OK result.
            startActivityForResult(new Intent(this, CountryListActivity.class), 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_accounts, true);
        doneView = (TextView) findViewById(R.id.tvRight);
        doneView.setText(R.string.yb_done);
        doneView.setVisibility(View.VISIBLE);

        countryView = findViewById(R.id.ll_country);
        countryNameView = (TextView) findViewById(R.id.tv_country_name);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        userCodeEdit = (EditText) findViewById(R.id.et_user_code);
    }
}
