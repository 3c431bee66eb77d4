/*
 * Holds the state of one call as a plain mutable bean with no XML mapping. It covers identity and
 * party details, start and answer times as text, integer recording option and state, conference
 * and selection flags, redirect details, an endpoint and three CRM fields. The other String fields
 * start as null, but isCrm starts as "0" and crmType and crmId start as empty strings, so those
 * three are non-null unless a caller sets them to null. Each getter returns its field as is, each
 * setter overwrites its field without any check, and toString prints every field.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents;

public class CallData {

    private String callId;
    private String personality;
    private String status;
    private String remotePartyName;
    private String remotePartyAddress;
    private String remotePartyUserId;
    /**
     * Times are stored as text; no format is parsed or checked here, so ordering or comparing them
     * is left to the caller.
     */
    private String startTime;
    private String answerTime;
    /**
     * recordingOption and recordingState are raw ints that default to 0, and the setters enforce
     * no range of valid values.
     */
    private int recordingOption;

    private int recordingState;
    /**
     * Both flags default to false. Their setters are named setConference and setSelected, so
     * JavaBean tools see the properties as conference and selected.
     */
    private boolean isConference;
    private boolean isSelected;
    private String allowedRecordingControls;
    private String redirectAddress;
    private String redirectReason;
    private String redirectTime;
    private String endPoint;
    /**
     * A String flag rather than a boolean, starting at "0"; nothing here restricts it to
     * particular values.
     */
    private String isCrm="0";

    public String getCrmType() {
        return crmType;
    }

    public void setCrmType(String crmType) {
        this.crmType = crmType;
    }

    /**
     * Declared after its accessors, which Java allows. The empty-string initializer still runs at
     * construction like the other field initializers.
     */
    private String crmType="";

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    private String crmId="";

    public String getIsCrm() {
        return isCrm;
    }

    public void setIsCrm(String isCrm) {
        this.isCrm = isCrm;
    }

    public String getRemotePartyUserId() {
        return remotePartyUserId;
    }

    public void setRemotePartyUserId(String remotePartyUserId) {
        this.remotePartyUserId = remotePartyUserId;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getRemotePartyName() {
        return remotePartyName;
    }

    public void setRemotePartyName(String remotePartyName) {
        this.remotePartyName = remotePartyName;
    }

    public String getRemotePartyAddress() {
        return remotePartyAddress;
    }

    public void setRemotePartyAddress(String remotePartyAddress) {
        this.remotePartyAddress = remotePartyAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public int getRecordingOption() {
        return recordingOption;
    }

    public void setRecordingOption(int recordingOption) {
        this.recordingOption = recordingOption;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public int getRecordingState() {
        return recordingState;
    }

    public void setRecordingState(int recordingState) {
        this.recordingState = recordingState;
    }

    public String getAllowedRecordingControls() {
        return allowedRecordingControls;
    }

    public void setAllowedRecordingControls(String allowedRecordingControls) {
        this.allowedRecordingControls = allowedRecordingControls;
    }

    public String getRedirectAddress() {
        return redirectAddress;
    }

    public void setRedirectAddress(String redirectAddress) {
        this.redirectAddress = redirectAddress;
    }

    public String getRedirectReason() {
        return redirectReason;
    }

    public void setRedirectReason(String redirectReason) {
        this.redirectReason = redirectReason;
    }

    public String getRedirectTime() {
        return redirectTime;
    }

    public void setRedirectTime(String redirectTime) {
        this.redirectTime = redirectTime;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * Reads the primitive field, so a new CallData reports false until setConference(true) is
     * called.
     */
    public boolean isConference() {
        return isConference;
    }

    public void setConference(boolean conference) {
        isConference = conference;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        // Every field is printed, including the CRM defaults: a new object shows isCrm='0' and
        // empty quotes for crmId and crmType, while the other strings show null and the ints show
        // 0.
        return "CallData{" +
                "callId='" + callId + '\'' +
                ", personality='" + personality + '\'' +
                ", status='" + status + '\'' +
                ", remotePartyName='" + remotePartyName + '\'' +
                ", remotePartyAddress='" + remotePartyAddress + '\'' +
                ", remotePartyUserId='" + remotePartyUserId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", answerTime='" + answerTime + '\'' +
                ", recordingOption=" + recordingOption +
                ", recordingState=" + recordingState +
                ", isConference=" + isConference +
                ", isSelected=" + isSelected +
                ", allowedRecordingControls='" + allowedRecordingControls + '\'' +
                ", redirectAddress='" + redirectAddress + '\'' +
                ", redirectReason='" + redirectReason + '\'' +
                ", redirectTime='" + redirectTime + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", isCrm='" + isCrm + '\'' +
                ", crmId='" + crmId + '\'' +
                ", crmType='" + crmType + '\'' +
                '}';
    }
}
