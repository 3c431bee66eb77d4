/*
 * Maps one version element to its versionNumber text, kept as a string and null when absent; other
 * children are ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworksversion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "version", strict = false)
public class Version {

    @Element(name = "versionNumber", required = false)
    private String versionNumber;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    @Override
    public String toString() {
        return "Version{" +
                "versionNumber='" + versionNumber + '\'' +
                '}';
    }
}
