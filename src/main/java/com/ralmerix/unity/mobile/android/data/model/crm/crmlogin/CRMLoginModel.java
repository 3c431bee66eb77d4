/*
 * Root of the login answer: it skips the envelope and binds the loginResponse element under Body
 * to LoginResponse.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * Salesforce partner API answer to "login": Envelope/Body/loginResponse/result
 */
@Root(name = "Envelope", strict = false)
public class CRMLoginModel {

    /**
     * Optional, so an envelope without it parses and leaves this null; check it before calling
     * getResult.
     */
    @Path("Body")
    @Element(name = "loginResponse", required = false)
    private LoginResponse loginResponse;

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    @Override
    public String toString() {
        return "CRMLoginModel{" +
                "loginResponse=" + loginResponse +
                '}';
    }
}
