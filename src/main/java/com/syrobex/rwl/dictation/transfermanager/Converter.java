/*
 * Converts a wav file to mp3 by delegating to Mp3Converter, writing the result into a new temp
 * file and returning that file.
 */
package com.syrobex.rwl.dictation.transfermanager;

import FileUtilities.FileNaming;

import com.syrobex.audio.mp3.Mp3Converter;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;

public class Converter {

    private final Mp3Converter mMp3Converter;

    /**
     * Constructor
     *
     * @param mp3Converter Mp3Converter
     */
    public Converter(Mp3Converter mp3Converter) {
        mMp3Converter = mp3Converter;
    }

    /**
     * Converts a wav file to a compressed mp3 format
     *
     * @param file [final File]
     * @return File
     * @throws ConversionException Thrown when an error occurred during the conversion
     * @throws InterruptedException InterruptedException
     */

    public File convert(File file) throws ConversionException, InterruptedException {
        DebugManager.getDefault().printTrace("Converting wav file " + file.getAbsolutePath() + " to mp3.");

        File mp3File;
        try {
            // The temp file name is the input's base name plus a generated part and the suffix
            // mp3, which is used verbatim without a dot. File.createTempFile throws
            // IllegalArgumentException, which is not caught here, if that base name is shorter
            // than three characters.
            mp3File = File.createTempFile(extractFileName(file), "mp3");
        } catch (IOException e) {
            throw new ConversionException("Unable to create the temp file needed for conversion of " + file.getAbsolutePath());
        }

        try {
            // A false result from Mp3Converter and an IOException both end in ConversionException;
            // only the IOException case keeps the cause.
            boolean successfulConversion = mMp3Converter.convert(file, mp3File);
            if (successfulConversion) {
                return mp3File;
            } else {
                throw new ConversionException("Unable to convert file " + file.getAbsolutePath() + " into MP3 format ");
            }
        } catch (IOException e) {
            throw new ConversionException("Unable to convert file " + file.getAbsolutePath() + " into MP3 format ", e);
        }
    }

    /**
     * Uses the first element returned by FileNaming.splitExtension as the temp file prefix.
     */
    private String extractFileName(File file) {
        return (String) FileNaming.splitExtension(file).getFirst();
    }
}
