/*
 * Binds a serviceProvider element with Simple XML, keeping the optional isEnterprise attribute and
 * the element's text as raw strings, so callers parse the flag themselves and get null when either
 * is absent.
 */
package com.ralmerix.unity.mobile.android.data.model.profile;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

// <serviceProvider isEnterprise="true">serviceProviderId</serviceProvider>
@Root(name = "serviceProvider", strict = false)
public class ServiceProvider {

    @Attribute(name = "isEnterprise", required = false)
    private String isEnterprise;

    @Text(required = false)
    private String serviceProvider;

    public String getIsEnterprise() {
        return isEnterprise;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }
}
