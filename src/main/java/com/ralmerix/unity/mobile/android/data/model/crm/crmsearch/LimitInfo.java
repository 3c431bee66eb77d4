/*
 * Reads one usage limit entry: current use, the limit and its type, each as optional text.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * Salesforce API usage: <limitInfo><current>..</current><limit>..</limit><type>API REQUESTS</type></limitInfo>
 */
@Root(name = "limitInfo", strict = false)
public class LimitInfo {

    /**
     * current and limit stay text; to get the remaining allowance a caller parses both, for
     * example current 150 and limit 15000 leave 14850, and must handle null or non-numeric values.
     */
    @Element(name = "current", required = false)
    private String current;

    @Element(name = "limit", required = false)
    private String limit;

    @Element(name = "type", required = false)
    private String type;

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "LimitInfo{" +
                "current='" + current + '\'' +
                ", limit='" + limit + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
