/*
 * Gates doctor actions on the "userStatus" value in UserConfig. Values "0", "1" and "3" either
 * show MessageCard or open StairCompleteDoctorInfoActivity, and "8" shows a one-button notice; all
 * four return false. Any other value, including a missing one, returns true, and hasStatus tests
 * the same four values without showing anything.
 */
package com.zenvator.doctor.message3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.userconfig.UserConfig;
import app.dialog.picker.MessageDialog;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.register.StairCompleteDoctorInfoActivity;
import com.zenvator.doctor.widget.MessageCard;

public class UserStatusUtils {

    //检查用户状态
    public static boolean checkDoctorStatus(Context context) {
        // Always shows the card or dialog, and never finishes the calling screen.
        return checkDoctorStatusOrDialog(context, false);
    }

    /**
     * @return true 为非审核状态
     */
    public static boolean checkDoctorStatusOrDialog(Context context, boolean finishOwner) {
        return checkStatusDialog(context, true, finishOwner);
    }

    /**
     * @return true 为非审核状态
     */
    public static boolean checkStatusDialog(Context context, boolean showDialog, final boolean finishOwner) {
        String userStatus = UserConfig.getInstance().getUserValue("userStatus");
        if ("0".equals(userStatus)
                || "1".equals(userStatus)
                || "3".equals(userStatus)) {
            if (showDialog) {//资料不完善
                MessageCard.show(context, finishOwner);
            } else {
                context.startActivity(new Intent(context, StairCompleteDoctorInfoActivity.class));
            }
            return false;
        } else if ("8".equals(userStatus)) {//审核中
            MessageDialog.showSingleButton(context,
                    context.getString(R.string.yb_tips),
                    context.getString(R.string.no_auditing_note_dialog_content),
                    context.getString(R.string.yb_know_the),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finishOwner closes the activity that owns the dialog, and only when
                            // the dialog has an owner set.
                            if (finishOwner) {
                                Activity ownerActivity = ((Dialog) dialog).getOwnerActivity();
                                if (ownerActivity != null) {
                                    ownerActivity.finish();
                                }
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * @return true 为资料不完善或审核中的状态
     */
    public static boolean hasStatus() {
        // Tests the same status values as checkStatusDialog, without showing any UI.
        String userStatus = UserConfig.getInstance().getUserValue("userStatus");
        return "0".equals(userStatus)
                || "1".equals(userStatus)
                || "3".equals(userStatus)
                || "8".equals(userStatus);
    }
}
