/*
 * Pairs an optional uri string with a nested Version element, both null when absent. Because
 * strict mode is left at its default, an unknown child element fails the parse.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworksversion;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PatchedCommand")
public class PatchedCommand {

    @Element(name = "uri", required = false)
    private String uri;

    @Element(name = "version", required = false)
    private Version version;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    /**
     * Version renders through its own toString.
     */
    @Override
    public String toString() {
        return "PatchedCommand{" +
                "uri='" + uri + '\'' +
                ", version=" + version +
                '}';
    }
}
