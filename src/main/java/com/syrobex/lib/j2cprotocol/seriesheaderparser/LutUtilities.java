/*
 * Helpers that turn LUT fields read as strings into int arrays: a three-part descriptor taken from
 * a tag node, and table data taken from a comma-separated list that was gzipped and Base64
 * encoded.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import StringUtilities.StringCheck;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.CompressionUtils;

import java.io.IOException;
import java.util.Base64;


public class LutUtilities {
    /**
     * Gives {entries, first value mapped, bits per entry}. A missing or non-numeric tag throws
     * NumberFormatException, which ModalityLutNode turns into a missing-value exception.
     */
    public static int[] getLutDescriptor(TagNode descriptorNode) {
        int numberOfEntries = Integer.parseInt(descriptorNode.getSimpleTag("NUMBEROFENTRIES"));
        int firstValueMapped = Integer.parseInt(descriptorNode.getSimpleTag("FIRSTVALUEMAPPED"));
        int bitsPerEntry = Integer.parseInt(descriptorNode.getSimpleTag("NUMBEROFBITS"));

        int[] descriptor = {numberOfEntries, firstValueMapped, bitsPerEntry};
        return descriptor;
    }

    public static int[] extractLutData(String base64EncodedLutData) {
        // Blank input gives null.
        if (StringCheck.isStringBlank(base64EncodedLutData)) {
            return null;
        }

        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet
            // in the text.
            byte[] decodedBytes = Base64.getMimeDecoder().decode(base64EncodedLutData);

            byte[] gunziped = CompressionUtils.gunzip(decodedBytes);

            // For example unzipped text "0,10,20" yields {0, 10, 20}. A non-integer token throws
            // NumberFormatException, which the IOException handler below does not catch.
            String[] tokens = new String(gunziped).split(",");

            int[] lutData = new int[tokens.length];

            for (int i = 0; i < lutData.length; i++) {
                lutData[i] = Integer.parseInt(tokens[i]);
            }

            return lutData;
        }
        catch (IOException e) {
            DebugManager.getDefault().printException("Unable to decodeBase64/Gunzip lut data", e);
            return null;
        }
    }

    /**
     * Boxes each int into an Integer in the same order; null input gives null.
     */
    public static Object[] convertToObjectArray(int[] array) {
        if (array == null) {
            return null;
        }

        Object[] objectArray = new Object[array.length];
        for (int i = 0; i < objectArray.length; i++) {
            objectArray[i] = array[i];
        }

        return objectArray;
    }
}
