/*
 * Builds the settings profile for one film printer model. It creates a PrinterConfiguration, gives
 * each print attribute either allowed strings, a range, or both with a default, and calls
 * verifyConfiguration before returning. Unlike most profiles here, SmoothingType,
 * RequestedResolutionID and EmptyImageDensity get explicit lists instead of acceptAnyValue.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class KodakDryView8150
{
    /**
     * These are 22 pairs, and each non-square layout sits next to its swapped form, such as 2,3
     * then 3,2 and 5,7 then 7,5.
     */
    private static final String IMAGE_DISPLAY_FORMATS =
        "1,1 1,2 2,1 2,2 2,3 3,2 2,4 4,2 3,3 3,4 4,3 3,5 5,3 4,4 4,5 5,4 4,6 6,4 5,6 6,5 5,7 7,5";

    public static PrinterConfiguration getConfiguration()
    {
        PrinterConfiguration configuration = new PrinterConfiguration();

        configuration.setDefaultProtocolName("Kodak DryView 8150 Defaults");

        configuration.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);

        configuration.setValidValues(DicomAttribute.PrintPriority, new String[] { "LOW", "MED", "HIGH" }, "MED");
        configuration.setValidValues(DicomAttribute.MediumType, new String[] { "CLEAR FILM", "BLUE FILM" }, "BLUE FILM");

        configuration.setValidValues(
            DicomAttribute.FilmDestination,
            new String[] { "MAGAZINE", "PROCESSOR", "BIN1", "BIN2", "BIN3", "BIN4", "BIN5", "BIN6" }, "BIN1");

        configuration.setValidValues(
            DicomAttribute.ImageDisplayFormat,
            DicomPrintConstants.createEntries("STANDARD\\", IMAGE_DISPLAY_FORMATS),
            "STANDARD\\1,1");

        configuration.setValidValues(DicomAttribute.FilmOrientation, new String[] { "PORTRAIT", "LANDSCAPE" }, "PORTRAIT");
        configuration.setValidValues(DicomAttribute.FilmSizeID, new String[] { "11INX14IN", "14INX14IN", "14INX17IN" }, "14INX17IN");

        configuration.setValidValues(
            DicomAttribute.MagnificationType,
            new String[] { "NONE", "BILINEAR", "REPLICATE", "CUBIC" },
            "CUBIC");

        // SmoothingType is a list of strings, not a range, so numbers and names sit side by side
        // and only the spellings written here appear; the default "5" is one of them.
        configuration.setValidValues(
            DicomAttribute.SmoothingType,
            new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "9", "10", "11", "12", "13", "14", "15", "NORMAL",
                "ENHANCED", "ENHANCED1" }, "5");

        configuration.setValidValues(DicomAttribute.RequestedResolutionID, new String[] { "STANDARD", "HIGH" }, "STANDARD");

        // Only BorderDensity also takes numbers, 0 to 399; EmptyImageDensity on the next line is
        // limited to the two names.
        configuration.setValidValuesAndRange(DicomAttribute.BorderDensity, new String[] { "BLACK", "WHITE" }, 0, 399, "BLACK");
        configuration.setValidValues(DicomAttribute.EmptyImageDensity, new String[] { "BLACK", "WHITE" }, "BLACK");

        // MinDensity defaults to 21, which is also the lower bound of MaxDensity's range, 21 to
        // 320, whose default is 300.
        configuration.setValidRange(DicomAttribute.MinDensity, 0, 399, 21);
        configuration.setValidRange(DicomAttribute.MaxDensity, 21, 320, 300);

        configuration.setValidValues(DicomAttribute.Trim, new String[] { "YES", "NO" }, "NO");

        configuration.acceptAnyValue(DicomAttribute.ConfigurationInformation);

        // This comes after ConfigurationInformation is opened, so the check runs on the complete
        // profile.
        configuration.verifyConfiguration();
        return configuration;
    }
}
