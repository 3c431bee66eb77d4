/*
 * Wrapper level of the search answer that holds only its result element.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "searchResponse", strict = false)
public class SearchResponse {

    /**
     * Null when the result element is absent; CRMSearchModel.getResult substitutes a new Result in
     * that case.
     */
    @Element(name = "result", required = false)
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "SearchResponse{" +
                "result=" + result +
                '}';
    }
}
