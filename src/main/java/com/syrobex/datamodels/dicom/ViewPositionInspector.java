package com.syrobex.datamodels.dicom;

import StringUtilities.StringCheck;

import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;

import java.util.Iterator;

/**
 * Helper class for deciding what {@link ViewPosition} value, if any, is appropriate to set in the DICOM View Position
 * tag (0x0018, 0x5101).
 * 
 */
public class ViewPositionInspector {

    private ViewPositionInspector() {
        // this class is not intended to be instantiated
    }

    /**
     * Get a ViewPosition value, possibly parsing an existing (possibly non-conformant) DICOM tag. If the existing value
     * is determined not to be a valid ViewPosition, return UNKNOWN.
     * 
     * @param imageDicomValueAccessor an image attribute accessor
     * @param checkStudyDescription if the view position is blank, parse the study description instead
     * (see {@link #parseViewPosition(ImageDicomValueAccessor, boolean)})
     * 
     * @return a dicom view position appropriate to the specified accessor. The result may be a non defined term
     * such as LATERAL, OBLIQUE or DECUBITUS when it had to be parsed.
     * @see ViewPosition
     */
    public static ViewPosition lookup(ImageDicomValueAccessor imageDicomValueAccessor, boolean checkStudyDescription) {
        // View Position
        ViewPosition viewPosition = ViewPosition.lookupDicomDefinedTerm(imageDicomValueAccessor.getElementValueString(381, null));
        // A valid defined term is used as-is; anything else, including LATERAL, is reparsed from
        // the raw text.
        if (viewPosition != ViewPosition.UNKNOWN) { return viewPosition; }
        return parseViewPosition(imageDicomValueAccessor, checkStudyDescription);
    }
    
    private static ViewPosition parseViewPosition(ImageDicomValueAccessor imageDicomValueAccessor, boolean checkStudyDescription) {
        // View Position
        String viewPositionString = imageDicomValueAccessor.getElementValueString(381, ""); 
        // The study description is consulted only when the view position is blank and the caller
        // asks for it.
        if (StringCheck.isStringBlank(viewPositionString) && checkStudyDescription) {
            // Study Description
            viewPositionString = imageDicomValueAccessor.getElementValueString(97, "");
        }

        viewPositionString = viewPositionString.toUpperCase();
        for (Iterator i = ViewPosition.dicomDefinedTerms().iterator(); i.hasNext();) {
            ViewPosition definedTerm = (ViewPosition) i.next();
            // the defined term must appear as a whole word
            if (viewPositionString.matches(".*\\b" + definedTerm.name() + "\\b.*")) { return definedTerm; }
        }

        // fall back to words starting with LAT, DEC or OBL, then combine with the image laterality
        ViewPosition viewPosition = ViewPosition.UNKNOWN;
        
        // Later checks overwrite earlier ones, so OBL beats DEC, which beats LAT when several
        // prefixes appear.
        if (viewPositionString.matches(".*\\bLAT.*")) {
            viewPosition = ViewPosition.LATERAL;
        }
        if (viewPositionString.matches(".*\\bDEC.*")) {
           viewPosition = ViewPosition.DECUBITUS;
        }
        if (viewPositionString.matches(".*\\bOBL.*")) {
           viewPosition = ViewPosition.OBLIQUE;
        }
        // Laterality refines a generic view into a left or right term; with any other laterality
        // the generic term is returned.
        ImageLaterality laterality = ImageLateralityInspector.lookup(imageDicomValueAccessor);

        if (laterality == ImageLaterality.Left) {
            switch (viewPosition) {
                case LATERAL:
                    return ViewPosition.LL;
                case DECUBITUS:
                    return ViewPosition.LLD;
                case OBLIQUE:
                    return ViewPosition.LLO;
                default:
            }
        }
        if (laterality == ImageLaterality.Right) {
            switch (viewPosition) {
                case LATERAL:
                    return ViewPosition.RL;
                case DECUBITUS:
                    return ViewPosition.RLD;
                case OBLIQUE:
                    return ViewPosition.RLO;
                default:
            }
        }
        return viewPosition;
    }
}
