/*
 * Turns dial-pad input into call, transfer and DTMF requests on the view, and answers queries
 * about the stored call list. That list is a JSON string from the repository, which Gson parses
 * afresh on each query. A missing or unparseable string counts as no calls, and createDtmf sends
 * tones only to the call that getActiveCallId reports as active.
 */
package com.ralmerix.unity.mobile.android.ui.main.dial;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DialPresenter extends BasePresenterImpl implements DialContract.Presenter {

    private static final String TAG = "DialPresenter";
    private DataRepository dataRepository;
    private DialContract.View view;

    public DialPresenter(DataRepository dataRepository, DialContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;

    }

    @Override
    public boolean isVoiceMailEnabled() {
        // This is a case-sensitive substring test, so any service name containing this phrase also
        // enables voicemail.
        return dataRepository.getAssignedService().contains("Voice Messaging User");
    }

    @Override
    public void setCall(String callType, String number, String callId) {
        try {
            // An empty number returns quietly; a null number or callType throws inside the try and
            // is only logged.
            if(number.isEmpty()){
                return;
            }else {
                // Only the transfer path runs the number through getValidatedNumber; every other
                // type passes it to makeCall unchanged.
                if (callType.equals("transfercall")) {
                    number = getValidatedNumber(number);
                    AppLogger.d(TAG, "Call Transfer; callId: " + callId + " number: " + number);
                    view.callTransferRequest(number, callId);
                } else {
                    AppLogger.d(TAG, "Call Number: " + number);
                    view.makeCall(callType, number, callId);
                    // The dial field is cleared only under the "Use my mobile" outgoing-call
                    // setting.
                    if (dataRepository.getOutGoingCallType().equals("Use my mobile")) {
                        view.setNumber("");
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCall: " + e);
        }
    }

    @Override
    public void setDTMF(String number, String callId) {
        try {
            // Unlike createDtmf, the digits go out unencoded, to the callId the caller supplies.
            if (!number.isEmpty()) {
                view.sendDTMF(number, callId);
            }else {
                AppLogger.d(TAG,"Empty dtmf");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setDTMF: " + e);
        }
    }

    @Override
    public boolean bwCallsExists() {
        AppLogger.d(TAG,"In bwCallsExists");
        int size = 0;
        try {
            String callingList = dataRepository.getCallDatas();
            ArrayList<CallData> callList = null;
            // The TypeToken keeps List<CallData> at run time, so Gson builds CallData elements.
            Type type = new TypeToken<List<CallData>>(){}.getType();
            if(callingList != null && callingList.length() > 0) {
                try {
                    callList = new Gson().fromJson(callingList, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing call list preference: " + e);
                }
            }
            // A null or empty string, a parse error and a JSON null literal all leave callList
            // null, and all end up here as an empty list.
            if(callList == null) {
                callList = new ArrayList<>();
            }
            size = callList.size();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in bwCallsExists: " + e);
        }
        return size > 0;
    }

    @Override
    public void createDtmf(String number) {
        number = getEncodedNumber(number);
        String id = getActiveCallId();
        if(!id.isEmpty()) {
            AppLogger.d(TAG, "Creating dtmf request number: " + number + " callId: " + id);
            view.sendDTMF(number, id);
        }
    }

    /**
     * Returns the id of the first call, in list order, whose status is exactly "Active" or
     * "Active-Conference", else an empty string; for statuses [Held, Active, Active] it returns
     * the second call's id.
     */
    public String getActiveCallId() {
        String callId = "";
        try {
            AppLogger.d(TAG,"Getting active callId");
            String callingList = dataRepository.getCallDatas();
            ArrayList<CallData> callList = null;
            Type type = new TypeToken<List<CallData>>(){}.getType();
            if(callingList != null && callingList.length() > 0) {
                try {
                    callList = new Gson().fromJson(callingList, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing call list preference: " + e);
                }
            }
            if(callList == null) {
                callList = new ArrayList<>();
            }
            if(callList.size() > 0) {
                for(CallData call : callList) {
                    // A null status throws here, and the catch then returns the empty id even if a
                    // later call is active.
                    if(call.getStatus().equals("Active-Conference") || call.getStatus().equals("Active")) {
                        callId = call.getCallId();
                        return callId;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in getActiveCallId: " + e);
        }
        return callId;
    }
}
