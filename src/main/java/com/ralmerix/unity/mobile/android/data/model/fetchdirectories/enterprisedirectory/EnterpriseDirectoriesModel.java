/*
 * Maps one page of a directory XML response onto paging values and a list of DirectoryDetails
 * records, the record class GroupDirectoriesModel also uses; paging values stay as text and are
 * null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.enterprisedirectory;

import com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory.DirectoryDetails;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets unmatched response elements be skipped rather than failing the read.
 */
@Root(strict = false)
public class EnterpriseDirectoriesModel {

    @Element(name = "startIndex", required = false)
    private String startIndex;

    @Element(name = "totalAvailableRecords", required = false)
    private String totalAvailableRecords;

    /**
     * Not inline and given no name, so the entries are read from inside a wrapper element named
     * enterpriseDirectory; if that wrapper is absent the list stays null.
     */
    @ElementList(empty = false, required = false)
    private List<DirectoryDetails> enterpriseDirectory;

    @Element(name = "numberOfRecords", required = false)
    private String numberOfRecords;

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

    public List<DirectoryDetails> getEnterpriseDirectory() {
        return enterpriseDirectory;
    }

    public void setEnterpriseDirectory(List<DirectoryDetails> enterpriseDirectory) {
        this.enterpriseDirectory = enterpriseDirectory;
    }

    public String getNumberOfRecords() {
        return numberOfRecords;
    }

    public void setNumberOfRecords(String numberOfRecords) {
        this.numberOfRecords = numberOfRecords;
    }

    @Override
    public String toString() {
        // Records print via DirectoryDetails.toString, which shows userId without its domain
        // unless getUserId or setUserId has already run.
        return "EnterpriseDirectoriesModel{" +
                "startIndex='" + startIndex + '\'' +
                ", totalAvailableRecords='" + totalAvailableRecords + '\'' +
                ", enterpriseDirectory=" + enterpriseDirectory +
                ", numberOfRecords='" + numberOfRecords + '\'' +
                '}';
    }

}
