/*
 * Lists OrgInfo items in rows from item_my_org with logo, short name, people count and an optional
 * arrow. One flag set through setShowArrow controls the arrow for all rows, hidden by default, and
 * affects rows bound after the call. Child views are cached in a holder in the row's tag on
 * inflation so recycled rows skip the lookups.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.OrgInfo;

public class MyOrgAdapter extends ArrayAdapter<OrgInfo> {
    private LayoutInflater inflater;
    /**
     * False until setShowArrow is called.
     */
    private boolean showArrow;

    public MyOrgAdapter(Context context) {
        super(context, R.layout.item_my_org);
        inflater = LayoutInflater.from(context);
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyOrgViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_org, parent, false);
            holder = new MyOrgViewHolder();
            holder.logoView = (ImageView) view.findViewById(R.id.iv_org_img);
            holder.nameView = (TextView) view.findViewById(R.id.tv_org_name);
            holder.countView = (TextView) view.findViewById(R.id.tv_org_count);
            holder.arrowView = view.findViewById(R.id.v_arrow);
            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);
        } else {
            holder = (MyOrgViewHolder) view.getTag();
        }

        OrgInfo org = getItem(position);
        // yb_default_org is the placeholder resource passed with the logo URL.
        ImageLoader.displayImage(holder.logoView, org.getOrgLogo(), R.drawable.yb_default_org);
        holder.nameView.setText(org.getShortName());
        holder.countView.setText(org.getPeopleCount());
        // Set on every bind so recycled rows follow the current flag.
        holder.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);

        return view;
    }

    private class MyOrgViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView countView;
        View arrowView;
    }
}
