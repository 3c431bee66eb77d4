package com.ralmerix.unity.mobile.android.utils.im.kempcodec.legacy;

// Reads a character sequence line by line (lines end with \n, \r\n or \r). position() is the
// offset of the first character not yet read, so a caller can take a fixed number of characters
// from there and move on with position(int).
public class LineReader {

	private final CharSequence input;
	private int position;

	public LineReader(final CharSequence input) {
		this.input = input;
		this.position = 0;
	}

	public boolean hasNext() {
		return position < input.length();
	}

	public CharSequence next() {
		final int length = input.length();
		if (position >= length) {
			// past the end every read is an empty line, which ends a header block
			return "";
		}
		int end = position;
		while ((end < length) && (input.charAt(end) != '\n') && (input.charAt(end) != '\r')) {
			end++;
		}
		final CharSequence line = input.subSequence(position, end);
		if (end < length) {
			if ((input.charAt(end) == '\r') && (end + 1 < length) && (input.charAt(end + 1) == '\n')) {
				end++;
			}
			end++;
		}
		position = end;
		return line;
	}

	public int position() {
		return position;
	}

	public void position(final int position) {
		if ((position < 0) || (position > input.length())) {
			throw new IndexOutOfBoundsException("Position " + position + " outside 0.." + input.length());
		}
		this.position = position;
	}
}
