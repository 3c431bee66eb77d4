/*
 * Binds an UploadFileForUserResult XML element, exposing its optional success child as raw text,
 * null when absent.
 */
package com.ralmerix.unity.mobile.android.data.model.sendLog;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UploadFileForUserResult", strict = false)
public class UploadFileForUserResult {

    @Element(name = "success", required = false)
    private String success;

    public String getSuccess() {
        return success;
    }
}
