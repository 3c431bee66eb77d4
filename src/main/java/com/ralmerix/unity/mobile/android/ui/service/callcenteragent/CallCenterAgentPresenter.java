/*
 * Drives the call center agent screen by reading connection settings and credentials from the data
 * repository, building XSI action URLs and XML bodies, and sending them through the repository
 * with a Basic authorization header. Results go to the view. Three requests share this pattern:
 * fetching unavailable codes, which are also stored as a string; setting the agent's ACD state;
 * and joining or leaving a single call center queue. The row list comes from the cached "Call
 * Center Agent" service model in setData and backs the RecyclerView through onBindViewHolder and
 * getItemCount, so setData must run before rows can appear. Failures inside each request method
 * are caught and logged instead of being thrown.
 */
package com.ralmerix.unity.mobile.android.ui.service.callcenteragent;

import android.util.Xml;
import android.widget.CompoundButton;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterDetails;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.getunavailablecodes.GetUnavailableCodesModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

class CallCenterAgentPresenter extends BasePresenterImpl implements CallCenterAgentContract.Presenter {

    private String TAG = "CallCenterAgentPresenter";

    private DataRepository dataRepository;
    private CallCenterAgentContract.View view;

    /**
     * Starts empty, so getItemCount returns 0 until setData runs. setData then replaces this
     * reference with the model's own list, the same one it hands to the view's adapter.
     */
    private List<CallCenterDetails> callCenterList = new ArrayList<>();

    public CallCenterAgentPresenter(DataRepository dataRepository, CallCenterAgentContract.View view) {
        super(dataRepository);

        this.dataRepository = dataRepository;
        this.view = view;

    }

    @Override
    public void getUnavailableCodes(){
        try {
            String remoteAddress = dataRepository.getRedirectedServerAddress();

            String serviceProviderId = dataRepository.getServiceProviderName();
            String groupName = dataRepository.getGroupName();

            // The two URL variants differ only in the query key (serviceProviderId or
            // enterpriseId), and both take the service provider name. For example, with app id
            // "app", group "g" and provider "sp", the enterprise form is
            // "app.xsi-actions/v2.0/group/g/services/callcenter/unavailablecodes?enterpriseId=sp".
            String notEnterPriseUrl = String.format("%s.xsi-actions/v2.0/group/%s/services/callcenter/unavailablecodes?serviceProviderId=%s", dataRepository.getXsiApplicationId(), groupName, serviceProviderId);
            String enterPriseUrl = String.format("%s.xsi-actions/v2.0/group/%s/services/callcenter/unavailablecodes?enterpriseId=%s", dataRepository.getXsiApplicationId(), groupName, serviceProviderId);

            String url = (dataRepository.getEnterPrise()) ? (enterPriseUrl) : (notEnterPriseUrl);

            // Prefixes the redirected server address and a slash, so the repository receives an
            // absolute URL through the "url" entry of the params map.
            url = remoteAddress + "/" + url;
            AppLogger.d(TAG, "CLIENT --> SERVER Get unavailable code list Request: " + url);


            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            Map<String, String> headerMap = new HashMap<>();
            // Every request in this class sends Basic credentials built from getUserId() and the
            // stored password.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();

            // On success, the view receives the parsed model before its string form is stored. If
            // convertModelToString throws, the view is already updated and the error is only
            // logged.
            dataRepository.getUnavailableCodesListRequest(requestPattern, new ResponseCallback<GetUnavailableCodesModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetUnavailableCodesModel response) {
                    try {
                        AppLogger.d(TAG, "Get unavailablecode List Request responseCode " + requestInfo.getResponseCode());

                        view.setUnavailableCodeList(response);
                        dataRepository.storeUnavailableCodesList(convertModelToString(response));

                    } catch (Exception e){
                        AppLogger.d(TAG, "Exception in getUnavailableCodesListRequest onSuccess: " + e);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    // This method never shows the loading indicator, but on error it still hides
                    // whatever indicator is showing.
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Get unavailable code list Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in getUnavailableCodes: "  + e);
        }
    }

    @Override
    public void setACDState(CharSequence itemSelected, final String selectedUnavailablecode){
        try {
            // The indicator is shown first, and each response path in the callback hides it again.
            view.showLoadingIndicator();
            String remoteAddress = dataRepository.getRedirectedServerAddress();

            String url = String.format("%s.xsi-actions/v2.0/user/%s/services/callcenter", dataRepository.getXsiApplicationId(), getUserId());

            url = remoteAddress + "/" + url;

            // The body is a CallCenter root element in the XSI namespace, holding agentACDState
            // set to the chosen item's text.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);

                serializer.startTag("", "CallCenter");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "agentACDState");
                serializer.text(itemSelected.toString());
                serializer.endTag("", "agentACDState");

                // Only an item exactly equal to "Unavailable" adds agentUnavailableCode, so
                // selectedUnavailablecode must be non-null in that case. An empty code produces an
                // element marked xs:nil="true" with the xs prefix declared on it. A non-empty code
                // becomes the element's text. For example, ("Busy", "5") sends only agentACDState
                // and calls setUnavailableText.
                if(itemSelected.equals("Unavailable")){
                    if(selectedUnavailablecode.isEmpty()){
                        serializer.startTag("", "agentUnavailableCode");
                        serializer.attribute("", "xs:nil", "true");
                        serializer.attribute("", "xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
                        serializer.endTag("", "agentUnavailableCode");
                    } else {
                        serializer.startTag("", "agentUnavailableCode");
                        serializer.text(String.valueOf(selectedUnavailablecode));
                        serializer.endTag("", "agentUnavailableCode");
                    }
                } else {
                    // The view is updated while the body is being built, before the server has
                    // answered.
                    view.setUnavailableText();
                }

                serializer.endTag("", "CallCenter");

                serializer.endDocument();
            } catch (Exception e){
                AppLogger.d(TAG, "Exception in Set acd state Request input:" + e);

            }
            String requestInput = writer.toString();
            AppLogger.d(TAG, "CLIENT --> SERVER Set acd state Request: " + url + " input: " + requestInput);


            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), requestInput);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            dataRepository.setACDState(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set acd state Request responseCode: " + requestInfo.getResponseCode());

                    // Only 200 and 201 count as success. Any other code that reaches onSuccess
                    // just hides the indicator, with no result and no message.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        // The cached service model is updated in place so later readers of "Call
                        // Center Agent" see the new state. The unavailable code is stored whatever
                        // state was chosen.
                        CallCenterModel callCenterModel = (CallCenterModel) retrieveServiceModel("Call Center Agent");

                        if(callCenterModel != null){
                            callCenterModel.setAgentACDState(String.valueOf(itemSelected));
                            callCenterModel.setAgentUnavailableCode(selectedUnavailablecode);
                        }

                        view.setResult();

                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set acd state Request onError; " + requestInfo.getResponseCode());
                    // Any error ends with the indicator hidden and a retry message shown.
                    view.showMessage(R.string.retry_request);
                }
            });
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in setACDState: " + e);
        }
    }

    @Override
    public void onBindViewHolder(CallCenterViewHolder holder, final int position){
        try {
            if(callCenterList.get(position).getServiceUserId() != null){
                // The displayed name is looked up in the local directory database by the queue's
                // service user id, not taken from the details object.
                holder.callcenterNameTv.setText(dataRepository.getDirectoryNameInDbFromUserId(callCenterList.get(position).getServiceUserId()));
            }

            // The listener is removed before setChecked so that restoring the saved state of a
            // recycled row does not send a join or leave request. A new listener is attached
            // below. If available is null, the switch keeps whatever state the recycled view had.
            holder.joinCb.setOnCheckedChangeListener(null);
            if(callCenterList.get(position).getAvailable() != null){
                // parseBoolean checks the switch only for "true", in any case; any other text
                // unchecks it.
                holder.joinCb.setChecked(Boolean.parseBoolean(callCenterList.get(position).getAvailable()));
            }

            if(callCenterList.get(position).getExtension() != null){
                holder.extensionTv.setText(callCenterList.get(position).getExtension());
            }

            holder.joinCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A user toggle sends "true" or "false" for the queue found at the position
                    // captured when the row was bound.
                    setQueueJoin(callCenterList.get(position).getServiceUserId(), String.valueOf(isChecked));
                }
            });
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    /**
     * Joins or leaves one queue by posting a callCenterList that holds a single callCenterDetails
     * entry. For example, ("q1", "true") sends serviceUserId q1 with available true. A null id is
     * written as the text "null" by String.valueOf.
     */
    private void setQueueJoin(String serviceUserId, String available){
        try {
            view.showLoadingIndicator();
            String remoteAddress = dataRepository.getRedirectedServerAddress();

            // The URL uses the agent's own user id; the queue is identified only by serviceUserId
            // inside the body.
            String url = String.format("%s.xsi-actions/v2.0/user/%s/services/callcenter", dataRepository.getXsiApplicationId(), getUserId());

            url = remoteAddress + "/" + url;

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", false);

                serializer.startTag("", "CallCenter");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                serializer.startTag("", "callCenterList");

                serializer.startTag("", "callCenterDetails");

                serializer.startTag("", "serviceUserId");
                serializer.text(String.valueOf(serviceUserId));
                serializer.endTag("", "serviceUserId");

                serializer.startTag("", "available");
                serializer.text(String.valueOf(available));
                serializer.endTag("", "available");

                serializer.endTag("", "callCenterDetails");

                serializer.endTag("", "callCenterList");

                serializer.endTag("", "CallCenter");

                serializer.endDocument();
            } catch (Exception e){
                AppLogger.d(TAG, "Exception in Set que join Request input:" + e);
            }
            String requestInput = writer.toString();
            AppLogger.d(TAG, "CLIENT --> SERVER Set que join Request: " + url + " input: " + requestInput);


            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), requestInput);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(requestBody)
                    .build();

            // Queue join/leave goes through the same call center endpoint as the ACD state
            dataRepository.setACDState(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object response) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set que join Request responseCode: " + requestInfo.getResponseCode());

                    // Unlike setACDState, success here does not update the cached model, so
                    // callCenterList keeps its old available value until the data is reloaded.
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        view.setResult();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set que join Request onError: " + requestInfo.getResponseCode());
                    view.showMessage(R.string.retry_request);
                }
            });
        } catch (Exception e){
            AppLogger.d(TAG, "Exception in setQueueJoin: " + e);
        }
    }

    @Override
    public int getItemCount(){
        return callCenterList.size();
    }

    @Override
    public void setData(){
        try {
            // The cast assumes the "Call Center Agent" entry is a CallCenterModel; any
            // ClassCastException is caught and logged below.
            CallCenterModel callCenterModel = (CallCenterModel) retrieveServiceModel("Call Center Agent");

            if(callCenterModel != null && callCenterModel.getCallCenterList() != null){
                // Keeps the model's list by reference, not as a copy, so the adapter and the
                // cached model share it with this presenter.
                callCenterList = callCenterModel.getCallCenterList().getCallCenterDetails();
                AppLogger.d(TAG, callCenterList.size() + ": size");
                view.setAdapter(callCenterList);
            }
        }catch (Exception e){
            AppLogger.d(TAG, "Exception in setData: " + e);
        }
    }
}
