/*
 * Referral-message list built on the shared MsgActivity list. Each message's content object is
 * read as a ReferralMessage. Tapping the avatar opens the referring doctor's profile, and tapping
 * the row opens the referred patient's detail screen.
 */
package com.zenvator.doctor.ui.msg.zz;

import android.content.Intent;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.model.DoctorProfile;
import com.zenvator.doctor.model.ReferralMessage;
import com.zenvator.doctor.ui.contacts.DoctorInfoActivity;
import com.zenvator.doctor.ui.msg.MsgActivity;

/**
 * 转诊消息
 */
public class ZzMsgActivity extends MsgActivity {
    @Override
    protected void onAvatarClick(MsgBean bean) {
        // The profile screen gets a DoctorProfile holding only the id, name and avatar stored in
        // the message, under the "doctor_bean" key.
        ReferralMessage content = (ReferralMessage) bean.getMsgContentObj();
        Intent intent = new Intent(this, DoctorInfoActivity.class);
        DoctorProfile doctor = new DoctorProfile();
        doctor.setId(content.getDoctorId());
        doctor.setName(content.getDoctorName());
        doctor.setAvatar(content.getAvatar());
        intent.putExtra("doctor_bean", doctor);
        startActivity(intent);
    }

    @Override
    protected void onItemClick(MsgBean msg) {
        // Only the patient id and name are passed; ZzMsgDetailActivity reads them under the same
        // keys and fetches the rest itself.
        ReferralMessage content = (ReferralMessage) msg.getMsgContentObj();
        Intent intent = new Intent(this, ZzMsgDetailActivity.class);
        intent.putExtra("patientId", content.getPatientId());
        intent.putExtra("patientName", content.getPatientName());
        startActivity(intent);
    }
}
