/*
 * Describes how one image is shown: identifier, label, referenced image, display parameters
 * computed from a DICOM value accessor, a shutter, and overlays.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.rendering.DisplayParameters;

public interface ImageDisplayInfo {

	public String getUid();

	public String getLabel();

	public ReferencedImageIdentifier getReferencedImage();

	/**
	 * This method and getOverlays may both throw DicomException.
	 */
	public DisplayParameters computeDisplayParameters(final ImageDicomValueAccessor iDVA) throws DicomException;

	public DisplayShutter getShutter();

	public ImmutableList getOverlays() throws DicomException;
}
