/*
 * Stand-in for the ksoap2 client, which no registry serves: a SOAP 1.1 envelope holding the
 * outgoing request and, after a call, the body of the reply.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    /** The reply's body element, set by the transport. */
    public org.w3c.dom.Element bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
