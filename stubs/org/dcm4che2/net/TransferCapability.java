/*
 * Plain stand-in for the dcm4che 2.x network layer (not served on Maven Central; a DICOM
 * server and client are not rebuilt here): a SOP class with the transfer syntaxes offered for
 * it in a role (SCU or SCP).
 */
package org.dcm4che2.net;

import java.util.Arrays;

public class TransferCapability {
    private final String mSopClass;
    private final String[] mTransferSyntax;
    private final String mRole;

    public TransferCapability(String sopClass, String[] transferSyntax, String role) {
        mSopClass = sopClass;
        mTransferSyntax = transferSyntax;
        mRole = role;
    }

    @Override
    public String toString() {
        return mRole + " " + mSopClass + " " + Arrays.toString(mTransferSyntax);
    }
}
