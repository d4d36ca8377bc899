/*
 * Keeps the current user's messages in the LitePal MsgBean table and mirrors the newest entry of
 * each business type into a home-message table reached through a content provider. Incoming JSON
 * enters through saveMessageFromContent or saveLeaveMessage, which fill a MsgBean and pass it to
 * saveWithRelatedContent. That method picks the row key by biztype, may also store a parsed MzBean
 * or LyBean, and then saveMessageWithIds refreshes the home row. Reads go through queryMessages
 * and the queryBy methods, which attach a typed object built by parseMsgContent. init must run
 * first, because every query binds the userId it reads and the home-table calls use its Context.
 */
package com.zenvator.doctor.message3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.userconfig.UserConfig;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.doctor.bean.db.LyBean;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.bean.db.MzBean;
import com.zenvator.doctor.db.DBProvider;
import com.zenvator.doctor.model.AppointmentInfo;
import com.zenvator.doctor.model.MessageInfo;
import com.zenvator.doctor.model.Notice;
import com.zenvator.doctor.model.PatientApplyInfo;
import com.zenvator.doctor.model.ReferralBooking;
import com.zenvator.doctor.model.ReferralMessage;
import com.zenvator.doctor.model.ServiceApplyInfo;
import com.zenvator.doctor.model.SpecialService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

/** 消息管理 */
public class MessageManager {

	/**
	 * Created eagerly; userId, userPrefs and context stay null until init is called.
	 */
	private static MessageManager instance = new MessageManager();

	/**
	 * Bound into every where-clause, so all reads, writes and deletes are scoped to this user
	 * until refreshUserId reads it again.
	 */
	private String userId;
	private UserConfig userPrefs;
	private Context context;
	private MessageManager() {
	}

	public synchronized static MessageManager getInstance() {
		return instance;
	}

	/**
	 * Maps a message code to the state stored on an MzBean in parseMsgContent case 4. Unlisted
	 * codes and null give 0, which the caller reads as "keep the existing state"; for example
	 * "0104060" gives 6.
	 */
	private int toStateCode(String msgCode) {
		int stateCode = 0;
		if ("0104010".equals(msgCode)) {
			stateCode = 1;
		} else if ("0104030".equals(msgCode)) {
			stateCode = 3;
		} else if ("0104020".equals(msgCode)) {
			stateCode = 4;
		} else if ("0104040".equals(msgCode) || "0104060".equals(msgCode)
				|| "0104050".equals(msgCode)) {
			stateCode = 6;
		}
		return stateCode;
	}

	/**
	 * 根据消息类型获取消息内容
	 */
	private Serializable parseMsgContent(int biztype, MsgBean msg) {
		// Null comes back for empty content, for biztypes with no case, and for malformed JSON,
		// which is logged. Biztypes 2 and 20 share parseReferralInfo, 5 uses parseLeaveMessage and
		// 26 uses parsePatientInfo.
		try {
			String bizId = msg.getBizId();
			String msgDesc = msg.getMsgDesc();
			String content = msg.getMsgContent();
			if (TextUtils.isEmpty(content)) {
				return null;
			}
			JSONObject jEntity = new JSONObject(content);
			Serializable serUserMsgBean = null;
			switch (biztype) {
			case 1:
				ReferralMessage bean1 = new ReferralMessage();
				bean1.setAvatar(JsonUtils.getString(jEntity, "avatar"));
				bean1.setDoctorId(JsonUtils.getString(jEntity, "doctorId"));
				bean1.setDoctorName(JsonUtils.getString(jEntity, "doctorName"));
				bean1.setPatientId(JsonUtils.getString(jEntity, "patientId"));
				bean1.setPatientName(JsonUtils.getString(jEntity, "patientName"));
				serUserMsgBean = bean1;
				break;
			case 2:
			case 20:
				serUserMsgBean = parseReferralInfo(jEntity, biztype);
				break;
			case 4:
				MzBean bean2 = new MzBean();
				// The MzBean carries the current userId so that its saveOrUpdate in
				// saveWithRelatedContent matches on the userId=? condition.
				bean2.setUserId(userId);
				bean2.setMzId(JsonUtils.getString(jEntity, "id"));
				bean2.setPatientId(JsonUtils.getString(jEntity, "patientId"));
				bean2.setPatientName(JsonUtils.getString(jEntity, "patientName"));
				bean2.setAddress(JsonUtils.getString(jEntity, "address"));
				bean2.setApplyTime(JsonUtils.getString(jEntity, "applyTime"));
				bean2.setBookType(JsonUtils.getInt(jEntity, "bookType"));
				bean2.setFaceTime(JsonUtils.getString(jEntity, "faceTime"));
				bean2.setIsHour(JsonUtils.getString(jEntity, "isHour"));
				bean2.setRemark(JsonUtils.getString(jEntity, "remark"));
				bean2.setFriendName(JsonUtils.getString(jEntity, "friendName"));
				bean2.setTel(JsonUtils.getString(jEntity, "tel"));
				bean2.setRefuse(JsonUtils.getString(jEntity, "refuse"));
				bean2.setReason(JsonUtils.getString(jEntity, "reason"));
				bean2.setOrgId(JsonUtils.getString(jEntity, "orgId"));
				bean2.setSelectOrgId(JsonUtils.getString(jEntity, "selectOrgId"));
				bean2.setPcard(JsonUtils.getString(jEntity, "pcard"));
				// Only a known code overwrites the state, and only state 3 copies msgDesc into the
				// result; for example code "0104030" gives state 3 with result equal to msgDesc.
				int state = toStateCode(msg.getMsgCode());
				if (state > 0) {
					bean2.setState(state);
				}
				if (state == 3) {
					bean2.setResult(msgDesc);
				}
				bean2.setMsgDesc(msgDesc);
				// Handle time and message id come from the stored row, not from the JSON content.
				bean2.setHandleTime(msg.getCreateTime());
				bean2.setMsgId(msg.getMsgId());
				serUserMsgBean = bean2;
				break;
			case 5:
				serUserMsgBean = parseLeaveMessage(jEntity);
				break;
			case 7:
				ServiceApplyInfo bean7 = new ServiceApplyInfo();
				bean7.setPatientId(JsonUtils.getString(jEntity, "patientId"));
				bean7.setPatientName(JsonUtils.getString(jEntity, "patientName"));
				bean7.setPatientAvatar(JsonUtils.getString(jEntity, "patientAvatar"));
				bean7.setPackageId(JsonUtils
						.getString(jEntity, "packageId"));
				bean7.setOrderId(JsonUtils.getString(jEntity, "orderId"));
				bean7.setBizDescription(JsonUtils.getString(jEntity, "bizDescription"));
				bean7.setContent(JsonUtils.getString(jEntity, "content"));
				bean7.setMsgDesc(msg.getMsgDesc());
				bean7.setApplyTime(JsonUtils.getString(jEntity, "applyTime"));
				bean7.setType(JsonUtils.getString(jEntity, "type"));
				serUserMsgBean = bean7;
				break;
			case 21:
				SpecialService bean21 = new SpecialService();
				bean21.setPatientId(JsonUtils.getString(jEntity, "patientId"));
				bean21.setPatientName(JsonUtils.getString(jEntity, "patientName"));
				bean21.setPatientAvatar(JsonUtils
						.getString(jEntity, "avatar"));
				bean21.setOrgId(JsonUtils.getString(jEntity, "orgId"));
				bean21.setOrgLogo(JsonUtils.getString(jEntity, "orgLogo"));
				bean21.setOrgShortName(JsonUtils.getString(jEntity, "orgShortName"));
				bean21.setServiceId(JsonUtils
						.getString(jEntity, "serviceId"));
				serUserMsgBean = bean21;
				break;
			case 22:
				AppointmentInfo bean22 = new AppointmentInfo();
				bean22.setId(JsonUtils.getString(jEntity, "id"));
				bean22.setOrgId(JsonUtils.getString(jEntity, "orgId"));
				bean22.setPatientId(JsonUtils.getString(jEntity, "patientId"));
				bean22.setPatientName(JsonUtils.getString(jEntity, "patientName"));
				bean22.setDoctorId(JsonUtils.getString(jEntity, "doctorId"));
				// The doctor name is read from the JSON key "docName", not "doctorName".
				bean22.setDoctorName(JsonUtils.getString(jEntity, "docName"));
				bean22.setPatientAvatar(JsonUtils.getString(jEntity, "patientAvatar"));
				bean22.setPlace(JsonUtils.getString(jEntity, "place"));
				bean22.setPrice(JsonUtils.getString(jEntity, "price"));
				bean22.setAppointNum(JsonUtils.getString(jEntity, "appointNum"));
				bean22.setClinicName(JsonUtils.getString(jEntity, "clinicName"));
				bean22.setReplyContent(JsonUtils.getString(jEntity, "replyContent"));
				bean22.setTimeLimit(JsonUtils.getString(jEntity, "timeLimit"));
				bean22.setTreatDate(JsonUtils.getString(jEntity, "treatDate"));
				bean22.setFaceTime(JsonUtils.getString(jEntity, "faceTime"));
				bean22.setPatientCard(JsonUtils.getString(jEntity, "patientCard"));
				serUserMsgBean = bean22;
				break;
			case 25:
				serUserMsgBean = parseNotice(jEntity);
				break;
			case 26:
				serUserMsgBean = parsePatientInfo(jEntity, bizId, msg.getMsgCode());
				break;
			default:
				break;
			}
			return serUserMsgBean;
		} catch (JSONException e) {
			Logger.e(e);
		}
		return null;
	}

	/**
	 * ids holds the where-clause first and its bound values after it; LitePal's saveOrUpdate
	 * updates the rows that match or inserts a new one when none do. Apart from biztype 5, each
	 * save also pushes createTime and msgDesc into the home row, with the message's isNew flag
	 * passed as readcount.
	 */
	private void saveMessageWithIds(MsgBean msg, List<String> ids) {
		msg.saveOrUpdate(ids.toArray(new String[ids.size()]));
		if (msg.getMsgBiztype() != 5) {
			MessageInfo info = new MessageInfo();
			info.setMsgBiztype(String.valueOf(msg.getMsgBiztype()));
			info.setCreateTime(msg.getCreateTime());
			info.setMsgDesc(msg.getMsgDesc());
			updateHomeMessage(info, msg.isNew());
		}
	}

	//使用msgId或bizId来唯一确定一条消息，如果bizId不为空，使用bizId,否者使用msgId
	private void saveOrUpdateByBizOrMsgId(MsgBean msg) {
		List<String> paramList = new ArrayList<>();
		// An empty bizId falls back to msgId. updateMessage matches on the same key.
		boolean isUseBizId = !TextUtils.isEmpty(msg.getBizId());
		// Example: bizId "" and msgId "m1" give "userId=? and msgBiztype=? and msgId=?" bound to
		// userId, the biztype and "m1".
		paramList.add("userId=? and msgBiztype=? and " + (isUseBizId ? "bizId" : "msgId") + "=?");
		paramList.add(userId);
		paramList.add(String.valueOf(msg.getMsgBiztype()));
		paramList.add(isUseBizId ? msg.getBizId() : msg.getMsgId());
		saveMessageWithIds(msg, paramList);
	}

	//使用createBy来唯一确定一条消息
	private void saveOrUpdateByCreateBy(MsgBean msg, String createBy) {
		// Keying on createBy keeps one row per creator and biztype, so a newer message from the
		// same patient overwrites the older row. An empty createBy argument falls back to the
		// message's own createBy.
		List<String> paramList = new ArrayList<>();
		paramList.add("userId=? and msgBiztype=? and createBy=?");
		paramList.add(userId);
		paramList.add(String.valueOf(msg.getMsgBiztype()));
		paramList.add(TextUtils.isEmpty(createBy) ? msg.getCreateBy() : createBy);
		saveMessageWithIds(msg, paramList);
	}

	public void deleteByBiztype(int biztype) {
		// Removes only the current user's rows of this biztype; the home-message row is left as it
		// is.
		LitePal.deleteAll(MsgBean.class, "userId=? and msgBiztype=?", userId, String.valueOf(biztype));
	}

	/** 初始化 */
	public void init(Context c) {
		// The context is used for every content-resolver call in updateReadCount and
		// updateHomeMessage.
		context = c;
		userPrefs = UserConfig.getInstance();
		userId = userPrefs.getUserValue("userId");
	}

	public void refreshUserId() {
		// Needs userPrefs from init; call it after the stored user changes so later queries bind
		// the new id.
		userId = userPrefs.getUserValue("userId");
	}
	/**
	 * Used for biztype 26: patient fields come from the JSON, while refId and msgCode come from
	 * the stored row.
	 */
	public ReferralBooking parsePatientInfo(JSONObject json, String bizId, String msgCode) {
		ReferralBooking bean = new ReferralBooking();
		bean.setPatientName(JsonUtils.getString(json, "patientName"));
		bean.setPatientId(JsonUtils.getString(json, "patientId"));
		bean.setPatientAvatar(JsonUtils.getString(json, "avatar"));
		bean.setRefId(bizId);
		bean.setMsgCode(msgCode);
		return bean;
	}

	/**
	 * Also used by parseMsgContent for biztype 5. lyId falls back from "bizId" to "id", leaveTime
	 * from "leaveTime" to "applyTime", and expire is true only when "isExpire" equals "1".
	 */
	public LyBean parseLeaveMessage(JSONObject json) {
		LyBean bean = new LyBean();
		bean.setUserId(userId);
		bean.setPatientId(JsonUtils.getString(json, "patientId"));
		bean.setPatientName(JsonUtils.getString(json, "patientName"));
		bean.setAvatar(JsonUtils.getString(json, "avatar"));
		bean.setContent(JsonUtils.getString(json, "content"));
		bean.setReplyContent(JsonUtils.getString(json, "replyContent"));
		bean.setReplyTime(JsonUtils.getString(json, "replyTime"));
		bean.setLeavePicture(JsonUtils.getString(json, "leavePicture"));
		bean.setThumbnailPicture(JsonUtils.getString(json, "thumbnailPicture"));

		String lyId = JsonUtils.getString(json, "bizId");
		if (TextUtils.isEmpty(lyId)) {
			lyId = JsonUtils.getString(json, "id");
		}
		bean.setLyId(lyId);
		String leaveTime = JsonUtils.getString(json, "leaveTime");
		if (TextUtils.isEmpty(leaveTime)) {
			leaveTime = JsonUtils.getString(json, "applyTime");
		}
		bean.setLeaveTime(leaveTime);
		bean.setExpire(JsonUtils.getString(json, "isExpire")
				.equals("1"));
		return bean;
	}

	/**
	 * Biztypes 2 and 20 read id, avatar and refuse from different keys, and only 2 sets the
	 * dis-patient flag; any other biztype leaves those fields unset.
	 */
	public PatientApplyInfo parseReferralInfo(JSONObject jsonObject, int biztype) {
		PatientApplyInfo bean = new PatientApplyInfo();
		switch (biztype) {
		case 2:
			bean.setId(JsonUtils.getString(jsonObject, "bizId"));
			bean.setPatientAvatar(JsonUtils.getString(jsonObject, "avatar"));
			bean.setRefuse(JsonUtils.getString(jsonObject, "messRefuse"));
			bean.setDisPatient(JsonUtils.getString(jsonObject, "isDisPatient"));
			break;
		case 20:
			bean.setId(JsonUtils.getString(jsonObject, "healthRecordId"));
			bean.setPatientAvatar(JsonUtils.getString(jsonObject, "patientAvatar"));
			bean.setRefuse(JsonUtils.getString(jsonObject, "refuse"));
			break;
		default:
			break;
		}
		bean.setPatientId(JsonUtils.getString(jsonObject, "patientId"));
		bean.setPatientName(JsonUtils.getString(jsonObject, "patientName"));
		bean.setImid(JsonUtils.getString(jsonObject, "IMID"));
		bean.setOrgId(JsonUtils.getString(jsonObject, "orgId"));
		bean.setOrgShortName(JsonUtils.getString(jsonObject, "orgShortName"));
		bean.setApplyTime(JsonUtils.getString(jsonObject, "applyTime"));
		return bean;
	}

	public Notice parseNotice(JSONObject jsonObject) {
		Notice bean = new Notice();
		bean.setNoticeName(JsonUtils.getString(jsonObject, "noticeName"));
		bean.setOrgId(JsonUtils.getString(jsonObject, "orgId"));
		bean.setNoticeId(JsonUtils.getString(jsonObject, "noticeId"));
		bean.setOrgLogo(JsonUtils.getString(jsonObject, "orgLogo"));
		bean.setTitle(JsonUtils.getString(jsonObject, "title"));
		String isDetail = JsonUtils
				.getString(jsonObject, "isDetail");
		// Any isDetail value other than "0", including a missing one, counts as having detail.
		bean.setDetail("0".equals(isDetail) ? false : true);
		return bean;
	}

	/**
	 * Returns the user's rows of one biztype, newest first, with parsed content attached. notIn
	 * chooses whether rows with code "0000000" are excluded or are the only ones returned; limit
	 * and offset apply only when above 0. Example: (2, true, null, 0, 0) returns every biztype 2
	 * row whose code is not "0000000".
	 */
	public List<MsgBean> queryMessages(int biztype, boolean notIn, String orgId, int limit, int offset) {
		List<String> paramList = new ArrayList<>();
		// The clause gains " and orgId=? " only when orgId is given, so the bound values number
		// three or four and must stay in step with it.
		paramList.add("userId=? and msgBiztype=? and msgCode " + (notIn ? "not" : "") + " in (?) " + (TextUtils.isEmpty(orgId) ? "" : " and orgId=? "));
		paramList.add(userId);
		paramList.add(String.valueOf(biztype));
		paramList.add("0000000");
		if (!TextUtils.isEmpty(orgId)) {
			paramList.add(orgId);
		}
		FluentQuery fluentQuery = LitePal.where(paramList.toArray(new String[paramList.size()]))
				.order("createTime desc");
		if (limit > 0) {
			fluentQuery.limit(limit);
		}
		if (offset > 0){
			fluentQuery.offset(offset);
		}
		List<MsgBean> msgs = fluentQuery.find(MsgBean.class);
		for (MsgBean msgBean : msgs) {
			msgBean.setMsgContentObj(parseMsgContent(biztype, msgBean));
		}
		return msgs;
	}

	/**
	 * Returns the first match or null; unlike the query methods, it does not attach a parsed
	 * content object.
	 */
	public MsgBean findByBizId(int biztype, String bizId) {
		MsgBean msgBean = LitePal
				.where("userId=? and msgBiztype=? and bizId=?", userId, String.valueOf(biztype), bizId)
				.findFirst(MsgBean.class);
		return msgBean;
	}

	/**
	 * Returns every row of the biztype for this user, newest first, each with its parsed content
	 * object.
	 */
	public List<MsgBean> queryByBiztype(int biztype) {
		List<MsgBean> msgs = LitePal
				.where("userId=? and msgBiztype=?", userId, String.valueOf(biztype))
				.order("createTime desc").find(MsgBean.class);
		for (MsgBean msgBean : msgs) {
			msgBean.setMsgContentObj(parseMsgContent(biztype, msgBean));
		}
		return msgs;
	}

	/**
	 * limit and offset are always applied here, with no check for 0 as in queryMessages.
	 */
	public List<MsgBean> queryByBiztypePage(int biztype, int limit, int offset) {
		List<MsgBean> msgs = LitePal
				.where("userId=? and msgBiztype=?", userId, String.valueOf(biztype))
				.order("createTime desc").limit(limit).offset(offset).find(MsgBean.class);
		for (MsgBean msgBean : msgs) {
			msgBean.setMsgContentObj(parseMsgContent(biztype, msgBean));
		}
		return msgs;
	}

	/**
	 * Builds a biztype 5 row keyed by patientId as createBy. Patient fields and times are also
	 * written into msgContent, so parseLeaveMessage can read them back from the stored row.
	 */
	public void saveLeaveMessage(JSONObject jsonObject) {
		MsgBean msg = new MsgBean();
		msg.setMsgBiztype(5);
		msg.setUserId(userId);
		String avatar = JsonUtils.getString(jsonObject, "avatar");
		msg.setAvatar(avatar);
		msg.updateMsgContent("avatar", avatar);
		String patientId = JsonUtils.getString(jsonObject, "patientId");
		msg.setCreateBy(patientId);
		msg.updateMsgContent("patientId", patientId);
		String patientName = JsonUtils.getString(jsonObject, "patientName");
		msg.setCreateName(patientName);
		msg.updateMsgContent("patientName", patientName);
		String content = JsonUtils.getString(jsonObject, "content");
		msg.setMsgDesc(content);
		String replyTime = JsonUtils.getString(jsonObject, "replyTime");
		String leaveTime = JsonUtils.getString(jsonObject, "leaveTime");
		msg.updateMsgContent("replyTime", replyTime);
		msg.updateMsgContent("leaveTime", leaveTime);
		// Example: replyTime "" and leaveTime "t1" give createTime "t1"; any non-empty replyTime
		// wins.
		String createTime = TextUtils.isEmpty(replyTime) ? leaveTime : replyTime;
		msg.setCreateTime(createTime);

		// Looks up the existing row by the same key that saveOrUpdateByCreateBy uses, so a re-save
		// keeps that row's read state.
		MsgBean oldMsg = LitePal.where("userId=? and msgBiztype=? and createBy=?", userId, String.valueOf(msg.getMsgBiztype()), msg.getCreateBy()).findFirst(MsgBean.class);
		if (oldMsg != null) {
			msg.setNew(oldMsg.isNew());
		}
		saveWithRelatedContent(msg);
	}

	/**
	 * Turns one message JSON into a saved MsgBean and returns it, or returns null when the message
	 * is dropped: biztype 7 with one of three codes, and biztypes 9 and 10. A missing msgBiztype
	 * becomes -1 and goes down the default path.
	 */
	public MsgBean saveMessageFromContent(JSONObject json, boolean isNew) {
		MsgBean info = new MsgBean();
		info.setBizId(JsonUtils.getString(json, "bizId"));
		info.setUserId(userId);
		info.setMsgId(JsonUtils.getString(json, "msgId"));
		info.setCreateBy(JsonUtils.getString(json, "createBy"));
		info.setCreateName(JsonUtils.getString(json, "createName"));
		info.setCreateTime(JsonUtils.getString(json, "createTime"));
		String msgDesc = JsonUtils.getString(json, "msgDesc");
		info.setMsgDesc(msgDesc);
		String msgContent = JsonUtils.getString(json, "msgContent");
		info.setMsgContent(msgContent);
		// orgId is taken from the nested content so that queryMessages can filter on it.
		if (!TextUtils.isEmpty(msgContent)) {
			try {
				JSONObject jContent = new JSONObject(msgContent);
				info.setOrgId(JsonUtils.getString(jContent, "orgId"));
			} catch (JSONException e) {
				Logger.e(e);
			}
		}
		info.setMsgTitle(JsonUtils.getString(json, "msgTitle"));
		String msgCode = JsonUtils.getString(json, "msgCode");
		int biztype = JsonUtils.getIntOrDefault(json, "msgBiztype", -1);
		switch (biztype){
			// For biztypes 2 and 20 some codes are rewritten to "0000000", the code queryMessages
			// filters on, or to "0000006", which also forces isNew to true.
			case 2:
				if ("0105010".equals(msgCode)) {
					msgCode = "0000000";
				} else if ("0105050".equals(msgCode)) {
					msgCode = "0000006";
					isNew = true;
				}
				break;
			case 7:
				if ("0101050".equals(msgCode) || "0101060".equals(msgCode) || "0101070".equals(msgCode)) {
					return null;
				}
				// The description is written into the content JSON under "content", where
				// parseMsgContent case 7 reads it.
				info.updateMsgContent("content", msgDesc);
				break;
			case 20:
				if ("0120010".equals(msgCode)) {
					msgCode = "0000000";
				} else if ("0120020".equals(msgCode)) {
					msgCode = "0000006";
					isNew = true;
				}
				break;
			case 4:
			case 5://以消息内容中的患者信息作为创建者
				// Biztypes 4 and 5 take createBy and createName from the patient in the content,
				// so saveOrUpdateByCreateBy keys these rows by patient.
				if (!TextUtils.isEmpty(msgContent)) {
					try {
						JSONObject jContent = new JSONObject(msgContent);
						String patientId = JsonUtils.getString(jContent, "patientId");
						if (!TextUtils.isEmpty(patientId)) {
							info.setCreateBy(patientId);
						}
						String patientName = JsonUtils.getString(jContent, "patientName");
						if (!TextUtils.isEmpty(patientName)) {
							info.setCreateName(patientName);
						}
					} catch (JSONException e) {
						Logger.e(e);
					}
				}
				break;
			case 9:
			case 10:
				return null;
			case 11:
				// Messages of biztype 11 are stored under biztype 8.
				biztype = 8;
				break;
			default:
				break;
		}
		info.setMsgCode(msgCode);
		info.setMsgBiztype(biztype);
		info.setMsgIsoperat(JsonUtils.getString(json, "msgIsoperat"));
		info.setSendTo(JsonUtils.getString(json, "sendTo"));
		info.setAvatar(JsonUtils.getString(json, "avatar"));
		info.setNew(isNew);
		saveWithRelatedContent(info);
		return info;
	}

	//根据消息不同的业务类型保存相关的内容
	public void saveWithRelatedContent(MsgBean msg) {
		// Biztype 4 stores its MzBean keyed by mzId, using the attached object or parsing one;
		// biztype 5 always parses its LyBean and stores it keyed by lyId. Both then save the
		// message row keyed by the patient id, or by the message's createBy when no patient id was
		// found. Every other biztype is keyed by bizId or msgId.
		int mBiztype = msg.getMsgBiztype();
		// LitePal skips fields that hold their default value on update, so setToDefault is what
		// makes isNew=false reach an existing row.
		if (!msg.isNew()) {
			msg.setToDefault("isNew");
		}
		switch (mBiztype) {
			case 4:
				// For biztype 4, any object already attached must be an MzBean, or this cast
				// throws.
				MzBean parserMz = (MzBean) msg.getMsgContentObj();
				if (parserMz == null) {
					parserMz = (MzBean) parseMsgContent(mBiztype, msg);
				}
				String patientId = "";
				if (parserMz != null && !TextUtils.isEmpty(parserMz.getMzId())) {
					parserMz.saveOrUpdate("userId=? and mzId=?", userId, parserMz.getMzId());
					patientId = parserMz.getPatientId();
				}
				saveOrUpdateByCreateBy(msg, patientId);
				break;
			case 5:
				LyBean parserLy = (LyBean) parseMsgContent(mBiztype, msg);
				patientId = "";
				if (parserLy != null && !TextUtils.isEmpty(parserLy.getLyId())) {
					parserLy.saveOrUpdate("userId=? and lyId=?", userId, parserLy.getLyId());
					patientId = parserLy.getPatientId();
				}
				saveOrUpdateByCreateBy(msg, patientId);
				break;
			default:
				saveOrUpdateByBizOrMsgId(msg);
				break;
		}
	}

	/**
	 * The key must match the one used when saving: createBy for 4 and 5, bizId (or msgId when
	 * bizId is empty) for the others.
	 * Returns the number of rows updated.
	 */
	public int updateMessage(MsgBean msg) {
		int mBiztype = msg.getMsgBiztype();
		if (!msg.isNew()) {
			msg.setToDefault("isNew");
		}
		if (mBiztype == 4 || mBiztype == 5) {
			return msg.updateAll("userId=? and msgBiztype=? and createBy=?", userId, String.valueOf(msg.getMsgBiztype()), msg.getCreateBy());
		} else {
			boolean isUseBizId = !TextUtils.isEmpty(msg.getBizId());
			return msg.updateAll("userId=? and msgBiztype=? and " + (isUseBizId ? "bizId" : "msgId") + "=?", userId, String.valueOf(msg.getMsgBiztype()), isUseBizId ? msg.getBizId() : msg.getMsgId());
		}
	}

	/**
	 * Clears the new flag on every row of the biztype except those with code "0000000", optionally
	 * within one orgId, issuing one update per row.
	 */
	public void markReadByBiztype(int biztype, String orgId) {
		List<MsgBean> msgs = queryMessages(biztype, true, orgId, 0, 0);
		for (MsgBean msg : msgs) {
			msg.setNew(false);
			updateMessage(msg);
		}
	}

	/**
	 * Changes readcount only when a home row for this biztype already exists; otherwise it does
	 * nothing.
	 */
	public void updateReadCount(int msgBizType, boolean readcount) {
		ContentValues values = new ContentValues();
		Cursor cur = context.getContentResolver().query(DBProvider.HOME_MESSAGE_URI,
				null, " msg_biz_type =?",
				new String[] { "" + msgBizType }, null);
		if (cur != null && cur.moveToFirst()) {
			values.put("readcount", readcount);
			context.getContentResolver().update(DBProvider.HOME_MESSAGE_URI, values,
					" msg_biz_type =?", new String[] { "" + msgBizType });
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Keeps one home row per biztype and ignores an empty biztype. The time comes from createTime,
	 * or the current time when that cannot be parsed.
	 */
	public void updateHomeMessage(MessageInfo msgInfo, boolean readcount) {
		if (TextUtils.isEmpty(msgInfo.getMsgBiztype())) {
			return;
		}
		ContentValues values = new ContentValues();
		Cursor cur = context.getContentResolver().query(DBProvider.HOME_MESSAGE_URI,
				new String[] { "date" }, " msg_biz_type =?",
				new String[] { msgInfo.getMsgBiztype() }, null);
		long time = DateUtils.parseCompactOrDefault(msgInfo.getCreateTime(), System.currentTimeMillis());
		values.put("date", time);
		if (!TextUtils.isEmpty(msgInfo.getMsgId())) {
			values.put("msg_id", msgInfo.getMsgId());
		}
		if (!TextUtils.isEmpty(msgInfo.getMsgDesc())) {
			values.put("msg_desc", msgInfo.getMsgDesc());
		}
		values.put("msg_biz_type", msgInfo.getMsgBiztype());
		// msgBiztype must parse as an int here, since it selects the row title from user
		// preferences.
		values.put("msg_title", userPrefs.getMessageTitle(Integer.parseInt(msgInfo.getMsgBiztype())));
		if (cur != null && cur.moveToFirst()) {
			values.put("readcount", readcount);
			String oldTimeStr = cur.getString(cur.getColumnIndex("date"));
			// An existing row is replaced only by a time that is not older; for example stored 200
			// with incoming 150 leaves the row unchanged. A missing stored time counts as 0.
			long oldTime = TextUtils.isEmpty(oldTimeStr) ? 0L : Long.parseLong(oldTimeStr);
			Logger.d("MsgUtil", "zw updateHomeMessage oldTime="+oldTime+"time="+time);
			if (time > 0 && time >= oldTime) {
				context.getContentResolver().update(DBProvider.HOME_MESSAGE_URI, values,
						" msg_biz_type =?", new String[] { msgInfo.getMsgBiztype() });
			}
		} else {
			// A new home row always starts with readcount 1, whatever readcount argument was
			// given.
			values.put("readcount", 1);
			context.getContentResolver().insert(DBProvider.HOME_MESSAGE_URI, values);
		}
		if (cur != null) {
			cur.close();
		}
	}
	/**
	 * Same as saveMessage with isNew set to true.
	 */
	public void saveAndMarkRead(MsgBean msg, String time, String msgCode, String msgDesc) {
		saveMessage(msg, time, msgCode, msgDesc, true);
	}
	/**
	 * The code is overwritten only when non-empty, while desc and time are always set. With isNew
	 * true the bean's new flag is cleared before saving; with false it is left as it was.
	 */
	public void saveMessage(MsgBean msgBean, String time, String msgCode, String msgDesc, boolean isNew) {
		if (!TextUtils.isEmpty(msgCode)) {
			msgBean.setMsgCode(msgCode);
		}
		msgBean.setMsgDesc(msgDesc);
		msgBean.setCreateTime(time);
		if (isNew) {
			msgBean.setNew(false);
		}
		saveWithRelatedContent(msgBean);
	}

}
