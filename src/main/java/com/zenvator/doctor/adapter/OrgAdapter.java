/*
 * Lists OrgInfo items in rows from item_org with logo, short name and a status view. The status
 * view is hidden when an organization's status is the string "1" or when setShowStatus(true) has
 * been called for the whole adapter, and shown otherwise.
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

public class OrgAdapter extends ArrayAdapter<OrgInfo> {
    private LayoutInflater inflater;
    /**
     * Going by the code, true hides the status view on every row; false by default.
     */
    private boolean showStatus;

    public OrgAdapter(Context context) {
        super(context, R.layout.item_org);
        // getContext returns the context just passed to super, so this inflates from the
        // constructor's context.
        inflater = LayoutInflater.from(getContext());
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrgViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_org, parent, false);
            holder = new OrgViewHolder();
            holder.logoView = (ImageView) view.findViewById(R.id.iv_my_org_img);
            holder.contentView = (TextView) view.findViewById(R.id.tv_my_org_content);
            holder.statusView = (TextView) view.findViewById(R.id.tv_my_org_status);
            view.setTag(holder);
            AutoLayoutUtils.layoutView(view);
        } else {
            holder = (OrgViewHolder) view.getTag();
        }

        OrgInfo org = getItem(position);
        ImageLoader.displayImage(holder.logoView, org.getOrgLogo(), R.drawable.yb_default_org);
        holder.contentView.setText(org.getShortName());
        // Status "0" with showStatus false shows the view; status "1", or showStatus true, hides
        // it.
        holder.statusView.setVisibility(("1".equals(org.getStatus()) || showStatus) ? View.GONE : View.VISIBLE);

        return view;
    }

    private class OrgViewHolder {
        ImageView logoView;
        TextView contentView;
        TextView statusView;
    }
}
