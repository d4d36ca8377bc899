/*
 * Handles the confirmation dialog's buttons. Only the positive button sends a TitleUpdateRequest,
 * for the title id captured when the dialog opened. It uses the activity reached through the
 * confirm listener and routes the reply to UpdateTitleCallback.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;

import com.zenvator.doctor.api.TitleUpdateRequest;

class SaveDialogListener implements DialogInterface.OnClickListener {
	final ConfirmClickListener confirmListener;
	final String selectedTitleId;
	SaveDialogListener(ConfirmClickListener confirmClickListener,
			String selectedTitleId2) {
		this.confirmListener = confirmClickListener;
		this.selectedTitleId = selectedTitleId2;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
		    TitleUpdateRequest request = new TitleUpdateRequest(confirmListener.activity);
		    request.updateTitle(selectedTitleId);
		    request.setCallback(new UpdateTitleCallback(this));
		    request.executeWithProgress(true);
		}
	}
}
