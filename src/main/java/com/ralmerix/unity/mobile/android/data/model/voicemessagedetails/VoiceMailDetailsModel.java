/*
 * Root object for a single voicemail's details response parsed by Simple XML, pairing the media
 * content with the same MessageInfo type the list response uses. Both elements are optional, so
 * either getter can return null.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemessagedetails;

import com.ralmerix.unity.mobile.android.data.model.voicemaillist.MessageInfo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class VoiceMailDetailsModel {

    @Element(required = false)
    private MessageMediaContent messageMediaContent;
    /**
     * Reuses MessageInfo, so caller details get the same CallingPartyInfo cleanup of address and
     * userId.
     */
    @Element(required = false)
    private MessageInfo messageInfo;

    public MessageMediaContent getMessageMediaContent() {
        return messageMediaContent;
    }

    public void setMessageMediaContent(MessageMediaContent messageMediaContent) {
        this.messageMediaContent = messageMediaContent;
    }

    public MessageInfo getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString methods.
        return "VoiceMailDetailsModel{" +
                "messageMediaContent=" + messageMediaContent +
                ", messageInfo=" + messageInfo +
                '}';
    }
}
