/*
 * Holds one peer text message as an immutable value: the public constructor fixes the command to
 * "Message2" and hands off to the protected one, which subclasses can call with their own command
 * name. Each field is set once there and only read back through getters, and the set and sequences
 * are kept by reference, not copied.
 */
package com.ralmerix.unity.mobile.android.utils.im.peer;

import com.ralmerix.unity.mobile.android.utils.im.Message;

import java.util.Set;

// A chat message ("Command: Message2"): sender, sending time, target extensions and the
// (already decrypted) text.
public class TextMessage2 extends Message {

	private static final long serialVersionUID = -3907431259934517802L;
	private final String text;
	private final Set<String> extensions;
	private final CharSequence rawMessage;
	private final CharSequence id;
	private final CharSequence sender;
	private final String dateTime;
	/**
	 * Passed in by the caller; nothing here derives it from text or rawMessage.
	 */
	private final int length;

	public TextMessage2(final String text, final Set<String> extensions,
			final CharSequence rawMessage, final CharSequence id, final CharSequence sender,
			final String dateTime, final int length) {
		// Routing through this(...) keeps every field assignment in the protected constructor.
		this("Message2", text, extensions, rawMessage, id, sender, dateTime, length);
	}

	protected TextMessage2(final String command, final String text, final Set<String> extensions,
			final CharSequence rawMessage, final CharSequence id, final CharSequence sender,
			final String dateTime, final int length) {
		super(command);
		this.text = text;
		this.extensions = extensions;
		this.rawMessage = rawMessage;
		this.id = id;
		this.sender = sender;
		this.dateTime = dateTime;
		this.length = length;
	}

	public String getText() {
		return text;
	}

	public Set<String> getExtensions() {
		return extensions;
	}

	public CharSequence getRawMessage() {
		return rawMessage;
	}

	public CharSequence getId() {
		return id;
	}

	public CharSequence getSender() {
		return sender;
	}

	public String getDateTime() {
		return dateTime;
	}

	public int getLength() {
		return length;
	}
}
