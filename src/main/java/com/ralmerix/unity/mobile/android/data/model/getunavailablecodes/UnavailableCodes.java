/*
 * Wraps the list of code entries inside the unavailableCodes element of GetUnavailableCodesModel.
 */
package com.ralmerix.unity.mobile.android.data.model.getunavailablecodes;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class UnavailableCodes {
    
    /**
     * Inline means entries appear as repeated children directly in this element with no extra
     * wrapper; with none present the list can stay null.
     */
    @ElementList(required = false, inline = true)
    private List<UnavailableCodeDetail> unavailableCodeDetail;

    public List<UnavailableCodeDetail> getUnavailableCodeDetail() {
        return unavailableCodeDetail;
    }

    public void setUnavailableCodeDetail(List<UnavailableCodeDetail> unavailableCodeDetail) {
        this.unavailableCodeDetail = unavailableCodeDetail;
    }

    @Override
    public String toString() {
        return "UnavailableCodes{" +
                "unavailableCodeDetail=" + unavailableCodeDetail +
                '}';
    }
}
