/*
 * Abstract base whose subclasses report an integer item type through getItemType.
 */
package com.ralmerix.unity.mobile.android.data.model.all;

public abstract class ViewItem {

    static final int TYPE_DATE = 0;
    static final int TYPE_CALL = 1;
    static final int TYPE_MESSAGE = 2;

    abstract public int getItemType();

}
