/*
 * Holds one message's id, business type, description and creation time as strings, in a mutable
 * serializable bean with only getters and setters and no checks on any value.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * Message pushes information entity
 */

public class MessageInfo implements Serializable {

    /**
     * Pins the serialized class version; changing it stops earlier serialized MessageInfo data
     * from being read back.
     */
    private static final long serialVersionUID = 3125553544535593472L;

    private String msgId;// message id
    private String msgBiztype;
    private String msgDesc;// message description
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public String getMsgBiztype() {
        return msgBiztype;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMsgBiztype(String msgBiztype) {
        this.msgBiztype = msgBiztype;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
