/*
 * A hand-set status: AbstractStatus's name and start plus an override flag, which the codec sets
 * to true for parsed ad-hoc statuses.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public class ManualStatus extends AbstractStatus implements Serializable {

	private static final long serialVersionUID = 8270767875452437238L;
	private final boolean override;

	public ManualStatus(final String status, final DateTime start, final boolean override) {
		super(status, start);
		this.override = override;
	}

	public boolean isOverride() {
		return override;
	}

}
