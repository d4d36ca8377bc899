/*
 * Shows a modal dialog in which the user enters a link URL and its alt text, and passes them to a
 * listener only when the URL passes validation. Calls must run in order: create() inflates the
 * layout, binds the views, wires the cancel button and builds the dialog at 80% of screen width.
 * setOnConfirmListener() wires the confirm button, and show2() displays the dialog. If
 * setOnConfirmListener() runs before create(), posButton is still null.
 */
package com.zenvator.doctor.ui.article;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvator.doctor.gyt.R;

import java.util.regex.Pattern;

public class ArticleLinkDialog {
    private Dialog dialog;
    private Button negButton;
    private Button posButton;
    private EditText urlEdit;
    private EditText altEdit;
    private Context context;

    public interface OnLinkConfirmListener {
        void onConfirm(String url, String alt);
    }

    public ArticleLinkDialog(Context ctx) {
        context = ctx;
    }

    private static boolean isValidUrl(String url) {
        Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+)[^\\s<>\"{}|\\\\^`])+([A-Za-z0-9-~\\\\/])+$");
        return pattern.matcher(url).matches();
    }

    public ArticleLinkDialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_article_link, null);
        negButton = view.findViewById(R.id.btn_neg);
        posButton = view.findViewById(R.id.btn_pos);
        urlEdit = view.findViewById(R.id.et_url);
        altEdit = view.findViewById(R.id.et_alt);
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.YbDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Computes the width from the full display width, so a 1080-pixel-wide screen gives 864.
        lp.width = (int)(dm.widthPixels * 0.80);
        return this;
    }

    /**
     * Must be called after create(), because posButton is assigned there. On invalid input the
     * dialog stays open so the user can correct the URL.
     */
    public ArticleLinkDialog setOnConfirmListener(final OnLinkConfirmListener listener) {
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String url = urlEdit.getText().toString().trim();
                    String alt = altEdit.getText().toString().trim();
                    // Rejects an empty trimmed URL, one longer than 200 characters, or one that
                    // fails isValidUrl. The alt text is not checked and may be empty.
                    if (TextUtils.isEmpty(url) || url.length() > 200 || !isValidUrl(url)) {
                        Toast.makeText(context, R.string.article_link_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    listener.onConfirm(url, alt);
                }
                // With a null listener, confirm just closes the dialog without validating
                // anything.
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show2() {
        dialog.show();
    }
}
