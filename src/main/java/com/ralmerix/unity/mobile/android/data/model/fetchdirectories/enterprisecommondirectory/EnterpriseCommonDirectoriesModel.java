/*
 * Maps one page of a directory XML response onto three paging values and a flat list of phone
 * entries. The entry type comes from the group common directory package, so this response and
 * GroupCommonDirectoriesModel fill the same entry class.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisecommondirectory;

import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupcommondirectory.CommonPhoneEntry;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false makes the reader skip response elements that have no matching field instead of
 * failing.
 */
@Root(strict = false)
public class EnterpriseCommonDirectoriesModel {

    /**
     * The paging values are kept as text, so callers must parse them and expect null rather than
     * zero when an element is absent.
     */
    @Element(name = "startIndex", required = false)
    private String startIndex;

    @Element(name = "totalAvailableRecords", required = false)
    private String totalAvailableRecords;

    @Element(name = "numberOfRecords", required = false)
    private String numberOfRecords;

    /**
     * inline = true reads each entry straight under the root, with no wrapping list element.
     */
    @ElementList(inline = true, empty = false, required = false)
    private List<CommonPhoneEntry> commonPhoneEntry;

    public List<CommonPhoneEntry> getCommonPhoneEntry() {
        return commonPhoneEntry;
    }

    public void setCommonPhoneEntry(List<CommonPhoneEntry> commonPhoneEntry) {
        this.commonPhoneEntry = commonPhoneEntry;
    }

    public String getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(String startIndex) {
        this.startIndex = startIndex;
    }

    public String getTotalAvailableRecords() {
        return totalAvailableRecords;
    }

    public void setTotalAvailableRecords(String totalAvailableRecords) {
        this.totalAvailableRecords = totalAvailableRecords;
    }

    public String getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(String numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    @Override
    public String toString() {
        return "EnterpriseCommonDirectoriesModel{" +
                "startIndex='" + startIndex + '\'' +
                ", totalAvailableRecords='" + totalAvailableRecords + '\'' +
                ", numberOfRecords='" + numberOfRecords + '\'' +
                ", commonPhoneEntry=" + commonPhoneEntry +
                '}';
    }
}
