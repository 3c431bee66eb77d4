/*
 * Pulls one string out of a SOAP reply without classes for the envelope layers in between; the
 * result stays raw text and is null when the element is missing.
 */
package com.ralmerix.unity.mobile.android.data.model.assigntriallicense;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * SOAP answer of License.asmx?op=AssignTrialLicense:
 * Envelope/Body/AssignTrialLicenseResponse/AssignTrialLicenseResult
 */
@Root(name = "AssignTrialLicenseModel", strict = false)
public class AssignTrialLicenseModel {

    @Path("Body/AssignTrialLicenseResponse")
    @Element(name = "AssignTrialLicenseResult", required = false)
    private String assignTrialLicenseResult;

    public String getAssignTrialLicenseResult() {
        return assignTrialLicenseResult;
    }

    public void setAssignTrialLicenseResult(String assignTrialLicenseResult) {
        this.assignTrialLicenseResult = assignTrialLicenseResult;
    }

    @Override
    public String toString() {
        return "AssignTrialLicenseModel{" +
                "assignTrialLicenseResult='" + assignTrialLicenseResult + '\'' +
                '}';
    }
}
