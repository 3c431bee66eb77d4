/*
 * Models a conference taken from a conference XML event: a state, an endpoint, an integer
 * appearance and a participant list, all optional for the Simple XML reader.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Conference{

  @Element( name = "state" , required = false)
  private String state;

  /**
   * No name is given, so the reader matches the element by the field name EndpointObject, case
   * included.
   */
  @Element( required = false)
  private Endpoint EndpointObject;

  /**
   * Being an int, an absent element leaves it at 0 rather than null, so a missing value looks the
   * same as a real 0.
   */
  @Element( name = "appearance" , required = false)
  private int appearance;

  /**
   * With no name and not inline, the list is read from a wrapper element named after the field,
   * conferenceParticipantList, and stays null when that element is absent.
   */
  @ElementList( required = false)
  private List<ConferenceParticipant> conferenceParticipantList;


  public List<ConferenceParticipant> getConferenceParticipantList() {
    return conferenceParticipantList;
  }

  public void setConferenceParticipantList(List<ConferenceParticipant> conferenceParticipantList) {
    this.conferenceParticipantList = conferenceParticipantList;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public Endpoint getEndpointObject() {
    return EndpointObject;
  }

  public void setEndpointObject(Endpoint endpointObject) {
    EndpointObject = endpointObject;
  }

  public int getAppearance() {
    return appearance;
  }

  public void setAppearance(int appearance) {
    this.appearance = appearance;
  }

  @Override
  public String toString() {
    return "Conference{" +
            ", conferenceParticipantList=" + conferenceParticipantList +
            ", state='" + state + '\'' +
            ", EndpointObject=" + EndpointObject +
            ", appearance=" + appearance +
            '}';
  }
}
