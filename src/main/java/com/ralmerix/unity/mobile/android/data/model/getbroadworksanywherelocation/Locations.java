/*
 * Simple XML binding that collects inline location elements into a list.
 */
package com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "locations", strict = false)
public class Locations {

    @ElementList(entry = "location", inline = true, required = false)
    private List<Location> locationList;

    public List<Location> getLocationList() {
        // Creates an empty list on first read when the response had no location elements, so
        // callers can iterate without a null check.
        if (locationList == null) {
            locationList = new ArrayList<>();
        }
        return locationList;
    }
}
