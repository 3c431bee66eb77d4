/*
 * Wrapper level of the login answer that holds only its result element.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "loginResponse", strict = false)
public class LoginResponse {

    /**
     * Null when the result element is absent; nothing here supplies a default, unlike
     * Result.getUserInfo.
     */
    @Element(name = "result", required = false)
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "result=" + result +
                '}';
    }
}
