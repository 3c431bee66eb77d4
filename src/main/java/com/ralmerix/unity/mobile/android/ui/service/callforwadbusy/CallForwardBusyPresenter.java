/*
 * Builds and sends the request that saves the call forwarding busy setting. setCFBRequest shows
 * the spinner, builds the URL from the repository's redirected address, application id and user
 * id, and serializes an XML body with the active flag and number. It adds basic credentials from
 * the user id and stored password, then passes the request to the repository. Its callbacks hide
 * the spinner and either close the view on 200 or 201, or show a retry error.
 */
package com.ralmerix.unity.mobile.android.ui.service.callforwadbusy;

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

public class CallForwardBusyPresenter extends BasePresenterImpl implements CallForwardBusyContract.Presenter {
  private String TAG = "CallForwardBusyPresenter";
  private DataRepository dataRepository;
  /**
   * Kept so the response callbacks can update the screen after the request returns.
   */
  private CallForwardBusyContract.View view;

  public CallForwardBusyPresenter(DataRepository dataRepository, CallForwardBusyContract.View view) {
    super(dataRepository);
    this.dataRepository = dataRepository;
    this.view = view;
  }

  @Override
  public void setCFBRequest(boolean isCfb, String number) {
    try {
      view.showLoadingIndicator();
      StringWriter writer;
      // With address "A", application id "X" and user "u", this yields
      // "A/X.xsi-actions/v2.0/user/u/services/Callforwardingbusy".
      String requestUrl = dataRepository.getRedirectedServerAddress() + "/" +
              String.format("%s.xsi-actions/v2.0/user/%s/services/Callforwardingbusy",
              dataRepository.getXsiApplicationId(), getUserId());
      AppLogger.d(TAG, "CLIENT --> SERVER set CFB Request: " + requestUrl);

      XmlSerializer xmlSerializer = Xml.newSerializer();

      writer = new StringWriter();
      // Serialization errors are logged here, and the request is still built from whatever the
      // writer already holds.
      try {
        xmlSerializer.setOutput(writer);

        xmlSerializer.startDocument("UTF-8", false);
        xmlSerializer.startTag("", "CallForwardingBusy");
        // The namespace is written as a plain attribute on the root element.
        xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

        xmlSerializer.startTag("", "active");
        // Writes "true" or "false" from the switch state.
        xmlSerializer.text(String.valueOf(isCfb));
        xmlSerializer.endTag("", "active");

        // A null number throws here, and the outer catch logs it. An empty number instead produces
        // an element marked xs:nil="true", with the xs prefix declared on that element.
        if (!number.isEmpty()) {
          xmlSerializer.startTag("", "forwardToPhoneNumber");
          xmlSerializer.text(String.valueOf(number));
          xmlSerializer.endTag("", "forwardToPhoneNumber");
        } else {
          xmlSerializer.startTag("", "forwardToPhoneNumber");
          xmlSerializer.attribute("", "xs:nil", "true");
          xmlSerializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
          xmlSerializer.endTag("", "forwardToPhoneNumber");
        }

        xmlSerializer.endTag("", "CallForwardingBusy");
        xmlSerializer.endDocument();
      } catch (Exception ex) {
        AppLogger.d(TAG, "Exception in set CFB Request input:" + ex);
      }

      AppLogger.d(TAG, "CLIENT --> SERVER Set Call Forwarding Busy Request: "
              + requestUrl + " input: " + writer.toString());

      HashMap<String, String> paramsMap = new HashMap<>();
      // The target URL travels to the repository in the params map under the key "url".
      paramsMap.put("url", requestUrl);

      HashMap<String, String> headerMap = new HashMap<>();
      // Credentials.basic encodes "userId:password" in Base64 behind the "Basic " prefix.
      headerMap.put("Authorization", Credentials.basic(getUserId(),
              dataRepository.getPassword()));

      RequestBody body = RequestBody.create(MediaType.parse("application/xml;"),
              writer.toString());

      RequestPattern requestPattern = new RequestPattern.RequestBuilder()
              .setParamsMap(paramsMap)
              .setHeaderMap(headerMap)
              .setRequestBody(body)
              .build();

      dataRepository.setCFBRequest(requestPattern, new ResponseCallback<Object>(view) {
        @Override
        public void onSuccess(RequestInfo requestInfo, Object response) {
          CallForwardBusyPresenter.this.view.hideLoadingIndicator();
          AppLogger.d(CallForwardBusyPresenter.this.TAG,
                  "Set Call Forwarding Busy Request responseCode: " + requestInfo.getResponseCode());
          // Only 200 or 201 closes the screen; any other code routed to onSuccess just hides the
          // spinner.
          if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
            CallForwardBusyPresenter.this.view.setResult();
          }
        }

        @Override
        public void onError(RequestInfo requestInfo, APIError apiError) {
          CallForwardBusyPresenter.this.view.hideLoadingIndicator();
          AppLogger.d(CallForwardBusyPresenter.this.TAG,
                  "Set Call Forwarding Busy Request onError; " + requestInfo.getResponseCode());
          // The screen stays open so the user can retry with the same input.
          CallForwardBusyPresenter.this.view.showError(R.string.retry_request);
        }
      });
    } catch (Exception ex) {
      AppLogger.d(TAG, "Exception in setCFBRequest: " + ex);
    }
  }
}
