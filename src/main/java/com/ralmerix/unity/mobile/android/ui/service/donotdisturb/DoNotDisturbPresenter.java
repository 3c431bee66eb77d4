/*
 * Builds and sends the request that saves the current user's do-not-disturb state. The request
 * carries an XML body with the active and ring-splash flags and uses basic authentication against
 * a per-user service URL on the redirected server. The repository runs the request and reports
 * back through a callback, which hides the view's loading indicator. On a 200 or 201 response the
 * callback closes the screen; on an error it shows a retry message.
 */
package com.ralmerix.unity.mobile.android.ui.service.donotdisturb;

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

public class DoNotDisturbPresenter extends BasePresenterImpl implements DoNotDisturbContract.Presenter {

    private String TAG = "DoNotDisturbPresenter";
    private DataRepository dataRepository;
    private DoNotDisturbContract.View view;
    private ServicePresenter servicePresenter;

    /**
     * The repository is passed to the base class as well as kept here, and the view receives every
     * progress, result and message call.
     */
    public DoNotDisturbPresenter(DataRepository dataRepository, DoNotDisturbContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    @SuppressWarnings({"ConstantConditions", "ConstantValue"})
    @Override
    public void setDNDRequest(boolean isActive, boolean ringSplash) {
        try {
            // Shown first; each callback branch below hides it again.
            view.showLoadingIndicator();
            // Joins the server address, a slash, and the formatted path that holds the application
            // id and the user id; the same user id is used again for the authorization header
            // below.
            String URL = dataRepository.getRedirectedServerAddress() + "/"
                    + String.format("%s.xsi-actions/v2.0/user/%s/services/donotdisturb", dataRepository.getXsiApplicationId(), getUserId());
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // The document declares UTF-8, and each boolean is written as the text true or
                // false, so the body is a DoNotDisturb root holding an active element and a
                // ringSplash element.
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "DoNotDisturb");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(isActive));
                serializer.endTag("", "active");
                serializer.startTag("", "ringSplash");
                serializer.text(String.valueOf(ringSplash));
                serializer.endTag("", "ringSplash");
                serializer.endTag("", "DoNotDisturb");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Set DND Request input:" + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Set DND Request: " + URL + " input: " + writer.toString());
            HashMap<String, String> paramsMap = new HashMap<>();
            // The repository receives the target address under the key url in this map rather than
            // as a separate argument.
            paramsMap.put("url", URL);
            HashMap<String, String> headerMap = new HashMap<>();
            // OkHttp's Credentials.basic encodes the user id and password into a Basic
            // authorization header value.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), String.valueOf(writer.toString()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap)
                    .setRequestBody(requestBody).setHeaderMap(headerMap).build();
            dataRepository.setDND(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object data) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set DND Request responseCode: " + requestInfo.getResponseCode());
                    // Any other success code hides the indicator but leaves the screen open
                    // without a message.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        view.setResult();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set DND Request onError: " + requestInfo.getResponseCode());
                    // The screen stays open so the user can press done again.
                    view.showMessage(R.string.retry_request);
                }
            });
        } catch (Exception e) {
            // An exception before the callback is registered is only logged, and the loading
            // indicator shown above then stays visible.
            AppLogger.d(TAG, "Exception in setDNDRequest: " + e);
        }
    }
}
