/*
 * Shows one doctor's profile screen with avatar, names, hospital, praise bars, intro, schedule,
 * consult calendar and a list of single services with prices. It also offers actions to preview
 * the avatar, open the practice organization, add the doctor as a friend, start a chat or pin a
 * home-screen shortcut. initData builds a provisional DoctorProfile from the launching intent,
 * binds it at once, then fetches the full profile with DoctorDetailTask and binds again on
 * success. Friend state lives in friendAdded and is set from the fetched relation type, from a
 * RESULT_OK returned by the add-friend screen, or from a broadcast saying this doctor accepted a
 * request. The views found in initViews must exist before initData and initEvents use them, and
 * the receiver registered in initData is released in onDestroy.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;
import app.util.DeviceUtils;
import app.util.ImageLoader;
import app.util.Logger;
import app.core.util.ShortcutUtils;

import com.bumptech.glide.request.transition.Transition;
import com.zenvator.adapter.ConsultCalendarAdapter;
import com.zenvator.adapter.DepartAdapter;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.api3.DoctorDetailTask;
import com.zenvator.doctor.ui.center.PracticeOrgActivity;
import com.zenvator.doctor.ui.login.LauncherActivity;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.nim.YbP2PMessageActivity;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.ActionPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DoctorInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced wholesale by the fetched profile in loadDoctorInfo; until then it holds either the
     * serialized "doctor_bean" extra or a bare profile built from separate extras.
     */
    private DoctorProfile doctor;
    /**
     * Toggled by taps on introLayout and forced to true in initData; updateIntroToggle reads it to
     * set the arrow, the label and the content visibility.
     */
    private boolean introExpanded = false;
    private DepartAdapter departAdapter;
    private ConsultCalendarAdapter calendarAdapter;
    private SingleServiceAdapter serviceAdapter;
    private ImageView headImage, moreButton, introArrow, serviceArrow;
    private TextView nameText, titleText, roomText, hospitalText, practiceHospitalText, practiceRoomText, introToggleText, descText, exportsText, introHintText, serviceToggleText;
    private Button addFriendButton;
    private ProgressBar goodPraiseBar, normalPraiseBar, badPraiseBar;
    private LinearLayout practiceLayout, introLayout, introContentLayout;
    private RadioGroup tabGroup;
    private GridView scheduleGrid;
    private ListView calendarList, serviceList;
    /**
     * Toggled by taps on serviceLabelView; initData resets it to collapsed before the first
     * updateServiceToggle.
     */
    private boolean serviceExpanded = false;
    private View serviceLabelView, serviceContentView, sendMessageButton;
    /**
     * Last avatar bitmap delivered by ImageLoader, reused as the shortcut icon; null when loading
     * failed or has not finished yet.
     */
    private Bitmap avatarBitmap;

    /**
     * Gates the send-message button, which opens the chat directly only when this is true; the
     * add-friend button also checks it before starting a request.
     */
    private boolean friendAdded = false;
    private BroadcastReceiver friendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the friend-agree push action is handled, and only when its friendId matches the
            // shown doctor, so acceptances for other doctors leave this screen unchanged.
            if ("com.zenvator.doctor.gyt.push.friend.new.agree".equals(intent.getAction())) {
                String friendId = intent.getStringExtra("friendId");
                if (!TextUtils.isEmpty(friendId) && doctor.getId().equals(friendId)) {
                    updateFriendState(true);
                }
            }
        }
    };

    /**
     * The three arrays are parallel and indexed by service type minus one, so index 0 is type 1
     * and index 5 is type 6; all three must keep the same length and order.
     */
    private static final int[] serviceIcons = new int[]{R.drawable.yb_msg_zx, R.drawable.yb_msg_ly, R.drawable.yb_msg_mz, R.drawable.yb_msg_bgjd, R.drawable.yb_msg_yygh, R.drawable.yb_msg_hz};
    private static final int[] serviceTitles = new int[]{R.string.msg_sz, R.string.msg_ly, R.string.msg_mz, R.string.msg_report, R.string.msg_yygh, R.string.yb_consult_meet};
    private static final int[] serviceDescs = new int[]{R.string.medical_single_info_sz, R.string.medical_single_info_ly, R.string.medical_single_info_mz, R.string.medical_single_info_bgjd, R.string.medical_single_info_yygh, R.string.medical_single_info_hz};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only activity started for a result here is AddFriendActivity in startAddFriend, so
        // any RESULT_OK is taken as a completed friend request whatever the request code.
        if(resultCode == RESULT_OK){
            updateFriendState(true);
        }

    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.doctor_detail_info, true);
        moreButton = findViewById(R.id.ivRight);
        moreButton.setImageResource(R.drawable.yb_title_more_selector);
        // Shown by default; bindDoctorInfo hides it again when the profile belongs to the current
        // user.
        moreButton.setVisibility(View.VISIBLE);
        headImage = findViewById(R.id.iv_head);
        nameText = findViewById(R.id.tv_name);
        titleText = findViewById(R.id.tv_title);
        addFriendButton = findViewById(R.id.btn_add_doctor);
        roomText = findViewById(R.id.tv_room);
        hospitalText = findViewById(R.id.tv_hospital);
        goodPraiseBar = findViewById(R.id.pb_good);
        normalPraiseBar = findViewById(R.id.pb_normal);
        badPraiseBar = findViewById(R.id.pb_bad);
        practiceLayout = findViewById(R.id.ll_practice);
        practiceHospitalText = findViewById(R.id.tv_practice_hospital);
        practiceRoomText = findViewById(R.id.tv_practice_room);
        introLayout = findViewById(R.id.ll_doctor_intro);
        introToggleText = findViewById(R.id.tv_doctor_intro);
        introArrow = findViewById(R.id.iv_doctor_intro);
        descText = findViewById(R.id.tv_doctor_desc);
        exportsText = findViewById(R.id.tv_doctor_exports);
        introHintText = findViewById(R.id.tv_doctor_intro_hint);
        introContentLayout = findViewById(R.id.ll_doctor_intro_content);
        tabGroup = findViewById(R.id.radio_group);
        scheduleGrid = findViewById(R.id.gv_doctor_shedule);
        calendarList = findViewById(R.id.lv_consult_calendar);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the list as parent only for layout params, not attached; addHeaderView
        // with selectable false keeps the header from acting as a clickable item.
        View headerView = inflater.inflate(R.layout.header_consult_calendar, calendarList, false);
        calendarList.addHeaderView(headerView, null, false);
        serviceList = findViewById(R.id.lv_single_service);
        serviceLabelView = findViewById(R.id.ll_doctor_service_label);
        serviceToggleText = findViewById(R.id.tv_doctor_service_expand);
        serviceArrow = findViewById(R.id.iv_doctor_service_expand);
        serviceContentView = findViewById(R.id.ll_doctor_service_content);
        sendMessageButton = findViewById(R.id.btn_send_message);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_doctor_info;
    }

    @Override
    protected void initData() {
        // Registered before the fetch starts, so an acceptance arriving while the detail request
        // runs is still caught; onDestroy unregisters it.
        registerFriendReceiver();
        Intent intent = getIntent();
        // A full serialized profile takes precedence; otherwise only name, id, IM id and avatar
        // URL come from plain extras, the same keys the desktop shortcut bundle writes.
        doctor = (DoctorProfile) intent.getSerializableExtra("doctor_bean");
        if (doctor == null) {
            doctor = new DoctorProfile();
            doctor.setName(intent.getStringExtra("name"));
            doctor.setId(intent.getStringExtra("uid"));
            doctor.setImid(intent.getStringExtra("imid"));
            doctor.setAvatar(intent.getStringExtra("imgUrl"));
        }
        departAdapter = new DepartAdapter(this);
        scheduleGrid.setAdapter(departAdapter);
        calendarAdapter = new ConsultCalendarAdapter(this);
        calendarList.setAdapter(calendarAdapter);
        serviceAdapter = new SingleServiceAdapter(this);
        serviceList.setAdapter(serviceAdapter);
        // default service entries shown until the detail data arrives
        List<DoctorProfile.SingleService> serviceList = new ArrayList<>();
        // Types 1, 2, 3 and 6 map to the first, second, third and sixth entries of the parallel
        // service arrays.
        serviceList.add(new DoctorProfile.SingleService(1));
        serviceList.add(new DoctorProfile.SingleService(2));
        serviceList.add(new DoctorProfile.SingleService(3));
        serviceList.add(new DoctorProfile.SingleService(6));
        serviceAdapter.addAll(serviceList);
        // Bound at once with whatever the intent supplied, so the header is filled before the
        // network call returns; loadDoctorInfo binds again with the full data.
        bindDoctorInfo();
        loadDoctorInfo();
        // Set after binding so the intro section always opens expanded and the service section
        // collapsed on each start.
        introExpanded = true;
        updateIntroToggle();
        serviceExpanded = false;
        updateServiceToggle();
    }

    /**
     * Hands the doctor's id to AddFriendActivity; the RESULT_OK it returns is what
     * onActivityResult turns into friend state.
     */
    private void startAddFriend() {
        Intent intent = new Intent(this, AddFriendActivity.class);
        intent.putExtra("doctorId", doctor.getId());
        // Request code 0 is never checked, since onActivityResult looks only at the result code.
        startActivityForResult(intent,0);
    }

    /*
     * 获取详情数据
     * */
    private void loadDoctorInfo() {
        DoctorDetailTask task = new DoctorDetailTask(this);
        task.setDoctorId(doctor.getId());
        task.setCallback(new ApiRequest.RequestCallback2<DoctorProfile>() {
            @Override
            public void onFailure(String action, String msg, int code) {
                // On failure the screen keeps the provisional profile and only shows the message.
                showShortToastText(msg);
            }

            @Override
            public void onSuccess(String action, String msg, DoctorProfile result) {
                doctor = result;
                getUserManager().saveAvatarValue(doctor.getId(), doctor.getAvatar());
                // Relation type "1" means already friends. updateFriendState runs before
                // bindDoctorInfo because it forces the add button visible, and bindDoctorInfo then
                // hides it again when the profile is the user's own.
                updateFriendState("1".equals(doctor.getRelationType()));
                bindDoctorInfo();
            }
        });
        task.executeWithProgress(true);
    }

    private void registerFriendReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.gyt.push.friend.new.agree");
        registerReceiver(friendReceiver, intentFilter);
    }

    private void bindDoctorInfo() {
        Logger.d("DoctorInfo", "zw doctorName = " + doctor.getName());
        Logger.d("DoctorInfo", "zw doctorUid = " + doctor.getId());
        Logger.d("DoctorInfo", "zw doctorImid = " + doctor.getImid());
        // The avatar loads asynchronously with a default doctor placeholder; the callback keeps
        // the bitmap for shortcut creation and clears it on failure so an older image is not
        // reused.
        ImageLoader.display(this, getUserManager().getDownloadUrl(doctor.getId(), 1, doctor.getAvatar()), R.drawable.yb_default_doctor, new ImageLoader.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                avatarBitmap = bitmap;
                headImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                avatarBitmap = null;
            }
        });
        nameText.setText(doctor.getName());
        titleText.setText(doctor.getTitle());
        roomText.setText(doctor.getRoomName());
        hospitalText.setText(doctor.getHospitalName());
        practiceRoomText.setText(doctor.getRoomName());
        practiceHospitalText.setText(doctor.getHospitalName());
        String description = doctor.getDescription();
        descText.setText(description);
        // Description and expertise each hide when empty, and the hint shows only when both are
        // empty: with description "" and exports "Cardiology", descText hides, exportsText shows
        // and the hint hides.
        descText.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        String exports = doctor.getExports();
        exportsText.setText(exports);
        exportsText.setVisibility(TextUtils.isEmpty(exports) ? View.GONE : View.VISIBLE);
        introHintText.setVisibility(TextUtils.isEmpty(description) && TextUtils.isEmpty(exports) ? View.VISIBLE : View.GONE);
        List<DoctorProfile.SingleService> serviceList = doctor.getSingleServiceList();
        // A null service list keeps the current rows, so the four default entries survive a
        // profile without services; a non-null list, even an empty one, replaces them.
        if (serviceList != null) {
            serviceAdapter.clear();
            serviceAdapter.addAll(serviceList);
        }

        // Praise values are converted with DeviceUtils.toInt before being used as bar progress.
        goodPraiseBar.setProgress(DeviceUtils.toInt(doctor.getGoodPraise()));
        normalPraiseBar.setProgress(DeviceUtils.toInt(doctor.getNormalPraise()));
        badPraiseBar.setProgress(DeviceUtils.toInt(doctor.getBadPraise()));
        departAdapter.setData(doctor.getDepart());
        // The calendar is stored as a JSON string; an empty string skips the adapter, and a parse
        // error is logged and leaves the previous calendar in place.
        if (!TextUtils.isEmpty(doctor.getConsultCalendar())) {
            try {
                calendarAdapter.setCalendar(new JSONObject(doctor.getConsultCalendar()));
            } catch (JSONException e) {
                Logger.e(e);
            }
        }
        // Messaging needs an IM id, so the button hides when it is empty.
        sendMessageButton.setVisibility(TextUtils.isEmpty(doctor.getImid()) ? View.GONE : View.VISIBLE);

        // viewing one's own profile: no menu, messaging or friend request
        if (doctor.getId().equals(getUserManager().getUserValue("userId"))) {
            moreButton.setVisibility(View.GONE);
            sendMessageButton.setVisibility(View.GONE);
            addFriendButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateIntroToggle() {
        introArrow.setImageResource(introExpanded ? R.drawable.yb_arrow_up : R.drawable.yb_arrow_down);
        introToggleText.setText(introExpanded ? R.string.yb_unexpand : R.string.yb_expand);
        introContentLayout.setVisibility(introExpanded ? View.VISIBLE : View.GONE);
    }

    /**
     * Single place that records friendship and shows it on the button: friends see a disabled
     * added label, others an enabled add label, and in both cases the button is made visible.
     */
    private void updateFriendState(boolean isFriend) {
        friendAdded = isFriend;
        addFriendButton.setText(isFriend ? R.string.added_friend : R.string.add_friend);
        addFriendButton.setEnabled(!isFriend);
        addFriendButton.setVisibility(View.VISIBLE);
    }

    private void updateServiceToggle() {
        serviceArrow.setImageResource(serviceExpanded ? R.drawable.yb_arrow_up : R.drawable.yb_arrow_down);
        serviceToggleText.setText(serviceExpanded ? R.string.yb_unexpand : R.string.yb_expand);
        serviceContentView.setVisibility(serviceExpanded ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initEvents() {
        headImage.setOnClickListener(this);
        practiceLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        serviceLabelView.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
                // Each radio button shows one of the two panels and hides the other; any other
                // checked id hides both.
                calendarList.setVisibility(viewId == R.id.rb_consult_calendar ? View.VISIBLE : View.GONE);
                scheduleGrid.setVisibility(viewId == R.id.rb_doctor_shedule ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == headImage) {
            // Preview opens only when an avatar path exists, using the same download URL as the
            // header image.
            if (!TextUtils.isEmpty(doctor.getAvatar())) {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                intent.setPhotoPath(getUserManager().getDownloadUrl(doctor.getId(), 1, doctor.getAvatar()));
                startActivity(intent);
            }
        } else if (v == practiceLayout) {
            Intent intent = new Intent(this, PracticeOrgActivity.class);
            intent.putExtra("doctorId", doctor.getId());
            startActivity(intent);
        } else if (v == introLayout) {
            introExpanded = !introExpanded;
            updateIntroToggle();
        } else if (v == moreButton) {
            ActionPopup actionPopup = new ActionPopup(this, moreButton);
            actionPopup.addItem(0, getString(R.string.yb_vip_service));
            // The shortcut item appears unless the launching intent sets "desktop" to false; a
            // missing extra counts as true.
            if (getIntent().getBooleanExtra("desktop", true)) {
                actionPopup.addItem(1, getString(R.string.yb_add_to_desktop));
            }
            actionPopup.setOnPopupItemClickListener(new ActionPopup.OnPopupItemClickListener() {
                @Override
                public boolean onItemClick(int position) {
                    if (position == 0) {
                        Intent intent = new Intent(DoctorInfoActivity.this, CollectDoctorVipInfoActivity.class);
                        intent.putExtra("doctor_bean", doctor);
                        startActivity(intent);
                    } else if (position == 1) {
                        // Any existing shortcut with the doctor's name is removed first so
                        // repeated taps do not pile up copies; the bundle reuses the uid, imid,
                        // name and imgUrl keys that initData reads when no doctor_bean is given.
                        ShortcutUtils.removeShortcut(DoctorInfoActivity.this, doctor.getName());
                        Logger.d("DoctorInfo", "zww==================== CREATE_SHORTCUT !!!");
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        bundle.putString("uid", doctor.getId());
                        bundle.putString("imid", doctor.getImid());
                        bundle.putString("name", doctor.getName());
                        bundle.putString("imgUrl", doctor.getAvatar());
                        // avatarBitmap may be null here if the avatar failed to load or is still
                        // loading.
                        ShortcutUtils.createShortcut(DoctorInfoActivity.this, LauncherActivity.class, doctor.getName(), R.drawable.gyt_app_icon, avatarBitmap, bundle);
                        showShortToast(R.string.yb_added);
                    }
                    return false;
                }
            });
            actionPopup.show();
        } else if (v == serviceLabelView) {
            serviceExpanded = !serviceExpanded;
            updateServiceToggle();
        } else if (v == sendMessageButton) {
            // Non-friends get a confirmation dialog instead; only its positive button, and then
            // only if the doctor status check passes, starts the add-friend flow.
            if (friendAdded) {
                YbP2PMessageActivity.launch(this, doctor.getImid(), null);
            } else {
                MessageDialog.showDialog(this, getString(R.string.yb_tips), getString(R.string.friend_validation_tip), getString(R.string.yb_cancel), getString(R.string.add_friend), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            if(UserStatusUtils.checkDoctorStatus(DoctorInfoActivity.this)){
                                startAddFriend();
                            }
                        }
                    }
                });
            }
        } else if (v == addFriendButton) {
            // The status check runs first, and an already-added friend goes no further;
            // updateFriendState also disables the button in that state.
            if(UserStatusUtils.checkDoctorStatus(this)){
                if(!friendAdded){
                    startAddFriend();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterFriendReceiver();
    }

    private void unregisterFriendReceiver() {
        // Undoes the registration made in initData so the receiver does not outlive this activity.
        if (friendReceiver != null) {
            unregisterReceiver(friendReceiver);
        }
    }

    /**
     * Renders single-service rows from the parallel icon, title and description arrays plus a
     * per-item price, recycling row views through a ViewHolder stored as the view tag.
     */
    private class SingleServiceAdapter extends ArrayAdapter<DoctorProfile.SingleService> {
        private LayoutInflater inflater;

        private SingleServiceAdapter(Context context) {
            super(context, R.layout.item_single_service);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_single_service, parent, false);
                viewHolder.iconView = convertView.findViewById(R.id.iv_single_service);
                viewHolder.titleView = convertView.findViewById(R.id.tv_single_service_title);
                viewHolder.descView = convertView.findViewById(R.id.tv_single_service_desc);
                viewHolder.priceView = convertView.findViewById(R.id.tv_single_service_price);
                convertView.setTag(viewHolder);
                // AutoLayoutUtils scales each freshly inflated row once; recycled rows keep the
                // scaling from their first inflation.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DoctorProfile.SingleService serviceItem = getItem(position);
            int type = serviceItem.getType();

            // service types start at 1
            int typeIndex = type - 1;
            // Types outside 1 to 6 skip this block, so a recycled row keeps the icon and texts of
            // the service it showed before.
            if (typeIndex >= 0 && typeIndex < serviceDescs.length) {
                viewHolder.iconView.setBackgroundResource(serviceIcons[typeIndex]);
                viewHolder.descView.setText(serviceDescs[typeIndex]);
                viewHolder.titleView.setText(serviceTitles[typeIndex]);
            }

            String servicePrice = serviceItem.getPrice();
            String serviceStatus = serviceItem.getStatus();
            // Status "0" or an empty price shows the not-open text; otherwise the price is
            // formatted with the per-time currency string, for example status "1" with price "30"
            // goes through formatPrice.
            if ("0".equals(serviceStatus) || TextUtils.isEmpty(servicePrice)) {
                viewHolder.priceView.setText(R.string.yb_not_open);
            } else {
                viewHolder.priceView.setText(DeviceUtils.formatPrice(getContext(), servicePrice, R.string.yb_rmb_param_pertime));
            }
            return convertView;
        }

        /**
         * Holds the four row views found at inflation, so rebinding a recycled row needs no
         * further findViewById lookups.
         */
        private class ViewHolder {
            ImageView iconView;
            TextView titleView, descView, priceView;
        }

    }
}
