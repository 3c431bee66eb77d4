/*
 * Top-level XML mapping for a call log response. The root element named CallLogsModel holds
 * optional placed, missed and received children, each parsed into its own list holder, plus an
 * optional xmlns child read as plain text. The root keeps Simple XML's default strict mode, so an
 * unexpected child element makes the read fail.
 */
package com.ralmerix.unity.mobile.android.data.model.calllog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CallLogsModel")
public class CallLogsModel  {

    @Element(name = "xmlns",required = false)
    private String xmlns;

    @Element(name = "placed",required = false)
    private Placed placed;

    @Element(name = "missed",required = false)
    private Missed missed;

    @Element(name = "received",required = false)
    private Received received;

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public Placed getPlaced() {
        return placed;
    }

    public void setPlaced(Placed placed) {
        this.placed = placed;
    }

    public Missed getMissed() {
        return missed;
    }

    public void setMissed(Missed missed) {
        this.missed = missed;
    }

    public Received getReceived() {
        return received;
    }

    public void setReceived(Received received) {
        this.received = received;
    }

    /**
     * Leaves the xmlns value out of the output.
     */
    @Override
    public String toString() {
        return "CallLogsModel{" +
                "placed=" + placed +
                ", missed=" + missed +
                ", received=" + received +
                '}';
    }
}
