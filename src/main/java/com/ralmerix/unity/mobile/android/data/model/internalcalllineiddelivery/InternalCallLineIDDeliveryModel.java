/*
 * Simple XML reads only the active element of an InternalCallingLineIDDelivery document, as text;
 * a missing element means null.
 */
package com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InternalCallingLineIDDelivery", strict = false)
public class InternalCallLineIDDeliveryModel {

    @Element(name = "active", required = false)
    private String active;

    public String getActive() {
        return active;
    }
}
