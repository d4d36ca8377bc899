/*
 * Base for screens that send chat messages through a bound messaging service. bindImService starts
 * the binding; when the connection arrives, the binder is wrapped into imService and
 * onServiceReady lets subclasses react, and the reference is cleared on disconnect. The send
 * methods build a JSON message with CardParser, and sendMessageInternal then decides from
 * receiverType whether to store it in the local message table, pass it to the service, or both.
 * File messages are stored first and sent only after a background upload reports both paths, with
 * intermediate paths written into the stored row keyed by its local id.
 */
package com.zenvator.doctor;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.zenvator.doctor.bean.DoctorBean;
import com.zenvator.im.IIMService;
import com.zenvator.im.message.CallMessageBuilder;
import com.zenvator.im.message.CardParser;
import com.zenvator.im.message.FileUploadTask;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.im.service.IMService;
import com.zenvator.utils.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class YibaoIMActivity extends YibaoActivity {

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected. The send paths
	 * read it inside a try that catches Exception, so a call while unbound marks the message
	 * failed rather than throwing.
	 */
	private IIMService imService;

	public IIMService getImService() {
		return imService;
	}

	/**
	 * 连接聊天服务
	 */
	protected void bindImService() {
		Intent intent = new Intent(this, IMService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. The connection result only
		// arrives later through serviceConnection, so imService is not usable right after this
		// returns.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 断开聊天服务
	 */
	protected void unbindImService() {
		// Must follow a bindImService call on the same connection, since unbinding a connection
		// that was never registered throws IllegalArgumentException.
		unbindService(serviceConnection);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName cn, IBinder binder) {
			LogUtils.debug("YibaoIMActivity", "====zw===onServiceConnected");
			// The field is set before onServiceReady is called, so subclasses can already use
			// getImService inside that hook.
			imService = IIMService.Stub.asInterface(binder);
			onServiceReady();
		}

		@Override
		public void onServiceDisconnected(ComponentName cn) {
			LogUtils.debug("YibaoIMActivity", "====zw===onServiceDisconnected");
			imService = null;
		}
	};

	/**
	 * 连接成功
	 */
	protected void onServiceReady() {
	}

	/**
	 * 发送文件消息
	 * 
	 * @param uid
	 *            消息的发件人
	 * @param filePath
	 *            文件的存储路径
	 * @param chatId
	 *            聊天对方的id号
	 * @param receiverType
	 *            接收的用户类型
	 * @param cType
	 *            消息的类型
	 */
	public void sendFileMessage(final String uid, String filePath, final String chatId, final int receiverType,
			final int cType) {
		File pictureFile = new File(filePath);
		if (!pictureFile.exists()) {
			LogUtils.debug("zw", "==sendFileMessage====null==return");
			return;
		}

		long length = pictureFile.length();
		// 50 * 1024 * 1024 is 52,428,800 bytes; a file of exactly that size is accepted, while one
		// byte more shows the limit toast.
		if (length > 50 * 1024 * 1024) {
			showToast(R.string.yb_file_send_max_length);
			return;
		}
		LogUtils.debug("zw", "==sendFileMessage=" + length);
		// 先把消息存到本地，上传完成后再发送
		JSONObject obj = CardParser.buildFileMessage(getAppContext(), uid, chatId,
				filePath, cType, "", "", receiverType, false);
		// 归一化后的文件消息
		final String fileMsg = obj.toString();
		// 本地存储的消息id(globalMsgId)
		final String localId = CardParser.newLocalId();
		// Inserting before the upload gives the row a globalMsgId equal to localId, which the
		// callbacks below use to update it. It passes true, as sendMessageInternal does when a
		// message also goes to the server.
		CallMessageBuilder.insertMessage(this, uid, chatId, fileMsg, cType, localId, true);

		FileUploadTask task = new FileUploadTask(this, filePath, chatId, new FileUploadTask.UploadCallback() {
			@Override
			public void onThumbUploaded(String tPath) {
				ContentValues values = new ContentValues();
				// Each partial upload writes its path into the stored row as soon as it is known:
				// the thumbnail into tpath and the original into opath.
				values.put("tpath", tPath);
				YibaoIMActivity.this.getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=?",
						new String[] { localId });
			}

			@Override
			public void onOriginUploaded(String oPath) {
				ContentValues values = new ContentValues();
				values.put("opath", oPath);
				YibaoIMActivity.this.getContentResolver().update(IMDBProvider.messagesUri, values, "globalMsgId=?",
						new String[] { localId });
			}

			@Override
			public void onUploaded(String tPath, String oPath) {
				// Once both paths exist, the stored message is rewritten with them before the
				// service is asked to send, so the local copy holds the uploaded paths even if
				// sending fails.
				CallMessageBuilder.updateFileMessage(YibaoIMActivity.this, uid, chatId, fileMsg, cType, localId, tPath, oPath);
				try {
					imService.sendFileMessage(uid, chatId, tPath, oPath, receiverType, cType, localId);
				} catch (Exception e) {
					LogUtils.debug("YibaoIMActivity", "send text message failed");
					// The row still carries localId as its globalMsgId, so the failure flags that
					// same inserted message.
					CallMessageBuilder.markFailed(YibaoIMActivity.this, localId);
				}
			}
		});
		// Runs on the shared thread pool instead of the default serial executor, so several
		// uploads can proceed at once.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 发送文本消息
	 * 
	 * @param chatId
	 *            消息接收者的id号
	 * @param cType
	 * @param receiverType
	 */
	public void sendTextMessage(String chatId, String content, int cType, boolean isPrivate, int receiverType) {
		// ut: text/plain
		JSONObject msgJson = CardParser.buildMessage(getAppContext(), "", chatId, "text/plain", content, cType, isPrivate);
		String msg = msgJson.toString();
		sendMessageInternal(chatId, "text/plain", msg, cType, receiverType);
	}

	/**
	 * 发送中间的通知消息
	 * 
	 * @param chatId
	 * @param content
	 * @param cType
	 * @param isPrivate
	 * @param receiverType
	 */
	public void sendNotifyMessage(String chatId, String content, int cType, boolean isPrivate, int receiverType) {
		JSONObject msgJson = CardParser.buildMessage(getAppContext(), "", chatId, "text/notify", content, cType, isPrivate);
		String msg = msgJson.toString();
		sendMessageInternal(chatId, "text/notify", msg, cType, receiverType);
	}

	/**
	 * 发送字条
	 * 
	 * @param chatId
	 * @param content
	 * @param cType
	 * @param isPrivate
	 * @param receiverType
	 * @param isAlert
	 *            是否是紧急消息
	 */
	public void sendPromptMessage(String chatId, String content, int cType, boolean isPrivate, int receiverType,
			boolean isAlert) {
		// isAlert only changes the type handed to sendMessageInternal; the JSON body is built with
		// text/prompt either way.
		String ut = (isAlert) ? "text/uprompt" : "text/prompt";
		JSONObject msgJson = CardParser.buildMessage(getAppContext(), "", chatId, "text/prompt", content, cType, isPrivate);
		String msg = msgJson.toString();
		sendMessageInternal(chatId, ut, msg, cType, receiverType);
	}

	public void sendPromptMessage(String chatId, String content, int cType, boolean isPrivate, int receiverType) {
		sendPromptMessage(chatId, content, cType, isPrivate, receiverType, false);
	}

	/**
	 * 发送回执
	 * 
	 * @param chatId
	 * @param content
	 * @param cType
	 * @param receiptType
	 * @param receiptId
	 *            回执消息id
	 * @param receiverType
	 */
	public void sendAdviceMessage(String chatId, String content, int cType, int receiptType, String receiptId,
			int receiverType) {
		JSONObject msgJson = CardParser.buildMessage(getAppContext(), "", chatId, "text/advice", content, cType, false);
		try {
			// The receipt type is stored as a string. If a put fails, the error is logged and the
			// message is still sent with whatever fields were added before the failure.
			msgJson.put("rType", String.valueOf(receiptType));
			msgJson.put("adviceId", receiptId);
		} catch (JSONException e) {
			LogUtils.error(e);
		}
		String msg = msgJson.toString();
		sendMessageInternal(chatId, "text/advice", msg, cType, receiverType);
	}

	/**
	 * 发送名片消息
	 * 
	 * @param chatId
	 * @param doctorInfo
	 */
	public void sendCardMessage(String chatId, DoctorBean doctorInfo, int cType) {
		String content = CardParser.buildCardContent(doctorInfo.getId(), "1",
				doctorInfo.getDocName(), doctorInfo.getDocTitle(),
				doctorInfo.getDocRoomName(), doctorInfo.getDocHospital(),
				doctorInfo.getDocExports(), doctorInfo.getAvatar(), doctorInfo.getOrgId());
		JSONObject msgJson = CardParser.buildMessage(getAppContext(), "", chatId, "text/card", content, cType, false);
		String msg = msgJson.toString();

		// receiverType is fixed at 0, so cards are always stored locally and sent to the server.
		sendMessageInternal(chatId, "text/card", msg, cType, 0);
	}

	/**
	 * 发送消息内部实现
	 * 
	 * @param chatId
	 * @param uType
	 * @param content
	 * @param cType
	 * @param receiverType
	 */
	private void sendMessageInternal(String chatId, String uType, String content, int cType, int receiverType) {
		// A fresh local id ties the stored row to the service call, letting markFailed find that
		// row later.
		String localId = CardParser.newLocalId();
		boolean storeLocal = true;
		boolean forServer = false;
		// For example, receiverType 2 with text/plain stores the message locally as text/splain
		// and never calls the service. Type 3 does the same with text/srplain, since storeLocal
		// keeps its initial true. Type 0 stores and sends, type 1 only sends, and any other value
		// does neither.
		switch (receiverType) {
		case 0: {
			forServer = true;
		}
			break;
		case 1: {
			// 只发送，不存本地
			storeLocal = false;
			forServer = true;
		}
			break;
		case 2: {
			storeLocal = true;
			if (uType.equals("text/plain")) {
				uType = "text/splain";
			}
		}
			break;
		case 3: {
			if (uType.equals("text/plain")) {
				uType = "text/srplain";
			}
		}
			break;

		default:
			storeLocal = false;
			break;
		}
		if (storeLocal) {
			// Passes forServer, which is true for type 0 and false for types 2 and 3.
			CallMessageBuilder.insertMessage(this, chatId, uType, content, cType, localId, forServer);
		}
		if (forServer) {
			try {
				// Any exception from the service call, including the one raised when no service is
				// bound, marks the row under localId as failed.
				imService.sendMessage(chatId, uType, content, localId);
			} catch (Exception e) {
				LogUtils.debug("YibaoIMActivity", "send text message failed");
				CallMessageBuilder.markFailed(this, localId);
			}
		}
	}

}
