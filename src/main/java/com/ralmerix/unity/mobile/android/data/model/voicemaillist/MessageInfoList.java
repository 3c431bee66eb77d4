/*
 * Binds a messageInfoList element whose messageInfo children sit inline, directly under it,
 * collected into a list that is left null when none appear.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemaillist;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "messageInfoList", strict = false)
public class MessageInfoList {

    @ElementList(entry = "messageInfo", inline = true, required = false)
    private List<MessageInfo> messageInfo;

    public List<MessageInfo> getMessageInfo() {
        return messageInfo;
    }
}
