/*
 * Static helpers that report the local machine's IP address, canonical name and short host name
 * through InetAddress.getLocalHost. A main method prints all three.
 */
package com.syrobex.lib.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class LocalHost.<br><br>
 * Provides the address and names of the local host.
 */
public final class LocalHost 
{
    public static String getAddress()
    {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (final UnknownHostException ex) {
            // A local host that cannot be resolved is turned into an AssertionError, so callers
            // need no checked exception but still get an error.
            throw new AssertionError("Error getting IP address of local host: " + ex);
        }
    }

    public static String getLongName()
    {
    	try {
            // getCanonicalHostName can do a reverse lookup, so the result may be fully qualified
            // or may fall back to the address text.
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (final UnknownHostException ex) {
            throw new AssertionError("Error getting long name of local host: " + ex);
        }
    }
    
    public static String getShortName()
    {
        try {
            final String host = InetAddress.getLocalHost().getHostName();
            // Keeps the text before the first dot, so "build7.dept.lan" gives "build7". A name
            // with no dot is returned unchanged.
            final int first_dot_pos = host.indexOf('.');
            
            if (first_dot_pos == -1)
                return host;
            else
                return host.substring(0, first_dot_pos);
        } catch (final UnknownHostException ex) {
            throw new AssertionError("Error getting short name of local host: " + ex);
        }
    }

    private static void println(final String s)
    {
        System.out.println(s);
    }
    
    /**
     * Simple test driver.
     */
    public static void main(final String[] args)
    {
        println("IP address: " + LocalHost.getAddress());
        println("long name : " + LocalHost.getLongName());
        println("short name: " + LocalHost.getShortName());
    } 
}
