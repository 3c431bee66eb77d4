/*
 * Simple XML binding for a BroadWorksAnywhere document, reading the click-to-dial alert setting as
 * text and the nested locations element.
 */
package com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "BroadWorksAnywhere", strict = false)
public class GetBroadWorksAnyWhereLocationModel {

    @Element(name = "alertAllLocationsForClickToDialCalls", required = false)
    private String alertAllLocationsForClickToDialCalls;

    /**
     * locations is null when the element is absent; only its inner list gets a default, in
     * Locations.getLocationList.
     */
    @Element(name = "locations", required = false)
    private Locations locations;

    public String getAlertAllLocationsForClickToDialCalls() {
        return alertAllLocationsForClickToDialCalls;
    }

    public Locations getLocations() {
        return locations;
    }
}
