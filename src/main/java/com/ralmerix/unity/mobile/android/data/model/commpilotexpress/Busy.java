/*
 * Holds the busy state's settings: a nested voiceMailNotify object and an incomingCalls value kept
 * as plain text. Both children are optional and become null when absent, and the strict root
 * rejects unknown children.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Busy")
public class Busy {

    @Element(name = "voiceMailNotify",required = false)
    private VoiceMailNotify voiceMailNotify;

    /**
     * Read as text, unlike the IncomingCalls object under AvailableOutOfOffice.
     */
    @Element(name = "incomingCalls",required = false)
    private String incomingCalls;

    public VoiceMailNotify getVoiceMailNotify() {
        return voiceMailNotify;
    }

    public void setVoiceMailNotify(VoiceMailNotify voiceMailNotify) {
        this.voiceMailNotify = voiceMailNotify;
    }

    public String getIncomingCalls() {
        return incomingCalls;
    }

    public void setIncomingCalls(String incomingCalls) {
        this.incomingCalls = incomingCalls;
    }

    @Override
    public String toString() {
        return "Busy{" +
                "voiceMailNotify=" + voiceMailNotify +
                ", incomingCalls='" + incomingCalls + '\'' +
                '}';
    }
}
