/*
 * Hands out readers and writers for encapsulated pixel data, building a new one on each call for
 * the given file, frame index and starting offset; the factory itself keeps no state.
 */
package com.syrobex.lib.dicomtools;

import java.io.File;
import java.io.IOException;

public class EncapsulatedPixelDataIOFactory implements PixelDataIO.PixelDataIOFactory
{

    @Override
    public PixelDataIO.PixelDataReader getPixelDataReader(File file, PixelDataParameters parameters, int frameIndex, long offset)
            throws IOException
    {
        // The reader opens the file read-only in its constructor, so an IOException can come from
        // this call.
        return new EncapsulatedPixelDataReader(file, parameters, frameIndex, offset);
    }

    @Override
    public PixelDataIO.PixelDataWriter getPixelDataWriter(File file, PixelDataParameters parameters, int frameIndex, long offset)
            throws IOException
    {
        return new EncapsulatedPixelDataWriter(file, parameters, frameIndex, offset);
    }

}
