/*
 * Builds the settings profile for one film printer model. A single static method fills a new
 * PrinterConfiguration one attribute at a time. Each attribute gets a list of allowed strings, a
 * numeric range, both, or an accept-any marker, and every call also passes a default. The method
 * then calls verifyConfiguration and returns the object. Each call builds a fresh instance, so
 * callers share no state.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class FujiDryPix7000
{
    /**
     * These are 32 space-separated comma pairs. The first literal ends in a space, so the join
     * reads "6,10 7,7"; without that space the two would merge into "6,107,7".
     */
    private static final String IMAGE_DISPLAY_FORMATS =
        "1,1 1,2 1,3 2,1 2,2 2,3 2,4 3,3 3,4 3,5 3,6 4,4 4,5 4,6 4,7 4,8 5,5 5,6 5,7 5,8 6,6 6,7 6,8 6,9 6,10 " +
        "7,7 7,8 7,9 7,10 8,8 8,9 8,10";

    public static PrinterConfiguration getConfiguration()
    {
        PrinterConfiguration configuration = new PrinterConfiguration();

        configuration.setDefaultProtocolName("Fuji DRYPIX 7000 Defaults");

        configuration.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);

        configuration.setValidValues(DicomAttribute.PrintPriority, new String[] { "LOW", "MED", "HIGH" }, "MED");
        configuration.setValidValues(DicomAttribute.MediumType, new String[] { "CLEAR FILM", "BLUE FILM" }, "CLEAR FILM");

        configuration.setValidValues(
            DicomAttribute.FilmDestination,
            new String[] { "PROCESSOR", "BIN1", "BIN2", "BIN3", "BIN4", "BIN5", "BIN6", "BIN7", "BIN8", "BIN9",
                "BIN10" }, "BIN1");

        // The Java escape \\ is one backslash, so the prefix is STANDARD\ and the default
        // STANDARD\1,1 is that prefix joined to the first pair in IMAGE_DISPLAY_FORMATS.
        configuration.setValidValues(
            DicomAttribute.ImageDisplayFormat,
            DicomPrintConstants.createEntries("STANDARD\\", IMAGE_DISPLAY_FORMATS),
            "STANDARD\\1,1");

        configuration.setValidValues(DicomAttribute.FilmOrientation, new String[] { "PORTRAIT", "LANDSCAPE" }, "PORTRAIT");

        configuration.setValidValues(
            DicomAttribute.FilmSizeID,
            new String[] { "8INX10IN", "10INX14IN", "14INX14IN", "14INX17IN" },
            "14INX17IN");

        configuration.setValidValues(DicomAttribute.MagnificationType, new String[] { "NONE", "CUBIC" }, "CUBIC");

        configuration.setValidValues(DicomAttribute.SmoothingType, new String[] { "SHARP", "MEDIUM", "SMOOTH" }, "MEDIUM");

        configuration.acceptAnyValue(DicomAttribute.RequestedResolutionID);

        // BorderDensity gets both the named values and the bounds 0 and 300, so a maintainer
        // changing it must keep both forms in mind; the default BLACK comes from the list.
        configuration.setValidValuesAndRange(DicomAttribute.BorderDensity, new String[] { "BLACK", "WHITE" }, 0, 300, "BLACK");

        configuration.acceptAnyValue(DicomAttribute.EmptyImageDensity);

        configuration.setValidRange(DicomAttribute.MinDensity, 0, 300, 0);
        // The default 360 sits at the top of the 0 to 360 range, just as MinDensity's default 0
        // sits at the bottom of its own range.
        configuration.setValidRange(DicomAttribute.MaxDensity, 0, 360, 360);

        configuration.setValidValues(DicomAttribute.Trim, new String[] { "YES", "NO" }, "NO");

        configuration.acceptAnyValue(DicomAttribute.ConfigurationInformation);

        // This is called only after every attribute is registered, so whatever it inspects sees
        // the complete set before the object is returned.
        configuration.verifyConfiguration();
        return configuration;
    }
}
