/*
 * Holds the nine string fields of a business card and writes each under a key equal to its field
 * name into the data object that CustomAttachment wraps with the card type. CustomAttachParser
 * reads the same keys back with optString, so a key renamed here must be renamed there too.
 */
package com.netease.nim.common.session.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A business card; utype "1" is a doctor's card.
 */
public class CardAttachment extends CustomAttachment {

    private final String uid;
    private final String utype;
    private final String name;
    private final String title;
    private final String troom;
    private final String hospital;
    private final String goodAt;
    private final String avator;
    private final String orgId;

    public CardAttachment(String uid, String utype, String name, String title, String troom, String hospital,
                          String goodAt, String avator, String orgId) {
        // Tags the attachment with TYPE_CARD, which is the number the parser switches on to route
        // this JSON back to this class.
        super(TYPE_CARD);
        this.uid = uid;
        this.utype = utype;
        this.name = name;
        this.title = title;
        this.troom = troom;
        this.hospital = hospital;
        this.goodAt = goodAt;
        this.avator = avator;
        this.orgId = orgId;
    }

    public String getUid() {
        return uid;
    }

    public String getUtype() {
        return utype;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTroom() {
        return troom;
    }

    public String getHospital() {
        return hospital;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getAvator() {
        return avator;
    }

    public String getOrgId() {
        return orgId;
    }

    @Override
    protected JSONObject packData() throws JSONException {
        // Every field is put even when null; org.json drops the key for a null value, and the
        // parser's optString then yields an empty string on the way back.
        return new JSONObject().put("uid", uid).put("utype", utype).put("name", name).put("title", title)
                .put("troom", troom).put("hospital", hospital).put("goodAt", goodAt).put("avator", avator)
                .put("orgId", orgId);
    }
}
