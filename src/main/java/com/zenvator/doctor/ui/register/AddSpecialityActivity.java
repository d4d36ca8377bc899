/*
 * Edits a list of selected specialities received in "select_speciality" and hands the final list
 * back on every finish. The add button opens SearchSpecialityActivity with request code 100, but
 * only while fewer than 10 are selected; its result replaces the whole list. Long-pressing an item
 * offers deletion, but only when more than one item is selected. When isUpload is set, the
 * remaining items are first sent through SpecialityConfirmDialog, and the item is removed locally
 * only if that succeeds. After each change the adapter is rebuilt from selectedSpecialities and
 * the reminder is shown only when the list is not empty.
 */
package com.zenvator.doctor.ui.register;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.register.SpecialityConfirmDialog;
import com.zenvator.doctor.bean.Speciality;
import com.zenvator.doctor.ui.adapter.SpecialityAdapter;
import com.zenvator.net.ApiCallbacks;
import com.zenvator.widget.ActionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加专科
 */

public class AddSpecialityActivity extends YibaoActivity implements View.OnClickListener,
                                        AdapterView.OnItemLongClickListener {

    private ImageView addButton;
    private View remindView;
    private ListView specialityList;
    private SpecialityAdapter specialityAdapter;
    /**
     * The working list and the source for the adapter. onActivityResult swaps in a new list
     * object, so other code must not hold a reference to the old one.
     */
    private ArrayList<Speciality> selectedSpecialities = new ArrayList<>();
    /**
     * Holds the long-pressed position until the asynchronous confirm callback runs.
     */
    private int selectedPosition;
    private boolean isUpload;
    /**
     * Reused for each upload; holds every item except the one being deleted.
     */
    private ArrayList<Speciality> deleteCandidates = new ArrayList<>();
    private String roomId;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_speciality;
    }

    @Override
    protected void initViews() {
        initTitle(R.string.activity_add_speciality_title, true);
        addButton = (ImageView) findViewById(R.id.ivRight);
        addButton.setImageResource(R.drawable.yb_title_add_selector);
        addButton.setVisibility(View.VISIBLE);
        remindView = findViewById(R.id.tv_remind);
        specialityList = (ListView) findViewById(R.id.list);
        specialityList.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    protected void initData() {
        isUpload = getIntent().getBooleanExtra("isUpload", false);
        roomId = getIntent().getStringExtra("roomId");
        // A missing extra is allowed and starts the screen with an empty list.
        List<Speciality>  mSelectedData = (List<Speciality>) getIntent().getSerializableExtra("select_speciality");
        if(mSelectedData != null) {
            selectedSpecialities.addAll(mSelectedData);
        }
        specialityAdapter = new SpecialityAdapter(this);
        specialityAdapter.addAll(selectedSpecialities);
        specialityList.setAdapter(specialityAdapter);
        remindView.setVisibility(specialityAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        addButton.setOnClickListener(this);
        specialityList.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            // Caps the list at 10: with 9 items the search opens, with 10 a toast is shown
            // instead.
            if (selectedSpecialities.size() < 10) {
                Intent mIntent = new Intent(AddSpecialityActivity.this, SearchSpecialityActivity.class);
                mIntent.putExtra("select_speciality_size", selectedSpecialities.size());
                mIntent.putExtra("select_speciality", selectedSpecialities);
                mIntent.putExtra("isUpload", isUpload);
                mIntent.putExtra("roomId", roomId);
                startActivityForResult(mIntent, 100);
            } else {
                showToast(R.string.add_speciality_num_more_ten_toast);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen returns the complete new selection, not just the added items, so the
        // list is replaced rather than merged.
        if(requestCode == 100 && resultCode == RESULT_OK) {
            selectedSpecialities.clear();
            selectedSpecialities = (ArrayList<Speciality>) data.getSerializableExtra("select_speciality");
            specialityAdapter.clear();
            specialityAdapter.addAll(selectedSpecialities);
            remindView.setVisibility(specialityAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Every finish, including a plain back, reports RESULT_OK with the current list, so the
        // caller always receives the selection even if nothing changed.
        Intent mIntent = new Intent();
        mIntent.putExtra("select_speciality", selectedSpecialities);
        setResult(RESULT_OK, mIntent);
        super.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // At least one speciality is always kept: with a single item a long press shows nothing,
        // though the event is still consumed.
        if (selectedSpecialities.size() > 1) {
            ActionDialog mMsgActionDlg = new ActionDialog(this, new ActionDialog.ActionListener() {
                @Override
                public void onActionSelected(int code, String label) {
                    // Code 2 is the only action, the delete entry added below.
                    if (code == 2) {
                        selectedPosition = position;
                        if (isUpload) {
                            // upload the remaining specialities before removing the item locally
                            deleteCandidates.clear();
                            StringBuilder builder = new StringBuilder();
                            // For example, with [A, B, C] and position 1, deleteCandidates becomes
                            // [A, C] and the text becomes "A C " with a trailing space.
                            for (int i = 0, size = selectedSpecialities.size(); i < size; i++) {
                                if (i != position) {
                                    deleteCandidates.add(selectedSpecialities.get(i));
                                    builder.append(selectedSpecialities.get(i).getIcdName());
                                    builder.append(" ");
                                }
                            }
                            SpecialityConfirmDialog mDialog = new SpecialityConfirmDialog(AddSpecialityActivity.this);
                            mDialog.setParams(builder.toString(), deleteCandidates);
                            mDialog.setOnResultListener(new ApiCallbacks.ResultCallback<Void>() {
                                @Override
                                public void onSuccess(String apiCode, String message, Void data) {
                                    // Removal happens only after the remaining list is confirmed;
                                    // on failure the list is left unchanged.
                                    removeSpeciality(selectedPosition);
                                }

                                @Override
                                public void onFail(String apiCode, String message, int type) {
                                    showToast(message);
                                }
                            });
                            mDialog.sendRequest(true);
                        } else {
                            removeSpeciality(selectedPosition);
                        }
                    }
                }
            });
            mMsgActionDlg.addAction(2, getString(R.string.yb_delete));
            mMsgActionDlg.show();
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    /**
     * 删除专科
     */
    private void removeSpeciality(int position) {
        // Removes by index; the adapter is then refilled from the list, so the two stay in the
        // same order.
        selectedSpecialities.remove(position);
        specialityAdapter.clear();
        specialityAdapter.addAll(selectedSpecialities);
        remindView.setVisibility(specialityAdapter.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
