/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request as a SOAP 1.1 envelope and
 * reads the reply's result, as a SoapObject where it holds elements and as its text otherwise.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    public Object getResponse() {
        return response;
    }

    /** The request envelope; with dotNet the parameters are in the method's namespace. */
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>")
                .append("<n0:").append(bodyOut.getName()).append(" xmlns:n0=\"")
                .append(escape(bodyOut.getNamespace())).append("\">");
        String prefix = dotNet ? "n0:" : "";
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            PropertyInfo property = bodyOut.getPropertyInfo(i);
            xml.append('<').append(prefix).append(property.getName());
            if (property.getValue() == null) {
                xml.append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('>').append(escape(property.getValue().toString()))
                        .append("</").append(prefix).append(property.getName()).append('>');
            }
        }
        return xml.append("</n0:").append(bodyOut.getName()).append("></soap:Body></soap:Envelope>")
                .toString();
    }

    /** Reads a reply envelope; a SOAP fault is thrown as an IOException with its text. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // A reply that is not well-formed XML is raised here as an IOException, where ksoap2
            // raises XmlPullParserException.
            throw new IOException("unreadable SOAP reply", e);
        }
        Element body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new IOException("SOAP reply has no Body");
        }
        Element reply = firstElement(body);
        if (reply == null) {
            throw new IOException("SOAP reply has an empty Body");
        }
        if ("Fault".equals(reply.getLocalName())) {
            throw new IOException("SOAP fault: " + reply.getTextContent().trim());
        }
        Element result = firstElement(reply);
        // Only the reply's first child element is kept, or null if there is none, whereas ksoap2's
        // getResponse gives a Vector when the reply holds several results.
        response = result == null ? null : read(result);
    }

    private static Object read(Element element) {
        if (firstElement(element) == null && !element.getTextContent().isEmpty()) {
            // A text-only element comes back as a plain String, where ksoap2 returns a
            // SoapPrimitive whose toString is that text.
            return element.getTextContent();
        }
        // An empty element reads as an empty object, "anyType{}", as ksoap2 gives it.
        SoapObject object = new SoapObject(element.getNamespaceURI(),
                firstElement(element) == null ? "anyType" : element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                PropertyInfo property = new PropertyInfo();
                property.setName(child.getLocalName());
                property.setValue(read((Element) child));
                object.addProperty(property);
            }
        }
        return object;
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
