/*
 * Shows DoctorProfile items as rows from item_doctor with name, hospital, title, room, expertise
 * text and an avatar loaded through ImageLoader. Child views are cached in a holder in the row's
 * tag on inflation and reused when the list hands back a recycled row. The avatar URL is built by
 * the UserConfig singleton from the doctor's id and avatar value.
 */
package com.zenvator.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.userconfig.UserConfig;
import app.util.ImageLoader;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.model.DoctorProfile;

public class DoctorAdapter extends ArrayAdapter<DoctorProfile> {
    private LayoutInflater inflater;
    private UserConfig imageHelper;

    public DoctorAdapter(Context context) {
        super(context, R.layout.item_doctor);
        inflater = LayoutInflater.from(context);
        imageHelper = UserConfig.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DoctorViewHolder holder = null;
        View view = convertView;
        // convertView still equals view here, so testing either gives the same branch.
        if (convertView == null) {
            holder = new DoctorViewHolder();
            view = inflater.inflate(R.layout.item_doctor, parent, false);
            holder.avatarView = (ImageView) view.findViewById(R.id.iv_head);
            holder.nameView = (TextView) view.findViewById(R.id.tv_name);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.hospitalView = (TextView) view.findViewById(R.id.tv_hospital);
            holder.roomView = (TextView) view.findViewById(R.id.tv_room);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.exportsView = (TextView) view.findViewById(R.id.tv_exports);

            view.setTag(holder);

            AutoLayoutUtils.layoutView(view);
        } else {
            holder = (DoctorViewHolder) view.getTag();
        }

        DoctorProfile doctor = getItem(position);
        holder.nameView.setText(doctor.getName());
        holder.hospitalView.setText(doctor.getHospitalName());
        holder.titleView.setText(doctor.getTitle());
        String room = doctor.getRoomName();
        holder.roomView.setText(room);
        // The room view collapses for a null or empty room name; visibility is set on every bind
        // so a recycled row that hid it shows it again for a doctor with a room.
        holder.roomView.setVisibility(TextUtils.isEmpty(room) ? View.GONE : View.VISIBLE);
        holder.exportsView.setText(doctor.getExports());
        // Passes the doctor id with 1 as the second argument, unlike the appointment list, which
        // passes the patient avatar with 0.
        String url = imageHelper.getDownloadUrl(doctor.getId(), 1, doctor.getAvatar());
        // yb_default_doctor is the placeholder resource handed to the loader for this avatar.
        ImageLoader.displayImage(holder.avatarView, url, R.drawable.yb_default_doctor);
        return view;
    }

    private class DoctorViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView hospitalView;
        TextView roomView;
        TextView titleView;
        TextView exportsView;
    }
}
