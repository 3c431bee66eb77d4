/*
 * Simple XML binding for one unavailableCodeDetail element, reading code and description as
 * optional text that is null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.getunavailablecodes;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "unavailableCodeDetail", strict = false)
public class UnavailableCodeDetail {

    @Element(name = "code", required = false)
    private String code;

    @Element(name = "description", required = false)
    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
