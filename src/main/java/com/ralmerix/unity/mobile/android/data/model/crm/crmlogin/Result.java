/*
 * Carries the login result fields read from the result element as optional text, with userInfo
 * nested as its own mapped class and defaulted on read.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * loginResponse/result: session id, the server URL to use for later calls, and the user info.
 */
@Root(name = "result", strict = false)
public class Result {

    /**
     * Kept as given; nothing here derives a host or path from it.
     */
    @Element(name = "serverUrl", required = false)
    private String serverUrl;

    @Element(name = "sessionId", required = false)
    private String sessionId;

    @Element(name = "userId", required = false)
    private String userId;

    /**
     * Text of the flag, not a boolean; compare the string and allow for null.
     */
    @Element(name = "passwordExpired", required = false)
    private String passwordExpired;

    @Element(name = "userInfo", required = false)
    private UserInfo userInfo;

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPasswordExpired() {
        return passwordExpired;
    }

    public void setPasswordExpired(String passwordExpired) {
        this.passwordExpired = passwordExpired;
    }

    /**
     * Creates and stores an empty UserInfo when none was parsed, so chained calls such as
     * getUserInfo().getUserName() do not throw on a missing element and simply return null.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * sessionId is left out of the printed text. userInfo is read from the field, not through the
     * getter, so it prints as null when it is unset instead of creating one.
     */
    @Override
    public String toString() {
        return "Result{" +
                "serverUrl='" + serverUrl + '\'' +
                ", userId='" + userId + '\'' +
                ", passwordExpired='" + passwordExpired + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }
}
