/*
 * Handles the confirm button on the title list. If the adapter's selection still equals the title
 * the screen opened with, it closes the screen. Otherwise it asks for confirmation and passes the
 * chosen id to SaveDialogListener.
 */
package com.zenvator.doctor.ui.center;

import android.view.View;

import app.dialog.picker.MessageDialog;

import com.zenvator.doctor.gyt.R;

class ConfirmClickListener implements View.OnClickListener {
	final MyPositionActivity activity;
	ConfirmClickListener(MyPositionActivity myPositionActivity) {
		this.activity = myPositionActivity;
	}
	@Override
	public void onClick(View v) {
		final String selectedTitleId = activity.adapter.getSelectedTitleId();
		// A null selection never matches here, so it always leads to the dialog.
		if (selectedTitleId != null && selectedTitleId.equals(activity.originalTitleId)) {//未调整
			activity.finish();
			return;
		}
		MessageDialog.showDialog(v.getContext(), activity.getString(R.string.yb_warm_tips),
		        activity.getString(R.string.update_title_note), activity.getString(R.string.yb_cancel),
                activity.getString(R.string.yb_ok),
		        new SaveDialogListener(this, selectedTitleId));
	}
}
