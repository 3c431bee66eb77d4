/*
 * Client "SetStatus" message for one extension. The status name, start and override flag are
 * wrapped into a ManualStatus at construction, so callers read them back through getStatus.
 */
package com.ralmerix.unity.mobile.android.utils.im.client;

import com.ralmerix.unity.mobile.android.utils.im.DateTime;
import com.ralmerix.unity.mobile.android.utils.im.ManualStatus;

public class SetStatusMessage extends AbstractClientMessage {
	private final String extension;
	private final ManualStatus status;

	public SetStatusMessage(final String extension, final String status, final DateTime start,
			final boolean override) {
		super("SetStatus");
		this.extension = extension;
		this.status = new ManualStatus(status, start, override);
	}

	public String getExtension() {
		return extension;
	}

	public ManualStatus getStatus() {
		return status;
	}
}
