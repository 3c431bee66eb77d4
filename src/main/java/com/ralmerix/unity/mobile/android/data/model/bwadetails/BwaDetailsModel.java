/*
 * Simple XML mapping of a settings record: a phone number, a description and four flag-like
 * values, all optional and all kept as the raw element text. With strict set to false, extra
 * elements are ignored, and any missing one leaves its field null.
 */
package com.ralmerix.unity.mobile.android.data.model.bwadetails;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BwaDetailsModel {

    @Element(name = "phoneNumber", required = false)
    private String phoneNumber;

    @Element(name = "description", required = false)
    private String description;

    /**
     * The flag-like values are strings, not booleans, so whatever text the element holds is kept;
     * callers compare the text themselves and must allow for null.
     */
    @Element(name = "active", required = false)
    private String active;

    @Element(name = "answerConfirmationRequired", required = false)
    private String answerConfirmationRequired;

    @Element(name = "broadworksCallControl", required = false)
    private String broadworksCallControl;

    @Element(name = "useDiversionInhibitor", required = false)
    private String useDiversionInhibitor;

    /**
     * No-argument constructor needed by the framework, which then fills the fields directly by
     * reflection rather than through the setters.
     */
    public BwaDetailsModel() {
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getAnswerConfirmationRequired() {
        return answerConfirmationRequired;
    }

    public void setAnswerConfirmationRequired(String answerConfirmationRequired) {
        this.answerConfirmationRequired = answerConfirmationRequired;
    }

    public String getBroadworksCallControl() {
        return broadworksCallControl;
    }

    public void setBroadworksCallControl(String broadworksCallControl) {
        this.broadworksCallControl = broadworksCallControl;
    }

    public String getUseDiversionInhibitor() {
        return useDiversionInhibitor;
    }

    public void setUseDiversionInhibitor(String useDiversionInhibitor) {
        this.useDiversionInhibitor = useDiversionInhibitor;
    }

    /**
     * Debug text covering all six fields, each quoted, with absent ones printed as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "BwaDetailsModel{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", description='" + description + '\'' +
                ", active='" + active + '\'' +
                ", answerConfirmationRequired='" + answerConfirmationRequired + '\'' +
                ", broadworksCallControl='" + broadworksCallControl + '\'' +
                ", useDiversionInhibitor='" + useDiversionInhibitor + '\'' +
                '}';
    }
}
