/*
 * Holds a baseline string and an array of PatchedCommand entries. Its Root annotation keeps the
 * default strict mode, so an unexpected child element makes parsing fail instead of being ignored.
 */
package com.ralmerix.unity.mobile.android.data.model.broadworksversion;

import java.util.Arrays;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Commands")
public class Commands {

    @Element(name = "baseline", required = false)
    private String baseline;

    /**
     * Public as well as reachable through its accessors; toString prints it with Arrays.toString,
     * which shows null when absent.
     */
    @Element(name = "PatchedCommand", required = false)
    public PatchedCommand[] patchedCommand;

    public PatchedCommand[] getPatchedCommand() {
        return patchedCommand;
    }

    public void setPatchedCommand(PatchedCommand[] patchedCommand) {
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
                "patchedCommand=" + Arrays.toString(patchedCommand) +
                ", baseline='" + baseline + '\'' +
                '}';
    }
}
