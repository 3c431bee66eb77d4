/*
 * Flat holder for one conference of the user, with no XML annotations, so it is filled by code
 * rather than by the XML reader. Its first seven fields share their names with UserConference's,
 * and extension, phone and moderatorPin add values that UserConference lacks. No toString is
 * defined, so printing shows only the class name and hash.
 */
package com.ralmerix.unity.mobile.android.data.model.conferencebridge;

/*
 * One meet-me conference of the user (bridge + conference + moderator PIN), kept as JSON (Gson) in prefs "conferenceBridgeData".
 */
public class ConferenceBridgeModel {

    /**
     * The fields carry no serializer annotations, so a reflective JSON mapper such as Gson uses
     * these field names as keys; renaming one means JSON stored earlier no longer fills it.
     */
    private String bridgeId;
    private String bridgeName;
    private String conferenceId;
    private String conferenceUri;
    private String status;
    private String title;
    private String type;
    /**
     * extension and phone are separate strings; this class does not derive either from the other
     * or from conferenceUri.
     */
    private String extension;
    private String phone;
    private String moderatorPin;

    public String getBridgeId() {
        return bridgeId;
    }

    public void setBridgeId(String bridgeId) {
        this.bridgeId = bridgeId;
    }

    public String getBridgeName() {
        return bridgeName;
    }

    public void setBridgeName(String bridgeName) {
        this.bridgeName = bridgeName;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceUri() {
        return conferenceUri;
    }

    public void setConferenceUri(String conferenceUri) {
        this.conferenceUri = conferenceUri;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getModeratorPin() {
        return moderatorPin;
    }

    public void setModeratorPin(String moderatorPin) {
        this.moderatorPin = moderatorPin;
    }
}
