/*
 * Builds a PrinterConfiguration listing the attribute values one printer model accepts.
 * getConfiguration starts from an empty configuration and names its default protocol. It then
 * limits each film session and film box attribute to a numeric range, a fixed list of strings, or
 * both, or leaves it open through acceptAnyValue. It calls verifyConfiguration last and returns
 * the object, building a new one on every call.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class AgfaDrystar3000
{
    /**
     * Space-separated pairs; createEntries prefixes each one with STANDARD and a backslash, giving
     * 32 entries from STANDARD\1,1 to STANDARD\8,10.
     */
    private static final String IMAGE_DISPLAY_FORMATS = "1,1 1,2 1,3 2,1 2,2 2,3 2,4 3,3 3,4 3,5 3,6 4,4 4,5 4,6 4,7 4,8 5,5 5,6 5,7 5,8 6,6 6,7 6,8 6,9 6,10 7,7 7,8 7,9 7,10 8,8 8,9 8,10";

    public static PrinterConfiguration getConfiguration()
    {
        PrinterConfiguration config = new PrinterConfiguration();
        config.setDefaultProtocolName("AGFA Drystar 3000 Defaults");
        config.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);
        config.setValidValues(DicomAttribute.PrintPriority, new String[] {"LOW", "HIGH"}, "LOW");
        config.setValidValues(DicomAttribute.MediumType, new String[] {"CLEAR FILM", "BLUE FILM", "PAPER"}, "CLEAR FILM");
        config.setValidValues(DicomAttribute.FilmDestination, new String[] {"PROCESSOR", "MAGAZINE"}, "PROCESSOR");

        // The last argument, STANDARD\1,1, is itself the first entry generated from the list.
        config.setValidValues(DicomAttribute.ImageDisplayFormat, DicomPrintConstants.createEntries("STANDARD\\", IMAGE_DISPLAY_FORMATS), "STANDARD\\1,1");

        config.setValidValues(DicomAttribute.FilmOrientation, new String[] {"PORTRAIT", "LANDSCAPE"}, "PORTRAIT");
        config.setValidValues(DicomAttribute.FilmSizeID, new String[] {"8INX10IN", "11INX14IN", "14INX14IN", "14INX17IN"}, "14INX17IN");
        config.setValidValues(DicomAttribute.MagnificationType, new String[] {"BILINEAR", "REPLICATE", "CUBIC"}, "CUBIC");

        config.acceptAnyValue(DicomAttribute.SmoothingType);
        config.acceptAnyValue(DicomAttribute.RequestedResolutionID);

        // Border and empty image density each take either BLACK or WHITE, or a number from 0 to
        // 255.
        config.setValidValuesAndRange(DicomAttribute.BorderDensity, new String[] {"BLACK", "WHITE"}, 0, 255, "BLACK");
        config.setValidValuesAndRange(DicomAttribute.EmptyImageDensity, new String[] {"BLACK", "WHITE"}, 0, 255, "BLACK");

        config.acceptAnyValue(DicomAttribute.MinDensity);
        config.acceptAnyValue(DicomAttribute.MaxDensity);

        config.setValidValues(DicomAttribute.Trim, new String[] {"YES", "NO"}, "YES");
        config.acceptAnyValue(DicomAttribute.ConfigurationInformation);

        // Runs only after every attribute has been set, so whatever it checks sees the finished
        // configuration.
        config.verifyConfiguration();
        return config;
    }
}
