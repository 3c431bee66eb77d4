/*
 * Reads the answer to a record-create call from a SOAP envelope, pulling id and success out of a
 * fixed nested path without a class for each level in between.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * Salesforce partner API answer to "create" (Task):
 * Envelope/Body/createResponse/result/{id, success}
 */
@Root(name = "Envelope", strict = false)
public class CRMCallLogModel {

    @Path("Body/createResponse/result")
    @Element(name = "id", required = false)
    private String id;

    /**
     * success is the element text, not a boolean, so a caller compares the string.
     */
    @Path("Body/createResponse/result")
    @Element(name = "success", required = false)
    private String success;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "CRMCallLogModel{" +
                "id='" + id + '\'' +
                ", success='" + success + '\'' +
                '}';
    }
}
