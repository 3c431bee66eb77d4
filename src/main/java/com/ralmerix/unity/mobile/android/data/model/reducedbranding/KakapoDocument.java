package com.ralmerix.unity.mobile.android.data.model.reducedbranding;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is used to Parse the XML response
 * given by Reduced Branding Api.
 */
@Root(strict = false)
public class KakapoDocument {

    /**
     * Optional: a document without this child still parses and leaves the field null.
     */
    @Element(required = false)
    private BrandingResponse brandingResponse;

    public BrandingResponse getBrandingResponse() {
        return brandingResponse;
    }

    public void setBrandingResponse(BrandingResponse brandingResponse) {
        this.brandingResponse = brandingResponse;
    }

    /**
     * Delegates to BrandingResponse.toString, which prints null when the child is absent.
     */
    @Override
    public String toString() {
        return "KakapoDocument{" +
                "brandingResponse=" + brandingResponse +
                '}';
    }


}
