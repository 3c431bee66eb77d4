/*
 * Wraps a list of contact actions in a "ContactList2" command message; the list is kept by
 * reference, so changes made through getActions() alter the stored list.
 */
package com.ralmerix.unity.mobile.android.utils.im.server;

import com.ralmerix.unity.mobile.android.utils.im.ContactAction;
import com.ralmerix.unity.mobile.android.utils.im.Message;

import java.util.List;

public class ContactList2Message extends Message {

	private static final long serialVersionUID = 6120395520987310745L;
	private final List<ContactAction> actions;

	public ContactList2Message(final List<ContactAction> actions) {
		super("ContactList2");
		this.actions = actions;
	}

	public List<ContactAction> getActions() {
		return actions;
	}
}
