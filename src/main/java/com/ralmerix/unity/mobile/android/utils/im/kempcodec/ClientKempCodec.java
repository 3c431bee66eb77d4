/*
 * Decodes the server's line-based text messages into Message objects. decode walks the input with
 * a LineReader and splits each line into a name and value with Property. The first line's Command
 * value picks a branch. List branches read lines until an empty one, and their status tokens go
 * through getExtensionStatus, which runs desDecrypt and matches one of two regexes. Text messages
 * read a fixed header and then a block of Length characters; any failure comes out as an
 * IllegalArgumentException carrying the input.
 */
package com.ralmerix.unity.mobile.android.utils.im.kempcodec;

import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;
import com.ralmerix.unity.mobile.android.utils.im.ContactAction;
import com.ralmerix.unity.mobile.android.utils.im.DateTime;
import com.ralmerix.unity.mobile.android.utils.im.ExtensionStatus;
import com.ralmerix.unity.mobile.android.utils.im.ManualStatus;
import com.ralmerix.unity.mobile.android.utils.im.Message;
import com.ralmerix.unity.mobile.android.utils.im.ScheduledStatus;
import com.ralmerix.unity.mobile.android.utils.im.kempcodec.legacy.LineReader;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage;
import com.ralmerix.unity.mobile.android.utils.im.peer.TextMessage2;
import com.ralmerix.unity.mobile.android.utils.im.server.ContactList2Message;
import com.ralmerix.unity.mobile.android.utils.im.server.ScheduledStatusListMessage;
import com.ralmerix.unity.mobile.android.utils.im.server.StatusListMessage;
import com.ralmerix.unity.mobile.android.utils.im.server.error.BlackListedErrorMessage;
import com.ralmerix.unity.mobile.android.utils.im.server.error.InternalErrorMessage;
import com.ralmerix.unity.mobile.android.utils.im.server.error.OverrideMessage;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClientKempCodec implements Serializable {

	private static final long serialVersionUID = 4792963347056714049L;
	/**
	 * A StatusList token meaning no status; it skips decryption and yields null name and start.
	 */
	private static final String DEFAULT_STATUS = "none";
	private static final String LENGTH = "Length";
	private static final String ADD_CONTACT = "Add-Contact";
	private static final String DATE_FORMAT = "yyyy-MM-dd:HH:mm:ss";
	private final DESCodec desCodec = new DESCodec();
	private final DateFormat dateFormatLocal = new SimpleDateFormat(DATE_FORMAT, Locale.UK);
	private final DateFormat dateFormatGmt = new SimpleDateFormat(DATE_FORMAT, Locale.UK);
	/**
	 * Ad-hoc status: an empty ID and empty end fields, with groups 1 to 6 holding the status name
	 * and then the start day, month, year, hour and minute.
	 */
	private final Pattern adHocStatus = Pattern
			.compile("ID=;CurrentStatus=(.*);StartDay=(.*);StartMonth=(.*);StartYear=(.*);StartHour=(.*);StartMinute=(.*);EndDay=;EndMonth=;EndYear=;EndHour=;EndMinute=;");
	/**
	 * Scheduled status: group 1 is the id, group 2 the name, groups 3 to 7 the start and groups 8
	 * to 12 the end, each in day, month, year, hour, minute order.
	 */
	private final Pattern scheduledStatus = Pattern
			.compile("ID=(.*);CurrentStatus=(.*);StartDay=(.*);StartMonth=(.*);StartYear=(.*);StartHour=(.*);StartMinute=(.*);EndDay=(.*);EndMonth=(.*);EndYear=(.*);EndHour=(.*);EndMinute=(.*);");

	private String strCommand;
	private String strId;
	private String strSender;
	private String strDateTime;
	private String strExtensions;

	public ClientKempCodec() {
		strCommand = "Command";
		strId = "Id";
		strSender = "Sender";
		strDateTime = "DateTime";
		strExtensions = "Extensions";

		dateFormatLocal.setTimeZone(TimeZone.getDefault());
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Synchronized so that one instance decodes a single message at a time over its shared
	 * DESCodec. Returns null for Custom and for any unrecognized command value.
	 */
	public synchronized Message decode( final CharSequence inputMessage ) {
		Message m = null;
		final LineReader lines = new LineReader( inputMessage );
		boolean ok = true;
		try {
			CharSequence commandLine = lines.next();
			Property p = new Property( commandLine );
			if ((p.name != null) && strCommand.contentEquals(p.name)) {
				if ("ContactList2".contentEquals(p.value)) {
					final List<ContactAction> adds = new ArrayList<ContactAction>();
					commandLine = lines.next();
					while (commandLine.length() > 0) {
						p = new Property(commandLine);
						// For example, "Add-Contact: 201 mobile" gives ADD for 201 with product
						// mobile. Any name other than Add-Contact means REMOVE. A value with one
						// token, or with three or more, keeps only the first token and has no
						// product.
						final String split[] = p.value.toString().split(" ");
						if (split.length == 2) {
							if (ADD_CONTACT.contentEquals(p.name)) {
								adds.add(new ContactAction(ContactAction.Action.ADD, split[0], split[1]));
							} else {
								adds.add(new ContactAction(ContactAction.Action.REMOVE, split[0], split[1]));
							}
						} else {
							if (ADD_CONTACT.contentEquals(p.name)) {
								adds.add(new ContactAction(ContactAction.Action.ADD, split[0]));
							} else {
								adds.add(new ContactAction(ContactAction.Action.REMOVE, split[0]));
							}
						}

						commandLine = lines.next();
					}
					m = new ContactList2Message(adds);
				} else if ("StatusList".contentEquals(p.value)) {
					final StatusListMessage statusList = new StatusListMessage();
					commandLine = lines.next();
					while (commandLine.length() > 0) {
						p = new Property(commandLine);
						// Each value must be "extension status"; a one-token line throws an index
						// exception, which the catch below rewraps.
						final String split[] = p.value.toString().split(" ");
						if (split[1].contentEquals(DEFAULT_STATUS)) {
							statusList.getStatuses().add(new ExtensionStatus(split[0], null));
						} else {
							statusList.getStatuses().add(getExtensionStatus(split[0], split[1]));
						}
						commandLine = lines.next();
					}
					m = statusList;
				} else if ("ScheduledStatusList".contentEquals(p.value)) {
					final List<ScheduledStatus> statuses = new ArrayList<ScheduledStatus>();
					commandLine = lines.next();
					while (commandLine.length() > 0) {
						p = new Property(commandLine);
						// Here the first token is the encoded status and the second is the
						// schedule id; the extension is null.
						final String split[] = p.value.toString().split(" ");
						final ExtensionStatus e = getExtensionStatus(null, split[0]);
						statuses.add(new ScheduledStatus(e.getStatus(), e.getStart(), e.getEnd(),
								split[1]));
						commandLine = lines.next();
					}

					m = new ScheduledStatusListMessage(statuses);
				} else if ("Error".contentEquals(p.value)) {
					// The Error block has a Number line, plus a Description line for 9. Numbers 1,
					// 6 and 9 map to the three error messages, and any other number throws.
					final int number = Integer.parseInt(readProperty("Number", lines).toString());
					switch (number) {
						case 1:
							m = new InternalErrorMessage();
							break;
						case 6:
							m = new OverrideMessage();
							break;
						case 9:
							m = new BlackListedErrorMessage(readProperty("Description", lines)
									.toString());
							break;
						default:
							throw new IllegalArgumentException("Error no not defined");
					}
					// skip the remaining lines of the error block
					commandLine = lines.next();
					while (commandLine.length() > 0) {
						commandLine = lines.next();
					}
				} else if ("Message".contentEquals(p.value)) {
					// Header lines must come in exactly this order: Id, Sender, Share, Extensions,
					// Length.
					final CharSequence id = readProperty(strId, lines);
					final String sender = readProperty(strSender, lines).toString();
					final boolean share = Boolean.parseBoolean(readProperty("Share", lines).toString());
					final Set<String> extensions = readExtensions(lines);
					final int length = Integer.parseInt(readProperty( LENGTH, lines).toString());
					// The text is cut by character count rather than by line, so it may contain
					// line breaks, and it is decrypted before the TextMessage is built.
					final CharSequence freeText = readFreeText(lines, inputMessage, length);
					// This must run before the raw prefix is cut, because it moves the reader past
					// the closing empty line; the prefix spans from the start of the input to that
					// position.
					ok = checkMessageEnd(lines);
					m = new TextMessage(desCodec.desDecrypt( freeText.toString() ), extensions,
							(inputMessage.subSequence(0, lines.position())), id, sender, share, length);
				} else if ("Message2".contentEquals(p.value)) {
					// Same layout as Message, with a DateTime line in place of Share.
					final CharSequence id = readProperty(strId, lines);
					final CharSequence sender = readProperty(strSender, lines);
					final CharSequence dateTime = readProperty(strDateTime, lines);
					final Set<String> extensions = readExtensions(lines);
					final int length = Integer.parseInt(readProperty(LENGTH, lines).toString());
					final CharSequence freeText = readFreeText(lines, inputMessage, length);
					ok = checkMessageEnd(lines);
					m = new TextMessage2(desCodec.desDecrypt(freeText.toString()), extensions,
							(inputMessage.subSequence(0, lines.position())), id, sender, dateTime
									.toString(), length);
				} else if ("Custom".contentEquals(p.value)) {
					m = null;
				} else {
					ok = false;
				}
			} else {
				ok = false;
				throw new IllegalArgumentException("No command found for line " + commandLine);
			}
		} catch (final Exception e) {
			// Every exception above, including the missing-command one, is logged and rethrown
			// with the whole input and the unread rest after the reader's position.
			AppLogger.d("ClientKempCodec", "decode: "+e);
			throw new IllegalArgumentException("Problem with message: " + inputMessage + " at "
					+ inputMessage.subSequence(lines.position(), inputMessage.length()), e);
		}
		if (ok) {
			return m;
		} else {
			return m;
		}
	}

	/**
	 * Returns true when one more line exists and is empty, and false when no line remains. A
	 * further line that holds text throws IllegalStateException.
	 */
	private boolean checkMessageEnd(final LineReader lines) {
		if (lines.hasNext()) {
			final CharSequence extra = lines.next();
			if (extra.length() > 0) {
				throw new IllegalStateException("Found extra line at end of message: "
						+ extra.toString());
			}
			return true;
		}
		return false;

	}

	/**
	 * Returns the next line's value only if its name matches, which ties callers to a fixed line
	 * order.
	 */
	private CharSequence readProperty(final String name, final LineReader lines) {
		final Property p = new Property(lines.next());
		if ((p.name != null) && name.contentEquals(p.name)) {
			return p.value;
		} else {
			throw new IllegalArgumentException("Expected " + name + " but read " + p.name);
		}
	}

	/**
	 * Returns the length characters from the reader's position and advances past them. At position
	 * 40 with length 16, it returns characters 40 to 55 and leaves the position at 56.
	 */
	private CharSequence readFreeText(final LineReader lines, final CharSequence input,
			final int length) {
		final CharSequence result = input.subSequence(lines.position(), lines.position() + length);
		lines.position(lines.position() + length);
		return result;
	}

	/**
	 * Tries the ad-hoc pattern first, because an ad-hoc string, with its empty ID and end fields,
	 * also fits the scheduled pattern. An ad-hoc match gives an override ManualStatus with no end.
	 * A scheduled match gives start, end and id, and no match returns null.
	 */
	private ExtensionStatus getExtensionStatus(final String extension, final String status) {
		final Matcher adHoc = adHocStatus.matcher(desCodec.desDecrypt(status));
		if (adHoc.find()) {
			// DateTime receives the day, month, year, hour and minute, then 0.
			return new ExtensionStatus(extension, new ManualStatus(adHoc.group(1), new DateTime(Integer
					.parseInt(adHoc.group(2)), Integer.parseInt(adHoc.group(3)), Integer
					.parseInt(adHoc.group(4)), Integer.parseInt(adHoc.group(5)), Integer.parseInt(adHoc
							.group(6)), 0), true));

		} else {
			final Matcher s = scheduledStatus.matcher(desCodec.desDecrypt( status ) );
			if (s.find()) {
				return new ExtensionStatus(extension, s.group(2), new DateTime(Integer.parseInt(s
						.group(3)), Integer.parseInt(s.group(4)), Integer.parseInt(s.group(5)), Integer
							.parseInt(s.group(6)), Integer.parseInt(s.group(7)), 0), new DateTime(Integer
								.parseInt(s.group(8)), Integer.parseInt(s.group(9)), Integer.parseInt(s
										.group(10)), Integer.parseInt(s.group(11)), Integer.parseInt(s
												.group(12)), 0), s.group(1));
			} else {
				return null;
			}
		}
	}

	/**
	 * Splits the value on spaces and commas into a set, so "201, 202 201" yields {201, 202}. The
	 * line's name is not checked.
	 */
	private Set<String> readExtensions(final LineReader lines) {
		final Property p = new Property(lines.next());
		final Set<String> result = new HashSet<String>();
		final StringTokenizer t = new StringTokenizer(p.value.toString(), " ,");
		while (t.hasMoreTokens()) {
			result.add(t.nextToken());
		}
		return result;
	}

	/**
	 * Splits a line at the first colon that is followed by a space. "Command: StatusList" gives
	 * name Command and value StatusList, and "a:b: c" gives name a:b and value c. A line with no
	 * colon leaves both fields null.
	 */
	private final class Property {
		private CharSequence name;
		private CharSequence value;

		private Property(final CharSequence line) {
			final int length = line.length();
			for (int i = 0; i < length; i++) {
				if ((line.charAt(i) == ':') && (line.charAt(i + 1) == ' ')) {
					name = line.subSequence(0, i);
					i += 2;
					value = line.subSequence(i, length);
					break;
				}
			}
		}
	}

}
