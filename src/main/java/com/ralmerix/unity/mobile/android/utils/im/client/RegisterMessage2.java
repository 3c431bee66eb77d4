/*
 * Client message with the fixed command "Register2". It carries a group, login id, checksum and
 * product name, each kept as the CharSequence it was given.
 */
package com.ralmerix.unity.mobile.android.utils.im.client;

public class RegisterMessage2 extends AbstractClientMessage {

	private final CharSequence group;
	private final CharSequence loginID;
	private final CharSequence checkSum;
	private final CharSequence productName;

	public RegisterMessage2(final CharSequence group, final CharSequence loginID,
			final CharSequence checkSum, final CharSequence productName) {
		// The disconnect flag stays false through Message's one-argument constructor.
		super("Register2");
		this.group = group;
		this.loginID = loginID;
		this.checkSum = checkSum;
		this.productName = productName;
	}

	public CharSequence getLoginID() {
		return loginID;
	}

	public CharSequence getCheckSum() {
		return checkSum;
	}

	public CharSequence getGroup() {
		return group;
	}

	public CharSequence getProductName() {
		return productName;
	}
}
