/*
 * Maps the voice mail notification setting, the counterpart of IncomingCallNotify: an e-mail flag
 * and the target address, both optional text.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * CommPilot Express e-mail notification: <voiceMailNotify><sendEmail>..</sendEmail><emailAddress>..</emailAddress></voiceMailNotify>
 */
@Root(name = "voiceMailNotify", strict = false)
public class VoiceMailNotify {

    /**
     * Kept as text rather than a boolean; a missing element leaves null, so string comparisons
     * must allow for it.
     */
    @Element(name = "sendEmail", required = false)
    private String sendEmail;

    /**
     * Read as given, with no format check and no dependency on sendEmail.
     */
    @Element(name = "emailAddress", required = false)
    private String emailAddress;

    public String getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Override
    public String toString() {
        return "VoiceMailNotify{" +
                "sendEmail='" + sendEmail + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
