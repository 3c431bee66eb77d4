/*
 * Keeps the list of phone numbers for the simultaneous ring personal setting, shows it in a
 * RecyclerView, and sends the setting to the server. The view's adapter reads from the presenter
 * through getItemCount and onBindViewHolder. setPhoneNumbers fills the list from a loaded model,
 * addToPhoneList appends to it, and tapping a row removes that row. validateSRPInputs checks the
 * list before setSRPRequest turns the list and the two flags into an XML body, sends it with Basic
 * auth through DataRepository, and reports the outcome to the view. Every public method catches
 * and logs its own exceptions instead of passing them to the caller.
 */
package com.ralmerix.unity.mobile.android.ui.service.simultaneousringpersonal;

import android.util.Xml;
import android.view.View;

import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SimRingLocation;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class SimultaneousRingPresenter extends BasePresenterImpl implements SimultaneousRingContract.Presenter {

    /**
     * Log tag used by every AppLogger call in this class.
     */
    private String TAG = "SimultaneousRingPresenter";
    private DataRepository dataRepository;
    private boolean isSrpActive = false;

    /**
     * Receives the loading, error, adapter refresh and result calls made by this presenter.
     */
    private SimultaneousRingContract.View view;

    public SimultaneousRingPresenter(DataRepository dataRepository, SimultaneousRingContract.View view) {
        super(dataRepository);

        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * One list in display order feeds both the adapter rows and the simRingLocation entries of the
     * request, so an adapter position is an index into this list.
     */
    private List<String> phoneList = new ArrayList<String>();

    @Override
    public void onBindViewHolder(SimultaneousRingViewHolder holder, int position) {
        try {
            holder.phoneTv.setText(phoneList.get(position));
            holder.itemView.setEnabled(view.getSrpEnabled());
            // Tapping an entry removes it from the list
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position captured when the row was bound, then asks
                    // the view to redraw the list.
                    phoneList.remove(position);
                    view.notifyAdapter();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in onBindViewHolder: " + e);
        }
    }

    @Override
    public void setPhoneNumbers(SrpModel srpModel) {
        try {
            for (SimRingLocation location : srpModel.getSimRingLocation()) {
                phoneList.add(location.getAddress());
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setPhoneNumbers: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return phoneList.size();
    }

    @Override
    public void setSRPRequest(final boolean isActive, boolean dontRing) {
        try {
            view.showLoadingIndicator();

            String xsiApplicationId = dataRepository.getXsiApplicationId();
            String url = dataRepository
                    .getRedirectedServerAddress()
                    + "/"
                    + String.format(
                    "%s.xsi-actions/v2.0/user/%s/services/simultaneousringpersonal", xsiApplicationId,
                    getUserId());

            AppLogger.d(TAG, "CLIENT --> SERVER Set SRP  Request: " + url);

            // (1) create the input
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter input = new StringWriter();
            try {
                serializer.setOutput(input);
                serializer.startDocument("UTF-8", false);

                serializer.startTag("", "SimultaneousRingPersonal");
                serializer.attribute("", "xmlns",
                        "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "active");
                serializer.text(String.valueOf(isActive));
                serializer.endTag("", "active");

                serializer.startTag("", "incomingCalls");
                if (dontRing) {
                    serializer.text("Do not Ring if on a Call");
                } else {
                    serializer.text("Ring for all Incoming Calls");
                }
                serializer.endTag("", "incomingCalls");

                // With an empty list the whole simRingLocations block is left out.
                // validateSRPInputs blocks that case when activating, so only a deactivate request
                // can go out with no numbers.
                if (phoneList.size() > 0) {
                    serializer.startTag("", "simRingLocations");
                    for (int i = 0; i < phoneList.size(); i++) {
                        serializer.startTag("", "simRingLocation");
                        serializer.startTag("", "address");
                        serializer.text(String.valueOf(phoneList.get(i)));
                        serializer.endTag("", "address");
                        serializer.endTag("", "simRingLocation");
                    }
                    serializer.endTag("", "simRingLocations");
                }


                serializer.endTag("", "SimultaneousRingPersonal");
                serializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG,
                        "Exception in Set SRP Request input: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Set Simultaneous Ring Personal Request: " + url + " input: " + input.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            // The target URL is handed to the repository in the params map under the key "url".
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            // Credentials.basic gives "Basic " followed by the base64 of user id and password
            // joined by a colon.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), input.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .setRequestBody(body)
                    .build();


            // Both callbacks hide the indicator shown at the start. On success, only response code
            // 200 or 201 calls setResult, and any other success code does nothing more. onError
            // shows the retry message.
            dataRepository.setSRPRequest(requestPattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo,
                                      Object response) {

                    SimultaneousRingPresenter.this.view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Simultaneous Ring Personal Request responseCode: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200) {
                        SimultaneousRingPresenter.this.view.setResult();
                    }

                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    SimultaneousRingPresenter.this.view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Set Simultaneous Ring Personal Request onError; " + requestInfo.getResponseCode());
                    SimultaneousRingPresenter.this.view.showError(R.string.retry_request);
                }
            });

        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setSrpRequest: " + e);
        }
    }

    @Override
    public void addToPhoneList(String phoneNumber) {
        try {
            phoneList.add(phoneNumber);
            view.notifyAdapter();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addToPhoneList: " + e);
        }
    }

    @Override
    public void validateSRPInputs(boolean isActive, boolean isRing) {
        try {
            AppLogger.d(TAG, "Validating SRP inputs");
            if (isActive && phoneList.size() == 0) {
                view.showError(R.string.Settings_Services_SimRing_Numbers_NotEntered);
            } else {
                setSRPRequest(isActive, isRing);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in validateSRPInputs: " + e);
        }
    }
}
