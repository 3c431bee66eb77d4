/*
 * Holds the optional limitInfo element of a CRM limit-info header for Simple XML. Because strict
 * is false, any other child element is ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class LimitInfoHeader {

    public LimitInfo getLimitInfo() {
        return limitInfo;
    }

    public void setLimitInfo(LimitInfo limitInfo) {
        this.limitInfo = limitInfo;
    }

    @Override
    public String toString() {
        return "LimitInfoHeader{" +
                "limitInfo=" + limitInfo +
                '}';
    }

    /**
     * Left null when the limitInfo element is missing.
     */
    @Element(required = false, name = "limitInfo")
    private LimitInfo limitInfo;
}
