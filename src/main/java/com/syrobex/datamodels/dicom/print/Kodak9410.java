/*
 * Builds the settings profile for one film printer model on a fresh PrinterConfiguration.
 * Attributes get allowed-value lists, one numeric range or acceptAnyValue, and the method finishes
 * with verifyConfiguration. Compared with the other profiles in this package, more attributes are
 * left open here: SmoothingType, MinDensity, EmptyImageDensity, RequestedResolutionID and
 * ConfigurationInformation.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class Kodak9410
{
    /**
     * These are 15 space-separated comma pairs in a single literal; the first, 1,1, gives the
     * ImageDisplayFormat default below.
     */
    private static final String IMAGE_DISPLAY_FORMATS = "1,1 1,2 2,1 2,2 2,3 3,2 3,3 3,4 3,5 4,3 4,4 4,5 4,6 5,3 5,4";

    public static PrinterConfiguration getConfiguration()
    {
        PrinterConfiguration configuration = new PrinterConfiguration();

        configuration.setDefaultProtocolName("Kodak 9410 Defaults");

        configuration.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);

        configuration.setValidValues(DicomAttribute.PrintPriority, new String[] { "LOW", "MED", "HIGH" }, "LOW");

        // CURRENT is both a listed value and the default for MediumType and FilmDestination, so
        // removing it from a list would leave that default outside its own list.
        configuration.setValidValues(DicomAttribute.MediumType, new String[] { "CLEAR FILM", "BLUE FILM", "CURRENT" }, "CURRENT");
        configuration.setValidValues(DicomAttribute.FilmDestination, new String[] { "MAGAZINE", "PROCESSOR", "CURRENT" }, "CURRENT");

        configuration.setValidValues(
            DicomAttribute.ImageDisplayFormat,
            DicomPrintConstants.createEntries("STANDARD\\", IMAGE_DISPLAY_FORMATS),
            "STANDARD\\1,1");

        configuration.setValidValues(DicomAttribute.FilmOrientation, new String[] { "PORTRAIT", "LANDSCAPE" }, "PORTRAIT");

        configuration.setValidValues(DicomAttribute.FilmSizeID, new String[] { "8INX10IN", "11INX14IN", "14INX17IN" }, "11INX14IN");

        configuration.setValidValues(
            DicomAttribute.MagnificationType,
            new String[] { "NONE", "BILINEAR", "REPLICATE", "CUBIC" },
            "CUBIC");

        // MaxDensity is the only density given bounds here, 170 to 350 with 320 inside them.
        // MinDensity is opened with acceptAnyValue, so no limit ties the two together.
        configuration.setValidRange(DicomAttribute.MaxDensity, 170, 350, 320);

        configuration.acceptAnyValue(DicomAttribute.SmoothingType);

        configuration.setValidValues(DicomAttribute.BorderDensity, new String[] { "BLACK", "WHITE" }, "BLACK");
        configuration.setValidValues(DicomAttribute.Trim, new String[] { "YES", "NO" }, "NO");

        configuration.acceptAnyValue(DicomAttribute.ConfigurationInformation);

        configuration.acceptAnyValue(DicomAttribute.EmptyImageDensity);

        configuration.acceptAnyValue(DicomAttribute.MinDensity);

        configuration.acceptAnyValue(DicomAttribute.RequestedResolutionID);

        // This runs last, after the open attributes are registered, so it sees every attribute the
        // profile names.
        configuration.verifyConfiguration();
        return configuration;
    }
}
