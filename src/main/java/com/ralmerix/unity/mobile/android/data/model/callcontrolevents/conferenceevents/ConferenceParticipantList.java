/*
 * Wraps a list of conference participants read inline, with entries sitting directly under this
 * element, and reports how many were read.
 */
package com.ralmerix.unity.mobile.android.data.model.callcontrolevents.conferenceevents;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ConferenceParticipantList {

  @ElementList(inline = true , required = false , empty = false)
  public List<ConferenceParticipant> call;

  public List<ConferenceParticipant> getCall() {
    return call;
  }

  public void setCall(List<ConferenceParticipant> call) {
    this.call = call;
  }

  /**
   * Returns 0 when no entries were read and the list is null, so callers can use the count without
   * a null check.
   */
  public int getConfernceCallSize()
  {
     return call == null ? 0 : call.size();
  }

  @Override
  public String toString() {
    return "ConferenceParticipantList{" +
            "call=" + call +
            '}';
  }
}
