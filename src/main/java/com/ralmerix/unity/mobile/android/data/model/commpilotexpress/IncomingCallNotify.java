/*
 * Maps the incoming call notification setting: whether to send an e-mail and to which address,
 * both read as optional text, with unmapped elements ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * CommPilot Express e-mail notification: <incomingCallNotify><sendEmail>..</sendEmail><emailAddress>..</emailAddress></incomingCallNotify>
 */
@Root(name = "incomingCallNotify", strict = false)
public class IncomingCallNotify {

    /**
     * Text of the flag, not a boolean, so callers compare strings; null when the element is
     * missing.
     */
    @Element(name = "sendEmail", required = false)
    private String sendEmail;

    /**
     * Nothing here checks the address format or ties it to the flag; either can be set without the
     * other.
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
        return "IncomingCallNotify{" +
                "sendEmail='" + sendEmail + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
