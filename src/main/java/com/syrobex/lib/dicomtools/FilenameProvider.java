package com.syrobex.lib.dicomtools;

import java.io.File;
import java.io.IOException;

/**
 * Supplies a file to write to for a given extension suffix.
 */
public interface FilenameProvider
{
    /**
     * Returns a filename for the given suffix.
     * 
     * @param fileSuffix
     *            The suffix for what extension the file will have.
     * @return filename
     * @throws IOException
     */
    File getFilename(String fileSuffix) throws IOException;
}
