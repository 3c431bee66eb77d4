/*
 * Room entity for the directories table that builds on CallDirectory: Room also maps the
 * superclass fields, and since no field here is marked @PrimaryKey the key must come from there.
 * The class adds contact data (names, numbers with _c partners, extension, mobile, email,
 * department, title, location, CRM ids) plus int columns for favourite, online and call status.
 * Room builds rows through the no-argument constructor, because the two-argument one is marked
 * @Ignore.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.ralmerix.unity.mobile.android.data.model.calldirectory.CallDirectory;

@Entity(tableName = "directories")
public class Directories extends CallDirectory {

    private String type;
    private String contactId;
    private String number;
    /**
     * number_c is an independent column beside number; setting one leaves the other unchanged.
     */
    private String number_c;
    private String firstName;
    private String lastName;
    private String groupId;
    private String fullNumber;
    private String fullNumber_c;
    /**
     * extn is kept apart from number and fullNumber, so one contact can carry all three values.
     */
    private String extn;
    private String mobile;
    private String mobile_c;
    private String email;
    private String department;
    private String title;
    private String location;
    private String accountId;
    private String crmId;
    /**
     * The Java name favourite maps to the isFavorite column, the same column name CrmDirectories
     * uses.
     */
    @ColumnInfo(name = "isFavorite")
    private int favourite;
    /**
     * online is an int column that is 0 on a new object; its other values are not defined in this
     * class.
     */
    private int online;
    private String extnStatus;
    /**
     * callStatus is an int here, whereas CallLog keeps callStatus as text, so values cannot be
     * copied between them without conversion.
     */
    private int callStatus;
    /**
     * imRequestedTime is held as text rather than a Date, so it needs no type converter and is not
     * parsed anywhere in this class.
     */
    private String imRequestedTime;

    /**
     * Room uses this constructor when reading rows; every field starts out null or 0.
     */
    public Directories() {
    }

    // list section header row (ContactsTabPresenter)
    @Ignore
    public Directories(String name, String type) {
        // setName is inherited, so the name lands in the CallDirectory field; type is the only
        // field of this class that gets set, and every number stays null.
        setName(name);
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber_c() {
        return number_c;
    }

    public void setNumber_c(String number_c) {
        this.number_c = number_c;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public String getFullNumber_c() {
        return fullNumber_c;
    }

    public void setFullNumber_c(String fullNumber_c) {
        this.fullNumber_c = fullNumber_c;
    }

    public String getExtn() {
        return extn;
    }

    public void setExtn(String extn) {
        this.extn = extn;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile_c() {
        return mobile_c;
    }

    public void setMobile_c(String mobile_c) {
        this.mobile_c = mobile_c;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getExtnStatus() {
        return extnStatus;
    }

    public void setExtnStatus(String extnStatus) {
        this.extnStatus = extnStatus;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getImRequestedTime() {
        return imRequestedTime;
    }

    public void setImRequestedTime(String imRequestedTime) {
        this.imRequestedTime = imRequestedTime;
    }
}
