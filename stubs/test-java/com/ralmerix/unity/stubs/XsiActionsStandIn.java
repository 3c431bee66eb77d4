// Stands in for BroadWorks XSI-Actions (JOBS.md §2 S6) on its host name, port 443: per user an in-memory store of
// the XML documents the app reads (profile, services, versions...), addressed by the path after
// "/<applicationId>.xsi-actions/v2.0/". Every call needs HTTP Basic auth with the user's password (401 otherwise);
// GET returns the stored document, PUT merges the sent elements into it, POST adds, DELETE removes.
// GET on "/" answers the app's redirect probe (the app keeps only protocol and host).
package com.ralmerix.unity.stubs;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.w3c.dom.Document;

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
    }

    private final String host;
    private final String applicationId;
    private final Map<String, User> users = new ConcurrentHashMap<>();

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
            return error(403, "Access to another user's data is not allowed");
        }
        String method = request.getMethod();
        synchronized (user) {
            Document stored = user.documents.get(key);
            switch (method) {
                case "GET":
                    return stored == null ? error(404, "Not found: " + key)
                            : new MockResponse().setResponseCode(200).addHeader("Content-Type", XML).setBody(XmlDocs.write(stored));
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

    /** Path with %-escapes decoded, no leading or trailing '/'. */
    private static String key(String path) {
        String decoded = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        while (decoded.startsWith("/")) {
            decoded = decoded.substring(1);
        }
        while (decoded.endsWith("/")) {
            decoded = decoded.substring(0, decoded.length() - 1);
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
