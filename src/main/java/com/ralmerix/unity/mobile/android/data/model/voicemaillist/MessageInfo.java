/*
 * Carries one voicemail entry's metadata, bound from XML by Simple in non-strict mode, so unknown
 * elements are skipped and any absent element leaves its field null; caller details nest as a
 * CallingPartyInfo.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemaillist;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class MessageInfo {
    /**
     * duration and time stay raw strings; no parsing happens here.
     */
    @Element(required = false)
    private String duration;
    @Element(required = false)
    private String messageId;
    @Element(required = false)
    private CallingPartyInfo callingPartyInfo;
    @Element(required = false)
    private String time;
    /**
     * Declared as Object while setRead accepts only a String, so callers reading it must check its
     * runtime type.
     */
    @Element(required = false)
    private Object read;

    public Object getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public CallingPartyInfo getCallingPartyInfo() {
        return callingPartyInfo;
    }

    public void setCallingPartyInfo(CallingPartyInfo callingPartyInfo) {
        this.callingPartyInfo = callingPartyInfo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Embeds callingPartyInfo through its own toString, which prints its raw, uncleaned
        // fields.
        return "MessageInfo{" +
                "duration='" + duration + '\'' +
                ", messageId='" + messageId + '\'' +
                ", callingPartyInfo=" + callingPartyInfo +
                ", time='" + time + '\'' +
                ", read=" + read +
                '}';
    }
}
