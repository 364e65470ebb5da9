/*
 * Decodes one encapsulated frame by passing the compressed bytes to the codec library's frame
 * decompressor, together with the transfer syntax and image size fixed at construction;
 * PixelDataDecoding builds it for two transfer syntax constants only.
 */
package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.codec.Compression;

import java.io.IOException;

public class EncodedJpegPixelDecoder implements PixelDataDecoding.PixelDataDecoder
{
    private final int mTransferSyntax;
    private final int mImageWidth, mImageHeigth;

    public EncodedJpegPixelDecoder(int transferSyntax, int imageWidth, int imageHeight)
    {
        mTransferSyntax = transferSyntax;
        mImageWidth = imageWidth;
        mImageHeigth = imageHeight;
    }

    @Override
    public byte[] decode(byte[] encodedBytes) throws IOException, DicomException
    {
        return Compression.decompressFrame(mTransferSyntax, encodedBytes, mImageWidth, mImageHeigth);
    }
}
