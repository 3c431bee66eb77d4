/*
 * Maps the userInfo element of the login result: session lifetime, user name, full name, e-mail
 * and organization id, all optional text. A fresh instance, such as the one Result.getUserInfo
 * creates when the element is missing, has every field null.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "userInfo", strict = false)
public class UserInfo {

    /**
     * A count of seconds kept as text; a caller computing an expiry must parse it and handle null
     * or non-numeric values, for example "3600" parses to 3600, which puts the expiry one hour
     * after login.
     */
    @Element(name = "sessionSecondsValid", required = false)
    private String sessionSecondsValid;

    /**
     * userName and userFullName are separate elements; neither is built from the other.
     */
    @Element(name = "userName", required = false)
    private String userName;

    @Element(name = "userFullName", required = false)
    private String userFullName;

    @Element(name = "userEmail", required = false)
    private String userEmail;

    @Element(name = "organizationId", required = false)
    private String organizationId;

    public String getSessionSecondsValid() {
        return sessionSecondsValid;
    }

    public void setSessionSecondsValid(String sessionSecondsValid) {
        this.sessionSecondsValid = sessionSecondsValid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Prints every field, with null ones shown as the word null.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "sessionSecondsValid='" + sessionSecondsValid + '\'' +
                ", userName='" + userName + '\'' +
                ", userFullName='" + userFullName + '\'' +
                ", userEmail='" + userEmail + '\'' +
                ", organizationId='" + organizationId + '\'' +
                '}';
    }
}
