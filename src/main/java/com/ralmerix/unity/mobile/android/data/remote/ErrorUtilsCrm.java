/*
 * Decodes the error body of a Retrofit response into an ApiFault through ServiceGeneratorXml's
 * Retrofit converter, following the same steps as ErrorUtils but for a different fault type.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtilsCrm {

    public static ApiFault parseError(Response<?> response) {


        Converter<ResponseBody, ApiFault> converter =
                ServiceGeneratorXml.getRetrofit().responseBodyConverter(ApiFault.class, new Annotation[0]);

        ApiFault error;

        // Conversion exceptions are swallowed and give a new default ApiFault instead of
        // propagating.
        try {
            error = converter.convert(response.errorBody());
        } catch (Exception e) {
            return new ApiFault();
        }

        return error;
    }
}
