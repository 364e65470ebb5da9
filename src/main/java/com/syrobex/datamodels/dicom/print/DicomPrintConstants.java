/*
 * Holds the string values of DICOM print attributes, grouped by the SOP class or module they
 * belong to, along with helpers used around them. The printer classes pass createEntries output
 * into PrinterConfiguration value lists. getFilmSize reads a film size map built once in the
 * static initializer and made read-only. Each module getter returns a fresh unmodifiable list of
 * DicomAttribute tags in a fixed order. getImageDisplayFormatDimension turns a display format
 * string into a Dimension, falling back to 1 by 1 when parsing fails.
 */
package com.syrobex.datamodels.dicom.print;

import DataStructures.Size;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.ImageDisplayParameters;
import com.syrobex.lib.logging.DebugManager;

import java.awt.Dimension;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DicomPrintConstants
{
    /**
     * Film size ID to Size, read-only after class loading; put or remove on it throws
     * UnsupportedOperationException.
     */
    private static final Map FILM_SIZE_MAP;

    static
    {
        // This block sits above the FILM_SIZE_ID constants yet sees their values, because constant
        // fields initialized with string literals are resolved before any static code runs. A
        // constant changed to a computed value would still be null here, and its map key would be
        // null.
        FILM_SIZE_MAP = createFilmSizeMap();
    }

    // ----------------------------------------------------------------
    // Print Job SOP

    public static final String PRINT_PRIORITY_HIGH                         = "HIGH";
    public static final String PRINT_PRIORITY_MED                          = "MED";
    public static final String PRINT_PRIORITY_LOW                          = "LOW";

    // ----------------------------------------------------------------
    // Basic Film Session SOP

    public static final String MEDIUM_TYPE_PAPER                = "PAPER";
    public static final String MEDIUM_TYPE_CLEAR                = "CLEAR FILM";
    public static final String MEDIUM_TYPE_BLUE                 = "BLUE FILM";
    public static final String MEDIUM_TYPE_MAMMO_CLEAR_FILM     = "MAMMO CLEAR FILM";
    public static final String MEDIUM_TYPE_MAMMO_BLUE_FILM      = "MAMMO BLUE FILM";
    /**
     * CURRENT is both a medium type and a film destination value.
     */
    public static final String MEDIUM_TYPE_CURRENT              = "CURRENT";

    public static final String FILM_DESTINATION_MAGAZINE        = "MAGAZINE";
    public static final String FILM_DESTINATION_PROCESSOR       = "PROCESSOR";
    public static final String FILM_DESTINATION_BIN             = "BIN";
    public static final String FILM_DESTINATION_CURRENT         = "CURRENT";

    // ----------------------------------------------------------------
    // Basic Film Box SOP

    public static final String IMAGE_DISPLAY_FORMAT_STANDARD            = "STANDARD\\";
    /**
     * STANDARD, ROW, COL and CUSTOM end in one backslash, written \\ in Java, so arguments can be
     * appended directly, as in STANDARD\1,1. SLIDE and SUPERSLIDE carry no separator.
     */
    public static final String IMAGE_DISPLAY_FORMAT_ROW                 = "ROW\\";
    public static final String IMAGE_DISPLAY_FORMAT_COL                 = "COL\\";
    public static final String IMAGE_DISPLAY_FORMAT_SLIDE               = "SLIDE";
    public static final String IMAGE_DISPLAY_FORMAT_SUPERSLIDE          = "SUPERSLIDE";
    public static final String IMAGE_DISPLAY_FORMAT_CUSTOM              = "CUSTOM\\";

    public static final String FILM_ORIENTATION_PORTRAIT                = "PORTRAIT";
    public static final String FILM_ORIENTATION_LANDSCAPE               = "LANDSCAPE";

    public static final String FILM_SIZE_ID_8INX10IN                    = "8INX10IN";
    /**
     * An underscore stands for the decimal point of 8.5 by 11, matching the 8.5 passed in
     * createFilmSizeMap.
     */
    public static final String FILM_SIZE_ID_8_5INX11IN                  = "8_5INX11IN";
    public static final String FILM_SIZE_ID_10INX12IN                   = "10INX12IN";
    public static final String FILM_SIZE_ID_10INX14IN                   = "10INX14IN";
    public static final String FILM_SIZE_ID_11INX14IN                   = "11INX14IN";
    public static final String FILM_SIZE_ID_11INX17IN                   = "11INX17IN";
    public static final String FILM_SIZE_ID_14INX14IN                   = "14INX14IN";
    public static final String FILM_SIZE_ID_14INX17IN                   = "14INX17IN";
    public static final String FILM_SIZE_ID_14INX36IN                   = "14INX36IN";
    public static final String FILM_SIZE_ID_14INX51IN                   = "14INX51IN";
    public static final String FILM_SIZE_ID_24CMX24CM                   = "24CMX24CM";
    public static final String FILM_SIZE_ID_24CMX30CM                   = "24CMX30CM";

    /**
     * ISO paper sizes, which createFilmSizeMap stores in millimetres.
     */
    public static final String FILM_SIZE_ID_A4                          = "A4";
    public static final String FILM_SIZE_ID_A3                          = "A3";

    public static final String MAGNIFICATION_TYPE_REPLICATE             = "REPLICATE";
    public static final String MAGNIFICATION_TYPE_BILINEAR              = "BILINEAR";
    public static final String MAGNIFICATION_TYPE_CUBIC                 = "CUBIC";
    public static final String MAGNIFICATION_TYPE_NONE                  = "NONE";

    public static final String BORDER_DENSITY_BLACK                     = "BLACK";
    public static final String BORDER_DENSITY_WHITE                     = "WHITE";

    /**
     * Same strings as the border density values, so either pair of constants matches both
     * attributes.
     */
    public static final String EMPTY_IMAGE_DENSITY_BLACK                = "BLACK";
    public static final String EMPTY_IMAGE_DENSITY_WHITE                = "WHITE";

    public static final String TRIM_YES                                 = "YES";
    public static final String TRIM_NO                                  = "NO";

    public static final String REQUESTED_RESOLUTION_ID_STANDARD         = "STANDARD";
    public static final String REQUESTED_RESOLUTION_ID_HIGH             = "HIGH";

    // ----------------------------------------------------------------
    // Basic Grayscale Image Box SOP / Image Box Pixel Presentation Module

    public static final String POLARITY_NORMAL                          = "NORMAL";
    public static final String POLARITY_REVERSE                         = "REVERSE";

    public static final String REQUESTED_DECIMATECROP_BEHAVIOR_DECIMATE = "DECIMATE";
    public static final String REQUESTED_DECIMATECROP_BEHAVIOR_CROP     = "CROP";
    public static final String REQUESTED_DECIMATECROP_BEHAVIOR_FAIL     = "FAIL";

    // ----------------------------------------------------------------
    // Print Job SOP / Print Job Module

    public static final String EXECUTION_STATUS_PENDING                 = "PENDING";
    public static final String EXECUTION_STATUS_PRINTING                = "PRINTING";
    public static final String EXECUTION_STATUS_DONE                    = "DONE";
    public static final String EXECUTION_STATUS_FAILURE                 = "FAILURE";

    /**
     * Equal to EXECUTION_STATUS_DONE, but it belongs to ExecutionStatusInfo rather than
     * ExecutionStatus; getPrintJobModule lists both tags.
     */
    public static final String EXECUTION_STATUS_INFO_DONE               = "DONE";
    public static final String EXECUTION_STATUS_INFO_NORMAL             = "NORMAL";
    public static final String EXECUTION_STATUS_INFO_INVALID_PAGE_DES   = "INVALID PAGE DES";
    public static final String EXECUTION_STATUS_INFO_INSUFFIC_MEMORY    = "INSUFFIC MEMORY";

    // ----------------------------------------------------------------
    // Printer SOP / Printer Module

    public static final String PRINTER_STATUS_NORMAL                    = "NORMAL";
    public static final String PRINTER_STATUS_WARNING                   = "WARNING";
    public static final String PRINTER_STATUS_FAILURE                   = "FAILURE";

    public static final String PRINTER_STATUS_INFO_NORMAL               = "NORMAL";

    // ----------------------------------------------------------------
    // Printer Configuration

    public static final String COLOR_IMAGE_PRINTING_FLAG_BESTFIT        = "BESTFIT";
    /**
     * Each printer configuration flag pairs BESTFIT with REJECT, except collation, which is YES or
     * NO.
     */
    public static final String COLOR_IMAGE_PRINTING_FLAG_REJECT         = "REJECT";
    public static final String COLLATION_FLAG_YES                       = "YES";
    public static final String COLLATION_FLAG_NO                        = "NO";
    public static final String ANNOTATION_FLAG_BESTFIT                  = "BESTFIT";
    public static final String ANNOTATION_FLAG_REJECT                   = "REJECT";
    public static final String IMAGE_OVERLAY_FLAG_BESTFIT               = "BESTFIT";
    public static final String IMAGE_OVERLAY_FLAG_REJECT                = "REJECT";
    public static final String PRESENTATION_LUT_FLAG_BESTFIT            = "BESTFIT";
    public static final String PRESENTATION_LUT_FLAG_REJECT             = "REJECT";
    public static final String IMAGE_BOX_PRESENTATION_LUT_FLAG_BESTFIT  = "BESTFIT";
    public static final String IMAGE_BOX_PRESENTATION_LUT_FLAG_REJECT   = "REJECT";

    // ----------------------------------------------------------------

    public static final int DEFAULT_MARGIN_IN_MM = 20;

    /**
     * Splits on single spaces and skips empty tokens, so doubled or leading spaces add nothing;
     * kept tokens are added untrimmed. Example: prefix STANDARD\ and list 1,1 followed by two
     * spaces and 2,2 yields tokens 1,1, an empty token and 2,2, giving STANDARD\1,1 and
     * STANDARD\2,2. A null list throws NullPointerException.
     */
    public static List createEntries(String prefix, String list)
    {
        List entries = new ArrayList();
        String[] tokens = list.split(" ");
        for (int i = 0; i < tokens.length; i++)
        {
            if (tokens[i].trim().length() == 0)
                continue;
            entries.add(prefix + tokens[i]);
        }
        return entries;
    }

    /**
     * Adds decimal strings for every integer from from through to inclusive; the capacity
     * 1+to-from fits exactly. For example, (100, 299) gives 200 strings, 100 to 299. When to is
     * one below from the list is empty; any lower to makes the capacity negative, and ArrayList
     * throws IllegalArgumentException.
     */
    public static List createEntries(int from, int to)
    {
        List list = new ArrayList(1 + to - from);
        for (int i = from; i <= to; i++)
        {
            list.add("" + i);
        }
        return list;
    }

    public static String createStandardImageDisplayFormat(int rows, int columns)
    {
        // Columns come before rows, the STANDARD\C,R order: rows 2 and columns 3 give
        // STANDARD\3,2.
        return IMAGE_DISPLAY_FORMAT_STANDARD + columns + "," + rows;
    }

    public static Size getFilmSize(Object filmSizeId)
    {
        // Only the String IDs above are keys, so a null, unknown ID or non-String argument returns
        // null.
        return (Size)FILM_SIZE_MAP.get(filmSizeId);
    }

    private static Map createFilmSizeMap()
    {
        Map filmSizeMap = new HashMap();
        // The inch IDs use inIN, the centimetre IDs inCM and the A sizes inMM, matching the unit
        // named in each ID.
        filmSizeMap.put(FILM_SIZE_ID_8INX10IN, Size.inIN(8, 10));
        filmSizeMap.put(FILM_SIZE_ID_8_5INX11IN, Size.inIN(8.5, 11));
        filmSizeMap.put(FILM_SIZE_ID_10INX12IN, Size.inIN(10, 12));
        filmSizeMap.put(FILM_SIZE_ID_10INX14IN, Size.inIN(10, 14));
        filmSizeMap.put(FILM_SIZE_ID_11INX14IN, Size.inIN(11, 14));
        filmSizeMap.put(FILM_SIZE_ID_11INX17IN, Size.inIN(11, 17));
        filmSizeMap.put(FILM_SIZE_ID_14INX14IN, Size.inIN(14, 14));
        filmSizeMap.put(FILM_SIZE_ID_14INX17IN, Size.inIN(14, 17));
        filmSizeMap.put(FILM_SIZE_ID_14INX36IN, Size.inIN(14, 36));
        filmSizeMap.put(FILM_SIZE_ID_14INX51IN, Size.inIN(14, 51));
        filmSizeMap.put(FILM_SIZE_ID_24CMX24CM, Size.inCM(24, 24));
        filmSizeMap.put(FILM_SIZE_ID_24CMX30CM, Size.inCM(24, 30));
        filmSizeMap.put(FILM_SIZE_ID_A4, Size.inMM(210, 297));
        filmSizeMap.put(FILM_SIZE_ID_A3, Size.inMM(297, 420));
        // Wrapped so the shared map cannot be changed through FILM_SIZE_MAP.
        return Collections.unmodifiableMap(filmSizeMap);
    }

    public static String[] getFilmSizes()
    {
        // A new array each call, so callers may change their copy. It holds the same fourteen IDs
        // as the map keys, in the order the map is filled.
        return new String[]
        { FILM_SIZE_ID_8INX10IN, FILM_SIZE_ID_8_5INX11IN, FILM_SIZE_ID_10INX12IN, FILM_SIZE_ID_10INX14IN, FILM_SIZE_ID_11INX14IN, FILM_SIZE_ID_11INX17IN, FILM_SIZE_ID_14INX14IN, FILM_SIZE_ID_14INX17IN, FILM_SIZE_ID_14INX36IN, FILM_SIZE_ID_14INX51IN, FILM_SIZE_ID_24CMX24CM, FILM_SIZE_ID_24CMX30CM, FILM_SIZE_ID_A4, FILM_SIZE_ID_A3 };
    }

    // FILM SESSION MODULES
    // ------------------------------------------------------
    public static List getBasicFilmSessionPresentationModule()
    {
        // Each module getter builds a new list per call and wraps it as unmodifiable, so adding or
        // removing throws UnsupportedOperationException. Tag order follows the insertion order.
        List tags = new ArrayList();
        tags.add(DicomAttribute.NumberOfCopies);
        tags.add(DicomAttribute.PrintPriority);
        tags.add(DicomAttribute.MediumType);
        tags.add(DicomAttribute.FilmDestination);
        tags.add(DicomAttribute.FilmSessionLabel);
        tags.add(DicomAttribute.MemoryAllocation);
        tags.add(DicomAttribute.OwnerID);
        return Collections.unmodifiableList(tags);
    }

    public static List getBasicFilmSessionRelationshipModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.ReferencedFilmBoxSequence);
        tags.add(DicomAttribute.ProposedStudySequence);
        return Collections.unmodifiableList(tags);
    }

    // FILM BOX MODULES
    // ------------------------------------------------------
    public static List getBasicFilmBoxPresentationModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.ImageDisplayFormat);
        tags.add(DicomAttribute.AnnotationDisplayFormatID);
        tags.add(DicomAttribute.FilmOrientation);
        tags.add(DicomAttribute.FilmSizeID);
        tags.add(DicomAttribute.MagnificationType);
        tags.add(DicomAttribute.SmoothingType);
        tags.add(DicomAttribute.BorderDensity);
        tags.add(DicomAttribute.EmptyImageDensity);
        tags.add(DicomAttribute.MinDensity);
        tags.add(DicomAttribute.MaxDensity);
        tags.add(DicomAttribute.Trim);
        tags.add(DicomAttribute.ConfigurationInformation);
        tags.add(DicomAttribute.Illumination);
        tags.add(DicomAttribute.ReflectedAmbientLight);
        tags.add(DicomAttribute.RequestedResolutionID);
        return Collections.unmodifiableList(tags);
    }

    public static List getBasicFilmBoxRelationshipModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.ReferencedFilmSessionSequence);
        tags.add(DicomAttribute.ReferencedImageBoxSequence);
        tags.add(DicomAttribute.ReferencedBasicAnnotationBox);
        tags.add(DicomAttribute.ReferencedPresentationLUT);
        return Collections.unmodifiableList(tags);
    }

    // BASIC GRAYSCALE IMAGE BOX SOP INFORMATION MODULE CONTENTS
    // ------------------------------------------------------
    public static List getImageBoxPixelPresentationModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.ImagePosition);
        tags.add(DicomAttribute.Polarity);
        // MagnificationType, SmoothingType and ConfigurationInformation also appear in the film
        // box presentation list; a tag can belong to several modules.
        tags.add(DicomAttribute.MagnificationType);
        tags.add(DicomAttribute.SmoothingType);
        tags.add(DicomAttribute.ConfigurationInformation);
        tags.add(DicomAttribute.RequestedImageSize);
        tags.add(DicomAttribute.RequestedDecimateCropBehavior);
        tags.add(DicomAttribute.BasicGrayscaleImageSequence);
        tags.add(DicomAttribute.BasicColorImageSequence);
        tags.add(DicomAttribute.ReferencedImageOverlayBox);
        tags.add(DicomAttribute.OriginalImageSequence);
        return Collections.unmodifiableList(tags);
    }

    // ANNOTATION BOX MODULES
    // ------------------------------------------------------
    public static List getBasicAnnotationPresentationModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.AnnotationPosition);
        tags.add(DicomAttribute.TextString);
        return Collections.unmodifiableList(tags);
    }

    // PRINT JOB INFORMATION ENTITY
    // ------------------------------------------------------
    public static List getPrintJobModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.ExecutionStatus);
        tags.add(DicomAttribute.ExecutionStatusInfo);
        tags.add(DicomAttribute.CreationDate);
        tags.add(DicomAttribute.CreationTime);
        // PrintPriority also appears in the film session presentation and print request lists.
        tags.add(DicomAttribute.PrintPriority);
        tags.add(DicomAttribute.PrinterName);
        tags.add(DicomAttribute.Originator);
        return Collections.unmodifiableList(tags);
    }

    // PRINTER INFORMATION ENTITY
    // ------------------------------------------------------
    public static List getPrinterModule()
    {
        List tags = new ArrayList();
        tags.add(DicomAttribute.PrinterStatus);
        tags.add(DicomAttribute.PrinterStatusInfo);
        tags.add(DicomAttribute.PrinterName);
        tags.add(DicomAttribute.Manufacturer);
        tags.add(DicomAttribute.ManufacturerModelName);
        tags.add(DicomAttribute.DeviceSerialNumber);
        tags.add(DicomAttribute.SoftwareVersions);
        tags.add(DicomAttribute.DateOfLastCalibration);
        tags.add(DicomAttribute.TimeOfLastCalibration);
        return Collections.unmodifiableList(tags);
    }

    // PRINT QUEUE MANAGEMENT SOP
    // ------------------------------------------------------
    public static List getPrintRequestModule()
    {
        List tags = new ArrayList();
        // Holds every tag of getBasicFilmSessionPresentationModule, plus the printing flags,
        // lighting, configuration and stored print reference tags.
        tags.add(DicomAttribute.NumberOfCopies);
        tags.add(DicomAttribute.PrintPriority);
        tags.add(DicomAttribute.MediumType);
        tags.add(DicomAttribute.FilmDestination);
        tags.add(DicomAttribute.FilmSessionLabel);
        tags.add(DicomAttribute.MemoryAllocation);
        tags.add(DicomAttribute.ColorImagePrintingFlag);
        tags.add(DicomAttribute.CollationFlag);
        tags.add(DicomAttribute.AnnotationFlag);
        tags.add(DicomAttribute.ImageOverlayFlag);
        tags.add(DicomAttribute.PresentationLUTFlag);
        tags.add(DicomAttribute.ImageBoxPresentationLUTFlag);
        tags.add(DicomAttribute.ConfigurationInformation);
        tags.add(DicomAttribute.Illumination);
        tags.add(DicomAttribute.ReflectedAmbientLight);
        tags.add(DicomAttribute.OwnerID);
        tags.add(DicomAttribute.ReferencedStoredPrintSequence);
        return Collections.unmodifiableList(tags);
    }

    public static List getPrinterConfigurationModule()
    {
        List tags = new ArrayList();
        // A one-tag list, still returned unmodifiable like the others.
        tags.add(DicomAttribute.PrinterConfiguration);
        return Collections.unmodifiableList(tags);
    }

    public static Dimension getImageDisplayFormatDimension(String standardImageDisplayFormat)
    {
        try
        {
            // Parsing is left to ImageDisplayParameters; its ParseException is the only failure
            // handled here.
            ImageDisplayParameters imageDisplayFormat = new ImageDisplayParameters(standardImageDisplayFormat);
            int[] arguments = imageDisplayFormat.getArguments();
            // The first parsed argument becomes the Dimension width and the second its height.
            // Fewer than two arguments throws ArrayIndexOutOfBoundsException, which is not caught.
            return new Dimension(arguments[0], arguments[1]);
        }
        catch (ParseException e)
        {
            // Logs the string that failed to parse, together with the exception, before returning
            // the fallback.
            DebugManager.getDefault().printException("Cannot convert image display format value to rows and columns: " + standardImageDisplayFormat, e);
            // default can be 1x1
            return new Dimension(1, 1);
        }
    }
}
