/*
 * Provides a screen for editing four service rows, each with a price field and an on/off toggle,
 * and for listing VIP packages. initView binds the rows, and initData attaches the package adapter
 * and calls loadServiceInfo. loadServiceInfo fills the rows from VipServiceQuery with listeners
 * detached, then attaches them again, so that only user edits set the shared dirty flag. A back
 * press while dirty asks whether to submit the rows through ServiceSettingSubmitter. The add
 * button opens AddVipServiceActivity, and every result from it triggers a fresh load.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.api.service.ServiceSettingSubmitter;
import com.zenvator.doctor.api.service.VipServiceQuery;
import com.zenvator.doctor.common.FeatureSwitch;
import com.zenvator.doctor.model.VipPackage;
import com.zenvator.doctor.bean.VipService;
import com.zenvator.doctor.ui.adapter.PackageListAdapter;
import com.zenvator.http.ApiCallbacks;
import com.zenvator.utils.ConvertUtils;
import com.zenvator.widget.DialogUtils;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceSettingActivity extends YibaoActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView rightText;
    private TextView addButton, emptyText;
    private View lineView;
    private ListView packageList;
    private PackageListAdapter packageAdapter;
    /**
     * Four rows in a fixed order. Index i matches position i of the status and price arrays built
     * in loadServiceInfo and the order of values read in onBackPressed, so reordering them changes
     * which server field each row shows and submits.
     */
    private PackageRow[] rows = new PackageRow[4];
    /**
     * Holds "-1" until a successful load with a non-empty service list replaces it with the
     * server's service id. onBackPressed submits whatever value it holds at that moment.
     */
    private String serviceId = "-1";
    /**
     * Replaced by the "packList" and "server" lists on each successful load. packages is also the
     * source for the active-package count in onClick.
     */
    private List<VipPackage> packages = new ArrayList<>();
    private List<VipService> services = new ArrayList<>();
    /**
     * Reused buffer holding the pack types of packages with remaining days. It is rebuilt on each
     * add click and sent as the "data" extra.
     */
    private ArrayList<String> packTypes = new ArrayList<>();
    /**
     * Set to true by any toggle change or price edit once the listeners are attached, and never
     * reset here. After one edit, every back press shows the save prompt until the activity
     * finishes.
     */
    private boolean dirty = false;

    /**
     * Groups the container, price field and toggle of one row. initView stores each row as its
     * toggle's tag, so onCheckedChanged can find the row from the button alone.
     */
    private class PackageRow {
        View serviceView;
        EditText priceEdit;
        ToggleButton toggle;
    }

    /**
     * A single shared watcher, so the same object can be removed from and re-added to every price
     * field during reloads.
     */
    private EditWatcher textWatcher = new EditWatcher();

    @Override
    protected void initView() {
        initTitle(R.string.activity_service_setting_title, true);
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.setting_explain);

        // Each block binds one row and tags its toggle with it. Without the tag, getTag in
        // onCheckedChanged would return null.
        rows[0] = new PackageRow();
        rows[0].serviceView = findViewById(R.id.ll_sz);
        rows[0].priceEdit = (EditText) findViewById(R.id.et_sz);
        rows[0].toggle = (ToggleButton) findViewById(R.id.tb_sz);
        rows[0].toggle.setTag(rows[0]);

        rows[1] = new PackageRow();
        rows[1].serviceView = findViewById(R.id.ll_ly);
        rows[1].priceEdit = (EditText) findViewById(R.id.et_ly);
        rows[1].toggle = (ToggleButton) findViewById(R.id.tb_ly);
        rows[1].toggle.setTag(rows[1]);

        rows[2] = new PackageRow();
        rows[2].serviceView = findViewById(R.id.ll_hz);
        rows[2].priceEdit = (EditText) findViewById(R.id.et_hz);
        rows[2].toggle = (ToggleButton) findViewById(R.id.tb_hz);
        rows[2].toggle.setTag(rows[2]);

        rows[3] = new PackageRow();
        rows[3].serviceView = findViewById(R.id.ll_mz);
        rows[3].priceEdit = (EditText) findViewById(R.id.et_mz);
        rows[3].toggle = (ToggleButton) findViewById(R.id.tb_mz);
        rows[3].toggle.setTag(rows[3]);

        addButton = (TextView) findViewById(R.id.tvServiceSettingAdd);
        packageList = (ListView) findViewById(R.id.leaguerpackage_lv);
        lineView = findViewById(R.id.viewServiceSettingLine9);
        emptyText = (TextView) findViewById(R.id.tvServiceListNull);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, the back press is consumed and a dialog decides. Cancel finishes
        // without saving; confirm submits the current rows and finishes only after a successful
        // response.
        if (dirty) {
            DialogUtils.showDialog(this,
                    getString(R.string.yb_tips),
                    getString(R.string.service_setting_save_dialog_content),
                    getString(R.string.yb_cancel),
                    getString(R.string.yb_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE: //取消
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE: // 确定
                                    final ServiceSettingSubmitter ssb = new ServiceSettingSubmitter(ServiceSettingActivity.this);
                                    // Each toggle maps to "1" when checked and "0" otherwise.
                                    // Prices are sent as the raw field text, whether empty or not.
                                    String szIsoo = "0";
                                    if (rows[0].toggle.isChecked()) {
                                        szIsoo = "1";
                                    }
                                    String szprice = rows[0].priceEdit.getText().toString();

                                    String lyIsoo = "0";
                                    if (rows[1].toggle.isChecked()) {
                                        lyIsoo = "1";
                                    }
                                    String lyprice = rows[1].priceEdit.getText().toString();

                                    String hzIsoo = "0";
                                    if (rows[2].toggle.isChecked()) {
                                        hzIsoo = "1";
                                    }
                                    String hzprice = rows[2].priceEdit.getText().toString();

                                    String mzIsoo = "0";
                                    if (rows[3].toggle.isChecked()) {
                                        mzIsoo = "1";
                                    }
                                    String mzprice = rows[3].priceEdit.getText().toString();

                                    // Arguments are positional: the four prices and four flags are
                                    // interleaved with two fixed "0" values, so their order here
                                    // must match the submitter's parameter list.
                                    ssb.setServiceInfo(serviceId,
                                            szprice, "0",
                                            lyprice, hzprice,
                                            mzprice, szIsoo,
                                            "0", hzIsoo,
                                            lyIsoo, mzIsoo);
                                    ssb.setCallback(new ApiCallbacks.ResultCallback<Void>() {
                                        @Override
                                        public void onSuccess(String url, String hint, Void result) {
                                            showToast(hint);
                                            // On success, "userHasService" is stored before
                                            // finishing. On failure only the hint is shown, and
                                            // the screen stays open with dirty still set.
                                            getAppConfig().putBoolean("userHasService", true);
                                            finish();
                                        }
                                        @Override
                                        public void onFailure(String url, String hint, int errorCode) {
                                            showToast(hint);
                                        }
                                    });

                                    ssb.execute(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
            // Returning here keeps super.onBackPressed from closing the activity while the dialog
            // is showing.
            return;
        }
        super.onBackPressed();
    }

    /**
     * Fetches the service settings and the package list. It runs on the first load and again after
     * every activity result.
     */
    private void loadServiceInfo() {
        VipServiceQuery query = new VipServiceQuery(this);
        query.setCallback(new ApiCallbacks.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String url, String hint, Map<String, Object> result) {
                // Listeners are detached before the rows are filled, so setText and setChecked
                // below do not reach the watcher or onCheckedChanged and mark the screen dirty.
                // They are reattached at the end of this callback.
                for (PackageRow row : rows) {
                    row.priceEdit.removeTextChangedListener(textWatcher);
                    row.toggle.setOnCheckedChangeListener(null);
                }

                packages.clear();
                services.clear();
                // The result map is expected to hold "packList" and "server" lists; both casts are
                // unchecked.
                packages = (List<VipPackage>) result.get("packList");
                services = (List<VipService>) result.get("server");

                // Only the first service entry is used. An empty list leaves the rows and
                // serviceId as they were.
                if (services.size() > 0) {
                    VipService bean = services.get(0);
                    if (bean == null)
                        showToast(R.string.service_setting_get_vipservicebean_failure_toast);
                    else {
                        serviceId = bean.getServiceId();
                        String[] status = new String[]{bean.getSzStatus(), bean.getLyStatus(),
                                bean.getHzStatus(), bean.getMzStatus()};
                        String[] price = new String[]{bean.getSzPrice(), bean.getLyPrice(),
                                bean.getHzPrice(), bean.getMzPrice()};
                        boolean focused = false;
                        for (int i = 0; i < rows.length; ++i){
                            // A status of "1" shows the row container and checks its toggle. Any
                            // other value, including null, makes it INVISIBLE, so it keeps its
                            // space. Example: statuses {"1","0","1","0"} show rows 0 and 2.
                            boolean show = "1".equals(status[i]);
                            rows[i].serviceView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                            rows[i].priceEdit.setText(price[i]);
                            rows[i].toggle.setChecked(show);
                            // focused becomes true on the first pass, so only the first row's
                            // price field is made focusable and given focus, whatever its status.
                            if (!focused) {
                                rows[i].priceEdit.setFocusable(true);
                                rows[i].priceEdit.setFocusableInTouchMode(true);
                                rows[i].priceEdit.requestFocus();
                                focused = true;
                            }
                        }
                    }
                }

                // A non-empty package list hides the empty hint and the divider and replaces the
                // adapter contents. An empty list clears the adapter and shows both views.
                if (packages.size() > 0){
                    emptyText.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    packageAdapter.clear();
                    packageAdapter.addAll(packages);
                } else {
                    packageAdapter.clear();
                    emptyText.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }

                for (PackageRow row : rows){
                    row.toggle.setOnCheckedChangeListener(ServiceSettingActivity.this);
                    row.priceEdit.addTextChangedListener(textWatcher);
                }
            }

            @Override
            public void onFailure(String url, String hint, int errorCode) {
                // Code 2001 shows the server hint and 2007 calls FeatureSwitch.showFeature. Any
                // other code is ignored without feedback.
                switch (errorCode) {
                    case 2001:
                        showToast(hint);
                        break;
                    case 2007:
                        FeatureSwitch.showFeature(ServiceSettingActivity.this, true);
                        break;
                }
            }
        });

        query.execute(true);
    }

    @Override
    protected void initData() {
        // The adapter must exist before loadServiceInfo runs, since its success callback clears
        // and fills it.
        packageAdapter = new PackageListAdapter(this);
        packageList.setAdapter(packageAdapter);
        loadServiceInfo();
        showGuide(R.id.root, getResources().getStringArray(R.array.guide_key)[0], new int[]{R.drawable.guid_server});
    }

    @Override
    protected void initListener() {
        rightText.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Marks the screen dirty, then uses the row from the toggle's tag to show or hide its
        // container. The price field is focusable only while the toggle is checked.
        dirty = true;
        PackageRow row = (PackageRow) buttonView.getTag();
        row.serviceView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        row.priceEdit.setFocusable(isChecked);
        row.priceEdit.setFocusableInTouchMode(isChecked);
        row.priceEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Counts packages whose left days, read with ConvertUtils.toInt and fallback 0, are above
        // zero, and collects their pack types. Three or more active packages block adding.
        // Example: left days "5", "0", "12" give two types, so AddVipServiceActivity opens with
        // both in "data" and mode "add".
        if (v == addButton) {
            packTypes.clear();
            for (VipPackage pack : packages) {
                if (ConvertUtils.toInt(pack.getLeftDays(), 0) > 0) {
                    packTypes.add(pack.getPackType());
                }
            }
            if (packTypes.size() > 2) {
                showToast(R.string.package_have_three);
            } else {
                Intent intent = new Intent(this, AddVipServiceActivity.class);
                intent.putExtra("data", packTypes);
                intent.putExtra("addOrUpdate", "add");
                startActivityForResult(intent, 0);
            }
        } else if (v == rightText) {
            startActivity(new Intent(this, MemberServerDescriptionActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on every result, whatever the request or result code, without calling super.
        loadServiceInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_setting;
    }

    /**
     * Any text change in a price field sets dirty. It is attached only after loadServiceInfo has
     * filled the fields.
     */
    private class EditWatcher extends SimpleTextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            dirty = true;
        }
    }
}
