/*
 * Edits the doctor's consultation service settings: four service rows, each an on/off check plus a
 * price, and a summary of which package types are active. initViews binds the rows into
 * serviceRows keyed by type string, and initData fetches the current settings and fills them. The
 * text and check listeners are attached only after filling, so loaded values do not count as
 * edits. The done button sends all four rows in serviceTypes order, and the package area opens
 * PlatPkgListActivity and redraws the summary from the pack type list it returns. The modified
 * flag, set by any edit, makes the back key ask for confirmation.
 */
package com.zenvator.doctor.ui.center.serviceset;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog.picker.MessageDialog;
import app.http.request.ApiRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.ServiceInfo;
import com.zenvator.doctor.net.service.DoctorServiceInfoRequest;
import com.zenvator.doctor.net.service.DoctorServiceSetRequest;
import com.zenvator.doctor.message3.UserStatusUtils;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceInfoActivity extends BaseActivity {

    /**
     * The order matches the first four children of ll_srv_list; saving uses the same order.
     */
    private static final int[] serviceTypes = {2, 5, 4, 3};
    /**
     * Entry i is the pack type whose presence shows child i of ll_pack_list: "2" controls child 0,
     * "1" child 1 and "0" child 2.
     */
    private static final String[] packTypeKeys = {"2", "1", "0"};

    /**
     * Keyed by String.valueOf of each service type so that server item types can be looked up
     * directly.
     */
    private Map<String, ServiceRow> serviceRows = new HashMap<>();
    private boolean modified;
    private TextView saveButton;

    private View explainLayout;
    private ViewGroup serviceListLayout;
    /**
     * One watcher is shared by all price inputs; it only sets modified.
     */
    private PriceWatcher priceWatcher = new PriceWatcher();
    private View packLayout;
    private ViewGroup packListLayout;
    private TextView packEmptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_info;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.center_service_settings, true);
        saveButton = findViewById(R.id.tvRight);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.yb_done);
        explainLayout = findViewById(R.id.ll_service_set_explain);
        serviceListLayout = findViewById(R.id.ll_srv_list);
        ServiceRow row;
        for (int i = 0; i < 4; i++) {
            View item = serviceListLayout.getChildAt(i);
            row = new ServiceRow();
            row.typeLabel = item.findViewById(R.id.tv_type);
            row.priceLayout = item.findViewById(R.id.ll_price);
            row.priceInput = item.findViewById(R.id.et_price);
            row.statusCheck = item.findViewById(R.id.civ_status);
            // Row index 3 (type 3) gets a fixed label; the other rows take their title from the
            // user manager by type id.
            if (i == 3) {
                row.typeLabel.setText(R.string.yb_consult_meet);
            } else {
                row.typeLabel.setText(getUserManager().getMessageTitle(serviceTypes[i]));
            }
            serviceRows.put(String.valueOf(serviceTypes[i]), row);
        }
        packLayout = findViewById(R.id.ll_pack);
        packListLayout = findViewById(R.id.ll_pack_list);
        packEmptyView = findViewById(R.id.tv_pack_empty);
    }

    @Override
    protected void initData() {
        ApiRequest<ServiceInfo> request = new DoctorServiceInfoRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<ServiceInfo>() {

            @Override
            public void onFailure(String resultCode, String resultDesc, int requestCode) {
                // Code 2007 runs the doctor status check dialog, 2001 shows the server message,
                // and every other code fails without feedback.
                switch (requestCode) {
                    case 2007:
                        UserStatusUtils.checkDoctorStatusOrDialog(ServiceInfoActivity.this, true);
                        break;
                    case 2001:
                        showShortToastText(resultDesc);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(String resultCode, String resultDesc, ServiceInfo data) {
                // Each item's type must match a key in serviceRows (2, 5, 4 or 3). Status "1"
                // checks the row; any other value leaves it unchecked with the price area
                // INVISIBLE, which keeps its space so the row does not shift.
                for (ServiceInfo.ServiceItem item : data.getSrvList()) {
                    ServiceRow row = serviceRows.get(item.getType());
                    boolean status = "1".equals(item.getStatus());
                    row.priceLayout.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
                    // The price text is set before the watcher is added, and the check is set
                    // before its listener, so filling from the server leaves modified false.
                    row.priceInput.setText(item.getPrice());
                    row.priceInput.addTextChangedListener(priceWatcher);
                    row.statusCheck.setChecked(status);
                    row.statusCheck.setOnCheckedChangeListener(new CheckedImageView.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CheckedImageView view, boolean checked) {
                            modified = true;
                            // Turning a service on reveals the price area and opens the keyboard
                            // on its input; turning it off hides the keyboard.
                            row.priceLayout.setVisibility(checked ? View.VISIBLE
                                    : View.INVISIBLE);
                            if (checked) {
                                showSoftInput(row.priceInput);
                            } else {
                                hideSoftInput();
                            }
                        }
                    });
                    row.statusCheck.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A click on the check flips it through toggle.
                            row.statusCheck.toggle();
                        }
                    });
                }
                List<String> packTypeList = data.getPackTypeList();
                // This uses the same visibility rule as onActivityResult; an empty list shows the
                // empty text instead of package rows.
                for (int i = 0; i < 3; i++) {
                    packListLayout.getChildAt(i).setVisibility(packTypeList.contains(packTypeKeys[i]) ? View.VISIBLE : View.GONE);
                }
                packEmptyView.setVisibility(packTypeList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoctorServiceSetRequest request = new DoctorServiceSetRequest(ServiceInfoActivity.this);
                List<ServiceInfo.ServiceItem> srvList = new ArrayList<>();
                // Validation and building happen in one pass, and the first enabled row with an
                // empty price shows a toast and returns before anything is sent. Disabled rows are
                // still sent with status "0" and whatever price text they hold. For example, type
                // 5 on with an empty price stops the save, while type 5 off with an empty price
                // sends type "5", status "0" and price "".
                for (int i = 0; i < 4; i++) {
                    ServiceRow serviceRow = serviceRows.get(String.valueOf(serviceTypes[i]));
                    String price = serviceRow.priceInput.getText().toString();
                    boolean status = serviceRow.statusCheck.isChecked();
                    if (status && TextUtils.isEmpty(price)) {
                        showShortToast(R.string.setting_set_price_empty);
                        return;
                    }
                    ServiceInfo.ServiceItem serviceItem = new ServiceInfo.ServiceItem();
                    serviceItem.setPrice(price);
                    serviceItem.setStatus(status ? "1" : "0");
                    serviceItem.setType(String.valueOf(serviceTypes[i]));
                    srvList.add(serviceItem);
                }
                request.setServices(srvList);
                request.setCallback(new ApiRequest.RequestCallback2<Void>() {

                    @Override
                    public void onFailure(String resultCode, String resultDesc, int requestCode) {
                        showShortToastText(resultDesc);
                    }

                    @Override
                    public void onSuccess(String resultCode, String resultDesc, Void data) {
                        showShortToastText(resultDesc);
                        // finish does not pass through onBackPressed, so no unsaved-changes dialog
                        // appears after a successful save.
                        finish();
                    }
                });
                request.executeWithProgress(true);
            }
        });
        explainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoadUrlActivity.class);
                intent.putExtra("title", getString(R.string.setting_explain));
                // The page address is the stored "ip_port" user value with a fixed path appended
                // directly, with no separator added.
                intent.putExtra("url", getUserManager().getUserValue("ip_port") + "yibao-h5/doctorServiceTip");
                startActivity(intent);
            }
        });
        packLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), PlatPkgListActivity.class);
                // Opened for a result so the returned pack type list can refresh the summary here.
                // PlatPkgListActivity sets that result after each successful load.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Refreshes the package summary from the returned list of types whose entries have
            // status 1. It neither refetches the service info nor touches modified.
            ArrayList<String> packTypeList = data.getStringArrayListExtra("packTypeList");
            for (int i = 0; i < 3; i++) {
                packListLayout.getChildAt(i).setVisibility(packTypeList.contains(packTypeKeys[i]) ? View.VISIBLE : View.GONE);
            }
            packEmptyView.setVisibility(packTypeList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private class PriceWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            modified = true;
        }
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits a dialog asks first. Only the positive button closes the screen; any
        // other button leaves it open.
        if (modified) {
            MessageDialog.showDialog(this, getString(R.string.yb_tips),
                    getString(R.string.yb_back_tips), getString(R.string.yb_cancel),
                    getString(R.string.yb_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 服务配置
     */
    private class ServiceRow {
        /**
         * 咨询类型
         */
        TextView typeLabel;
        /**
         * 价格区域布局, state状态为开启时显示
         */
        View priceLayout;
        /**
         * 价格输入框
         */
        EditText priceInput;
        /**
         * 开启状态
         */
        CheckedImageView statusCheck;
    }

}
