/*
 * Room entity for the crmDirectories table, holding name parts, department, numbers, email and a
 * favourite flag next to crmId and accountId. It repeats part of the Directories column set but
 * declares its own non-null String key rather than inheriting one from CallDirectory, and it has
 * no presence or call-status columns.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "crmDirectories")
public class CrmDirectories {

    /**
     * id is the only key and must be set before insert; crmId is an ordinary column and may repeat
     * across rows.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String crmId;
    private String accountId;
    private String type;
    private String name;
    private String firstName;
    private String lastName;
    private String department;
    private String fullNumber;
    /**
     * fullNumber and mobile each have a separate _c column; nothing here keeps a value and its _c
     * partner in step, so each must be set on its own.
     */
    private String fullNumber_c;
    private String mobile;
    private String mobile_c;
    private String email;
    /**
     * The Java name favourite maps to the isFavorite column, the same column name Directories
     * uses; as an int it is 0 on a new object.
     */
    @ColumnInfo(name = "isFavorite")
    private int favourite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrmId() {
        return crmId;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }
}
