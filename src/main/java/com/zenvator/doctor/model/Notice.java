/*
 * Adapts an organization notice to the MessageCard base. getMsgAvatar returns the organization
 * logo and getMsgTitle returns the notice title. isContentClickable follows the isDetail flag, and
 * getDefaultAvatar returns the yb_default_org drawable id. Setting orgLogo, title or the detail
 * flag therefore changes what these overrides return.
 */
package com.zenvator.doctor.model;

import com.zenvator.doctor.gyt.R;
import com.zenvator.widget.MessageCard;

import java.io.Serializable;

/**
 * Message Notice
 */

public class Notice extends MessageCard implements Serializable{

    private static final long serialVersionUID = -3417130937246127126L;

    private String noticeId;// notice ID
    private String orgLogo;// organization LOGO
    private String noticeName;// notice name
    private String title;// notice title
    private String orgId;// organization ID
    /**
     * Defaults to false, so isContentClickable returns false until setDetail(true) is called.
     */
    private boolean isDetail;

    /**
     * Returns the same field as getOrgLogo, just as getMsgTitle returns the same field as
     * getTitle.
     */
    @Override
    public String getMsgAvatar() {
        return orgLogo;
    }

    @Override
    public String getMsgTitle() {
        return title;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getNoticeName() {
        return noticeName;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgLogo() {
        return orgLogo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isContentClickable() {
        return isDetail;
    }

    public boolean isDetail() {
        return isDetail;
    }

    public void setDetail(boolean detail) {
        isDetail = detail;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setNoticeName(String noticeName) {
        this.noticeName = noticeName;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns a drawable resource id, not an image; the value is fixed and does not depend on any
     * field.
     */
    @Override
    public int getDefaultAvatar() {
        return R.drawable.yb_default_org;
    }
}
