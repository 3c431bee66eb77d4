/*
 * Simple XML binding for one commonPhoneEntry element with optional name and number texts; missing
 * children read back as null, and unknown children are ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupcommondirectory;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "commonPhoneEntry", strict = false)
public class CommonPhoneEntry {

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "number", required = false)
    private String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
