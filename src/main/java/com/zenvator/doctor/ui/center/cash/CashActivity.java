/*
 * Collects a withdrawal request: card number, a bank chosen in AddBankActivity, account name and
 * amount. As digits are typed, the card field regroups itself into blocks of four. A shared
 * watcher enables Confirm only while all four inputs are non-empty. Confirm strips spaces from the
 * card number and checks it and the amount cap. It then asks for confirmation in a dialog before
 * sending CashApplyTask. The bank name and id come from the picker's result and go into the
 * request.
 */
package com.zenvator.doctor.ui.center.cash;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.EmailValidator;

import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.api.CashApplyTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.SimpleTextWatcher;

/**
 * 提现
 */
public class CashActivity extends BaseActivity {
    private EditText cardNumberEdit;
    private LinearLayout bankLayout;
    private TextView bankNameView;
    private EditText nameEdit;
    private EditText moneyEdit;
    private Button confirmButton;
    /**
     * bankName starts as "" and bankId as null. Only onActivityResult sets them, and it also sets
     * bankNameView's text, which Confirm needs before it is enabled.
     */
    private String bankName = "", bankId;

    /**
     * 格式化银行卡号，每4位加一个空格
     */
    private String formatCardNumber(String cardNumber) {
        // Spaces are stripped first so that formatting text that is already grouped does not add
        // extra spaces.
        StringBuilder stringBuilder = new StringBuilder(cardNumber.replace(" ",
                ""));
        int length = stringBuilder.length();
        if (length > 4) {
            // Each earlier insert shifts later positions by one, hence i * 4 + i - 1. "123456789"
            // gives inserts at 4 and 9, which makes "1234 5678 9". When the digit count is a
            // multiple of 4 a trailing space is added, so "12345678" becomes "1234 5678 ". Up to 4
            // digits are left unchanged.
            int loopTimes = length / 4;
            for (int i = 1; i < loopTimes + 1; i++) {
                stringBuilder.insert(i * 4 + i - 1, " ");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvents() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String money = moneyEdit.getText().toString().trim();
                final String cardNumber = cardNumberEdit.getText().toString()
                        .replace(" ", "");
                // Validation runs on the digits only, with the display spaces removed.
                if (!EmailValidator.isValidBankCard(cardNumber)) {
                    showShortToast(R.string.cash_card_invalid);
                    return;
                }
                // The cap uses the parsed int, with 0 as the fallback value. The request still
                // receives the trimmed text as typed.
                int moneyInt = DeviceUtils.toInt(money, 0);
                if (moneyInt > 5000) {
                    showShortToast(R.string.cash_money_limit);
                    return;
                }
                // The confirmation text shows the card number without spaces, the same value that
                // is sent.
                MessageDialog.showDialog(v.getContext(), getString(R.string.yb_tips),
                        getString(R.string.cash_money_toast, cardNumber),
                        getString(R.string.yb_cancel),
                        getString(R.string.cash_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only the positive button submits; cancel just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    CashApplyTask request = new CashApplyTask(CashActivity.this);
                                    String name = nameEdit.getText().toString();
                                    request.applyCash(bankId, bankName, cardNumber, name, money);
                                    request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                                        @Override
                                        public void onFailure(String msgId, String msgInfo, int errorCode) {
                                            showShortToastText(msgInfo);
                                        }

                                        @Override
                                        public void onSuccess(String msgId, String msgInfo, Void result) {
                                            showShortToastText(msgInfo);
                                            // The screen closes with RESULT_OK only after the
                                            // server accepts the request; on failure the form
                                            // stays filled.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                                    request.executeWithProgress(true);
                                }
                            }
                        });
            }
        });
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AddBankActivity.class);
                // Request code 0 is not checked in onActivityResult, so any result that returns OK
                // with data is taken as a bank choice.
                startActivityForResult(intent, 0);
            }
        });
        // Any change in any watched field rechecks all four, so clearing one field disables
        // Confirm again.
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                confirmButton
                        .setEnabled(cardNumberEdit.getText().length() > 0
                                && bankNameView.getText().length() > 0
                                && nameEdit.getText().length() > 0
                                && moneyEdit.getText().length() > 0);
            }
        };
        cardNumberEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // If fewer characters were removed than added, this is typing, and the text is
                // reformatted; otherwise it is a deletion. Calling setText fires this watcher
                // again, but the reformatted text formats to itself, so the loop stops.
                if (before < count) {
                    if (s.length() > 4) {
                        String text = s.toString();
                        String newText = formatCardNumber(s.toString());
                        if (!text.equals(newText)) {
                            // The cursor is moved to the end, since the text was replaced and
                            // grown by the inserted spaces.
                            cardNumberEdit.setText(newText);
                            Selection.setSelection(cardNumberEdit.getText(),
                                    newText.length());
                        }
                    }
                } else {
                    // After a deletion, a length that is a multiple of 5 means the text ends in a
                    // group-separating space, which is dropped. "1234 5" minus "5" is "1234 ",
                    // which becomes "1234".
                    if (s.length() > 0 && s.length() % 5 == 0) {
                        String text = s.toString()
                                .substring(0, s.length() - 1);
                        cardNumberEdit.setText(text);
                        Selection.setSelection(cardNumberEdit.getText(),
                                text.length());
                    }
                }
            }
        });
        cardNumberEdit.addTextChangedListener(watcher);
        moneyEdit.addTextChangedListener(watcher);
        nameEdit.addTextChangedListener(watcher);
        // The bank name view is watched too, so picking a bank rechecks whether Confirm is
        // enabled.
        bankNameView.addTextChangedListener(watcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled pick, or a result without data, keeps the previously chosen bank.
        if (resultCode == RESULT_OK && intent != null) {
            bankName = intent.getStringExtra("bankName");
            bankId = intent.getStringExtra("bankId");
            bankNameView.setText(bankName);
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.cash_balance, true);
        cardNumberEdit = (EditText) findViewById(R.id.et_card);
        bankLayout = (LinearLayout) findViewById(R.id.ll_bank);
        bankNameView = (TextView) findViewById(R.id.tv_bank);
        nameEdit = (EditText) findViewById(R.id.et_name);
        moneyEdit = (EditText) findViewById(R.id.et_money);
        confirmButton = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash;
    }
}
