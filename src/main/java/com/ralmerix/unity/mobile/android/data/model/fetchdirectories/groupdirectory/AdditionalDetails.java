/*
 * Simple XML binding for an additionalDetails element with five optional text children. Non-strict
 * parsing ignores any other children, each absent one reads back as null, and with no setters the
 * values come only from the parser.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "additionalDetails", strict = false)
public class AdditionalDetails {

    @Element(name = "mobile", required = false)
    private String mobile;

    /**
     * The element is named emailAddress, while the Room entities name their column email.
     */
    @Element(name = "emailAddress", required = false)
    private String emailAddress;

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "location", required = false)
    private String location;

    @Element(name = "department", required = false)
    private String department;

    public String getMobile() {
        return mobile;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getDepartment() {
        return department;
    }
}
