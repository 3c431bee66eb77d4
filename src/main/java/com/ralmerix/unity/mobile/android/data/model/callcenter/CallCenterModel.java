/*
 * Maps a call-center settings document onto a flat bean with the Simple XML framework: eleven
 * optional text elements and one nested CallCenterList of per-entry details. Every scalar is kept
 * as the raw String from the XML, so flags, codes and counts are neither parsed nor range-checked
 * here. Any element left out of the document reads back as null. The nested block is parsed by
 * CallCenterList's own annotations, so its entries arrive here as CallCenterDetails objects.
 * toString prints every field in declaration order and hands the nested list to its own toString.
 */
package com.ralmerix.unity.mobile.android.data.model.callcenter;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict=false lets the parser skip any element in the document that has no matching field here,
 * so extra elements do not cause a failure.
 */
@Root(strict = false)
public class CallCenterModel {

    /**
     * Every element below is optional, so when one is missing its field keeps the default of null,
     * and code reading these getters has to allow for that.
     */
    @Element(required = false)
    private String forceUnavailableOnPersonalCalls;

    @Element(required = false)
    private String agentUnavailableCode;

    @Element(required = false)
    private String useDefaultGuardTimer;

    @Element(required = false)
    private String useSystemDefaultUnavailableSettings;

    @Element(required = false)
    private String forceAgentUnavailableOnBouncedCallLimit;

    @Element(required = false)
    private String enableGuardTimer;

    @Element(required = false)
    private String makeOutgoingCallsAsCallCenter;

    /**
     * Nested element parsed as a CallCenterList. When the block is absent this stays null rather
     * than becoming an empty list, and even when it is present, its inner list can still be null
     * if it has no entries.
     */
    @Element(required = false)
    private CallCenterList callCenterList;

    /**
     * The count is held as text, not an int, and nothing here checks that it is a number or that
     * it is not negative.
     */
    @Element(required = false)
    private String numberConsecutiveBouncedCallsToForceAgentUnavailable;

    /**
     * The state is stored exactly as the element text, and no set of allowed states is enforced.
     */
    @Element(required = false)
    private String agentACDState;

    /**
     * The seconds value is kept as a String with no conversion here, so a non-numeric value is
     * stored unchanged and only fails where some caller converts it.
     */
    @Element(required = false)
    private String guardTimerSeconds;

    @Element(required = false)
    private String forceAgentUnavailableOnDNDActivation;

    public String getForceUnavailableOnPersonalCalls() {
        return forceUnavailableOnPersonalCalls;
    }

    public void setForceUnavailableOnPersonalCalls(String forceUnavailableOnPersonalCalls) {
        this.forceUnavailableOnPersonalCalls = forceUnavailableOnPersonalCalls;
    }

    public String getAgentUnavailableCode() {
        return agentUnavailableCode;
    }

    public void setAgentUnavailableCode(String agentUnavailableCode) {
        this.agentUnavailableCode = agentUnavailableCode;
    }

    public String getUseDefaultGuardTimer() {
        return useDefaultGuardTimer;
    }

    public void setUseDefaultGuardTimer(String useDefaultGuardTimer) {
        this.useDefaultGuardTimer = useDefaultGuardTimer;
    }

    public String getUseSystemDefaultUnavailableSettings() {
        return useSystemDefaultUnavailableSettings;
    }

    public void setUseSystemDefaultUnavailableSettings(String useSystemDefaultUnavailableSettings) {
        this.useSystemDefaultUnavailableSettings = useSystemDefaultUnavailableSettings;
    }

    public String getForceAgentUnavailableOnBouncedCallLimit() {
        return forceAgentUnavailableOnBouncedCallLimit;
    }

    public void setForceAgentUnavailableOnBouncedCallLimit(String forceAgentUnavailableOnBouncedCallLimit) {
        this.forceAgentUnavailableOnBouncedCallLimit = forceAgentUnavailableOnBouncedCallLimit;
    }

    public String getEnableGuardTimer() {
        return enableGuardTimer;
    }

    public void setEnableGuardTimer(String enableGuardTimer) {
        this.enableGuardTimer = enableGuardTimer;
    }

    public String getMakeOutgoingCallsAsCallCenter() {
        return makeOutgoingCallsAsCallCenter;
    }

    public void setMakeOutgoingCallsAsCallCenter(String makeOutgoingCallsAsCallCenter) {
        this.makeOutgoingCallsAsCallCenter = makeOutgoingCallsAsCallCenter;
    }

    /**
     * Returns the list object produced by parsing, not a copy, so changes made through it alter
     * this model.
     */
    public CallCenterList getCallCenterList() {
        return callCenterList;
    }

    public void setCallCenterList(CallCenterList callCenterList) {
        this.callCenterList = callCenterList;
    }

    public String getNumberConsecutiveBouncedCallsToForceAgentUnavailable() {
        return numberConsecutiveBouncedCallsToForceAgentUnavailable;
    }

    public void setNumberConsecutiveBouncedCallsToForceAgentUnavailable(String numberConsecutiveBouncedCallsToForceAgentUnavailable) {
        this.numberConsecutiveBouncedCallsToForceAgentUnavailable = numberConsecutiveBouncedCallsToForceAgentUnavailable;
    }

    public String getAgentACDState() {
        return agentACDState;
    }

    public void setAgentACDState(String agentACDState) {
        this.agentACDState = agentACDState;
    }

    public String getGuardTimerSeconds() {
        return guardTimerSeconds;
    }

    public void setGuardTimerSeconds(String guardTimerSeconds) {
        this.guardTimerSeconds = guardTimerSeconds;
    }

    public String getForceAgentUnavailableOnDNDActivation() {
        return forceAgentUnavailableOnDNDActivation;
    }

    public void setForceAgentUnavailableOnDNDActivation(String forceAgentUnavailableOnDNDActivation) {
        this.forceAgentUnavailableOnDNDActivation = forceAgentUnavailableOnDNDActivation;
    }

    @Override
    public String toString() {
        // The nested list prints through CallCenterList.toString, which in turn prints each
        // CallCenterDetails; a null list prints as the text null.
        return "CallCenterModel{" +
                "forceUnavailableOnPersonalCalls='" + forceUnavailableOnPersonalCalls + '\'' +
                ", agentUnavailableCode='" + agentUnavailableCode + '\'' +
                ", useDefaultGuardTimer='" + useDefaultGuardTimer + '\'' +
                ", useSystemDefaultUnavailableSettings='" + useSystemDefaultUnavailableSettings + '\'' +
                ", forceAgentUnavailableOnBouncedCallLimit='" + forceAgentUnavailableOnBouncedCallLimit + '\'' +
                ", enableGuardTimer='" + enableGuardTimer + '\'' +
                ", makeOutgoingCallsAsCallCenter='" + makeOutgoingCallsAsCallCenter + '\'' +
                ", callCenterList=" + callCenterList +
                ", numberConsecutiveBouncedCallsToForceAgentUnavailable='" + numberConsecutiveBouncedCallsToForceAgentUnavailable + '\'' +
                ", agentACDState='" + agentACDState + '\'' +
                ", guardTimerSeconds='" + guardTimerSeconds + '\'' +
                ", forceAgentUnavailableOnDNDActivation='" + forceAgentUnavailableOnDNDActivation + '\'' +
                '}';
    }
}
