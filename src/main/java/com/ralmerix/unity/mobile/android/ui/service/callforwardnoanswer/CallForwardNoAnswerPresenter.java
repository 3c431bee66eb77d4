/*
 * Sends the no-answer forwarding setting to the server. setCFNARequest shows the view's loading
 * indicator, builds an XSI-actions URL for the current user, serializes the active flag,
 * forwarding number and ring count into an XML body, and passes it with a basic-auth header to the
 * data repository. The asynchronous callback hides the indicator, then either closes the view on a
 * 200 or 201 reply or shows a retry message on error.
 */
package com.ralmerix.unity.mobile.android.ui.service.callforwardnoanswer;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.HashMap;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class CallForwardNoAnswerPresenter extends BasePresenterImpl implements CallForwardNoAnswerContract.Presenter {

    private String TAG = "CallForwardNoAnswerPresenter";

    private DataRepository dataRepository;
    /**
     * Receives the loading, error and result callbacks for the request.
     */
    private CallForwardNoAnswerContract.View view;

    public CallForwardNoAnswerPresenter(DataRepository dataRepository, CallForwardNoAnswerContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }


    @Override
    public void setCFNARequest(boolean isCFNA, String forwardNumber, String numberOfRings) {
        try {
            view.showLoadingIndicator();
            // For example, app id "app" and user "u1" give
            // "<server>/app.xsi-actions/v2.0/user/u1/services/callforwardingnoanswer".
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callforwardingnoanswer",
                    dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Set CFNA Request: " + url);

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                xmlSerializer.setOutput(writer);
                // Writes a UTF-8 declaration marked standalone="no".
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "CallForwardingNoAnswer");
                // The default namespace is written as an ordinary attribute, because the tags are
                // started with an empty namespace.
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                xmlSerializer.startTag("", "active");
                // The flag becomes the text "true" or "false".
                xmlSerializer.text(String.valueOf(isCFNA));
                xmlSerializer.endTag("", "active");

                if (!forwardNumber.isEmpty()) {
                    xmlSerializer.startTag("", "forwardToPhoneNumber");
                    xmlSerializer.text(String.valueOf(forwardNumber));
                    xmlSerializer.endTag("", "forwardToPhoneNumber");
                } else {
                    // An empty number is sent as an explicit nil element
                    xmlSerializer.startTag("", "forwardToPhoneNumber");
                    // The xs prefix is declared on the same element through its own xmlns:xs
                    // attribute.
                    xmlSerializer.attribute("", "xs:nil", "true");
                    xmlSerializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                    xmlSerializer.endTag("", "forwardToPhoneNumber");
                }

                xmlSerializer.startTag("", "numberOfRings");
                // The ring count is sent as given; the view has already turned the "None" choice
                // into "0".
                xmlSerializer.text(String.valueOf(numberOfRings));
                xmlSerializer.endTag("", "numberOfRings");

                xmlSerializer.endTag("", "CallForwardingNoAnswer");
                xmlSerializer.endDocument();
            } catch (Exception e) {
                // A serializer failure is only logged, and whatever the writer holds at that point
                // is still used as the request body.
                AppLogger.d(TAG, "Exception in Set CFNA Request input:" + e);
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Set Call Forward No Answer Request: " + url + " input: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            // The target URL travels in the params map under the key "url" rather than as a
            // separate argument.
            params.put("url", url);
            HashMap<String, String> headerParams = new HashMap<>();
            // OkHttp builds a "Basic" header from user id and password joined by a colon and
            // Base64-encoded.
            headerParams.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody rawRequest =
                    RequestBody.create(
                            MediaType.parse("application/xml;"),
                            writer.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setHeaderMap(headerParams)
                    .setRequestBody(rawRequest)
                    .build();

            // The callback gets the view, so the repository's base callback can reach it as well.
            dataRepository.setCFNARequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Call Forward No Answer Request responseCode: " + requestInfo.getResponseCode());
                    // Only 200 and 201 close the screen; any other code reaching onSuccess just
                    // hides the indicator and leaves the screen open.
                    if (requestInfo.getResponseCode()==201 || requestInfo.getResponseCode()==200){
                        view.setResult();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Call Forward No Answer Request onError; " + requestInfo.getResponseCode());
                    // Errors hide the indicator and show the retry message, and the screen stays
                    // open so the user can press Done again.
                    view.showError(R.string.retry_request);
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCFNARequest: " + e);
        }
    }
}
