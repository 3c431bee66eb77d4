/*
 * One simultaneous ring target read from a simRingLocation element: its address and whether
 * answering needs confirmation.
 */
package com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "simRingLocation", strict = false)
public class SimRingLocation {


    @Element(name = "address", required = false)
    private String address;

    /**
     * Kept as text, not a boolean; an absent element leaves it null, and unknown elements are
     * ignored because the root is not strict.
     */
    @Element(name = "answerConfirmationRequired", required = false)
    private String answerConfirmationRequired;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAnswerConfirmationRequired() {
        return answerConfirmationRequired;
    }

    public void setAnswerConfirmationRequired(String answerConfirmationRequired) {
        this.answerConfirmationRequired = answerConfirmationRequired;
    }


}
