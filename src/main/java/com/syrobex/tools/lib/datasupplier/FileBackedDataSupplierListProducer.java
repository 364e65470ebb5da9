/*
 * Decorator that first copies the whole input into a backing file. It then reopens that file and
 * hands it to the wrapped producer, passing the file's length. The file is overwritten on each
 * call and is not deleted afterwards.
 */
package com.syrobex.tools.lib.datasupplier;

import FileUtilities.FileOperations;

import com.google.common.io.Closeables;
import com.syrobex.lib.logging.DebugUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * This decorator takes an InputStream,
 * create a File from that InputStream
 * and pass that File to the underlying producer
 * in order to create the List of DataSupplier from that File
 */
public class FileBackedDataSupplierListProducer implements DataSupplierListProducer
{
    public final DataSupplierListProducer mProducer;
    private final File mFile;

    public FileBackedDataSupplierListProducer(File backingFile,
            DataSupplierListProducer producer)
    {
        mFile = backingFile;
        mProducer = producer;
    }

    @Override
    public List listFromInputStream(InputStream io, long length) throws IOException
    {
        createFileFromInputStream(io, mFile);

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mFile);
            // The length comes from the copied file, not from the length parameter.
            return mProducer.listFromInputStream(fis, mFile.length());
        } finally {
            // The stream is closed once the inner producer returns, so that producer must finish
            // reading from it before then; an error while closing is thrown.
            Closeables.close(fis, false);
        }
    }

    /**
     * Overwrites dstFile, and the caller's stream io is not closed here.
     */
    public static void createFileFromInputStream(InputStream io, File dstFile)
        throws FileNotFoundException, IOException
    {
        OutputStream os = new FileOutputStream(dstFile);
        try {
            DebugUtilities.printDebug("FileBackedDataSupplierListProducer.createFileFromInputStream() start: " +
                "file=" + dstFile.getAbsolutePath());
            long size = FileOperations.copy(io, os);
            DebugUtilities.printDebug("FileBackedDataSupplierListProducer.createFileFromInputStream() end: " + size +
                " bytes, file=" + dstFile.getAbsolutePath());

        } finally {
            os.close();
        }
    }
}
