/*
 * Stores a date and time as six separate integers, fixed at construction and serializable. The
 * constructor takes them in day, month, year, hour, minute, second order and does no range checks,
 * so each value is kept exactly as passed.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public class DateTime implements Serializable {

	private static final long serialVersionUID = 3164722046713391542L;
	private final int day;
	private final int month;
	private final int year;
	private final int hour;
	private final int minute;
	private final int second;

	public DateTime(final int day, final int month, final int year, final int hour,
			final int minute, final int second) {
		this.day = day;
		this.month = month;
		this.year = year;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}
}
