/*
 * Simple XML reads only the active element of an ExternalCallingLineIDDelivery document, as raw
 * text; other elements are skipped, and a missing one leaves null.
 */
package com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ExternalCallingLineIDDelivery", strict = false)
public class ExternalCallLineIDDeliveryModel {

    @Element(name = "active", required = false)
    private String active;

    public String getActive() {
        return active;
    }
}
