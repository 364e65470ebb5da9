/*
 * Holds a print protocol's settings as separate typed fields. The constructor reads each one with
 * PrintProtocol.getProperty and casts it to the field's type. readResolve builds a new
 * PrintProtocol and writes each field back through setProperty. Name, Collate, TrueSize and Margin
 * are keyed by PrintProtocol constants and the rest by DicomAttribute constants. Each field's
 * getter key and setter key must stay matched, or a value silently lands on another property.
 */
package com.syrobex.datamodels.dicom.print.transferobject;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

public class PrintProtocolTransferObject1 {

    private String mName;
    /**
     * The FALSE defaults apply only to the no-arg constructor; the copy constructor overwrites
     * them with whatever getProperty returns, which may be null.
     */
    private Boolean mCollate = Boolean.FALSE;
    private Boolean mTrueSize = Boolean.FALSE;
    private Integer mMargin;
    private Integer mNumberOfCopies;
    private String mPrintPriority;
    private String mMediumType;
    private String mFilmDestination;
    private String mImageDisplayFormat;
    private String mFilmOrientation;
    private String mFilmSizeID;
	private String mMagnificationType;
	private String mSmoothingType;
    private String mBorderDensity;
    private String mEmptyImageDensity;
    private Integer mMaxDensity;
    private Integer mMinDensity;
    private String mTrim;
    private String mConfigurationInformation;
    private String mRequestedResolutionID;

	public PrintProtocolTransferObject1(){}

    /**
     * Each cast throws ClassCastException if the stored value has another type, while a null value
     * passes the cast and is kept.
     */
    public PrintProtocolTransferObject1(PrintProtocol printProtocol) {
        mName = (String)printProtocol.getProperty(PrintProtocol.Name);
        mCollate = (Boolean)printProtocol.getProperty(PrintProtocol.Collate);
        mTrueSize = (Boolean)printProtocol.getProperty(PrintProtocol.TrueSize);
        mMargin = (Integer)printProtocol.getProperty(PrintProtocol.Margin);
        mNumberOfCopies = (Integer)printProtocol.getProperty(DicomAttribute.NumberOfCopies);
        mPrintPriority = (String)printProtocol.getProperty(DicomAttribute.PrintPriority);
        mMediumType = (String)printProtocol.getProperty(DicomAttribute.MediumType);
        mFilmDestination = (String)printProtocol.getProperty(DicomAttribute.FilmDestination);
        mImageDisplayFormat = (String)printProtocol.getProperty(DicomAttribute.ImageDisplayFormat);
        mFilmOrientation = (String)printProtocol.getProperty(DicomAttribute.FilmOrientation);
        mFilmSizeID = (String)printProtocol.getProperty(DicomAttribute.FilmSizeID);
        mMagnificationType = (String)printProtocol.getProperty(DicomAttribute.MagnificationType);
        mSmoothingType = (String)printProtocol.getProperty(DicomAttribute.SmoothingType);
        mBorderDensity = (String)printProtocol.getProperty(DicomAttribute.BorderDensity);
        mEmptyImageDensity = (String)printProtocol.getProperty(DicomAttribute.EmptyImageDensity);
        mMinDensity = (Integer)printProtocol.getProperty(DicomAttribute.MinDensity);
        mMaxDensity = (Integer)printProtocol.getProperty(DicomAttribute.MaxDensity);
        mTrim = (String)printProtocol.getProperty(DicomAttribute.Trim);
        mConfigurationInformation = (String)printProtocol.getProperty(DicomAttribute.ConfigurationInformation);
        mRequestedResolutionID = (String)printProtocol.getProperty(DicomAttribute.RequestedResolutionID);
	}

    public PrintProtocol readResolve() {

        // Because setProperty below skips nulls, any setting absent here keeps the value that a
        // newly constructed PrintProtocol starts with.
        PrintProtocol printProtocol = new PrintProtocol();
        setProperty(printProtocol, PrintProtocol.Name, mName);
        // A null Collate is simply skipped, unlike TrueSize on the next line.
        setProperty(printProtocol, PrintProtocol.Collate, mCollate);
        // A null TrueSize is replaced with FALSE, so this property is always written.
        setProperty(printProtocol, PrintProtocol.TrueSize, (mTrueSize == null) ? Boolean.FALSE : mTrueSize);
        // A missing margin falls back to 20. For example, data that carries no margin resolves
        // with Margin set to Integer 20, while a stored 5 stays 5.
        setProperty(printProtocol, PrintProtocol.Margin, (mMargin == null) ? 20 : mMargin);
        setProperty(printProtocol, DicomAttribute.NumberOfCopies, mNumberOfCopies);
		setProperty(printProtocol, DicomAttribute.PrintPriority, mPrintPriority);
		setProperty(printProtocol, DicomAttribute.MediumType, mMediumType);
		setProperty(printProtocol, DicomAttribute.FilmDestination, mFilmDestination);
		setProperty(printProtocol, DicomAttribute.ImageDisplayFormat, mImageDisplayFormat);
		setProperty(printProtocol, DicomAttribute.FilmOrientation, mFilmOrientation);
		setProperty(printProtocol, DicomAttribute.FilmSizeID, mFilmSizeID);
        setProperty(printProtocol, DicomAttribute.MagnificationType, mMagnificationType);
		setProperty(printProtocol, DicomAttribute.SmoothingType, mSmoothingType);
		setProperty(printProtocol, DicomAttribute.BorderDensity, mBorderDensity);
		setProperty(printProtocol, DicomAttribute.EmptyImageDensity, mEmptyImageDensity);
		setProperty(printProtocol, DicomAttribute.MinDensity, mMinDensity);
		setProperty(printProtocol, DicomAttribute.MaxDensity, mMaxDensity);
		setProperty(printProtocol, DicomAttribute.Trim, mTrim);
		setProperty(printProtocol, DicomAttribute.ConfigurationInformation, mConfigurationInformation);
		setProperty(printProtocol, DicomAttribute.RequestedResolutionID, mRequestedResolutionID);
        return printProtocol;

	}

    /**
     * Skipping nulls means PrintProtocol.setProperty never receives null from this class, and an
     * unset field leaves the target's current value in place.
     */
    private void setProperty(PrintProtocol printProtocol, ModelProperty property, Object value) {
        if (value != null)
            printProtocol.setProperty(property, value);
    }
}
