/*
 * Downloads an organization's notices and, besides returning them, stores each one locally as a
 * message of biztype 25. For every object in "noticeList", onSuccess2 builds a MsgBean, lets
 * MessageManager parse the notice and copies its fields into the message content. It then saves
 * the message and calls updateHomeMessage once for that notice. Every exception, not only JSON
 * errors, is caught and ends in dispatchFailure with code 2001.
 */
package com.zenvator.doctor.gradetreat;

import android.content.Context;

import app.http.request.ApiRequest;
import app.util.JsonUtils;
import app.util.Logger;
import com.zenvator.doctor.bean.db.MsgBean;
import com.zenvator.doctor.message3.MessageManager;
import com.zenvator.doctor.model.MessageInfo;
import com.zenvator.doctor.model.Notice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表
 */

public class OrgNoticeListRequest extends ApiRequest<List<MsgBean>> {
    public OrgNoticeListRequest(Context context) {
        super(context, "ip_port", "api-web/", "doctor/notice/orgNoticeList");
    }

    /**
     * Besides the organization id, the query always carries type "3".
     */
    public void addOrgId(String orgId) {
        putString("orgId", orgId);
        putString("type", "3");
    }

    @Override
    protected void onSuccess2(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        try {
            List<MsgBean> mList = new ArrayList<>();
            JSONObject response = new JSONObject(resultMsg);
            // An empty JSON object skips parsing and gives an empty, successful list.
            if (response.length() > 0) {
                JSONArray noticeArray = JsonUtils.getArray(response, "noticeList");
                if (noticeArray != null) {
                    int mCount = noticeArray.length();
                    MessageManager msgManager = MessageManager.getInstance();
                    for (int i = 0; i < mCount; i++) {
                        JSONObject noticeObject = JsonUtils.getObject(noticeArray, i);
                        if (noticeObject != null) {
                            MsgBean msgBean = new MsgBean();
                            // Each message is tagged with the current user's id, read from the app
                            // config.
                            msgBean.setUserId(getAppConfig().getUserValue("userId"));
                            msgBean.setMsgBiztype(25);
                            msgBean.setCreateTime(JsonUtils.getString(noticeObject, "createTime"));

                            // A null Notice here would throw on the next line; that error is
                            // caught below and turns the whole response into a failure, after
                            // earlier notices have already been saved.
                            Notice notice = msgManager.parseNotice(noticeObject);
                            msgBean.setMsgDesc(notice.getNoticeName());
                            msgBean.setBizId(notice.getNoticeId());
                            msgBean.updateMsgContent("noticeName",notice.getNoticeName());
                            msgBean.updateMsgContent("orgId",notice.getOrgId());
                            msgBean.updateMsgContent("noticeId",notice.getNoticeId());
                            msgBean.updateMsgContent("orgLogo",notice.getOrgLogo());
                            msgBean.updateMsgContent("title",notice.getTitle());
                            // 组织机构通知相关数据
                            msgBean.setMsgContentObj(notice);
                            // The message is saved before the home entry is updated and before it
                            // is added to the result. A failure partway through the loop therefore
                            // leaves earlier notices stored but returns none of them.
                            msgManager.saveWithRelatedContent(msgBean);
                            MessageInfo messageInfo = new MessageInfo();
                            // The home entry repeats biztype 25 as a string and reuses the saved
                            // message's time and description.
                            messageInfo.setMsgBiztype(String.valueOf(25));
                            messageInfo.setCreateTime(msgBean.getCreateTime());
                            messageInfo.setMsgDesc(msgBean.getMsgDesc());
                            msgManager.updateHomeMessage(messageInfo, false);
                            mList.add(msgBean);
                        }

                    }
                }
            }

            dispatchSuccess(requestAction, resultRemark, mList);
        } catch (Exception e) {
            Logger.error(e);
            dispatchFailure(requestAction, "", 2001);
        }
    }

    @Override
    protected void onFailure(String tokenId, String resultMsg, String requestAction, String resultRemark) {
        // Forwards the fourth argument as the failure message.
        dispatchFailure(requestAction, resultRemark, 2001);
    }
}
