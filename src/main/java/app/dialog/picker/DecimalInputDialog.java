/*
 * Lets the user enter a decimal with at most maxIntegerDigits digits before the point and
 * maxDecimalPlaces after it. Plus and minus buttons step the value by one. The parsed float goes
 * to a DecimalConfirmListener when the positive button is pressed. showDecimalDialog builds and
 * shows the dialog in one call. onCreate writes the initial value first and only then attaches the
 * dialog as its own TextWatcher. onTextChanged records where the latest edit landed, and
 * afterTextChanged uses that range to undo edits that break the digit limits and to trim leading
 * zeros.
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

import app.dialog.util.ArithUtils;
import app.util.DeviceUtils;

import com.zenvator.library.R;

public class DecimalInputDialog extends Dialog implements View.OnClickListener, TextWatcher {

    private EditText editText;
    private Button negativeButton, positiveButton;
    private TextView subButton, addButton;
    private DecimalConfirmListener listener;

    private int maxIntegerDigits, maxDecimalPlaces;
    private float initialValue;

    public DecimalInputDialog(Context context, int maxIntegerDigits, int maxDecimalPlaces, float initialValue, DecimalConfirmListener listener) {
        super(context, R.style.YbDialogStyle_Edit);
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalPlaces = maxDecimalPlaces;
        this.initialValue = initialValue;
        this.listener = listener;
    }

    private void setValue(float value) {
        // Moving the cursor to the end keeps typing after the stepped value.
        editText.setText(DeviceUtils.formatFloat(value));
        editText.setSelection(editText.getText().toString().length());
    }

    public static void showDecimalDialog(Context context, int maxIntegerDigits, int maxDecimalPlaces, float initialValue, DecimalConfirmListener listener) {
        DecimalInputDialog dialog = new DecimalInputDialog(context, maxIntegerDigits, maxDecimalPlaces, initialValue, listener);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog, but only the positive button reports a value, parsed
        // with 0 as the fallback.
        if (listener != null && v == positiveButton) {
            float value = DeviceUtils.parseFloat(editText.getText().toString(), 0.0f);
            listener.onConfirm(value);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_number_decimal);

        addButton = (TextView) findViewById(R.id.count_add_button);
        editText = (EditText) findViewById(R.id.count_edit);
        subButton = (TextView) findViewById(R.id.count_sub_button);
        View.OnClickListener numberListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unparseable text is treated as 1 for stepping.
                float value = DeviceUtils.parseFloat(editText.getText().toString(), 1);
                if (v == addButton) {
                    // Largest value that fits in maxIntegerDigits digits, for example 99 when the
                    // limit is 2. Plus only steps while the value is below it.
                    double max = Math.pow(10, maxIntegerDigits) - 1;
                    if (value < max) {
                        value = ArithUtils.add(value, 1);
                        setValue(value);
                    }
                } else if (v == subButton) {
                    // Values of 1 or more drop by one, and values between 0 and 1 snap to 0, so
                    // this button never goes below 0.
                    if (value >= 1.0f) {
                        value = ArithUtils.sub(value, 1);
                        setValue(value);
                    } else if (value > 0) {
                        setValue(0);
                    }
                }
            }
        };

        // Runs before the watcher is attached, so the initial text is not checked against the
        // digit limits.
        setValue(initialValue);
        addButton.setOnClickListener(numberListener);
        subButton.setOnClickListener(numberListener);
        editText.addTextChangedListener(this);

        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Start and length of the text inserted by the latest edit, recorded by onTextChanged for use
     * in afterTextChanged.
     */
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
        if (editable.toString().startsWith(".")) { // 如果检测到输入首字符小数点，自动顶0
            editable.insert(0, "0");
        }

        // 检测数字位数是否合规，若越界，删掉新输入部分
        String[] decimalValue = editable.toString().split("\\.");
        // decimalValue is split again after the deletion but before the "0" append, so the zero
        // trimming below works on that snapshot.
        if ((decimalValue.length > 0 && decimalValue[0].length() > maxIntegerDigits) || (decimalValue.length > 1 && decimalValue[1].length() > maxDecimalPlaces)) {
            // Removes only the inserted characters. With maxIntegerDigits 2, typing 3 after "12"
            // gives "123" with start 2 and count 1, and deleting that range restores "12". Each
            // change to editable here runs afterTextChanged again on the new text.
            editable.delete(selStart, selStart + selCount);
            decimalValue = editable.toString().split("\\.");
        }

        if (TextUtils.isEmpty(editable.toString())) {
            editable.append('0');
        }

        // When split yields at least one part, only the integer part's leading zeros are trimmed.
        if (decimalValue.length > 0) {
            if (decimalValue[0].startsWith("0")) {
                // 去掉整数部分多余的前导0
                char[] numChars = decimalValue[0].toCharArray();
                // Keeps at least the last integer digit. "007" has two characters deleted and
                // becomes "7", "000" becomes "0", and "0.5" is left as it is.
                int deleteIndex = numChars.length - 1;
                for (int i = 0; i < numChars.length - 1; ++i) {
                    if ('0' != numChars[i]) {
                        deleteIndex = i;
                        break;
                    }
                }
                editable.delete(0, deleteIndex);
            }
        } else {
            // When split yields no parts, the whole text is normalised: text worth 0 that is not
            // exactly "0" is replaced with "0", and otherwise leading zeros are stripped in the
            // same way.
            if (DeviceUtils.parseFloat(editable.toString(), 0f) == 0 && !editable.toString().equals("0")) {
                editText.setText("0");
                editText.setSelection(1);
            } else if (editable.toString().startsWith("0")) {
                char[] numChars = editable.toString().toCharArray();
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
    }

    public interface DecimalConfirmListener {
        void onConfirm(float value);
    }
}
