/*
 * Records one contact-list change, ADD or REMOVE, for an extension, optionally tagged with a
 * product. ClientKempCodec builds these from ContactList2 lines.
 */
package com.ralmerix.unity.mobile.android.utils.im;

import java.io.Serializable;

public class ContactAction implements Serializable {
	private static final long serialVersionUID = 239602945291281571L;
	private final Action action;
	private final String extension;
	private final String product;

	/**
	 * Leaves product null. The codec uses this when a contact line carries only one token.
	 */
	public ContactAction(final Action action, final String extension) {
		this.action = action;
		this.extension = extension;
		product = null;
	}

	public ContactAction(final Action action, final String extension, final String product) {
		this.action = action;
		this.extension = extension;
		this.product = product;
	}

	public static enum Action {
		ADD, REMOVE
	}

	public Action getAction() {
		return action;
	}

	public String getExtension() {
		return extension;
	}

	public String getProduct() {
		return product;
	}

}
