/*
 * Checks how ErrorUtils.parseError turns a failed Retrofit response with an XML body into an
 * APIError. An XSI ErrorInfo body fills in its two summaries. A body that cannot be read as
 * ErrorInfo gives an APIError whose fields are null, with no exception.
 */
package com.ralmerix.unity.mobile.android.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.http.GET;

/** The message the screens show for a failed XSI request comes from ErrorUtils reading XSI's ErrorInfo body. */
@RunWith(RobolectricTestRunner.class)
public class ErrorUtilsTest {

    /**
     * The smallest Retrofit interface that createService can build: one GET method.
     */
    interface AnyXsi {
        @GET("x")
        retrofit2.Call<Object> any();
    }

    /**
     * Runs ServiceGeneratorXml.createService once before any test, so whatever that call sets up
     * exists before parseError is called.
     */
    @BeforeClass
    public static void xmlServiceCreated() {
        ServiceGeneratorXml.createService(AnyXsi.class);
    }

    private static Response<Object> error(int code, String body) {
        // Retrofit's Response.error needs a code of 400 or above and gives a failed response whose
        // error body is this XML text.
        return Response.error(code, ResponseBody.create(MediaType.parse("application/xml"), body));
    }

    @Test
    public void xsiErrorInfoBecomesTheSummaryShown() {
        APIError error = ErrorUtils.parseError(error(400,
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<ErrorInfo xmlns=\"http://schema.broadsoft.com/xsi\"><summary>[Error 4008] User not found</summary>"
                        + "<summaryEnglish>[Error 4008] User not found: bob</summaryEnglish><errorCode>4008</errorCode></ErrorInfo>"));
        assertEquals("[Error 4008] User not found", error.getSummary());
        assertEquals("[Error 4008] User not found: bob", error.getSummaryEnglish());
    }

    @Test
    public void bodyThatIsNotXmlGivesAnEmptyError() {
        // An HTML page that is never closed is not an ErrorInfo document, and parseError returns
        // an APIError with no summaries.
        APIError error = ErrorUtils.parseError(error(500, "<html><body>Internal Server Error"));
        assertNull(error.getSummary());
        assertNull(error.getSummaryEnglish());
    }
}
