/*
 * Handles the title update reply. Both outcomes show the server message as a toast. On success it
 * also passes the submitted id to applyTitle, which marks that row as awaiting review and locks
 * the list.
 */
package com.zenvator.doctor.ui.center;

import app.http.request.ApiRequest;

class UpdateTitleCallback implements ApiRequest.RequestCallback2<Void> {
	final SaveDialogListener saveListener;
	UpdateTitleCallback(SaveDialogListener saveDialogListener) {
		this.saveListener = saveDialogListener;
	}
	@Override
	public void onFailure(String tag, String message, int errCode) {
	    saveListener.confirmListener.activity.showShortToastText(message);
	}
	@Override
	public void onSuccess(String tag, String message, Void response) {
	    saveListener.confirmListener.activity.showShortToastText(message);
		saveListener.confirmListener.activity.applyTitle(saveListener.selectedTitleId);
	}
}
