/*
 * Stand-in for the ksoap2 client, which no registry serves: writes the request as SOAP 1.1 XML
 * and gives the text of the reply's result element as the response.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the properties are written unqualified, in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(request.name)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
        for (Map.Entry<String, Object> property : request.properties.entrySet()) {
            xml.append('<').append(prefix).append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(prefix).append(property.getKey()).append('>');
        }
        return xml.append("</").append(prefix).append(request.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** The text of the first element inside the method's response element. */
    public Object getResponse() throws IOException {
        Element response = firstElement(bodyIn);
        if (response == null) throw new IOException("empty SOAP body");
        if ("Fault".equals(response.getLocalName())) throw new IOException("SOAP fault: " + response.getTextContent());
        Element result = firstElement(response);
        return result == null ? null : result.getTextContent();
    }

    private static Element firstElement(Element parent) {
        if (parent == null) return null;
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) return (Element) child;
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
