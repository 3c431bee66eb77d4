/*
 * Root object for a voicemail list response parsed by Simple XML; non-strict mode skips unknown
 * elements, and messageInfoList stays null when its element is missing, so callers must check it.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemaillist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VoiceMailListModel {

    @Element(required = false)
    private MessageInfoList messageInfoList;

    public MessageInfoList getMessageInfoList() {
        return messageInfoList;
    }

    public void setMessageInfoList(MessageInfoList messageInfoList) {
        this.messageInfoList = messageInfoList;
    }

    @Override
    public String toString() {
        return "VoiceMailListModel{" +
                "messageInfoList=" + messageInfoList +
                '}';
    }
}
