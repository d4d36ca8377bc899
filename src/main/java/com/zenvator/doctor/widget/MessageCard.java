/*
 * Shows a two-button MessageDialog with text from string resources, asking the doctor to complete
 * the profile. The dialog's listener reads its Context and owner Activity from the dialog itself,
 * not from the caller's arguments.
 */
package com.zenvator.doctor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.picker.MessageDialog;

import com.zenvator.doctor.gyt.R;
import com.zenvator.doctor.ui.register.StairCompleteDoctorInfoActivity;

/**
 * The "complete your profile" prompt shown before actions an incomplete profile may not take.
 */
public class MessageCard {

    /** The positive button opens the profile form; finishOwner also closes the calling screen. */
    public static void show(Context context, final boolean finishOwner) {
        MessageDialog.showDialog(context, context.getString(R.string.yb_tips),
                context.getString(R.string.complete_info_dialog_content),
                context.getString(R.string.yb_cancel),
                context.getString(R.string.complete_info_go),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's own Context starts the profile form, so the listener keeps
                        // no reference to the context argument.
                        Context owner = ((Dialog) dialog).getContext();
                        // Only the positive button opens the form; the negative button just closes
                        // the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            owner.startActivity(new Intent(owner, StairCompleteDoctorInfoActivity.class));
                        }
                        // Finishing does not depend on which button was pressed. When finishOwner
                        // is true, either button closes the owner, but only if the dialog has an
                        // owner Activity; otherwise getOwnerActivity returns null and nothing is
                        // finished.
                        Activity ownerActivity = ((Dialog) dialog).getOwnerActivity();
                        if (finishOwner && ownerActivity != null) {
                            ownerActivity.finish();
                        }
                    }
                });
    }
}
