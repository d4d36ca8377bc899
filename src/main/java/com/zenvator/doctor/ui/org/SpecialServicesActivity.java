/*
 * Shows the special services an organization offers; each row lists name, price, valid period and
 * a nested list of typed prices. loadData fetches them with a SpecialServiceListRequest for the
 * orgId extra, always with a progress dialog, and replaces the adapter contents on success. There
 * is no pull-to-refresh; the empty layout's network-broken click is the retry path. Tapping a
 * service opens SpecialServicePatientsActivity with the same orgId and the chosen SpecialService,
 * which that screen requires.
 */
package com.zenvator.doctor.ui.org;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.util.DeviceUtils;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.autolayout.widget.AutoListView;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gradetreat.SpecialServiceListRequest;
import com.zenvator.doctor.model.SpecialService;
import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class SpecialServicesActivity extends BaseActivity {

    private ListView listView;
    private SpecialServiceAdapter adapter;
    /**
     * Kept as a field because initEvents attaches the retry listener to it and the cancel listener
     * in loadData invalidates it.
     */
    private EmptyLayout emptyLayout;
    private String orgId;

    @Override
    protected void initViews() {
        setTitleRes(R.string.msg_txfw, true);

        // The layout's list must be an AutoListView, since initViews casts it to one after setting
        // the empty view.
        listView = (ListView) findViewById(R.id.list);
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.msg_no_txfw);
        listView.setEmptyView(emptyLayout);
        ((AutoListView) listView).setIntercept(true);
    }

    @Override
    protected void initData() {
        // Read before the first load. Every later load, and the orgId passed to the patients
        // screen, reuses this value.
        orgId = getIntent().getStringExtra("orgId");

        adapter = new SpecialServiceAdapter(this);
        listView.setAdapter(adapter);

        loadData();
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(parent.getContext(), SpecialServicePatientsActivity.class);
                SpecialService service = (SpecialService) parent.getItemAtPosition(position);
                intent.putExtra("orgId", orgId);
                // The whole SpecialService is passed, not only its id, because the next screen
                // calls getServiceId on it for its requests and its instructions link.
                intent.putExtra("specialService", service);
                startActivity(intent);
            }
        });
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reuses loadData, so it shows the progress dialog again and replaces the
                // list on success.
                loadData();
            }
        });
    }

    private void loadData() {
        SpecialServiceListRequest request = new SpecialServiceListRequest(this);
        request.addOrgId(orgId);
        request.setCallback(new ApiRequest.RequestCallback2<List<SpecialService>>() {
            @Override
            public void onSuccess(String msgKey, String msgShow, List<SpecialService> objects) {
                // Clearing before adding makes each success a full replacement, so repeated
                // retries cannot duplicate rows.
                adapter.clear();
                adapter.addAll(objects);
            }

            @Override
            public void onFailure(String msgKey, String msgShow, int errorType) {
                // Only a toast is shown. The list keeps what it held, and with no items the empty
                // layout stays visible.
                showShortToastText(msgShow);
            }
        });
        request.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                // On cancel the empty layout is only redrawn; the adapter is left unchanged.
                emptyLayout.invalidate();
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special_services;
    }

    private static class SpecialServiceAdapter extends ArrayAdapter<SpecialService> {

        private LayoutInflater inflater;

        private SpecialServiceAdapter(Context context) {
            // The item resource here is only ArrayAdapter's default. getView inflates rows through
            // the stored inflater.
            super(context, R.layout.item_special_service);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpecialServiceItemHolder itemHolder;
            // Holder pattern: views are looked up once per inflated row and kept in its tag. The
            // nested price list gets its own adapter, which travels with the row through
            // recycling.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_special_service, parent, false);

                itemHolder = new SpecialServiceItemHolder();
                itemHolder.serviceName = (TextView) convertView.findViewById(R.id.tv_service_name);
                itemHolder.servicePrice = (TextView) convertView.findViewById(R.id.tv_service_price);
                itemHolder.validDays = (TextView) convertView.findViewById(R.id.tv_valid_days);
                itemHolder.priceList = (ListView) convertView.findViewById(R.id.lv_price_list);
                itemHolder.priceList.setAdapter(new PriceListAdapter(parent.getContext()));

                convertView.setTag(itemHolder);
                AutoLayoutUtils.layoutView(convertView);
            } else {
                itemHolder = (SpecialServiceItemHolder) convertView.getTag();
            }

            SpecialService specialService = getItem(position);
            itemHolder.serviceName.setText(specialService.getServiceName());
            itemHolder.servicePrice.setText(DeviceUtils.formatPrice(
                    getContext(), specialService.getServicePrice(), R.string.yb_rmb_param));
            // Unlike the package list, valid days go into the period text exactly as returned,
            // with no special case for an open-ended value.
            itemHolder.validDays.setText(getContext().getString(
                    R.string.service_package_valid_period, specialService.getValidDays()));

            PriceListAdapter priceListAdapter = (PriceListAdapter) itemHolder.priceList.getAdapter();
            // The recycled row's price adapter still holds the previous service's prices, so it is
            // emptied before refilling.
            priceListAdapter.clear();
            priceListAdapter.addAll(specialService.getPriceList());

            // Forces the nested list to be measured again for its new number of price rows.
            itemHolder.priceList.requestLayout();
            return convertView;
        }

        private class SpecialServiceItemHolder {
            TextView serviceName, servicePrice, validDays;
            ListView priceList;
        }

        private class PriceListAdapter extends ArrayAdapter<SpecialService.SpecialServicePrice> {

            private PriceListAdapter(Context context) {
                super(context, R.layout.item_special_service_price_list);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PriceItemHolder itemHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_special_service_price_list, parent, false);

                    itemHolder = new PriceItemHolder();
                    itemHolder.priceLabel = (TextView) convertView.findViewById(R.id.tv_price_label);
                    itemHolder.price = (TextView) convertView.findViewById(R.id.tv_price);

                    convertView.setTag(itemHolder);
                    AutoLayoutUtils.layoutView(convertView);
                } else {
                    itemHolder = (PriceItemHolder) convertView.getTag();
                }

                SpecialService.SpecialServicePrice servicePrice = getItem(position);
                itemHolder.priceLabel.setText(servicePrice.getTypeName());
                itemHolder.price.setText(DeviceUtils.formatPrice(
                        getContext(), servicePrice.getPrice(), R.string.yb_param_yuan_pertime));

                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Price rows report disabled for every position, so taps on them are not treated
                // as item selections.
                return false;
            }

            private class PriceItemHolder {
                TextView priceLabel, price;
            }
        }
    }
}
