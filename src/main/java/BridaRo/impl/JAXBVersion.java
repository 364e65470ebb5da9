/*
 * Holds the runtime version string shared by the BridaRo implementation classes.
 */
package BridaRo.impl;

public class JAXBVersion {

    public static final String version = "1.0.1";

}
