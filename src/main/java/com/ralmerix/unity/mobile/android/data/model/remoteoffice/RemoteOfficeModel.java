/*
 * Holds the remote office setting, whether it is on and the number to use, both as optional text
 * read by Simple XML.
 */
package com.ralmerix.unity.mobile.android.data.model.remoteoffice;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root element is named CfnaModel, not after this class, and the root is strict by default, so
 * an unexpected child element makes the read throw.
 */
@Root(name = "CfnaModel")
public class RemoteOfficeModel {

    @Element(name = "active", required = false)
    private String active;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getRemoteOfficeNumber() {
        return remoteOfficeNumber;
    }

    public void setRemoteOfficeNumber(String remoteOfficeNumber) {
        this.remoteOfficeNumber = remoteOfficeNumber;
    }

    @Element(name = "remoteOfficeNumber", required = false)
    private String remoteOfficeNumber;

    @Override
    public String toString() {
        return "RemoteOfficeModel{" +
                "active='" + active + '\'' +
                ", remoteOfficeNumber='" + remoteOfficeNumber + '\'' +
                '}';
    }


}
