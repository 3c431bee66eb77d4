/*
 * Base for notification list rows; the shown subclasses return TYPE_TITLE or TYPE_GENERAL from
 * getType.
 */
package com.ralmerix.unity.mobile.android.data.model.notify;

public abstract class ViewItem {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_GENERAL = 1;

    public abstract int getType();
}
