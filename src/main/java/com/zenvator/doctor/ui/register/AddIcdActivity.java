/*
 * Manages the ICD entries the doctor has picked: the screen shows them, lets the doctor add more
 * through SearchIcdActivity and remove them by long press, and hands the final list back to its
 * caller when it closes. The list lives in IcdAdapter and is passed as the "selectIcd" extra in
 * three places: into this screen, out to the search screen, and back to the caller. When
 * "isUpload" is set, a removal is first sent to the server through UpdateInfoRequest, and the
 * local list changes only after that call succeeds. initData uses views found in initViews, so
 * initViews must run first.
 */
package com.zenvator.doctor.ui.register;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.IcdItem;
import app.dialog.picker.OptionListDialog;
import app.http.request.ApiRequest;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.profile.UpdateInfoRequest;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class AddIcdActivity extends BaseActivity {

    private boolean isUpload;
    private String roomId;
    private ListView listView;
    private IcdAdapter adapter;
    private View remindView;
    private ImageView addButton;

    /**
     * Every way of closing this screen, including the back button, returns RESULT_OK with the
     * current list. The caller therefore always gets the latest selection, even an unchanged one.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("selectIcd", adapter.getItems());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isUpload = intent.getBooleanExtra("isUpload", false);
        roomId = intent.getStringExtra("roomId");

        // A missing or null "selectIcd" extra is ignored by appendItems, so the screen starts with
        // an empty list.
        adapter = new IcdAdapter(this);
        adapter.appendItems((ArrayList<IcdItem>) intent.getSerializableExtra("selectIcd"));
        listView.setAdapter(adapter);
        // The reminder text is shown only while there is at least one entry, because the empty
        // view takes its place when the list is empty.
        remindView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initEvents() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps the list at ten entries. With 9 entries the search screen opens; with 10 a
                // toast is shown and nothing opens.
                if (adapter.getCount() < 10) {
                    Intent intent = new Intent(view.getContext(), SearchIcdActivity.class);
                    // The current selection is sent along so the search screen can start from it.
                    // It returns the full new list, which onActivityResult uses in place of the
                    // old one.
                    intent.putExtra("selectIcd", adapter.getItems());
                    intent.putExtra("isUpload", isUpload);
                    intent.putExtra("roomId", roomId);
                    startActivityForResult(intent, 0);
                } else {
                    showShortToast(R.string.icd_count_limit);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long l) {
                // When one entry is left the long press is consumed without opening the dialog, so
                // the last entry can never be removed.
                if (adapter.getCount() == 1) {
                    return true;
                }
                final IcdItem item = (IcdItem) adapterView.getItemAtPosition(position);
                new OptionListDialog(view.getContext(), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        if (isUpload) {
                            // Works on a copy so the adapter's live list stays unchanged until the
                            // server accepts the shorter list. remove drops only the first entry
                            // equal to item.
                            ArrayList<IcdItem> beans = new ArrayList<>(adapter.getItems());
                            beans.remove(item);
                            UpdateInfoRequest request = new UpdateInfoRequest(AddIcdActivity.this);
                            request.updateExperts(beans);
                            request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                                @Override
                                public void onSuccess(String method, String message, Void result) {
                                    // Local removal happens only on success; on failure the list
                                    // stays as it was and the server message is shown.
                                    adapter.remove(item);
                                    remindView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
                                }

                                @Override
                                public void onFailure(String method, String message, int statusCode) {
                                    showLongToastText(message);
                                }
                            });
                            request.executeWithProgress(true);
                        } else {
                            adapter.remove(item);
                            remindView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                }, getString(R.string.yb_delete)).show();
                return true;
            }
        });
    }

    /**
     * requestCode is not checked. Any RESULT_OK replaces the whole list with the returned
     * "selectIcd", and a missing extra leaves the list empty after clear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            adapter.clear();
            adapter.appendItems((ArrayList<IcdItem>) data.getSerializableExtra("selectIcd"));
            remindView.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.icd_exports, true);
        addButton = findViewById(R.id.ivRight);
        addButton.setImageResource(R.drawable.yb_title_add_selector);
        addButton.setVisibility(View.VISIBLE);

        remindView = findViewById(R.id.tv_remind);
        listView = findViewById(R.id.list);
        EmptyLayout emptyLayout = findViewById(R.id.emptyLayout);
        emptyLayout.setCheckNetwork(false);
        emptyLayout.setEmptyText(R.string.icd_exports_no_data);
        listView.setEmptyView(emptyLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_icd;
    }

    /**
     * Keeps entries in its own ArrayList rather than ArrayAdapter's internal storage. For this
     * reason getItem, getCount, clear and remove are all overridden to use that list.
     */
    private static class IcdAdapter extends ArrayAdapter<IcdItem> {
        private LayoutInflater inflater;
        private ArrayList<IcdItem> items = new ArrayList<>();

        private IcdAdapter(Context context) {
            super(context, R.layout.item_single_text);
            inflater = LayoutInflater.from(context);
        }

        public void appendItems(List<IcdItem> items) {
            if (items == null) return;
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy. Callers that change it change what the adapter shows.
         */
        public ArrayList<IcdItem> getItems() {
            return items;
        }

        @Override
        public IcdItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public void remove(IcdItem item) {
            items.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Reuses recycled rows and runs AutoLayoutUtils only on newly inflated ones. The cast
         * requires the root of item_single_text to be a TextView.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_single_text, viewGroup, false);
                AutoLayoutUtils.layoutView(view);
            }
            ((TextView) view).setText(getItem(i).getIcdName());
            return view;
        }
    }
}
