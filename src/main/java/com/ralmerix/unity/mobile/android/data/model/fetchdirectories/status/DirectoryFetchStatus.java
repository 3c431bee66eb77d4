/*
 * Mutable holder for an int index, a directory type string and a boolean call status, read and
 * written through plain accessors; until set they default to 0, null and false, and no setter
 * validates its input.
 */
package com.ralmerix.unity.mobile.android.data.model.fetchdirectories.status;

public class DirectoryFetchStatus {

    private int currentIndex;
    private String directoryType;
    private boolean callStatus;

    public String getDirectoryType() {
        return directoryType;
    }

    public void setDirectoryType(String directoryType) {
        this.directoryType = directoryType;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public boolean isCallStatus() {
        return callStatus;
    }

    public void setCallStatus(boolean callStatus) {
        this.callStatus = callStatus;
    }
}
