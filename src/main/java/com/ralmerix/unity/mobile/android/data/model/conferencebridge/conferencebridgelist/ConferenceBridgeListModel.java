/*
 * Maps a ConferenceBridgeListModel XML root onto a list of UserConference entries through Simple
 * XML annotations, with plain accessors and a toString for logging.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge.conferencebridgelist;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ConferenceBridgeListModel")
public class ConferenceBridgeListModel {

    /**
     * Because the list is inline, each userConference element sits directly under the root with no
     * wrapping list element. When none are present the field is left null, so callers of
     * getUserConferenceList must handle null.
     */
    @ElementList(entry = "userConference", inline = true, empty = false, required = false)
    private List<UserConference> userConferenceList;

    public List<UserConference> getUserConferenceList() {
        return userConferenceList;
    }

    public void setUserConferenceList(List<UserConference> userConferenceList) {
        this.userConferenceList = userConferenceList;
    }

    @Override
    public String toString() {
        return "ConferenceBridgeListModel{" +
                "userConferenceList=" + userConferenceList +
                '}';
    }
}
