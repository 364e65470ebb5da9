/*
 * Holds the version string referenced by ObjectFactory.version.
 */
package QuameNia.impl;

public class JAXBVersion
{
    public static final String version = "1.0.1";
}
