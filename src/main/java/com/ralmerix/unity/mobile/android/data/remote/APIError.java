/*
 * Maps the XSI ErrorInfo XML body onto an object through Simple XML annotations, keeping only the
 * summary and summaryEnglish text.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * XSI error body: {@code <ErrorInfo xmlns="http://schema.broadsoft.com/xsi"><summary/><summaryEnglish/>...</ErrorInfo>}
 */
@Root(name = "ErrorInfo", strict = false)
@Namespace(reference = "http://schema.broadsoft.com/xsi")
public class APIError {

    /**
     * required = false lets a body without this element parse with the field left null, and strict
     * = false on the class lets other ErrorInfo children be skipped rather than fail the parse.
     */
    @Element(name = "summary", required = false)
    private String summary;

    @Element(name = "summaryEnglish", required = false)
    private String summaryEnglish;

    /**
     * Simple creates the object through this no-argument constructor before setting the annotated
     * fields.
     */
    public APIError() {
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummaryEnglish() {
        return summaryEnglish;
    }

    public void setSummaryEnglish(String summaryEnglish) {
        this.summaryEnglish = summaryEnglish;
    }
}
