/*
 * Shows a message in a progress layout. setMessage works before or after onCreate, because text
 * set early is kept in pendingMessage and applied once the message view is found.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvator.library.R;

public class LoadingDialog extends Dialog {

    private TextView messageView;
    /**
     * Holds text set before onCreate; a null value here is not applied later.
     */
    private CharSequence pendingMessage;

    public LoadingDialog(Context context, CharSequence message) {
        super(context, R.style.YbDialogStyle);
        setMessage(message);
    }

    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog);
        messageView = (TextView) findViewById(R.id.message);
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
    }
}
