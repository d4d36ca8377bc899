/*
 * Serializable holder for one dictionary entry with five string fields. Only view and value have
 * getters, so code using it can read the shown text and the value but can only write id, type and
 * isValid.
 */
package com.zenvator.doctor.model;

import java.io.Serializable;

/**
 * An entry of a server dictionary (e.g. a bank): shown text and value.
 */
public class DictionaryItem implements Serializable {
    private String id;
    private String type;
    private String view;
    private String value;
    /**
     * A string, not a boolean; compare its text, and expect null when it was never set.
     */
    private String isValid;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }
}
