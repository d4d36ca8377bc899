/*
 * Lets the user type a whole number, or step it with plus and minus buttons, and passes it to a
 * NumberConfirmListener when the positive button is pressed. The constructor is private, so the
 * dialog is opened through showNumberDialog. maxValue works as a digit count: afterTextChanged
 * rejects edits that make the text longer than maxValue characters, and the plus button stops at
 * 10^maxValue - 1. onTextChanged records the range of the latest edit for afterTextChanged, which
 * also turns empty or all-zero text into a single "0" and strips leading zeros.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DeviceUtils;

import com.zenvator.library.R;

public class NumberInputDialog extends Dialog implements View.OnClickListener, TextWatcher {

    private EditText editText;
    private Button negativeButton, positiveButton;
    private TextView subButton, addButton;
    private NumberConfirmListener listener;

    /**
     * The default is replaced in the constructor, the only one, so every instance uses the
     * caller's value.
     */
    private int maxValue = Integer.MAX_VALUE;
    private int initialValue;

    private NumberInputDialog(Context context, int maxValue, int initialValue, NumberConfirmListener listener) {
        super(context, R.style.YbDialogStyle_Edit);
        this.maxValue = maxValue;
        this.initialValue = initialValue;
        this.listener = listener;
    }

    private void setValue(int value) {
        editText.setText(String.valueOf(value));
        editText.setSelection(editText.getText().toString().length());
    }

    public static void showNumberDialog(Context context, int maxValue, int initialValue, NumberConfirmListener listener) {
        NumberInputDialog dialog = new NumberInputDialog(context, maxValue, initialValue, listener);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v == positiveButton) {
                // Text that does not parse is reported as 0.
                int value = DeviceUtils.parseInt(editText.getText().toString(), 0);
                listener.onConfirm(value);
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_number);

        addButton = (TextView) findViewById(R.id.count_add_button);
        editText = (EditText) findViewById(R.id.count_edit);
        subButton = (TextView) findViewById(R.id.count_sub_button);
        View.OnClickListener numberListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int value = DeviceUtils.parseInt(editText.getText().toString(), 0);
                if (v == addButton) {
                    // For maxValue 3 this is 999, so plus stops once the value reaches 999.
                    double max = Math.pow(10, maxValue) - 1;
                    if (value < max) {
                        setValue(value + 1);
                    }
                } else if (v == subButton) {
                    // Minus stops at 0.
                    if (value > 0) {
                        setValue(value - 1);
                    }
                }
            }
        };

        // Runs before the watcher is attached, so the initial value is not checked against the
        // length limit.
        setValue(initialValue);
        addButton.setOnClickListener(numberListener);
        subButton.setOnClickListener(numberListener);
        editText.addTextChangedListener(this);

        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    private int selStart;
    private int selCount;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        selStart = start;
        selCount = count;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 检测数字位数是否合规，若越界，删掉新输入部分
        if (editable.toString().length() > maxValue) {
            // Undoes the inserted range. With maxValue 3, typing 5 after "123" gives start 3 and
            // count 1, and deleting it leaves "123". Each edit here runs afterTextChanged again.
            editable.delete(selStart, selStart + selCount);
        }

        if (TextUtils.isEmpty(editable.toString())) {
            editable.append('0');
        }

        // Text worth 0 that is not exactly "0", such as "00", is replaced as a whole, and the
        // cursor is placed after the single 0.
        if (DeviceUtils.parseInt(editable.toString(), 0) == 0 && !editable.toString().equals("0")) {
            editText.setText("0");
            editText.setSelection(1);
        } else if (editable.toString().startsWith("0")) {
            // 去掉多余的前导0
            char[] numChars = editable.toString().toCharArray();
            // Keeps at least the last character. "0012" stops at the '1', so two characters are
            // deleted and "12" remains.
            int deleteIndex = numChars.length - 1;
            for (int i = 0; i < numChars.length - 1; ++i) {
                if ('0' != numChars[i]) {
                    deleteIndex = i;
                    break;
                }
            }
            editable.delete(0, deleteIndex);
        }
    }

    public interface NumberConfirmListener {
        void onConfirm(int value);
    }
}
