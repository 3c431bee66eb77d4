/*
 * List item carrying one ImMessages record; getType always returns TYPE_GENERAL, so code that
 * switches on ViewItem types can tell it apart from TYPE_DATE items.
 */
package com.ralmerix.unity.mobile.android.data.model.getmessages;

import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;

public class GeneralItem extends ViewItem {

    private ImMessages imMessages;

    public ImMessages getImMessages() {
        return imMessages;
    }

    public void setImMessages(ImMessages imMessages) {
        this.imMessages = imMessages;
    }

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }
}
