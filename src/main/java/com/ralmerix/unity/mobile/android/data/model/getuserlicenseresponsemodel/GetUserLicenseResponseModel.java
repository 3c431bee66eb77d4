/*
 * Maps an XML response envelope whose Body/GetUserLicenseResponse path holds one encrypted result
 * string. getDecryptedLicenseResponse decrypts that string with DESCodec.desDecrypt, parses the
 * plain text into a DecryptedLicenseResponse, and caches the result in a field that toString
 * prints.
 */
package com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel;

import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name = "GetUserLicenseResponseModel", strict = false)
public class GetUserLicenseResponseModel {
    
    private static final String TAG = "GetUserLicenseResponseModel";

    /**
     * Unannotated, so Simple XML does not bind it; it is filled only by
     * getDecryptedLicenseResponse or the setter.
     */
    private DecryptedLicenseResponse decryptedLicenseResponse;
    
    /**
     * Path walks down Body and then GetUserLicenseResponse beneath the root before matching the
     * result element.
     */
    @Path("Body/GetUserLicenseResponse")
    @Element(name = "GetUserLicenseResult", required = false)
    private String GetUserLicenseResult;
    
    @Element(name = "xmlns", required = false)
    private String xmlns;

    public String getGetUserLicenseResult() {
        return GetUserLicenseResult;
    }

    /**
     * Decrypts and parses again on every call with a new Persister; on any exception from either
     * step it only logs and returns the value cached before, which is null if nothing was set.
     */
    public DecryptedLicenseResponse getDecryptedLicenseResponse() {

        Serializer persister = new Persister();
        
        try {
            decryptedLicenseResponse = persister.read(DecryptedLicenseResponse.class, new DESCodec().desDecrypt(GetUserLicenseResult));

        } catch (Exception e) {
            AppLogger.d(TAG, "DecryptLicenseResponse Exception: " + e);
        }

        return decryptedLicenseResponse;
    }

    public void setDecryptedLicenseResponse(DecryptedLicenseResponse decryptedLicenseResponse) {
        this.decryptedLicenseResponse = decryptedLicenseResponse;
    }

    public void setGetUserLicenseResult(String getUserLicenseResult) {
        GetUserLicenseResult = getUserLicenseResult;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    @Override
    public String toString() {
        return "GetUserLicenseResponseModel{" +
                "GetUserLicenseResult='" + GetUserLicenseResult + '\'' +
                ", xmlns='" + xmlns + '\'' +
                ", decryptedLicenseResponse=" + decryptedLicenseResponse +
                '}';
    }
}
