/*
 * Shows a modal message with an optional title, a content text and up to two buttons, built from
 * plain strings and one shared click listener. The static helpers construct and show it in one
 * call; the constructor only stores the values, and the views are created later in onCreate, which
 * inflates the layout, applies the cancel policy, looks up the views, sets their text and
 * visibility and then attaches the button handlers. A button press reports which button was hit
 * and closes the dialog only when it is cancelable.
 */
package app.dialog.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvator.library.R;

public class MessageDialog extends Dialog {

    private String                           title;
    private String                           content;
    private String                           negativeText;
    private String                           positiveText;
    /**
     * One flag drives three behaviours: whether the back key and an outside touch cancel the
     * dialog, and whether a button press dismisses it after notifying the listener.
     */
    private boolean                          cancelable;
    private TextView                         titleView;
    private TextView                         contentView;
    private View                             buttonLayout;
    private Button                           negativeButton;
    private Button                           positiveButton;
    private View                             dividerView;
    /**
     * Receives this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE; may be null, in which case
     * presses only dismiss a cancelable dialog.
     */
    private DialogInterface.OnClickListener  clickListener;

    /**
     * Both handlers call the listener first and dismiss second, so the listener still sees a
     * showing dialog; when cancelable is false the dialog stays open after any press, and the
     * listener itself must close it.
     */
    private void bindButtonListeners() {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                if (cancelable) {
                    dismiss();
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (cancelable) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The title is hidden for both null and "" (TextUtils.isEmpty), while the button checks below
     * test only for null, so an empty button label still makes that button visible.
     */
    private void updateViews() {
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        contentView.setText(content);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        if (positiveText != null) {
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
        }

        // The positive button's background depends on whether a negative button shares the row:
        // with a negative text it gets the right-hand drawable and the divider appears, with null
        // it gets the single-button drawable.
        if (negativeText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_right_button_press);
        } else {
            positiveButton.setBackgroundResource(R.drawable.yb_dialog_single_button_press);
        }
    }

    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        buttonLayout = findViewById(R.id.llayoutButtom);
        negativeButton = (Button) findViewById(R.id.b_negative);
        positiveButton = (Button) findViewById(R.id.b_positive);
        dividerView = findViewById(R.id.v_line);
    }

    public static void showDialog(Context context, String title, String content, String negativeText,
                                  String positiveText, DialogInterface.OnClickListener listener) {
        showDialogCancelable(context, title, content, negativeText, positiveText, true, listener);
    }

    public static void showDialogCancelable(Context context, String title, String content, String negativeText,
                                            String positiveText, boolean cancelable, DialogInterface.OnClickListener listener) {
        new MessageDialog(context, title, content, negativeText, positiveText, cancelable, listener).show();
    }

    /**
     * Passes null as the negative text so only the positive button and the single-button
     * background are used; the dialog is cancelable.
     */
    public static void showSingleButton(Context context, String title, String content,
                    String positiveText, DialogInterface.OnClickListener listener) {
        new MessageDialog(context, title, content,
                null, positiveText, listener).show();
    }

    public MessageDialog(Context context, String title, String content,
                         String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        this(context, title, content, negativeText, positiveText, true, listener);
    }

    public MessageDialog(Context context, String title, String content, String negativeText,
                         String positiveText, boolean cancelable, DialogInterface.OnClickListener clickListener) {
        super(context, R.style.YbDialogStyle);

        this.title = title;
        this.content = content;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.cancelable = cancelable;
        this.clickListener = clickListener;

        // Registers an owning activity only when the context really is one; any other context
        // leaves no owner set.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        // Applied here rather than in the constructor because it uses the cancelable value already
        // stored there.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // This order matters: the views must be found before updateViews and bindButtonListeners
        // touch them, or both would hit null fields.
        findViews();
        updateViews();
        bindButtonListeners();
    }
}
