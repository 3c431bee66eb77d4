/*
 * Builds an "Error" command message with false as the superclass flag and no payload fields.
 */
package com.ralmerix.unity.mobile.android.utils.im.server.error;

import com.ralmerix.unity.mobile.android.utils.im.Message;

// Error 1: the server failed internally.
public class InternalErrorMessage extends Message {

	private static final long serialVersionUID = 2951763608190326641L;

	public InternalErrorMessage() {
		super("Error", false);
	}
}
