/*
 * Simple XML binding for a PersonalPhoneList response: paging counts plus the entry elements
 * collected into a list.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.personaldirectory;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PersonalPhoneList", strict = false)
public class PersonalDirectoriesModel {

    /**
     * The counts arrive as text and are not parsed here; callers must convert them and allow for
     * null.
     */
    @Element(name = "startIndex", required = false)
    private String startIndex;

    @Element(name = "totalAvailableRecords", required = false)
    private String totalAvailableRecords;

    @Element(name = "numberOfRecords", required = false)
    private String numberOfRecords;

    /**
     * Entries sit directly under the root element; getEntry does no defaulting, so a response
     * without entry elements leaves it null, unlike Locations.
     */
    @ElementList(entry = "entry", inline = true, empty = false, required = false)
    private List<Entry> entry;

    public String getStartIndex() {
        return startIndex;
    }

    public String getTotalAvailableRecords() {
        return totalAvailableRecords;
    }

    public String getNumberOfRecords() {
        return numberOfRecords;
    }

    public List<Entry> getEntry() {
        return entry;
    }
}
