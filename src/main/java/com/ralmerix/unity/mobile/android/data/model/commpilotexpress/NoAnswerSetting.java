/*
 * Same shape as IncomingCalls but bound to the no-answer setting element: an action string and a
 * transfer number, each optional.
 */
package com.ralmerix.unity.mobile.android.data.model.commpilotexpress;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * CommPilot Express redirection: <noAnswerSetting><action>..</action><transferPhoneNumber>..</transferPhoneNumber></noAnswerSetting>
 */
@Root(name = "noAnswerSetting", strict = false)
public class NoAnswerSetting {

    /**
     * Raw action text with no validation; a missing element leaves null, so callers must handle
     * null before comparing it.
     */
    @Element(name = "action", required = false)
    private String action;

    /**
     * Nothing links this number to the action; callers decide when it applies and must accept null
     * or empty text.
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
        return "NoAnswerSetting{" +
                "action='" + action + '\'' +
                ", transferPhoneNumber='" + transferPhoneNumber + '\'' +
                '}';
    }
}
