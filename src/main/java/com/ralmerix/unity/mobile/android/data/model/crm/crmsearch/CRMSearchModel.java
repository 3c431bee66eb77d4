/*
 * Maps a search answer envelope: the Header and Body elements become their own mapped classes, and
 * getResult walks down from Body to the result.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * Salesforce partner API answer to "search" (SOSL):
 * Envelope/Header/LimitInfoHeader, Envelope/Body/searchResponse/result/searchRecords*
 */
@Root(name = "Envelope", strict = false)
public class CRMSearchModel {

    /**
     * Optional; when absent this is null, and getResult does not depend on it.
     */
    @Element(name = "Header", required = false)
    private Header header;

    @Element(name = "Body", required = false)
    private Body body;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /*
     * The search result; an empty one when the answer holds none.
     */
    public Result getResult() {
        // Checks each level in turn, Body, then searchResponse, then result, so a short answer
        // yields a Result from the default constructor instead of a NullPointerException; that
        // fallback is a fresh object on every call, so changes made to it are not kept.
        if (body != null && body.getSearchResponse() != null && body.getSearchResponse().getResult() != null) {
            return body.getSearchResponse().getResult();
        }
        return new Result();
    }

    @Override
    public String toString() {
        return "CRMSearchModel{" +
                "header=" + header +
                ", body=" + body +
                '}';
    }
}
