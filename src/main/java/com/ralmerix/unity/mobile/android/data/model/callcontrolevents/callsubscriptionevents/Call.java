/*
 * Maps one call element of a call subscription XML event into a plain bean. The Simple XML
 * framework reads the document and fills the annotated fields directly by reflection, so the
 * setters are not used during a read. Every element is optional and the root is non-strict, so
 * absent elements leave their field null and unknown ones are skipped. The endpoint, redirect and
 * remote party types come from the call details model package, not the common event types, so
 * their address handling is decided there. The accessors do no checking or conversion.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.callsubscriptionevents;

import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.Endpoint;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.Redirect;
import com.ralmerix.unity.mobile.android.data.model.broadworkscalldetails.RemoteParty;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the reader skip child elements that have no matching field instead of
 * failing the whole parse.
 */
@Root(strict = false)
public class Call {

  /**
   * Every element here is required = false, so an event missing any of them still parses and that
   * field stays null.
   */
  @Element(required = false , name = "callId")
  private String callId;

  @Element(required = false , name = "redirect")
  private Redirect redirect;

  @Element(required = false , name = "xmlns")
  private String xmlns;

  @Element(required = false , name = "endpoint")
  private Endpoint endpoint;

  @Element(required = false, name = "appearance")
  private String appearance;

  @Element(required = false , name = "extTrackingId")
  private String extTrackingId;

  /**
   * Times are kept as the raw text from the XML and nothing here parses or checks their format, so
   * callers must convert them themselves.
   */
  @Element(required = false , name = "answerTime")
  private String answerTime;

  @Element(required = false , name = "personality")
  private String personality;

  @Element(required = false , name = "remoteParty")
  private RemoteParty remoteParty;

  /**
   * Held as text rather than a boolean, so whatever value the event carries is kept unchanged.
   */
  @Element(required = false , name = "diversionInhibited")
  private String diversionInhibited;

  @Element(required = false , name = "startTime")
  private String startTime;

  @Element(required = false , name = "state")
  private String state;

  public String getCallId() {
    return callId;
  }

  public void setCallId(String callId) {
    this.callId = callId;
  }

  public Redirect getRedirect() {
    return redirect;
  }

  public void setRedirect(Redirect redirect) {
    this.redirect = redirect;
  }

  public String getXmlns() {
    return xmlns;
  }

  public void setXmlns(String xmlns) {
    this.xmlns = xmlns;
  }

  public Endpoint getEndpoint() {
    return endpoint;
  }

  public void setEndpoint(Endpoint endpoint) {
    this.endpoint = endpoint;
  }

  public String getAppearance() {
    return appearance;
  }

  public void setAppearance(String appearance) {
    this.appearance = appearance;
  }

  public String getExtTrackingId() {
    return extTrackingId;
  }

  public void setExtTrackingId(String extTrackingId) {
    this.extTrackingId = extTrackingId;
  }

  public String getAnswerTime() {
    return answerTime;
  }

  public void setAnswerTime(String answerTime) {
    this.answerTime = answerTime;
  }

  public String getPersonality() {
    return personality;
  }

  public void setPersonality(String personality) {
    this.personality = personality;
  }

  public RemoteParty getRemoteParty() {
    return remoteParty;
  }

  public void setRemoteParty(RemoteParty remoteParty) {
    this.remoteParty = remoteParty;
  }

  public String getDiversionInhibited() {
    return diversionInhibited;
  }

  public void setDiversionInhibited(String diversionInhibited) {
    this.diversionInhibited = diversionInhibited;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  /**
   * String fields are wrapped in single quotes and nested objects appear through their own
   * toString, so an absent id prints as callId='null'.
   */
  @Override
  public String toString() {
    return "Call{" +
            "callId='" + callId + '\'' +
            ", redirect=" + redirect +
            ", xmlns='" + xmlns + '\'' +
            ", endpoint=" + endpoint +
            ", appearance='" + appearance + '\'' +
            ", extTrackingId='" + extTrackingId + '\'' +
            ", answerTime='" + answerTime + '\'' +
            ", personality='" + personality + '\'' +
            ", remoteParty=" + remoteParty +
            ", diversionInhibited='" + diversionInhibited + '\'' +
            ", startTime='" + startTime + '\'' +
            ", state='" + state + '\'' +
            '}';
  }
}
