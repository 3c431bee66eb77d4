package com.ralmerix.unity.mobile.android.utils.im.peer;

import java.util.Set;

// The older chat message ("Command: Message"): no sending time, but a share flag. It is read
// like a TextMessage2 (callers cast both to TextMessage2), so it extends it.
public class TextMessage extends TextMessage2 {

	private static final long serialVersionUID = 5218342577391048160L;
	private final boolean share;

	public TextMessage(final String text, final Set<String> extensions,
			final CharSequence rawMessage, final CharSequence id, final String sender,
			final boolean share, final int length) {
		super("Message", text, extensions, rawMessage, id, sender, null, length);
		this.share = share;
	}

	public boolean isShare() {
		return share;
	}
}
