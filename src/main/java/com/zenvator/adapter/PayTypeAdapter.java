/*
 * Fills each pay option row from a PayTypeInfo with an icon chosen by image level, a display name
 * that UserConfig maps from the pay type, and an optional discount label. Every field is rewritten
 * on each bind, so a recycled row keeps nothing from an earlier option.
 */
package com.zenvator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.PayTypeInfo;
import app.userconfig.UserConfig;
import app.util.DeviceUtils;

import com.zenvator.library.R;

/**
 * Pay type rows (icon, name, discount) for a single-choice list; the row is Checkable.
 */
public class PayTypeAdapter extends ArrayAdapter<PayTypeInfo> {

    private LayoutInflater inflater;

    public PayTypeAdapter(Context context) {
        super(context, R.layout.item_pay_new);
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView == null ? inflater.inflate(R.layout.item_pay_new, parent, false) : convertView;
        // An id of "3" gives level 2; parseInt is given 0 as its fallback, and that fallback gives
        // level -1.
        PayTypeInfo payInfo = getItem(position);
        // The icon level is the pay-type id minus one.
        ((ImageView) view.findViewById(R.id.ivPayTypeIcon))
                .setImageLevel(DeviceUtils.parseInt(payInfo.getPayTypeId(), 0) - 1);
        ((TextView) view.findViewById(R.id.tvPayTitle))
                .setText(UserConfig.getInstance().getPayName(payInfo.getPayType()));
        TextView discountView = view.findViewById(R.id.tvDiscount);
        discountView.setText(payInfo.getDiscount());
        // A null or empty discount hides the label instead of leaving a blank gap.
        discountView.setVisibility(TextUtils.isEmpty(payInfo.getDiscount()) ? View.GONE : View.VISIBLE);
        return view;
    }
}
