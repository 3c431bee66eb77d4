/*
 * Builds a "StatusList" message that starts with its own empty list; with no setter or constructor
 * argument, callers fill it by adding to the list getStatuses returns.
 */
package com.ralmerix.unity.mobile.android.utils.im.server;

import com.ralmerix.unity.mobile.android.utils.im.ExtensionStatus;
import com.ralmerix.unity.mobile.android.utils.im.Message;

import java.util.ArrayList;
import java.util.List;

public class StatusListMessage extends Message {

	private static final long serialVersionUID = -4417253093151876502L;
	private final List<ExtensionStatus> statuses = new ArrayList<ExtensionStatus>();

	public StatusListMessage() {
		super("StatusList");
	}

	public List<ExtensionStatus> getStatuses() {
		return statuses;
	}
}
