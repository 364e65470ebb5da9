/*
 * Defines one shared descriptor object per DICOM attribute the program uses, each carrying its
 * group/element tag, VR code, Java value class, name, display name and a short label. The static
 * block builds every descriptor once, after first adding extra entries to the JDT dictionary, and
 * each constructor call registers the new object in two maps, one keyed by a packed tag and one by
 * name. getInstance, getAttributeFromName and getAllAttributes only read those maps, so every
 * lookup returns the same objects as the public constants. getJdtDname and lookUpVR go to the JDT
 * dictionary on each call, using the stored group and element.
 */
package com.syrobex.datamodels.dicom;

import com.garberex.dicom.DDict;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.lib.dicomtools.CustomDDictEntries;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class stores a collection of static objects that represent the Dicom
 * attributes we need. Only one instance of each attribute is allowed in the
 * system, so that they can be compared using equals(). Each attributes also
 * keeps track of its corresponding representation in the JDT Toolkit.
 */
public class DicomAttribute extends ModelProperty {

    /**
     * Two-letter VR codes passed to the constructors below and stored as mVr. getVR returns them
     * and toString prints them, so callers can compare against these constants to branch on an
     * attribute's encoding.
     */
    public static final String AS = "AS";
    public static final String PN = "PN";
    public static final String AE = "AE";
    public static final String DS = "DS";
    public static final String US = "US";
    public static final String ST = "ST";
    public static final String LO = "LO";
    public static final String TM = "TM";
    public static final String DA = "DA";
    public static final String SH = "SH";
    public static final String SQ = "SQ";
    public static final String UI = "UI";
    public static final String IS = "IS";
    public static final String CS = "CS";

    /**
     * The tag group number. Together with mElement it forms the registry key and is the input to
     * the JDT dictionary lookup.
     */
    private final int mGroup;
    /**
     * The element number within the group, the second half of the tag used for the key and the JDT
     * lookup.
     */
    private final int mElement;
    /**
     * Usually one of the constants above, but a few attributes store the literal "US_SS" instead,
     * so code that switches on getVR() must handle that value as well.
     */
    private final String mVr;
    /**
     * A label for narrow places. It equals the display name unless the seven-argument constructor
     * supplied a different one.
     */
    private final String mShortDescription;
    /**
     * Raw map from programmatic name to instance. Only the private constructor writes to it, and
     * that constructor is called only from the static block, so after class initialization it is
     * only read.
     */
    private static final Map mNamesToAttributes = new HashMap();
    /**
     * Both registries are initialized in textual order, so they must stay declared above the
     * static block. Otherwise the constructors called there would find them still null.
     */
    private static final Map mInstanceMap = new HashMap();

    /**
     * These are blank finals, each assigned exactly once in the static block. The same objects are
     * also reachable through the two registries.
     */
    public static final DicomAttribute Modality;
    public static final DicomAttribute SeriesNumber;
    public static final DicomAttribute SeriesInstanceUID;
    public static final DicomAttribute SeriesDate;
    public static final DicomAttribute NumberOfSeriesRelatedImages;
    public static final DicomAttribute SeriesDescription;
    public static final DicomAttribute RequestAttributesSequence;
    public static final DicomAttribute RequestedProcedureID;
    public static final DicomAttribute ScheduledProcedureStepID;
    public static final DicomAttribute PerformedProcedureStepStartDate;
    public static final DicomAttribute PerformedProcedureStepStartTime;
    public static final DicomAttribute StudyDate;
    public static final DicomAttribute ModalitiesInStudy;
    public static final DicomAttribute NumberOfStudyRelatedSeries;
    public static final DicomAttribute ProtocolName;
    public static final DicomAttribute BodyPartExamined;
    public static final DicomAttribute ViewPosition;
    public static final DicomAttribute Laterality;
    public static final DicomAttribute SeriesTime;
    public static final DicomAttribute NumberOfCopies;
    public static final DicomAttribute PrintPriority;
    public static final DicomAttribute MediumType;
    public static final DicomAttribute FilmDestination;
    public static final DicomAttribute FilmSessionLabel;
    public static final DicomAttribute MemoryAllocation;
    public static final DicomAttribute OwnerID;
    public static final DicomAttribute ReferencedFilmBoxSequence;
    public static final DicomAttribute ProposedStudySequence;
    public static final DicomAttribute ImageDisplayFormat;
    public static final DicomAttribute AnnotationDisplayFormatID;
    public static final DicomAttribute FilmOrientation;
    public static final DicomAttribute FilmSizeID;
    public static final DicomAttribute MagnificationType;
    public static final DicomAttribute SmoothingType;
    public static final DicomAttribute BorderDensity;
    public static final DicomAttribute EmptyImageDensity;
    public static final DicomAttribute MinDensity;
    public static final DicomAttribute MaxDensity;
    public static final DicomAttribute Trim;
    public static final DicomAttribute ConfigurationInformation;
    public static final DicomAttribute Illumination;
    public static final DicomAttribute ReflectedAmbientLight;
    public static final DicomAttribute RequestedResolutionID;
    public static final DicomAttribute ReferencedFilmSessionSequence;
    public static final DicomAttribute ReferencedImageBoxSequence;
    public static final DicomAttribute ReferencedBasicAnnotationBox;
    public static final DicomAttribute ReferencedPresentationLUT;
    public static final DicomAttribute ImagePosition;
    public static final DicomAttribute Polarity;
    public static final DicomAttribute RequestedImageSize;
    public static final DicomAttribute RequestedDecimateCropBehavior;
    public static final DicomAttribute BasicGrayscaleImageSequence;
    public static final DicomAttribute BasicColorImageSequence;
    public static final DicomAttribute ReferencedImageOverlayBox;
    public static final DicomAttribute OriginalImageSequence;
    public static final DicomAttribute AnnotationPosition;
    public static final DicomAttribute TextString;
    public static final DicomAttribute ExecutionStatus;
    public static final DicomAttribute ExecutionStatusInfo;
    public static final DicomAttribute CreationDate;
    public static final DicomAttribute CreationTime;
    public static final DicomAttribute PrinterName;
    public static final DicomAttribute Originator;
    public static final DicomAttribute PrinterStatus;
    public static final DicomAttribute PrinterStatusInfo;
    public static final DicomAttribute Manufacturer;
    public static final DicomAttribute ManufacturerModelName;
    public static final DicomAttribute DeviceSerialNumber;
    public static final DicomAttribute SoftwareVersions;
    public static final DicomAttribute DateOfLastCalibration;
    public static final DicomAttribute TimeOfLastCalibration;
    public static final DicomAttribute ColorImagePrintingFlag;
    public static final DicomAttribute CollationFlag;
    public static final DicomAttribute AnnotationFlag;
    public static final DicomAttribute ImageOverlayFlag;
    public static final DicomAttribute PresentationLUTFlag;
    public static final DicomAttribute ImageBoxPresentationLUTFlag;
    public static final DicomAttribute ReferencedStoredPrintSequence;
    public static final DicomAttribute PrinterConfiguration;
    public static final DicomAttribute StudyInstanceUID;
    public static final DicomAttribute PatientName;
    public static final DicomAttribute PatientID;
    public static final DicomAttribute PatientBirthDate;
    public static final DicomAttribute PatientBirthTime;
    public static final DicomAttribute PatientSex;
    public static final DicomAttribute PatientAge;
    public static final DicomAttribute StudyTime;
    public static final DicomAttribute AccessionNumber;
    public static final DicomAttribute StudyID;
    public static final DicomAttribute ReferringPhysiciansName;
    public static final DicomAttribute StudyDescription;
    public static final DicomAttribute SOPInstanceUID;
    public static final DicomAttribute Rows;
    public static final DicomAttribute Columns;
    public static final DicomAttribute InstanceNumber;
    public static final DicomAttribute SmallestImagePixelValue;
    public static final DicomAttribute LargestImagePixelValue;
    public static final DicomAttribute NumberOfFrames;
    public static final DicomAttribute PhotometricInterpretation;
    public static final DicomAttribute PixelRepresentation;
    public static final DicomAttribute PlanarConfiguration;
    public static final DicomAttribute BitsStored;
    public static final DicomAttribute BitsAllocated;
    public static final DicomAttribute HighBit;
    public static final DicomAttribute PixelPaddingValue;
    public static final DicomAttribute PixelPaddingRangeLimit;
    public static final DicomAttribute EchoNumber;
    public static final DicomAttribute PixelAspectRatio;
    public static final DicomAttribute WindowCenter;
    public static final DicomAttribute WindowWidth;
    public static final DicomAttribute VoiLutFunction;
    public static final DicomAttribute RescaleSlope;
    public static final DicomAttribute RescaleIntercept;
    public static final DicomAttribute ImagePositionPatient;
    public static final DicomAttribute ImageOrientationPatient;
    public static final DicomAttribute PixelSpacing;
    public static final DicomAttribute ImagerPixelSpacing;
    public static final DicomAttribute PatientOrientation;
    public static final DicomAttribute FrameOfReferenceUID;
    public static final DicomAttribute PatientSize;
    public static final DicomAttribute PatientWeight;
    public static final DicomAttribute NumberOfStudyRelatedImages;
    public static final DicomAttribute ImageLaterality;
    public static final DicomAttribute OrganExposed;
    public static final DicomAttribute ImplantPresent;
    public static final DicomAttribute PartialView;
    public static final DicomAttribute PartialViewDescription;
    public static final DicomAttribute PartialViewCodeSequence;
    public static final DicomAttribute ViewCodeSequence;
    public static final DicomAttribute ViewModifierCodeSequence;
    public static final DicomAttribute EstimatedRadiographicMagnificationFactor;
    public static final DicomAttribute ContrastBolusAgent;

    static {  // this block initializes all the static constants
        // This must run before any attribute is built. The constructor's assert and getJdtDname()
        // look each tag up in the JDT dictionary, so tags missing from it would not resolve to a
        // VR.
        CustomDDictEntries.addMissingDicomDictionaryEntries();

        // Each call registers its instance in both lookup maps as a side effect of construction. A
        // tag or name given twice here leaves only the later instance reachable through
        // getInstance or getAttributeFromName.
        Modality = new DicomAttribute(String.class, 0x0008, 0x0060, CS, "Modality", "Modality");
        // The first argument is the Java class handed to ModelProperty together with the name and
        // display name. Here IS maps to Integer, while the other VRs map to String, Date, Float,
        // List or Object, depending on the entry.
        SeriesNumber = new DicomAttribute(Integer.class, 0x0020, 0x0011, IS, "SeriesNumber", "Series Number");
        SeriesInstanceUID = new DicomAttribute(String.class, 0x0020, 0x000E, UI, "SeriesInstanceUID", "Series Instance UID");
        // DA attributes such as this one are typed as Date, while the matching TM attribute,
        // SeriesTime, is typed as String.
        SeriesDate = new DicomAttribute(Date.class, 0x0008, 0x0021, DA, "SeriesDate", "Series Date");
        NumberOfSeriesRelatedImages = new DicomAttribute(Integer.class, 0x0020, 0x1209, IS, "NumberOfSeriesRelatedImages", "Number Of Series Related Images");
        SeriesDescription = new DicomAttribute(String.class, 0x0008, 0x103E, LO, "SeriesDescription", "Series Description");
        // This sequence is typed as List, while several later SQ entries, such as
        // ReferencedFilmBoxSequence, use Object.class. The VR alone does not fix the Java type.
        RequestAttributesSequence = new DicomAttribute(List.class, 0x0040, 0x0275, SQ, "RequestAttributesSequence", "Request Attributes Sequence");
        RequestedProcedureID = new DicomAttribute(String.class, 0x0040, 0x1001, SH, "RequestedProcedureID", "Requested Procedure ID");
        ScheduledProcedureStepID = new DicomAttribute(String.class, 0x0040, 0x0009, SH, "ScheduledProcedureStepID", "Scheduled Procedure Step ID");
        PerformedProcedureStepStartDate = new DicomAttribute(Date.class, 0x0040, 0x0244, DA, "PerformedProcedureStepStartDate", "Performed Procedure Step Start Date");
        PerformedProcedureStepStartTime = new DicomAttribute(String.class, 0x0040, 0x0245, TM, "PerformedProcedureStepStartTime", "Performed Procedure Step Start Time");
        StudyDate = new DicomAttribute(Date.class, 0x0008, 0x0020, DA, "StudyDate", "Study Date");
        // A CS attribute typed as List, because it can hold several modality codes. Single-valued
        // CS entries such as Modality use String.
        ModalitiesInStudy = new DicomAttribute(List.class, 0x0008, 0x0061, CS, "ModalitiesInStudy", "Modalities In Study");
        NumberOfStudyRelatedSeries = new DicomAttribute(Integer.class, 0x0020, 0x1206, IS, "NumberOfStudyRelatedSeries", "Number of Study Related Series");
        ProtocolName = new DicomAttribute(String.class, 0x0018, 0x1030, LO, "ProtocolName", "Protocol Name");
        BodyPartExamined = new DicomAttribute(String.class, 0x0018, 0x0015, CS, "BodyPartExamined", "Body Part Examined");
        ViewPosition = new DicomAttribute(String.class, 0x0018, 0x5101, CS, "ViewPosition", "View Position");
        Laterality = new DicomAttribute(String.class, 0x0020, 0x0060, CS, "Laterality", "Laterality");
        // From here the print-management attributes of groups 0x2000 to 0x2130 follow. Their order
        // in the block does not affect lookups, because both maps are keyed by tag and name, not
        // by position.
        SeriesTime = new DicomAttribute(String.class, 0x0008, 0x0031, TM, "SeriesTime", "Series Time");
        // The seven-argument form takes a separate short label, such as "Copies", used where the
        // display name is too long.
        NumberOfCopies = new DicomAttribute(Integer.class, 0x2000, 0x0010, IS, "NumberOfCopies", "Number of Copies", "Copies");
        // With the seven-argument form the short description here becomes "Priority", while
        // getDisplayName-style uses still see "Print Priority" through ModelProperty.
        PrintPriority = new DicomAttribute(String.class, 0x2000, 0x0020, CS, "PrintPriority", "Print Priority", "Priority");
        MediumType = new DicomAttribute(String.class, 0x2000, 0x0030, CS, "MediumType", "Medium Type", "Film Type");
        FilmDestination = new DicomAttribute(String.class, 0x2000, 0x0040, CS, "FilmDestination", "Film Destination", "Destination");
        FilmSessionLabel = new DicomAttribute(String.class, 0x2000, 0x0050, LO, "FilmSessionLabel", "Film Session Label");
        MemoryAllocation = new DicomAttribute(Integer.class, 0x2000, 0x0060, IS, "MemoryAllocation", "Memory Allocation");
        // OwnerID belongs to group 0x2100 even though it sits among the 0x2000 entries. Its key
        // comes from its own group and element, so where it appears in the list does not matter.
        OwnerID = new DicomAttribute(String.class, 0x2100, 0x0160, SH, "OwnerID", "Owner ID");
        // Object.class is passed for this SQ attribute, unlike the List.class used for
        // RequestAttributesSequence.
        ReferencedFilmBoxSequence = new DicomAttribute(Object.class, 0x2000, 0x0500, SQ, "ReferencedFilmBoxSequence", "Referenced Film Box Sequence");
        ProposedStudySequence = new DicomAttribute(Object.class, 0x2130, 0x00A0, SQ, "ProposedStudySequence", "Proposed Study Sequence");
        ImageDisplayFormat = new DicomAttribute(String.class, 0x2010, 0x0010, ST, "ImageDisplayFormat", "Image Display Format", "Layout");
        AnnotationDisplayFormatID = new DicomAttribute(String.class, 0x2010, 0x0030, CS, "AnnotationDisplayFormatID", "Annotation Display Format ID");
        FilmOrientation = new DicomAttribute(String.class, 0x2010, 0x0040, CS, "FilmOrientation", "Film Orientation", "Orientation");
        // The label "Film Size" is passed twice, so the short description matches the display name
        // just as the six-argument form would produce.
        FilmSizeID = new DicomAttribute(String.class, 0x2010, 0x0050, CS, "FilmSizeID", "Film Size", "Film Size");
        MagnificationType = new DicomAttribute(String.class, 0x2010, 0x0060, CS, "MagnificationType", "Magnification Type", "Magnification");
        SmoothingType = new DicomAttribute(String.class, 0x2010, 0x0080, CS, "SmoothingType", "Smoothing Type", "Smoothing");
        BorderDensity = new DicomAttribute(String.class, 0x2010, 0x0100, CS, "BorderDensity", "Border Density", "Border");
        EmptyImageDensity = new DicomAttribute(String.class, 0x2010, 0x0110, CS, "EmptyImageDensity", "Empty Image Density", "Empty Image");
        // A US value typed as Integer. Both density bounds carry short labels, "Minimum" and
        // "Maximum", which mean something only next to their group.
        MinDensity = new DicomAttribute(Integer.class, 0x2010, 0x0120, US, "MinDensity", "Minimum Density", "Minimum");
        MaxDensity = new DicomAttribute(Integer.class, 0x2010, 0x0130, US, "MaxDensity", "Maximum Density", "Maximum");
        Trim = new DicomAttribute(String.class, 0x2010, 0x0140, CS, "Trim", "Trim", "Trim Box");
        ConfigurationInformation = new DicomAttribute(String.class, 0x2010, 0x0150, ST, "ConfigurationInformation", "Configuration Information", "Configuration");
        // No short label is given, so the six-argument constructor copies "Illumination" into the
        // short description.
        Illumination = new DicomAttribute(Integer.class, 0x2010, 0x015E, US, "Illumination", "Illumination");
        ReflectedAmbientLight = new DicomAttribute(Integer.class, 0x2010, 0x0160, US, "ReflectedAmbientLight", "Reflected Ambient Light");
        RequestedResolutionID = new DicomAttribute(String.class, 0x2020, 0x0050, CS, "RequestedResolutionID", "Requested Resolution ID", "Resolution");
        ReferencedFilmSessionSequence = new DicomAttribute(Object.class, 0x2010, 0x0500, SQ, "ReferencedFilmSessionSequence", "Referenced Film Session Sequence");
        ReferencedImageBoxSequence = new DicomAttribute(Object.class, 0x2010, 0x0510, SQ, "ReferencedImageBoxSequence", "Referenced Image Box Sequence");
        ReferencedBasicAnnotationBox = new DicomAttribute(Object.class, 0x2010, 0x0520, SQ, "ReferencedBasicAnnotationBox", "Referenced Basic Annotation Box");
        ReferencedPresentationLUT = new DicomAttribute(Object.class, 0x2050, 0x0500, SQ, "ReferencedPresentationLUT", "Referenced Presentation LUT");
        ImagePosition = new DicomAttribute(Integer.class, 0x2020, 0x0010, US, "ImagePosition", "Image Position");
        Polarity = new DicomAttribute(String.class, 0x2020, 0x0020, CS, "Polarity", "Polarity");
        RequestedImageSize = new DicomAttribute(String.class, 0x2020, 0x0030, DS, "RequestedImageSize", "Requested Image Size");
        RequestedDecimateCropBehavior = new DicomAttribute(String.class, 0x2020, 0x0040, CS, "RequestedDecimateCropBehavior", "Requested Decimate/Crop Behavior");
        BasicGrayscaleImageSequence = new DicomAttribute(Object.class, 0x2020, 0x0110, SQ, "BasicGrayscaleImageSequence", "Basic Grayscale Image Sequence");
        BasicColorImageSequence = new DicomAttribute(Object.class, 0x2020, 0x0111, SQ, "BasicColorImageSequence", "Basic Color Image Sequence");
        ReferencedImageOverlayBox = new DicomAttribute(Object.class, 0x2020, 0x0130, SQ, "ReferencedImageOverlayBox", "Referenced Image Overlay Box");
        OriginalImageSequence = new DicomAttribute(Object.class, 0x2130, 0x00C0, SQ, "OriginalImageSequence", "Original Image Sequence");
        AnnotationPosition = new DicomAttribute(Integer.class, 0x2030, 0x0010, US, "AnnotationPosition", "Annotation Position");
        TextString = new DicomAttribute(String.class, 0x2030, 0x0020, LO, "TextString", "Text String");
        ExecutionStatus = new DicomAttribute(String.class, 0x2100, 0x0020, CS, "ExecutionStatus", "Execution Status");
        ExecutionStatusInfo = new DicomAttribute(String.class, 0x2100, 0x0030, CS, "ExecutionStatusInfo", "Execution Status Info");
        CreationDate = new DicomAttribute(Date.class, 0x2100, 0x0040, DA, "CreationDate", "Creation Date");
        CreationTime = new DicomAttribute(String.class, 0x2100, 0x0050, TM, "CreationTime", "Creation Time");
        PrinterName = new DicomAttribute(String.class, 0x2110, 0x0030, LO, "PrinterName", "Printer Name");
        // This is the only entry using the AE code.
        Originator = new DicomAttribute(String.class, 0x2100, 0x0070, AE, "Originator", "Originator");
        PrinterStatus = new DicomAttribute(String.class, 0x2110, 0x0010, CS, "PrinterStatus", "Printer Status");
        PrinterStatusInfo = new DicomAttribute(String.class, 0x2110, 0x0020, CS, "PrinterStatusInfo", "Printer Status Info");
        Manufacturer = new DicomAttribute(String.class, 0x0008, 0x0070, LO, "Manufacturer", "Manufacturer");
        ManufacturerModelName = new DicomAttribute(String.class, 0x0008, 0x1090, LO, "ManufacturerModelName", "Manufacturer Model Name");
        DeviceSerialNumber = new DicomAttribute(String.class, 0x0018, 0x1000, LO, "DeviceSerialNumber", "Device Serial Number");
        // Typed as List because the element can hold several values. The same holds for the
        // calibration date and time just below, even though single-valued DA elsewhere maps to
        // Date.
        SoftwareVersions = new DicomAttribute(List.class, 0x0018, 0x1020, LO, "SoftwareVersions", "Software Versions");
        DateOfLastCalibration = new DicomAttribute(List.class, 0x0018, 0x1200, DA, "DateOfLastCalibration", "Date Of Last Calibration");
        TimeOfLastCalibration = new DicomAttribute(List.class, 0x0018, 0x1201, TM, "TimeOfLastCalibration", "Time Of Last Calibration");
        ColorImagePrintingFlag = new DicomAttribute(String.class, 0x2000, 0x0062, CS, "ColorImagePrintingFlag", "Color Image Printing Flag");
        CollationFlag = new DicomAttribute(String.class, 0x2000, 0x0063, CS, "CollationFlag", "Collation Flag");
        AnnotationFlag = new DicomAttribute(String.class, 0x2000, 0x0065, CS, "AnnotationFlag", "Annotation Flag");
        ImageOverlayFlag = new DicomAttribute(String.class, 0x2000, 0x0067, CS, "ImageOverlayFlag", "Image Overlay Flag");
        PresentationLUTFlag = new DicomAttribute(String.class, 0x2000, 0x0069, CS, "PresentationLUTFlag", "Presentation LUT Flag");
        ImageBoxPresentationLUTFlag = new DicomAttribute(String.class, 0x2000, 0x006A, CS, "ImageBoxPresentationLUTFlag", "Image Box Presentation LUT Flag");
        ReferencedStoredPrintSequence = new DicomAttribute(Object.class, 0x2000, 0x0510, SQ, "ReferencedStoredPrintSequence", "Referenced Stored Print Sequence");
        // An SQ attribute with Object.class, registered under group 0x2000 like the film-session
        // entries.
        PrinterConfiguration = new DicomAttribute(Object.class, 0x2000, 0x001E, SQ, "PrinterConfiguration", "Printer Configuration");
        StudyInstanceUID = new DicomAttribute(String.class, 0x0020, 0x000D, UI, "StudyInstanceUID", "Study Instance UID");
        PatientName = new DicomAttribute(String.class, 0x0010, 0x0010, PN, "PatientName", "Patient Name");
        PatientID = new DicomAttribute(String.class, 0x0010, 0x0020, LO, "PatientID", "Patient ID");
        PatientBirthDate = new DicomAttribute(Date.class, 0x0010, 0x0030, DA, "PatientBirthDate", "Patient Birth Date");
        PatientBirthTime = new DicomAttribute(String.class, 0x0010, 0x0032, TM, "PatientBirthTime", "Patient Birth Time");
        PatientSex = new DicomAttribute(String.class, 0x0010, 0x0040, CS, "PatientSex", "Patient Sex");
        // The only AS entry, kept as a String.
        PatientAge = new DicomAttribute(String.class, 0x0010, 0x1010, AS, "PatientAge", "Patient Age");
        StudyTime = new DicomAttribute(String.class, 0x0008, 0x0030, TM, "StudyTime", "Study Time");
        AccessionNumber = new DicomAttribute(String.class, 0x0008, 0x0050, SH, "AccessionNumber", "Accession Number");
        StudyID = new DicomAttribute(String.class, 0x0020, 0x0010, SH, "StudyID", "Study ID");
        ReferringPhysiciansName = new DicomAttribute(String.class, 0x0008, 0x0090, PN, "ReferringPhysiciansName", "Referring Physicians Name");
        StudyDescription = new DicomAttribute(String.class, 0x0008, 0x1030, LO, "StudyDescription", "Study Description");
        SOPInstanceUID = new DicomAttribute(String.class, 0x0008, 0x0018, UI, "SOPInstanceUID", "SOP Instance UID");
        Rows = new DicomAttribute(Integer.class, 0x0028, 0x0010, US, "Rows", "Rows");
        Columns = new DicomAttribute(Integer.class, 0x0028, 0x0011, US, "Columns", "Columns");
        // Rows and Columns above are single US values typed as Integer, unlike the multi-valued
        // numeric entries further down, which use List.
        InstanceNumber = new DicomAttribute(Integer.class, 0x0020, 0x0013, IS, "InstanceNumber", "Instance Number");
        // These use the literal "US_SS" rather than a constant, since the element may be unsigned
        // or signed depending on pixel representation.
        SmallestImagePixelValue = new DicomAttribute(Integer.class, 0x0028, 0x0106, "US_SS", "SmallestImagePixelValue", "Smallest Image Pixel Value");
        LargestImagePixelValue = new DicomAttribute(Integer.class, 0x0028, 0x0107, "US_SS", "LargestImagePixelValue", "Largest Image Pixel Value");
        NumberOfFrames = new DicomAttribute(Integer.class, 0x0028, 0x0008, IS, "NumberOfFrames", "Number Of Frames");
        // The display name here is the same run-together text as the programmatic name, and the
        // short description copies it. Label text can therefore differ in style from entry to
        // entry.
        PhotometricInterpretation = new DicomAttribute(String.class, 0x0028, 0x0004, CS, "PhotometricInterpretation", "PhotometricInterpretation");
        PixelRepresentation = new DicomAttribute(Integer.class, 0x0028, 0x0103, US, "PixelRepresentation", "PixelRepresentation");
        PlanarConfiguration = new DicomAttribute(Integer.class, 0x0028, 0x0006, US, "PlanarConfiguration", "PlanarConfiguration");
        BitsStored = new DicomAttribute(Integer.class, 0x0028, 0x0101, US, "BitsStored", "BitsStored");
        BitsAllocated = new DicomAttribute(Integer.class, 0x0028, 0x0100, US, "BitsAllocated", "BitsAllocated");
        HighBit = new DicomAttribute(Integer.class, 0x0028, 0x0102, US, "HighBit", "HighBit");
        // The two pixel padding attributes also pass the literal "US_SS", so getVR() returns that
        // string for them too.
        PixelPaddingValue = new DicomAttribute(Integer.class, 0x0028, 0x0120, "US_SS", "PixelPaddingValue", "PixelPaddingValue");
        PixelPaddingRangeLimit = new DicomAttribute(Integer.class, 0x0028, 0x0121, "US_SS", "PixelPaddingRangeLimit", "PixelPaddingRangeLimit");
        EchoNumber = new DicomAttribute(Integer.class, 0x0018, 0x0086, IS, "EchoNumber", "Echo Number");
        // A multi-valued IS attribute typed as List. Window center and width below are DS lists in
        // the same way.
        PixelAspectRatio = new DicomAttribute(List.class, 0x0028, 0x0034, IS, "PixelAspectRatio", "Pixel Aspect Ratio");
        WindowCenter = new DicomAttribute(List.class, 0x0028, 0x1050, DS, "WindowCenter", "Window Center");
        WindowWidth = new DicomAttribute(List.class, 0x0028, 0x1051, DS, "WindowWidth", "Window Width");
        VoiLutFunction = new DicomAttribute(String.class, 0x0028, 0x1056, CS, "VoiLutFunction", "VOI LUT Function");
        // Single-valued DS attributes such as the rescale pair are typed as Float. PatientSize and
        // PatientWeight, also DS, are typed as String instead.
        RescaleSlope = new DicomAttribute(Float.class, 0x0028, 0x1053, DS, "RescaleSlope", "Rescale Slope");
        RescaleIntercept = new DicomAttribute(Float.class, 0x0028, 0x1052, DS, "RescaleIntercept", "Rescale Intercept");
        ImagePositionPatient = new DicomAttribute(List.class, 0x0020, 0x0032, DS, "ImagePositionPatient", "Image Position Patient");
        ImageOrientationPatient = new DicomAttribute(List.class, 0x0020, 0x0037, DS, "ImageOrientationPatient", "Image Orientation Patient");
        PixelSpacing = new DicomAttribute(List.class, 0x0028, 0x0030, DS, "PixelSpacing", "Pixel Spacing");
        ImagerPixelSpacing = new DicomAttribute(List.class, 0x0018, 0x1164, DS, "ImagerPixelSpacing", "Imager Pixel Spacing");
        PatientOrientation = new DicomAttribute(List.class, 0x0020, 0x0020, CS, "PatientOrientation", "Patient Orientation");
        FrameOfReferenceUID = new DicomAttribute(String.class, 0x0020, 0x0052, UI, "FrameOfReferenceUID", "Frame of Reference UID");
        PatientSize = new DicomAttribute(String.class, 0x0010, 0x1020, DS, "PatientSize", "Patient Size");
        PatientWeight = new DicomAttribute(String.class, 0x0010, 0x1030, DS, "PatientWeight", "Patient Weight");
        NumberOfStudyRelatedImages = new DicomAttribute(Integer.class, 0x0020, 0x1208, IS, "NumberOfStudyRelatedImages", "Number Of Study Related Images");
        ImageLaterality = new DicomAttribute(String.class, 0x0020, 0x0062, CS, "ImageLaterality", "Image Laterality");
        OrganExposed = new DicomAttribute(String.class, 0x0040, 0x0318, CS, "OrganExposed", "Organ Exposed");
        ImplantPresent = new DicomAttribute(String.class, 0x0028, 0x1300, CS, "ImplantPresent", "Implant Present");
        PartialView = new DicomAttribute(String.class, 0x0028, 0x1350, CS, "PartialView", "Partial View");
        PartialViewDescription = new DicomAttribute(String.class, 0x0028, 0x1351, ST, "PartialViewDescription", "Partial View Description");
        // These code sequences are typed as List, matching RequestAttributesSequence rather than
        // the Object.class print sequences.
        PartialViewCodeSequence = new DicomAttribute(List.class, 0x0028, 0x1352, SQ, "PartialViewCodeSequence", "Partial View Code Sequence");
        ViewCodeSequence = new DicomAttribute(List.class, 0x0054, 0x0220, SQ, "ViewCodeSequence", "View Code Sequence");
        ViewModifierCodeSequence = new DicomAttribute(List.class, 0x0054, 0x0222, SQ, "ViewModifierCodeSequence", "View Modifier Code Sequence");
        EstimatedRadiographicMagnificationFactor = new DicomAttribute(Float.class, 0x0018, 0x1114, DS, "EstimatedRadiographicMagnificationFactor", "Estimated Radiographic Magnification Factor");
        ContrastBolusAgent = new DicomAttribute(String.class, 0x0018, 0x0010, LO, "ContrastBolusAgent", "Contrast Bolus Agent");
    }

    /**
     * The short description defaults to the display name when no separate label is given.
     */
    private DicomAttribute(Class type, int group, int element, String vr, String name, String description) {
        // Passing the description twice makes the display name and the short label the same
        // string.
        this(type, group, element, vr, name, description, description);
    }

    /**
     * Private, so the static block is the only place instances come from. This keeps one object
     * per attribute, so callers can compare them by identity or equals().
     */
    private DicomAttribute(Class type, int group, int element, String vr, String name, String displayName, String shortDescription) {
        // ModelProperty receives only the type, name and display name. The tag, VR and short label
        // are kept in this subclass.
        super(type, name, displayName);
        // The tag fields are assigned before the registry put and the assert below, because both
        // getGroupElementKey and lookUpVR (through getJdtDname) read mGroup and mElement.
        mGroup = group;
        mElement = element;
        mVr = vr;
        mShortDescription = shortDescription;
        // The key packs group and element into one long, so two attributes with the same tag
        // overwrite each other here.
        mInstanceMap.put(getGroupElementKey(mGroup, mElement), this);

        // This check runs only when the JVM has assertions enabled; otherwise a VR that disagrees
        // with the JDT dictionary goes unnoticed. The message calls lookUpVR() again only when the
        // check fails.
        assert mVr == lookUpVR() : name + ": the VR (" + mVr + ") should match JDT's (" + lookUpVR() + ")";

        // Names are the keys for getAttributeFromName and getAllAttributes, so a repeated name
        // drops the earlier instance from both.
        mNamesToAttributes.put(name, this);
    }

    /**
     * Returns the tag group, for example 0x0028 for Rows.
     */
    public int getGroup() {
        return mGroup;
    }

    /**
     * Returns the element part of the tag, for example 0x0010 for Rows.
     */
    public int getElement() {
        return mElement;
    }

    /**
     * Returns the VR string given at construction, which may be "US_SS" for the few attributes
     * that use that literal.
     */
    public String getVR() {
        return mVr;
    }

    /**
     * Returns the short label, or the display name when none was supplied.
     */
    public String getShortDescription() {
        return mShortDescription;
    }

    /**
     * The help text is looked up by instance, so it depends on the singleton rule above.
     */
    public String getHelpString() {
        // DicomAttributeHelpText receives this object itself, not its name or tag.
        return DicomAttributeHelpText.getHelpString(this);
    }

    /**
     * Group and element are printed in unpadded lowercase hex. Rows, for example, gives "(28,10)
     * US  " followed by its name.
     */
    public String toString() {
        // Modality, for instance, prints as "(8,60) CS  Modality". The two spaces before the name
        // are part of the format.
        return "(" + Integer.toHexString(mGroup) + "," + Integer.toHexString(mElement) + ") " + mVr + "  " + getName();
    }

    /**
     * This returns the VR code name that the JDT dictionary holds for this tag. It is used only to
     * cross-check mVr at construction.
     */
    private String lookUpVR() {
        // getJdtDname is evaluated again here and not cached, so each call goes through two
        // dictionary lookups.
        return DDict.getTypeCodeName(getJdtDname());
    }

    /**
     * This is the JDT toolkit's own identifier for the tag, for calls into that library that need
     * it instead of group and element.
     */
    public int getJdtDname() {
        // The value is recomputed from group and element on every call. It resolves only for tags
        // the JDT dictionary knows, including the ones added by CustomDDictEntries before the
        // static block builds any attribute.
        return DDict.lookupDDict(mGroup, mElement);
    }

    /**
     * Returns null for any tag not registered in the static block.
     */
    public static DicomAttribute getInstance(int group, int element) {
        // The key is built the same way as in the constructor, so Long.equals matches an entry
        // only when both group and element agree. Passing 0x0028 and 0x0011, for example, finds
        // Columns.
        Long groupElementKey = getGroupElementKey(group, element);
        return (DicomAttribute)mInstanceMap.get(groupElementKey);
    }

    /**
     * The group goes in the high 32 bits and the element in the low 32. For example, group 0x0028
     * with element 0x0010 gives 0x0000002800000010. The halves stay apart only while element is
     * non-negative, which holds for 16-bit tag elements.
     */
    private static Long getGroupElementKey(int group, int element) {
        // The element is widened to long and added, not ORed. The non-negative-element condition
        // described above therefore also keeps the addition from carrying into the group half.
        return new Long((((long)group) << 32) + element);
    }

    /**
     * The match is exact and case-sensitive on the programmatic name, not the display name. An
     * unknown name returns null.
     */
    public static DicomAttribute getAttributeFromName(String name) {
        // Passing null also returns null. HashMap accepts a null key for lookup, and every
        // registered name here is a non-null literal.
        return (DicomAttribute)mNamesToAttributes.get(name);
    }

    /**
     * Returns a fresh list on each call, so changing it does not touch the registry. The order
     * comes from the HashMap and is unspecified.
     */
    public static List getAllAttributes() {
        // The list has one entry per distinct registered name. An attribute whose name was later
        // reused by another entry would not appear in it.
        return new ArrayList(mNamesToAttributes.values());
    }

}
