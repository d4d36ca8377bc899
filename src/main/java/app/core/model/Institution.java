package app.core.model;

import java.io.Serializable;

/**
 * The institution (country/region code) a user logs in under.
 */
public class Institution implements Serializable {
    private String code;
    private String name;
    private String sort;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The initial letter the country list groups it under. */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /** Mainland China, whose numbers are 11-digit mobiles. */
    public boolean isChina() {
        return "+86".equals(code);
    }
}
