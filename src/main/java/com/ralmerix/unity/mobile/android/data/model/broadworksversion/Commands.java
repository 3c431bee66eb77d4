/*
 * Maps a Commands XML element, via Simple XML annotations, to an optional baseline string and an
 * optional list of PatchedCommand entries.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworksversion;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Commands")
public class Commands {

    /**
     * Optional, so the field stays null when the element is missing.
     */
    @Element(name = "baseline", required = false)
    private String baseline;

    /**
     * Inline means the PatchedCommand elements sit directly under Commands with no wrapper
     * element, and the list stays null when none appear.
     */
    @ElementList(entry = "PatchedCommand", inline = true, required = false)
    public List<PatchedCommand> patchedCommand;

    public List<PatchedCommand> getPatchedCommand() {
        return patchedCommand;
    }

    public void setPatchedCommand(List<PatchedCommand> patchedCommand) {
        this.patchedCommand = patchedCommand;
    }

    public String getBaseline() {
        return baseline;
    }

    public void setBaseline(String baseline) {
        this.baseline = baseline;
    }

    @Override
    public String toString() {
        return "Commands{" +
                "patchedCommand=" + patchedCommand +
                ", baseline='" + baseline + '\'' +
                '}';
    }
}
