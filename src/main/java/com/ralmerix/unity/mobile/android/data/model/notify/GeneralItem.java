/*
 * Notification list row wrapping one NotifyModel; getType always returns TYPE_GENERAL (1), and the
 * model stays null until setNotifyModel is called.
 */
package com.ralmerix.unity.mobile.android.data.model.notify;

public class GeneralItem extends ViewItem {

    private NotifyModel notifyModel;

    @Override
    public int getType() {
        return ViewItem.TYPE_GENERAL;
    }

    public NotifyModel getNotifyModel() {
        return notifyModel;
    }

    public void setNotifyModel(NotifyModel notifyModel) {
        this.notifyModel = notifyModel;
    }
}
