/*
 * Immutable snapshot of an extension's status: a status name, start and end times, and a status
 * id. The codec builds one per StatusList line, and also uses one as an intermediate result when
 * parsing a scheduled status.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public class ExtensionStatus implements Serializable {

	private static final long serialVersionUID = -5766596312000431815L;
	private final String extension;
	private final String status;
	private final DateTime start;
	private final DateTime end;
	private final String uniqueStatusId;

	public ExtensionStatus(final String extension, final String name, final DateTime start,
			final DateTime end) {
		this.extension = extension;
		this.status = name;
		this.start = start;
		this.end = end;
		// Without an id, the field is the empty string rather than null.
		this.uniqueStatusId = "";
	}

	public ExtensionStatus(final String extension, final String name, final DateTime start,
			final DateTime end, final String uniqueStatusId) {
		this.extension = extension;
		this.status = name;
		this.start = start;
		this.end = end;
		this.uniqueStatusId = uniqueStatusId;
	}

	/**
	 * Adapts an AbstractStatus. A null status yields a null name and start. End is always null
	 * here, and the id comes out empty through the first constructor.
	 */
	public ExtensionStatus(final String extension, final AbstractStatus status) {
		this(extension, status == null ? null : status.getName(), status == null ? null : status
				.getStart(), null);
	}

	public String getExtension() {
		return extension;
	}

	public String getStatus() {
		return status;
	}

	public DateTime getStart() {
		return start;
	}

	public DateTime getEnd() {
		return end;
	}

	public String getUniqueStatusId() {
		return uniqueStatusId;
	}

}
