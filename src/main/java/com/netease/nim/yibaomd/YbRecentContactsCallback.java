package com.netease.nim.yibaomd;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * What the recent-contact list asks its screen for each row.
 */
public interface YbRecentContactsCallback {

    /** The consult badge of a row: none, ongoing, or completed. */
    enum YbConsultStatus {
        Hide, Continue, Complete
    }

    YbConsultStatus getConsultStatus(RecentContact recent);

    /** True when the row's patient was dispatched to this doctor. */
    boolean isDisPatient(RecentContact recent);

    /** The digest of a custom message, or null for the plain text. */
    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);

    /** The digest of a tip message, or null for the plain text. */
    String getDigestOfTipMsg(RecentContact recent);

    /** A name shown instead of the contact's own, or null. */
    String getOtpName(RecentContact recent);

    /** The short name of the organisation the session came from ("" for none). */
    String getOrgFrom(RecentContact recent);
}
