/*
 * Top of the reduced branding reply: reads the result element nested under the envelope body, and
 * from it the chain continues through GetReducedBrandStringForUserResult into KakapoDocument and
 * BrandingResponse.
 */
package com.ralmerix.unity.mobile.android.data.model.reducedbranding;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ReducedBrandingModel {


    public GetReducedBrandStringForUserResult getGetReducedBrandStringForUserResult() {
        return getReducedBrandStringForUserResult;
    }

    public void setGetReducedBrandStringForUserResult(GetReducedBrandStringForUserResult getReducedBrandStringForUserResult) {
        this.getReducedBrandStringForUserResult = getReducedBrandStringForUserResult;
    }


    @Override
    public String toString() {
        return "ReducedBrandingModel{" +
                "getReducedBrandStringForUserResult=" + getReducedBrandStringForUserResult +
                '}';
    }

    /**
     * The path walks Body then GetReducedBrandStringForUserResponse below the root; if either
     * level or the result is absent, the field stays null rather than failing.
     */
    @Element(name = "GetReducedBrandStringForUserResult", required = false)
    @Path("Body/GetReducedBrandStringForUserResponse")
    private GetReducedBrandStringForUserResult getReducedBrandStringForUserResult;

}
