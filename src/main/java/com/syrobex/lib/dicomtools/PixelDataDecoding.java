package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DicomException;

import java.io.IOException;

/**
 * A lightweight class providing a factory method to obtain different PixelDataDecoders
 * based on the transfer syntax (applicable to only encapsulated modes at this point)
 * 
 */
public class PixelDataDecoding
{
    /**
     * Only encapsulated syntaxes with a decoder here are accepted; any other throws
     * IllegalStateException.
     */
    public static PixelDataDecoder getPixelDataDecoder(
            int transferSyntax, int imageWidth, int imageHeight)
    {

        PixelDataDecoder decoder;
        switch (transferSyntax)
        {
            // the only transfer syntaxes handled by EncodedJpegPixelDecoder
            case 8197:
            case 8196:
                decoder = new EncodedJpegPixelDecoder(transferSyntax, imageWidth, imageHeight);
                break;

            default:
                throw new IllegalStateException(
                    "Image Decoder not yet implemented for Transfer syntax: "+transferSyntax);
        }
        return decoder;
    }

    /**
     * Turns one encoded frame into raw sample bytes.
     */
    public interface PixelDataDecoder
    {
        public byte[] decode(byte[] encodedBytes) throws IOException, DicomException;
    }
}
