/*
 * Maps the incoming-call redirection setting: an action and the number to transfer to, both
 * optional strings, with any other child element skipped.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * CommPilot Express redirection: <incomingCalls><action>..</action><transferPhoneNumber>..</transferPhoneNumber></incomingCalls>
 */
@Root(name = "incomingCalls", strict = false)
public class IncomingCalls {

    /**
     * The action stays raw text; this class does not limit it to a set of values, so callers
     * decide which strings they accept.
     */
    @Element(name = "action", required = false)
    private String action;

    /**
     * Read independently of action, so it may be present, null or empty whatever the action says.
     */
    @Element(name = "transferPhoneNumber", required = false)
    private String transferPhoneNumber;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTransferPhoneNumber() {
        return transferPhoneNumber;
    }

    public void setTransferPhoneNumber(String transferPhoneNumber) {
        this.transferPhoneNumber = transferPhoneNumber;
    }

    @Override
    public String toString() {
        return "IncomingCalls{" +
                "action='" + action + '\'' +
                ", transferPhoneNumber='" + transferPhoneNumber + '\'' +
                '}';
    }
}
