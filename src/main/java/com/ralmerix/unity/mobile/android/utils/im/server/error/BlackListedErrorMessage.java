package com.ralmerix.unity.mobile.android.utils.im.server.error;

import com.ralmerix.unity.mobile.android.utils.im.Message;

// Error 9: the client is black-listed; the server gives a description.
public class BlackListedErrorMessage extends Message {

	private static final long serialVersionUID = 7714935048827312670L;
	private final String description;

	public BlackListedErrorMessage(final String description) {
		super("Error", true);
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
