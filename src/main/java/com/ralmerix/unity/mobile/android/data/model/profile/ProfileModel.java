/*
 * Binds a Profile XML element with Simple XML; an absent details child leaves getDetails() null,
 * and unknown content is ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.profile;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Profile", strict = false)
public class ProfileModel {

    @Element(name = "details", required = false)
    private Details details;

    public Details getDetails() {
        return details;
    }
}
