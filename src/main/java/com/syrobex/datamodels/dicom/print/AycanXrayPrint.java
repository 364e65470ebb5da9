/*
 * Builds the accepted-value table for an Aycan Xray-Print target in one static call, following the
 * same order as the Agfa classes: name the default protocol, restrict or open each attribute, then
 * verifyConfiguration. Every string comes from DicomPrintConstants rather than literals. It also
 * sets a PrintProtocol entry next to the DICOM attributes and takes its display formats from
 * PrinterConfiguration.createMasterImageDisplayFormat. The method is named
 * getPrinterConfiguration, not getConfiguration as in the Agfa classes.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class AycanXrayPrint
{
    public static PrinterConfiguration getPrinterConfiguration()
    {
        PrinterConfiguration config = new PrinterConfiguration();
        config.setDefaultProtocolName("Aycan Xray-Print Defaults");
        // Collate is keyed by PrintProtocol rather than DicomAttribute, and its one allowed value
        // is a Boolean, not a string.
        config.setValidValue(PrintProtocol.Collate, Boolean.TRUE);
        config.setValidRange(DicomAttribute.NumberOfCopies, 1, 10, 1);
        config.setValidValues(DicomAttribute.PrintPriority, new String[] {DicomPrintConstants.PRINT_PRIORITY_LOW, DicomPrintConstants.PRINT_PRIORITY_MED, DicomPrintConstants.PRINT_PRIORITY_HIGH}, DicomPrintConstants.PRINT_PRIORITY_MED);
        // Medium type has a single allowed value, PAPER.
        config.setValidValue(DicomAttribute.MediumType, DicomPrintConstants.MEDIUM_TYPE_PAPER);
        config.setValidValues(DicomAttribute.FilmDestination, new String[] {DicomPrintConstants.FILM_DESTINATION_MAGAZINE, DicomPrintConstants.FILM_DESTINATION_PROCESSOR}, DicomPrintConstants.FILM_DESTINATION_PROCESSOR);
        // createMasterImageDisplayFormat must return a String, since that is the only
        // createEntries overload taking a String prefix. Each space-separated token gets the
        // STANDARD\ prefix, and the last argument evaluates to STANDARD\1,1.
        config.setValidValues(DicomAttribute.ImageDisplayFormat, DicomPrintConstants.createEntries(DicomPrintConstants.IMAGE_DISPLAY_FORMAT_STANDARD, PrinterConfiguration.createMasterImageDisplayFormat()), DicomPrintConstants.IMAGE_DISPLAY_FORMAT_STANDARD + "1,1");
        config.setValidValues(DicomAttribute.FilmOrientation, new String[] {DicomPrintConstants.FILM_ORIENTATION_PORTRAIT, DicomPrintConstants.FILM_ORIENTATION_LANDSCAPE}, DicomPrintConstants.FILM_ORIENTATION_PORTRAIT);
        // Twelve of the fourteen IDs returned by DicomPrintConstants.getFilmSizes; 14INX36IN and
        // 14INX51IN are left out. The final argument is 8INX10IN.
        config.setValidValues(DicomAttribute.FilmSizeID, new String[] {DicomPrintConstants.FILM_SIZE_ID_8INX10IN, DicomPrintConstants.FILM_SIZE_ID_8_5INX11IN, DicomPrintConstants.FILM_SIZE_ID_10INX12IN, DicomPrintConstants.FILM_SIZE_ID_10INX14IN, DicomPrintConstants.FILM_SIZE_ID_11INX14IN, DicomPrintConstants.FILM_SIZE_ID_11INX17IN, DicomPrintConstants.FILM_SIZE_ID_14INX14IN, DicomPrintConstants.FILM_SIZE_ID_14INX17IN, DicomPrintConstants.FILM_SIZE_ID_24CMX24CM, DicomPrintConstants.FILM_SIZE_ID_24CMX30CM, DicomPrintConstants.FILM_SIZE_ID_A4, DicomPrintConstants.FILM_SIZE_ID_A3}, DicomPrintConstants.FILM_SIZE_ID_8INX10IN);
        config.acceptAnyValue(DicomAttribute.MagnificationType);
        config.acceptAnyValue(DicomAttribute.SmoothingType);
        config.acceptAnyValue(DicomAttribute.RequestedResolutionID);
        // WHITE is listed first and passed as the final argument here, unlike the Agfa classes.
        // The numeric range 0 to 350 matches the MinDensity and MaxDensity ranges below.
        config.setValidValuesAndRange(DicomAttribute.BorderDensity, new String[] {DicomPrintConstants.BORDER_DENSITY_WHITE, DicomPrintConstants.BORDER_DENSITY_BLACK}, 0, 350, DicomPrintConstants.BORDER_DENSITY_WHITE);
        config.setValidValuesAndRange(DicomAttribute.EmptyImageDensity, new String[] {DicomPrintConstants.EMPTY_IMAGE_DENSITY_WHITE, DicomPrintConstants.EMPTY_IMAGE_DENSITY_BLACK}, 0, 350, DicomPrintConstants.EMPTY_IMAGE_DENSITY_WHITE);
        config.setValidRange(DicomAttribute.MinDensity, 0, 350, 0);
        config.setValidRange(DicomAttribute.MaxDensity, 0, 350, 350);
        config.acceptAnyValue(DicomAttribute.Trim);
        config.acceptAnyValue(DicomAttribute.ConfigurationInformation);
        config.verifyConfiguration();
        return config;
    }
}
