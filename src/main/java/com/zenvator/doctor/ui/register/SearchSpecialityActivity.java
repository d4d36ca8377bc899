/*
 * Lets the user pick up to ten specialities and returns them as the activity result. The user can
 * browse a room-filtered list or run a keyword search. When the room request succeeds, the first
 * room is chosen and page 1 of its specialities is loaded, and the title opens a dialog for
 * switching rooms. Both speciality lists share one click listener and one selection list, seeded
 * from the launching intent, so checks carry across rooms and searches and are re-applied by icd
 * id after each load. Confirm either returns the list directly or, in upload mode, runs
 * SpecialityConfirmDialog first.
 */
package com.zenvator.doctor.ui.register;

import android.app.Activity;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.autolayout.AutoLayout;
import com.zenvator.model.Room;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.dict.RoomListRequest;
import com.zenvator.doctor.api.dict.SpecialityListRequest;
import com.zenvator.doctor.api.profile.SpecialityConfirmDialog;
import com.zenvator.doctor.bean.Speciality;
import com.zenvator.doctor.ui.adapter.SpecialityListAdapter;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.widget.RefreshListView;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索专长
 */
public class SearchSpecialityActivity extends YibaoActivity {

    /**
     * Next page to request for the room-filtered list. It resets to 1 on a room change and is
     * bumped only after a successful load, so a failed page is requested again on the next
     * load-more.
     */
    private int pageNo = 1;
    /**
     * Next page for the keyword results. It is kept apart from pageNo so paging through a search
     * does not move the room list's position.
     */
    private int searchPageNo = 1;
    private RefreshListView specialityList;//专长list
    private SpecialityListAdapter specialityAdapter;
    private ListView roomListView;
    private TextView titleView;
    private Drawable arrowUpIcon;
    private Drawable arrowDownIcon;
    private Dialog roomDialog;//科室Dialog
    private RoomAdapter roomAdapter;
    private EditText searchInput;
    private View maskView;
    private TextView confirmButton;
    /**
     * Shared selection for both lists and the value returned under select_speciality. Membership
     * is judged by icd id, not by object identity.
     */
    private ArrayList<Speciality> selectedSpecialities = new ArrayList<>();
    private boolean uploadMode;//true：确认后先上传所选专长
    private Room selectedRoom;
    /**
     * Last submitted search text. The search list's load-more reuses it, so edits typed after
     * submitting do not affect paging until search is pressed again.
     */
    private String keyword = "";
    private ImageView clearButton;
    private RefreshListView searchResultList;//搜索专长list
    private SpecialityListAdapter searchResultAdapter;
    private LinearLayout specialityContainer;
    private LinearLayout searchContainer;

    @Override
    protected void initViews() {
        initTitle(R.string.all_room, true);

        // setCompoundDrawables draws with each drawable's current bounds, so both arrows get their
        // minimum size before use.
        arrowUpIcon = getResources().getDrawable(R.drawable.btn_titile_arrow_up_selector);
        arrowUpIcon.setBounds(0, 0, arrowUpIcon.getMinimumWidth(), arrowUpIcon.getMinimumHeight());//此为必须写的
        arrowDownIcon = getResources().getDrawable(R.drawable.btn_titile_arrow_down_selector);
        arrowDownIcon.setBounds(0, 0, arrowDownIcon.getMinimumWidth(), arrowDownIcon.getMinimumHeight());//此为必须写的
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setCompoundDrawables(null, null, arrowDownIcon, null);

        // The room picker is a dialog holding a single-choice list, which stays empty until the
        // room request succeeds.
        roomDialog = new Dialog(this, R.style.RoomListDialog);
        roomDialog.setContentView(R.layout.layout_list);
        roomListView = (ListView) roomDialog.findViewById(R.id.list);
        roomListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.maskView = findViewById(R.id.mask);
        confirmButton = (TextView) findViewById(R.id.tvRight);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.yb_ok);

        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setHint(R.string.illness_fast_search);
        clearButton = (ImageView) findViewById(R.id.iv_delete);

        specialityContainer = (LinearLayout) findViewById(R.id.ll_sp);
        specialityList = (RefreshListView) specialityContainer.findViewById(R.id.list);
        // Multiple-choice mode lets the checked rows mirror selectedSpecialities. Only load-more
        // paging is enabled; pull-to-refresh is off.
        specialityList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        specialityList.setRefreshEnable(false);
        specialityList.setLoadEnable(true);
        specialityList.setEmptyText(R.string.search_speciality_null);

        searchContainer = (LinearLayout) findViewById(R.id.ll_search_sp);
        searchResultList = (RefreshListView) searchContainer.findViewById(R.id.list);
        searchResultList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        searchResultList.setRefreshEnable(false);
        searchResultList.setLoadEnable(true);
        searchResultList.setEmptyText(R.string.search_speciality_null);

        // Pins the room dialog to the top at full width, with the offset and height taken from the
        // AutoLayout-scaled values 94 and 600.
        android.view.WindowManager.LayoutParams attributes = roomDialog.getWindow().getAttributes();
        attributes.y = AutoLayout.scaleSize(this, 94);
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = AutoLayout.scaleSize(this, 600);
        attributes.gravity = Gravity.TOP;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Decides whether confirming goes through SpecialityConfirmDialog before returning.
        uploadMode = intent.getBooleanExtra("isUpload", false);

        roomAdapter = new RoomAdapter(this);
        roomListView.setAdapter(roomAdapter);

        selectedSpecialities.clear();
        // Preselected items from the caller are checked as pages arrive. A caller list longer than
        // ten is only refused at confirm.
        List<Speciality> list = (List<Speciality>) intent.getSerializableExtra("select_speciality");
        if (list != null && list.size() > 0) {
            selectedSpecialities.addAll(list);
        }

        specialityAdapter = new SpecialityListAdapter(this);
        specialityList.setAdapter(specialityAdapter);

        searchResultAdapter = new SpecialityListAdapter(this);
        searchResultList.setAdapter(searchResultAdapter);

        RoomListRequest request = new RoomListRequest(this);
        request.setCallback(new ApiCallbacks.ResultCallback<List<Room>>() {
            @Override
            public void onSuccess(String code, String message, List<Room> data) {
                roomAdapter.clear();
                // 第一项为“全部科室”
                Room empty = new Room();
                empty.setRoomId("");
                empty.setRoomName(getString(R.string.all_room));
                // Index 0 is this prepended entry, which matches RoomAdapter's default
                // selectedIndex of 0, so it is drawn enlarged.
                roomAdapter.add(empty);
                roomAdapter.addAll(data);
                selectedRoom = roomAdapter.getItem(0);
                pageNo = 1;
                titleView.setText(selectedRoom.getRoomName());
                // Clearing the input also hides the clear button through the text watcher before
                // page 1 loads with a progress indicator.
                searchInput.setText("");
                loadSpecialities(selectedRoom.getRoomId(), "", pageNo, true);
            }

            @Override
            public void onFail(String code, String message, int errorCode) {
                // On failure the room list stays empty, so title clicks are ignored. selectedRoom
                // still gets a non-null room so the load-more listener, which reads its id, does
                // not dereference null.
                Room empty = new Room();
                empty.setRoomId("");
                selectedRoom = empty;

                showToast(message);
            }
        });
        request.execute(true);
    }

    @Override
    protected void bindListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                // Clearing returns to the room list and rebuilds its checks from
                // selectedSpecialities, because picks made in the search results are not otherwise
                // reflected there.
                specialityContainer.setVisibility(View.VISIBLE);
                searchContainer.setVisibility(View.GONE);

                specialityList.clearChoices();
                for (int i = 0; i < specialityAdapter.getCount(); i++) {
                    Speciality speciality = (Speciality) specialityAdapter.getItem(i);
                    for (Speciality selected : selectedSpecialities) {
                        if (selected.getIcdId().equals(speciality.getIcdId())) {
                            // List positions count header views, so the adapter index is offset by
                            // getHeaderViewsCount().
                            specialityList.setItemChecked(specialityList.getHeaderViewsCount() + i, true);
                            break;
                        }
                    }
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast. More than ten, possible when the caller
                // passed that many, is refused.
                if (selectedSpecialities == null || selectedSpecialities.size() <= 0) {
                    showToastRes(R.string.doctor_info_description_null_toast);
                } else {
                    if (selectedSpecialities.size() > 10) {
                        showToastRes(R.string.search_speciality_select_null_more_ten_toast);
                        return;
                    }
                    if (uploadMode) {
                        // Names are joined with a trailing space each, so A and B give "A B ".
                        // That string is passed with the list to the dialog.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0, len = selectedSpecialities.size(); i < len; i++) {
                            stringBuilder.append(selectedSpecialities.get(i).getIcdName()).append(" ");
                        }

                        SpecialityConfirmDialog confirmDialog = new SpecialityConfirmDialog(v.getContext());
                        confirmDialog.setParams(stringBuilder.toString(), selectedSpecialities);
                        confirmDialog.setCallback(new ApiCallbacks.ResultCallback<Void>() {
                            @Override
                            public void onSuccess(String code, String message, Void data) {
                                Intent intent = new Intent();
                                intent.putExtra("select_speciality", selectedSpecialities);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFail(String code, String message, int errorCode) {
                                showToast(message);
                            }
                        });
                        confirmDialog.execute(true);


                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("select_speciality", selectedSpecialities);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action with non-empty text starts a search, switching to the
                // search panel and loading page 1. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchPageNo = 1;
                        specialityContainer.setVisibility(View.GONE);
                        searchContainer.setVisibility(View.VISIBLE);

                        loadSpecialities("", keyword, searchPageNo, true);
                    }
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The room adapter is empty until the room request succeeds.
                if (roomAdapter.isEmpty()) {
                    return;
                }
                // If the dialog is already showing, only the arrow is reset; closing it is left to
                // a room click or an outside dismissal.
                if (!roomDialog.isShowing()) {
                    titleView.setCompoundDrawables(null, null, arrowUpIcon, null);
                    maskView.setVisibility(View.VISIBLE);
                    roomDialog.show();
                } else {
                    titleView.setCompoundDrawables(null, null, arrowDownIcon, null);
                }
            }
        });

        roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Room item = (Room) parent.getAdapter().getItem(position);
                // Picking the current room only closes the dialog. A different room resets paging,
                // search text and the room list, then loads its first page.
                if (!item.getRoomId().equals(selectedRoom.getRoomId())) {
                    selectedRoom = item;
                    pageNo = 1;
                    searchInput.setText("");
                    titleView.setText(item.getRoomName());

                    specialityList.clearChoices();
                    specialityAdapter.clear();
                    specialityContainer.setVisibility(View.VISIBLE);
                    searchContainer.setVisibility(View.GONE);
                    // position is the room's adapter index, so RoomAdapter enlarges that entry the
                    // next time it draws.
                    roomAdapter.setSelectedIndex(position);
                    loadSpecialities(item.getRoomId(), "", pageNo, true);
                }
                roomDialog.dismiss();
                titleView.setCompoundDrawables(null, null, arrowDownIcon, null);
            }
        });

        // Every way of closing the dialog hides the mask and restores the down arrow.
        roomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                maskView.setVisibility(View.GONE);
                titleView.setCompoundDrawables(null, null, arrowDownIcon, null);
            }
        });

        // 最多选择10项
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has already toggled the row when this runs, so checked is the new
                // state. parent.getAdapter() includes any headers, so position indexes it
                // directly.
                ListView list = (ListView) parent;
                boolean checked = list.isItemChecked(position);
                Speciality item = (Speciality) parent.getAdapter().getItem(position);
                if (!checked) {
                    for (Speciality selected : selectedSpecialities) {
                        if (selected.getIcdId().equals(item.getIcdId())) {
                            selectedSpecialities.remove(selected);
                            break;
                        }
                    }
                } else {
                    // With ten already chosen, the new check is undone. For example, an eleventh
                    // tap leaves the size at 10 and the row unchecked.
                    if (selectedSpecialities.size() < 10) {
                        selectedSpecialities.add(item);
                    } else {
                        list.setItemChecked(position, false);
                        showToastRes(R.string.search_speciality_too_more_toast);
                    }
                }
            }
        };
        specialityList.setOnItemClickListener(onItemClickListener);
        searchResultList.setOnItemClickListener(onItemClickListener);

        specialityList.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more reuses the current room and pageNo, which the success callback has
                // already advanced.
                loadSpecialities(selectedRoom.getRoomId(), "", pageNo, false);
            }
        });

        searchResultList.setOnLoadListener(new RefreshListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadSpecialities("", keyword, searchPageNo, false);
            }
        });
    }

    /**
     * 加载专长列表
     */
    private void loadSpecialities(final String roomId, final String keyword, final int pageNo,
                                  boolean isProgress) {

        // An empty keyword targets the room list and its counter; any other keyword targets the
        // search list. The parameter keyword shadows the field.
        final boolean search = TextUtils.isEmpty(keyword);
        final RefreshListView listView = search ? specialityList : searchResultList;
        final SpecialityListAdapter adapter = search ? specialityAdapter : searchResultAdapter;
        // Page 1 starts over, so choices are cleared here and checks are re-applied once data
        // arrives.
        if (pageNo == 1) {
            listView.clearChoices();
            // 第一次加载清空
            adapter.clear();
        }

        SpecialityListRequest request = new SpecialityListRequest(this);
        request.setParams(roomId, keyword, pageNo);
        request.setCallback(new ApiCallbacks.ResultCallback<List<Speciality>>() {
            @Override
            public void onSuccess(String code, String message, List<Speciality> data) {
                // The fields advance, not the pageNo parameter. For example, a successful page 1
                // sets pageNo to 2 for the next load-more.
                if (search) {
                    SearchSpecialityActivity.this.pageNo++;
                } else {
                    SearchSpecialityActivity.this.searchPageNo++;
                }

                listView.setResultSize(data.size());

                adapter.addAll(data);

                // Rechecks every loaded row, not just the new page, against selectedSpecialities
                // by icd id, so items picked in the other list show as checked here too.
                for (int i = 0; i < adapter.getCount(); i++) {
                    Speciality speciality = (Speciality) adapter.getItem(i);
                    for (Speciality selected : selectedSpecialities) {
                        if (selected.getIcdId().equals(speciality.getIcdId())) {
                            listView.setItemChecked(listView.getHeaderViewsCount() + i, true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFail(String code, String message, int errorCode) {
                showToast(message);
            }
        });
        request.setOnPostRequestListener(new ApiCallbacks.PostRequestListener() {
            @Override
            public void onPostRequest() {
                // Ends the list's loading state from the post-request hook rather than from
                // onSuccess or onFail.
                listView.stopLoad();
            }
        });

        request.execute(isProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_speciality;
    }

    /**
     * Room dropdown adapter that draws the entry at selectedIndex with larger text. selectedIndex
     * starts at 0, the prepended entry.
     */
    private static class RoomAdapter extends ArrayAdapter<Room> {

        private LayoutInflater inflater;
        private int selectedIndex = 0;

        public RoomAdapter(Context ctx) {
            super(ctx, R.layout.item_popu_room_list);
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a holder and AutoLayout sizing once, and recycled rows reuse the stored
            // holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_popu_room_list, parent, false);
                holder = new ViewHolder();
                holder.roomNameView = (TextView) convertView.findViewById(R.id.tvRoomName);
                convertView.setTag(holder);
                // 按屏幕适配
                AutoLayout.autoSize(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text size is set on every bind because a recycled row may carry the other size. It
            // is 38 for the selected entry and 32 otherwise, scaled by AutoLayout into pixels.
            holder.roomNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoLayout.scaleTextSize(getContext(), position
                    == selectedIndex ? 38.0F : 32.0F));
            holder.roomNameView.setText(getItem(position).getRoomName());
            return convertView;
        }

        static class ViewHolder {
            TextView roomNameView;
        }
    }
}
