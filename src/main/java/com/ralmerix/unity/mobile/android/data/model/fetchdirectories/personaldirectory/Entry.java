/*
 * Simple XML binding for one entry element of a personal phone list, reading optional name and
 * number texts that stay null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.personaldirectory;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "entry", strict = false)
public class Entry {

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
