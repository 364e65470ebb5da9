/*
 * Builds and returns a new printer configuration for one printer model. For each print attribute
 * it states a list of allowed values, a numeric range, both, a single allowed value or any value.
 * It then checks the result with verifyConfiguration before returning it.
 */
package com.syrobex.datamodels.dicom.print;

import com.syrobex.datamodels.dicom.DicomAttribute;

public class EtiamDicomPri3 {
	public static PrinterConfiguration getPrinterConfiguration() {
		// Configuration for ETIAM DICOM PRI Version 3.

		final PrinterConfiguration result = new PrinterConfiguration();
		result.setDefaultProtocolName("ETIAM DICOM PRI v.3 Defaults");
		// In the calls with literal lists and ranges, the last argument lies within the values or
		// range given before it, for example 1 within 1 to 99, and MED among LOW, MED and HIGH.
		result.setValidRange(DicomAttribute.NumberOfCopies, 1, 99, 1);
		result.setValidValues(DicomAttribute.PrintPriority, new String[]{"LOW", "MED", "HIGH"}, "MED");
		result.setValidValues(DicomAttribute.MediumType, new String[]{"PAPER", "CLEAR FILM", "BLUE FILM"}, "PAPER");
		result.setValidValues(DicomAttribute.FilmDestination, new String[]{"MAGAZINE", "PROCESSOR"}, "PROCESSOR");
		result.setValidValues(DicomAttribute.ImageDisplayFormat, DicomPrintConstants.createEntries("STANDARD\\", PrinterConfiguration.createMasterImageDisplayFormat()), "STANDARD\\1,1");
		result.setValidValues(DicomAttribute.FilmOrientation, new String[]{"PORTRAIT", "LANDSCAPE"}, "PORTRAIT");
		result.setValidValues(DicomAttribute.FilmSizeID, new String[]{"8INX10IN", "10INX12IN", "10INX14IN", "11INX14IN", "14INX14IN", "14INX17IN", "24CMX24CM", "24CMX30CM", "A4", "A3"}, "8INX10IN");
		result.acceptAnyValue(DicomAttribute.MagnificationType);
		result.acceptAnyValue(DicomAttribute.SmoothingType);
		result.acceptAnyValue(DicomAttribute.RequestedResolutionID);
		result.setValidValue(DicomAttribute.BorderDensity, "WHITE");
		result.setValidValuesAndRange(DicomAttribute.EmptyImageDensity, new String[]{"BLACK", "WHITE"}, 0, 350, "WHITE");
		result.setValidRange(DicomAttribute.MinDensity, 0, 300, 20);
		result.setValidRange(DicomAttribute.MaxDensity, 0, 300, 300);
		result.setValidValue(DicomAttribute.Trim, "NO");
		result.acceptAnyValue(DicomAttribute.ConfigurationInformation);

		// Runs only after every attribute has been set, so it sees the whole configuration.
		result.verifyConfiguration();

		return result;
	}
}
