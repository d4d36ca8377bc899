/*
 * A screen for choosing up to ten ICD diagnoses, filtered either by a room picked from a drop-down
 * dialog or by a typed keyword. On start the room list is fetched, an "all rooms" entry is put in
 * front of it, and the first page of ICD items for that entry fills the main list. Submitting a
 * keyword swaps the main list for a second one that pages through keyword results. Both lists
 * share selectedIcds, which is checked again in each list after every load and returned as the
 * result on confirm, after an upload when isUpload is set. initData and initEvents use the views
 * looked up in initViews, so those must be found first.
 */
package com.zenvator.doctor.ui.register;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.model.IcdItem;
import app.http.bean.RoomItem;
import app.http.request.ApiRequest;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.profile.UpdateInfoRequest;
import com.zenvator.doctor.api3.FindSecondRoomsTask;
import com.zenvator.doctor.api3.IcdListTask;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.adapter.IcdSearchAdapter;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索ICD诊断
 */

public class SearchIcdActivity extends BaseActivity {
    private TextView titleView;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    private Dialog roomDialog;
    private ListView roomListView;
    private RoomAdapter roomAdapter;
    private View maskView;
    /**
     * Set to the first room entry when the room request succeeds, or to an item with an empty id
     * when it fails; room clicks compare against it and main-list paging reads its id.
     */
    private RoomItem selectedRoom;
    private TextView confirmView;
    private EditText searchEdit;
    private ImageView clearButton;
    private ListView icdListView;
    private IcdSearchAdapter icdAdapter;
    private ListView searchListView;
    private IcdSearchAdapter searchAdapter;
    /**
     * The one selection shared by both lists, matched by ICD id rather than by row; item clicks
     * hold it at ten entries at most, and it is sent back under "selectIcd".
     */
    private ArrayList<IcdItem> selectedIcds = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private SmartRefreshLayout searchRefreshLayout;
    private View mainContainer;
    private View searchContainer;
    /**
     * The last submitted search text, not the live edit-box text, so paging the search list keeps
     * asking for the same query even after the box is edited.
     */
    private String keyword;
    private boolean isUpload;

    /**
     * An empty specialty targets the main list and a non-empty one targets the search list, so one
     * method serves room browsing and keyword search. A first-page call empties the chosen list
     * and allows more pages again before the request goes out.
     */
    private void loadIcds(final String roomId, final String specialty, final boolean isFirstPage, boolean showProgress) {
        boolean isCommonly = TextUtils.isEmpty(specialty);
        final SmartRefreshLayout freshLayout = isCommonly ? refreshLayout : searchRefreshLayout;
        final ListView listView = isCommonly ? icdListView : searchListView;
        final IcdSearchAdapter adapter = isCommonly ? icdAdapter : searchAdapter;
        if (isFirstPage) {
            listView.clearChoices();
            adapter.clear();
            freshLayout.setNoMoreData(false);
        }
        // The page is derived from rows already loaded at twenty per page: 40 rows give 40 / 20 +
        // 1 = 3, and 45 rows also give page 3.
        final int curPage = isFirstPage ? 1 : adapter.getCount() / 20 + 1;
        IcdListTask task = new IcdListTask(this);
        task.setIcdQuery(roomId, specialty, curPage);
        task.setCallback(new ApiRequest.RequestCallback2<List<IcdItem>>() {
            @Override
            public void onSuccess(String code, String msg, List<IcdItem> list) {
                adapter.addAll(list);
                // Load-more is offered only once at least one full page of twenty is shown.
                freshLayout.setEnableLoadMore(adapter.getCount() >= 20);
                // A short page means the server has nothing further, so the footer is set to
                // no-more-data and further load-more calls stop.
                if (list.size() < 20) {
                    freshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    freshLayout.finishLoadMore();
                }
                // Rows appended by this load start unchecked, so every row whose id is in
                // selectedIcds is checked again; ListView positions count header views, hence the
                // offset.
                for (int position = 0; position < adapter.getCount(); position++) {
                    IcdItem item = adapter.getItem(position);
                    for (IcdItem icd : selectedIcds) {
                        if (icd.getIcdId().equals(item.getIcdId())) {
                            listView.setItemChecked(position + listView.getHeaderViewsCount(), true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String code, String msg, int count) {
                showShortToastText(msg);
                // Passing false ends the load-more spinner as a failed load.
                freshLayout.finishLoadMore(false);
            }
        });
        task.executeWithProgress(showProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_icd;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isUpload = intent.getBooleanExtra("isUpload", false);
        roomAdapter = new RoomAdapter(this);
        roomListView.setAdapter(roomAdapter);
        //ICD诊断
        selectedIcds.clear();
        // When the caller passes no previous selection, the screen starts with nothing checked.
        List<IcdItem> exptList = (List<IcdItem>) intent.getSerializableExtra("selectIcd");
        if (exptList != null) {
            selectedIcds.addAll(exptList);
        }
        icdAdapter = new IcdSearchAdapter(this, true);
        icdListView.setAdapter(icdAdapter);
        searchAdapter = new IcdSearchAdapter(this, true);
        searchListView.setAdapter(searchAdapter);
        FindSecondRoomsTask roomTask = new FindSecondRoomsTask(this);
        roomTask.setCallback(new ApiRequest.RequestCallback2<List<RoomItem>>() {
            @Override
            public void onSuccess(String code, String msg, List<RoomItem> list) {
                roomAdapter.clear();
                // A synthetic "all rooms" entry with an empty id is put first, so it is item 0 and
                // is the default choice.
                RoomItem room = new RoomItem();
                room.setRoomId("");
                room.setRoomName(getString(R.string.all_room));
                roomAdapter.add(room);
                roomAdapter.addAll(list);
                selectedRoom = roomAdapter.getItem(0);
                titleView.setText(selectedRoom.getRoomName());
                // Clearing the text hides the clear button through the text watcher before the
                // main list loads.
                searchEdit.setText("");
                loadIcds(selectedRoom.getRoomId(), "", true, true);
            }

            @Override
            public void onFailure(String code, String msg, int count) {
                // The empty-id fallback keeps later getRoomId() calls from dereferencing null; the
                // room adapter stays empty, so the title click handler does nothing.
                selectedRoom = new RoomItem();
                selectedRoom.setRoomId("");
                showShortToastText(msg);
            }
        });
        roomTask.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        //清空输入框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the main list and checks its rows again, since clicks on the search
                // list may have added or removed selections there.
                searchEdit.setText("");
                mainContainer.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.GONE);
                //ICD 选中勾上
                icdListView.clearChoices();
                for (int position = 0; position < icdAdapter.getCount(); position++) {
                    IcdItem item = icdAdapter.getItem(position);
                    for (IcdItem icd : selectedIcds) {
                        if (icd.getIcdId().equals(item.getIcdId())) {
                            icdListView.setItemChecked(position + icdListView.getHeaderViewsCount(), true);
                            break;
                        }
                    }
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm needs between one and ten selections; outside that range a toast is
                // shown and nothing is returned.
                if (selectedIcds == null || selectedIcds.size() <= 0) {
                    showShortToast(R.string.icd_exports_empty);
                    return;
                }
                if (selectedIcds.size() > 10) {
                    showShortToast(R.string.icd_count_limit);
                    return;
                }
                // In upload mode the result is set and the screen closes only after the server
                // accepts the list; on failure the user stays here with the selection intact.
                if (isUpload) {
                    UpdateInfoRequest request = new UpdateInfoRequest(view.getContext());
                    request.updateExperts(selectedIcds);
                    request.setCallback(new ApiRequest.RequestCallback2<Void>() {
                        @Override
                        public void onSuccess(String code, String msg, Void result) {
                            Intent intent = new Intent();
                            intent.putExtra("selectIcd", selectedIcds);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onFailure(String code, String msg, int count) {
                            showShortToastText(msg);
                        }
                    });
                    request.executeWithProgress(true);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("selectIcd", selectedIcds);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        //搜索
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action starts a query; empty text leaves the current list
                // showing. Returning false in every case lets the editor go on with its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(text)) {
                        return false;
                    }
                    keyword = text;
                    mainContainer.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    loadIcds("", keyword, true, true);
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room list is empty until the room request succeeds, so the dialog cannot
                // open before then.
                if (roomAdapter.isEmpty())
                    return;
                // When the dialog is already showing, the click only swaps the arrow to down; the
                // dialog itself stays open.
                if (!roomDialog.isShowing()) {
                    titleView.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    maskView.setVisibility(View.VISIBLE);
                    roomDialog.show();
                } else {
                    titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
                }
            }
        });
        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                RoomItem room = (RoomItem) adapterView.getItemAtPosition(position);
                // Choosing the current room again reloads nothing; in every case the dialog closes
                // and the arrow points down.
                if (!room.getRoomId().equals(selectedRoom.getRoomId())) {
                    selectedRoom = room;
                    searchEdit.setText("");
                    titleView.setText(room.getRoomName());
                    icdListView.clearChoices();
                    icdAdapter.clear();
                    mainContainer.setVisibility(View.VISIBLE);
                    searchContainer.setVisibility(View.GONE);
                    // Moves the larger-text highlight in the room list to the chosen row.
                    roomAdapter.setSelectedPosition(position);
                    loadIcds(room.getRoomId(), "", true, true);
                }
                roomDialog.dismiss();
                titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
        // Runs on every dismissal, including back press or outside touch, so the mask and arrow
        // reset even when no room was clicked.
        roomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                maskView.setVisibility(View.GONE);
                titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
            }
        });
        // Shared by both lists. In multiple-choice mode ListView flips the row's checked state
        // before calling this listener, so isItemChecked reports the state after the click.
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ListView listView = (ListView) parent;
                boolean isChecked = listView.isItemChecked(position);
                IcdItem item = (IcdItem) parent.getItemAtPosition(position);
                if (!isChecked) {
                    // Removal matches by id because items in the two lists are distinct objects;
                    // the break after removal also ends iteration before the list is walked again.
                    for (IcdItem icd : selectedIcds) {
                        if (icd.getIcdId().equals(item.getIcdId())) {
                            selectedIcds.remove(icd);
                            break;
                        }
                    }
                } else {
                    // When ten are already chosen, the check ListView just set is undone and the
                    // item is not added.
                    if (selectedIcds.size() < 10) {
                        selectedIcds.add(item);
                    } else {
                        listView.setItemChecked(position, false);
                        showShortToast(R.string.icd_count_limit);
                    }
                }
            }
        };
        icdListView.setOnItemClickListener(itemListener);
        searchListView.setOnItemClickListener(itemListener);
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more on the main list keeps the selected room and shows no progress dialog,
                // leaving the footer spinner as the only indicator.
                loadIcds(selectedRoom.getRoomId(), "", false, false);
            }
        });
        searchRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Search paging uses the stored keyword with an empty room id.
                loadIcds("", keyword, false, false);
            }
        });
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.all_room, true);
        // setCompoundDrawables draws with the bounds the drawable already has, so bounds are set
        // to the minimum size here before either arrow is shown.
        arrowUpDrawable = getResources().getDrawable(R.drawable.btn_titile_arrow_up_selector);
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        arrowDownDrawable = getResources().getDrawable(R.drawable.btn_titile_arrow_down_selector);
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setCompoundDrawables(null, null, arrowDownDrawable, null);
        roomDialog = new Dialog(this, R.style.RoomListDialog);
        roomDialog.setContentView(R.layout.layout_list);
        roomListView = (ListView) roomDialog.findViewById(R.id.list);
        // The room list allows one checked row.
        roomListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        maskView = findViewById(R.id.mask);
        //右侧按钮
        confirmView = (TextView) findViewById(R.id.tvRight);
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(R.string.yb_ok);
        //输入
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint(R.string.icd_name_search);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        mainContainer = findViewById(R.id.ll_icd);
        // The container view is itself the refresh layout; pull-to-refresh is turned off so only
        // load-more paging is used.
        refreshLayout = (SmartRefreshLayout) mainContainer;
        refreshLayout.setEnableRefresh(false);
        // Both containers hold a child with id list and one with id emptyLayout, so each lookup is
        // scoped to its own container.
        icdListView = (ListView) refreshLayout.findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) refreshLayout.findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.icd_no_data);
        icdListView.setEmptyView(emptyLayout);
        icdListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        //搜索
        searchContainer = findViewById(R.id.ll_search_icd);
        searchRefreshLayout = (SmartRefreshLayout) searchContainer;
        searchRefreshLayout.setEnableRefresh(false);
        searchListView = (ListView) searchRefreshLayout.findViewById(R.id.list);
        EmptyLayout emptyLayout2 = (EmptyLayout) searchRefreshLayout.findViewById(R.id.emptyLayout);
        emptyLayout2.setEmptyText(R.string.icd_no_data);
        searchListView.setEmptyView(emptyLayout2);
        searchListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        //科室选择框
        Window dialogWindow = roomDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog window is pinned to the top, full width, with its offset and height given in
        // design units scaled by AutoLayoutUtils.scaleWidth.
        lp.y = AutoLayoutUtils.scaleWidth(this, 94);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = AutoLayoutUtils.scaleWidth(this, 600);
        lp.gravity = Gravity.TOP;
    }

    /**
     * Adapter for the room dialog rows; it reuses recycled rows through a tag-held view holder and
     * shows the selected row's name in larger text.
     */
    private static class RoomAdapter extends ArrayAdapter<RoomItem> {
        private LayoutInflater inflater;
        /**
         * Starts at 0 to match the "all rooms" entry that the room request puts first.
         */
        private int selectedPosition = 0;

        RoomAdapter(Context context) {
            super(context, R.layout.item_popu_room);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_popu_room, parent, false);
                holder = new RoomViewHolder();
                holder.roomNameView = (TextView) convertView.findViewById(R.id.tvRoomName);
                convertView.setTag(holder);
                // Scaling the row layout runs only when a row is inflated, since recycled rows
                // were already scaled.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (RoomViewHolder) convertView.getTag();
            }
            // Text size is set on every bind because rows are recycled: a row that showed the
            // selected room at size 38 has to drop back to 32 when it is reused for another
            // position.
            float roomNameSize = position == selectedPosition ? 38 : 32;
            holder.roomNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayoutUtils.scaleFloat(getContext(), roomNameSize));
            holder.roomNameView.setText(getItem(position).getRoomName());
            return convertView;
        }

        static class RoomViewHolder {
            TextView roomNameView;
        }
    }
}
