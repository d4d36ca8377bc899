package com.zenvator.widget;

import java.io.Serializable;

/**
 * A card shown for a message in the message lists: avatar, title and an optional detail link.
 */
public abstract class MessageCard implements Serializable {

    public abstract String getMsgAvatar();

    public abstract String getMsgTitle();

    /** The drawable shown while the avatar loads or when it is missing. */
    public abstract int getDefaultAvatar();

    /** Whether the card opens a detail page; its "view" link shows only then. */
    public boolean isContentClickable() {
        return true;
    }

    /** The text of the "view" link; 0 keeps the layout's own text. */
    public int getViewRes() {
        return 0;
    }

    /** The card's description; null shows the message's own description. */
    public String getContentDesc() {
        return null;
    }
}
