// Stands in for the IM / push relay server ("mobile messaging server") on its host name, port 443:
// one URL, POST JSON {"request": VERB, "loginid", "group", "secretkey" (the device's FCM token), "timestamp", ...} with
// the header "authorization: Bearer <DES of the same JSON>" (DES key as the app's DESCodec; 401 when it does not match).
// IMLOGINREQUEST makes the device (its secretkey) the user's one IM session, overriding an earlier device;
// IMLOGOUTREQUEST ends it if the device still holds it; every other verb needs the current session (HTTP 500
// otherwise, as for an overridden or logged-out device); KEEPALIVE answers 200; SETSTATUS/CLEARSTATUS store or drop
// the user's (DES-encrypted) status, GETSTATUS answers data[] {userid, isonline, extensionstatus} for targetusers[]; MESSAGE2 puts a KEMP "Message2" frame (text still DES
// encrypted) in each extension's queue; GETMESSAGES answers the queue as data[] {id, message}, GETMESSAGESRECEIVED
// acknowledges (removes) the messages up to id. Pushes (FCM) are not sent: tests deliver them.
package com.ralmerix.unity.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class ImRelayStandIn {

    private static final String DES_KEY = "CHANGEME"; // as utils/DESCodec

    private final String host;
    private final Map<String, String> sessions = new HashMap<>(); // loginid -> secretkey of its logged-in device
    private final Map<String, String> statuses = new HashMap<>(); // loginid -> extension status as SETSTATUS sent it
    private final Map<String, List<String[]>> queues = new HashMap<>(); // loginid -> {id, KEMP frame} not yet acknowledged
    private final List<String> verbs = new ArrayList<>();
    private int lastMessageId;

    public ImRelayStandIn(String host) {
        this.host = host;
    }

    public String host() {
        return host;
    }

    /** The secretkey (FCM token) of the user's IM session, or null when logged out. */
    public synchronized String session(String loginId) {
        return sessions.get(loginId);
    }

    /** What another device does: logs the user in to IM with its own token, overriding this one. */
    public synchronized void login(String loginId, String secretKey) {
        sessions.put(loginId, secretKey);
    }

    /** What the user's device does (SETSTATUS): sets this status, e.g. "ID=;CurrentStatus=in a meeting;...". */
    public synchronized void setStatus(String loginId, String status) {
        statuses.put(loginId, encrypt(status));
    }

    /** The relay restarts: every IM session is lost (queues and statuses are kept). */
    public synchronized void restart() {
        sessions.clear();
    }

    /** The user's status as the relay holds it, decrypted ("ID=;CurrentStatus=...;..."), or null. */
    public synchronized String status(String loginId) {
        String status = statuses.get(loginId);
        return status == null ? null : decrypt(status);
    }

    /** The KEMP frames waiting in the user's queue, oldest first. */
    public synchronized List<String> queued(String loginId) {
        List<String> frames = new ArrayList<>();
        for (String[] message : queues.getOrDefault(loginId, Collections.emptyList())) {
            frames.add(message[1]);
        }
        return frames;
    }

    /** The verbs received so far, in order. */
    public synchronized List<String> verbs() {
        return new ArrayList<>(verbs);
    }

    synchronized MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod())) {
            return answer(405, null);
        }
        String body = request.getBody().readUtf8();
        String bearer = request.getHeader("authorization");
        JsonObject json;
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(400, null);
        }
        try {
            if (bearer == null || !bearer.startsWith("Bearer ") || !JsonParser.parseString(decrypt(bearer.substring(7))).equals(json)) {
                return answer(401, null);
            }
        } catch (RuntimeException e) {
            return answer(401, null);
        }
        String verb = text(json, "request");
        String loginId = text(json, "loginid");
        String secretKey = text(json, "secretkey");
        verbs.add(verb);
        if (loginId == null || secretKey == null) {
            return answer(400, null);
        }
        if ("IMLOGINREQUEST".equals(verb) && !secretKey.isEmpty()) {
            sessions.put(loginId, secretKey);
            return answer(200, null);
        }
        if ("IMLOGOUTREQUEST".equals(verb)) { // ends this device's session, if it still holds it
            sessions.remove(loginId, secretKey);
            return answer(200, null);
        }
        if (!secretKey.equals(sessions.get(loginId))) {
            return answer(500, null); // not logged in here, or overridden by another device
        }
        switch (verb) {
            case "KEEPALIVE":
                return answer(200, null);
            case "SETSTATUS":
                statuses.put(loginId, text(json, "status"));
                return answer(200, null);
            case "CLEARSTATUS":
                statuses.remove(loginId);
                return answer(200, null);
            case "GETSTATUS": {
                JsonArray data = new JsonArray();
                for (JsonElement target : json.getAsJsonArray("targetusers")) {
                    JsonObject status = new JsonObject();
                    status.addProperty("userid", target.getAsString());
                    status.addProperty("isonline", sessions.containsKey(target.getAsString()));
                    status.addProperty("extensionstatus", statuses.get(target.getAsString()));
                    data.add(status);
                }
                return answer(200, data);
            }
            case "MESSAGE2": {
                String text = text(json, "message");
                List<String> to = new ArrayList<>();
                for (JsonElement extension : json.getAsJsonArray("extensions")) {
                    to.add(extension.getAsString());
                }
                deliver(loginId, to, text(json, "messageid"), text);
                return answer(200, null);
            }
            case "GETMESSAGES": {
                JsonArray data = new JsonArray();
                for (String[] message : queues.getOrDefault(loginId, new ArrayList<>())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Integer.parseInt(message[0]));
                    item.addProperty("message", message[1]);
                    data.add(item);
                }
                return answer(200, data);
            }
            case "GETMESSAGESRECEIVED": {
                int upTo = json.get("id").getAsInt();
                queues.getOrDefault(loginId, new ArrayList<>()).removeIf(message -> Integer.parseInt(message[0]) <= upTo);
                return answer(200, null);
            }
            default:
                return answer(400, null);
        }
    }

    /** What the other user's device does: sends text (MESSAGE2) from loginId to the extension. */
    public synchronized void message(String loginId, String extension, String text) {
        deliver(loginId, Collections.singletonList(extension), loginId + "-" + (lastMessageId + 1), encrypt(text));
    }

    /** A KEMP Message2 frame for each extension's queue; the text stays as the sender encrypted it. */
    private void deliver(String sender, List<String> to, String messageId, String encrypted) {
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss", Locale.UK);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        String frame = "Command: Message2\r\nId: " + messageId + "\r\nSender: " + sender + "\r\nDateTime: " + gmt.format(new Date())
                + "\r\nExtensions: " + String.join(",", to) + "\r\nLength: " + encrypted.length() + "\r\n" + encrypted + "\r\n";
        for (String extension : to) {
            queues.computeIfAbsent(extension, k -> new ArrayList<>()).add(new String[]{String.valueOf(++lastMessageId), frame});
        }
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static MockResponse answer(int code, JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responsecode", code);
        if (data != null) {
            answer.add("data", data);
        }
        return new MockResponse().setResponseCode(code).addHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(answer.toString());
    }

    private static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Not DES with the relay's key: " + text, e);
        }
    }

    private static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
