/*
 * Personal simultaneous ring settings: whether the feature is active, the incomingCalls setting,
 * and the list of ring locations, each parsed into a SimRingLocation. The root must be named
 * SrpModel and, being strict by default, rejects child elements it does not map.
 */
package com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "SrpModel")
public class SrpModel {


    public List<SimRingLocation> getSimRingLocation() {
        return simRingLocation;
    }

    public void setSimRingLocation(List<SimRingLocation> simRingLocation) {
        this.simRingLocation = simRingLocation;
    }

    /**
     * Entries sit directly inside a simRingLocations wrapper; when that wrapper is missing the
     * list stays null rather than empty, so check for null before iterating.
     */
    @ElementList(entry = "simRingLocation", inline = true, required = false)
    @Path("simRingLocations")
    private List<SimRingLocation> simRingLocation;

    @Element(name = "incomingCalls", required = false)
    private String incomingCalls;

    public String getIncomingCalls() {
        return incomingCalls;
    }

    public void setIncomingCalls(String incomingCalls) {
        this.incomingCalls = incomingCalls;
    }

    @Element(name = "active", required = false)
    private String active;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }


    @Override
    public String toString() {
        return "SrpModel{" +
                ", incomingCalls='" + incomingCalls + '\'' +
                ", simRingLocation=" + simRingLocation +
                ", active='" + active + '\'' +
                '}';
    }
}
