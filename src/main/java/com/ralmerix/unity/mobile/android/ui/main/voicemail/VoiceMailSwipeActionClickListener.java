/*
 * Single-method callback that reports a swipe action tap with a position.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

public interface VoiceMailSwipeActionClickListener {
    void onClick(int pos);
}
