/*
 * Holds the optional searchResponse element of a CRM search reply for Simple XML. Since strict is
 * false, other elements are ignored. The class defines no toString.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Body {


    public SearchResponse getSearchResponse() {
        return searchResponse;
    }

    public void setSearchResponse(SearchResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    /**
     * Left null when searchResponse is absent.
     */
    @Element(required = false, name = "searchResponse")
    private SearchResponse searchResponse;
}
