/*
 * Builds the settings profile for one film printer model. It fills a fresh PrinterConfiguration
 * with value lists, ranges and acceptAnyValue entries, each with a default, and finishes with
 * verifyConfiguration. Output is limited to a single destination. SmoothingType is a numeric range
 * here, whereas the two-model profile uses a list of strings.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class KonicaDryPro771
{
    /**
     * These are 48 pairs under the same name and text as in KonicaDryPro751And752. The trailing
     * space before + keeps "6,5" and "4,8" as separate entries.
     */
    private static final String KONICA_751_IMAGE_DISPLAY_FORMAT_STANDARD =
        "1,1 1,2 2,1 1,3 3,1 2,2 2,3 3,2 2,4 4,2 3,3 3,4 4,3 3,5 5,3 4,4 3,6 6,3 4,5 5,4 4,6 6,4 5,5 4,7 7,4 5,6 6,5 "
            + "4,8 8,4 5,7 7,5 6,6 5,8 8,5 6,7 7,6 6,8 8,6 7,7 6,9 9,6 7,8 8,7 6,10 10,6 7,9 9,7 8,8";

    public static PrinterConfiguration getConfiguration()
    {
        PrinterConfiguration configuration = new PrinterConfiguration();

        configuration.setDefaultProtocolName("Konika DryPro 771 Defaults");

        configuration.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);

        configuration.setValidValues(DicomAttribute.PrintPriority, new String[] { "LOW", "MED", "HIGH" }, "MED");

        configuration.setValidValues(
            DicomAttribute.MediumType,
            new String[] { "CLEAR FILM", "BLUE FILM", "DR Clear Base", "DR Blue Base" },
            "BLUE FILM");

        // A one-entry list makes PROCESSOR both the only allowed value and the default.
        configuration.setValidValues(DicomAttribute.FilmDestination, new String[] { "PROCESSOR" }, "PROCESSOR");
        // The \\ escape yields a single backslash, so the default STANDARD\1,1 is the prefix
        // joined to the first pair, 1,1.
        configuration.setValidValues(DicomAttribute.ImageDisplayFormat, DicomPrintConstants.createEntries("STANDARD\\",
            KONICA_751_IMAGE_DISPLAY_FORMAT_STANDARD), "STANDARD\\1,1");

        configuration.setValidValues(DicomAttribute.FilmOrientation, new String[] { "PORTRAIT", "LANDSCAPE" }, "PORTRAIT");

        configuration.setValidValues(DicomAttribute.FilmSizeID, new String[] { "11INX14IN", "14INX14IN", "14INX17IN" }, "14INX17IN");

        configuration.setValidValues(
            DicomAttribute.MagnificationType,
            new String[] { "NONE", "BILINEAR", "REPLICATE", "CUBIC" },
            "NONE");

        // This uses setValidRange with 1 to 7 and default 1, instead of a list of the strings "1"
        // to "7".
        configuration.setValidRange(DicomAttribute.SmoothingType, 1, 7, 1);

        configuration.acceptAnyValue(DicomAttribute.RequestedResolutionID);

        configuration.setValidValues(DicomAttribute.BorderDensity, new String[] { "BLACK", "WHITE" }, "BLACK");

        configuration.acceptAnyValue(DicomAttribute.EmptyImageDensity);

        // MinDensity's upper bound 100 equals MaxDensity's lower bound 100, and the defaults 0 and
        // 350 are the outer ends.
        configuration.setValidRange(DicomAttribute.MinDensity, 0, 100, 0);
        configuration.setValidRange(DicomAttribute.MaxDensity, 100, 350, 350);

        configuration.setValidValues(DicomAttribute.Trim, new String[] { "YES", "NO" }, "NO");

        configuration.acceptAnyValue(DicomAttribute.ConfigurationInformation);

        // This is called after every attribute is registered, so it checks the complete profile.
        configuration.verifyConfiguration();
        return configuration;
    }
}
