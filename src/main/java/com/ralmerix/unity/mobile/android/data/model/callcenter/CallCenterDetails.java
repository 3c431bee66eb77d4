/*
 * Holds one call-center entry read from XML by the Simple XML framework. It has four optional
 * child elements, each kept as the raw String text, plain getters and setters, and a toString that
 * prints all four values.
 */
package com.ralmerix.unity.mobile.android.data.model.callcenter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict set to false, child elements this class does not declare are skipped rather than
 * failing the read.
 */
@Root(strict  = false)
public class CallCenterDetails {

    /**
     * Each element is optional, so a missing one leaves its field null; values such as available
     * stay as text and are not parsed into booleans here.
     */
    @Element(required = false)
    private String extension;

    @Element(required = false)
    private String serviceUserId;

    @Element(required = false)
    private String available;

    @Element(required = false)
    private String isLogOffAllowed;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getServiceUserId() {
        return serviceUserId;
    }

    public void setServiceUserId(String serviceUserId) {
        this.serviceUserId = serviceUserId;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getIsLogOffAllowed() {
        return isLogOffAllowed;
    }

    public void setIsLogOffAllowed(String isLogOffAllowed) {
        this.isLogOffAllowed = isLogOffAllowed;
    }

    @Override
    public String toString() {
        return "CallCenterDetails{" +
                "extension='" + extension + '\'' +
                ", serviceUserId='" + serviceUserId + '\'' +
                ", available='" + available + '\'' +
                ", isLogOffAllowed='" + isLogOffAllowed + '\'' +
                '}';
    }
}
