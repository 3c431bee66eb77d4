/*
 * Maps a call recording settings XML response onto six string fields through Simple XML
 * annotations. Each element name defaults to the field name, so renaming a field changes which XML
 * element it binds to. Values are kept as raw text, so callers interpret modes, flags and second
 * counts themselves.
 */
package com.ralmerix.unity.mobile.android.data.model.getcallrecording;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict false, elements in the response that have no matching field are ignored instead of
 * failing the read.
 */
@Root(strict = false)
public class GetCallRecordingModel {

    /**
     * Every element is optional; one missing from the response leaves its field null rather than
     * raising an error, so any getter here can return null.
     */
    @Element(required = false)
    private String recordVoiceMessaging;

    @Element(required = false)
    private String pauseResumeNotifyMethod;

    @Element(required = false)
    private String playCallRecordingStartStopAnnouncement;

    /**
     * A seconds count held as text; a caller needing a number must parse it and handle null or
     * non-numeric values.
     */
    @Element(required = false)
    private String playCallRecordingWarningToneSeconds;

    @Element(required = false)
    private String recordingMode;

    @Element(required = false)
    private String playCallRecordingWarningTone;

    public String getRecordVoiceMessaging() {
        return recordVoiceMessaging;
    }

    public void setRecordVoiceMessaging(String recordVoiceMessaging) {
        this.recordVoiceMessaging = recordVoiceMessaging;
    }

    public String getPauseResumeNotifyMethod() {
        return pauseResumeNotifyMethod;
    }

    public void setPauseResumeNotifyMethod(String pauseResumeNotifyMethod) {
        this.pauseResumeNotifyMethod = pauseResumeNotifyMethod;
    }

    public String getPlayCallRecordingStartStopAnnouncement() {
        return playCallRecordingStartStopAnnouncement;
    }

    public void setPlayCallRecordingStartStopAnnouncement(String playCallRecordingStartStopAnnouncement) {
        this.playCallRecordingStartStopAnnouncement = playCallRecordingStartStopAnnouncement;
    }

    public String getPlayCallRecordingWarningToneSeconds() {
        return playCallRecordingWarningToneSeconds;
    }

    public void setPlayCallRecordingWarningToneSeconds(String playCallRecordingWarningToneSeconds) {
        this.playCallRecordingWarningToneSeconds = playCallRecordingWarningToneSeconds;
    }

    public String getRecordingMode() {
        return recordingMode;
    }

    public void setRecordingMode(String recordingMode) {
        this.recordingMode = recordingMode;
    }

    public String getPlayCallRecordingWarningTone() {
        return playCallRecordingWarningTone;
    }

    public void setPlayCallRecordingWarningTone(String playCallRecordingWarningTone) {
        this.playCallRecordingWarningTone = playCallRecordingWarningTone;
    }

    /**
     * Prints recordVoiceMessaging last, out of declaration order, and shows absent values as null
     * inside quotes.
     */
    @Override
    public String toString() {
        return "GetCallRecordingModel{" +
                "pauseResumeNotifyMethod='" + pauseResumeNotifyMethod + '\'' +
                ", playCallRecordingStartStopAnnouncement='" + playCallRecordingStartStopAnnouncement + '\'' +
                ", playCallRecordingWarningToneSeconds='" + playCallRecordingWarningToneSeconds + '\'' +
                ", recordingMode='" + recordingMode + '\'' +
                ", playCallRecordingWarningTone='" + playCallRecordingWarningTone + '\'' +
                ", recordVoiceMessaging='" + recordVoiceMessaging + '\'' +
                '}';
    }
}
