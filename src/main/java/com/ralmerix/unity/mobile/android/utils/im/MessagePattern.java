/*
 * Read-only view of a message: its command name and disconnect flag.
 */
package com.ralmerix.unity.mobile.android.utils.im;

public interface MessagePattern {

	String getCommand();

	boolean isDisconnect();
}
