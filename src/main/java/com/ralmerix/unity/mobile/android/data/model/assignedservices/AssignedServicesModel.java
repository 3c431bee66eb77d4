/*
 * Simple XML mapping of a document whose root carries an optional xmlns attribute and directly
 * holds a run of Service entries. Because strict is false, child elements it does not know are
 * ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.assignedservices;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AssignedServicesModel {

    @Attribute(required = false)
    private String xmlns;

    /**
     * Inline means the Service elements sit directly under the root with no wrapping list element.
     * Because it is not required, the list stays null when none are present.
     */
    @ElementList(inline = true, required = false, empty = false)
    private List<Service> list;

    public AssignedServicesModel() {
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public List<Service> getService() {
        return list;
    }

    public void setService(List<Service> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "AssignedServicesModel{" +
                "list=" + list +
                '}';
    }
}
