/*
 * Turns the error body of a Retrofit response into an APIError, using the response-body converter
 * from ServiceGeneratorXml's Retrofit instance.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static APIError parseError(Response<?> response) {


        Converter<ResponseBody, APIError> converter =
                ServiceGeneratorXml.getRetrofit().responseBodyConverter(APIError.class, new Annotation[0]);

        APIError error;

        // Conversion exceptions are swallowed and yield a new default APIError instead of
        // propagating to the caller.
        try {
            error = converter.convert(response.errorBody());
        } catch (Exception e) {
            return new APIError();
        }

        return error;
    }
}
