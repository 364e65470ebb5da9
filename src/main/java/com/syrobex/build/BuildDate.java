package com.syrobex.build;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

/**
 * Provides access to the build date of this build. It reads a
 * BuildDate.properties file and its key value pairs. There are 2 pairs. The
 * buildDateString, that is a human friendly string of the build date, and
 * buildTimeInSeconds, that is the number of seconds since Jan 1, 1970. These
 * values are read by this class so that when getBuildDate() is invoked a Date
 * instance can be instantiated.
 */
public class BuildDate {
    private static final String PROPERTIES_FILE = "BuildDate.properties";
    public static final String BUILD_DATE_STRING_KEY = "buildDateString";
    public static final String BUILD_TIME_KEY = "buildTimeInSeconds";
    private static final String DEFAULT_BUILD_DATE_STRING =
        "Unknown build date";
    private static final long DEFAULT_BUILD_TIME = 0;

    private static String mBuildDateString;
    private static long mBuildTimeInMillis;

    static {
        // Runs once when the class loads; every getter after that returns the cached values.
        Properties properties = readBuildDate();
        // A missing resource falls back to the defaults, but a present file with bad or missing
        // keys throws from this initializer and the class fails to load.
        if( properties != null ) {
            mBuildDateString = extractBuildDateString( properties );
            mBuildTimeInMillis = extractBuildTimeInMillis( properties );
        } else {
            mBuildDateString = DEFAULT_BUILD_DATE_STRING;
            // Zero makes getBuildDate() return the epoch start, which is how an unknown build
            // shows up.
            mBuildTimeInMillis = DEFAULT_BUILD_TIME;
        }
    }

    /**
     * Gets a human-readable version of the build date.
     *
     * @return A string version of the build date.
     */
    public static String getBuildDateString() {
        return mBuildDateString;
    }

    /**
     * Gets the build date.
     *
     * @return The build date, represented as a Date object.
     */
    public static Date getBuildDate() {
        return new Date( mBuildTimeInMillis );
    }

    /**
     * Reads the build date and various information about the build from
     * BuildDate.properties.
     *
     * @return The build date information, or <code>null</code> if the build
     *         information could not be read.
     */
    private static Properties readBuildDate() {
        // The resource name is relative, so the file must sit in the same package directory as
        // this class.
        InputStream inputStream =
            BuildDate.class.getResourceAsStream( PROPERTIES_FILE );
        if( inputStream == null ) {
            return null;
        }

        try {
            return readBuildDate( inputStream );
        } finally {
            try {
                // Closing happens even when loading throws; a failure to close is ignored so it
                // cannot hide the load result.
                inputStream.close();
            } catch( IOException e ) {
                // Ignore
            }
        }
    }

    /**
     * Reads the build date and various information about the build from the
     * provided property file.
     *
     * @return The build date information.
     */
    public static Properties readBuildDate( InputStream propertiesInputStream ) {
        // The stream is left open here; the caller owns it and must close it.
        try {
            Properties properties = new Properties();
            properties.load( propertiesInputStream );
            return properties;
        } catch( IOException e ) {
            throw new IllegalStateException(
                "Error loading " + PROPERTIES_FILE + " file.", e );
        }
    }

    /**
     * Reads a human-readable version of the build date from the build date
     * properties.
     *
     * @param buildDateProperties
     *            The build date properties
     * @return The build date string.
     */
    public static String extractBuildDateString(
            Properties buildDateProperties ) {
        return extractStringProperty( buildDateProperties,
                BUILD_DATE_STRING_KEY );
    }

    /**
     * Reads the build date from the build date properties.
     *
     * @param buildDateProperties
     *            the build date properties
     * @return The build date in milliseconds since January 1, 1970 UTC.
     */
    public static long extractBuildTimeInMillis( Properties buildDateProperties ) {
        // The file stores seconds, so this scales to milliseconds, e.g. 1234567890 becomes
        // 1234567890000. A value near Long.MAX_VALUE would overflow silently.
        return extractLongProperty( buildDateProperties, BUILD_TIME_KEY ) * 1000;
    }

    /**
     * Reads the specified property from the provided properties.
     *
     * @param properties
     *            The properties to read from.
     * @param key
     *            The key to read.
     * @return The String value for this key.
     * @throws IllegalStateException
     *             If the property is not present.
     */
    private static String extractStringProperty( Properties properties,
            String key ) {
        String stringProperty = properties.getProperty( key );
        // An empty value counts as missing, so a key written as "buildDateString=" is rejected.
        if( stringProperty == null || stringProperty.isEmpty() ) {
            throw new IllegalStateException( key + " property not set in "
                    + PROPERTIES_FILE );
        }
        return stringProperty;
    }

    /**
     * Reads the specified property from the provided properties.
     *
     * @param properties
     *            The properties to read from.
     * @param key
     *            The key to read.
     * @return The long value for this key.
     * @throws IllegalStateException
     *             If the property is not present.
     */
    private static long extractLongProperty( Properties properties, String key ) {
        String stringProperty = extractStringProperty( properties, key );

        try {
            // Only whole numbers are accepted; a decimal or a value with a unit suffix fails here.
            return Long.parseLong( stringProperty );
        } catch( NumberFormatException e ) {
            throw new IllegalStateException( key + " property \""
                    + stringProperty + "\" not valid in " + PROPERTIES_FILE, e );
        }
    }
}
