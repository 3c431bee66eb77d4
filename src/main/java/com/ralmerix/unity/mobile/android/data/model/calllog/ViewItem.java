/*
 * Base for list entries, where each subclass reports one of the two type constants below.
 */
package com.ralmerix.unity.mobile.android.data.model.calllog;

public abstract class ViewItem {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_GENERAL = 1;
    public abstract int getType();
}
