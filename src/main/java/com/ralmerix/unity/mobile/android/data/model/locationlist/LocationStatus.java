/*
 * Plain bean with name, number and a boolean active flag that carries no XML or Room annotations;
 * active defaults to false, and the text of Location.active needs converting before it is set.
 */
package com.ralmerix.unity.mobile.android.data.model.locationlist;

public class LocationStatus {

    private String name;
    private String number;
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
