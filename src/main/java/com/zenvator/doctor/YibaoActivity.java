package com.zenvator.doctor;

import android.content.Intent;

import com.zenvator.base.BaseActivity;
import com.zenvator.im.ui.IMActivity;

/**
 * 所有activity的基类
 */
public abstract class YibaoActivity extends BaseActivity {

	/**
	 * 打开聊天界面
	 * 
	 * @param uid
	 * @param imId 聊天对方的id
	 * @param nickName
	 * @param cType （聊天类型）
	 * @param receiverType
	 */
	public void openChat(String uid, String imId, String nickName, int cType, int receiverType) {
		Intent intent = new Intent(this, IMActivity.class);
		intent.putExtra("uid", uid);
		// 聊天对方id
		intent.putExtra("imid", imId);
		intent.putExtra("name", nickName);
		intent.putExtra("cType", cType);
		
		intent.putExtra("receiverType", receiverType);
		
		this.startActivity(intent);
	}

}
