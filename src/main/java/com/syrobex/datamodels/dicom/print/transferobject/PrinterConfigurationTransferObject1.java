/*
 * Captures a printer configuration as its default print protocol plus one Validator for each of
 * eighteen protocol properties. The constructor fetches each validator with getValidator.
 * readResolve builds a new PrinterConfiguration, sets the default protocol and registers each
 * non-null validator with setValidator. Name and Margin, which PrintProtocolTransferObject1
 * carries, get no validator here. The property key used for a field must be the same in the
 * constructor and in readResolve.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.validation.Validator;

public class PrinterConfigurationTransferObject1 {

    /**
     * Holds the PrintProtocol reference exactly as returned by getDefaultProtocol; it is not
     * turned into a PrintProtocolTransferObject1 here. It stays null when the no-arg constructor
     * is used.
     */
    private PrintProtocol mDefaultProtocol = null;
    /**
     * All validator fields start null under the no-arg constructor, and each one then stays
     * unregistered in readResolve.
     */
    private Validator mCollateValidator;
    private Validator mTrueSizeValidator;
    private Validator mNumberOfCopiesValidator;
    private Validator mPrintPriorityValidator;
    private Validator mMediumTypeValidator;
    private Validator mFilmDestinationValidator;
    private Validator mImageDisplayFormatValidator;
    private Validator mFilmOrientationValidator;
    private Validator mFilmSizeIDValidator;
    private Validator mMagnificationTypeValidator;
    private Validator mSmoothingTypeValidator;
    private Validator mBorderDensityValidator;
    private Validator mEmptyImageDensityValidator;
    private Validator mMaxDensityValidator;
    private Validator mMinDensityValidator;
    private Validator mTrimValidator;
    private Validator mConfigurationInformationValidator;
    private Validator mRequestedResolutionIDValidator;

	public PrinterConfigurationTransferObject1(){}

    /**
     * A null returned by getValidator is stored as is and later skipped by setValidator, so a
     * property without a validator comes back without one.
     */
    public PrinterConfigurationTransferObject1(final PrinterConfiguration printerConfiguration) {
        this.mDefaultProtocol = printerConfiguration.getDefaultProtocol();
        this.mCollateValidator = printerConfiguration.getValidator(PrintProtocol.Collate);
        this.mTrueSizeValidator = printerConfiguration.getValidator(PrintProtocol.TrueSize);
        this.mNumberOfCopiesValidator = printerConfiguration.getValidator(DicomAttribute.NumberOfCopies);
        this.mPrintPriorityValidator = printerConfiguration.getValidator(DicomAttribute.PrintPriority);
        this.mMediumTypeValidator = printerConfiguration.getValidator(DicomAttribute.MediumType);
        this.mFilmDestinationValidator = printerConfiguration.getValidator(DicomAttribute.FilmDestination);
        this.mImageDisplayFormatValidator = printerConfiguration.getValidator(DicomAttribute.ImageDisplayFormat);
        this.mFilmOrientationValidator = printerConfiguration.getValidator(DicomAttribute.FilmOrientation);
        this.mFilmSizeIDValidator = printerConfiguration.getValidator(DicomAttribute.FilmSizeID);
        this.mMagnificationTypeValidator = printerConfiguration.getValidator(DicomAttribute.MagnificationType);
        this.mSmoothingTypeValidator = printerConfiguration.getValidator(DicomAttribute.SmoothingType);
        this.mBorderDensityValidator = printerConfiguration.getValidator(DicomAttribute.BorderDensity);
        this.mEmptyImageDensityValidator = printerConfiguration.getValidator(DicomAttribute.EmptyImageDensity);
        this.mMaxDensityValidator = printerConfiguration.getValidator(DicomAttribute.MaxDensity);
        this.mMinDensityValidator = printerConfiguration.getValidator(DicomAttribute.MinDensity);
        this.mTrimValidator = printerConfiguration.getValidator(DicomAttribute.Trim);
        this.mConfigurationInformationValidator = printerConfiguration.getValidator(DicomAttribute.ConfigurationInformation);
        this.mRequestedResolutionIDValidator = printerConfiguration.getValidator(DicomAttribute.RequestedResolutionID);
    }

    /**
     * The new configuration starts from whatever PrinterConfiguration's own constructor sets up.
     * Only the default protocol and the non-null validators are applied on top.
     */
    public PrinterConfiguration readResolve() {

        PrinterConfiguration printerConfiguration = new PrinterConfiguration();
        // The default protocol is set without a null check, unlike the validators below, so a null
        // protocol is passed straight to setDefaultProtocol.
        printerConfiguration.setDefaultProtocol(mDefaultProtocol);
        // Each key here must match the one used for the same field in the constructor; swapping
        // two keys would attach a validator to the wrong property without any error.
        setValidator(printerConfiguration, PrintProtocol.Collate, mCollateValidator);
        setValidator(printerConfiguration, PrintProtocol.TrueSize, mTrueSizeValidator);
        setValidator(printerConfiguration, DicomAttribute.NumberOfCopies, mNumberOfCopiesValidator);
		setValidator(printerConfiguration, DicomAttribute.PrintPriority, mPrintPriorityValidator);
		setValidator(printerConfiguration, DicomAttribute.MediumType, mMediumTypeValidator);
		setValidator(printerConfiguration, DicomAttribute.FilmDestination, mFilmDestinationValidator);
		setValidator(printerConfiguration, DicomAttribute.ImageDisplayFormat, mImageDisplayFormatValidator);
		setValidator(printerConfiguration, DicomAttribute.FilmOrientation, mFilmOrientationValidator);
		setValidator(printerConfiguration, DicomAttribute.FilmSizeID, mFilmSizeIDValidator);
		setValidator(printerConfiguration, DicomAttribute.MagnificationType, mMagnificationTypeValidator);
        setValidator(printerConfiguration, DicomAttribute.SmoothingType, mSmoothingTypeValidator);
        setValidator(printerConfiguration, DicomAttribute.BorderDensity, mBorderDensityValidator);
        setValidator(printerConfiguration, DicomAttribute.EmptyImageDensity, mEmptyImageDensityValidator);
        setValidator(printerConfiguration, DicomAttribute.MaxDensity, mMaxDensityValidator);
        setValidator(printerConfiguration, DicomAttribute.MinDensity, mMinDensityValidator);
        setValidator(printerConfiguration, DicomAttribute.Trim, mTrimValidator);
        setValidator(printerConfiguration, DicomAttribute.ConfigurationInformation, mConfigurationInformationValidator);
		setValidator(printerConfiguration, DicomAttribute.RequestedResolutionID, mRequestedResolutionIDValidator);

        return printerConfiguration;
	}

    /**
     * Null validators are skipped, so the target keeps whatever validator it already holds for
     * that property.
     */
    private void setValidator(PrinterConfiguration printerConfiguration, ModelProperty property, Validator validator) {
        if (validator != null)
            printerConfiguration.setValidator(property, validator);
    }
}
