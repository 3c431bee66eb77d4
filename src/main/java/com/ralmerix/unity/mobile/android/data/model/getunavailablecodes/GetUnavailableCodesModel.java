/*
 * Maps an agent unavailable-codes XML response: two settings kept as text and a nested
 * UnavailableCodes element holding the list of code entries. Element names default to field names,
 * strict false skips unknown elements, and every element is optional, so any field may be null
 * after parsing.
 */
package com.ralmerix.unity.mobile.android.data.model.getunavailablecodes;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetUnavailableCodesModel {

    @Element(required = false)
    private String enableAgentUnavailableCodes;

    @Element(required = false)
    private String forceUseOfAgentUnavailableCodes;

    /**
     * Null when the response has no unavailableCodes element; callers must check this before
     * reading its entry list.
     */
    @Element(required = false)
    private UnavailableCodes unavailableCodes;

    public String getEnableAgentUnavailableCodes() {
        return enableAgentUnavailableCodes;
    }

    public void setEnableAgentUnavailableCodes(String enableAgentUnavailableCodes) {
        this.enableAgentUnavailableCodes = enableAgentUnavailableCodes;
    }

    public String getForceUseOfAgentUnavailableCodes() {
        return forceUseOfAgentUnavailableCodes;
    }

    public void setForceUseOfAgentUnavailableCodes(String forceUseOfAgentUnavailableCodes) {
        this.forceUseOfAgentUnavailableCodes = forceUseOfAgentUnavailableCodes;
    }

    public UnavailableCodes getUnavailableCodes() {
        return unavailableCodes;
    }

    public void setUnavailableCodes(UnavailableCodes unavailableCodes) {
        this.unavailableCodes = unavailableCodes;
    }

    /**
     * Delegates the nested codes to UnavailableCodes.toString, which prints its list; a missing
     * element prints as null.
     */
    @Override
    public String toString() {
        return "GetUnavailableCodesModel{" +
                "enableAgentUnavailableCodes='" + enableAgentUnavailableCodes + '\'' +
                ", forceUseOfAgentUnavailableCodes='" + forceUseOfAgentUnavailableCodes + '\'' +
                ", unavailableCodes=" + unavailableCodes +
                '}';
    }
}
