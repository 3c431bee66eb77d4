/*
 * Base for messages the codec returns and the client sends. It holds a command name and a
 * disconnect flag, both fixed at construction, and subclasses add their payload.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public abstract class Message implements MessagePattern, Serializable {

	private static final long serialVersionUID = -8675660122123907219L;
	private final String command;
	private final boolean disconnect;

	/**
	 * Defaults the disconnect flag to false.
	 */
	public Message(final String command) {
		this(command, false);
	}

	public Message(final String command, final boolean disconnect) {
		this.command = command;
		this.disconnect = disconnect;
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public boolean isDisconnect() {
		return disconnect;

	}
}
