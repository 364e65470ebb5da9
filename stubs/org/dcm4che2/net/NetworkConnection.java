/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): the settings of one network connection.
 */
package org.dcm4che2.net;

public class NetworkConnection {
    private String mCommonName;
    private String mHostname;
    private int mPort = -1;

    public void setCommonName(String commonName) {
        mCommonName = commonName;
    }

    public void setHostname(String hostname) {
        mHostname = hostname;
    }

    /** -1 for a connection that does not listen. */
    public void setPort(int port) {
        mPort = port;
    }

    @Override
    public String toString() {
        return mCommonName + "(" + (mHostname == null ? "" : mHostname) + ":" + mPort + ")";
    }
}
