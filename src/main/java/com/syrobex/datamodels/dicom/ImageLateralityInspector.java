package com.syrobex.datamodels.dicom;

import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;

/**
 * Utility class for accessing image laterality information.
 * 
 * 
 */
public class ImageLateralityInspector {
	
    /**
     * Private constructor for a utility class
     */
    private ImageLateralityInspector() {
    	// Empty constructor
    }
    
	/**
	 * Locate the laterality defined by this image.
	 * @param imageAccessor a potentially wrapped accessor to some sort of image
	 * @return the laterality, or null if it is undetermined.
	 */
	public static ImageLaterality lookup(ImageDicomValueAccessor imageAccessor)
	{
		// Reads from the accessor that carries the laterality fields, which may differ from the
		// one passed in.
		imageAccessor = DicomValueAccessorUtilities.getLateralityAccessor(imageAccessor);
		// Try the laterality attributes one after the other until one is set.
		ImageLaterality foundLaterality = getLaterality(imageAccessor, 1847);
		
		if (foundLaterality == null)
		{
			foundLaterality = getLaterality(imageAccessor, 1308);
		}

		if (foundLaterality == null)
		{
			foundLaterality = getLaterality(imageAccessor, 443);
		}
		
		return foundLaterality;
	}
	
	/**
	 * Gets the laterality of the given accessor, if defined by the field indicated in the argument
	 * @param laterality an accessor for viewing the dicom laterality fields
	 * @param fieldToInspect the laterality field within the laterality dicom object to inspect
	 * @return the laterality found, or null, if that field is not set (or does not exist)
	 */
	private static ImageLaterality getLaterality(DicomValueAccessor laterality, int fieldToInspect)
	{
		String lateralityString = laterality.getElementValueString(fieldToInspect, null);
		if (lateralityString == null)
		{
			return null;
		}
		// The value is normalised to match the upper-case codes registered in ImageLaterality.
		lateralityString = lateralityString.trim().toUpperCase();
		
		return ImageLaterality.lookup(lateralityString);
}
}
