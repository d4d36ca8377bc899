/*
 * Reuses the shared text editor screen to collect a reason for refusing an appointment, then sends
 * the refusal. setupEditor keeps only the caller's content and fixes the title, confirm text, hint
 * and 150-character limit. finishWithContent trims the text, rejects an empty reason, and sends
 * the request with msgBean and mzBean taken from the intent. On success it returns both beans with
 * RESULT_OK.
 */
package com.zenvator.doctor.ui.msg.bookmz;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.http.request.ApiRequest.RequestCallback2;

import com.zenvator.custom.CustomEditTextActivity;
import com.zenvator.doctor.api2.FaceDiagnoseRefuseRequest;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.gyt.R;

/**
 * 拒绝预约看诊
 */
public class RefuseBookMzActivity extends CustomEditTextActivity {
	@Override
	public void setupEditor(String title, int titleRes, String hint, String content, int maxLength) {
		// Title, confirm text, hint and limit from the caller are replaced; only the initial
		// content is passed through.
		super.setupEditor(getString(R.string.yb_refuse_reason), R.string.yb_refuse_confirm,
				getString(R.string.yb_refuse_hint_150), content,
				150);
	}
	
	@Override
	protected void finishWithContent(String result) {
		// Trimming first rejects a reason made only of spaces, and the trimmed text is what gets
		// sent.
		result = result.trim();
		if (TextUtils.isEmpty(result)) {
			showShortToast(R.string.yb_refuse_hint);
			return;
		}
		
		final MsgBean msgBean = (MsgBean) getIntent().getSerializableExtra("msgBean");
		final MzBean mzBean = (MzBean) getIntent().getSerializableExtra("mzBean");
		FaceDiagnoseRefuseRequest request = new FaceDiagnoseRefuseRequest(this);
		request.refuse(msgBean, mzBean, result);
		request.setCallback(new RequestCallback2<Void>() {

			@Override
			public void onSuccess(String retCode, String retMsg, Void data) {
				showShortToastText(retMsg);

				Intent intent = new Intent();
				intent.putExtra("msgBean", msgBean);
				intent.putExtra("mzBean", mzBean);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailure(String retCode, String retMsg, int bizCode) {
				// On failure the screen stays open with the text, so the refusal can be sent
				// again.
				showShortToastText(retMsg);
			}
		});
		request.executeWithProgress(true);
	}
}
