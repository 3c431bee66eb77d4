/*
 * Holds one service entry's name and uri as text. Both are optional, so either can be null after
 * parsing, and child elements with no field are skipped.
 */
package com.ralmerix.unity.mobile.android.data.model.assignedservices;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * One <service> of the XSI user/{id}/services answer: <service><name>..</name><uri>..</uri></service>
 */
@Root(name = "service", strict = false)
public class Service {

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "uri", required = false)
    private String uri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "Service{" +
                "name='" + name + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
