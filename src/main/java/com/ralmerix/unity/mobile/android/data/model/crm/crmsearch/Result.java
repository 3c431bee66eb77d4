/*
 * Maps one CRM search Result element with Simple XML into a list of searchRecords plus the
 * metadata and query id as text. Every part is optional, and strict=false drops unknown elements.
 * Accessors only read and write the fields, and toString joins them for logging.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Result", strict = false)
public class Result {

    /**
     * Inline means each searchRecords element appears directly under Result with no wrapping list
     * element. If there are none, the list stays null rather than empty.
     */
    @ElementList(entry = "searchRecords", inline = true, empty = false, required = false)
    private List<searchRecords> searchRecordss;

    /**
     * Only the element's text is kept here. Any child structure inside searchResultsMetadata is
     * not mapped.
     */
    @Element(name = "searchResultsMetadata", required = false)
    private String searchResultsMetadata;

    @Element(name = "queryId", required = false)
    private String queryId;

    public List<searchRecords> getSearchRecordss() {
        return searchRecordss;
    }

    public void setSearchRecordss(List<searchRecords> searchRecordss) {
        this.searchRecordss = searchRecordss;
    }

    public String getSearchResultsMetadata() {
        return searchResultsMetadata;
    }

    public void setSearchResultsMetadata(String searchResultsMetadata) {
        this.searchResultsMetadata = searchResultsMetadata;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    /**
     * The list is printed under the label searchRecords through each element's own toString.
     */
    @Override
    public String toString() {
        return "Result{" +
                "searchRecords=" + searchRecordss +
                ", searchResultsMetadata='" + searchResultsMetadata + '\'' +
                ", queryId='" + queryId + '\'' +
                '}';
    }
}
