/*
 * Lists an organization's service packages; each row shows name, price, validity and a nested list
 * of the services the package contains. loadPackages issues a ServicePackageListRequest for the
 * orgId extra and, on success, replaces the outer adapter's items. Pull-to-refresh repeats the
 * same call without a progress dialog. ServicePackageAdapter binds each package to a recycled row
 * whose holder keeps a dedicated inner ServiceListAdapter. That inner adapter is emptied and
 * refilled on every bind, so a reused row never shows the previous package's services, and its
 * rows are disabled so only outer rows are interactive.
 */
package com.zenvator.doctor.ui.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gradetreat.ServicePackageListRequest;
import com.zenvator.doctor.model.ServicePackage;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

/**
 * 机构服务包
 */

public class OrgServicePkgListActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ServicePackageAdapter adapter;
    private String orgId;

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_vip_service, true);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // R.id.list in this layout must be an AutoListView, because initViews casts it to one
        // after setting the empty view and would throw ClassCastException otherwise.
        listView = (ListView) findViewById(R.id.list);
        EmptyLayout emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.vip_service_no_data);
        listView.setEmptyView(emptyLayout);
        ((AutoListView) listView).setIntercept(true);
    }

    @Override
    protected void initData() {
        adapter = new ServicePackageAdapter(this);
        listView.setAdapter(adapter);

        // orgId is read after the adapter is attached but before loadPackages, which sends it in
        // every request, including later refreshes.
        orgId = getIntent().getStringExtra("orgId");
        loadPackages(true);
    }

    /**
     * showProgress is true only for the first load from initData. The refresh listener passes
     * false because the header already indicates loading.
     */
    private void loadPackages(boolean showProgress) {
        ServicePackageListRequest request = new ServicePackageListRequest(this);
        request.queryPackagesByOrg(orgId);
        request.setCallback(new ApiRequest.RequestCallback2<List<ServicePackage>>() {
            @Override
            public void onSuccess(String msgKey, String msgShow, List<ServicePackage> objects) {
                // Clearing before adding makes each response replace the list instead of appending
                // to it.
                adapter.clear();
                adapter.addAll(objects);
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(String msgKey, String msgShow, int errorType) {
                showShortToastText(msgShow);
                // Passing false marks the refresh as failed, and the existing rows stay on screen.
                refreshLayout.finishRefresh(false);
            }
        });
        request.executeWithProgress(showProgress);
    }

    @Override
    protected void initEvents() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadPackages(false);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_list_divider_high;
    }

    /**
     * 套餐列表适配器
     */
    public static class ServicePackageAdapter extends ArrayAdapter<ServicePackage> {

        private LayoutInflater inflater;

        /**
         * The resource passed to super is only ArrayAdapter's default. getView inflates the item
         * layout itself through the inflater created here.
         */
        public ServicePackageAdapter(Context context) {
            super(context, R.layout.item_org_service_pkg);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PackageItemHolder itemHolder;
            // A null convertView means no recycled row is available. The row is then inflated, its
            // views are looked up once, and the holder is stored in the tag so later binds of this
            // row skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_org_service_pkg, parent, false);

                itemHolder = new PackageItemHolder();
                itemHolder.pkgName = (TextView) convertView.findViewById(R.id.tv_pkg_name);
                itemHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
                itemHolder.serviceDays = (TextView) convertView.findViewById(R.id.tv_service_days);
                itemHolder.serviceList = (ListView) convertView.findViewById(R.id.lv_service_list);
                // Each inflated row gets its own inner adapter. It stays with the row through
                // recycling and is fetched back from the nested ListView when the row is rebound.
                itemHolder.serviceList.setAdapter(new ServiceListAdapter(parent.getContext()));

                convertView.setTag(itemHolder);
                // Applied only when the row is created; recycled rows were already adjusted.
                AutoLayoutUtils.layoutView(convertView);
            } else {
                itemHolder = (PackageItemHolder) convertView.getTag();
            }

            ServicePackage servicePackage = getItem(position);
            itemHolder.pkgName.setText(servicePackage.getPkgName());
            itemHolder.price.setText(DeviceUtils.formatPrice(
                    getContext(), servicePackage.getPrice(), R.string.yb_rmb_param));

            // Only a parsed value of -1 selects the open-ended text. Any other result, including
            // the fallback 0, shows the raw string in the valid-period format. For example, "30"
            // becomes the period text with 30, and "-1" gives the indefinite text.
            int serviceDays = DeviceUtils.parseIntOrDefault(servicePackage.getServiceDays(), 0);
            if (serviceDays == -1) {
                itemHolder.serviceDays.setText(R.string.service_package_service_days_indefinitely);
            } else {
                itemHolder.serviceDays.setText(getContext().getString(
                        R.string.service_package_valid_period,
                        servicePackage.getServiceDays()));
            }

            ServiceListAdapter serviceListAdapter = (ServiceListAdapter) itemHolder.serviceList.getAdapter();
            // The recycled inner adapter still holds the services of whichever package last used
            // this row, so it is cleared before the new list is added.
            serviceListAdapter.clear();
            serviceListAdapter.addAll(servicePackage.getServiceList());

            // Asks the nested list to be measured again, since its item count can differ from that
            // of the package previously shown in this row.
            itemHolder.serviceList.requestLayout();
            return convertView;
        }

        private class PackageItemHolder {
            TextView pkgName, price, serviceDays;
            ListView serviceList;
        }

        private class ServiceListAdapter extends ArrayAdapter<ServicePackage.PackageService> {

            public ServiceListAdapter(Context context) {
                // Like the outer adapter, it inflates its own rows in getView rather than using
                // this default resource.
                super(context, R.layout.item_service_pkg_list);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ServiceItemHolder itemHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_service_pkg_list, parent, false);

                    itemHolder = new ServiceItemHolder();
                    itemHolder.serviceName = (TextView) convertView.findViewById(R.id.tv_service_name);
                    itemHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
                    itemHolder.price = (TextView) convertView.findViewById(R.id.tv_price);

                    convertView.setTag(itemHolder);
                    AutoLayoutUtils.layoutView(convertView);
                } else {
                    itemHolder = (ServiceItemHolder) convertView.getTag();
                }

                ServicePackage.PackageService packageService = getItem(position);
                itemHolder.serviceName.setText(packageService.getServiceName());
                // The service price uses the per-time format, unlike the package price above,
                // which uses the plain currency format.
                itemHolder.count.setText(DeviceUtils.formatCount(getContext(), packageService.getCount()));
                itemHolder.price.setText(DeviceUtils.formatPrice(
                        getContext(), packageService.getPrice(), R.string.yb_param_yuan_pertime));

                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false for every position makes the service rows non-clickable and
                // non-selectable, so taps are not handled as selections of nested items.
                return false;
            }

            private class ServiceItemHolder {
                TextView serviceName, count, price;
            }
        }
    }
}
