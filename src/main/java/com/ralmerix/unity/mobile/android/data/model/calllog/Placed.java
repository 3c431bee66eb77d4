/*
 * Holds the placed section of a call log. Each callLogsEntry child element sits directly inside
 * the Placed element with no wrapping list element, and each one becomes one list item.
 */
package com.ralmerix.unity.mobile.android.data.model.calllog;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Placed")
public class Placed {

    /**
     * The field has no initialiser, so when no entries are read it stays null and callers must
     * check before iterating.
     */
    @ElementList(entry = "callLogsEntry",inline = true,required = false)
    private List<CallLogsEntry> callLogsEntry;

    public List<CallLogsEntry> getCallLogsEntry() {
        return callLogsEntry;
    }

    public void setCallLogsEntry(List<CallLogsEntry> callLogsEntry) {
        this.callLogsEntry = callLogsEntry;
    }

    @Override
    public String toString() {
        return "Placed{" +
                "callLogsEntry=" + callLogsEntry +
                '}';
    }
}
