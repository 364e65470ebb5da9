/*
 * Writes a byte message to a sibling temp file, then moves that file onto the target path.
 */
package com.syrobex.tools.lib.file;

import FileUtilities.FileOperations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MessageWriter
{
    private static final String TEMP_FILE_EXTENSION = ".temp";

    /*
     * Write a message atomically to a file. (To write atomically data
     * is first written to a temporary file and then renamed to the target file)
     */
    public static void writeMessage(File outputFile, byte[] message) throws Exception
    {
        // For out.dat, the temp file is out.dat.temp in the same directory, and a leftover from an
        // earlier failed call is overwritten.
        File tempFile = new File(outputFile.getAbsolutePath() + TEMP_FILE_EXTENSION);
        File dir = outputFile.getParentFile();
        // A bare relative name has no parent, so no directory is created for it.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create the directory " + dir.getAbsolutePath());
        }

        OutputStream tempOutputStream = null;
        try {
            tempOutputStream = new FileOutputStream(tempFile);
            tempOutputStream.write(message);
        } catch (IOException ioe) {
            // A write failure is rewrapped as a plain Exception naming the temp path, and the move
            // is then skipped.
            throw new Exception("Couldn't write to file: " + tempFile.getAbsoluteFile(), ioe);
        } finally {
            if(tempOutputStream!=null)
            {
            	tempOutputStream.close();
            }
        }

        try {
            // FileNotFoundException is caught first because it is a subclass of IOException.
            FileOperations.moveFile(tempFile, outputFile);
        } catch (FileNotFoundException fne) {
            throw new Exception("Couldn't find file: " + tempFile.getAbsoluteFile(), fne);
        } catch (IOException ioe) {
            throw new Exception("Couldn't write to directory: " + outputFile.getAbsoluteFile(), ioe);
        }
    }

}
