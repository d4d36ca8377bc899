/*
 * Wraps a relation type code with a people count and picks an icon by finding the code's position
 * in RELATION_TYPE and reading ICON_RES at that position.
 */
package com.zenvator.doctor.model;

import com.zenvator.doctor.gyt.R;

import java.io.Serializable;

public class RelationType implements Serializable {
    private static final long serialVersionUID = 5240755990778265381L;
    public static final String[] RELATION_TYPE = {"5", "11", "12"};
    /**
     * Parallel to RELATION_TYPE; both arrays must keep the same length and order, since getIconVip
     * indexes this one with a position found in the other.
     */
    private static final int[] ICON_RES = {R.drawable.icon_vip4, R.drawable.icon_vip5, R.drawable.icon_msg_my_patient};
    private String relationType = "";
    private int peopleCount = 0;
    private int index = 0;

    /**
     * Only the constructor sets index, e.g. "12" gives index 2 and the third icon; setRelationType
     * later changes the code but leaves index and icon as they were.
     */
    public RelationType(String pType) {
        relationType = pType;
        // an unknown type keeps index 0
        for (int i = 0; i < RELATION_TYPE.length; i++) {
            if (RELATION_TYPE[i].equals(pType)) {
                index = i;
                break;
            }
        }
    }

    public int getIconVip() {
        return ICON_RES[index];
    }

    public int getIndex() {
        return index;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }
}
