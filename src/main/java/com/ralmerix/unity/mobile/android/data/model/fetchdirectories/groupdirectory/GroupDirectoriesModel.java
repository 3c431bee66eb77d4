/*
 * Maps one page of a directory XML response onto paging values and a list of DirectoryDetails
 * records, mirroring EnterpriseDirectoriesModel with a different wrapper element. All values are
 * optional and the paging ones stay as text, null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false skips elements that have no matching field.
 */
@Root(strict = false)
public class GroupDirectoriesModel {

    @Element(name = "startIndex", required = false)
    private String startIndex;

    @Element(name = "totalAvailableRecords", required = false)
    private String totalAvailableRecords;

    @Element(name = "numberOfRecords", required = false)
    private String numberOfRecords;

    /**
     * Not inline and unnamed, so entries are read from a wrapper element named groupDirectory; a
     * missing wrapper leaves the list null.
     */
    @ElementList(empty = false, required = false)
    private List<DirectoryDetails> groupDirectory;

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

    /**
     * Returns the parsed list itself, so callers that change it change this model's list.
     */
    public List<DirectoryDetails> getGroupDirectory() { return groupDirectory; }
    public void setGroupDirectory(List<DirectoryDetails> groupDirectory) { this.groupDirectory = groupDirectory; }

    @Override
    public String toString() {
        return "GroupDirectoriesModel{" +
                "startIndex='" + startIndex + '\'' +
                ", totalAvailableRecords='" + totalAvailableRecords + '\'' +
                ", numberOfRecords='" + numberOfRecords + '\'' +
                ", groupDirectory=" + groupDirectory +
                '}';
    }
}
