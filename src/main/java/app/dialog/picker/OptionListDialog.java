/*
 * Shows a content-sized list of plain text options passed to the constructor. A tap is forwarded
 * to an optional AdapterView.OnItemClickListener, and the dialog is then dismissed. The options
 * are loaded into the private OptionAdapter at construction, so they are ready before onCreate
 * attaches the list. The listener receives the row position, which follows the order of the
 * constructor's option arguments.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.library.R;

public class OptionListDialog extends Dialog {

    private OptionAdapter adapter;
    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;

    public OptionListDialog(Context context, AdapterView.OnItemClickListener listener, String... options) {
        super(context, R.style.YbDialogStyle);
        adapter = new OptionAdapter(context);
        // Calling with no options gives an empty list.
        adapter.addAll(options);
        this.itemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_option_list);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes the window to the list's content in both directions.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        listView = (ListView) findViewById(R.id.select_dialog_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
                // Dismisses whether or not a listener was given.
                dismiss();
            }
        });
    }

    private static class OptionAdapter extends ArrayAdapter<CharSequence> {

        private final LayoutInflater inflater;

        public OptionAdapter(Context context) {
            super(context, R.layout.item_option_list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The inflated row is cast straight to TextView, so the item_option_list layout's root
         * must be a TextView. Recycled rows only have their text replaced.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CharSequence text = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_option_list, parent, false);
            }
            ((TextView) convertView).setText(text);
            return convertView;
        }
    }
}
