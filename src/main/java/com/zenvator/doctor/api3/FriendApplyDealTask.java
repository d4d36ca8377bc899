/*
 * Answers a friend application by sending the message id, the applicant's doctor id and the
 * decision; success dispatches null, and known server return codes map to distinct failure codes.
 */
package com.zenvator.doctor.api3;

import android.content.Context;

import app.http.request.ApiRequest;

public class FriendApplyDealTask extends ApiRequest<Void> {

	public FriendApplyDealTask(Context context) {
		super(context, "ip_port", "api-web/", "doctor/myFriends/dealApply");
	}

	public void dealApply(String messId, String doctorId, boolean agree){
		putString("messId", messId);
		putString("friendId", doctorId);
		// agree true sends "0", false sends "1".
		putString("isAgree", (agree ? "0" : "1"));
	}
	
	@Override
	protected void onSuccess2(String returnCode,
			String returnMessage, String otherDate, String param) {
		dispatchSuccess(otherDate, param, null);
	}

	@Override
	protected void onFailure(String returnCode,
			String returnMessage, String otherDate, String param) {
		// IB4010 maps to 2002 and IB4030 to 2009; any other code, including null, gives 2001.
		if("IB4010".equals(returnCode)){
			dispatchFailure(otherDate, param, 2002);
		}else if("IB4030".equals(returnCode)){
			dispatchFailure(otherDate, param, 2009);
		}else{
			dispatchFailure(otherDate, param, 2001);
		}
	}

}
