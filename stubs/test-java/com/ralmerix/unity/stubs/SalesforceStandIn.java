// Stands in for Salesforce's partner SOAP API v37.0: "login" on login.salesforce.com checks its own
// users (password with the security token appended) and answers a session id and the server URL of the org's instance
// host (both host names in stubs/hosts); "search" answers the SOSL the app sends (FIND {term} [IN ALL|NAME|EMAIL|PHONE
// FIELDS] RETURNING Object(fields), ...) from its own table of contacts, leads and accounts, with the requested fields;
// "create" stores Tasks (WhoId a contact or lead, WhatId an account, else the record's error). A session that is
// unknown or expired (expireSessions) answers the fault sf:INVALID_SESSION_ID; faults come with HTTP 500, as Salesforce's.
package com.ralmerix.unity.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SalesforceStandIn {

    public static final String LOGIN_HOST = "login.salesforce.com";
    /** The org's instance host, handed out in the login's serverUrl. */
    public static final String INSTANCE_HOST = "org62.salesforce.stub.example";
    public static final Set<String> HOSTS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(LOGIN_HOST, INSTANCE_HOST)));

    private static final String ORG_ID = "00D000000000062";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int SESSION_SECONDS = 7200;

    /** Searchable fields of each object, in the order Salesforce lists them. */
    private static final Map<String, List<String>> FIELDS = Map.of(
            "Contact", Arrays.asList("Id", "FirstName", "LastName", "Phone", "MobilePhone", "Email", "AccountId"),
            "Lead", Arrays.asList("Id", "FirstName", "LastName", "Phone", "MobilePhone", "Email"),
            "Account", Arrays.asList("Id", "Name", "Phone"));
    private static final Map<String, String> ID_PREFIX = Map.of("Contact", "003", "Lead", "00Q", "Account", "001", "Task", "00T", "User", "005");
    private static final Set<String> PHONE_FIELDS = Set.of("Phone", "MobilePhone");
    private static final Set<String> NAME_FIELDS = Set.of("FirstName", "LastName", "Name");
    private static final Pattern SOSL = Pattern.compile(
            "\\s*FIND\\s*\\{([^}]*)\\}\\s*(?:IN\\s+(ALL|NAME|EMAIL|PHONE)\\s+FIELDS\\s*)?(?:RETURNING\\s*(.*))?",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern RETURNING_ITEM = Pattern.compile("\\s*(\\w+)\\s*(?:\\(([^)]*)\\))?\\s*");

    private static final class SfUser {
        final String id;
        final String username;
        final String password;
        final String securityToken;

        SfUser(String id, String username, String password, String securityToken) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.securityToken = securityToken;
        }
    }

    private final Map<String, SfUser> users = new ConcurrentHashMap<>();
    /**
     * Sessions here stay valid until expireSessions is called, however long ago they were opened
     * or last used. Salesforce ends a session on its own once the sessionSecondsValid timeout
     * passes without activity.
     */
    private final Map<String, SfUser> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> tasks = Collections.synchronizedList(new ArrayList<>());
    private final List<String> searches = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger apiRequests = new AtomicInteger();

    public void addUser(String username, String password, String securityToken) {
        users.put(username.toLowerCase(Locale.ROOT), new SfUser(newId("User"), username, password, securityToken));
    }

    /** Adds a contact (mobile may be null) of the account accountId; returns its id. */
    public String addContact(String firstName, String lastName, String phone, String mobilePhone, String email, String accountId) {
        return add("Contact", "FirstName", firstName, "LastName", lastName, "Phone", phone, "MobilePhone", mobilePhone,
                "Email", email, "AccountId", accountId);
    }

    public String addLead(String firstName, String lastName, String phone, String mobilePhone, String email) {
        return add("Lead", "FirstName", firstName, "LastName", lastName, "Phone", phone, "MobilePhone", mobilePhone, "Email", email);
    }

    public String addAccount(String name, String phone) {
        return add("Account", "Name", name, "Phone", phone);
    }

    /** A new session of this user (as its login elsewhere would open): the id to send in SessionHeader. */
    public String openSession(String username) {
        return openSession(users.get(username.toLowerCase(Locale.ROOT)));
    }

    private String openSession(SfUser user) {
        String sessionId = ORG_ID + "!" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user);
        return sessionId;
    }

    /** The partner API URL of the org, the serverUrl a login answers. */
    public static String serverUrl() {
        return "https://" + INSTANCE_HOST + "/services/Soap/u/37.0/" + ORG_ID;
    }

    /** Ends every session, as Salesforce does after sessionSecondsValid. */
    public void expireSessions() {
        sessions.clear();
    }

    /** The sessions now valid. */
    public Set<String> sessions() {
        return new LinkedHashSet<>(sessions.keySet());
    }

    /** The Tasks created so far, each as its fields (Id, OwnerId and the fields the app sent). */
    public List<Map<String, String>> tasks() {
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    /** The SOSL search strings received so far (sessions checked), in order. */
    public List<String> searches() {
        synchronized (searches) {
            return new ArrayList<>(searches);
        }
    }

    private String add(String type, String... fieldsAndValues) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", type);
        record.put("Id", newId(type));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        records.add(record);
        return record.get("Id");
    }

    private String newId(String type) {
        // These ids are 15 characters: the prefix and twelve digits. The Salesforce API answers
        // 18-character ids, which add a three-character case checksum to the 15.
        return ID_PREFIX.get(type) + String.format(Locale.ROOT, "%012d", ids.incrementAndGet()); // 15 characters
    }

    private Map<String, String> record(String id) {
        synchronized (records) {
            for (Map<String, String> record : records) {
                if (record.get("Id").equals(id)) {
                    return record;
                }
            }
        }
        return null;
    }

    MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        if (!path.startsWith("/services/Soap/u/")) {
            return new MockResponse().setResponseCode(404);
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405).addHeader("Allow", "POST");
        }
        apiRequests.incrementAndGet();
        Element envelope;
        try {
            envelope = XmlDocs.parse(request.getBody().readUtf8()).getDocumentElement();
        } catch (IllegalArgumentException e) {
            return fault("soapenv:Client", "Unable to parse the request: " + e.getMessage());
        }
        Element body = XmlDocs.find(envelope, "Body");
        Element operation = body == null ? null : XmlDocs.firstChild(body);
        if (operation == null) {
            return fault("soapenv:Client", "No operation in the SOAP body");
        }
        String name = operation.getLocalName();
        if (name.equals("login")) {
            return login(XmlDocs.text(operation, "username"), XmlDocs.text(operation, "password"));
        }
        Element header = XmlDocs.find(envelope, "Header");
        String sessionId = header == null ? null : XmlDocs.text(header, "sessionId");
        SfUser user = sessionId == null ? null : sessions.get(sessionId);
        if (user == null) {
            return fault("sf:INVALID_SESSION_ID", "INVALID_SESSION_ID: Invalid Session ID found in SessionHeader: Illegal Session");
        }
        if (name.equals("search")) {
            return search(XmlDocs.text(operation, "searchString"));
        }
        if (name.equals("create")) {
            return create(user, operation);
        }
        return fault("soapenv:Client", "No operation available for request {urn:partner.soap.sforce.com}" + name);
    }

    private MockResponse login(String username, String password) {
        SfUser user = username == null ? null : users.get(username.toLowerCase(Locale.ROOT));
        if (user == null || password == null || !password.equals(user.password + user.securityToken)) {
            return fault("sf:INVALID_LOGIN", "INVALID_LOGIN: Invalid username, password, security token; or user locked out.");
        }
        String sessionId = openSession(user);
        String server = "https://" + INSTANCE_HOST + "/services/Soap/";
        return answer("", "<loginResponse><result>"
                + "<metadataServerUrl>" + server + "m/37.0/" + ORG_ID + "</metadataServerUrl>"
                + "<passwordExpired>false</passwordExpired><sandbox>false</sandbox>"
                + "<serverUrl>" + serverUrl() + "</serverUrl>"
                + "<sessionId>" + sessionId + "</sessionId><userId>" + user.id + "</userId>"
                + "<userInfo><organizationId>" + ORG_ID + "</organizationId>"
                + "<sessionSecondsValid>" + SESSION_SECONDS + "</sessionSecondsValid>"
                + "<userEmail>" + XmlDocs.escape(user.username) + "</userEmail><userId>" + user.id + "</userId>"
                + "<userName>" + XmlDocs.escape(user.username) + "</userName></userInfo>"
                + "</result></loginResponse>");
    }

    private MockResponse search(String sosl) {
        Matcher query = SOSL.matcher(sosl == null ? "" : sosl);
        if (!query.matches()) {
            return fault("sf:MALFORMED_SEARCH", "MALFORMED_SEARCH: No search term found.");
        }
        searches.add(sosl);
        String term = query.group(1).trim();
        String scope = query.group(2) == null ? "ALL" : query.group(2).toUpperCase(Locale.ROOT);
        // RETURNING Object(fields), ...: the objects answered, each with the fields asked for
        Map<String, List<String>> returning = new LinkedHashMap<>();
        // With no RETURNING clause, only Contact, Lead and Account are searched here, each
        // answering just its Id. Salesforce returns ids from every searchable object.
        if (query.group(3) == null) {
            FIELDS.forEach((type, fields) -> returning.put(type, Collections.singletonList("Id")));
        } else {
            if (query.group(3).trim().isEmpty()) {
                return fault("sf:MALFORMED_SEARCH", "MALFORMED_SEARCH: unexpected token: <EOF> after RETURNING");
            }
            for (String item : query.group(3).split(",(?![^(]*\\))")) {
                Matcher object = RETURNING_ITEM.matcher(item);
                // Object names must match the case of the FIELDS keys exactly here, and field
                // names likewise at the check below. SOSL treats object and field names without
                // regard to case.
                if (!object.matches() || !FIELDS.containsKey(object.group(1))) {
                    return fault("sf:INVALID_TYPE", "INVALID_TYPE: sObject type '" + item.trim() + "' is not supported.");
                }
                List<String> fields = new ArrayList<>();
                for (String field : (object.group(2) == null ? "Id" : object.group(2)).split(",")) {
                    if (!FIELDS.get(object.group(1)).contains(field.trim())) {
                        return fault("sf:INVALID_FIELD", "INVALID_FIELD: No such column '" + field.trim() + "' on entity '" + object.group(1) + "'");
                    }
                    fields.add(field.trim());
                }
                returning.put(object.group(1), fields);
            }
        }
        StringBuilder hits = new StringBuilder();
        returning.forEach((type, fields) -> {
            for (Map<String, String> record : recordsOf(type)) {
                if (matches(record, term, scope)) {
                    hits.append("<searchRecords><record xsi:type=\"sf:sObject\"><sf:type>").append(type).append("</sf:type>")
                            .append("<sf:Id>").append(record.get("Id")).append("</sf:Id>");
                    for (String field : fields) {
                        String value = record.get(field);
                        hits.append(value == null ? "<sf:" + field + " xsi:nil=\"true\"/>"
                                : "<sf:" + field + ">" + XmlDocs.escape(value) + "</sf:" + field + ">");
                    }
                    hits.append("</record></searchRecords>");
                }
            }
        });
        return answer("<soapenv:Header><LimitInfoHeader><limitInfo><current>" + apiRequests.get() + "</current>"
                        + "<limit>15000</limit><type>API REQUESTS</type></limitInfo></LimitInfoHeader></soapenv:Header>",
                "<searchResponse><result>" + hits + "<searchResultsMetadata/></result></searchResponse>");
    }

    private List<Map<String, String>> recordsOf(String type) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (records) {
            for (Map<String, String> record : records) {
                if (record.get("type").equals(type)) {
                    list.add(record);
                }
            }
        }
        return list;
    }

    /** Whether each word of the term (with * and ? wildcards) matches a searched field of the record. */
    private static boolean matches(Map<String, String> record, String term, String scope) {
        String[] words = term.trim().split("\\s+");
        // Any nonempty term is searched here, even a single character. Salesforce rejects a search
        // term shorter than two characters with MALFORMED_SEARCH.
        if (term.trim().isEmpty()) {
            return false;
        }
        for (String word : words) {
            boolean found = false;
            for (Map.Entry<String, String> field : record.entrySet()) {
                if (field.getValue() == null || !FIELDS.get(record.get("type")).contains(field.getKey())
                        || field.getKey().equals("Id") || field.getKey().equals("AccountId") || !inScope(field.getKey(), scope)) {
                    continue;
                }
                if (PHONE_FIELDS.contains(field.getKey()) ? phoneMatches(field.getValue(), word) : textMatches(field.getValue(), word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean inScope(String field, String scope) {
        switch (scope) {
            case "PHONE":
                return PHONE_FIELDS.contains(field);
            case "NAME":
                return NAME_FIELDS.contains(field);
            case "EMAIL":
                return field.equals("Email");
            default:
                return true;
        }
    }

    /** Phone fields are searched on their digits: "(212) 555-4004" is found by 2125554004 and by *5554004. */
    private static boolean phoneMatches(String phone, String word) {
        String digits = word.replaceAll("[^0-9*?]", "");
        if (digits.replaceAll("[*?]", "").isEmpty()) {
            return false;
        }
        return phone.replaceAll("[^0-9]", "").matches(wildcards(digits));
    }

    /** Text fields are searched word by word, ignoring case; a whole value (an e-mail address) also counts. */
    private static boolean textMatches(String value, String word) {
        Pattern pattern = Pattern.compile(wildcards(word), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        if (pattern.matcher(value).matches()) {
            return true;
        }
        for (String part : value.split("[^\\p{L}\\p{N}]+")) {
            if (pattern.matcher(part).matches()) {
                return true;
            }
        }
        return false;
    }

    private static String wildcards(String word) {
        StringBuilder regex = new StringBuilder();
        for (String piece : word.split("(?<=[*?])|(?=[*?])")) {
            regex.append(piece.equals("*") ? ".*" : piece.equals("?") ? "." : Pattern.quote(piece));
        }
        return regex.toString();
    }

    private MockResponse create(SfUser user, Element operation) {
        StringBuilder results = new StringBuilder();
        for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !"sObjects".equals(n.getLocalName())) {
                continue;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            for (Node f = n.getFirstChild(); f != null; f = f.getNextSibling()) {
                if (f instanceof Element && !"true".equals(((Element) f).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                    fields.put(f.getLocalName(), f.getTextContent().trim());
                }
            }
            String type = fields.remove("type");
            // Only Task records are created here, and one sObject of any other type faults the
            // whole call with INVALID_TYPE. Salesforce creates records of any createable object.
            if (!"Task".equals(type)) {
                return fault("sf:INVALID_TYPE", "INVALID_TYPE: sObject type '" + type + "' is not supported.");
            }
            String error = crossReferenceError(fields.get("WhoId"), "Contact", "Lead");
            if (error == null) {
                error = crossReferenceError(fields.get("WhatId"), "Account");
            }
            if (error != null) {
                results.append("<result><errors><message>").append(XmlDocs.escape(error))
                        .append("</message><statusCode>INVALID_CROSS_REFERENCE_KEY</statusCode></errors>")
                        .append("<id xsi:nil=\"true\"/><success>false</success></result>");
                continue;
            }
            fields.remove("Id");
            Map<String, String> task = new LinkedHashMap<>();
            task.put("Id", newId("Task"));
            task.put("OwnerId", user.id);
            task.putAll(fields);
            tasks.add(task);
            results.append("<result><id>").append(task.get("Id")).append("</id><success>true</success></result>");
        }
        return answer("", "<createResponse>" + results + "</createResponse>");
    }

    /** null if id is absent or a record of one of these types, else the error Salesforce gives. */
    private String crossReferenceError(String id, String... types) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        Map<String, String> record = record(id);
        if (record != null && Arrays.asList(types).contains(record.get("type"))) {
            return null;
        }
        return "invalid cross reference id";
    }

    private static MockResponse answer(String header, String body) {
        return new MockResponse().setResponseCode(200).addHeader("Content-Type", "text/xml; charset=utf-8")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\""
                        + " xmlns=\"urn:partner.soap.sforce.com\" xmlns:sf=\"urn:sobject.partner.soap.sforce.com\""
                        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + header
                        + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>");
    }

    private static MockResponse fault(String code, String message) {
        return new MockResponse().setResponseCode(500).addHeader("Content-Type", "text/xml; charset=utf-8")
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS + "\""
                        + " xmlns:sf=\"urn:fault.partner.soap.sforce.com\"><soapenv:Body><soapenv:Fault>"
                        + "<faultcode>" + code + "</faultcode><faultstring>" + XmlDocs.escape(message) + "</faultstring>"
                        + "</soapenv:Fault></soapenv:Body></soapenv:Envelope>");
    }
}
