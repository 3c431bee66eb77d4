/*
 * Gathers the repeated call-center entries of a response into one list of CallCenterDetails.
 */
package com.ralmerix.unity.mobile.android.data.model.callcenter;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CallCenterList {
    /**
     * Inline means the entries sit directly under the parent element with no wrapping tag of their
     * own; required=false lets the field stay null when no entry appears.
     */
    @ElementList(inline = true, required = false,empty = false)
    private List<CallCenterDetails> callCenterDetails;

    public List<CallCenterDetails> getCallCenterDetails() {
        return callCenterDetails;
    }

    public void setCallCenterDetails(List<CallCenterDetails> callCenterDetails) {
        this.callCenterDetails = callCenterDetails;
    }

    @Override
    public String toString() {
        return "CallCenterList{" +
                "callCenterDetails=" + callCenterDetails +
                '}';
    }
}
