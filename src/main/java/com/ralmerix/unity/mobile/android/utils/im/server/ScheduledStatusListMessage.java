/*
 * Carries scheduled statuses under the "ScheduledStatusList" command; getStatuses returns the same
 * list reference the constructor received, so the caller and the message share one list.
 */
package com.ralmerix.unity.mobile.android.utils.im.server;

import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.ScheduledStatus;

import java.util.List;

public class ScheduledStatusListMessage extends Message {

	private static final long serialVersionUID = 1873305316532240934L;
	private final List<ScheduledStatus> statuses;

	public ScheduledStatusListMessage(final List<ScheduledStatus> statuses) {
		super("ScheduledStatusList");
		this.statuses = statuses;
	}

	public List<ScheduledStatus> getStatuses() {
		return statuses;
	}
}
