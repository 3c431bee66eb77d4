/*
 * Simple XML binding for a profile details element: optional first and last name, group id, number
 * and a nested serviceProvider element, each null when absent and set only by the parser.
 */
package com.ralmerix.unity.mobile.android.data.model.profile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "details", strict = false)
public class Details {

    @Element(name = "firstName", required = false)
    private String firstName;

    @Element(name = "lastName", required = false)
    private String lastName;

    @Element(name = "groupId", required = false)
    private String groupId;

    /**
     * serviceProvider is bound as a whole child object, so callers reading through it must handle
     * null.
     */
    @Element(name = "serviceProvider", required = false)
    private ServiceProvider serviceProvider;

    @Element(name = "number", required = false)
    private String number;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGroupId() {
        return groupId;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public String getNumber() {
        return number;
    }
}
