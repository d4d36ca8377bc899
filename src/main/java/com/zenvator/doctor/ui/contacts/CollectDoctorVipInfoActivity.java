/*
 * Shows a doctor's profile, praise breakdown and VIP service packages. The DoctorProfile passed in
 * the intent is bound at once, then DoctorDetailTask fetches a fresh copy that replaces the field
 * and is bound again. The package ListView uses EmptyLayout as its empty view, and that layout's
 * network-error click repeats the fetch. A nested ArrayAdapter renders each package, including
 * five fixed service-type slots that hide when their count is zero.
 */
package com.zenvator.doctor.ui.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.http.request.ApiRequest;
import app.base.bean.DoctorPackageBean;
import app.util.DeviceUtils;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.api.DoctorDetailTask;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.EmptyLayout;

import java.util.List;

public class CollectDoctorVipInfoActivity extends BaseActivity {
    /**
     * Starts as the intent's copy and is replaced by each successful detail fetch; every later
     * bind and the avatar preview read this field.
     */
    private DoctorProfile doctor;

    private ImageView headImage;

    private TextView nameText;
    private TextView titleText;
    private TextView roomText;
    private TextView hospitalText;

    private ProgressBar goodPraiseBar;
    private ProgressBar normalPraiseBar;
    private ProgressBar badPraiseBar;

    private VipPackageAdapter packageAdapter;
    private EmptyLayout emptyLayout;
    private ListView packageList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_doctor_vip_info;
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.yb_vip_service, true);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        titleText = (TextView) findViewById(R.id.tv_title);
        roomText = (TextView) findViewById(R.id.tv_room);
        hospitalText = (TextView) findViewById(R.id.tv_hospital);

        goodPraiseBar = (ProgressBar) findViewById(R.id.pb_good);
        normalPraiseBar = (ProgressBar) findViewById(R.id.pb_normal);
        badPraiseBar = (ProgressBar) findViewById(R.id.pb_bad);

        packageList = (ListView) findViewById(R.id.list);

        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setEmptyText(R.string.yb_vip_service_doctor_null);
        packageList.setEmptyView(emptyLayout);
    }

    @Override
    protected void initData() {
        doctor = (DoctorProfile) getIntent().getSerializableExtra("doctor_bean");
        // The adapter must exist before bindDoctorInfo, which clears and refills it.
        packageAdapter = new VipPackageAdapter(this);
        packageList.setAdapter(packageAdapter);
        bindDoctorInfo();
        loadData();
    }

    private void bindDoctorInfo() {
        // The download URL is built from the doctor id, type 1 and the stored avatar value; the
        // preview in initEvents builds the same URL.
        String avatar = getUserManager().getDownloadUrl(doctor.getId(), 1, doctor.getAvatar());
        ImageLoader.displayImage(headImage, avatar, R.drawable.yb_default_doctor);

        nameText.setText(doctor.getName());
        titleText.setText(doctor.getTitle());
        roomText.setText(doctor.getRoomName());
        hospitalText.setText(doctor.getHospitalName());

        // Each praise value is converted with DeviceUtils.toInt and used directly as the bar's
        // progress.
        goodPraiseBar.setProgress(DeviceUtils.toInt(doctor.getGoodPraise()));
        normalPraiseBar.setProgress(DeviceUtils.toInt(doctor.getNormalPraise()));
        badPraiseBar.setProgress(DeviceUtils.toInt(doctor.getBadPraise()));

        // Clearing first makes a rebind after the fetch replace the rows instead of appending
        // duplicates; a null package list leaves the adapter empty so emptyLayout shows.
        packageAdapter.clear();
        if (doctor.getPlatPkgList() != null) {
            packageAdapter.addAll(doctor.getPlatPkgList());
        }
    }

    private void loadData() {
        DoctorDetailTask detailTask = new DoctorDetailTask(this);
        detailTask.setDoctorId(doctor.getId());
        detailTask.setCallback(new ApiRequest.RequestCallback2<DoctorProfile>() {
            @Override
            public void onSuccess(String resultCode, String message, DoctorProfile doctorProfile) {
                doctor = doctorProfile;
                bindDoctorInfo();
            }

            @Override
            public void onFailure(String resultCode, String message, int requestCode) {
                showShortToastText(message);
            }
        });
        // On cancellation the empty layout is only redrawn; the intent's data stays bound.
        detailTask.setOnPostRequestListener(new ApiRequest.PostRequestListener() {
            @Override
            public void onCancel() {
                emptyLayout.invalidate();
            }
        });
        detailTask.executeWithProgress(true);
    }

    @Override
    protected void initEvents() {
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no avatar value there is nothing to preview, so the tap is ignored.
                if (!TextUtils.isEmpty(doctor.getAvatar())) {
                    PhotoPreviewIntent photoPreviewIntent = new PhotoPreviewIntent(v.getContext());
                    String avatar = getUserManager().getDownloadUrl(doctor.getId(), 1, doctor.getAvatar());
                    photoPreviewIntent.setPhotoPath(avatar);
                    startActivity(photoPreviewIntent);
                }
            }
        });

        // Retry path: repeats the detail fetch, which rebinds on success.
        emptyLayout.setOnNetBrokenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private static class VipPackageAdapter extends ArrayAdapter<DoctorPackageBean> {
        private LayoutInflater inflater;

        /**
         * One service-type slot: a child of the row's type container whose second child (index 1)
         * shows the count.
         */
        private class TypeItemHolder {
            ViewGroup container;
            TextView countText;
        }

        private class ViewHolder {
            ImageView iconImage;
            TextView serviceNameText;
            TextView servicePriceText;
            TextView validTimeText;
            TypeItemHolder[] typeItems;
        }

        /**
         * Standard view-holder recycling: views are looked up once per inflated row and cached in
         * the row's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_collect_doctor_vip_info, parent, false);
                viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_service_icon);
                viewHolder.serviceNameText = (TextView) convertView.findViewById(R.id.tv_service_name);
                viewHolder.servicePriceText = (TextView) convertView.findViewById(R.id.tv_service_price);
                viewHolder.validTimeText = (TextView) convertView.findViewById(R.id.tv_valid_time);

                ViewGroup typeContainer = (ViewGroup) convertView.findViewById(R.id.ll_vip_service_info);
                // The row layout's ll_vip_service_info must have at least five children, each with
                // at least two children, or these lookups fail.
                viewHolder.typeItems = new TypeItemHolder[5];
                for (int i = 0; i < 5; i++) {
                    viewHolder.typeItems[i] = new TypeItemHolder();
                    viewHolder.typeItems[i].container = (ViewGroup) typeContainer.getChildAt(i);
                    viewHolder.typeItems[i].countText = (TextView) viewHolder.typeItems[i].container.getChildAt(1);
                }
                convertView.setTag(viewHolder);
                // Scaling runs only on a fresh inflation, so a recycled row is never scaled a
                // second time.
                AutoLayoutUtils.scaleView(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DoctorPackageBean item = getItem(position);

            // An unparsable or missing pack type becomes 0; the value selects both the name from
            // yb_vip_service_type and the icon's drawable level, so they stay in step.
            int packType = DeviceUtils.parseInt(item.getPackType(), 0);
            viewHolder.serviceNameText.setText(DeviceUtils.getArrayItem(getContext(), R.array.yb_vip_service_type, packType));
            viewHolder.iconImage.setImageLevel(packType);
            viewHolder.validTimeText.setText(getContext().getString(R.string.yb_param_months, item.getValid()));
            viewHolder.servicePriceText.setText(DeviceUtils.formatPrice(getContext(), item.getPackPrice(), R.string.yb_param_yuan));

            List<DoctorPackageBean.PackageTypeBean> typeList = item.getTypeList();
            // Reads exactly five entries by position, so each package's typeList needs at least
            // five, in the same order as the layout slots.
            for (int i = 0; i < viewHolder.typeItems.length; i++) {
                String value = typeList.get(i).getCount();
                // A count of "3" shows the slot; "0", an empty value or anything unparsable counts
                // as 0 and hides it, while the text is still set for later reuse.
                viewHolder.typeItems[i].container.setVisibility(DeviceUtils.parseInt(value, 0) == 0 ? View.GONE :
                        View.VISIBLE);
                viewHolder.typeItems[i].countText.setText(DeviceUtils.formatCount(getContext(), value));
            }
            return convertView;
        }

        /**
         * Private and only built by the enclosing activity; the inflater is taken once from the
         * same context.
         */
        private VipPackageAdapter(Context context) {
            super(context, R.layout.item_collect_doctor_vip_info);
            inflater = LayoutInflater.from(context);
        }

    }
}
