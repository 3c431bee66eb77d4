/*
 * Holds one directory record read from XML, or built directly through its constructors. Every
 * element is optional and named after its field, and strict = false on the root lets unknown
 * elements pass. The user id is the one value with logic: its getter and setter add '@' plus the
 * instant-message domain from PreferenceManager when no '@' is present, and the getter writes that
 * result back into the field. Records read from XML therefore hold a bare id until getUserId is
 * first called.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.groupdirectory;

import com.ralmerix.unity.mobile.android.data.pref.PreferenceManager;
import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DirectoryDetails {

    @Element(required = false)
    private String firstName;

    @Element(required = false)
    private String name;

    @Element(required = false)
    private String type;

    @Element(required = false)
    private String lastName;

    @Element(required = false)
    private String number;

    @Element(required = false)
    private String fullNumber;

    @Element(required = false)
    private String extension;

    @Element(required = false)
    private String groupId;

    @Element(required = false)
    private String userId;

    /**
     * A missing isOnline element leaves the primitive at false, so false also means no status was
     * sent.
     */
    @Element(required = false)
    private boolean isOnline;

    @Element(required = false)
    private String extensionStatus;

    @Element(required = false)
    private AdditionalDetails additionalDetails;

    @Element(required = false)
    private String contactId;

    /**
     * Has no XML annotation, so the reader ignores it; it only labels log lines.
     */
    private final String TAG = DirectoryDetails.class.getSimpleName();

    /**
     * Inline, so repeated entries sit directly in the record; if none are present the list stays
     * null.
     */
    @ElementList(inline = true,required = false)
    private List<String> phoneNumberList;

    public DirectoryDetails() {}

    public DirectoryDetails(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public DirectoryDetails(String name, String number, String type) {
        this.name = name;
        this.number = number;
        this.type = type;
    }

    /**
     * The fifth argument becomes type, and numList is stored as the same list object, so later
     * changes the caller makes to it show up here; firstName, lastName and userId stay null.
     */
    public DirectoryDetails(String name , String number ,String contactId ,ArrayList<String> numList , String phoneDirectory)
    {
        this.name = name;
        this.number = number;
        this.contactId = contactId;
        this.phoneNumberList = numList;
        this.type = phoneDirectory;
    }

    public AdditionalDetails getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(AdditionalDetails additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public List<String> getPhoneNumberList() {
        return phoneNumberList;
    }

    public void setPhoneNumberList(List<String> phoneNumberList) {
        this.phoneNumberList = phoneNumberList;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getExtensionStatus() {
        return extensionStatus;
    }

    public void setExtensionStatus(String extensionStatus) {
        this.extensionStatus = extensionStatus;
    }

    /**
     * Completes the id on first read and keeps the result, so later calls find the '@' and return
     * it unchanged; a null or empty id is returned as is.
     */
    public String getUserId() {
        if (userId != null && !userId.isEmpty() && !userId.contains("@")) {
            userId = userId.concat("@" + PreferenceManager.getInstance().getInstantMessageDomain());
            AppLogger.d(TAG,"Appending instantMessageDomain to userId: " + userId);
        }
        return userId;
    }

    /**
     * Applies the same completion before storing, so an id set here already carries the domain.
     */
    public void setUserId(String userId) {
        if (userId != null && !userId.isEmpty() && !userId.contains("@")) {
            userId = userId.concat("@" + PreferenceManager.getInstance().getInstantMessageDomain());
            AppLogger.d(TAG,"Appending instantMessageDomain to userId: " + userId);
        }
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        // Prints the raw userId field without calling getUserId, so an XML record shows the bare
        // id until the getter has run.
        return "DirectoryDetails{" +
                "firstName='" + firstName + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", lastName='" + lastName + '\'' +
                ", number='" + number + '\'' +
                ", fullNumber='" + fullNumber + '\'' +
                ", extension='" + extension + '\'' +
                ", groupId='" + groupId + '\'' +
                ", userId='" + userId + '\'' +
                ", isOnline=" + isOnline +
                ", extensionStatus='" + extensionStatus + '\'' +
                ", additionalDetails=" + additionalDetails +
                ", contactId='" + contactId + '\'' +
                ", phoneNumberList=" + phoneNumberList +
                '}';
    }
}
