/*
 * Binds a messageMediaContent element with Simple XML, exposing its optional content child as a
 * string, null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemessagedetails;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "messageMediaContent", strict = false)
public class MessageMediaContent {

    @Element(name = "content", required = false)
    private String content;

    public String getContent() {
        return content;
    }
}
