/*
 * Pairs the call recording settings screen with its presenter. The presenter converts between the
 * option labels shown on screen, their list indices and the values sent to the server, and also
 * reports whether voicemail service is assigned. validateCallRecording and setCallRecordingRequest
 * take the same six settings in the same order, and View adds only setResult to what BaseView
 * declares.
 */
package com.ralmerix.unity.mobile.android.ui.service.callrecording;

import com.ralmerix.unity.mobile.android.ui.base.BasePresenter;
import com.ralmerix.unity.mobile.android.ui.base.BaseView;

public class CallRecordingContract {

    public interface View extends BaseView {

        void setResult();
    }

    public interface Presenter extends BasePresenter {

        String setRecordingOption(String recordingOption);

        int getCallRecordingOptionSelectedIndex(String recordingOptionTv);

        boolean isVoiceMailServiceAssigned();

        int getPauseResumeNotificationSelectedIndex(String pauseResumeNotification);

        String getPauseResumeNotification(String pauseResumeNotifyMethod);

        String getCallRecordingOptionForAPI(String recordingOptionTv);

        String getPauseResumeNotificationSelectedForAPI(String pauseResumeNotification);

        void setCallRecordingRequest(String selectedRecordingOption, boolean playCallRecordingAnnouncement, boolean isRecordingVoiceMessage, String pauseResumeNotification, boolean playRecordingToneStatus, String playRecordingToneInterval);

        void validateCallRecording(String selectedRecordingOption, boolean playCallRecordingAnnouncement, boolean isRecordingVoiceMessage, String pauseResumeNotification, boolean playRecordingToneStatus, String playRecordingToneInterval);
    }
}
