// Stands in for nothing itself: the XML plumbing (parse, find, merge, write) shared by the portal and XSI stand-ins.
package com.ralmerix.unity.stubs;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class XmlDocs {

    private XmlDocs() {
    }

    static Document parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage(), e);
        }
    }

    static String write(Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            document.setXmlStandalone(true);
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** First element anywhere below (or at) root with this local name, or null. */
    static Element find(Element root, String localName) {
        if (localName.equals(root.getLocalName())) {
            return root;
        }
        NodeList list = root.getElementsByTagNameNS("*", localName);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    static String text(Element root, String localName) {
        Element element = find(root, localName);
        return element == null ? null : element.getTextContent().trim();
    }

    /** First element child of parent, or null. */
    static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element childNamed(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static boolean hasElementChildren(Element element) {
        return firstChild(element) != null;
    }

    /** Entries of the lists whose PUT updates single entries, each found by its key child (BroadWorks' call centre list). */
    private static final java.util.Map<String, String> KEYED_ENTRIES = java.util.Map.of("callCenterDetails", "serviceUserId");

    /** Whether element is a list that a PUT replaces whole: two or more element children of one name, not keyed. */
    private static boolean isList(Element element) {
        Element first = firstChild(element);
        if (first == null || KEYED_ENTRIES.containsKey(first.getLocalName())) {
            return false;
        }
        int count = 0;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (!n.getLocalName().equals(first.getLocalName())) {
                    return false;
                }
                count++;
            }
        }
        return count >= 2;
    }

    /** The child of parent named localName whose key child has this text, or null. */
    private static Element entryWithKey(Element parent, String localName, String key, String value) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName()) && value != null && value.equals(text((Element) n, key))) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Merges the elements of sent into stored: leaves replace the same-named leaf, groups merge, new names are added;
     * a list (e.g. simRingLocations) replaces the stored list whole, but a keyed entry (callCenterDetails) updates the
     * stored entry with the same key.
     */
    static void merge(Element stored, Element sent) {
        NamedNodeMap attributes = sent.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (!"xmlns".equals(attribute.getPrefix()) && !"xmlns".equals(attribute.getNodeName())) {
                stored.setAttributeNS(attribute.getNamespaceURI(), attribute.getNodeName(), attribute.getNodeValue());
            }
        }
        for (Node n = sent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element sentChild = (Element) n;
            Element storedChild = childNamed(stored, sentChild.getLocalName());
            String key = KEYED_ENTRIES.get(sentChild.getLocalName());
            if (key != null && storedChild != null) {
                storedChild = entryWithKey(stored, sentChild.getLocalName(), key, text(sentChild, key));
            }
            if (storedChild == null) {
                stored.appendChild(stored.getOwnerDocument().importNode(sentChild, true));
            } else if (key == null && (isList(storedChild) || isList(sentChild))) {
                stored.replaceChild(stored.getOwnerDocument().importNode(sentChild, true), storedChild);
            } else if (hasElementChildren(sentChild)) {
                merge(storedChild, sentChild);
            } else {
                storedChild.setTextContent(sentChild.getTextContent());
            }
        }
    }

    /** Appends copies of the element children of sent to stored. */
    static void append(Element stored, Element sent) {
        for (Node n = sent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                stored.appendChild(stored.getOwnerDocument().importNode(n, true));
            }
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
