/*
 * Maps one search hit: @Path points every field into the record child, so values are read one
 * level down without a class for record. The fields have only getters and are filled by the Simple
 * XML reader through reflection. getCrmId picks a usable id out of the repeated Id elements, and
 * toString prints that derived id.
 */
package com.ralmerix.unity.mobile.android.data.model.crm.crmsearch;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/*
 * One SOSL hit: <searchRecords><record xsi:type="sf:sObject"><sf:type>Contact|Lead|Account</sf:type>
 * <sf:Id>..</sf:Id> (the partner API repeats Id) <sf:FirstName/>..</record></searchRecords>
 */
@Root(name = "searchRecords", strict = false)
public class searchRecords {

    /**
     * type is read from the record's type child as text; no check limits it to known kinds.
     */
    @Path("record")
    @Element(name = "type", required = false)
    private String type;

    /**
     * inline=true collects every Id element under record into this list, in document order;
     * getCrmId still guards against a null list.
     */
    @Path("record")
    @ElementList(entry = "Id", inline = true, required = false, empty = false)
    private List<String> ids;

    @Path("record")
    @Element(name = "Name", required = false)
    private String name;

    @Path("record")
    @Element(name = "FirstName", required = false)
    private String firstName;

    @Path("record")
    @Element(name = "LastName", required = false)
    private String lastName;

    @Path("record")
    @Element(name = "Phone", required = false)
    private String phone;

    @Path("record")
    @Element(name = "MobilePhone", required = false)
    private String mobilePhone;

    @Path("record")
    @Element(name = "Email", required = false)
    private String email;

    @Path("record")
    @Element(name = "AccountId", required = false)
    private String accountId;

    public String getType() {
        return type;
    }

    /**
     * Returns the first id that is neither null nor empty, so a blank Id before a filled one is
     * skipped: ids ["", "A1"] give "A1", while a missing list or one holding only blanks gives
     * null.
     */
    public String getCrmId() {
        if (ids != null) {
            for (String id : ids) {
                if (id != null && !id.isEmpty()) {
                    return id;
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        // Prints getCrmId() rather than the ids list, so the output shows the chosen id, or null
        // when none qualifies.
        return "searchRecords{" +
                "type='" + type + '\'' +
                ", crmId='" + getCrmId() + '\'' +
                ", name='" + name + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", phone='" + phone + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", email='" + email + '\'' +
                ", accountId='" + accountId + '\'' +
                '}';
    }
}
