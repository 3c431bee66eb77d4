/*
 * Holds a user's voicemail settings as fifteen plain string fields with a getter and setter each,
 * and a toString that prints them all. It carries no XML mapping annotations, and no accessor
 * parses or validates anything: a setter stores exactly what it is given and a getter returns it,
 * with null for any field never set.
 */
package com.ralmerix.unity.mobile.android.data.model.voicemail;

public class VoiceMailModel {
    /**
     * Returns null until a value is set; as with every flag-like field here, the value is text, so
     * any test of it must compare strings rather than read a boolean.
     */
    public String getOutOfPrimaryZoneRedirectToVoiceMail() {
        return outOfPrimaryZoneRedirectToVoiceMail;
    }

    public void setOutOfPrimaryZoneRedirectToVoiceMail(String outOfPrimaryZoneRedirectToVoiceMail) {
        this.outOfPrimaryZoneRedirectToVoiceMail = outOfPrimaryZoneRedirectToVoiceMail;
    }

    /**
     * The redirect fields name separate cases (outside the primary zone, no answer, busy, always);
     * each is stored on its own, and nothing here keeps them consistent with one another or with
     * active.
     */
    private String outOfPrimaryZoneRedirectToVoiceMail;
    private String active;
    /**
     * transferPhoneNumber and transferOnZeroToPhoneNumber are separate values; setting one never
     * changes the other.
     */
    private String transferPhoneNumber;
    private String noAnswerRedirectToVoiceMail;
    /**
     * The three email address fields are independent of the send flags that sit beside them; a
     * flag may be set while its address is null, and this class does not check the pairing.
     */
    private String voiceMessageCarbonCopyEmailAddress;
    private String busyRedirectToVoiceMail;
    private String usePhoneMessageWaitingIndicator;
    private String alwaysRedirectToVoiceMail;
    /**
     * xmlns is kept as an ordinary field, so a namespace value travels with the settings as data
     * and is printed by toString like any other field.
     */
    private String xmlns;
    private String voiceMessageDeliveryEmailAddress;
    private String sendVoiceMessageNotifyEmail;
    /**
     * processing is held as text like the rest; its meaning is not interpreted anywhere in this
     * class.
     */
    private String processing;
    private String sendCarbonCopyVoiceMessage;
    private String voiceMessageNotifyEmailAddress;
    private String transferOnZeroToPhoneNumber;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getTransferPhoneNumber() {
        return transferPhoneNumber;
    }

    public void setTransferPhoneNumber(String transferPhoneNumber) {
        this.transferPhoneNumber = transferPhoneNumber;
    }

    public String getNoAnswerRedirectToVoiceMail() {
        return noAnswerRedirectToVoiceMail;
    }

    public void setNoAnswerRedirectToVoiceMail(String noAnswerRedirectToVoiceMail) {
        this.noAnswerRedirectToVoiceMail = noAnswerRedirectToVoiceMail;
    }

    public String getVoiceMessageCarbonCopyEmailAddress() {
        return voiceMessageCarbonCopyEmailAddress;
    }

    public void setVoiceMessageCarbonCopyEmailAddress(String voiceMessageCarbonCopyEmailAddress) {
        this.voiceMessageCarbonCopyEmailAddress = voiceMessageCarbonCopyEmailAddress;
    }

    public String getBusyRedirectToVoiceMail() {
        return busyRedirectToVoiceMail;
    }

    public void setBusyRedirectToVoiceMail(String busyRedirectToVoiceMail) {
        this.busyRedirectToVoiceMail = busyRedirectToVoiceMail;
    }

    public String getUsePhoneMessageWaitingIndicator() {
        return usePhoneMessageWaitingIndicator;
    }

    public void setUsePhoneMessageWaitingIndicator(String usePhoneMessageWaitingIndicator) {
        this.usePhoneMessageWaitingIndicator = usePhoneMessageWaitingIndicator;
    }

    public String getAlwaysRedirectToVoiceMail() {
        return alwaysRedirectToVoiceMail;
    }

    public void setAlwaysRedirectToVoiceMail(String alwaysRedirectToVoiceMail) {
        this.alwaysRedirectToVoiceMail = alwaysRedirectToVoiceMail;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }

    public String getVoiceMessageDeliveryEmailAddress() {
        return voiceMessageDeliveryEmailAddress;
    }

    public void setVoiceMessageDeliveryEmailAddress(String voiceMessageDeliveryEmailAddress) {
        this.voiceMessageDeliveryEmailAddress = voiceMessageDeliveryEmailAddress;
    }

    public String getSendVoiceMessageNotifyEmail() {
        return sendVoiceMessageNotifyEmail;
    }

    public void setSendVoiceMessageNotifyEmail(String sendVoiceMessageNotifyEmail) {
        this.sendVoiceMessageNotifyEmail = sendVoiceMessageNotifyEmail;
    }

    public String getProcessing() {
        return processing;
    }

    public void setProcessing(String processing) {
        this.processing = processing;
    }

    public String getSendCarbonCopyVoiceMessage() {
        return sendCarbonCopyVoiceMessage;
    }

    public void setSendCarbonCopyVoiceMessage(String sendCarbonCopyVoiceMessage) {
        this.sendCarbonCopyVoiceMessage = sendCarbonCopyVoiceMessage;
    }

    public String getVoiceMessageNotifyEmailAddress() {
        return voiceMessageNotifyEmailAddress;
    }

    public void setVoiceMessageNotifyEmailAddress(String voiceMessageNotifyEmailAddress) {
        this.voiceMessageNotifyEmailAddress = voiceMessageNotifyEmailAddress;
    }

    public String getTransferOnZeroToPhoneNumber() {
        return transferOnZeroToPhoneNumber;
    }

    public void setTransferOnZeroToPhoneNumber(String transferOnZeroToPhoneNumber) {
        this.transferOnZeroToPhoneNumber = transferOnZeroToPhoneNumber;
    }

    /**
     * Lists all fifteen fields in declaration order, each quoted, so a null field prints as 'null'
     * in quotes; the output includes the stored email addresses and phone numbers verbatim.
     */
    @Override
    public String toString() {
        return "VoiceMailModel{" +
                "outOfPrimaryZoneRedirectToVoiceMail='" + outOfPrimaryZoneRedirectToVoiceMail + '\'' +
                ", active='" + active + '\'' +
                ", transferPhoneNumber='" + transferPhoneNumber + '\'' +
                ", noAnswerRedirectToVoiceMail='" + noAnswerRedirectToVoiceMail + '\'' +
                ", voiceMessageCarbonCopyEmailAddress='" + voiceMessageCarbonCopyEmailAddress + '\'' +
                ", busyRedirectToVoiceMail='" + busyRedirectToVoiceMail + '\'' +
                ", usePhoneMessageWaitingIndicator='" + usePhoneMessageWaitingIndicator + '\'' +
                ", alwaysRedirectToVoiceMail='" + alwaysRedirectToVoiceMail + '\'' +
                ", xmlns='" + xmlns + '\'' +
                ", voiceMessageDeliveryEmailAddress='" + voiceMessageDeliveryEmailAddress + '\'' +
                ", sendVoiceMessageNotifyEmail='" + sendVoiceMessageNotifyEmail + '\'' +
                ", processing='" + processing + '\'' +
                ", sendCarbonCopyVoiceMessage='" + sendCarbonCopyVoiceMessage + '\'' +
                ", voiceMessageNotifyEmailAddress='" + voiceMessageNotifyEmailAddress + '\'' +
                ", transferOnZeroToPhoneNumber='" + transferOnZeroToPhoneNumber + '\'' +
                '}';
    }
}
