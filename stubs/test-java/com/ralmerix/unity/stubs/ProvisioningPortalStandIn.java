// Stands in for the provisioning portal (SOAP/ASMX "Kakapo" server): Branding.asmx
// GetReducedBrandStringForUser answers from a table of users that the test fills; License.asmx GetUserLicense and
// AssignTrialLicense always refuse (licenceType "None" with a rejectionReason, DES-encrypted with the app's DESCodec).
// It never grants a licence. FileUpload.asmx UploadFileForUser (SendLogService) keeps each uploaded log file
// (base64 decoded) and answers success when its checksum is the DES of its key. Other portal operations are not served (404).
package com.ralmerix.unity.stubs;

import com.ralmerix.unity.mobile.android.utils.DESCodec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.w3c.dom.Element;

public final class ProvisioningPortalStandIn {

    /** Every portal host name the app uses (LoginPresenter, LicenseCheckWorker, BrandingCheckWorker, Urls, SendLogService). */
    public static final Set<String> HOSTS = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(
            "provisioning-portal.example", "license.vendor.example", "portal.branding-host.example",
            "portal.provisioning.example", "portal.logservice.example")));

    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    /** A user's branding, as the app's reducedbranding.BrandingResponse reads it. */
    public static final class Branding {
        final String xsiHost;
        final String xsiApplicationId;
        final String xsiEventsApplicationId;
        final String xsiSecurityProtocol;
        final String instantMessageDomain;
        final String mobileMessagingServerHost;

        /**
         * @param xsiHost             BroadWorks XSI host name (branding "reportingUrl")
         * @param xsiSecurityProtocol "0" = http, anything else https
         * @param mobileMessagingServerHost IM server host, or null
         */
        public Branding(String xsiHost, String xsiApplicationId, String xsiEventsApplicationId, String xsiSecurityProtocol,
                        String instantMessageDomain, String mobileMessagingServerHost) {
            this.xsiHost = xsiHost;
            this.xsiApplicationId = xsiApplicationId;
            this.xsiEventsApplicationId = xsiEventsApplicationId;
            this.xsiSecurityProtocol = xsiSecurityProtocol;
            this.instantMessageDomain = instantMessageDomain;
            this.mobileMessagingServerHost = mobileMessagingServerHost;
        }
    }

    /** A log file received by FileUpload.asmx UploadFileForUser. */
    public static final class Upload {
        public final String userGuid;
        public final String fileType;
        public final String text;

        Upload(String userGuid, String fileType, String text) {
            this.userGuid = userGuid;
            this.fileType = fileType;
            this.text = text;
        }
    }

    private final Map<String, Branding> brandings = new ConcurrentHashMap<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<>());

    /** The licence operations asked for so far (GetUserLicense, AssignTrialLicense), each refused, in order. */
    public List<String> licenceRequests() {
        synchronized (licenceRequests) {
            return new ArrayList<>(licenceRequests);
        }
    }

    public void brand(String userId, Branding branding) {
        brandings.put(userId, branding);
    }

    /** The log files uploaded so far, in the order received. */
    public List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    /** The reason this stand-in gives when it refuses userId a licence. */
    public static String rejectionReason(String userId) {
        return "No Unity licence is assigned to " + userId + ".";
    }

    MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath();
        int query = path.indexOf('?');
        String file = (query < 0 ? path : path.substring(0, query)).toLowerCase();
        if (!file.endsWith("/branding.asmx") && !file.endsWith("/license.asmx") && !file.endsWith("/fileupload.asmx")) {
            return new MockResponse().setResponseCode(404);
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405).addHeader("Allow", "POST");
        }
        Element envelope;
        try {
            envelope = XmlDocs.parse(request.getBody().readUtf8()).getDocumentElement();
        } catch (IllegalArgumentException e) {
            return soapFault(SOAP12, "The request is not a SOAP message.");
        }
        String soapNs = envelope.getNamespaceURI();
        Element body = XmlDocs.find(envelope, "Body");
        Element operation = body == null ? null : XmlDocs.firstChild(body);
        if (operation == null) {
            return soapFault(soapNs, "The SOAP body holds no operation.");
        }
        String name = operation.getLocalName();
        if (file.endsWith("/branding.asmx") && name.equals("GetReducedBrandStringForUser")) {
            return soapAnswer(soapNs, operation, XmlDocs.escape(brandingDocument(XmlDocs.text(operation, "userId"))));
        }
        if (file.endsWith("/license.asmx") && (name.equals("GetUserLicense") || name.equals("AssignTrialLicense"))) {
            licenceRequests.add(name);
            return soapAnswer(soapNs, operation, new DESCodec().desEncrypt(refusal(XmlDocs.text(operation, "licenseKey"))));
        }
        if (file.endsWith("/fileupload.asmx") && name.equals("UploadFileForUser")) {
            return soapAnswer(soapNs, operation, "<success>" + upload(request, operation) + "</success>");
        }
        return soapFault(soapNs, "Unknown operation " + name + ".");
    }

    /** Keeps the log file if the request is signed in, its checksum is DES(key) and its byteArray is base64. */
    private boolean upload(RecordedRequest request, Element operation) {
        String key = XmlDocs.text(operation, "key");
        String checksum = XmlDocs.text(operation, "checksum");
        String byteArray = XmlDocs.text(operation, "byteArray");
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ") || key == null || byteArray == null
                || !new DESCodec().desEncrypt(key).equals(checksum)) {
            return false;
        }
        byte[] content;
        try {
            content = Base64.getMimeDecoder().decode(byteArray);
        } catch (IllegalArgumentException e) {
            return false;
        }
        uploads.add(new Upload(XmlDocs.text(operation, "userGuid"), XmlDocs.text(operation, "fileType"),
                new String(content, StandardCharsets.UTF_8)));
        return true;
    }

    private String brandingDocument(String userId) {
        Branding b = userId == null ? null : brandings.get(userId);
        StringBuilder xml = new StringBuilder("<KakapoDocument Version=\"1.0\">");
        if (b == null) {
            xml.append("<brandingResponse Success=\"false\" UserFound=\"false\"/>");
        } else {
            xml.append("<brandingResponse Success=\"true\" UserFound=\"true\">");
            element(xml, "reportingUrl", b.xsiHost);
            element(xml, "xsiApplicationId", b.xsiApplicationId);
            element(xml, "xsiEventsApplicationId", b.xsiEventsApplicationId);
            element(xml, "xsiSecurityProtocol", b.xsiSecurityProtocol);
            element(xml, "instantMessageDomain", b.instantMessageDomain);
            element(xml, "mobileMessagingServerHost", b.mobileMessagingServerHost);
            xml.append("</brandingResponse>");
        }
        return xml.append("</KakapoDocument>").toString();
    }

    /** The licence answer: always a refusal. licenseKey is the DES-encrypted KELP licenseRequest the app sends. */
    private String refusal(String licenseKey) {
        String userId = null;
        if (licenseKey != null) {
            try {
                userId = XmlDocs.text(XmlDocs.parse(new DESCodec().desDecrypt(licenseKey)).getDocumentElement(), "userId");
            } catch (IllegalArgumentException e) {
                userId = null;
            }
        }
        StringBuilder xml = new StringBuilder("<KakapoDocument Protocol=\"KELP\" Version=\"1.0\"><licenseResponse Success=\"true\">");
        element(xml, "userId", userId);
        element(xml, "applicationName", "UnityMobile");
        element(xml, "licenseType", "None");
        element(xml, "rejectionReason", userId == null || userId.isEmpty()
                ? "The licence request could not be read." : rejectionReason(userId));
        return xml.append("</licenseResponse></KakapoDocument>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(XmlDocs.escape(value)).append("</").append(name).append('>');
        }
    }

    private static MockResponse soapAnswer(String soapNs, Element operation, String resultText) {
        String op = operation.getLocalName();
        String opNs = operation.getNamespaceURI() == null ? "http://tempuri.org/" : operation.getNamespaceURI();
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + soapNs + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + op + "Response xmlns=\"" + opNs + "\"><" + op + "Result>" + resultText + "</" + op + "Result></"
                + op + "Response></soap:Body></soap:Envelope>";
        return new MockResponse().setResponseCode(200).addHeader("Content-Type", contentType(soapNs)).setBody(xml);
    }

    private static MockResponse soapFault(String soapNs, String reason) {
        String ns = soapNs == null ? SOAP12 : soapNs;
        String fault = SOAP12.equals(ns)
                ? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                + XmlDocs.escape(reason) + "</soap:Text></soap:Reason></soap:Fault>"
                : "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + XmlDocs.escape(reason) + "</faultstring></soap:Fault>";
        return new MockResponse().setResponseCode(500).addHeader("Content-Type", contentType(ns))
                .setBody("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ns + "\"><soap:Body>"
                        + fault + "</soap:Body></soap:Envelope>");
    }

    private static String contentType(String soapNs) {
        return SOAP12.equals(soapNs) ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
    }
}
