/*
 * Serializable holder pairing a title id and name with an integer type.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

public class TitleInfo implements Serializable {
    private static final long serialVersionUID = 7647507218080452401L;

    private String titleId;
    private String titleName;
    /**
     * Primitive int, so an instance whose type was never set reports 0.
     */
    private int type;

    public String getTitleId() {
        return titleId;
    }

    public String getTitleName() {
        return titleName;
    }

    public int getType() {
        return type;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setType(int type) {
        this.type = type;
    }

}
