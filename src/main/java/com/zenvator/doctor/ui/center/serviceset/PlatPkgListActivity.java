/*
 * Shows the doctor's platform packages in a list and lets the doctor open PlatPkgAddActivity to
 * add one. initData attaches the adapter before calling loadData, so the first successful response
 * fills it. Each success replaces the adapter contents, collects the pack types of entries with
 * status 1 and sets them as this activity's result, so the caller gets the latest list when this
 * screen closes. The add button is made visible only after a load succeeds, and a RESULT_OK return
 * from the add screen triggers a reload. PlatPkgAdapter renders each package with a reused holder
 * and a fixed set of service-type rows.
 */
package com.zenvator.doctor.ui.center.serviceset;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.bean.DoctorPackageBean;
import app.http.request.ApiRequest;
import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.DeviceUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.net.service.PlatPackageListRequest;
import com.zenvator.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatPkgListActivity extends BaseActivity {

    private TextView addButton;
    private ListView listView;
    private EmptyLayout emptyLayout;
    private PlatPkgAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_divider_high;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_vip_service, true);
        addButton = findViewById(R.id.tvRight);
        addButton.setText(R.string.yb_add);
        listView = findViewById(R.id.list);
        emptyLayout = findViewById(R.id.emptyLayout);
        listView.setEmptyView(emptyLayout);
        View header = new View(this);
        header.setVisibility(View.GONE);
        // The header and footer are empty, hidden and passed as non-selectable, so they hold no
        // data and take no clicks. ListView wraps the adapter, so getView still receives plain
        // item positions.
        listView.addHeaderView(header, null, false);
        View footer = new View(this);
        footer.setVisibility(View.GONE);
        listView.addFooterView(footer, null, false);
    }

    /**
     * Fetches the package list with a progress indicator. It runs on first load, on a retry from
     * the empty layout and after the add screen returns RESULT_OK.
     */
    private void loadData() {
        ApiRequest<List<DoctorPackageBean>> request = new PlatPackageListRequest(this);
        request.setCallback(new ApiRequest.RequestCallback2<List<DoctorPackageBean>>() {

            @Override
            public void onFailure(String resultCode, String resultDesc, int requestCode) {
                showShortToastText(resultDesc);
            }

            @Override
            public void onSuccess(String resultCode, String resultDesc, List<DoctorPackageBean> data) {
                // Clearing before addAll makes a reload replace the rows instead of appending to
                // them. For example, a reload that returns 3 packages leaves exactly 3 rows.
                adapter.clear();
                adapter.addAll(data);
                // The result intent is reset on every success, so the caller's view of active pack
                // types follows the latest reload even when nothing was added here.
                Intent intent = new Intent();
                ArrayList<String> packTypeList = new ArrayList<>();
                for (DoctorPackageBean bean : data) {
                    if (bean.getStatus() == 1) {
                        packTypeList.add(bean.getPackType());
                    }
                }
                intent.putStringArrayListExtra("packTypeList", packTypeList);
                setResult(RESULT_OK, intent);
                addButton.setVisibility(View.VISIBLE);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {

            @Override
            public void onCancel() {
                // On cancel only the empty layout is redrawn; the list contents stay as they were.
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initData() {
        adapter = new PlatPkgAdapter(this);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void initEvents() {
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The status-1 pack types are recounted from the adapter's current rows rather
                // than taken from the result built in loadData.
                ArrayList<String> packTypeList = new ArrayList<>();
                int count = adapter.getCount();
                DoctorPackageBean bean;
                for (int i = 0; i < count; i++) {
                    bean = adapter.getItem(i);
                    if (bean.getStatus() == 1) {
                        packTypeList.add(bean.getPackType());
                    }
                }
                // Adding is blocked once three or more entries have status 1. With 2 active types
                // the add screen opens; with 3 the toast shows and nothing starts.
                if (packTypeList.size() > 2) {
                    showShortToast(R.string.plat_pkg_add_disabled);
                    return;
                }
                Intent intent = new Intent(v.getContext(), PlatPkgAddActivity.class);
                intent.putStringArrayListExtra("packTypeList", packTypeList);
                // onActivityResult does not check request code 0, so any RESULT_OK return reloads
                // the list.
                startActivityForResult(intent, 0);
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * Binds DoctorPackageBean items to item_plat_pkg. The ItemViewHolder is stored as the row's
     * tag, and a map from type string to TypeViewHolder is stored as the tag of the type list
     * layout.
     */
    private static class PlatPkgAdapter extends ArrayAdapter<DoctorPackageBean> {

        private LayoutInflater inflater;
        /**
         * Supplies the titles for the type rows at indices 0 and 1.
         */
        private UserConfig dictionary;

        /**
         * 服务类型, 顺序与 ll_type_list 的子视图一致
         */
        private static final int[] typeIds = {2, 5, 4, 41, 3};

        private PlatPkgAdapter(Context context) {
            super(context, R.layout.item_plat_pkg);
            inflater = LayoutInflater.from(getContext());
            dictionary = UserConfig.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plat_pkg, parent, false);
                holder = new ItemViewHolder();
                holder.packTypeView = convertView.findViewById(R.id.tv_pack_type);
                holder.statusView = convertView.findViewById(R.id.tv_status);
                holder.validDateView = convertView.findViewById(R.id.tv_valid_date);
                holder.priceView = convertView.findViewById(R.id.tv_pack_price);
                holder.peopleCountView = convertView.findViewById(R.id.tv_people_patient_count);
                holder.endTimeView = convertView.findViewById(R.id.tv_end_time);
                holder.typeListLayout = convertView.findViewById(R.id.ll_type_list);

                TypeViewHolder typeHolder;
                Map<String, TypeViewHolder> typeViewHolderMap = new HashMap<>();
                // Builds one TypeViewHolder per typeIds entry from the matching child of the type
                // list layout. The icon level and title are fixed once per inflated row; only
                // visibility and count change on rebind. For example, index 3 takes child 3, image
                // level 3 and the yb_consult_face_parent title, and is stored under key "41".
                for (int i = 0, size = typeIds.length; i < size; i++) {
                    typeHolder = new TypeViewHolder();
                    typeHolder.itemView = holder.typeListLayout.getChildAt(i);
                    typeHolder.iconView = typeHolder.itemView.findViewById(R.id.iv_type);
                    typeHolder.titleView = typeHolder.itemView.findViewById(R.id.tv_type);
                    typeHolder.countView = typeHolder.itemView.findViewById(R.id.tv_count);
                    typeHolder.iconView.setImageLevel(i);
                    if (i == 2) {
                        typeHolder.titleView.setText(R.string.yb_consult_face_self);
                    } else if (i == 3) {
                        typeHolder.titleView.setText(R.string.yb_consult_face_parent);
                    } else if (i == 4) {
                        typeHolder.titleView.setText(R.string.msg_zzhz);
                    } else {
                        // Indices 0 and 1 take their title from the dictionary by type id; indices
                        // 2 to 4 use fixed string resources.
                        typeHolder.titleView.setText(dictionary.getMessageTitle(typeIds[i]));
                    }
                    // Keys are strings because each typeBean.getType() value is looked up directly
                    // in this map.
                    typeViewHolderMap.put(String.valueOf(typeIds[i]), typeHolder);
                }
                holder.typeListLayout.setTag(typeViewHolderMap);

                convertView.setTag(holder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            DoctorPackageBean item = getItem(position);
            Context context = getContext();
            // packType falls back to 0 when parsing fails. It indexes both the service-type name
            // array and the valid-date array, so both texts come from the same position.
            int packType = DeviceUtils.parseIntOrDefault(item.getPackType(), 0);
            holder.packTypeView.setText(DeviceUtils.getArrayItem(context, R.array.yb_vip_service_type, packType));
            holder.statusView.setText(DeviceUtils.getArrayItem(context, R.array.plat_pkg_status, item.getStatus()));
            // The status text is enabled only for status 1, so every other status shows in the
            // disabled state.
            holder.statusView.setEnabled(item.getStatus() == 1);
            holder.validDateView.setText(context.getString(R.string.service_valid_date_colon, DeviceUtils.getArrayItem(context, R.array.service_valid_date_array, packType)));
            holder.priceView.setText(DeviceUtils.formatPrice(getContext(), item.getPackPrice(), R.string.yb_param_yuan));
            // Joins people count and patient count with a slash inside yb_param_person; for
            // example, 3 and 10 give "3/10".
            holder.peopleCountView.setText(getContext().getString(R.string.yb_param_person, item.getPeopleCount() + "/" + item.getPatientCount()));
            holder.endTimeView.setText(DateUtils.formatDayString(item.getEndTime()));

            // Every type row is hidden first because a recycled row still shows the previous
            // item's types. Only the types listed in this item are then made visible. The bound of
            // 5 matches typeIds.length.
            for (int i = 0; i < 5; i++) {
                holder.typeListLayout.getChildAt(i).setVisibility(View.GONE);
            }
            Map<String, TypeViewHolder> typeViewHolderMap = (Map<String, TypeViewHolder>) holder.typeListLayout.getTag();
            TypeViewHolder typeHolder;
            for (DoctorPackageBean.PackageTypeBean typeBean : item.getTypeList()) {
                // The lookup expects each type in the item's list to equal one of the keys built
                // from typeIds.
                typeHolder = typeViewHolderMap.get(typeBean.getType());
                typeHolder.itemView.setVisibility(View.VISIBLE);
                typeHolder.countView.setText(context.getString(R.string.yb_param_times, String.valueOf(typeBean.getCount())));
            }
            return convertView;
        }

        private class ItemViewHolder {
            TextView packTypeView;
            TextView statusView;
            TextView validDateView;
            /**
             * 套餐价格
             */
            TextView priceView;
            /**
             * 人数/患者数
             */
            TextView peopleCountView;
            TextView endTimeView;
            ViewGroup typeListLayout;
        }

        private class TypeViewHolder {
            View itemView;
            ImageView iconView;
            TextView titleView;
            TextView countView;
        }

    }

}
