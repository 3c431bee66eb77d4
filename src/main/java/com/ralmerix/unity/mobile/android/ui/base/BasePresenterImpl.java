/*
 * Shared presenter base that gives subclasses phone-number clean-up and matching, date and tick
 * conversions, timing checks for periodic requests, call-menu building, comparators and access to
 * cached service settings. Most helpers read from the DataRepository passed to the constructor, so
 * it must be set before they run. The IM status, do-not-disturb, forwarding and voicemail checks
 * build a RequestPattern with a URL and an auth header, then hand it to the repository with a
 * callback. That callback stores the returned model as JSON and updates this object's flags. The
 * DND result decides whether the forwarding check runs next, and retrieveServiceModel later reads
 * the stored JSON strings back into models.
 */
package com.ralmerix.unity.mobile.android.ui.base;

import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerix.unity.mobile.android.R;
import com.ralmerix.unity.mobile.android.app.UnityApplication;
import com.ralmerix.unity.mobile.android.data.DataRepository;
import com.ralmerix.unity.mobile.android.data.RequestInfo;
import com.ralmerix.unity.mobile.android.data.RequestPattern;
import com.ralmerix.unity.mobile.android.data.ResponseCallback;
import com.ralmerix.unity.mobile.android.data.model.all.MixedItem;
import com.ralmerix.unity.mobile.android.data.model.anonymouscallrejection.AnonymousCallRejectionModel;
import com.ralmerix.unity.mobile.android.data.model.callcenter.CallCenterModel;
import com.ralmerix.unity.mobile.android.data.model.callcontrolevents.CallData;
import com.ralmerix.unity.mobile.android.data.model.callwaiting.CallWaitingModel;
import com.ralmerix.unity.mobile.android.data.model.cfa.CfaModel;
import com.ralmerix.unity.mobile.android.data.model.cfb.CfbModel;
import com.ralmerix.unity.mobile.android.data.model.cfna.CfnaModel;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CallLog;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.CrmDirectories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.Directories;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.ImMessages;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.PhoneContacts;
import com.ralmerix.unity.mobile.android.data.model.dbmodels.VoiceMail;
import com.ralmerix.unity.mobile.android.data.model.dnd.DndModel;
import com.ralmerix.unity.mobile.android.data.model.externalcalllineiddelivery.ExternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.getbroadworksanywherelocation.GetBroadWorksAnyWhereLocationModel;
import com.ralmerix.unity.mobile.android.data.model.getcallrecording.GetCallRecordingModel;
import com.ralmerix.unity.mobile.android.data.model.getstatus.GetImStatusModel;
import com.ralmerix.unity.mobile.android.data.model.getunavailablecodes.GetUnavailableCodesModel;
import com.ralmerix.unity.mobile.android.data.model.hidephonenumber.HidePhoneNumberModel;
import com.ralmerix.unity.mobile.android.data.model.internalcalllineiddelivery.InternalCallLineIDDeliveryModel;
import com.ralmerix.unity.mobile.android.data.model.notify.NotifyModel;
import com.ralmerix.unity.mobile.android.data.model.remoteoffice.RemoteOfficeModel;
import com.ralmerix.unity.mobile.android.data.model.simultaneousringpersonal.SrpModel;
import com.ralmerix.unity.mobile.android.data.model.voicemail.VoiceMailModel;
import com.ralmerix.unity.mobile.android.data.remote.APIError;
import com.ralmerix.unity.mobile.android.utils.AppLogger;
import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePresenterImpl implements BasePresenter {
    /**
     * Log tag passed to every AppLogger call in this class, including the calls made from the
     * anonymous response callbacks.
     */
    private String TAG = "BasePresenterImpl";
    /**
     * Source of the user, server, credentials and cached settings for nearly every helper. It
     * stays null when the no-argument constructor is used, and any method that then reads it
     * throws a NullPointerException, which some of the methods catch and log.
     */
    private DataRepository dataRepository;
    /**
     * Set to false at the start of getVoiceMailActive and turned true only later, inside the
     * response callback, when voicemail is both active and set to always redirect. A read made
     * before the response arrives sees false.
     */
    private boolean isVoicemailActive;
    /**
     * Reset by getCfaActive before its request and written from the callback with the server's
     * active flag. It stays false when the user lacks the forwarding service or the request fails.
     */
    private boolean isCfaActive;
    /**
     * Reset at the start of getDndIsActive and filled from the DND response. A false value after a
     * successful response is what triggers the forwarding check.
     */
    private boolean isDNDActive;

    /**
     * @param dataRepository the dataRepository to set
     */
    public BasePresenterImpl(DataRepository dataRepository) {
        // Every repository-backed helper below depends on this reference.
        this.dataRepository = dataRepository;
    }

    /**
     * Leaves dataRepository null, so on an instance built this way only the helpers that never
     * touch the repository work, such as the string, time and comparator utilities.
     */
    public BasePresenterImpl() {
    }

    /**
     * Used for URLs, auth headers and IM fields throughout. The value is fetched from the
     * repository on every call, so a user change there is seen at once.
     */
    protected String getUserId() {
        return dataRepository.getUserId();
    }

    /**
     * Compares the current user id with the last stored one. It throws NullPointerException if the
     * current id is null, while a null last id simply yields false.
     */
    public boolean isSameUserId() {
        return dataRepository.getUserId().equals(dataRepository.getLastUserId());
    }


    /**
     * Delegates to the repository and returns whatever color value it holds for the user's status.
     */
    public int getStatusColor() {
        return dataRepository.getStatusColor();
    }

    /**
     * Cleans a dialled number. The first character is kept only if it is +, *, # or a digit, and
     * every later non-digit is dropped, so a plus can survive only in front. When the repository
     * supplies a non-empty replacement, that plus is then swapped for it; for example "+49
     * 30-1234" with replacement "00" becomes "0049301234".
     */
    protected String getValidatedNumber(String inputNumber) {
        String validatedNumber = inputNumber;
        try {
            AppLogger.d(TAG, "inputNumber: " + inputNumber);
            // Empty input makes substring throw, and the catch below then returns the input
            // unchanged. Null input likewise comes back as null.
            String prefix = inputNumber.substring(0, 1);
            String afterPrefix = inputNumber.substring(1);
            prefix = prefix.replaceAll("[^+*#0-9]", "");
            afterPrefix = afterPrefix.replaceAll("[^\\d]", "");
            validatedNumber = prefix + afterPrefix;
            AppLogger.d(TAG, "validatedNumber: " + validatedNumber + " replaceWith: " + dataRepository.getReplacePlusWith());
            // After the filtering above, only the first position can still hold a plus, so this
            // replaces at most one character. An empty replacement leaves the plus in place.
            if (validatedNumber.contains("+") && dataRepository.getReplacePlusWith().length() > 0) {
                validatedNumber = validatedNumber.replaceAll(Pattern.quote("+"), dataRepository.getReplacePlusWith());
                AppLogger.d(TAG, "replacedNumber: " + validatedNumber);

            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getValidatedNumber: " + e);
        }
        return validatedNumber;
    }

    /**
     * Accepts an optional leading +, *, # or literal | (the brackets form a character class, so
     * the bars are members). That is followed by digit groups joined by single dashes and ends in
     * 1 to 20 digits. "+1-555-0100" and "*72" match, while "12--3", "-5" and "" do not.
     */
    public boolean isValidServiceNumber(String inputNumber) {
        // Starts as true, so if matches throws, for example on null input, the method reports the
        // number as valid.
        boolean isValidNumber = true;
        try {
            AppLogger.d(TAG, "inputNumber: " + inputNumber);
            isValidNumber = inputNumber.matches("^[+|*|#]?([0-9]+-)*[0-9]{1,20}$");
            AppLogger.d(TAG, "isValidServiceNumber: " + isValidNumber);
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in isValidServiceNumber: " + e);
        }
        return isValidNumber;
    }


    /**
     * Removes every plus, and trims, only when the number starts with a plus; it then removes all
     * dashes in every case. So "+1-555-0100" gives "15550100", while " 555-0100" keeps its leading
     * space and gives " 5550100".
     */
    protected String replaceUnwantedCharacters(String inputNumber) {
        String modifiedNumber = inputNumber;
        if (modifiedNumber.startsWith("+")) {
            modifiedNumber = modifiedNumber.replace("+", "").trim();
        }
        modifiedNumber = modifiedNumber.replaceAll("-", "");
        return modifiedNumber;
    }

    /**
     * Returns the trailing lastDigitsLength characters, or the whole string when it is shorter.
     * ("5550100", 4) gives "0100" and ("12", 4) gives "12".
     */
    protected String getLastDigits(String inputNumber, int lastDigitsLength) {
        String modifiedNumber = inputNumber;
        if (inputNumber.length() >= lastDigitsLength) {
            modifiedNumber = inputNumber.substring(inputNumber.length() - lastDigitsLength);
        }
        return modifiedNumber;
    }

    /**
     * Percent-encodes only plus, colon, comma and hash, and drops dashes. For example, "+1-555#2"
     * becomes "%2B1555%232". The trim runs right after the plus step, so outer spaces are removed
     * but inner spaces are left unencoded.
     */
    protected String getEncodedNumber(String number) {
        String encodedNumber = number;
        encodedNumber = encodedNumber.replace("+", "%2B").trim();
        encodedNumber = encodedNumber.replace(":", "%3A");
        encodedNumber = encodedNumber.replaceAll("-", "");
        encodedNumber = encodedNumber.replaceAll(",", "%2C");
        encodedNumber = encodedNumber.replaceAll("#", "%23");
        return encodedNumber;
    }

    /**
     * Same logic as getLastDigits with the length fixed at six; "0049301234" gives "301234".
     */
    public String getLast6Digits(String inputNumber) {
        String modifiedNumber = inputNumber;
        int lastDigitsLength = 6;
        if (inputNumber.length() >= lastDigitsLength) {
            modifiedNumber = inputNumber.substring(inputNumber.length() - lastDigitsLength);
        }
        return modifiedNumber;
    }

    /**
     * Treats two numbers as the same when their digits agree on the last six. Formatting and any
     * prefix before that tail are ignored, so "+49 (30) 123456" and "0030-123456" match.
     */
    protected boolean isSamePhoneNumber(String contactNumber, String serverNumber) {
        boolean isSameNumber = false;
        contactNumber = contactNumber.replaceAll("[^0-9]", "");
        serverNumber = serverNumber.replaceAll("[^0-9]", "");
        int serverTailLength = 6;
        // When the server number has fewer than six digits, neither side is cut, so the full digit
        // strings must be equal. When only the contact number has fewer than six digits, it stays
        // whole and cannot equal the six-digit server tail.
        if (serverNumber.length() >= serverTailLength) {
            serverNumber = serverNumber.substring(serverNumber.length() - serverTailLength);
            if (contactNumber.length() >= serverTailLength) {
                contactNumber = contactNumber.substring(contactNumber.length() - serverTailLength);
            }
        }
        if (serverNumber.contentEquals(contactNumber)) {
            isSameNumber = true;
        }
        return isSameNumber;
    }

    /**
     * .NET ticks count 100-nanosecond units from year one, and the constant is the tick count at
     * the Unix epoch. Subtracting it and dividing by 10000 gives milliseconds since the epoch; for
     * example 621355968010000000 gives 1000. Ticks below the constant give a negative result.
     */
    public long getTimeinSecondsFromCsharpTicks(long ticks) {
        return (ticks - 621355968000000000L) / 10000;
    }


    /**
     * Shifts the time forward one day and asks whether that lands on today in the device time
     * zone, so any moment of the previous calendar day qualifies.
     */
    public boolean isYesterday(Date dateTime) {
        return DateUtils.isToday(dateTime.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    /**
     * Mirrors isYesterday: shifting back one day lands on today only for times within tomorrow's
     * calendar day.
     */
    public boolean isTomorrow(Date dateTime) {
        return DateUtils.isToday(dateTime.getTime() - DateUtils.DAY_IN_MILLIS);
    }

    /**
     * The suffix is the current epoch millisecond, so two ids made for the same user within one
     * millisecond are identical.
     */
    public String getImMessageNotificationIdFromUserId(String userId) {
        return userId + "_" + Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Current wall-clock time in epoch milliseconds; every interval check below measures against
     * it.
     */
    protected long getTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }


    /**
     * Static, so it can be used without an instance; it is true for any moment of the current
     * local day.
     */
    public static boolean isToday(Date dateTime) {
        return DateUtils.isToday(dateTime.getTime());
    }

    /**
     * Returns a string resource id for a label, R.string.Contact_today or
     * R.string.Contact_Yesterday. Any other day, including future ones, gives 0, which callers
     * must treat as no label.
     */
    protected int whichDay(Date dateTime) {
        int value = 0;
        if (DateUtils.isToday(dateTime.getTime())) {
            value = R.string.Contact_today;
        } else if (DateUtils.isToday(dateTime.getTime() + DateUtils.DAY_IN_MILLIS)) {
            value = R.string.Contact_Yesterday;
        }
        return value;
    }

    /**
     * Returns true only for a non-null name that contains none of the listed service labels; a
     * null name, or one containing any label, gives false. The match is a case-sensitive substring
     * search, so "Call Center Queue 2" hits "Call Center", and "Auto Attendant" alone already
     * covers both Auto Attendant variants.
     */
    protected boolean excludeUsers(String personName) {
        boolean doExclude = false;
        if (personName != null && !(personName.contains("Call Center") ||
                personName.contains("Collaborate - Audio") ||
                personName.contains("Hunt Group") ||
                personName.contains("Hunt Gruppe") ||
                personName.contains("Trunk Group") ||
                personName.contains("Meet-Me Conferencing") ||
                personName.contains("Meet-Me Conference") ||
                personName.contains("Auto Attendant - Basic") ||
                personName.contains("Auto Attendant - Standard") ||
                personName.contains("Auto Attendant") ||
                personName.contains("BroadWorks Anywhere") ||
                personName.contains("Voice Messaging Group") ||
                personName.contains("Group Paging") ||
                personName.contains("Instant group") ||
                personName.contains("Voice Portal") ||
                personName.contains("Flexible Seating Guest") ||
                personName.contains("VoiceXML") ||
                personName.contains("Instant Group Call"))) {
            doExclude = true;
        }
        return doExclude;
    }

    /**
     * Parses a server timestamp into a Date. Text containing Z is read with a literal Z in the UTC
     * zone, and other text is read with a numeric offset such as +0100. If parsing fails, a
     * non-empty string with no dash is taken as epoch milliseconds, so "12345" gives 12345 ms
     * after the epoch. Anything else, including null, gives the current time, so the method never
     * returns null.
     */
    protected Date getDateTimeMsCL(String timeString) {
        Date dateTime = null;
        try {
            // New formatter objects are made on every call, so no SimpleDateFormat instance is
            // shared between calls. Both use the device's default locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            DateFormat dateFormatWithOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            // contains looks anywhere in the text, so a Z at any position selects the UTC branch.
            if (timeString.contains("Z")) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            } else {
                dateFormat = dateFormatWithOffset;
            }
            dateTime = dateFormat.parse(timeString);
        } catch (Exception e) {
            try {
                // Negative epoch values contain a dash and so also fall through to the current
                // time.
                if (timeString.length() > 0 && !timeString.contains("-")) {
                    dateTime = new Date(Long.parseLong(timeString));
                } else {
                    dateTime = new Date();
                }
            } catch (Exception e1) {
                AppLogger.d(TAG, "Exception in getDateTimeMsCL: " + e1);
                dateTime = new Date();
            }
        }
        return dateTime;
    }

    /**
     * Re-formats a timestamp through the same pattern it was parsed with. Text containing Z uses
     * the literal-Z pattern with no zone set, so it round-trips unchanged in the device zone. Text
     * with an offset is re-expressed in the device's own offset: a "+0200" input on a device at
     * +0000 comes back with "+0000" and the clock time shifted back two hours.
     */
    protected String getDateTimeMsCLString(String timeString) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        DateFormat dateFormatWithOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        String time = null;
        try {
            if (timeString.contains("Z")) {
                dateFormatWithOffset = dateFormat;
            }
            time = dateFormatWithOffset.format(Objects.requireNonNull(dateFormatWithOffset.parse(timeString)));
        } catch (ParseException e) {
            AppLogger.d(TAG, "Exception getDate: " + e);
            time = dateFormat.format(new Date());
        }
        return time;
    }


    /**
     * The threshold is 25*60 = 1500 seconds. A last keep-alive 1,499,999 ms ago gives 1499 and no
     * request, while 1,500,000 ms gives 1500 and a request. A stored time in the future makes the
     * interval negative and returns false.
     */
    protected boolean hastoSendKeepAliveRequest(long lastKeepAlivetime) {
        boolean doSendKeepAliveRequest = false;
        // Integer division turns the millisecond gap into whole seconds, truncated, before the
        // threshold test.
        long keepAliveInterval = (getTimeMillis() - lastKeepAlivetime) / 1000;
        AppLogger.d(TAG, "Keep alive request interval: " + keepAliveInterval);
        if (keepAliveInterval >= 25 * 60) {
            doSendKeepAliveRequest = true;
        }
        return doSendKeepAliveRequest;
    }

    /**
     * Same truncating interval test with a 30-second threshold; 29,999 ms elapsed gives 29 and
     * returns false, and 30,000 ms returns true.
     */
    protected boolean hastoSendCallandImRequest(long lastKeepAlivetime) {
        boolean doSendKeepAliveRequest = false;
        long keepAliveInterval = (getTimeMillis() - lastKeepAlivetime) / 1000;
        if (keepAliveInterval >= 30) {
            doSendKeepAliveRequest = true;
        }
        return doSendKeepAliveRequest;
    }

    /**
     * The same 30-second rule, applied to the time of the last status update instead of the last
     * keep-alive.
     */
    protected boolean hastoSendUserStatusRequest(long lastUserStatusUpdatedTime) {
        boolean doSendKeepAliveRequest = false;
        long keepAliveInterval = (getTimeMillis() - lastUserStatusUpdatedTime) / 1000;
        if (keepAliveInterval >= 30) {
            doSendKeepAliveRequest = true;
        }
        return doSendKeepAliveRequest;
    }

    /**
     * Reports whether the stored JSON list of call data has at least one entry; the call-list
     * builders use this to decide whether to add transfer options. Null, empty or unparsable text
     * counts as no call.
     */
    protected boolean isBwCallExists() {
        String callData = dataRepository.getCallDatas();
        Type dataType = new TypeToken<List<CallData>>() {
        }.getType();
        ArrayList<CallData> callDataArray = new ArrayList<>();
        // Parsing is skipped when nothing is stored, so Gson never receives null or empty text
        // here.
        if (callData != null && callData.length() > 0) {
            try {
                Gson gson = new Gson();
                callDataArray = gson.fromJson(callData, dataType);
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception while parsing calldata string: " + e);
            }
        }
        // Gson returns null for JSON text such as "null", so the list is replaced before its size
        // is read.
        if (callDataArray == null) {
            callDataArray = new ArrayList<>();
        }
        return callDataArray.size() > 0;
    }


    /**
     * Strips "normalcall", then "transfercall", then the case-sensitive "Call" anywhere in the
     * string, then trims; "Call 5550100" becomes "5550100". Any exception, such as null input, is
     * logged and the input is returned as it came in.
     */
    protected String removeCallType(String number) {
        try {
            number = number.replace("normalcall", "");
            number = number.replace("transfercall", "");
            number = number.replace("Call", "");
            number = number.trim();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in removeCallType: " + e);
        }
        return number;
    }

    /**
     * Builds the menu labels for one directory entry. Each non-null number yields "Call <number>"
     * and, while a call exists, also "Transfer <number>". All Call labels come before all Transfer
     * labels, each group in field order. A groupDirectory entry with full number 100 and mobile
     * 200 during a call gives Call 100, Call 200, Transfer 100, Transfer 200. Unknown types give
     * an empty list, and equal numbers are not merged.
     */
    protected List<String> toCallListfromDirectories(Directories userDetailsFromIdDirectoriesDb) {
        List<String> phoneNumbers = new ArrayList<>();
        // Read once here, so every number of the entry gets the same decision.
        boolean isBwCallExists = isBwCallExists();
        List<String> normalphoneNumbers = new ArrayList<>();
        List<String> transferPhoneNumbers = new ArrayList<>();
        // A null type makes the string switch throw NullPointerException.
        switch (userDetailsFromIdDirectoriesDb.getType()) {
            // These shared-directory types carry a single number field.
            case "personalDirectory":
            case "groupCommonDirectory":
            case "enterpriseCommonDirectory":
                if (userDetailsFromIdDirectoriesDb.getNumber() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getNumber();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalphoneNumbers.add("Call " + number);
                    } else {
                        normalphoneNumbers.add("Call " + number);
                    }
                }
                break;
            // Group and enterprise entries may offer full number, extension and mobile, added in
            // that order.
            case "groupDirectory":
            case "enterpriseDirectory":
                if (userDetailsFromIdDirectoriesDb.getFullNumber() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getFullNumber();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalphoneNumbers.add("Call " + number);
                    } else {
                        normalphoneNumbers.add("Call " + number);
                    }
                }
                if (userDetailsFromIdDirectoriesDb.getExtn() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getExtn();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalphoneNumbers.add("Call " + number);
                    } else {
                        normalphoneNumbers.add("Call " + number);
                    }
                }
                if (userDetailsFromIdDirectoriesDb.getMobile() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getMobile();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalphoneNumbers.add("Call " + number);
                    } else {
                        normalphoneNumbers.add("Call " + number);
                    }
                }
                break;
            // Phone-book numbers are kept separately and fetched by contact id, and each non-null
            // number gets its own labels.
            case "phoneDirectory":
                List<PhoneContacts> phoneContacts = dataRepository.getPhoneContactsforContactId(userDetailsFromIdDirectoriesDb.getContactId());
                for (PhoneContacts phoneContact : phoneContacts) {
                    if (phoneContact.getNumber() != null) {
                        String number = phoneContact.getNumber();
                        if (isBwCallExists) {
                            transferPhoneNumbers.add("Transfer " + number);
                            normalphoneNumbers.add("Call " + number);
                        } else {
                            normalphoneNumbers.add("Call " + number);
                        }
                    }
                }
                break;
            // CRM entries offer only the full number and the mobile number.
            case "salesForceDirectory":
                if (userDetailsFromIdDirectoriesDb.getFullNumber() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getFullNumber();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalphoneNumbers.add("Call " + number);
                    } else {
                        normalphoneNumbers.add("Call " + number);
                    }
                }
                if (userDetailsFromIdDirectoriesDb.getMobile() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getMobile();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalphoneNumbers.add("Call " + number);
                    } else {
                        normalphoneNumbers.add("Call " + number);
                    }
                }
                break;

        }
        // Plain call entries are added first, so no transfer option appears above them.
        phoneNumbers.addAll(normalphoneNumbers);
        phoneNumbers.addAll(transferPhoneNumbers);
        return phoneNumbers;
    }


    /**
     * Same label building as toCallListfromDirectories, but the entry is first looked up by id.
     * Only the four type groups below are handled, so a salesForceDirectory entry yields an empty
     * list here. If the lookup returns null, the switch throws NullPointerException.
     */
    protected List<String> toCallList(String id) {
        Directories userDetailsFromIdDirectoriesDb = dataRepository.getUserDetailsFromIdDirectoriesDb(id);
        List<String> phoneNumbers = new ArrayList<>();
        boolean isBwCallExists = isBwCallExists();
        List<String> normalPhoneNumbers = new ArrayList<>();
        List<String> transferPhoneNumbers = new ArrayList<>();
        switch (userDetailsFromIdDirectoriesDb.getType()) {
            case "personalDirectory":
            case "groupCommonDirectory":
            case "enterpriseCommonDirectory":
                if (userDetailsFromIdDirectoriesDb.getNumber() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getNumber();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalPhoneNumbers.add("Call " + number);
                    } else {
                        normalPhoneNumbers.add("Call " + number);
                    }
                }
                break;
            case "groupDirectory":
            case "enterpriseDirectory":
                if (userDetailsFromIdDirectoriesDb.getFullNumber() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getFullNumber();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalPhoneNumbers.add("Call " + number);
                    } else {
                        normalPhoneNumbers.add("Call " + number);
                    }
                }
                if (userDetailsFromIdDirectoriesDb.getExtn() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getExtn();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalPhoneNumbers.add("Call " + number);
                    } else {
                        normalPhoneNumbers.add("Call " + number);
                    }
                }
                if (userDetailsFromIdDirectoriesDb.getMobile() != null) {
                    String number = userDetailsFromIdDirectoriesDb.getMobile();
                    if (isBwCallExists) {
                        transferPhoneNumbers.add("Transfer " + number);
                        normalPhoneNumbers.add("Call " + number);
                    } else {
                        normalPhoneNumbers.add("Call " + number);
                    }
                }
                break;
            case "phoneDirectory":
                List<PhoneContacts> phoneContacts = dataRepository.getPhoneContactsforContactId(userDetailsFromIdDirectoriesDb.getContactId());
                for (PhoneContacts phoneContact : phoneContacts) {
                    if (phoneContact.getNumber() != null) {
                        String number = phoneContact.getNumber();
                        if (isBwCallExists) {
                            transferPhoneNumbers.add("Transfer " + number);
                            normalPhoneNumbers.add("Call " + number);
                        } else {
                            normalPhoneNumbers.add("Call " + number);
                        }
                    }
                }
                break;

        }
        phoneNumbers.addAll(normalPhoneNumbers);
        phoneNumbers.addAll(transferPhoneNumbers);
        return phoneNumbers;
    }

    /**
     * Orders messages by getTime, oldest first when ascending is true and newest first otherwise.
     */
    public static class MessageSorter implements Comparator<ImMessages> {
        private boolean ascending;

        public MessageSorter(boolean ascending) {
            this.ascending = ascending;
        }

        public int compare(ImMessages m1, ImMessages m2) {
            if (ascending) {
                return m1.getTime().compareTo(m2.getTime());
            } else {
                return m2.getTime().compareTo(m1.getTime());
            }
        }
    }

    /**
     * Orders directory entries by the natural order of getName, reversed when ascending is false.
     */
    public static class DirectorySorter implements Comparator<Directories> {
        private boolean ascending;

        public DirectorySorter(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(Directories m1, Directories m2) {
            if (ascending) {
                return m1.getName().compareTo(m2.getName());
            } else {
                return m2.getName().compareTo(m1.getName());
            }
        }
    }

    /**
     * Orders voicemails by getTime, in ascending or reversed order depending on the flag.
     */
    public static class VoiceMailSorter implements Comparator<VoiceMail> {
        private boolean ascending;

        public VoiceMailSorter(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(VoiceMail voiceMail1, VoiceMail voiceMail2) {
            if (ascending) {
                return voiceMail1.getTime().compareTo(voiceMail2.getTime());
            } else {
                return voiceMail2.getTime().compareTo(voiceMail1.getTime());
            }
        }
    }

    /**
     * The flag works the other way from the other sorters: true puts the latest time first and
     * false the earliest.
     */
    public static class NotifySorter implements Comparator<NotifyModel> {
        private boolean isNewest;

        public NotifySorter(boolean isNewest) {
            this.isNewest = isNewest;
        }

        @Override
        public int compare(NotifyModel notifyModel1, NotifyModel notifyModel2) {
            if (isNewest) {
                return notifyModel2.getTime().compareTo(notifyModel1.getTime());
            } else {
                return notifyModel1.getTime().compareTo(notifyModel2.getTime());
            }
        }
    }

    /**
     * Orders call-log rows by getTime; false gives reverse time order.
     */
    public static class CallLogSorter implements Comparator<CallLog> {
        private boolean ascending;

        public CallLogSorter(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(CallLog callLog1, CallLog callLog2) {
            if (ascending) {
                return callLog1.getTime().compareTo(callLog2.getTime());
            } else {
                return callLog2.getTime().compareTo(callLog1.getTime());
            }
        }

    }

    /**
     * Orders mixed items by their shared getTime value, reversed when ascending is false.
     */
    public static class MixedSorter implements Comparator<MixedItem> {
        private boolean ascending;

        public MixedSorter(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(MixedItem MixedItem1, MixedItem MixedItem2) {
            if (ascending) {
                return MixedItem1.getTime().compareTo(MixedItem2.getTime());
            } else {
                return MixedItem2.getTime().compareTo(MixedItem1.getTime());
            }
        }
    }

    /**
     * Queries the voicemail settings only when the assigned-service text contains "Voice Messaging
     * User". Otherwise the flags and the stored voicemail model are left untouched.
     */
    public void checkIfVoiceMailActive() {
        if (dataRepository.getAssignedService().contains("Voice Messaging User")) {
            getVoiceMailActive();
        }
    }


    /**
     * Asks the IM server for the current user's status. The same JSON (target list, request name,
     * login id, group, the FCM token as secretkey, and a timestamp) is sent as the body and,
     * DES-encrypted, as the bearer token. On a 200 reply, the first data item's extension status
     * is decrypted and split on semicolons. The entry holding CurrentStatus supplies the status,
     * which is only logged; otherwise "None" remains.
     */
    public void getImStatus() {
        try {
            String imServerAddress = UnityApplication.getImUrl();
            String request = "GETSTATUS";
            JSONObject imInputJson = new JSONObject();
            JSONArray targetUsersList = new JSONArray();
            try {
                targetUsersList.put(getUserId());
                imInputJson.put("targetusers", targetUsersList);
                imInputJson.put("request", request);
                imInputJson.put("loginid", getUserId());
                imInputJson.put("group", dataRepository.getGroupOrEnterpriseName());
                imInputJson.put("secretkey", dataRepository.getFcmToken());
                // The timestamp sits inside the encrypted JSON, so tokens made in different
                // milliseconds differ.
                imInputJson.put("timestamp", getTimeMillis());
            } catch (Exception e) {
                AppLogger.d(TAG, "Exception in Get IM status Request: " + e);
            }
            AppLogger.d(TAG, "CLIENT --> SERVER Get IM status Request: " + imServerAddress);
            Map<String, String> headerMap = new HashMap<>();
            DESCodec desCodec = new DESCodec();
            // The token and the body are both built from imInputJson.toString(), so they carry the
            // same content.
            String encryptedData1 = desCodec.desEncrypt(imInputJson.toString());
            String chatToken = "Bearer " + encryptedData1;
            headerMap.put("authorization", chatToken);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), imInputJson.toString());
            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setRequestBody(body)
                    .setHeaderMap(headerMap)
                    .setParam(imServerAddress)
                    .build();
            dataRepository.getImStatus(requestPattern, new ResponseCallback<GetImStatusModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, GetImStatusModel getStatusModel) {
                    String imStatus = "None";
                    // Responsecode is checked for null before the comparison with 200, so a null
                    // value is never unboxed.
                    if (getStatusModel.getResponsecode() != null) {
                        if (getStatusModel.getResponsecode() == 200) {
                            // Only the first data item is read, and its extension status is
                            // decrypted with the same DES codec used for the token.
                            if (getStatusModel.getData().get(0).getExtensionstatus() != null) {
                                DESCodec desCodec = new DESCodec();
                                String extensionStatus = desCodec.desDecrypt(getStatusModel.getData().get(0).getExtensionstatus());
                                String[] statusList = extensionStatus.split(";");
                                for (String stringStatus : statusList) {
                                    if (stringStatus.contains("CurrentStatus")) {
                                        // Skips 14 characters: the 13 letters of "CurrentStatus"
                                        // plus the one separator after them, so the entry must
                                        // start with the label. Each later matching entry
                                        // overwrites the earlier one, so the last match wins.
                                        imStatus = stringStatus.substring(14, stringStatus.length());
                                    }
                                }
                            }
                        }
                    }
                    AppLogger.d(TAG, "Im Status: " + imStatus);
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Get IM status Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getImStatus: " + e);
        }
    }

    /**
     * Fetches the Do Not Disturb service over XSI with basic auth, stores the reply as JSON and
     * sets isDNDActive. When DND is off, or the request fails, it goes on to getCfaActive, so
     * forwarding is checked only when DND is not in effect. A null model ends the chain.
     */
    private void getDndIsActive() {
        try {
            isDNDActive = false;
            // The URL is the redirected server address, followed by a path that contains the XSI
            // application id and the user id.
            String serverAddress =
                    dataRepository.getRedirectedServerAddress()
                            + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/donotdisturb", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER DND Request: " + serverAddress);
            Map<String, String> paramsMap = new HashMap<>();
            // The full URL is passed in the params map under "url", not through setParam as in
            // getImStatus.
            paramsMap.put("url", serverAddress);
            Map<String, String> headerMap = new HashMap<>();
            // okhttp's Credentials.basic returns "Basic " followed by the base64 of
            // userId:password.
            String authToken = Credentials.basic(getUserId(), dataRepository.getPassword());
            headerMap.put("Authorization", authToken);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            // The callback runs only after the response arrives, so isDNDActive is still false
            // when this method returns.
            dataRepository.getDnd(requestPattern, new ResponseCallback<DndModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, DndModel dndModel) {
                    if (dndModel != null) {
                        try {
                            AppLogger.d(TAG, "Dnd status: " + dndModel.getActive());
                            // Saved so that retrieveServiceModel("Do Not Disturb") can read it
                            // back later.
                            dataRepository.storeDnd(convertModelToString(dndModel));
                            // parseBoolean gives true only for "true", ignoring case. Null or any
                            // other text counts as off and so starts the forwarding check.
                            isDNDActive = Boolean.parseBoolean(dndModel.getActive());
                            if (!isDNDActive) {
                                getCfaActive();
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getDnd onSuccess: " + e);
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "DND Request onError: " + requestInfo.getResponseCode());
                    // A failed DND lookup still leads on to the forwarding check.
                    getCfaActive();
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getDndIsActive: " + e);
        }
    }

    /**
     * Requests Call Forwarding Always only when the assigned-service text contains that name. It
     * stores the reply for retrieveServiceModel and sets isCfaActive from the active flag; errors
     * are logged and leave the flag false.
     */
    private void getCfaActive() {
        try {
            isCfaActive = false;
            if (dataRepository.getAssignedService().contains("Call Forwarding Always")) {
                String serverAddress =
                        dataRepository.getRedirectedServerAddress()
                                + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/callforwardingalways", dataRepository.getXsiApplicationId(), getUserId());
                AppLogger.d(TAG, "CLIENT --> SERVER CFA Request: " + serverAddress);
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("url", serverAddress);
                Map<String, String> headerMap = new HashMap<>();
                String authToken = Credentials.basic(getUserId(), dataRepository.getPassword());
                headerMap.put("Authorization", authToken);

                RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                        .setParamsMap(paramsMap)
                        .setHeaderMap(headerMap)
                        .build();
                // Runs asynchronously, so isCfaActive reads false until the callback fires.
                dataRepository.getCfa(requestPattern, new ResponseCallback<CfaModel>() {
                    @Override
                    public void onSuccess(RequestInfo requestInfo, CfaModel cfaModel) {
                        if (cfaModel != null) {
                            try {
                                dataRepository.storeCfa(convertModelToString(cfaModel));
                                // Boolean.valueOf on a String gives true only for "true", ignoring
                                // case.
                                isCfaActive = Boolean.valueOf(cfaModel.getActive());
                            } catch (Exception e) {
                                AppLogger.d(TAG, "Exception in getCfa onSuccess: " + e);
                            }
                        }
                    }

                    @Override
                    public void onError(RequestInfo requestInfo, APIError apiError) {
                        AppLogger.d(TAG, "CFA Request onError: " + requestInfo.getResponseCode());
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getVoiceMailActive: " + e);
        }
    }

    /**
     * Requests the voice messaging settings, stores them as JSON and derives two results.
     * isVoicemailActive needs both the active and the always-redirect flags. The repository's
     * voicemail-enabled setting needs unified voice-and-email processing, an active service and
     * the tab being shown. Errors are logged and leave isVoicemailActive at the false set here.
     */
    protected void getVoiceMailActive() {
        try {
            isVoicemailActive = false;
            String serverAddress =
                    dataRepository.getRedirectedServerAddress()
                            + "/" + String.format("%s.xsi-actions/v2.0/user/%s/services/voicemessaging", dataRepository.getXsiApplicationId(), getUserId());
            AppLogger.d(TAG, "CLIENT --> SERVER Get Voice Mail Request: " + serverAddress);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("url", serverAddress);
            Map<String, String> headerMap = new HashMap<>();
            String authToken = Credentials.basic(getUserId(), dataRepository.getPassword());
            headerMap.put("Authorization", authToken);

            RequestPattern requestPattern = new RequestPattern.RequestBuilder()
                    .setParamsMap(paramsMap)
                    .setHeaderMap(headerMap)
                    .build();
            // Response handling is asynchronous, so both results change only inside onSuccess.
            dataRepository.getVoiceMail(requestPattern, new ResponseCallback<VoiceMailModel>() {
                @Override
                public void onSuccess(RequestInfo requestInfo, VoiceMailModel voiceMailModel) {
                    if (voiceMailModel != null) {
                        try {
                            dataRepository.storeVoiceMail(convertModelToString(voiceMailModel));
                            // The flag is written only when active is true; otherwise it keeps the
                            // false set before the request.
                            if (Boolean.parseBoolean(voiceMailModel.getActive())) {
                                isVoicemailActive = Boolean.parseBoolean(voiceMailModel.getActive())
                                        && Boolean.parseBoolean(voiceMailModel.getAlwaysRedirectToVoiceMail());
                            }
                            // A null processing value throws here. The catch logs it after the
                            // model has already been stored, leaving the enabled setting as it
                            // was.
                            if (voiceMailModel.getProcessing().equals("Unified Voice and Email Messaging") && Boolean.parseBoolean(voiceMailModel.getActive()) && dataRepository.getShowVoiceMailTab()) {
                                AppLogger.d(TAG, "Setting voiceMailActive: true");
                                dataRepository.setIsVoiceMailEnabled(true);
                            }
                            else {
                                dataRepository.setIsVoiceMailEnabled(false);
                            }
                        } catch (Exception e) {
                            AppLogger.d(TAG, "Exception in getVoiceMail onSuccess: " + e);
                        }
                    }
                }

                @Override
                public void onError(RequestInfo requestInfo, APIError apiError) {
                    AppLogger.d(TAG, "Get Voice Mail Request onError: " + requestInfo.getResponseCode());
                }
            });
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in getCfaActive: " + e);
        }
    }

    /**
     * Formats the minute and second parts of a duration as mm:ss and drops whole hours; 3,725,000
     * ms (1 h 2 min 5 s) gives "02:05".
     */
    protected String getminutes(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        return String.format("%02d:%02d", minutes, seconds);
    }

    public String manageServerAddressInput(String serverAddress) {
        try {
            serverAddress = serverAddress.replace("https:", "");
            serverAddress = serverAddress.replace("http:", "");
            serverAddress = serverAddress.replace("/", "");
            serverAddress = serverAddress.trim();
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageServerAddressInput: " + e);
        }
        return serverAddress;
    }

    /**
     * Deletes every forward and back slash anywhere in the string, not only at its ends; "a/b\c"
     * becomes "abc".
     */
    public String trimSlash(String str) {
        try {
            str = str.replace("/", "");
            str = str.replace("\\", "");
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in manageServerAddressInput: " + e);
        }
        return str;
    }


    /**
     * A null reason from the repository throws NullPointerException here.
     */
    public boolean hasRejectionReason() {
        return !dataRepository.getRejectionReason().isEmpty();
    }

    /**
     * Copies each non-null field of a CRM record onto a new Directories object and sets favourite
     * to 1. Fields that are null keep whatever default a new Directories object has.
     */
    protected Directories getDirectoryfromCrm(CrmDirectories crmDirectories) {
        Directories directories = new Directories();
        directories.setFavourite(1);
        if (crmDirectories.getType() != null) {
            directories.setType(crmDirectories.getType());
        }
        if (crmDirectories.getAccountId() != null) {
            directories.setAccountId(crmDirectories.getAccountId());
        }
        if (crmDirectories.getCrmId() != null) {
            directories.setCrmId(crmDirectories.getCrmId());
        }
        if (crmDirectories.getDepartment() != null) {
            directories.setDepartment(crmDirectories.getDepartment());
        }
        if (crmDirectories.getFirstName() != null) {
            directories.setFirstName(crmDirectories.getFirstName());
        }
        if (crmDirectories.getLastName() != null) {
            directories.setLastName(crmDirectories.getLastName());
        }
        if (crmDirectories.getName() != null) {
            directories.setName(crmDirectories.getName());
        }
        if (crmDirectories.getFullNumber() != null) {
            directories.setFullNumber(crmDirectories.getFullNumber());
        }
        if (crmDirectories.getFullNumber_c() != null) {
            directories.setFullNumber_c(crmDirectories.getFullNumber_c());
        }
        if (crmDirectories.getMobile() != null) {
            directories.setMobile(crmDirectories.getMobile());
        }
        if (crmDirectories.getMobile_c() != null) {
            directories.setMobile_c(crmDirectories.getMobile_c());
        }
        if (crmDirectories.getEmail() != null) {
            directories.setEmail(crmDirectories.getEmail());
        }

        return directories;
    }

    /**
     * Serializes any model to JSON with Gson. A null model, or an exception during serialization,
     * returns the value set up on the next line instead of a serialized model.
     */
    public String convertModelToString(Object model) {
        // Default result, kept when the model is null or Gson fails.
        String modelString = new Gson().toJson("");
        try {
            if (model != null) {
                Gson gson = new Gson();
                modelString = gson.toJson(model);
            }
        } catch (Exception e) {
            AppLogger.d(TAG, "Exception in convertModelToString: " + e);
        }
        return modelString;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    @Override
    public void onDestroy() {
        // not being used
    }

    /**
     * Rebuilds a cached service model from the JSON string the repository stored under the given
     * service label. Unknown labels, null or empty strings and parse failures all return null. The
     * result is cast to T without a check, so a caller asking for the wrong type gets a
     * ClassCastException at its own assignment, not here.
     */
    public <T> T retrieveServiceModel(String serviceId) {
        Object dataModel = null;
        switch (serviceId) {
            // Case labels are matched exactly and case-sensitively against serviceId. This entry
            // reads the JSON that getCfaActive stores.
            case "Call Forward Always":
                try {
                    String serviceString = dataRepository.retrieveCfa();
                    if (serviceString != null && serviceString.length() > 0) {
                        // Gson takes a Type here; for these non-generic model classes, the
                        // TypeToken's type is simply the class itself.
                        Type dataType = new TypeToken<CfaModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveCfa: " + e);
                }
                break;
            case "Hide Number":
                try {
                    String serviceString = dataRepository.retrieveHideNumber();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<HidePhoneNumberModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveHideNumber: " + e);
                }
                break;
            // Reads back the JSON that getDndIsActive stores through storeDnd.
            case "Do Not Disturb":
                try {
                    String serviceString = dataRepository.retrieveDnd();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<DndModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveDnd: " + e);
                }
                break;
            case "Call Forwarding Busy":
                try {
                    String serviceString = dataRepository.retrieveCfb();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<CfbModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveCfb: " + e);
                }
                break;
            case "Call Forwarding No Answer":
                try {
                    String serviceString = dataRepository.retrieveCfna();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<CfnaModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveCfna: " + e);
                }
                break;
            case "Call Waiting":
                try {
                    String serviceString = dataRepository.retrieveCallWaiting();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<CallWaitingModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveCallWaiting: " + e);
                }
                break;
            case "Remote Office":
                try {
                    String serviceString = dataRepository.retrieveRemoteOffice();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<RemoteOfficeModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveRemoteOffice: " + e);
                }
                break;
            case "Call Center Agent":
                try {
                    String serviceString = dataRepository.retrieveCallCenters();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<CallCenterModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveCallCenters: " + e);
                }
                break;
            case "Simultaneous Ring Personal":
                try {
                    String serviceString = dataRepository.retrieveSrp();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<SrpModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveSrp: " + e);
                }
                break;
            case "Anonymous Call Rejection":
                try {
                    String serviceString = dataRepository.retrieveAnonymousCallRejection();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<AnonymousCallRejectionModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveAnonymousCallRejection: " + e);
                }
                break;
            case "Call Recording":
                try {
                    String serviceString = dataRepository.retrieveCallRecording();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<GetCallRecordingModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveCallRecording: " + e);
                }
                break;
            case "UnavailableCodes":
                try {
                    String serviceString = dataRepository.retrieveUnavailableCodesList();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<GetUnavailableCodesModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveUnavailableCodesList: " + e);
                }
                break;
            case "Internal Calling Line ID Delivery":
                try {
                    String serviceString = dataRepository.retrieveInternalCallLine();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<InternalCallLineIDDeliveryModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveInternalCallLine: " + e);
                }
                break;
            case "External Calling Line ID Delivery":
                try {
                    String serviceString = dataRepository.retrieveExternalCallLine();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<ExternalCallLineIDDeliveryModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveExternalCallLine: " + e);
                }
                break;
            case "BroadWorks Anywhere":
                try {
                    String serviceString = dataRepository.retrieveBroadWorksAnyWhereLocations();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<GetBroadWorksAnyWhereLocationModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveBroadWorksAnyWhereLocations: " + e);
                }
                break;
            // Reads back the JSON that getVoiceMailActive stores through storeVoiceMail.
            case "Voicemail":
                try {
                    String serviceString = dataRepository.retrieveVoiceMail();
                    if (serviceString != null && serviceString.length() > 0) {
                        Type dataType = new TypeToken<VoiceMailModel>() {
                        }.getType();
                        Gson gson = new Gson();
                        dataModel = gson.fromJson(serviceString, dataType);
                    }
                } catch (Exception e) {
                    AppLogger.d(TAG, "Exception in retrieveVoiceMail: " + e);
                }
                break;
        }


        // When no case matches, dataModel stays null, and null can be cast to any T.
        return (T) dataModel;
    }

    /**
     * True when the selected service is exactly "Direct Mobility" or the outgoing call type is
     * exactly "Use my mobile"; either match is enough. A null selected service throws
     * NullPointerException.
     */
    protected boolean isNotBWAUser() {
        boolean isNotBwaUser = false;
        if (dataRepository.getSelectedService().equals("Direct Mobility")
                || dataRepository.getOutGoingCallType().equals("Use my mobile")) {
            isNotBwaUser = true;
        }
        return isNotBwaUser;
    }


    /**
     * Reverses getTimeinSecondsFromCsharpTicks: it multiplies by 10000 and adds the epoch tick
     * offset, so the input is treated as milliseconds since the epoch, and 1000 gives
     * 621355968010000000. Inputs above about 8.6e14 exceed the long range and wrap around.
     */
    protected long getTimeinSecondsIntoCsharpTicks(long timeInSeconds) {
        return timeInSeconds * 10000 + 621355968000000000L;
    }
}
