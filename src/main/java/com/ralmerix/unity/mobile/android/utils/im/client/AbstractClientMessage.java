/*
 * Parent for messages the client sends; it adds nothing beyond Message's command name and
 * disconnect flag.
 */
package com.ralmerix.unity.mobile.android.utils.im.client;

import com.ralmerix.unity.mobile.android.utils.im.Message;

public abstract class AbstractClientMessage extends Message {
	public AbstractClientMessage(final String command, final boolean disconnect) {
		super(command, disconnect);
	}

	public AbstractClientMessage(final String command) {
		super(command);
	}
}
