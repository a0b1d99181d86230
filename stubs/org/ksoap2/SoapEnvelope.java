/*
 * Stand-in for the ksoap2 library, which no registry serves: only the members that the app calls.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Only SOAP 1.1, VER11, is written and read. */
    public SoapEnvelope(int version) {
    }
}
