/*
 * Sends the user's remote office setting (on or off, plus a phone number) to the server as XML and
 * reports the outcome to the view. setRemoteOfficeRequest first shows the loading indicator. It
 * builds the XSI remote office URL for the current user and serializes a RemoteOffice document
 * into a StringWriter. It then wraps the URL, a Basic Authorization header and the XML body in a
 * RequestPattern and hands it to DataRepository. The asynchronous callback hides the indicator and
 * either closes the screen through view.setResult or shows a retry error.
 */
package com.ralmerix.unity.mobile.android.ui.service.remoteoffice;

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
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class RemoteOfficePresenter extends BasePresenterImpl implements RemoteOfficeContract.Presenter {
	private String TAG = "RemoteOfficePresenter";
	private DataRepository dataRepository;
	/**
	 * Receives the loading, result and error calls; it is also reached from the anonymous callback
	 * through RemoteOfficePresenter.this.
	 */
	private RemoteOfficeContract.View view;

	public RemoteOfficePresenter(DataRepository dataRepository, RemoteOfficeContract.View view) {
		super(dataRepository);
		this.dataRepository = dataRepository;
		this.view = view;
	}

	@Override
	public void setRemoteOfficeRequest(boolean roActive, String roPhNum) {

		try {
			view.showLoadingIndicator();
			// The address is joined from the redirected server address, the XSI application id and
			// the user id. With id A and user u, the path becomes
			// "<server>/A.xsi-actions/v2.0/user/u/services/remoteoffice".
			String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/remoteoffice", dataRepository.getXsiApplicationId(), getUserId());
			AppLogger.d(TAG, "CLIENT --> SERVER Set RO  Request: " + url);
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try {
				xmlSerializer.setOutput(writer);
				// Writes the XML declaration with UTF-8 encoding and standalone set to false.
				xmlSerializer.startDocument("UTF-8", false);
				xmlSerializer.startTag("", "RemoteOffice");
				// The namespace is declared as a plain attribute on the root, so the unprefixed
				// child elements fall under it.
				xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
				xmlSerializer.startTag("", "active");
				// String.valueOf yields the text "true" or "false".
				xmlSerializer.text(String.valueOf(roActive));
				xmlSerializer.endTag("", "active");
				boolean isRoPhNumEmpty = roPhNum.isEmpty();
				// A non-empty number is sent as element text. An empty one still produces the
				// element, marked xs:nil="true" with its own xs prefix declaration. With roActive
				// false and an empty number, the body is an active element holding "false"
				// followed by an empty nil remoteOfficeNumber.
				if (!isRoPhNumEmpty) {
					xmlSerializer.startTag("", "remoteOfficeNumber");
					xmlSerializer.text(roPhNum);
					xmlSerializer.endTag("", "remoteOfficeNumber");
				} else {
					xmlSerializer.startTag("", "remoteOfficeNumber");
					xmlSerializer.attribute("", "xs:nil", "true");
					xmlSerializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
					xmlSerializer.endTag("", "remoteOfficeNumber");
				}
				xmlSerializer.endTag("", "RemoteOffice");
				xmlSerializer.endDocument();
			} catch (Exception e) {
				AppLogger.d(TAG, "Exception in Set RO Request input:" + e);
			}

			AppLogger.d(TAG, "CLIENT --> SERVER Set Remote Office Request: " + url + " input: " + writer.toString());

			// The target URL travels in the params map under the key "url", not as a separate
			// argument.
			Map<String, String> paramsMap = new HashMap<>();
			paramsMap.put("url", url);
			Map<String, String> headerMap = new HashMap<>();
			// Credentials.basic encodes "userId:password" in Base64 behind the "Basic " prefix.
			String credentials = Credentials.basic(getUserId(), dataRepository.getPassword());
			headerMap.put("Authorization", credentials);
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
			RequestPattern requestPattern = new RequestPattern.RequestBuilder()
					.setParamsMap(paramsMap)
					.setHeaderMap(headerMap)
					.setRequestBody(requestBody)
					.build();

			dataRepository.setRemoteOfficeRequest(requestPattern, new ResponseCallback<Object>(view) {
				@Override
				public void onSuccess(RequestInfo info, Object response) {
					RemoteOfficePresenter.this.view.hideLoadingIndicator();
					AppLogger.d(RemoteOfficePresenter.this.TAG, "Set Remote Office Request responseCode: " + info.getResponseCode());
					// Only 200 or 201 ends the screen through setResult. Any other code delivered
					// to onSuccess just hides the indicator and leaves the screen open.
					if (info.getResponseCode() == 201 || info.getResponseCode() == 200) {
						RemoteOfficePresenter.this.view.setResult();
					}
				}

				@Override
				public void onError(RequestInfo info, APIError error) {
					RemoteOfficePresenter.this.view.hideLoadingIndicator();
					AppLogger.d(RemoteOfficePresenter.this.TAG, "Set Remote Office Request onError: " + info.getResponseCode());
					// Any error path shows the generic retry message, whatever the response code.
					RemoteOfficePresenter.this.view.showError(R.string.retry_request);
				}
			});
		} catch (Exception e) {
			AppLogger.d(TAG, "Exception in setRemoteOfficeRequest: " + e);
		}
	}


}
