/*
 * Collects the call elements found directly under a non-strict root into a list of Call objects.
 * Unknown siblings are skipped, and the list has no wrapping element of its own.
 */
package com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CheckBroadWorksCallModel {

    @ElementList(inline = true, required = false, empty = false)
    private List<Call> call;


    public List<Call> getCalls() {
        return call;
    }

    public void setCalls(List<Call> call) {
        this.call = call;
    }

    @Override
    public String toString() {
        return "CheckBroadWorksCallModel{" +
                "call=" + call +
                '}';
    }
}
