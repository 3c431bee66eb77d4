/*
 * Holds the branding settings read from the branding element of the reduced branding reply, as
 * parsed by Simple XML. Every value is kept as raw text: nothing is converted to a number or
 * boolean, and since all elements and attributes are optional, any one missing from the reply
 * leaves its field null. Because the root is not strict, unknown elements and attributes in the
 * reply are skipped rather than failing the read. toString prints all ten mapped values.
 */
package com.ralmerix.unity.mobile.android.data.model.reducedbranding;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(strict = false)
public class BrandingResponse {

    public String getMobileMessagingServerHost() {
        return mobileMessagingServerHost;
    }

    public void setMobileMessagingServerHost(String mobileMessagingServerHost) {
        this.mobileMessagingServerHost = mobileMessagingServerHost;
    }

    @Element(required = false)
    @Text
    private String mobileMessagingServerHost;

    /**
     * Read from an XML attribute named exactly Success on the element, not from a child element;
     * the capitalised field name mirrors it, and the value stays the string the server sent, so
     * callers must compare text themselves.
     */
    @Attribute(name = "Success", required = false)
    private String Success;

    /**
     * Like Success, an attribute of the element kept as unparsed text; null means the reply
     * carried no such attribute, which is distinct from any value it did carry.
     */
    @Attribute(name = "UserFound", required = false)
    private String UserFound;
    @Element(required = false)
    @Text
    private String xsiApplicationId;

    @Element(required = false)
    @Text
    private String xsiSecurityProtocol;
    /**
     * Held as text, not an int, so a missing or non-numeric port does not fail the parse; any
     * conversion is left to the reader.
     */
    @Element(required = false)
    @Text
    private String messagingServerPort;

    @Element(required = false)
    @Text
    private String messagingServerHost;

    @Element(required = false)
    @Text
    private String reportingUrl;
    @Element(required = false)
    @Text
    private String instantMessageDomain;

    @Element(required = false)
    @Text
    private String xsiEventsApplicationId;


    public String getInstantMessageDomain() {
        return instantMessageDomain;
    }

    public void setInstantMessageDomain(String instantMessageDomain) {
        this.instantMessageDomain = instantMessageDomain;
    }

    public String getReportingUrl() {
        return reportingUrl;
    }

    public void setReportingUrl(String reportingUrl) {
        this.reportingUrl = reportingUrl;
    }


    public String getSuccess() {
        return Success;
    }

    public void setSuccess(String success) {
        Success = success;
    }

    public String getUserFound() {
        return UserFound;
    }

    public void setUserFound(String userFound) {
        UserFound = userFound;
    }


    public String getXsiEventsApplicationId() {
        return xsiEventsApplicationId;
    }

    public void setXsiEventsApplicationId(String xsiEventsApplicationId) {
        this.xsiEventsApplicationId = xsiEventsApplicationId;
    }

    public String getXsiApplicationId() {
        return xsiApplicationId;
    }

    public void setXsiApplicationId(String xsiApplicationId) {
        this.xsiApplicationId = xsiApplicationId;
    }

    public String getXsiSecurityProtocol() {
        return xsiSecurityProtocol;
    }

    public void setXsiSecurityProtocol(String xsiSecurityProtocol) {
        this.xsiSecurityProtocol = xsiSecurityProtocol;
    }

    @Override
    public String toString() {
        return "BrandingResponse{" +
                "Success='" + Success + '\'' +
                ", UserFound='" + UserFound + '\'' +
                ", xsiEventsApplicationId='" + xsiEventsApplicationId + '\'' +
                ", xsiApplicationId='" + xsiApplicationId + '\'' +
                ", xsiSecurityProtocol='" + xsiSecurityProtocol + '\'' +
                ", reportingUrl='" + reportingUrl + '\'' +
                ", instantMessageDomain='" + instantMessageDomain + '\'' +
                ", messagingServerHost='" + messagingServerHost + '\'' +
                ", mobileMessagingServerHost='" + mobileMessagingServerHost + '\'' +
                ", messagingServerPort='" + messagingServerPort + '\'' +
                '}';
    }


}
