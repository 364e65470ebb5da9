/*
 * Maps a SOP instance UID to a file named after the UID with ".dcm" appended, for example "1.2.3"
 * becomes "1.2.3.dcm", inside one directory fixed at construction. The directory is created on
 * demand each time a path is requested.
 */
package com.syrobex.lib.dicomtools;

import java.io.File;
import java.io.IOException;

public class BasicFilenameProvider implements FilenameProvider {

    private File mDirectory;

    public BasicFilenameProvider(File directory) {

        mDirectory = directory;
    }

    //
    // The FilenameProvider interface implementation.
    //

    @Override
    public File getFilename(String sopInstanceUid) throws IOException {
        // Running the check first means the parent directory exists when the path is returned. If
        // it cannot be created, an IOException is thrown.
        checkDirectory();
        return new File(mDirectory, getFileBasename(sopInstanceUid));
    }

    //
    // Public and protected methods.
    //

    public String getFileBasename(String sopInstanceUid) {
        return sopInstanceUid + ".dcm";
    }

    public File getDirectory() {
        return mDirectory;
    }

    //
    // Private methods.
    //

    private void checkDirectory() throws IOException {

        // mkdirs runs only when the path is not already a directory. If the path names an existing
        // regular file, both tests fail and the exception follows.
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            throw new IOException("Cannot create directory \"" + mDirectory + "\"");
        }
    }
}
