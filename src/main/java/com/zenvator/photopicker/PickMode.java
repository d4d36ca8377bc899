/*
 * Lists picking modes, each carrying an int code that toString returns as text, e.g. MULTI gives
 * "1".
 */
package com.zenvator.photopicker;

public enum PickMode {

    SINGLE(0),

    MULTI(1),

    AVATAR(2),

    UCROP(3);

    PickMode(int model) {
        this.model = model;
    }

    private int model;

    @Override
    public String toString() {
        return String.valueOf(model);
    }
}
