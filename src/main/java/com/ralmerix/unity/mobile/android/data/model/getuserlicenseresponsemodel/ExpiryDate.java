package com.ralmerix.unity.mobile.android.data.model.getuserlicenseresponsemodel;

import org.simpleframework.xml.Root;

// <expiryDate> of the licence response; its content is not read by the app.
@Root(name = "expiryDate", strict = false)
public class ExpiryDate {
}
