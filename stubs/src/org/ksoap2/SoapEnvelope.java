/*
 * Stand-in for ksoap2-android's SoapEnvelope (the library is served by no registry here).
 * Only the members that the app calls: the SOAP 1.1 version constant and the request body.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    protected Object bodyOut;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
