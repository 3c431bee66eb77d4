// Stands in for BroadWorks XSI-Actions on its host name, port 443: per user an in-memory store of
// the XML documents the app reads (profile, services, versions...), addressed by the path after
// "/<applicationId>.xsi-actions/v2.0/". Every call needs HTTP Basic auth with the user's password (401 otherwise);
// GET returns the stored document, PUT merges the sent elements into it (a list is replaced whole, call centre entries
// are updated by serviceUserId: XmlDocs.merge), POST adds, DELETE removes. Service names in paths match in any case.
// GET on "/" answers the app's redirect probe (the app keeps only protocol and host). Voice messages (addVoiceMessage)
// have their own logic: details with the media content, PUT .../markasread, DELETE (400 for an unknown message).
// Call actions (calls/new, calls/imrn, calls/callretrieve, calls/<id>/blindtransfer, calls/<id>/transmitDTMF_Put.html,
// answer/hold/retrieve/release, conference, consult transfer, recording) act on the user's calls (User.startCall,
// User.receiveCall); the user's conference is the document "user/<id>/calls/conference".
// Directory lists (directories/group, enterprise, groupcommon, enterprisecommon, personal) are stored whole; a GET with
// "start" answers one page of their records (directoryDetails, commonPhoneEntry, entry) with startIndex,
// numberOfRecords and totalAvailableRecords. User.failOnce makes one request answer a server error.
// Also XSI-Events subscriptions (any "<id>.xsi-events" application: POST user/<id>, PUT/DELETE subscription/<id>), and a
// GET of another user's "user/<id>/calls" (presence: whether that user is on a call).
// BroadWorks Anywhere locations (services/broadworksanywhere/location[/<number>]) have their own logic: User.bwaLocation.
package com.ralmerix.unity.stubs;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XsiActionsStandIn {

    private static final String XML = "application/xml;charset=UTF-8";

    /** A BroadWorks user: password and documents. */
    public static final class User {
        private final String userId;
        private final String password;
        private final Map<String, Document> documents = new HashMap<>();

        private User(String userId, String password) {
            this.userId = userId;
            this.password = password;
        }

        /** Stores xml at path (relative to "v2.0/", e.g. "user/&lt;id&gt;/profile" or "versions"). */
        public synchronized User put(String path, String xml) {
            documents.put(key(path), XmlDocs.parse(xml));
            return this;
        }

        /** The stored document at path, or null. */
        public synchronized String get(String path) {
            Document document = documents.get(key(path));
            return document == null ? null : XmlDocs.write(document);
        }

        private final Map<String, Integer> failures = new HashMap<>();

        /** The next request to path with this query (e.g. "start=3", or "" for none) answers code with an ErrorInfo. */
        public synchronized User failOnce(String path, String query, int code) {
            failures.put(key(path) + "?" + query, code);
            return this;
        }

        // Voice messaging: the list document "user/<id>/voicemessagingmessages" holds one messageInfo per message
        // (messageId = "/v2.0/user/<id>/voicemessagingmessages/<n>"); the media of each is a short tone of our own.
        private final Map<String, byte[]> voiceMedia = new HashMap<>();
        private int voiceMessageCount;

        /** Leaves an unread voice message from this caller (name, address and userId may be null); returns its messageId. */
        public synchronized String addVoiceMessage(String name, String address, String callerUserId, long time, long durationMs) {
            String list = "user/" + userId + "/voicemessagingmessages";
            Document document = documents.get(list);
            if (document == null) {
                document = XmlDocs.parse("<VoiceMessagingMessages xmlns=\"" + XSI_NS + "\"><messageInfoList/></VoiceMessagingMessages>");
                documents.put(list, document);
            }
            voiceMessageCount++;
            String messageId = "/v2.0/" + list + "/vm" + voiceMessageCount;
            String caller = (name == null ? "" : "<name>" + XmlDocs.escape(name) + "</name>")
                    + (callerUserId == null ? "" : "<userId>" + XmlDocs.escape(callerUserId) + "</userId>")
                    + (address == null ? "" : "<address>" + XmlDocs.escape(address) + "</address>");
            Document info = XmlDocs.parse("<messageInfo xmlns=\"" + XSI_NS + "\"><duration>" + durationMs + "</duration>"
                    + "<callingPartyInfo>" + caller + "</callingPartyInfo><time>" + time + "</time>"
                    + "<messageId>" + messageId + "</messageId></messageInfo>");
            XmlDocs.find(document.getDocumentElement(), "messageInfoList")
                    .appendChild(document.importNode(info.getDocumentElement(), true));
            // The media is a generated tone whose pitch depends on the message's number, not a
            // recording; BroadWorks serves the audio the caller actually left.
            voiceMedia.put(messageId, tone(voiceMessageCount));
            return messageId;
        }

        /** The media the stand-in serves for this message, or null once deleted. */
        public synchronized byte[] voiceMessageMedia(String messageId) {
            return voiceMedia.get(messageId);
        }

        /** Whether this message is marked read; null when there is no such message. */
        public synchronized Boolean isVoiceMessageRead(String messageId) {
            Element info = voiceMessage(messageId);
            return info == null ? null : XmlDocs.find(info, "read") != null;
        }

        private Element voiceMessage(String messageId) {
            Document document = documents.get("user/" + userId + "/voicemessagingmessages");
            if (document == null) {
                return null;
            }
            NodeList infos = document.getElementsByTagNameNS("*", "messageInfo");
            for (int i = 0; i < infos.getLength(); i++) {
                if (messageId.equals(XmlDocs.text((Element) infos.item(i), "messageId"))) {
                    return (Element) infos.item(i);
                }
            }
            return null;
        }

        /** GET, PUT markasread/markasunread and DELETE on one message ("<list>/<n>[/<action>]"). */
        private MockResponse voiceMessageAction(String method, String key) {
            String action = key.endsWith("/markasread") || key.endsWith("/markasunread") ? key.substring(key.lastIndexOf('/') + 1) : null;
            String messageId = "/v2.0/" + (action == null ? key : key.substring(0, key.lastIndexOf('/')));
            Element info = voiceMessage(messageId);
            if (info == null) {
                return error(400, "Voice message not found: " + messageId);
            }
            Element read = XmlDocs.find(info, "read");
            if ("PUT".equals(method) && "markasread".equals(action)) {
                if (read == null) {
                    info.appendChild(info.getOwnerDocument().createElementNS(XSI_NS, "read"));
                }
                return new MockResponse().setResponseCode(200);
            }
            if ("PUT".equals(method) && "markasunread".equals(action)) {
                if (read != null) {
                    info.removeChild(read);
                }
                return new MockResponse().setResponseCode(200);
            }
            if ("DELETE".equals(method) && action == null) {
                info.getParentNode().removeChild(info);
                voiceMedia.remove(messageId);
                return new MockResponse().setResponseCode(200);
            }
            if ("GET".equals(method) && action == null) {
                Document message = XmlDocs.parse("<VoiceMessage xmlns=\"" + XSI_NS + "\"><messageMediaContent>"
                        + "<description>Voice message</description><mediaType>WAV</mediaType><content>"
                        + Base64.getEncoder().encodeToString(voiceMedia.get(messageId))
                        + "</content></messageMediaContent></VoiceMessage>");
                message.getDocumentElement().insertBefore(message.importNode(info, true), message.getDocumentElement().getFirstChild());
                return new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody(XmlDocs.write(message));
            }
            return error(405, "Method not allowed");
        }

        /** A short 8 kHz 8-bit mono WAV tone, its pitch set by n. */
        private static byte[] tone(int n) {
            int samples = 400;
            ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII))
                    .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
            for (int i = 0; i < samples; i++) {
                wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 400 * n * i / 8000.0)));
            }
            return wav.array();
        }

        // BroadWorks Anywhere: the list "services/broadworksanywhere" holds one <location> (phoneNumber,
        // description, active) per location; "location/<number>" is one location with all its settings (made from its
        // list entry when only the list was stored). POST "location" adds one (its number non-empty and new), PUT
        // "location/<number>" changes it (its number too), DELETE removes it; the list follows. 404 for an unknown number.
        private MockResponse bwaLocation(String method, String key, RecordedRequest request) {
            String base = "user/" + userId + "/services/broadworksanywhere/location";
            if (key.equals(base)) {
                if (!"POST".equals(method)) {
                    return error(405, "Method not allowed");
                }
                Document sent = sentDocument(request);
                String number = sent == null ? null : XmlDocs.text(sent.getDocumentElement(), "phoneNumber");
                if (number == null || number.isEmpty()) {
                    return error(400, "A phone number is required");
                }
                if (bwaLocation(number) != null) {
                    return error(409, "The location " + number + " already exists");
                }
                documents.put(base + "/" + number, sent);
                bwaListEntry(null, sent.getDocumentElement());
                return new MockResponse().setResponseCode(201);
            }
            String number = key.substring(base.length() + 1);
            Document location = bwaLocation(number);
            if (location == null) {
                return error(404, "No such location: " + number);
            }
            switch (method) {
                case "GET":
                    return new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody(XmlDocs.write(location));
                case "PUT": {
                    Document sent = sentDocument(request);
                    if (sent == null) {
                        return error(400, "The request body is not XML");
                    }
                    String renamed = XmlDocs.text(sent.getDocumentElement(), "phoneNumber");
                    if (renamed != null && renamed.isEmpty()) {
                        return error(400, "A phone number is required");
                    }
                    if (renamed != null && !renamed.equals(number) && bwaLocation(renamed) != null) {
                        return error(409, "The location " + renamed + " already exists");
                    }
                    XmlDocs.merge(location.getDocumentElement(), sent.getDocumentElement());
                    documents.remove(base + "/" + number);
                    documents.put(base + "/" + XmlDocs.text(location.getDocumentElement(), "phoneNumber"), location);
                    bwaListEntry(number, location.getDocumentElement());
                    return new MockResponse().setResponseCode(200);
                }
                case "DELETE": {
                    documents.remove(base + "/" + number);
                    Element entry = bwaEntry(number);
                    if (entry != null) {
                        entry.getParentNode().removeChild(entry);
                    }
                    return new MockResponse().setResponseCode(200);
                }
                default:
                    return error(405, "Method not allowed");
            }
        }

        /** The location's document: stored, or made from its entry in the list; null if neither. */
        private Document bwaLocation(String number) {
            String key = "user/" + userId + "/services/broadworksanywhere/location/" + number;
            Document location = documents.get(key);
            Element entry = bwaEntry(number);
            if (location == null && entry != null) {
                location = XmlDocs.parse("<BroadWorksAnywhereLocation xmlns=\"" + XSI_NS + "\"/>");
                XmlDocs.append(location.getDocumentElement(), entry);
                documents.put(key, location);
            }
            return location;
        }

        private Element bwaEntry(String number) {
            Document list = documents.get("user/" + userId + "/services/broadworksanywhere");
            NodeList entries = list == null ? null : list.getElementsByTagNameNS("*", "location");
            for (int i = 0; entries != null && i < entries.getLength(); i++) {
                if (number.equals(XmlDocs.text((Element) entries.item(i), "phoneNumber"))) {
                    return (Element) entries.item(i);
                }
            }
            return null;
        }

        /** Copies the location's number, description and active state to its list entry (that of number, or a new one). */
        private void bwaListEntry(String number, Element location) {
            String key = "user/" + userId + "/services/broadworksanywhere";
            if (!documents.containsKey(key)) {
                documents.put(key, XmlDocs.parse("<BroadWorksAnywhere xmlns=\"" + XSI_NS + "\"><alertAllLocationsForClickToDialCalls>false"
                        + "</alertAllLocationsForClickToDialCalls><locations/></BroadWorksAnywhere>"));
            }
            Document list = documents.get(key);
            Element entry = number == null ? null : bwaEntry(number);
            if (entry == null) {
                Element locations = XmlDocs.find(list.getDocumentElement(), "locations");
                if (locations == null) {
                    locations = (Element) list.getDocumentElement().appendChild(list.createElementNS(XSI_NS, "locations"));
                }
                entry = (Element) locations.appendChild(list.createElementNS(XSI_NS, "location"));
            }
            for (String name : new String[]{"phoneNumber", "description", "active"}) {
                Element from = XmlDocs.find(location, name);
                Element to = XmlDocs.find(entry, name);
                if (from != null && to == null) {
                    to = (Element) entry.appendChild(list.createElementNS(XSI_NS, name));
                }
                if (from != null) {
                    to.setTextContent(from.getTextContent());
                }
            }
        }

        // Calls: the list "user/<id>/calls" holds one <call> per call of the user, each detailed in
        // "user/<id>/calls/<callId>". Click-to-dial (calls/new), call-through numbers (calls/imrn), blind transfer,
        // DTMF and call retrieve act on them.
        private final Map<String, StringBuilder> playedDtmf = new HashMap<>();
        private int callCount;
        private int imrnCount;

        /** Starts an active call with this remote party (name may be null), its user leg at endpointAddress (or null); returns its callId. */
        public synchronized String startCall(String remoteName, String remoteAddress, String endpointAddress) {
            return addCall("Originator", "Active", remoteName, remoteAddress, endpointAddress);
        }

        /** A call from this remote party (name may be null) alerting the user; returns its callId. */
        public synchronized String receiveCall(String remoteName, String remoteAddress) {
            return addCall("Terminator", "Alerting", remoteName, remoteAddress, null);
        }

        private String addCall(String personality, String state, String remoteName, String remoteAddress, String endpointAddress) {
            String list = "user/" + userId + "/calls";
            Document calls = documents.get(list);
            if (calls == null) {
                calls = XmlDocs.parse("<Calls xmlns=\"" + XSI_NS + "\"/>");
                documents.put(list, calls);
            }
            callCount++;
            String callId = "callhalf-" + (7000 + callCount) + ":0";
            Document entry = XmlDocs.parse("<call xmlns=\"" + XSI_NS + "\"><callId>" + callId + "</callId><extTrackingId>"
                    + callCount + ":1</extTrackingId></call>");
            calls.getDocumentElement().appendChild(calls.importNode(entry.getDocumentElement(), true));
            documents.put(list + "/" + callId, XmlDocs.parse("<Call xmlns=\"" + XSI_NS + "\"><callId>" + callId + "</callId>"
                    + "<extTrackingId>" + callCount + ":1</extTrackingId><personality>" + personality + "</personality><state>" + state + "</state>"
                    + "<remoteParty>" + (remoteName == null ? "" : "<name>" + XmlDocs.escape(remoteName) + "</name>")
                    + "<address>" + XmlDocs.escape(remoteAddress) + "</address><callType>Network</callType></remoteParty>"
                    + (endpointAddress == null ? "" : "<endpoint><address>" + XmlDocs.escape(endpointAddress) + "</address></endpoint>")
                    + "<startTime>" + System.currentTimeMillis() + "</startTime></Call>"));
            return callId;
        }

        /** The DTMF digits played into this call so far, in order ("" when none). */
        public synchronized String playedDtmf(String callId) {
            StringBuilder digits = playedDtmf.get(callId);
            return digits == null ? "" : digits.toString();
        }

        private void endCall(String callId) {
            documents.remove("user/" + userId + "/calls/" + callId);
            recording.remove(callId);
            Document conference = documents.get("user/" + userId + "/calls/conference");
            if (conference != null && conferenceCalls().contains(callId)) {
                NodeList ids = conference.getElementsByTagNameNS("*", "callId");
                for (int i = 0; i < ids.getLength(); i++) {
                    if (callId.equals(ids.item(i).getTextContent().trim())) {
                        Node participant = ids.item(i).getParentNode();
                        participant.getParentNode().removeChild(participant);
                        break;
                    }
                }
                if (conferenceCalls().size() < 2) {
                    documents.remove("user/" + userId + "/calls/conference");
                }
            }
            Document calls = documents.get("user/" + userId + "/calls");
            NodeList entries = calls.getElementsByTagNameNS("*", "call");
            for (int i = 0; i < entries.getLength(); i++) {
                if (callId.equals(XmlDocs.text((Element) entries.item(i), "callId"))) {
                    entries.item(i).getParentNode().removeChild(entries.item(i));
                    return;
                }
            }
        }

        // Call control: PUT <id>/Talk answers or retrieves a call (holding the user's other talking calls),
        // PUT <id>/Hold holds it, DELETE <id> releases it; POST calls/conference joins the sent participants' calls in the
        // user's conference ("user/<id>/calls/conference"), PUT calls/conference/<id> adds one, PUT calls/conference/hold|talk
        // holds or retrieves it; PUT <held>/consulttransfer/<active> joins the two remote parties and ends both calls;
        // PUT <id>/record|pauseRecording|resumeRecording|stopRecording moves the call's recording state.
        private final Map<String, String> recording = new HashMap<>();

        /** The recording state of a call: null (never recorded), "Started", "Paused" or "Stopped". */
        public synchronized String recordingState(String callId) {
            return recording.get(callId);
        }

        private MockResponse callControl(String method, String action, RecordedRequest request) {
            String calls = "user/" + userId + "/calls/";
            Document conference = documents.get(calls + "conference");
            if (action.equals("conference") && "POST".equals(method)) {
                Document sent = sentDocument(request);
                NodeList ids = sent == null ? null : sent.getElementsByTagNameNS("*", "callId");
                if (ids == null || ids.getLength() < 2) {
                    return error(400, "A conference needs two calls");
                }
                if (conference != null) {
                    return error(400, "A conference is already in progress");
                }
                StringBuilder participants = new StringBuilder();
                for (int i = 0; i < ids.getLength(); i++) {
                    String callId = ids.item(i).getTextContent().trim();
                    if (!documents.containsKey(calls + callId) || "Alerting".equals(callState(callId))) {
                        return error(400, "Not an answered call: " + callId);
                    }
                    participants.append("<conferenceParticipant><callId>").append(XmlDocs.escape(callId)).append("</callId></conferenceParticipant>");
                }
                documents.put(calls + "conference", XmlDocs.parse("<Conference xmlns=\"" + XSI_NS + "\"><state>Active</state>"
                        + "<conferenceParticipantList>" + participants + "</conferenceParticipantList></Conference>"));
                for (int i = 0; i < ids.getLength(); i++) {
                    setCallState(ids.item(i).getTextContent().trim(), "Active");
                }
                return new MockResponse().setResponseCode(201);
            }
            String[] parts = action.split("/");
            if (parts.length == 2 && parts[0].equals("conference") && "PUT".equals(method)) {
                if (conference == null) {
                    return error(404, "No conference in progress");
                }
                Element root = conference.getDocumentElement();
                if (parts[1].equals("hold") || parts[1].equals("talk")) {
                    XmlDocs.find(root, "state").setTextContent(parts[1].equals("hold") ? "Held" : "Active");
                    return new MockResponse().setResponseCode(200);
                }
                if (!documents.containsKey(calls + parts[1]) || conferenceCalls().contains(parts[1])) {
                    return error(400, "Not a call to add: " + parts[1]);
                }
                XmlDocs.find(root, "conferenceParticipantList").appendChild(conference.importNode(XmlDocs.parse("<conferenceParticipant xmlns=\""
                        + XSI_NS + "\"><callId>" + XmlDocs.escape(parts[1]) + "</callId></conferenceParticipant>").getDocumentElement(), true));
                setCallState(parts[1], "Active");
                return new MockResponse().setResponseCode(200);
            }
            if (parts.length == 0 || parts[0].equals("conference") || !documents.containsKey(calls + parts[0])) {
                return parts.length == 1 && "DELETE".equals(method) || parts.length == 2 && "PUT".equals(method) && parts[1].matches("(?i)talk|hold")
                        ? error(404, "No such call: " + parts[0]) : null;
            }
            String callId = parts[0];
            if (parts.length == 1 && "DELETE".equals(method)) {
                endCall(callId);
                return new MockResponse().setResponseCode(200);
            }
            if (parts.length == 3 && parts[1].equals("consulttransfer") && "PUT".equals(method)) {
                if (!documents.containsKey(calls + parts[2])) {
                    return error(404, "No such call: " + parts[2]);
                }
                endCall(callId);
                endCall(parts[2]);
                return new MockResponse().setResponseCode(200);
            }
            if (parts.length != 2 || !"PUT".equals(method)) {
                return null;
            }
            String verb = parts[1];
            if (verb.equalsIgnoreCase("talk")) {
                for (String other : callIds()) {
                    if (!other.equals(callId) && "Active".equals(callState(other)) && !conferenceCalls().contains(other)) {
                        setCallState(other, "Held");
                    }
                }
                if ("Alerting".equals(callState(callId))) {
                    XmlDocs.merge(documents.get(calls + callId).getDocumentElement(), XmlDocs.parse("<Call xmlns=\"" + XSI_NS
                            + "\"><answerTime>" + System.currentTimeMillis() + "</answerTime></Call>").getDocumentElement());
                }
                setCallState(callId, "Active");
                return new MockResponse().setResponseCode(200);
            }
            if (verb.equalsIgnoreCase("hold")) {
                if ("Alerting".equals(callState(callId))) {
                    return error(400, "The call is not answered");
                }
                setCallState(callId, "Held");
                return new MockResponse().setResponseCode(200);
            }
            String[][] moves = {{"record", null, "Started"}, {"record", "Stopped", "Started"}, {"pauseRecording", "Started", "Paused"},
                    {"resumeRecording", "Paused", "Started"}, {"stopRecording", "Started", "Stopped"}, {"stopRecording", "Paused", "Stopped"}};
            boolean recordingVerb = false;
            for (String[] move : moves) {
                recordingVerb |= move[0].equals(verb);
                if (move[0].equals(verb) && java.util.Objects.equals(move[1], recording.get(callId))) {
                    recording.put(callId, move[2]);
                    return new MockResponse().setResponseCode(200);
                }
            }
            return recordingVerb ? error(400, "Cannot " + verb + " now") : null;
        }

        private List<String> callIds() {
            return callIdsIn("user/" + userId + "/calls");
        }

        private List<String> conferenceCalls() {
            return callIdsIn("user/" + userId + "/calls/conference");
        }

        /** The callIds a stored document lists (none when it is not stored). */
        private List<String> callIdsIn(String key) {
            List<String> ids = new ArrayList<>();
            Document document = documents.get(key);
            NodeList entries = document == null ? null : document.getElementsByTagNameNS("*", "callId");
            for (int i = 0; entries != null && i < entries.getLength(); i++) {
                ids.add(entries.item(i).getTextContent().trim());
            }
            return ids;
        }

        private String callState(String callId) {
            Document call = documents.get("user/" + userId + "/calls/" + callId);
            return call == null ? null : XmlDocs.text(call.getDocumentElement(), "state");
        }

        private void setCallState(String callId, String state) {
            XmlDocs.find(documents.get("user/" + userId + "/calls/" + callId).getDocumentElement(), "state").setTextContent(state);
        }

        /** calls/new, calls/imrn, calls/callretrieve and calls/<id>/blindtransfer|transmitDTMF_Put.html; null for other paths. */
        private MockResponse callAction(String method, String key, Map<String, String> query, RecordedRequest request) {
            String calls = "user/" + userId + "/calls/";
            String action = key.substring(calls.length());
            if (action.equals("new") && "POST".equals(method)) {
                String address = query.get("address");
                if (address == null || address.isEmpty()) {
                    return error(400, "Missing address");
                }
                // Click-to-dial makes the call Active with the dialled address at once; BroadWorks
                // first alerts the user's own device and only places the call to the address once
                // that device answers.
                String callId = startCall(null, address, null);
                return new MockResponse().setResponseCode(201).addHeader("Content-Type", XML).setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<CallStartInfo xmlns=\"" + XSI_NS + "\"><callId>" + callId + "</callId><externalTrackingId>" + callCount
                        + ":1</externalTrackingId></CallStartInfo>");
            }
            if (action.equals("imrn") && "POST".equals(method)) {
                String calling = query.get("callingPartyAddress");
                String called = query.get("calledPartyAddress");
                if (calling == null || calling.isEmpty() || called == null || called.isEmpty()) {
                    return error(400, "callingPartyAddress and calledPartyAddress are required");
                }
                imrnCount++;
                return new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<IMRN xmlns=\"" + XSI_NS + "\"><imrn>+1555777" + (1000 + imrnCount) + "</imrn></IMRN>");
            }
            if (action.equals("callretrieve") && "POST".equals(method)) {
                // "?location=BroadWorksAnywhere&address=<number>": the call moves to the user's device at that number
                String number = query.get("address");
                if (!"BroadWorksAnywhere".equals(query.get("location")) || number == null || number.isEmpty()) {
                    return error(400, "A location and its number are required");
                }
                Document list = documents.get("user/" + userId + "/calls");
                NodeList entries = list == null ? null : list.getElementsByTagNameNS("*", "callId");
                if (entries == null || entries.getLength() == 0) {
                    return error(404, "No call to retrieve");
                }
                for (int i = 0; i < entries.getLength(); i++) {
                    Element call = documents.get(calls + entries.item(i).getTextContent().trim()).getDocumentElement();
                    XmlDocs.merge(call, XmlDocs.parse("<Call xmlns=\"" + XSI_NS + "\"><endpoint><address>tel:" + XmlDocs.escape(number)
                            + "</address></endpoint></Call>").getDocumentElement());
                }
                return new MockResponse().setResponseCode(200);
            }
            MockResponse control = callControl(method, action, request);
            if (control != null) {
                return control;
            }
            int slash = action.lastIndexOf('/');
            if (slash < 0 || !"PUT".equals(method)) {
                return null;
            }
            String callId = action.substring(0, slash);
            String verb = action.substring(slash + 1);
            if (!verb.equals("blindtransfer") && !verb.equals("transmitDTMF_Put.html")) {
                return null;
            }
            if (!documents.containsKey(calls + callId)) {
                return error(404, "No such call: " + callId);
            }
            if (verb.equals("blindtransfer")) {
                String address = query.get("address");
                if (address == null || address.isEmpty()) {
                    return error(400, "Missing address");
                }
                endCall(callId); // the call goes on between the remote party and the address, without the user
                return new MockResponse().setResponseCode(200);
            }
            String digits = query.get("playdtmf");
            if (digits == null || !digits.matches("[0-9*#,]+")) {
                return error(400, "Invalid DTMF digits");
            }
            // The digits are only appended to a per-call record that playedDtmf reads back;
            // BroadWorks plays them as tones into the call.
            playedDtmf.computeIfAbsent(callId, id -> new StringBuilder()).append(digits);
            return new MockResponse().setResponseCode(200);
        }
    }

    private static final String XSI_NS = "http://schema.broadsoft.com/xsi";

    private final String host;
    private final String applicationId;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private volatile int directoryPageSize = 50;

    /** How many records one page of a directory list holds (BroadWorks answers 50 by default). */
    public void directoryPageSize(int records) {
        directoryPageSize = records;
    }

    public XsiActionsStandIn(String host, String applicationId) {
        this.host = host;
        this.applicationId = applicationId;
    }

    public String host() {
        return host;
    }

    public String applicationId() {
        return applicationId;
    }

    public User addUser(String userId, String password) {
        User user = new User(userId, password);
        users.put(userId, user);
        return user;
    }

    public User user(String userId) {
        return users.get(userId);
    }

    MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath() == null ? "/" : request.getPath();
        int query = target.indexOf('?');
        String path = query < 0 ? target : target.substring(0, query);
        String prefix = "/" + applicationId + ".xsi-actions/v2.0/";
        if (path.matches("/[^/]+\\.xsi-events/v2\\.0/.*")) {
            return events(request, path.substring(path.indexOf("/v2.0/") + "/v2.0/".length()));
        }
        if (!path.startsWith(prefix)) {
            if (path.equals("/") && ("GET".equals(request.getMethod()) || "HEAD".equals(request.getMethod()))) {
                return new MockResponse().setResponseCode(200).addHeader("Content-Type", "text/plain")
                        .setBody("BroadWorks Xtended Services Interface\n");
            }
            return error(404, "Not found: " + path);
        }
        User user = authenticate(request.getHeader("Authorization"));
        if (user == null) {
            return error(401, "Authentication failed").addHeader("WWW-Authenticate", "Basic realm=\"BroadWorks\"");
        }
        String key = key(path.substring(prefix.length()));
        if (key.startsWith("user/") && !key.equals("user/" + user.userId) && !key.startsWith("user/" + user.userId + "/")) {
            User other = users.get(key.substring(5, key.indexOf('/', 5) < 0 ? key.length() : key.indexOf('/', 5)));
            if ("GET".equals(request.getMethod()) && other != null && key.equals("user/" + other.userId + "/calls")) {
                synchronized (other) { // a user may see whether another user of the group is on a call (presence)
                    Document calls = other.documents.get(key);
                    return calls == null ? error(404, "Not found: " + key)
                            : new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody(XmlDocs.write(calls));
                }
            }
            return error(403, "Access to another user's data is not allowed");
        }
        String method = request.getMethod();
        synchronized (user) {
            Integer failure = user.failures.remove(key + "?" + (query < 0 ? "" : target.substring(query + 1)));
            if (failure != null) {
                return error(failure, "Internal server error");
            }
            if (key.startsWith("user/" + user.userId + "/services/broadworksanywhere/location")) {
                return user.bwaLocation(method, key, request);
            }
            if (key.startsWith("user/" + user.userId + "/voicemessagingmessages/")) {
                return user.voiceMessageAction(method, key);
            }
            if (key.startsWith("user/" + user.userId + "/calls/")) {
                MockResponse answer = user.callAction(method, key, queryOf(query < 0 ? "" : target.substring(query + 1)), request);
                if (answer != null) {
                    return answer;
                }
            }
            Document stored = user.documents.get(key);
            switch (method) {
                case "GET": {
                    // Only "start" shapes the answer, and the page size comes from
                    // directoryPageSize. Search criteria or other query parameters are ignored
                    // here, so every stored record counts towards the page. BroadWorks filters a
                    // directory list by such criteria.
                    String start = query < 0 || stored == null ? null : queryOf(target.substring(query + 1)).get("start");
                    if (start != null) {
                        return directoryPage(stored, start);
                    }
                    return stored == null ? error(404, "Not found: " + key)
                            : new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody(XmlDocs.write(stored));
                }
                case "PUT": {
                    if (stored == null) {
                        return error(404, "Not found: " + key);
                    }
                    Document sent = sentDocument(request);
                    if (sent == null) {
                        return error(400, "The request body is not XML");
                    }
                    XmlDocs.merge(stored.getDocumentElement(), sent.getDocumentElement());
                    return new MockResponse().setResponseCode(200);
                }
                case "POST": {
                    Document sent = sentDocument(request);
                    if (sent == null) {
                        return error(stored == null ? 404 : 400, stored == null ? "Not found: " + key : "The request body is not XML");
                    }
                    if (stored == null) {
                        user.documents.put(key, sent);
                    } else {
                        XmlDocs.append(stored.getDocumentElement(), sent.getDocumentElement());
                    }
                    return new MockResponse().setResponseCode(201);
                }
                case "DELETE":
                    return user.documents.remove(key) == null ? error(404, "Not found: " + key) : new MockResponse().setResponseCode(200);
                default:
                    return error(405, "Method not allowed");
            }
        }
    }

    // XSI-Events subscriptions: POST user/<id> with a <Subscription> adds one (answered with its
    // subscriptionId and expires), PUT subscription/<subscriptionId> refreshes it, DELETE ends it; only its own user may.
    private final Map<String, String> subscriptions = new ConcurrentHashMap<>(); // subscriptionId -> userId
    private final Map<String, String> subscriptionBodies = new ConcurrentHashMap<>();
    private int subscriptionCount;

    /** The Subscription document the app sent for this subscriptionId (last POST or PUT), or null when there is none. */
    public String subscription(String subscriptionId) {
        return subscriptionBodies.get(subscriptionId);
    }

    private synchronized MockResponse events(RecordedRequest request, String key) {
        User user = authenticate(request.getHeader("Authorization"));
        if (user == null) {
            return error(401, "Authentication failed").addHeader("WWW-Authenticate", "Basic realm=\"BroadWorks\"");
        }
        String method = request.getMethod();
        if (key.equals("user/" + user.userId) && "POST".equals(method)) {
            Document sent = sentDocument(request);
            // Only the "Advanced Call" event package is accepted, and any other gets 400;
            // BroadWorks XSI-Events also offers other packages that can be subscribed to the same
            // way.
            if (sent == null || !"Advanced Call".equals(XmlDocs.text(sent.getDocumentElement(), "event"))) {
                return error(400, "A Subscription to an event package is required");
            }
            String id = "subscription-" + (++subscriptionCount);
            subscriptions.put(id, user.userId);
            subscriptionBodies.put(id, XmlDocs.write(sent));
            return subscriptionAnswer(id);
        }
        String id = key.startsWith("subscription/") ? key.substring("subscription/".length()) : null;
        if (id == null || !("PUT".equals(method) || "DELETE".equals(method))) {
            return error(404, "Not found: " + key);
        }
        if (!user.userId.equals(subscriptions.get(id))) {
            return error(404, "Subscription not found: " + id);
        }
        if ("DELETE".equals(method)) {
            subscriptions.remove(id);
            subscriptionBodies.remove(id);
            return new MockResponse().setResponseCode(200);
        }
        Document sent = sentDocument(request);
        if (sent == null) {
            return error(400, "The request body is not XML");
        }
        subscriptionBodies.put(id, XmlDocs.write(sent));
        return subscriptionAnswer(id);
    }

    /** The answer to a subscription's POST or PUT: its id and how long it lasts. */
    private static MockResponse subscriptionAnswer(String id) {
        return new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<Subscription xmlns=\"" + XSI_NS + "\"><subscriptionId>" + id + "</subscriptionId><expires>3600</expires></Subscription>");
    }

    /** One page of a directory list from record number start (1-based), with the list's counts. */
    private MockResponse directoryPage(Document stored, String start) {
        int first;
        try {
            first = Integer.parseInt(start);
        } catch (NumberFormatException e) {
            return error(400, "Invalid start: " + start);
        }
        if (first < 1) {
            return error(400, "Invalid start: " + start);
        }
        Document page = XmlDocs.parse(XmlDocs.write(stored));
        Element root = page.getDocumentElement();
        List<Element> records = new ArrayList<>();
        for (String name : new String[]{"directoryDetails", "commonPhoneEntry", "entry"}) {
            NodeList found = root.getElementsByTagNameNS("*", name);
            for (int i = 0; i < found.getLength(); i++) {
                records.add((Element) found.item(i));
            }
        }
        int kept = 0;
        for (int i = 0; i < records.size(); i++) {
            if (i < first - 1 || i >= first - 1 + directoryPageSize) {
                records.get(i).getParentNode().removeChild(records.get(i));
            } else {
                kept++;
            }
        }
        String[][] counts = {{"startIndex", String.valueOf(first)}, {"numberOfRecords", String.valueOf(kept)},
                {"totalAvailableRecords", String.valueOf(records.size())}};
        for (int i = counts.length - 1; i >= 0; i--) {
            Element old = XmlDocs.find(root, counts[i][0]);
            if (old != null) {
                old.getParentNode().removeChild(old);
            }
            Element count = page.createElementNS(XSI_NS, counts[i][0]);
            count.setTextContent(counts[i][1]);
            root.insertBefore(count, root.getFirstChild());
        }
        return new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody(XmlDocs.write(page));
    }

    private User authenticate(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            return null;
        }
        User user = users.get(credentials.substring(0, colon));
        return user != null && user.password.equals(credentials.substring(colon + 1)) ? user : null;
    }

    private static Document sentDocument(RecordedRequest request) {
        String body = request.getBody().readUtf8();
        if (body.trim().isEmpty()) {
            return null;
        }
        try {
            return XmlDocs.parse(body);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The query's parameters, decoded; a parameter without '=' is kept under "". */
    private static Map<String, String> queryOf(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String part : query.split("&")) {
            int equals = part.indexOf('=');
            String name = equals < 0 ? "" : part.substring(0, equals);
            String value = equals < 0 ? part : part.substring(equals + 1);
            parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return parameters;
    }

    /** Path with %-escapes decoded, no leading or trailing '/', the service name after "services/" in lower case. */
    private static String key(String path) {
        String decoded = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        while (decoded.startsWith("/")) {
            decoded = decoded.substring(1);
        }
        while (decoded.endsWith("/")) {
            decoded = decoded.substring(0, decoded.length() - 1);
        }
        // BroadWorks matches service names regardless of case (services/CallForwardingBusy = services/callforwardingbusy)
        int services = decoded.indexOf("/services/");
        if (services >= 0) {
            int start = services + "/services/".length();
            int end = decoded.indexOf('/', start) < 0 ? decoded.length() : decoded.indexOf('/', start);
            decoded = decoded.substring(0, start) + decoded.substring(start, end).toLowerCase(java.util.Locale.ROOT) + decoded.substring(end);
        }
        return decoded;
    }

    private static MockResponse error(int code, String summary) {
        return new MockResponse().setResponseCode(code).addHeader("Content-Type", XML)
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ErrorInfo xmlns=\"http://schema.broadsoft.com/xsi\"><summary>"
                        + XmlDocs.escape(summary) + "</summary><summaryEnglish>" + XmlDocs.escape(summary)
                        + "</summaryEnglish></ErrorInfo>");
    }
}
