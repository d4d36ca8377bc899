/*
 * Edits a single value, can check its format, and returns it to the caller. initData sets up the
 * editor from the launch Intent: title, hint, length cap, input type, allowed characters and
 * preset text. It also records verifyType. Tapping the title-bar button calls submitInput, which
 * checks the text by verifyType and, if the check passes, returns it as the "content" extra with
 * RESULT_OK. A failed check shows a toast and leaves the screen open.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.TextView;

import app.util.EmailValidator;
import app.core.util.IdCardValidator;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;
import com.zenvator.widget.ContainsEmojiEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSimpleEditTextActivity extends BaseActivity {

    protected String title;
    /**
     * Picks the check in submitInput: 0 is ID card, 1 is phone, 2 is email. The default 100 from
     * initData, or any other value, skips checking.
     */
    private int verifyType;
    private TextView rightView;
    private ContainsEmojiEditText contentEditText;

    /**
     * 验证并提交输入内容
     */
    protected void submitInput() {

        // Empty text passes every check, so a field can be cleared. Only non-empty text that fails
        // returns early, with no result set.
        switch (verifyType) {
            case 0:
                //验证身份证
                //如果为空则不验证
                String identityCard = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(identityCard)) {
                    if (!IdCardValidator.isValidIdCard(identityCard)) {
                        showShortToast(R.string.yb_format_identity_card_error_toast);
                        return;
                    }
                }
                break;
            case 1:
                String phone = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(phone)) {
                    if (!EmailValidator.isValidPhone(phone)) {
                        // The toast text is the screen title followed by the shared format-error
                        // string.
                        showShortToastText(title + getString(R.string.yb_format_error_toast));
                        return;
                    }
                }
                break;
            case 2:
                String email = contentEditText.getText().toString();
                if (!TextUtils.isEmpty(email)) {
                    if (!EmailValidator.isValidEmail(email)) {
                        showShortToastText(title + getString(R.string.yb_format_error_toast));
                        return;
                    }
                }
                break;
        }
        // Reached when the check passes or when verifyType matches no case; the text is read again
        // here.
        Intent intent = new Intent();
        intent.putExtra("content", contentEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initData() {
        int inputType;
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        setTitle(title, true);
        String hint = intent.getStringExtra("hint");
        // Defaults are a 30-character cap, verifyType 100 (no check) and inputType 0, which keeps
        // the layout's own input type.
        int maxLength = intent.getIntExtra("maxLength", 30);
        verifyType = intent.getIntExtra("verifyType", 100);
        inputType = intent.getIntExtra("inputType", 0);
        if (inputType != 0) {
            contentEditText.setInputType(inputType);
        }
        // With no "hint" extra, the hint is built from the yb_input_param format with the title as
        // its argument.
        if (hint == null) {
            contentEditText.setHint(getString(R.string.yb_input_param, title));
        } else {
            contentEditText.setHint(hint);
        }

        //过滤字母和汉字
        if (intent.hasExtra("onlyEnglishChina")) {
            // Checks only the inserted text (source). It must be made only of ASCII letters,
            // spaces or characters in U+4E00–U+9FA5. Otherwise the whole insertion is replaced by
            // an empty string; returning null keeps it as typed.
            InputFilter filterEnglishOrChinese = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern patternEnglishOrChinese = Pattern.compile("[a-zA-Z\u4E00-\u9FA5 ]+");
                    Matcher m = patternEnglishOrChinese.matcher(source.toString());
                    if (!m.matches()) return "";
                    return null;
                }
            };
            InputFilter filterLength = new InputFilter.LengthFilter(maxLength);
            // Filters run in array order, so the length cap trims an insertion before the
            // character check sees it.
            contentEditText.setFilters(new InputFilter[]{filterLength, filterEnglishOrChinese});
        } else {
            contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (intent.hasExtra("limitDigits")) {
            // Set after setInputType, so this listener then decides which characters can be typed:
            // only those in the "limitDigits" string.
            contentEditText.setKeyListener(DigitsKeyListener.getInstance(intent.getStringExtra("limitDigits")));
        }
        // Set after the filters, so preset text is cut to maxLength too. With onlyEnglishChina, it
        // is dropped entirely if it holds any other character.
        contentEditText.setText(intent.getStringExtra("content"));
        if (intent.hasExtra("filter")) {
            contentEditText.setFilter(intent.getStringExtra("filter"));
        }
    }

    @Override
    protected void initEvents() {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInput();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_custom_simple_edittext;
    }

    @Override
    protected void initViews() {
        rightView = (TextView)findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.yb_done);

        contentEditText = (ContainsEmojiEditText)findViewById(R.id.et_text);
    }
}
