/*
 * Sends the always-forward-calls setting to the server. setCfaRequest shows the loading indicator,
 * builds the user's service URL, writes the three values into an XML body, adds a basic-auth
 * header from the stored user id and password, and passes the assembled RequestPattern to
 * DataRepository.setCFA. The response callback hides the indicator and then either tells the view
 * to close with a result or shows a retry message.
 */
package com.ralmerix.unity.mobile.android.ui.service.cfa;

import android.util.Xml;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.ui.service.ServicePresenter;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.HashMap;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class CallForwardAlwaysPresenter extends BasePresenterImpl implements CallForwardAlwaysContract.Presenter {

    private String TAG = "CallForwardAlwaysPresenter";
    private DataRepository dataRepository;
    /**
     * The screen this presenter drives; every callback reports back through it.
     */
    private CallForwardAlwaysContract.View view;
    private ServicePresenter servicePresenter;

    public CallForwardAlwaysPresenter(DataRepository dataRepository, CallForwardAlwaysContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @Override
    public void setCfaRequest(boolean isCfa, String number, boolean isRing) {
        try{
            view.showLoadingIndicator();
            // The URL is the redirected server address, a slash, then the service path filled with
            // the application id and the user id, in that order.
            String url = dataRepository.getRedirectedServerAddress()
                    + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callforwardingalways", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Set CFA  Request: " + url);

            // The serializer writes into the StringWriter, whose text becomes the request body
            // once endDocument has run.
            XmlSerializer xmlS = Xml.newSerializer();
            StringWriter input = new StringWriter();

            String nameSpace = "";
            try {
                xmlS.setOutput(input);
                xmlS.startDocument("UTF-8", false);
                xmlS.startTag(nameSpace, "CallForwardingAlways");
                // Every tag uses the empty namespace string, so the default namespace is written
                // as an ordinary attribute on the root.
                xmlS.attribute(nameSpace, "xmlns", "http://schema.broadsoft.com/xsi");
                xmlS.startTag(nameSpace, "active");
                xmlS.text(String.valueOf(isCfa));
                xmlS.endTag(nameSpace, "active");
                // A non-empty number is sent as text. An empty one, which the activity lets
                // through only when forwarding is off, is sent as an explicitly nil element, with
                // the schema-instance prefix declared on that element itself.
                if (!number.isEmpty()) {
                    xmlS.startTag(nameSpace, "forwardToPhoneNumber");
                    xmlS.text(String.valueOf(number));
                    xmlS.endTag(nameSpace, "forwardToPhoneNumber");
                } else {
                    xmlS.startTag(nameSpace, "forwardToPhoneNumber");
                    xmlS.attribute(nameSpace, "xs:nil", "true");
                    xmlS.attribute(nameSpace, "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                    xmlS.endTag(nameSpace, "forwardToPhoneNumber");
                }
                xmlS.startTag(nameSpace, "ringSplash");
                xmlS.text(String.valueOf(isRing));
                xmlS.endTag(nameSpace, "ringSplash");
                xmlS.endTag(nameSpace, "CallForwardingAlways");
                xmlS.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Set CFA Request input:" + e);
            }

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);
            HashMap<String, String> headerMap = new HashMap<>();
            // Basic credentials are built from the user id and the stored password.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), input.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            dataRepository.setCFA(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();

                    AppLogger.d(TAG, "Set CFA Request responseCode: " + requestInfo.getResponseCode());
                    // Only 200 and 201 count as accepted; any other code that reaches onSuccess
                    // just hides the indicator and leaves the screen open.
                    if ((requestInfo.getResponseCode() == 201) || (requestInfo.getResponseCode() == 200)){
                        view.setResult();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set CFA Request onError: " + requestInfo.getResponseCode());
                    // On failure the screen stays open with a retry message, so the user can tap
                    // done again.
                    view.showMessage(R.string.retry_request);
                }
            });

        } catch (Exception e){
            AppLogger.d(TAG, "Exception in setCfaRequest: "+e);
        }

    }
}
