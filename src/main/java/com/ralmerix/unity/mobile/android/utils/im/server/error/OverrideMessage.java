package com.ralmerix.unity.mobile.android.utils.im.server.error;

import com.ralmerix.unity.mobile.android.utils.im.Message;

// Error 6: this login was overridden by another client logging in; the connection ends.
public class OverrideMessage extends Message {

	private static final long serialVersionUID = -6872307143559140232L;

	public OverrideMessage() {
		super("Error", true);
	}
}
