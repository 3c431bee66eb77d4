/*
 * Maps the reply to a log upload, reaching the upload result through the envelope body; an xmlns
 * child element, if present, is kept as plain text.
 */
package com.ralmerix.unity.mobile.android.data.model.sendLog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "SendLogModel", strict = false)
public class SendLogModel {

    @Element(name = "xmlns", required = false)
    private String xmlns;

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    /**
     * Found under Body/UploadFileForUserResponse beneath the root; a missing level leaves the
     * result null, and since the root is not strict, other elements in the reply are ignored.
     */
    @Element(name = "UploadFileForUserResult", required = false)
    @Path("Body/UploadFileForUserResponse")
    private UploadFileForUserResult UploadFileForUserResult;

    public com.ralmerix.unity.mobile.android.data.model.sendLog.UploadFileForUserResult getUploadFileForUserResult() {
        return UploadFileForUserResult;
    }

    public void setUploadFileForUserResult(com.ralmerix.unity.mobile.android.data.model.sendLog.UploadFileForUserResult uploadFileForUserResult) {
        UploadFileForUserResult = uploadFileForUserResult;
    }

    @Override
    public String toString() {
        return "SendLogModel{" +
                "UploadFileForUserResult=" + UploadFileForUserResult +
                '}';
    }


}
