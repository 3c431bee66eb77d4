/*
 * Presenter behind the call control screen: it caches calls parsed from a JSON string kept by
 * DataRepository, binds them into list rows, and turns hold, release, transfer, conference and
 * record taps into Xsi-Actions requests. Each Xsi request is a RequestPattern with the target URL
 * as the "url" param plus a Basic Authorization header, sent through a matching DataRepository
 * method whose ResponseCallback mostly logs or shows the error summary. Only isBwCallExists
 * reloads callList, so it must run before the handlers, most of which act on the list's first
 * entry. Fetched call details, recording changes and row selections are saved back as JSON.
 */
package com.ralmerix.unity.mobile.android.ui.main.callcontrol;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Xml;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.AppConstants;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.BroadWorksCallDetailsModel;
import com.ralmerix.unity.mobile.android.data.model.callconference.CallConferenceModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.checkbroadworkscall.CheckBroadWorksCallModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmcalllog.CRMCallLogModel;
import com.ralmerix.unity.mobile.android.data.model.crm.crmlogin.ApiFault;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.ui.base.BasePresenterImpl;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.xmlpull.v1.XmlSerializer;

public class CallControlPresenter extends BasePresenterImpl implements CallControlContract.Presenter {
    /**
     * Tag passed to AppLogger with each log line of this presenter.
     */
    private String TAG = "CallControlPresenter";
    private final DataRepository dataRepository;
    private final CallControlContract.View view;
    /**
     * Cached calls shown by the list and read by the click handlers; several handlers treat index
     * 0 as the primary call. The whole list is replaced by isBwCallExists, while row taps and
     * recording updates change its entries in place before writing it back through
     * saveCallDataList.
     */
    private List<CallData> callList = new ArrayList<>();
    /**
     * CRM call the user last selected in the list, read by findSelectedCallData when more than one
     * call exists. It starts as an empty CallData, is reassigned only when a CRM row is selected,
     * and is not cleared when that row is deselected.
     */
    private CallData selectedCrmCallData = new CallData();

    /**
     * Package-private, so it is built from this package; keeps its own reference to the repository
     * besides the one handed to BasePresenterImpl.
     */
    CallControlPresenter(DataRepository dataRepository, CallControlContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Reloads callList from the stored JSON and reports whether it holds at least one call. A null
     * or empty string resets the list to empty, and JSON that Gson parses to null (such as "null")
     * also ends as an empty list. If parsing throws, the previous callList is kept unchanged, so
     * the answer then reflects the old cache.
     */
    @Override
    public boolean isBwCallExists() {
        try {
            String callDatas = dataRepository.getCallDatas();
            // The anonymous TypeToken subclass keeps the generic List<CallData> type at runtime,
            // so Gson builds CallData elements instead of plain maps.
            Type type = new TypeToken<List<CallData>>() {
            }.getType();

            if (callDatas != null && callDatas.length() > 0) {
                try {
                    callList = new Gson().fromJson(callDatas, type);
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception while parsing callData string: " + e);
                }
            } else {
                callList = null;
            }

            if (callList == null) {
                callList = new ArrayList<>();
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in isBwCallExists: " + e);
        }

        return callList.size() > 0;
    }

    /**
     * Reads the stored JSON afresh instead of using callList, so saveCallData merges into what is
     * persisted right now. Returns a non-null list: null, empty or unparseable input yields an
     * empty ArrayList that callers can append to.
     */
    private List<CallData> getCallDetailsList() {
        String callDatas = dataRepository.getCallDatas();

        Type type = new TypeToken<List<CallData>>() {
        }.getType();

        ArrayList<CallData> callData = null;
        if (callDatas != null && callDatas.length() > 0) {
            try {
                callData = new Gson().fromJson(callDatas, type);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception while parsing json string: " + e);
            }
        }

        if (callData == null) {
            callData = new ArrayList<>();
        }
        return callData;
    }

    /**
     * Row count for the list adapter; it reflects callList as last loaded, not the stored JSON.
     */
    @Override
    public int getItemCount() {
        return callList.size();
    }

    /**
     * Fills one row from callList at position: status icon, remote name, an optional CRM label
     * and, for calls that are not ringing, a running timer plus tap handlers. Any exception, such
     * as a null status or an out-of-range position, is logged and leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(CallControlViewHolder holder, int position) {
        try {
            final CallData callData = callList.get(position);
            holder.statusIv.setImageResource(getImageId(callData.getStatus()));
            holder.nameTv.setText(callData.getRemotePartyName());
            if ("1".equals(callData.getIsCrm())) {
                // The label is the CRM name from resources followed by the view's tag for the
                // call's crmType, wrapped in parentheses.
                String crmName = "(" + view.getStringfromId(R.string.Settings_Cti_Crm_Salesforce) + " " + view.getCrmTypeLanguageTag(callData.getCrmType()) + ")";
                holder.crmTypeTv.setText(crmName);
                holder.crmTypeTv.setVisibility(View.VISIBLE);
            } else {
                holder.crmTypeTv.setVisibility(View.GONE);
            }

            // This binding starts no timer and attaches no listeners for a ringing call.
            if (!callData.getStatus().contentEquals("Ringing")) {
                try {
                    // Elapsed time is wall-clock now minus the stored answerTime in epoch
                    // milliseconds; moving the timer base back by that span makes it show time
                    // since answer. Example: answerTime 60000 ms before now gives timer 60000 and
                    // a base one minute before elapsedRealtime. A missing or non-numeric
                    // answerTime throws NumberFormatException, which is logged and leaves the
                    // timer untouched.
                    final long timer = Calendar.getInstance().getTimeInMillis() - (Long.parseLong(callData.getAnswerTime()));
                    holder.timerCm.setBase(SystemClock.elapsedRealtime() - timer);
                    holder.timerCm.start();
                } catch (Exception e) {
                    AppLogger.d(TAG, "getAnswerTime Exception: " + e);
                }


                // The icon tap reads the row's status when tapped: Active holds the call, On hold
                // retrieves it, Hold-Conference retrieves the conference and Active-Conference
                // holds it. Any other status sends nothing. actionButtonClicked uses the same
                // mapping for the first call.
                holder.statusIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callData.getStatus().contentEquals("Active")) {
                            holdCallRequest(callData.getCallId());
                        } else if (callData.getStatus().contentEquals("On hold")) {
                            retrieveCallRequest(callData.getCallId());
                        } else if (callData.getStatus().contentEquals("Hold-Conference")) {
                            retrieveConferenceRequest();
                        } else if (callData.getStatus().contentEquals("Active-Conference")) {
                            holdConferenceRequest();
                        }
                    }
                });

                // A row tap toggles selection on the cached CallData, persists it, swaps the
                // background drawable to match and tells the view whether the tapped call is a CRM
                // call so it can update its pager.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // callData is the object held in callList, so this flip already updates
                        // the cache; updateSelectionCallData then finds it again by callId and
                        // writes the whole list to storage.
                        callData.setSelected(!callData.isSelected());
                        updateSelectionCallData(callData.getCallId(), callData.isSelected());
                        int selectBackground = callData.isSelected() ? R.drawable.selected_call_bg : R.drawable.not_selected_call_bg;
                        holder.itemView.setBackgroundResource(selectBackground);
                        CallControlPresenter.this.view.updateViewPager(isCrm(callData));

                        // Only selecting a CRM call records it; deselecting leaves
                        // selectedCrmCallData pointing at that call.
                        if (isCrm(callData) && callData.isSelected())
                            selectedCrmCallData = callData;
                    }
                });
            } else {
                AppLogger.d(TAG, "No click as call status ringing");
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "onBindViewHolder Exception: " + e);
        }
    }

    /**
     * Sets the selection flag on the first cached call whose callId matches, then persists the
     * entire callList. An earlier entry with a null callId throws before the save; the exception
     * is only logged, so nothing is written.
     */
    private void updateSelectionCallData(String callId, boolean selected) {
        AppLogger.d(TAG, "Updating selected callData; callId: " + callId + " selected: " + selected);
        try {
            for (CallData callData : callList) {
                if (callData.getCallId().contentEquals(callId)) {
                    callData.setSelected(selected);
                    break;
                }
            }
            saveCallDataList(callList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateSelectionCallData: " + e);
        }
    }

    /**
     * Maps a call status to its action icon, with ic_hold for unknown statuses. A null status
     * makes the string switch throw; that is caught and the default is returned.
     */
    private int getImageId(String status) {
        int imageId = R.drawable.ic_hold;
        try {
            switch (status) {
                case "Ringing":
                    imageId = R.drawable.ic_hold;
                    break;
                case "Active":
                    imageId = R.drawable.ic_hold;
                    break;
                case "Hold-Conference":
                    imageId = R.drawable.ic_conference_retrieve;
                    break;
                case "Active-Conference":
                    imageId = R.drawable.ic_conference_hold;
                    break;
                case "On hold":
                    imageId = R.drawable.ic_hlod_release;
                    break;
            }
            AppLogger.d(TAG, "status: " + status + " imageId: " + imageId);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getImageId: " + e);
        }
        return imageId;
    }

    /**
     * The repository's recording option outranks the per-call state: option 0 always gives
     * ic_record_always and option 2 ic_record_never. For other options the state string picks the
     * icon: "1" pause, "3" disabled, and "0", "2" or any unknown value resume. A null state then
     * throws in the switch, is caught, and resume is still returned.
     */
    @Override
    public int getRecordingDrawable(String recordingState) {
        AppLogger.d(TAG, "Recording State in getRecordingDrawable: " + recordingState);
        int drawable = R.drawable.ic_record_resume;
        try {
            int recordingOption = dataRepository.getCallRecordingOption();
            if (recordingOption == 0) {
                drawable = R.drawable.ic_record_always;
            } else if (recordingOption == 2) {
                drawable = R.drawable.ic_record_never;
            } else {
                switch (recordingState) {
                    case "0":
                        drawable = R.drawable.ic_record_resume;
                        break;
                    case "1":
                        drawable = R.drawable.ic_record_pause;
                        break;
                    case "2":
                        drawable = R.drawable.ic_record_resume;
                        break;
                    case "3":
                        drawable = R.drawable.ic_record_disabled;
                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getRecordingDrawable: " + e);
        }
        return drawable;
    }

    /**
     * True when the assigned-service value contains "Call Recording"; the repository is asked
     * again on each call, and a null result would throw to the caller.
     */
    @Override
    public boolean isRecordingEnabled() {
        return dataRepository.getAssignedService().contains("Call Recording");
    }

    /**
     * Same contains test for "Multiple Call Arrangement"; conferenceClicked needs it before adding
     * a call when more than one cached entry is already flagged as a conference leg.
     */
    @Override
    public boolean isNWayCallAssigned() {
        return dataRepository.getAssignedService().contains("Multiple Call Arrangement");
    }

    @Override
    public boolean isCallTransferAssigned() {
        return dataRepository.getAssignedService().contains("Call Transfer");
    }

    @Override
    public boolean isThreeWayCallAssigned() {
        return dataRepository.getAssignedService().contains("Three-Way Call");
    }

    @Override
    public void setCallControlActive(boolean isActive) {
        dataRepository.setCallControlActive(isActive);
    }

    /**
     * Drives the record button from the first cached call only: its recordingOption and
     * recordingState pick an action string that callRecordActionRequest turns into a request.
     * Options 0 and 2 only show a not-allowed message, and any unlisted option or state leaves
     * request null, so nothing is sent. An empty list does nothing.
     */
    @Override
    public void recordClicked() {
        try {
            String request = null;
            if (callList.size() > 0) {
                CallData callData = callList.get(0);

                AppLogger.d(TAG, "Recoding Option from callData: " + callData.getRecordingOption());
                // Example: option 1 with state 0 sends START, state 1 PAUSE and state 2 RESUME;
                // option 3 has no START branch, so state 0 there sends nothing.
                switch (callData.getRecordingOption()) {
                    case 1:
                        AppLogger.d(TAG, "Recording Option: RECORDING_ON_DEMAND");
                        if (callData.getRecordingState() == Integer.parseInt("0")) {
                            request = "START_CALL_RECORDING";
                        } else if (callData.getRecordingState() == Integer.parseInt("1")) {
                            request = "PAUSE_CALL_RECORDING";
                        } else if (callData.getRecordingState() == Integer.parseInt("2")) {
                            request = "RESUME_CALL_RECORDING";
                        }
                        break;

                    case 3:
                        AppLogger.d(TAG, "Recording Option: RECORDING_ALWAYS_WITH_PAUSE_RESUME");
                        if (callData.getRecordingState() == Integer.parseInt("1")) {
                            request = "PAUSE_CALL_RECORDING";
                        } else if (callData.getRecordingState() == Integer.parseInt("2")) {
                            request = "RESUME_CALL_RECORDING";
                        }
                        break;

                    case 4:
                        AppLogger.d(TAG, "Recording Option: RECORDING_ON_DEMAND_WITH_USER_INITIATED_START");
                        if (callData.getRecordingState() == Integer.parseInt("0")) {
                            request = "START_CALL_RECORDING";
                        } else if (callData.getRecordingState() == Integer.parseInt("1")) {
                            // State 1 under option 4 hands the choice to the view's record menu
                            // with the call id and option; request stays null here.
                            view.showRecordMenu(callData.getCallId(), callData.getRecordingOption());
                        } else if (callData.getRecordingState() == Integer.parseInt("2")) {
                            request = "RESUME_CALL_RECORDING";
                        }
                        break;

                    case 0:
                        AppLogger.d(TAG, "Recording Option: RECORDING_ALWAYS");
                        view.showMessage(R.string.CallButtonShowing_Recording_StopPause_NotAllowed);
                        break;

                    case 2:
                        AppLogger.d(TAG, "Recording Option: RECORDING_NEVER");
                        view.showMessage(R.string.CallButtonShowing_Recording_Start_NotAllowed);
                        break;
                }

                // Only the START, PAUSE and RESUME strings can reach this point; this method never
                // picks STOP.
                if (request != null)
                    callRecordActionRequest(request, callData.getCallId(), callData.getRecordingOption());

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in recordClicked: " + e);
        }
    }

    /**
     * Sends a recording change for one call. The action picks the last URL segment: START record,
     * PAUSE pauseRecording, RESUME resumeRecording, STOP stopRecording; an unrecognised action
     * leaves it empty, so the URL ends with calls/<callId>/. On success the icon, the cached call
     * and the repository's recording state are all set to the new state.
     */
    @Override
    public void callRecordActionRequest(final String action, final String callId, int recordingOption) {
        try {
            // The loading indicator shown here is hidden again in onSuccess, onError and the catch
            // below, so an exception while building the request does not leave it on screen.
            view.showLoadingIndicator();
            String requestType = "";
            switch (action) {
                case "START_CALL_RECORDING":
                    requestType = "record";
                    break;

                case "PAUSE_CALL_RECORDING":
                    requestType = "pauseRecording";
                    break;

                case "RESUME_CALL_RECORDING":
                    requestType = "resumeRecording";
                    break;

                case "STOP_CALL_RECORDING":
                    requestType = "stopRecording";
                    break;
            }

            // The URL has the form <redirected server>/<xsi application
            // id>.xsi-actions/v2.0/user/<user id>/calls/<call id>/<segment>; every Xsi request in
            // this class starts with the same prefix.
            String recordActionUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/%s", dataRepository.getXsiApplicationId(), getUserId(), callId, requestType);
            AppLogger.d(TAG, "CLIENT --> SERVER " + action + "  Request: " + recordActionUrl);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", recordActionUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            // Credentials are built per request from getUserId() and the stored password, so this
            // presenter keeps no credential of its own.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object responseMessage) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, action + " response code: " + requestInfo.getResponseCode());
                    switch (action) {
                        case "START_CALL_RECORDING":
                            view.setRecordingIcon("1");
                            updateCallData(callId, Integer.parseInt("1"));
                            dataRepository.setCallRecordingState(Integer.parseInt("1"));
                            break;

                        case "PAUSE_CALL_RECORDING":
                            view.setRecordingIcon("2");
                            updateCallData(callId, Integer.parseInt("2"));
                            dataRepository.setCallRecordingState(Integer.parseInt("2"));
                            break;

                        case "RESUME_CALL_RECORDING":
                            view.setRecordingIcon("1");
                            updateCallData(callId, Integer.parseInt("1"));
                            dataRepository.setCallRecordingState(Integer.parseInt("1"));
                            break;

                        case "STOP_CALL_RECORDING":
                            view.setRecordingIcon("0");
                            updateCallData(callId, Integer.parseInt("0"));
                            dataRepository.setCallRecordingState(Integer.parseInt("0"));
                            break;
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, action + " onError: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, action + " onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.callRecordActionRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            view.hideLoadingIndicator();
            AppLogger.d(TAG, "Exception in callRecordActionRequest: " + e);
        }
    }

    /**
     * Picks the transfer type from the row selection. Exactly two selected calls start a
     * consultative transfer between them. Anything else opens the blind-transfer screen for the
     * single selected call or, with zero or three or more selected, for the first cached call. An
     * empty list makes get(0) throw, which is logged, and nothing happens.
     */
    @Override
    public void transferClicked() {
        try {
            List<CallData> selectedCallDataList = new ArrayList<>();
            for (CallData callData : callList) {
                if (callData.isSelected())
                    selectedCallDataList.add(callData);
            }

            if (selectedCallDataList.size() == 2) {
                AppLogger.d(TAG, "Consultative Transfer");
                // The first selected call in list order fills the heldCallId slot and the second
                // the activeCallId slot; the order comes from callList, not from the calls'
                // statuses.
                consultativeTransferRequest(selectedCallDataList.get(0).getCallId(), selectedCallDataList.get(1).getCallId());
            } else {
                AppLogger.d(TAG, "Blind Transfer");
                String callId = null;
                if (selectedCallDataList.size() == 1) {
                    callId = selectedCallDataList.get(0).getCallId();
                } else {
                    callId = callList.get(0).getCallId();
                }
                view.transferRedirection(callId);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in transferClicked: " + e);
        }
    }

    /**
     * A consultative transfer names both calls in the URL path, held call first and active call
     * second. Only the success message depends on the response code, shown for 200 or 201.
     */
    private void consultativeTransferRequest(String heldCallId, String activeCallId) {
        try {
            String consultativeTransferUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/consulttransfer/%s", dataRepository.getXsiApplicationId(), getUserId(), heldCallId, activeCallId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Consultative transfer Request: " + consultativeTransferUrl);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", consultativeTransferUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object responseMessage) {
                    AppLogger.d(TAG, "Consultative transfer response code: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 200 || requestInfo.getResponseCode() == 201) {
                        CallControlPresenter.this.view.showMessage(view.getStringfromId(R.string.CallButtonShowing_Transfer) + " " + view.getStringfromId(R.string.success));
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Consultative transfer onError");
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Consultative transfer onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.consultativeTransferRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in consultativeTransferRequest: " + e);
        }
    }

    /**
     * Decides between adding a call to an existing conference and creating a new one from two
     * calls. It returns silently for fewer than two calls and for several selections below; only
     * the N-way check shows a message.
     */
    @Override
    public void conferenceClicked() {
        try {
            int callListCount = callList.size();

            if (callListCount < 2) {
                AppLogger.d(TAG, "Single call exists");
                return;
            }

            boolean conferenceExists = false;
            int conferenceCallCount = 0;
            List<CallData> selectedCallDataList = new ArrayList<>();
            List<CallData> normalCallDataList = new ArrayList<>();
            // One pass collects the selected calls, counts entries flagged as conference legs and
            // keeps the non-conference calls in list order.
            for (CallData callData : callList) {
                if (callData.isSelected())
                    selectedCallDataList.add(callData);

                if (callData.isConference()) {
                    conferenceExists = true;
                    conferenceCallCount++;
                } else {
                    normalCallDataList.add(callData);
                }
            }

            if (conferenceExists) {
                // With a conference present, at least three entries are needed. Example: two
                // conference legs and one ordinary call pass, while two legs alone stop here.
                // Three legs with nothing selected pass this check but match neither branch below.
                if (callListCount < 3) {
                    AppLogger.d(TAG, "Conference call exist but no normal calls for adding to conference");
                    return;
                }

                if (selectedCallDataList.size() > 1) {
                    AppLogger.d(TAG, "Conference call exist but more than one call is selected");
                    return;
                }

                // A single selected call whose status is neither conference state is added. If
                // more than one conference entry already exists, the N-way service must be
                // assigned; otherwise a message is shown and nothing is sent.
                if (selectedCallDataList.size() > 0 && !selectedCallDataList.get(0).getStatus().contentEquals("Hold-Conference") && !selectedCallDataList.get(0).getStatus().contentEquals("Active-Conference")) {
                    if (conferenceCallCount > 1 && !isNWayCallAssigned()) {
                        view.showMessage(R.string.CallButtonShowing_Conference);
                        AppLogger.d(TAG, "N Way conference not assigned");
                        return;
                    }
                    addToConferenceRequest(selectedCallDataList.get(0).getCallId());
                } else if (selectedCallDataList.size() == 0 && normalCallDataList.size() > 0) {
                    if (conferenceCallCount > 1 && !isNWayCallAssigned()) {
                        view.showMessage(R.string.CallButtonShowing_Conference);
                        AppLogger.d(TAG, "N Way conference not assigned");
                        return;
                    }

                    AppLogger.d(TAG, "Adding call to conference");
                    addToConferenceRequest(normalCallDataList.get(0).getCallId());
                }
            } else {

                // Without a conference, two selected calls are merged, and with none selected the
                // first two cached calls are; one selected call, or more than two, sends nothing.
                if (selectedCallDataList.size() > 2) {
                    return;
                }

                if (selectedCallDataList.size() == 2) {
                    AppLogger.d(TAG, "Making the calls conference");
                    makeConferenceRequest(selectedCallDataList.get(0).getCallId(), selectedCallDataList.get(1).getCallId());
                } else if (selectedCallDataList.size() == 0) {
                    AppLogger.d(TAG, "Making the calls conference");
                    makeConferenceRequest(callList.get(0).getCallId(), callList.get(1).getCallId());
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in conferenceClicked: " + e);
        }
    }

    /**
     * Adds one existing call to the user's conference through the path calls/conference/<callId>.
     * Success only logs the response code; the cached list is not changed here.
     */
    @Override
    public void addToConferenceRequest(String callId) {
        try {
            String addToConferenceUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/conference/%s", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Add to conference Request: " + addToConferenceUrl);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", addToConferenceUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object responseMessage) {
                    AppLogger.d(TAG, "Add to conference response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Add to conference onError response code: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Add to conference onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.addToConferenceRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addToConferenceRequest: " + e);
        }
    }

    /**
     * Creates a conference from two calls by sending an XML Conference document that lists each
     * call id as a conferenceParticipant, callId1 first. If serialisation throws midway, the
     * exception is logged and the request still goes out with whatever XML was written so far.
     */
    @Override
    public void makeConferenceRequest(String callId1, String callId2) {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            try {
                serializer.setOutput(stringWriter);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Conference");
                // The default namespace is written as an ordinary attribute named xmlns, so it
                // appears literally on the root element.
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "conferenceParticipantList");
                serializer.startTag("", "conferenceParticipant");
                serializer.startTag("", "callId");
                serializer.text(callId1);
                serializer.endTag("", "callId");
                serializer.endTag("", "conferenceParticipant");

                serializer.startTag("", "conferenceParticipant");
                serializer.startTag("", "callId");
                serializer.text(callId2);
                serializer.endTag("", "callId");
                serializer.endTag("", "conferenceParticipant");

                serializer.endTag("", "conferenceParticipantList");
                serializer.endTag("", "Conference");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Make conference Request input: " + e);
            }
            String makeConferenceUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/conference", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Make conference Request: " + makeConferenceUrl + " input: " + stringWriter.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", makeConferenceUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            // The body is the serialised XML with media type "application/xml;"; the response is
            // parsed into a CallConferenceModel.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), stringWriter.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).setRequestBody(requestBody).build();

            ResponseCallback<CallConferenceModel> responseCallback = new ResponseCallback<CallConferenceModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CallConferenceModel callConferenceModel) {
                    // A null model is skipped; otherwise only the endpoint address is logged, and
                    // no cached call is updated.
                    if (callConferenceModel != null) {
                        AppLogger.d(TAG, "callConferenceModel: " + callConferenceModel.getEndpoint().getAddress());
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Make conference onError: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Make conference onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.makeConferenceRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in makeConferenceRequest: " + e);
        }
    }


    /**
     * Primary action button for the first cached call, with the same status-to-request mapping as
     * the row icon. Ringing or any other status sends nothing, and an empty list throws inside
     * get(0), which is logged.
     */
    @Override
    public void actionButtonClicked() {
        try {
            CallData callData = callList.get(0);

            if (callData != null) {
                if (callData.getStatus().contentEquals("Active")) {
                    holdCallRequest(callData.getCallId());
                } else if (callData.getStatus().contentEquals("On hold")) {
                    retrieveCallRequest(callData.getCallId());
                } else if (callData.getStatus().contentEquals("Hold-Conference")) {
                    retrieveConferenceRequest();
                } else if (callData.getStatus().contentEquals("Active-Conference")) {
                    holdConferenceRequest();
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in actionButtonClicked: " + e);
        }
    }

    /**
     * Release button acting on the first cached call. A ringing call whose personality is not
     * Originator is answered through retrieveCallRequest's Talk request. A lone call is released
     * natively and the activity finished, with no Xsi request. With several calls, the single
     * selected call is released over Xsi, otherwise the first. Example: two calls with none or
     * both selected release the first.
     */
    @Override
    public void releaseButtonClicked() {
        try {
            final CallData callData = callList.get(0);

            if (callData.getStatus().contentEquals("Ringing") && !callData.getPersonality().contentEquals("Originator")) {
                AppLogger.d(TAG, "Going to answer the call with call id: " + callData.getCallId());
                retrieveCallRequest(callData.getCallId());
            } else if (callList.size() == 1) {
                AppLogger.d(TAG, "Only one call is available and releasing call natively");
                view.releaseNativeCall(callData.getCallId());
                view.finishActivity();
            } else if (callList.size() > 1) {
                List<CallData> selectedCallDataList = new ArrayList<>();
                for (CallData callData1 : callList) {
                    if (callData1.isSelected())
                        selectedCallDataList.add(callData1);
                }

                if (selectedCallDataList.size() == 1) {
                    releaseCallRequest(selectedCallDataList.get(0).getCallId());
                    AppLogger.d(TAG, "More than one call is present, releasing call with call id: " + selectedCallDataList.get(0).getCallId());
                } else {
                    releaseCallRequest(callData.getCallId());
                    AppLogger.d(TAG, "More than one call is present, releasing call with call id: " + callData.getCallId());
                }
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in releaseButtonClicked: " + e);
        }
    }

    /**
     * Builds the same Talk URL as retrieveCallRequest, calls/<callId>/Talk, but sends it through
     * the repository's answerCallRequest; success only logs.
     */
    private void answerCallRequest(String callId) {
        AppLogger.d(TAG, "In answerCallRequest");
        try {
            String releaseCallUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/Talk", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Answer call Request: " + releaseCallUrl);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", releaseCallUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object message) {
                    AppLogger.d(TAG, "Answer call response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Answer call Request onError: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Answer call onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.answerCallRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in answerCallRequest: " + e);
        }
    }

    /**
     * Ends one call by sending the bare calls/<callId> URL through the repository's
     * releaseCallRequest. broadWorksCallDetailsRequest uses the identical URL, so only the
     * repository method that sends it separates ending a call from reading it. Success only logs.
     */
    @Override
    public void releaseCallRequest(String callId) {
        try {
            String releaseCallUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Release call Request: " + releaseCallUrl);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", releaseCallUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object message) {
                    AppLogger.d(TAG, "Release call response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Release call Request onError: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Release call onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.releaseCallRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in releaseCallRequest: " + e);
        }
    }

    @Override
    public void setCallControlMenuVisibility(boolean isVisible) {
        try {
            dataRepository.setCallControlMenuVisibility(isVisible);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallControlMenuVisibility: " + e);
        }
    }

    /**
     * Returns the first cached call's id, or an empty string when that id is null. It needs a
     * non-empty callList: on an empty list get(0) throws IndexOutOfBoundsException to the caller,
     * because nothing here catches it.
     */
    @Override
    public String getActiveCallId() {
        return callList.get(0).getCallId() != null ?
                callList.get(0).getCallId() : "";
    }

    @Override
    public boolean isOverridden() {
        return dataRepository.isOverridden();
    }

    /**
     * Holds the whole conference: the path calls/conference/hold names no call id, only the user's
     * conference. Reached when the conference row is in the Active-Conference state; success only
     * logs.
     */
    private void holdConferenceRequest() {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/conference/hold", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Hold conference Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object message) {
                    AppLogger.d(TAG, "Hold conference response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Hold conference Request onError: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Hold conference onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.holdConferenceRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in holdConferenceRequest: " + e);
        }
    }

    /**
     * Counterpart of holdConferenceRequest with the path calls/conference/talk, again without a
     * call id; reached for the Hold-Conference state.
     */
    private void retrieveConferenceRequest() {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/conference/talk", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Retrieve conference Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object message) {
                    AppLogger.d(TAG, "Retrieve conference response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Retrieve conference Request onError: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Retrieve conference onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.retrieveConferenceRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in retrieveConferenceRequest: " + e);
        }
    }

    /**
     * Sends calls/<callId>/Talk for one call. Callers use it both to take a held call off hold
     * and, from releaseButtonClicked, to answer a ringing incoming call. Success only logs.
     */
    private void retrieveCallRequest(String callId) {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/Talk", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Retrieve call Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object message) {
                    AppLogger.d(TAG, "Retrieve call response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Retrieve conference onError");
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Retrieve conference onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.retrieveCallRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in retrieveCallRequest: " + e);
        }
    }

    /**
     * Puts one call on hold through calls/<callId>/Hold; the row icon and the action button call
     * it for Active calls. Success only logs.
     */
    private void holdCallRequest(String callId) {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s/Hold", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Hold call Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));


            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object message) {
                    AppLogger.d(TAG, "Hold call response code: " + requestInfo.getResponseCode());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Hold call onError");
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Hold call onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.holdCallRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in holdCallRequest: " + e);
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Chooses the layout from the cached call count. More than one call sets and refreshes the
     * adapter before showing the list, exactly one hides the list and shows that call's profile,
     * and zero changes nothing. For a single ringing call that this user did not originate, a
     * fetch of the server's calls is started before the profile is shown.
     */
    @Override
    public void isCallList() {
        try {
            AppLogger.d(TAG, "callList Size: " + callList.size());
            if (callList.size() > 1) {

                view.setAdapter();
                view.notifyAdapter();

                view.setListVisibility(true);

            } else if (callList.size() == 1) {

                view.setListVisibility(false);
                CallData callData = callList.get(0);
                if (callData.getStatus().contentEquals("Ringing")) {
                    if (!callData.getPersonality().equalsIgnoreCase("Originator"))
                        getCallsXSI();
                }

                view.setProfileView(callData);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in isCallList: " + e);
        }
    }

    /**
     * Asks the server for the user's current calls, then requests details for each returned call
     * id. An empty result or onDataNotAvailable only logs, and errors are logged without being
     * shown to the user.
     */
    @Override
    public void getCallsXSI() {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls", dataRepository.getXsiApplicationId(), dataRepository.getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Getting BW calls Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<CheckBroadWorksCallModel> responseCallback = new ResponseCallback<CheckBroadWorksCallModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CheckBroadWorksCallModel checkBroadWorksCallModel) {
                    // The detail requests run independently; each one that passes its checks
                    // merges its call into storage through saveCallData, so with N calls the view
                    // refreshes at most N times.
                    if (checkBroadWorksCallModel != null && checkBroadWorksCallModel.getCalls() != null && checkBroadWorksCallModel.getCalls().size() > 0) {
                        for (int i = 0; i < checkBroadWorksCallModel.getCalls().size(); i++) {
                            broadWorksCallDetailsRequest(checkBroadWorksCallModel.getCalls().get(i).getCallId());
                        }
                    }
                }

                @Override
                public void onDataNotAvailable(RequestInfo requestInfo) {
                    AppLogger.d(TAG, "No call present for user: " + dataRepository.getUserId());
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Getting BW calls onError: " + requestInfo.getResponseCode());
                }
            };

            dataRepository.checkBroadWorksCallRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception getCallsXSI: " + e);
        }
    }

    /**
     * Fetches one call's details and, when the endpoint check passes and the view has a native
     * call, converts them into a CallData and merges it into storage. Errors only log.
     */
    private void broadWorksCallDetailsRequest(String callId) {
        try {
            String url = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/calls/%s", dataRepository.getXsiApplicationId(), getUserId(), callId);
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Check BW call details Request: " + url);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", url);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<BroadWorksCallDetailsModel> responseCallback = new ResponseCallback<BroadWorksCallDetailsModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, BroadWorksCallDetailsModel broadWorksCallDetailsModel) {
                    AppLogger.d(TAG, "broadWorksCallDetailsModel: " + (broadWorksCallDetailsModel.getRemoteParty() != null ? broadWorksCallDetailsModel.getRemoteParty().getName() : null));

                    String selectedService = dataRepository.getSelectedService();
                    AppLogger.d(TAG, "selectedService: " + selectedService + " bwaNo: " + dataRepository.getSelectedBroadWorksAnyWhereLocation());
                    // Unless the selected service is "Direct Mobility", the call's endpoint
                    // address must be present and match the repository's selected location by
                    // isSamePhoneNumber; otherwise the call is ignored after logging.
                    if (!selectedService.equals("Direct Mobility") && (broadWorksCallDetailsModel.getEndpoint().getAddress() == null || !isSamePhoneNumber(broadWorksCallDetailsModel.getEndpoint().getAddress(), dataRepository.getSelectedBroadWorksAnyWhereLocation()))) {
                        AppLogger.d(TAG, "End point address mismatch");
                    } else {

                        // Logging only; the empty catch keeps a null endpoint from stopping the
                        // rest of the handler in the Direct Mobility case, where the check above
                        // never read the endpoint.
                        try {
                            AppLogger.d(TAG, "endPointAddress: " + broadWorksCallDetailsModel.getEndpoint().getAddress() + " bwaNo: " + dataRepository.getSelectedBroadWorksAnyWhereLocation() + " is Same");
                        } catch (Exception e) {
                        }

                        // Details are stored only while the view reports a native call; otherwise
                        // the response is dropped after logging.
                        if (view.isNativeCallPresent()) {

                            String tempCallId = broadWorksCallDetailsModel.getCallId();
                            CallData tempCallData = new CallData();
                            tempCallData.setCallId(tempCallId);
                            // Personality is normalised: Terminator in any letter case becomes
                            // "Terminator" and anything else "Originator". A null personality
                            // throws here.
                            if (broadWorksCallDetailsModel.getPersonality().equalsIgnoreCase("Terminator")) {
                                tempCallData.setPersonality("Terminator");
                            } else {
                                tempCallData.setPersonality("Originator");
                            }

                            // Server states map through getStatus; a null state leaves status
                            // unset on the new CallData, and saveCallData then keeps any stored
                            // status.
                            if (broadWorksCallDetailsModel.getState() != null) {
                                String status = getStatus(broadWorksCallDetailsModel.getState());
                                tempCallData.setStatus(status);
                            }

                            if (broadWorksCallDetailsModel.getRemoteParty() != null) {
                                // The server's name is used unless it is null or one of
                                // Unavailable, Anonymous or private number in any case. Otherwise
                                // a contact is looked up by the last six digits of the address,
                                // then by remote user id; failing both, the server name is kept if
                                // non-empty, else "Unavailable". Example: name "Anonymous" with no
                                // matching contact keeps "Anonymous".
                                if (broadWorksCallDetailsModel.getRemoteParty().getName() != null && !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("Unavailable") && !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("Anonymous") && !broadWorksCallDetailsModel.getRemoteParty().getName().equalsIgnoreCase("private number")) {
                                    tempCallData.setRemotePartyName(broadWorksCallDetailsModel.getRemoteParty().getName());
                                } else {
                                    String contactName = "";

                                    if (broadWorksCallDetailsModel.getRemoteParty().getAddress() != null) {
                                        contactName = dataRepository.contactLookUp("%" + getLast6Digits(broadWorksCallDetailsModel.getRemoteParty().getAddress()));
                                    }

                                    if ((contactName == null || contactName.isEmpty()) && broadWorksCallDetailsModel.getRemoteParty().getUserId() != null && !broadWorksCallDetailsModel.getRemoteParty().getUserId().isEmpty())
                                        contactName = dataRepository.contactLookUpNameByUserId(broadWorksCallDetailsModel.getRemoteParty().getUserId());

                                    if (contactName != null && !contactName.isEmpty()) {
                                        tempCallData.setRemotePartyName(contactName);
                                    } else {
                                        if (broadWorksCallDetailsModel.getRemoteParty().getName() != null && !broadWorksCallDetailsModel.getRemoteParty().getName().isEmpty()) {
                                            tempCallData.setRemotePartyName(broadWorksCallDetailsModel.getRemoteParty().getName());
                                        } else {
                                            tempCallData.setRemotePartyName("Unavailable");
                                        }
                                    }
                                }
                            } else {
                                tempCallData.setRemotePartyName("Unavailable");
                            }

                            // Recording option and state are copied from the repository's global
                            // values only when the recording service is assigned; otherwise the
                            // new CallData keeps its own values, which saveCallData still copies
                            // over the stored entry.
                            if (dataRepository.getAssignedService().contains("Call Recording")) {
                                tempCallData.setRecordingOption(dataRepository.getCallRecordingOption());
                                tempCallData.setRecordingState(dataRepository.getCallRecordingState());
                            }

                            // A missing remote address sets the name to "Unavailable", replacing
                            // any name chosen above.
                            if (broadWorksCallDetailsModel.getRemoteParty() != null && broadWorksCallDetailsModel.getRemoteParty().getAddress() != null)
                                tempCallData.setRemotePartyAddress(broadWorksCallDetailsModel.getRemoteParty().getAddress());
                            else
                                tempCallData.setRemotePartyName("Unavailable");

                            // The remaining fields are set only when present, and saveCallData
                            // also skips nulls for them, so the stored values survive a sparse
                            // response.
                            if (broadWorksCallDetailsModel.getRemoteParty() != null && broadWorksCallDetailsModel.getRemoteParty().getUserId() != null) {
                                tempCallData.setRemotePartyUserId(broadWorksCallDetailsModel.getRemoteParty().getUserId());
                            }

                            if (broadWorksCallDetailsModel.getStartTime() != null) {
                                tempCallData.setStartTime(broadWorksCallDetailsModel.getStartTime());
                            }

                            // answerTime is compared with the device clock in epoch milliseconds.
                            // If it lies in the device's future, the device's current time is
                            // stored instead. Example: device time 1000000 and server answerTime
                            // 1000500 give timer -500, so "1000000" is saved; a server time of
                            // 999000 is kept as is. A non-numeric answerTime throws
                            // NumberFormatException.
                            if (broadWorksCallDetailsModel.getAnswerTime() != null) {

                                final long timer = (Calendar.getInstance().getTimeInMillis()) - (Long.parseLong(broadWorksCallDetailsModel.getAnswerTime()));
                                if (timer < 0)
                                    tempCallData.setAnswerTime(Long.toString(Calendar.getInstance().getTimeInMillis()));
                                else
                                    tempCallData.setAnswerTime(broadWorksCallDetailsModel.getAnswerTime());
                            }

                            // Fetched calls are stored as non-conference; saveCallData copies this
                            // flag unconditionally, so a matching stored entry loses its
                            // conference flag.
                            tempCallData.setConference(false);
                            saveCallData(tempCallData);
                        } else {
                            AppLogger.d(TAG, "No native call");
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    AppLogger.d(TAG, "Check BW call details onError: " + requestInfo.getResponseCode());
                }
            };

            dataRepository.broadWorksCallDetailsRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception broadWorksCallDetailsRequest: " + e);
        }
    }

    /**
     * Maps server call states: Alerting to Ringing, Held to On hold, and any other state to
     * Active.
     */
    private String getStatus(String state) {
        return state.contentEquals("Alerting") ? "Ringing" : state.contentEquals("Held") ? "On hold" : "Active";
    }

    /**
     * Upserts one call into the stored list by callId. For a matching entry, non-null fields of
     * the new call overwrite it, while recording option, recording state and conference flag are
     * always copied; an unknown callId is appended. The merged list is saved and the view
     * refreshed; callList itself is not touched, so it catches up only when isBwCallExists reloads
     * it.
     */
    private void saveCallData(CallData callData) {

        List<CallData> callDataList = getCallDetailsList();
        AppLogger.d(TAG, "callDataSize: " + callDataList.size());
        if (callDataList.size() > 0) {
            boolean callExists = false;
            for (int i = 0; i < callDataList.size(); i++) {
                CallData tempCallData = callDataList.get(i);
                AppLogger.d(TAG, tempCallData.getCallId() + " equals " + callData.getCallId());

                // A stored entry with a null callId makes contentEquals throw; nothing in this
                // method catches it, so the exception propagates out of saveCallData before
                // anything is saved.
                if (tempCallData.getCallId().contentEquals(callData.getCallId())) {
                    if (callData.getPersonality() != null) {
                        tempCallData.setPersonality(callData.getPersonality());
                    }
                    if (callData.getRemotePartyName() != null) {
                        tempCallData.setRemotePartyName(callData.getRemotePartyName());
                    }
                    if (callData.getStatus() != null) {
                        tempCallData.setStatus(callData.getStatus());
                    }
                    tempCallData.setRecordingOption(callData.getRecordingOption());
                    tempCallData.setRecordingState(callData.getRecordingState());
                    if (callData.getRemotePartyAddress() != null) {
                        tempCallData.setRemotePartyAddress(callData.getRemotePartyAddress());
                    }
                    if (callData.getRemotePartyUserId() != null) {
                        tempCallData.setRemotePartyUserId(callData.getRemotePartyUserId());
                    }
                    if (callData.getStartTime() != null) {
                        tempCallData.setStartTime(callData.getStartTime());
                    }
                    if (callData.getAnswerTime() != null) {
                        tempCallData.setAnswerTime(callData.getAnswerTime());
                    }
                    tempCallData.setConference(callData.isConference());

                    callExists = true;
                    break;
                }
            }

            if (!callExists)
                callDataList.add(callData);
        } else {
            callDataList.add(callData);
        }

        saveCallDataList(callDataList);
        view.refreshGui();
    }

    /**
     * Sets the recording state on the first cached call with this id and writes the whole callList
     * back, replacing the stored JSON with the cached list. An id not in the list changes no entry
     * but still triggers the save.
     */
    private void updateCallData(String callId, int recordingState) {
        try {
            for (CallData callData : callList) {
                if (callData.getCallId().contentEquals(callId)) {
                    callData.setRecordingState(recordingState);
                    break;
                }
            }
            saveCallDataList(callList);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in updateCallData: " + e);
        }
    }

    /**
     * Serialises the given list with Gson and hands the JSON string to the repository; every write
     * of the stored calls in this class goes through here. A serialisation failure is logged and
     * nothing is written.
     */
    private void saveCallDataList(List<CallData> callList) {
        AppLogger.d(TAG, "In saveCallDataList");
        try {
            Gson gson = new Gson();
            String callString = gson.toJson(callList);
            dataRepository.setCallDatas(callString);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in saveCallDataList: " + e);
        }
    }

    /**
     * Tells the view which action set to show based on whether the first cached call is a CRM
     * call; with no calls the view is not updated.
     */
    @Override
    public void setCallControlViews() {
        try {
            if (callList.size() > 0) {
                CallData callData = callList.get(0);
                view.setCallControlActions(isCrm(callData));
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in setCallControlViews: " + e);
        }
    }

    /**
     * A call counts as CRM only when its isCrm string is exactly "1"; null or any other value
     * gives false.
     */
    @Override
    public boolean isCrm(CallData callData) {
        boolean isCrm = false;
        if (callData.getIsCrm() != null && callData.getIsCrm().equals("1")) {
            isCrm = true;
        }
        AppLogger.d(TAG, "IsCrm : " + isCrm);
        return isCrm;
    }

    /**
     * Offers the selected call's remote number for the personal directory. Every "tel:" occurrence
     * is removed and the result trimmed, e.g. "tel:1234 " becomes "1234". A null address throws,
     * which is logged, and no dialog opens.
     */
    @Override
    public void addToPersonalDirectoryClicked() {
        try {
            CallData callData = findSelectedCallData();
            String number = callData.getRemotePartyAddress();
            if (number.contains("tel:")){
                number = number.replace("tel:","").trim();
            }
            view.addToPersonalDirectoryDialogInteraction(number);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addToPersonalDirectoryClicked: " + e);
        }
    }

    /**
     * Passes the crmId of the call chosen by findSelectedCallData to the view; a failure is only
     * logged.
     */
    @Override
    public void showContactInSalesForceClicked() {
        try {
            CallData callData = findSelectedCallData();
            view.openInSalesForce(callData.getCrmId());
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in showContactInSalesForce: " + e);
        }
    }

    /**
     * Prefills the CRM call-log dialog: an Originator call reads "Call to" and any other
     * personality "Call from", together with the remote name. A null personality throws and is
     * logged, so no dialog opens.
     */
    @Override
    public void addCallLogToCrmClicked() {
        try {
            CallData callData = findSelectedCallData();

            String personality = callData.getPersonality();
            String initialWord = personality.equals("Originator") ? "Call to" : "Call from";
            String partyName = callData.getRemotePartyName();

            view.addCallLogToCrmDialogInteraction(callData, initialWord, partyName);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCallLogToCrmClicked: " + e);
        }
    }

    /**
     * Logs a call to the CRM as a Task through a SOAP create request. The session id from
     * getCrmLoginSessionId goes into the SOAP header, so no Authorization header is sent. The
     * record's links depend on the contact type stored locally for the call's crmId; description
     * and completion come from the dialog.
     */
    @Override
    public void addCallLogToCrmRequest(CallData callData, String descriptionTxt, boolean callStatus) {
        try {
            view.showLoadingIndicator();

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();

            try {
                // SOAP "create" request that adds a Task for the call to the CRM
                String sessionKey = dataRepository.getCrmLoginSessionId();

                String crmId = callData.getCrmId();

                // callStatus true gives Completed, false In Progress.
                String status = callStatus == true ? "Completed" : "In Progress";

                // ActivityDate is the current time formatted with AppConstants.sdfServerDate.
                String dateTime = AppConstants.sdfServerDate.format(new Date());

                serializer.setOutput(stringWriter);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "soap:Envelope");
                // Namespace declarations are written as plain attributes, so the soap, xsi and xsd
                // prefixes used in the tag and attribute names are declared on the envelope
                // itself.
                serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
                serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
                serializer.attribute("", "xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
                serializer.startTag("", "soap:Header");
                serializer.startTag("", "SessionHeader");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sessionId");
                serializer.text(sessionKey);
                serializer.endTag("", "sessionId");
                serializer.endTag("", "SessionHeader");
                serializer.endTag("", "soap:Header");
                serializer.startTag("", "soap:Body");
                serializer.startTag("", "create");
                serializer.attribute("", "xmlns", "urn:partner.soap.sforce.com");
                serializer.startTag("", "sObjects");
                serializer.startTag("", "type");
                serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                serializer.text("Task");
                serializer.endTag("", "type");
                serializer.startTag("", "Id");
                // Id is written as an empty element marked xsi:nil true.
                serializer.attribute("", "xsi:nil", "true");
                serializer.attribute("", "xmlns", "urn:sobject.partner.soap.sforce.com");
                serializer.endTag("", "Id");

                serializer.startTag("", "Subject");
                // xmlns="" resets the default namespace for this field, undoing the one declared
                // on create; each field element below does the same.
                serializer.attribute("", "xmlns", "");
                serializer.text("Call");
                serializer.endTag("", "Subject");

                String contactType = dataRepository.getContactTypeFromCrmIdDb(crmId);

                // Account puts crmId in WhatId; Contact puts crmId in WhoId and its account id
                // from the local DB in WhatId; any other type puts crmId only in WhoId. A null
                // type throws here; the inner catch logs it and the request is still sent with the
                // XML written so far.
                if (contactType.equals("Account")) {
                    serializer.startTag("", "WhatId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(crmId);
                    serializer.endTag("", "WhatId");
                } else if (contactType.equals("Contact")) {

                    String accountId = dataRepository.getAccountIdFromCrmIdDb(crmId);

                    serializer.startTag("", "WhoId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(crmId);
                    serializer.endTag("", "WhoId");

                    serializer.startTag("", "WhatId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(accountId);
                    serializer.endTag("", "WhatId");

                } else {
                    serializer.startTag("", "WhoId");
                    serializer.attribute("", "xmlns", "");
                    serializer.text(crmId);
                    serializer.endTag("", "WhoId");
                }

                serializer.startTag("", "Description");
                serializer.attribute("", "xmlns", "");
                serializer.text(descriptionTxt);
                serializer.endTag("", "Description");
                serializer.startTag("", "Status");
                serializer.attribute("", "xmlns", "");
                serializer.text(status);
                serializer.endTag("", "Status");
                serializer.startTag("", "ActivityDate");
                serializer.attribute("", "xmlns", "");
                serializer.text(dateTime);
                serializer.endTag("", "ActivityDate");
                serializer.endTag("", "sObjects");
                serializer.endTag("", "create");
                serializer.endTag("", "soap:Body");
                serializer.endTag("", "soap:Envelope");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in crmCallLogRequest String writer: " + e);
            }

            // The CRM endpoint comes from getCrmServerAddress, not from the redirected Xsi server.
            String crmCallLogUrl = dataRepository.getCrmServerAddress();
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Crm Call Log Request: " + crmCallLogUrl);

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", crmCallLogUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            // SOAP 1.1 style headers: a text/xml content type and an empty quoted SOAPAction.
            headerMap.put("Content-Type", "text/xml; charset=utf-8");
            headerMap.put("SOAPAction", "\"\"");

            RequestBody requestBody = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), stringWriter.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setRequestBody(requestBody).setParamsMap(paramsMap).setHeaderMap(headerMap).build();

            ResponseCallback<CRMCallLogModel> responseCallback = new ResponseCallback<CRMCallLogModel>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, CRMCallLogModel crmCallLogModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Call log added to crm.");
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM CallLog Request onError: " + requestInfo.getResponseCode());
                }

                // CRM faults arrive separately from generic errors: the expired-password fault
                // code opens the password alert with the fault, and any other fault shows its
                // fault string. Generic errors above are only logged.
                @Override
                public void onErrorCrm(RequestInfo requestInfo, ApiFault crmApiError) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "CRM CallLog Request onErrorCrm: " + crmApiError.getFaultstring() + " responseCode: " + requestInfo.getResponseCode());
                    if (crmApiError.getFaultcode().equals("sf:INVALID_OPERATION_WITH_EXPIRED_PASSWORD"))
                        view.showCrmPasswordExpiryAlert(crmApiError);
                    else
                        view.showError(crmApiError.getFaultstring());
                }
            };

            dataRepository.crmCallLogRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addCallLogToCrmRequest: " + e);
        }
    }

    /**
     * Adds a name and number to the user's personal directory on the server with an XML
     * Personal/entry body. Only a 201 response updates local data: call-log names for that number
     * are rewritten and a matching directory row is inserted; any other success code only logs.
     */
    @Override
    public void addToPersonalDirectoryRequest(String name, String number) {
        try {
            view.showLoadingIndicator();

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            try {
                serializer.setOutput(stringWriter);
                serializer.startDocument("UTF-8", false);
                serializer.startTag("", "Personal");
                serializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");
                serializer.startTag("", "entry");
                serializer.startTag("", "name");
                serializer.text(name);
                serializer.endTag("", "name");
                serializer.startTag("", "number");
                serializer.text(number);
                serializer.endTag("", "number");
                serializer.endTag("", "entry");
                serializer.endTag("", "Personal");
                serializer.endDocument();
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Add to personal directory Request input: " + e);
            }
            String addToPersonalDirectoryUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/directories/personal", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER " + "Add to personal directory Request: " + addToPersonalDirectoryUrl + " input: " + stringWriter.toString());

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", addToPersonalDirectoryUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml;"), stringWriter.toString());

            RequestPattern requestPattern = new RequestPattern.RequestBuilder().setParamsMap(paramsMap).setHeaderMap(headerMap).setRequestBody(requestBody).build();

            ResponseCallback<Object> responseCallback = new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object activeBroadWorksAnyWhereRequestModel) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory responseCode: " + requestInfo.getResponseCode());
                    if (requestInfo.getResponseCode() == 201) {
                        dataRepository.updateAllNamesforNumberCallLogDb(number, name);
                        insertPersonalDirectoryinDb(number, name);
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError error) {
                    view.hideLoadingIndicator();
                    AppLogger.d(TAG, "Add to personal directory: " + requestInfo.getResponseCode());
                    if (error.getSummary() != null) {
                        view.showError(error.getSummary());
                        AppLogger.d(TAG, "Add to personal directory onError summary: " + error.getSummary());
                    }
                }
            };

            dataRepository.addToPersonalDirectoryRequest(requestPattern, responseCallback);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in addToPersonalDirectoryRequest: " + e);
        }
    }

    /**
     * Inserts the new personal directory entry from AsyncTask.doInBackground, so the database
     * write runs off the main thread. Favourite, online and call-status flags start at 0, and
     * number_c holds getValidatedNumber's form of the number.
     */
    private void insertPersonalDirectoryinDb(String number, String name) {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    Directories directories = new Directories();
                    directories.setType("personalDirectory");
                    directories.setFavourite(0);
                    directories.setOnline(0);
                    directories.setCallStatus(0);
                    directories.setName(name);
                    directories.setNumber(number);
                    directories.setNumber_c(getValidatedNumber(number));
                    dataRepository.insertAllDirectories(directories);
                    AppLogger.d(TAG, "Inserting crm contacts in db.");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in insertPersonalDirectoryinDb: " + e);
        }
    }

    /**
     * Picks the call that the CRM and directory actions apply to. With several calls it returns
     * selectedCrmCallData when set, which starts as an empty CallData until a CRM row is selected;
     * with one call it returns that call; with none it returns a new empty CallData.
     */
    private CallData findSelectedCallData() {
        CallData callData = new CallData();
        try {
            if (callList.size() > 1) {
                if (selectedCrmCallData != null) {
                    callData = selectedCrmCallData;
                } else {
                    // Only the first call in the list is considered
                    CallData firstCallData = callList.get(0);
                    if (firstCallData.isSelected() && isCrm(firstCallData)) {
                        callData = firstCallData;
                    }
                }
            } else if (callList.size() == 1) {
                callData = callList.get(0);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in findSelectedCallData: " + e);
        }
        return callData;
    }
}
