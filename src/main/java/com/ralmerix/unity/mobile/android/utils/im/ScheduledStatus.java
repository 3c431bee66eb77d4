/*
 * A status with start and end times and an id. The codec builds these from ScheduledStatusList
 * lines, taking the id from the line rather than from the decoded status.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public class ScheduledStatus extends AbstractStatus implements Serializable {

	private static final long serialVersionUID = 8270767875452437238L;
	private final DateTime end;
	private final String id;

	public ScheduledStatus(final String status, final DateTime start, final DateTime end,
			final String id) {
		super(status, start);
		this.end = end;
		this.id = id;
	}

	public DateTime getEnd() {
		return end;
	}

	public String getId() {
		return id;
	}

}
