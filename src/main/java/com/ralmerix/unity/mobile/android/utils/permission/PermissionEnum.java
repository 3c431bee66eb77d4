/*
 * Maps each supported permission to its Android manifest permission string, which getPermission
 * returns for calls such as ContextCompat.checkSelfPermission in PermissionUtils.
 */
package com.ralmerix.unity.mobile.android.utils.permission;

import android.Manifest;

public enum PermissionEnum {
    CALL_PHONE(Manifest.permission.CALL_PHONE),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
