/*
 * Handles taps on messages whose content object is a ReferralBooking: tapping the avatar opens the
 * patient's details, and tapping the item opens the referral detail screen for a result.
 */
package com.zenvator.doctor.ui.msg.tieredmedical;

import android.content.Intent;

import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.model.PatientInfo;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.ui.consult.PatientDetailsActivity;
import com.zenvator.doctor.ui.msg.MsgActivity;
import com.zenvator.doctor.ui.org.tieredmedical.TieredMedicalDetailActivity;

public class TieredMedicalMsgActivity extends MsgActivity {

    @Override
    protected void onAvatarClick(MsgBean msgBean) {
        ReferralBooking referralBooking = (ReferralBooking) msgBean.getMsgContentObj();
        Intent intent = new Intent(this, PatientDetailsActivity.class);
        // A PatientInfo is built from the booking's name, id and avatar, which are the only fields
        // passed in the "patient" extra.
        PatientInfo patientInfo = new PatientInfo();
        patientInfo.setPatientName(referralBooking.getPatientName());
        patientInfo.setPatientId(referralBooking.getPatientId());
        patientInfo.setAvatar(referralBooking.getPatientAvatar());
        intent.putExtra("patient", patientInfo);
        startActivity(intent);
    }

    @Override
    protected void onItemClick(MsgBean msgBean) {
        Intent detailIntent = new Intent(this, TieredMedicalDetailActivity.class);
        // The content object itself is passed under "tieredMedicalBean", not the MsgBean.
        detailIntent.putExtra("tieredMedicalBean", msgBean.getMsgContentObj());
        startActivityForResult(detailIntent, 0);
    }

}
