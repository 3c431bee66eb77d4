/*
 * Maps the XML document produced by decrypting the license result, read by
 * GetUserLicenseResponseModel.getDecryptedLicenseResponse through a Simple XML Persister.
 */
package com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root element must be named DecryptedLicenseResponse; strict false lets extra elements pass
 * without failing the read.
 */
@Root(name = "DecryptedLicenseResponse", strict = false)
public class DecryptedLicenseResponse {
    
    @Element(name = "version", required = false)
    private String version;

    @Element(name = "protocol", required = false)
    private String protocol;

    /**
     * Nested element carrying the license details; null if the decrypted XML lacks it, so check
     * before reading its fields.
     */
    @Element(name = "licenseResponse", required = false)
    private LicenseResponse licenseResponse;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public LicenseResponse getLicenseResponse() {
        return licenseResponse;
    }

    public void setLicenseResponse(LicenseResponse licenseResponse) {
        this.licenseResponse = licenseResponse;
    }

    /**
     * Shows licenseResponse through LicenseResponse.toString, which prints the parsed license
     * fields.
     */
    @Override
    public String toString() {
        return "DecryptedLicenseResponse{" +
                "version='" + version + '\'' +
                ", protocol='" + protocol + '\'' +
                ", licenseResponse=" + licenseResponse +
                '}';
    }
}
