/*
 * Holds the unavailable state's settings as two optional text values, voiceMailGreeting and
 * incomingCalls, stored as read with no validation. Absent elements leave their fields null, and
 * unknown ones fail the read under the strict root.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Unavailable")
public class Unavailable {

    @Element(name = "voiceMailGreeting",required = false)
    private String voiceMailGreeting;

    @Element(name = "incomingCalls",required = false)
    private String incomingCalls;

    public String getIncomingCalls() {
        return incomingCalls;
    }

    public void setIncomingCalls(String incomingCalls) {
        this.incomingCalls = incomingCalls;
    }

    public String getVoiceMailGreeting() {
        return voiceMailGreeting;
    }

    public void setVoiceMailGreeting(String voiceMailGreeting) {
        this.voiceMailGreeting = voiceMailGreeting;
    }

    /**
     * Lists incomingCalls before voiceMailGreeting, the reverse of the field order.
     */
    @Override
    public String toString() {
        return "Unavailable{" +
                "incomingCalls='" + incomingCalls + '\'' +
                ", voiceMailGreeting='" + voiceMailGreeting + '\'' +
                '}';
    }
}
