/*
 * Maps one call element of a common call control XML event into a bean, filled field by field by
 * the Simple XML framework, with every element optional and unknown ones ignored. Besides ids,
 * personality, state and four lifecycle times kept as raw strings, it nests a remote party, a
 * release cause, an endpoint and a redirect from this same package. The remote party, endpoint and
 * redirect types strip a tel: prefix from their addresses when read through their getters, so
 * callers get bare numbers. Beyond that, the accessors do no conversion.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.commonevents;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Call {

  @Element(required = false, name = "callId")
  private String callId;

  @Element(name = "extTrackingId" ,required = false)
  private String extTrackingId;

  @Element(name = "personality", required = false)
  private String personality;

  @Element(name = "state" , required = false)
  private String state;

  @Element(name = "startTime" , required = false)
  private String startTime;

  @Element(name = "answerTime" , required = false)
  private String answerTime;

  /**
   * Like the other times these are plain text, and an event without the element leaves the field
   * null, so callers must check before converting.
   */
  @Element(name = "detachedTime" , required = false)
  private String detachedTime;

  @Element(name = "releaseTime" , required = false)
  private String releaseTime;

  @Element(name = "remoteParty", required = false)
  private RemoteParty remoteParty;

  /**
   * Null unless the event carries a releaseCause element, and its two cause fields are optional in
   * turn.
   */
  @Element(name = "releaseCause", required = false)
  private ReleaseCause releaseCause;

  @Element(name = "endpoint", required = false)
  private Endpoint endpoint;

  @Element(name = "redirect" , required = false)
  private Redirect redirect;

  public ReleaseCause getReleaseCause() {
    return releaseCause;
  }

  public void setReleaseCause(ReleaseCause releaseCause) {
    this.releaseCause = releaseCause;
  }

  public Endpoint getEndpoint() {
    return endpoint;
  }

  public void setEndpoint(Endpoint endpoint) {
    this.endpoint = endpoint;
  }

  public String getCallId() {
    return callId;
  }

  public void setCallId(String callId) {
    this.callId = callId;
  }

  public String getExtTrackingId() {
    return extTrackingId;
  }

  public void setExtTrackingId(String extTrackingId) {
    this.extTrackingId = extTrackingId;
  }

  public String getPersonality() {
    return personality;
  }

  public void setPersonality(String personality) {
    this.personality = personality;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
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

  public String getDetachedTime() {
    return detachedTime;
  }

  public void setDetachedTime(String detachedTime) {
    this.detachedTime = detachedTime;
  }

  public String getReleaseTime() {
    return releaseTime;
  }

  public void setReleaseTime(String releaseTime) {
    this.releaseTime = releaseTime;
  }

  public RemoteParty getRemoteParty() {
    return remoteParty;
  }

  public void setRemoteParty(RemoteParty remoteParty) {
    this.remoteParty = remoteParty;
  }

  public Redirect getRedirect() {
    return redirect;
  }

  public void setRedirect(Redirect redirect) {
    this.redirect = redirect;
  }

  /**
   * Nested objects print their stored address, which can still carry a tel: prefix if their getter
   * has not been called yet, because the reader fills those fields directly.
   */
  @Override
  public String toString() {
    return "Call{" +
            "callId='" + callId + '\'' +
            ", extTrackingId='" + extTrackingId + '\'' +
            ", personality='" + personality + '\'' +
            ", state='" + state + '\'' +
            ", startTime='" + startTime + '\'' +
            ", answerTime='" + answerTime + '\'' +
            ", detachedTime='" + detachedTime + '\'' +
            ", releaseTime='" + releaseTime + '\'' +
            ", remoteParty=" + remoteParty +
            ", releaseCause=" + releaseCause +
            ", endpoint=" + endpoint +
            ", redirect=" + redirect +
            '}';
  }
}
