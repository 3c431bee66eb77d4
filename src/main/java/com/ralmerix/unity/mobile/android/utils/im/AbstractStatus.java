/*
 * Base for serializable statuses that pair a name with the DateTime it started; both values are
 * fixed at construction.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public abstract class AbstractStatus implements Serializable {

	private static final long serialVersionUID = -2320482315733513866L;
	private final String name;
	private final DateTime start;

	public AbstractStatus(final String name, final DateTime start) {
		this.name = name;
		this.start = start;
	}

	public String getName() {
		return name;
	}

	public DateTime getStart() {
		return start;
	}
}
