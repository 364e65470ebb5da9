/*
 * Immutable value object holding the host, port, called AE and calling AE for one DICOM
 * connection. The constructor sets all four fields, and nothing changes them afterwards. equals
 * and hashCode both use all four fields, so equal instances can serve as map keys.
 */
package com.syrobex.datamodels.dicom;

public class DicomConnectionParameters {
    
 
    private final String mHost;
    private final int mPort;
    private final String mCalledAe;
    private final String mCallingAe;

    /**
     * Values are stored without null checks; a null string makes hashCode and equals throw
     * NullPointerException later.
     */
    public DicomConnectionParameters(String host, int port, String calledAe, String callingAe) {
        mHost = host;
        mPort = port;
        mCalledAe = calledAe;
        mCallingAe = callingAe;
    }

    /**
     * @return Returns the calledAe.
     */
    public String getCalledAe() {
        return mCalledAe;
    }
    /**
     * @return Returns the callingAe.
     */
    public String getCallingAe() {
        return mCallingAe;
    }
    /**
     * @return Returns the host.
     */
    public String getHost() {
        return mHost;
    }
    /**
     * @return Returns the port.
     */
    public int getPort() {
        return mPort;
    }
    
    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("DicomConnectionParameters: ");
        result.append( " Host: ").append( mHost);
        result.append( " Port: ").append( mPort);
        result.append( " CalledAe: ").append( mCalledAe);
        result.append( " CallingAe: ").append( mCallingAe);
        return result.toString();
    }
    
    /**
     * XOR of all four values. When calledAe equals callingAe, their hashes cancel (x ^ x = 0),
     * leaving host hash XOR port.
     */
    public int hashCode() {
        return mHost.hashCode() ^ mPort ^ mCalledAe.hashCode() ^ mCallingAe.hashCode();
    }
    
    public boolean equals(Object other) {
        if (!(other instanceof DicomConnectionParameters)) {
            return false;
        }
        DicomConnectionParameters otherDcp = (DicomConnectionParameters)other;
        // String.equals is case-sensitive, so AE titles or hosts differing only in letter case are
        // treated as unequal.
        return ( mPort == otherDcp.mPort) && mCalledAe.equals(otherDcp.mCalledAe) && mCallingAe.equals(otherDcp.mCallingAe) && mHost.equals(otherDcp.mHost);
    }

}
