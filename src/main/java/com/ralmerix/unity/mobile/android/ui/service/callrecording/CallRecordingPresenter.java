/*
 * Drives the call recording settings screen. It translates recording modes and pause/resume
 * notification methods between server values, display labels and list positions, checks the
 * warning tone interval, and saves the settings. A save starts in validateCallRecording, which on
 * valid input calls setCallRecordingRequest. That method shows the view's loading indicator,
 * writes the settings as an XML document, wraps it with a basic-auth header into a RequestPattern
 * and hands it to the repository. The response callback hides the indicator, then either reports
 * success to the view on status 200 or 201 or shows the error summary.
 */
package com.ralmerix.unity.mobile.android.ui.service.callrecording;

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

public class CallRecordingPresenter extends BasePresenterImpl implements CallRecordingContract.Presenter {

    /**
     * Supplies the server address, application id, password and assigned services used to build
     * requests; the same instance is also handed to the base class.
     */
    private DataRepository dataRepository;
    /**
     * Screen callbacks for the loading indicator, errors and the success result, used both
     * directly and from inside the response callback.
     */
    private CallRecordingContract.View view;
    private ServicePresenter servicePresenter;
    private String TAG = "CallRecordingPresenter";

    public CallRecordingPresenter(DataRepository dataRepository, CallRecordingContract.View view) {
        super(dataRepository);
        this.dataRepository = dataRepository;
        this.view = view;
    }

    /**
     * Maps a server recording mode to its display label, e.g. "always-pause-resume" becomes
     * "Always with pause/resume". An unmatched value returns an empty string. A null value makes
     * the String switch throw, which is caught and also returns the empty string.
     */
    @Override
    public String setRecordingOption(String recordingOption) {
        String callRecordingOptionSelected = "";
        try {
            switch (recordingOption) {

                case "always":
                    callRecordingOptionSelected = "Always";
                    break;

                case "always-pause-resume":
                    callRecordingOptionSelected = "Always with pause/resume";
                    break;

                case "on-demand":
                    callRecordingOptionSelected = "On demand";
                    break;

                case "never":
                    callRecordingOptionSelected = "Never";
                    break;

                case "on-demand-user-start":
                    callRecordingOptionSelected = "User initiated start";
                    break;

            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in setRecordingOption: "+e);
        }
        return callRecordingOptionSelected;
    }

    /**
     * Maps a display label to its list position: "Always" 0, "Always with pause/resume" 1, "Never"
     * 2, "On demand" 3, "User initiated start" 4. An unknown label, or null through the caught
     * exception, yields 0, the same position as "Always".
     */
    @Override
    public int getCallRecordingOptionSelectedIndex(String recordingOptionTv) {
        int index = 0;
        try {
            switch (recordingOptionTv) {

                case "Always":
                    index = 0;
                    break;

                case "Always with pause/resume":
                    index = 1;
                    break;

                case "On demand":
                    index = 3;
                    break;

                case "Never":
                    index = 2;
                    break;

                case "User initiated start":
                    index = 4;
                    break;

            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in getCallRecordingOptionSelectedIndex: "+e);
        }
        return index;
    }

    /**
     * True when the repository's assigned-service value contains "Voice Messaging User". It
     * decides whether the save request includes the voice-messaging element.
     */
    @Override
    public boolean isVoiceMailServiceAssigned() {
        return dataRepository.getAssignedService().contains("Voice Messaging User");
    }

    /**
     * Maps a notification label to its list position. Anything unmatched or null falls back to 2,
     * the position of "None"; for example the "Unknown" label from getPauseResumeNotification also
     * lands on 2.
     */
    @Override
    public int getPauseResumeNotificationSelectedIndex(String pauseResumeNotification) {
        int index = 2;
        try {
            switch (pauseResumeNotification) {

                case "Announcement":
                    index = 0;
                    break;

                case "Beep only":
                    index = 1;
                    break;

                case "None":
                    index = 2;
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in getPauseResumeNotificationSelectedIndex: "+e);
        }
        return index;
    }

    /**
     * Maps a server notify method to its label. Only the lowercase server spellings match, so
     * "Announcement" with a capital returns "Unknown", as does null.
     */
    @Override
    public String getPauseResumeNotification(String pauseResumeNotifyMethod) {
        String pauseResumeNotificationSelected = "Unknown";
        try {
            switch (pauseResumeNotifyMethod) {

                case "announcement":
                    pauseResumeNotificationSelected = "Announcement";
                    break;

                case "beeponly":
                    pauseResumeNotificationSelected = "Beep only";
                    break;

                case "none":
                    pauseResumeNotificationSelected = "None";
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in getPauseResumeNotification: "+e);
        }
        return pauseResumeNotificationSelected;
    }

    /**
     * Reverse of setRecordingOption: turns a display label back into the server recording mode,
     * e.g. "User initiated start" into "on-demand-user-start". Unknown or null labels give an
     * empty string.
     */
    @Override
    public String getCallRecordingOptionForAPI(String recordingOptionTv) {
        String callRecordingOptionSelectedForApi = "";
        try {
            switch (recordingOptionTv) {

                case "Always":
                    callRecordingOptionSelectedForApi = "always";
                    break;

                case "Always with pause/resume":
                    callRecordingOptionSelectedForApi = "always-pause-resume";
                    break;

                case "On demand":
                    callRecordingOptionSelectedForApi = "on-demand";
                    break;

                case "Never":
                    callRecordingOptionSelectedForApi = "never";
                    break;

                case "User initiated start":
                    callRecordingOptionSelectedForApi = "on-demand-user-start";
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in getCallRecordingOptionForAPI: "+e);
        }
        return callRecordingOptionSelectedForApi;
    }

    /**
     * Turns a notification label into its server value, defaulting to "none" for unmatched or null
     * input, so this method returns only "announcement", "beeponly" or "none".
     */
    @Override
    public String getPauseResumeNotificationSelectedForAPI(String pauseResumeNotification) {
        String pauseResumeNotificationSelectedForApi = "none";
        try {
            switch (pauseResumeNotification) {

                case "Announcement":
                    pauseResumeNotificationSelectedForApi = "announcement";
                    break;

                case "Beep only":
                    pauseResumeNotificationSelectedForApi = "beeponly";
                    break;

                case "None":
                    pauseResumeNotificationSelectedForApi = "none";
                    break;
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in getPauseResumeNotificationSelectedForAPI: "+e);
        }
        return pauseResumeNotificationSelectedForApi;
    }

    @Override
    public void setCallRecordingRequest(String selectedRecordingOption, boolean playCallRecordingAnnouncement, boolean isRecordingVoiceMessage, String pauseResumeNotification, boolean playRecordingToneStatus, String playRecordingToneInterval) {
        try {

            // Shown before any work is done; both callback paths hide it again.
            view.showLoadingIndicator();

            // Yields a URL such as
            // <server>/<appId>.xsi-actions/v2.0/user/<userId>/services/callrecording, built from
            // the redirected server address, the application id and the user id.
            String requestUrl = dataRepository.getRedirectedServerAddress() + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callrecording",
                    dataRepository.getXsiApplicationId(), getUserId());
            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                xmlSerializer.setOutput(writer);
                // The elements are written in this fixed order inside a CallRecording root that
                // carries the namespace attribute.
                xmlSerializer.startDocument("UTF-8", false);
                xmlSerializer.startTag("", "CallRecording");
                xmlSerializer.attribute("", "xmlns", "http://schema.broadsoft.com/xsi");

                xmlSerializer.startTag("", "recordingMode");
                xmlSerializer.text(selectedRecordingOption);
                xmlSerializer.endTag("", "recordingMode");

                xmlSerializer.startTag("", "pauseResumeNotifyMethod");
                // String.valueOf turns a null notification into the text "null" rather than
                // failing.
                xmlSerializer.text(String.valueOf(pauseResumeNotification));
                xmlSerializer.endTag("", "pauseResumeNotifyMethod");

                // The voice-messaging flag is sent only when that service is assigned; otherwise
                // isRecordingVoiceMessage has no effect on the request.
                if (isVoiceMailServiceAssigned()) {
                    xmlSerializer.startTag("", "recordVoiceMessaging");
                    xmlSerializer.text(String.valueOf(isRecordingVoiceMessage));
                    xmlSerializer.endTag("", "recordVoiceMessaging");
                }

                xmlSerializer.startTag("", "playCallRecordingStartStopAnnouncement");
                xmlSerializer.text(String.valueOf(playCallRecordingAnnouncement));
                xmlSerializer.endTag("", "playCallRecordingStartStopAnnouncement");

                xmlSerializer.startTag("", "playCallRecordingWarningTone");
                xmlSerializer.text(String.valueOf(playRecordingToneStatus));
                xmlSerializer.endTag("", "playCallRecordingWarningTone");

                xmlSerializer.startTag("", "playCallRecordingWarningToneSeconds");
                // The interval is sent even when the tone is off. In that case
                // validateCallRecording does not check it, so it can be any text, including empty.
                xmlSerializer.text(String.valueOf(playRecordingToneInterval));
                xmlSerializer.endTag("", "playCallRecordingWarningToneSeconds");

                xmlSerializer.endTag("", "CallRecording");
                xmlSerializer.endDocument();

            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Set call recording service request");
            }

            AppLogger.d(TAG, "CLIENT --> SERVER Set call recording service Request: " + requestUrl + " inputs: " + writer.toString());

            HashMap<String, String> params = new HashMap<>();
            params.put("url", requestUrl);

            HashMap<String, String> headerMap = new HashMap<>();
            // The basic-auth header is built from the user id and the stored password on every
            // save.
            headerMap.put("Authorization", Credentials.basic(getUserId(), dataRepository.getPassword()));
            RequestBody body = RequestBody.create(MediaType.parse("application/xml;"), writer.toString());
            RequestPattern pattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(params)
                    .setRequestBody(body)
                    .setHeaderMap(headerMap)
                    .build();

            // The repository runs the request and reports back through exactly one of these two
            // methods, both of which start by clearing the loading indicator.
            dataRepository.callRecordingRequest(pattern, new ResponseCallback<Object>(view) {
                @Override
                public void onSuccess(RequestInfo requestInfo, Object callRecordingResponse) {
                    CallRecordingPresenter.this.view.hideLoadingIndicator();
                    AppLogger.d(CallRecordingPresenter.this.TAG, "responseCode: " + requestInfo.getResponseCode());
                    // Only 200 and 201 count as saved. Any other success code just hides the
                    // indicator without calling setResult.
                    if(requestInfo.getResponseCode() == 201 || requestInfo.getResponseCode() == 200){
                        CallRecordingPresenter.this.view.setResult();
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    CallRecordingPresenter.this.view.hideLoadingIndicator();
                    AppLogger.d(CallRecordingPresenter.this.TAG, "Set call recording onError response code: " + requestInfo.getResponseCode());
                    // Without a summary the error is only logged, and the user sees the indicator
                    // disappear with no message.
                    if(apiError.getSummary() != null){
                        CallRecordingPresenter.this.view.showError(apiError.getSummary());
                        AppLogger.d(CallRecordingPresenter.this.TAG, "Set call recording onError summary: " + apiError.getSummary());
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in setCallRecordingRequest: "+e);
        }
    }

    @Override
    public void validateCallRecording(String selectedRecordingOption, boolean playCallRecordingAnnouncement, boolean isRecordingVoiceMessage, String pauseResumeNotification, boolean playRecordingToneStatus, String playRecordingToneInterval) {
        try {
            // Interval checks apply only when the warning tone is on, and the accepted range is 10
            // to 1800 inclusive. For example, "5" shows the greater-than error, "1800" passes and
            // "1801" shows the maximum error. Because the branches run in order, the empty check
            // happens before parseInt is tried.
            if (playRecordingToneStatus && playRecordingToneInterval.isEmpty()) {
                view.showError(R.string.Settings_Services_Recording_IntervalToRepeatTone);
            } else if (playRecordingToneStatus && Integer.parseInt(playRecordingToneInterval) < 10) {
                view.showError(R.string.Settings_Services_Recording_IntervalToRepeatToneGreaterThan);
            } else if (playRecordingToneStatus && Integer.parseInt(playRecordingToneInterval) > 1800) {
                view.showError(R.string.Repeat_tone_maximumValue);
            } else {
                setCallRecordingRequest(selectedRecordingOption, playCallRecordingAnnouncement, isRecordingVoiceMessage, pauseResumeNotification, playRecordingToneStatus, playRecordingToneInterval);
            }
        } catch (Exception e) {
            AppLogger.d(TAG,"Exception in validateCallRecording: "+e);
        }
    }

}
