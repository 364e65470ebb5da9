/*
 * Builds a PrinterConfiguration listing the attribute values accepted for this printer model. It
 * follows the same sequence as the Drystar 3000 class: name the default protocol, restrict each
 * attribute to a range, a string list, both, or anything, then call verifyConfiguration and
 * return. The limits differ: copies reach 100, densities reach 350 and 399, magnification adds
 * NONE, and smoothing gets an explicit value list.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.ArrayList;
import java.util.List;

public class AgfaDrystar5500
{
    /**
     * Same pairs as the Drystar 3000 class, so the same 32 STANDARD\ entries result.
     */
    private static final String IMAGE_DISPLAY_FORMATS = "1,1 1,2 1,3 2,1 2,2 2,3 2,4 3,3 3,4 3,5 3,6 4,4 4,5 4,6 4,7 4,8 5,5 5,6 5,7 5,8 6,6 6,7 6,8 6,9 6,10 7,7 7,8 7,9 7,10 8,8 8,9 8,10";

    public static PrinterConfiguration getConfiguration()
    {
        PrinterConfiguration config = new PrinterConfiguration();
        config.setDefaultProtocolName("AGFA Drystar 5500 Defaults");
        config.setValidRange(DicomAttribute.NumberOfCopies, 1, 100, 1);
        config.setValidValues(DicomAttribute.PrintPriority, new String[] {"LOW", "HIGH"}, "LOW");
        config.setValidValues(DicomAttribute.MediumType, new String[] {"CLEAR FILM", "BLUE FILM"}, "CLEAR FILM");
        config.setValidValues(DicomAttribute.FilmDestination, new String[] {"PROCESSOR", "BIN1"}, "PROCESSOR");

        config.setValidValues(DicomAttribute.ImageDisplayFormat, DicomPrintConstants.createEntries("STANDARD\\", IMAGE_DISPLAY_FORMATS), "STANDARD\\1,1");

        config.setValidValues(DicomAttribute.FilmOrientation, new String[] {"PORTRAIT", "LANDSCAPE"}, "PORTRAIT");
        config.setValidValues(DicomAttribute.FilmSizeID, new String[] {"8INX10IN", "10INX12IN", "11INX14IN", "14INX14IN", "14INX17IN"}, "14INX17IN");
        config.setValidValues(DicomAttribute.MagnificationType, new String[] {"NONE", "BILINEAR", "REPLICATE", "CUBIC"}, "NONE");

        // Raw List joining the string 0 with the 200 strings 100 to 299 from createEntries, giving
        // 201 accepted values. The final argument 125 falls inside the generated block, while 1 to
        // 99 are not listed.
        List smoothingTypeValues = new ArrayList();
        smoothingTypeValues.add("0");
        smoothingTypeValues.addAll(DicomPrintConstants.createEntries(100, 299));
        config.setValidValues(DicomAttribute.SmoothingType, smoothingTypeValues, "125");

        config.acceptAnyValue(DicomAttribute.RequestedResolutionID);

        // Named BLACK or WHITE, or a number from 0 to 350.
        config.setValidValuesAndRange(DicomAttribute.BorderDensity, new String[] {"BLACK", "WHITE"}, 0, 350, "BLACK");
        config.setValidValuesAndRange(DicomAttribute.EmptyImageDensity, new String[] {"BLACK", "WHITE"}, 0, 350, "BLACK");

        // Both densities share the range 0 to 399, and their final arguments 0 and 399 sit at its
        // two ends.
        config.setValidRange(DicomAttribute.MinDensity, 0, 399, 0);
        config.setValidRange(DicomAttribute.MaxDensity, 0, 399, 399);

        // Same YES and NO list as the Drystar 3000, but with NO as the final argument instead of
        // YES.
        config.setValidValues(DicomAttribute.Trim, new String[] {"YES", "NO"}, "NO");
        config.acceptAnyValue(DicomAttribute.ConfigurationInformation);

        config.verifyConfiguration();
        return config;
    }
}
