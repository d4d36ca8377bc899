/*
 * Shows a full-width list of string choices pinned to the bottom of the screen, with an optional
 * title and a cancel row, and reports the tapped choice to an OnSelectListener. Callers fill the
 * private BottomListAdapter through the add methods, and each entry is wrapped in a ListItem that
 * keeps the index it was given. The callback reports that index, not the row position.
 * setSelectedItem stores the highlighted row in the adapter and, once onCreate has built the list
 * view, also checks it there. Tapping an enabled row calls the listener and dismisses the dialog,
 * while the cancel row only dismisses it.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.library.R;

public class BottomListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private String title;
    /**
     * Colour string for the cancel row, parsed by Color.parseColor in onCreate, so it must be in a
     * form that method accepts, such as "#RRGGBB".
     */
    private String textColor = "#000000";
    /**
     * Created in the constructor so items and the selected position can be set before onCreate
     * runs.
     */
    private BottomListAdapter adapter;
    private OnSelectListener listener;
    /**
     * Stays null until onCreate inflates the layout; setSelectedItem checks for that before using
     * it.
     */
    private AutoListView listView;

    public BottomListDialog(Context context) {
        // An empty title makes onCreate hide the title view.
        this(context, "");
    }

    public BottomListDialog(Context context, String title) {
        super(context, R.style.YbDialogStyle_Bottom);
        adapter = new BottomListAdapter(context);
        this.title = title;
    }

    public void addItemsRes(@ArrayRes int arrayId) {
        String[] array = getContext().getResources().getStringArray(arrayId);
        // Goes through addItems, so empty strings in the array resource are skipped in the same
        // way.
        addItems(array);
    }

    public void addItemRes(int index, @StringRes int itemId) {
        String item = getContext().getString(itemId);
        addItem(index, item);
    }

    public void addItem(int index, String item) {
        // The given index is what the listener later receives; it need not match the row position,
        // and duplicates are not checked.
        adapter.add(new ListItem(index, item));
    }

    public void addItems(String[] array) {
        for (int i = 0; i < array.length; i++) {
            String item = array[i];
            // Each kept entry uses its array index, so skipping an empty string leaves a gap: for
            // {"A", "", "C"}, C sits at row position 1 but reports index 2.
            if (!TextUtils.isEmpty(item)) {
                adapter.add(new ListItem(i, item));
            }
        }
    }

    /**
     * position is a row position in the adapter, not a ListItem index.
     */
    public void setSelectedItem(int position) {
        if (listView != null) {
            listView.setItemChecked(position, true);
        }
        // Stored whether or not the view exists, so getView draws the selection icon on the next
        // bind either way.
        adapter.setSelectedPosition(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list);

        // Stretches the window across the screen width, sizes it to its content and pins it to the
        // bottom edge.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;

        TextView titleView = (TextView) findViewById(R.id.select_dialog_title);
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either kind of title hides the title
        // view.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        listView = (AutoListView) findViewById(R.id.select_dialog_listview);
        // Caps the list height at 600 scaled by AutoLayoutUtils.scaleWidth against the screen
        // width.
        listView.setMaxHeight(AutoLayoutUtils.scaleWidth(getContext(), 600));
        listView.setAdapter(adapter);
        // Only a stored position above 0 is checked here; the default -1 means no row is selected.
        if (adapter.selectedPosition > 0) {
            listView.setItemChecked(adapter.selectedPosition, true);
        }
        listView.setOnItemClickListener(this);

        TextView cancelView = (TextView) findViewById(R.id.select_dialog_cancel);
        cancelView.setTextColor(Color.parseColor(textColor));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener gets the ListItem's own index and title. Rows whose enabled flag is false
        // do nothing and leave the dialog open.
        ListItem item = (ListItem) parent.getItemAtPosition(position);
        if (item.enabled) {
            listener.onSelected(item.index, item.title);
            dismiss();
        }
    }

    /**
     * Set this before the user can tap a row, because onItemClick calls the listener directly.
     */
    public void setOnItemClickListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected(int which, String item);
    }

    /**
     * Every item made through the two-argument constructor, the only one the dialog uses, has null
     * content and is enabled.
     */
    private static class ListItem {

        private int index;
        private String title;
        private String content;
        private boolean enabled;

        private ListItem(int index, String title) {
            this(index, title, null, true);
        }

        private ListItem(int index, String title, String content, boolean enabled) {
            this.index = index;
            this.title = title;
            this.content = content;
            this.enabled = enabled;
        }
    }

    private static class BottomListAdapter extends ArrayAdapter<ListItem> {

        private final LayoutInflater inflater;

        /**
         * -1 means no row is highlighted; getView compares this value with each row position.
         */
        private int selectedPosition = -1;
        private void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        private BottomListAdapter(Context context) {
            super(context, R.layout.bottom_list_item);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are reused through a ViewHolder kept in the view tag, so findViewById and
         * AutoLayoutUtils.layoutView run only when a row is first inflated.
         */
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bottom_list_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.blankView = convertView.findViewById(R.id.iv_blank);
                convertView.setTag(holder);

                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListItem item = getItem(position);
            holder.titleView.setText(item.title);
            holder.contentView.setText(item.content);
            holder.contentView.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);
            // The selection icon and the blank view share one visibility, and both show only on
            // the selected row.
            int visibility = position == selectedPosition ? View.VISIBLE : View.GONE;
            holder.iconView.setVisibility(visibility);
            holder.blankView.setVisibility(visibility);
            // Sets the row's enabled state from the item; this is separate from the enabled check
            // in onItemClick.
            convertView.setEnabled(item.enabled);
            return convertView;
        }

        private static class ViewHolder {
            TextView titleView;
            TextView contentView;
            ImageView iconView;
            View blankView;
        }
    }
}
