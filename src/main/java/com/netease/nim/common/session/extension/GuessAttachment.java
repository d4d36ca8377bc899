/*
 * Carries one rock-paper-scissors throw, which goes on the wire as the enum constant's ordinal.
 */
package com.netease.nim.common.session.extension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rock-paper-scissors throw.
 */
public class GuessAttachment extends CustomAttachment {

    public enum Guess {
        Shitou("石头"), Jiandao("剪刀"), Bu("布");

        private final String desc;

        Guess(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    private final Guess value;

    public GuessAttachment(Guess value) {
        super(TYPE_GUESS);
        this.value = value;
    }

    public Guess getValue() {
        return value;
    }

    @Override
    protected JSONObject packData() throws JSONException {
        // The ordinal ties the wire format to the constant order, so reordering the constants
        // changes what earlier messages decode to in CustomAttachParser.
        return new JSONObject().put("value", value.ordinal());
    }
}
