/*
 * Holds the binding runtime version as a constant, which ErrorDetailsImpl.version points to.
 */
package UserXml.impl;

public class JAXBVersion {

    public final static String version = "1.0.1";

}
