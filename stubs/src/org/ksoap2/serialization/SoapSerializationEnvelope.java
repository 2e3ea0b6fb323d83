/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes a SOAP 1.1 request from a
 * SoapObject and reads the one result value (or the fault) of the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * Nothing here reads dotNet, so setting it changes nothing, unlike ksoap2, where it changes
     * how the request is written.
     */
    public boolean dotNet;
    private Object response;
    private SoapFault fault;

    public SoapSerializationEnvelope(int version) {
        // The version is ignored, so the request is always SOAP 1.1, unlike ksoap2, which picks
        // the envelope namespace from it.
        super(version);
    }

    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    /** The request envelope, properties in the order they were added. */
    public String write() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
        xml.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (int i = 0; i < call.names.size(); i++) {
            String name = call.names.get(i);
            Object value = call.values.get(i);
            if (value == null) {
                xml.append('<').append(name).append(" i:null=\"true\" />");
            } else {
                xml.append('<').append(name).append(" i:type=\"d:string\">").append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
        }
        return xml.append("</").append(call.name).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads the reply: the wrapper's one child gives the response, a Fault gives a SoapFault. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException(e);
        }
        Element wrapper = firstElement(body.getFirstChild());
        if (wrapper == null) {
            return;
        }
        if ("Fault".equals(wrapper.getLocalName())) {
            Element text = (Element) wrapper.getElementsByTagName("faultstring").item(0);
            fault = new SoapFault(text == null ? wrapper.getTextContent() : text.getTextContent());
            return;
        }
        Vector<Object> results = new Vector<>();
        for (Element e = firstElement(wrapper.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
            // Results stay plain Strings, whereas ksoap2 returns SoapPrimitive or SoapObject
            // values.
            results.add(e.getTextContent());
        }
        response = results.isEmpty() ? null : results.size() == 1 ? results.get(0) : results;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
