package com.syrobex.lib.imaging.series;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.dicomtools.DefaultDicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectCopier;
import com.syrobex.lib.dicomtools.DicomObjectProvider;
import com.syrobex.lib.dicomtools.DicomObjectSupplier;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.dicomtools.PrivateElement;
import com.syrobex.lib.imaging.DicomBitmapOverlayDescriptorFactory;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Series header backed by a set of DICOM instances sharing the same Study
 * Instance UID and Series Instance UID. Element values are read for a given
 * image index; an index of -1 reads the values of the first instance.
 * All instances must either contain image data or not contain image data.
*/
public class DicomSeriesHeader extends AbstractSeriesHeader implements DicomObjectProvider {

	/**
	 * One entry per frame, in insertion order; an ImageId's series header index is the position in
	 * this list.
	 */
	private final List mDicomEntryList = Lists.newArrayList();
	/**
	 * Keyed by SOP Instance UID; holds every instance, including non-image ones that add no
	 * entries to mDicomEntryList.
	 */
	private final Map mDicomObjectSupplierMap = Maps.newHashMap();
	private final boolean mAllowDicomObjectReplace;

	public DicomSeriesHeader(List dicomObjectSuppliers) {
		this(dicomObjectSuppliers, false);
	}

	/**
	 * 
	 * @param dicomObjectSuppliers
	 * @param allowDicomObjectReplace whether replaceSopInstance() may replace
	 *        the DICOM objects of existing SOP instances
	 */
	public DicomSeriesHeader(List dicomObjectSuppliers, boolean allowDicomObjectReplace) {

		mAllowDicomObjectReplace = allowDicomObjectReplace;
		for (Iterator iter = dicomObjectSuppliers.iterator(); iter.hasNext();) {
			DicomObjectSupplier dicomObjectSupplier = (DicomObjectSupplier)iter.next();
			addSopInstanceInternal(dicomObjectSupplier);
		}
	}

	private final void validateAtrribute(String nameForDebug, String newValue, String oldValue) {
		if (! newValue.equals(oldValue)) {
			throw new IllegalArgumentException("Cannot add: " + nameForDebug + " is ["
					+ oldValue + "] in SeriesHeader, but [" + newValue
					+ "] in new instance.");
		}
	}
	
	/**
	 * The first instance is checked only for a non-null Series Instance UID; later ones must match
	 * the study and series UIDs already held and bring a new SOP Instance UID.
	 */
	private final void validateNewInstance(String sopInstanceUid, String seriesInstanceUid, String studyInstanceUid) throws IllegalArgumentException {

		if (seriesInstanceUid == null) {
			throw new IllegalArgumentException("Cannot add: Series Instance UID is null in new instance.");
		}

		if (getNumberOfDicomObjects() == 0) {
			return;
		}
		
		validateAtrribute("Study Instance UID", studyInstanceUid, getStudyInstanceUid());
		validateAtrribute("Series Instance UID", seriesInstanceUid, getSeriesInstanceUid());
		
		if (mDicomObjectSupplierMap.containsKey(sopInstanceUid))
		{
			throw new IllegalArgumentException("Cannot add: duplicate SOP Instance UID [" + sopInstanceUid + "]");
		}
		
	}

	@Override
	public List addSopInstance(DicomObject dicomObject) {
		return addSopInstanceInternal(new DefaultDicomObjectSupplier(dicomObject));
	}

	private List addSopInstanceInternal(final DicomObjectSupplier dicomObjectSupplier) {

		// Runs before validation, so it also runs for an instance that is then rejected.
		this.updatePersistentImageIdMap();

		DicomObjectValueAccessor dicomObjectValueAccessor = new DicomObjectValueAccessor((DicomObject) dicomObjectSupplier.get());
		String sopInstanceUid = dicomObjectValueAccessor.getElementValueString(63, null);
		// also this is where the Series Instance UID and Study Instance UID are validated:
		validateNewInstance(
			sopInstanceUid,
			dicomObjectValueAccessor.getElementValueString(426, null),
			dicomObjectValueAccessor.getElementValueString(425, null)
		);

		boolean isImage = hasImageData(dicomObjectValueAccessor);
		// Having instances but no entries means the series so far holds non-image objects; the new
		// instance must be of the same kind.
		if (!mDicomObjectSupplierMap.isEmpty() && isImage != !mDicomEntryList.isEmpty()) {
			// all instances must either be images or not be images
			throw new IllegalArgumentException("Cannot mix image and non-image DICOM objects in the same series");
		}

		// Stored before entries are created; a null SOP Instance UID is accepted here as a HashMap
		// key.
		mDicomObjectSupplierMap.put(sopInstanceUid, dicomObjectSupplier);

		List imageIds = new ArrayList();
		if (isImage) {
			int frameCount = getNumberOfFrames(dicomObjectValueAccessor);

			// One entry per frame; a single-frame instance gets one entry.
			for (int frame = 0; frame < frameCount; frame++) {
				// The new ImageId takes the list size before the add, so ids are consecutive and
				// match list positions, e.g. three frames added to two entries get ids 2, 3 and 4.
				imageIds.add(new ImageId(mDicomEntryList.size()));
				mDicomEntryList.add(new DicomEntry(dicomObjectSupplier, frame));
			}
		}
		return imageIds;
	}

	/**
	 * Replaces the DICOM object of an existing SOP instance, if replacement
	 * is allowed. The new object must match the old one in having image data
	 * and in its number of frames.
	 * 
	 * @return true if the object was replaced
	 */
	@Override
	public boolean replaceSopInstance(DicomObject dicomObject) {

		DicomObjectValueAccessor dicomObjectValueAccessor = new DicomObjectValueAccessor(dicomObject);
		String sopInstanceUid = dicomObjectValueAccessor.getElementValueString(63, null);
		DicomObjectSupplier dicomObjectSupplier = (DicomObjectSupplier) mDicomObjectSupplierMap.get(sopInstanceUid);

		if (dicomObjectSupplier == null) {
			throw new IllegalArgumentException("Cannot replace: SOP instance UID " + sopInstanceUid + " not found");
		}

		DicomObjectValueAccessor oldDicomerObjectValueAccessor = new DicomObjectValueAccessor((DicomObject) dicomObjectSupplier.get());

		if (hasImageData(dicomObjectValueAccessor) != hasImageData(oldDicomerObjectValueAccessor)) {
			throw new IllegalArgumentException(
				"new instance " + (hasImageData(dicomObjectValueAccessor) ? "is" : "is not")
						+ " an image, but old instance " + (hasImageData(oldDicomerObjectValueAccessor) ? "is" : "is not") + " an image");

		}

		// Frame counts must stay equal because existing entries and ImageIds point to frames of
		// this supplier.
		if (getNumberOfFrames(oldDicomerObjectValueAccessor) != getNumberOfFrames(dicomObjectValueAccessor)) {
			throw new IllegalArgumentException("Number of frames changed from " + getNumberOfFrames(oldDicomerObjectValueAccessor)
					+ " to " + getNumberOfFrames(dicomObjectValueAccessor));
		}
		
		// The image-data and frame checks still run and may throw even when replacement is not
		// allowed.
		if (mAllowDicomObjectReplace)
		{
			dicomObjectSupplier.set(dicomObject);
			return true;
		}

		return false;
	}

	@Override
	public boolean hasEncapsulatedImageData(ImageId imageId) {
	    DicomObjectValueAccessor dicomValueAccessor = getDicomValueAccessorByImage(imageId.getSeriesHeaderIndex());
		if (hasImageData(dicomValueAccessor)) {
			int transferSyntax = JdtUtil.getTransferSyntax(dicomValueAccessor.getDicomObject());
	
			return JdtUtil.isEncapsulatedTransferSyntax(transferSyntax);
		}
		return false;
	}

	private DicomObjectValueAccessor getDicomValueAccessorByImage(int imageIndex) {
		return new DicomObjectValueAccessor((DicomObject) ((DicomEntry) mDicomEntryList.get(imageIndex)).mDicomObjectSupplier.get());
	}

	@Override
    public void checkIndex(int imageIndex) {
	}

	public Iterable getDicomObjects() {
		return new Iterable() {
			public Iterator iterator() {
				// Copies the suppliers first, so the iterator is unaffected by later additions and
				// remove() does not change this header.
				return new DicomObjectIterator(
					new ArrayList(mDicomObjectSupplierMap.values()).iterator());
			}
		};
	}

	public static class DicomObjectIterator implements Iterator {
		private final Iterator mIterator;

		public DicomObjectIterator(Iterator iterator) {
			mIterator = iterator;
		}

		public boolean hasNext() {
			return mIterator.hasNext();
		}

		public DicomObject next() {
			return (DicomObject) ((DicomObjectSupplier) mIterator.next()).get();
		}

		public void remove() {
			mIterator.remove();
		}
	}

	public int getNumberOfDicomObjects() {
		return mDicomObjectSupplierMap.size();
	}

	@Override
    public DicomObject getDicomObjectByUid(String sopInstanceUid) {
		DicomObjectSupplier supplier = (DicomObjectSupplier) mDicomObjectSupplierMap.get(sopInstanceUid);
		if (supplier == null) {
			return null;
		}

		DicomObject object = (DicomObject) supplier.get();

		// return a copy that keeps the file meta information
		DicomObject obj = DicomObjectCopier.copy(object);
		// The copy is made and then the original's file meta information is set on it, so the
		// returned object keeps the transfer syntax details.
		obj.setFileMetaInformation(object.getFileMetaInformation());
		return obj;
	}

	/**
	 * Get a copy of the DicomObject with the specified sopInstanceUid in the given list. O(n) performance.
	 * @param dicomObjects as a list (so that indexed access is allowed)
	 * @param sopInstanceUid
	 * @return a DicomObject referenced by sopInstanceUid, or null if not found
	 */
	public static DicomObject getDicomObjectByUid(List dicomObjects, String sopInstanceUid) {
		if (sopInstanceUid == null) {
			return null;
		}
		for (int i = 0; i < dicomObjects.size(); i++) {
			try {
				DicomObject dicomObject = (DicomObject) dicomObjects.get(i);
				if (sopInstanceUid.equals(dicomObject.getS(63))) {
					return DicomObjectCopier.copy(dicomObject);
				}
			} catch (DicomException e) {
				DebugManager.getDefault().printException("Skipping object " + i + ": could not obtain SOP instance UID", e);
			}
		}
		return null;
	}

	/**
	 * Index -1 is read as the first instance; for a series with no image entries index 0 reads an
	 * arbitrary instance from the map, as HashMap order is unspecified.
	 */
	private DicomObjectValueAccessor getDicomValueAccessor(int imageIndex) {
		if (mDicomObjectSupplierMap.isEmpty()) {
			return null;
		}
		if (imageIndex == -1) {
			imageIndex = 0;
		}
		if (imageIndex == 0 && mDicomEntryList.size() == 0) {
			return new DicomObjectValueAccessor((DicomObject) ((DicomObjectSupplier) mDicomObjectSupplierMap.values().iterator().next()).get());
		}
		return getDicomValueAccessorByImage(imageIndex);
	}

	@Override
	public Object getElementValue(int imageIndex, int tag) {
		DicomObjectValueAccessor dicomValueAccessor = getDicomValueAccessor(imageIndex);
		if (dicomValueAccessor == null) {
			return null;
		}
		
		return getElementValue(dicomValueAccessor, tag);
		
	}

	/**
	 * @param dicomValueAccessor
	 * @param tag
	 * @return
	 */
	public static Object getElementValue(DicomObjectValueAccessor dicomValueAccessor, int tag) {

		if (tag < 0) {
			// negative values select IMS private elements
			return getImsPrivateTag(dicomValueAccessor.getDicomObject(), tag);
		}

		return dicomValueAccessor.getElementValue(tag);
	}

	/**
	 * @param dicomObject
	 * @param tag
	 * @return
	 */
	private static Object getImsPrivateTag(final DicomObject dicomObject, final int tag) {
		try {
			switch (tag) {
			case -1:
				return PrivateElement.getImsSourceAeTitle(dicomObject);
			case -2:
				return PrivateElement.getImsInstitution(dicomObject);
			default:
				return null;
			}
		} catch (DicomException ex) {
			return null;
		}
	}

	/**
	 * Checks if this DICOM instance contains image data, i.e. has positive
	 * Rows and Columns values.
	 * 
	 * @param tagAccessor a non-null DicomValueAccessor to the datasource
	 * @return true if the values are present
	 */
	private static boolean hasImageData(DicomValueAccessor tagAccessor) {
		// Integer.MAX_VALUE is the default, so an absent Rows or Columns value counts as no image
		// data, as does zero or a negative value.
		int rows = tagAccessor.getElementValueInt(466, Integer.MAX_VALUE);
		if ((rows <= 0) || (rows == Integer.MAX_VALUE)) {
			return false;
		}

		int columns = tagAccessor.getElementValueInt(467, Integer.MAX_VALUE);
		if ((columns <= 0) || (columns == Integer.MAX_VALUE)) {
			return false;
		}

		return true;
	}

	/**
	 * Get the value of Number Of Frames.
	 * 
	 * @return number of frames
	 */
	private int getNumberOfFrames(DicomValueAccessor dicomValueAccessor) {
		// An absent, zero or negative Number of Frames is treated as a single frame.
		int frame = dicomValueAccessor.getElementValueInt(464, Integer.MAX_VALUE);
		if (frame <= 0 || frame == Integer.MAX_VALUE) {
			frame = 1;
		}
		return frame;
	}

	@Override
	public int getNumberOfImages() {
		return mDicomEntryList.size();
	}

	@Override
	public int getImageFrameNumber(int imageIndex) {
		return ((DicomEntry) mDicomEntryList.get(imageIndex)).mFrameIndex;
	}

	/**
	 * Get if this image's <code>DicomObject</code> contains a histogram
	 * percentile with the given label.
     */
	@Override
	public boolean hasImagePercentile(int imageIndex, String percentileLabel) {
		try {
			// Double.MAX_VALUE is checked here too, but getImagePercentile throws rather than
			// return it.
			return getImagePercentile(imageIndex, percentileLabel) != Double.MAX_VALUE;
		} catch (SeriesHeaderMissingValueException e) {
			return false;
		}
	}

	/**
	 * Get a percentile of a given image.
     */
	@Override
	public double getImagePercentile(int imageIndex, String percentileLabel) throws SeriesHeaderMissingValueException {
		DicomObject obj = getDicomValueAccessorByImage(imageIndex).getDicomObject();
	
		PrivateElement imsPrivateElement = new PrivateElement(JdtUtil.getTransferSyntax(obj), 0);
		try {
			final int index = getPercentileIndex(obj, imsPrivateElement, percentileLabel);
			if (index != -1) {
				final double value = imsPrivateElement.getImsHistogramPercentileValues(obj, index);
				if (value != Double.MAX_VALUE) {
					return value;
				}
			}
		} catch (DicomException ex) {
			// treated as a missing value
		}
		throw new SeriesHeaderMissingValueException();
	}

	/**
	 * Get the display shutter of a given image.
     */
	@Override
    public DisplayShutter getImageDisplayShutter(int imageIndex) {
		final DicomObject obj = getDicomValueAccessorByImage(imageIndex).getDicomObject();
		return getImageDisplayShutter(obj);
	}

	/**
	 * Get the display shutter of a given DICOM image.
	 * 
	 * @param imageDicomObject
	 * @return
	 */
	public static DisplayShutter getImageDisplayShutter(final DicomObject imageDicomObject) {

		return DisplayShutter.createDisplayShutter(imageDicomObject);

	}

	private int getPercentileIndex(DicomObject object, PrivateElement imsPrivateElement, String percentileLabel) {
		if (!percentileLabel.startsWith("P")) {
			throw new IllegalArgumentException("Unknown percentile label: " + percentileLabel);
		}
	
		// The label must be "P" followed by an integer, e.g. "P95" looks for percentile 95; other
		// text throws NumberFormatException.
		final int expectedPercentile = Integer.parseInt(percentileLabel.substring(1)); // this crashes if given an non-integer value
		int index = -1;
		int percentile = Integer.MAX_VALUE;
		// Scans successive indices until the stored percentile matches or Integer.MAX_VALUE marks
		// the end of the list; a read error ends the scan as not found.
		do {
			index++;
			try {
				percentile = imsPrivateElement.getImsHistogramPercentiles(object, index);
			} catch (DicomException caught) {
				return -1;
			}
			if (expectedPercentile == percentile) {
				return index;
			}
		}
		while (percentile != Integer.MAX_VALUE);
		// if we get here, then percentile reached Integer.MAX_VALUE
		return -1;
	}

	/**
	 * Returns the value to add to the pixel values of the given image when
	 * displaying them.
     */
	@Override
	public int getImagePixelValueShift(int imageIndex) {
		return DicomObjectValueAccessor.getPixelValueShift(getDicomValueAccessor(imageIndex));
	}

	@Override
	public Set getSopInstances() {
		// Returns a copy, so callers cannot change the set of held instances through it.
		return new HashSet(mDicomObjectSupplierMap.keySet());
	}


	@Override
	public List getImageBitmapOverlayDescriptors(int imageIndex) {
		try {
	
			return DicomBitmapOverlayDescriptorFactory.createDescriptorList(
				getDicomValueAccessorByImage(imageIndex).getDicomObject(),
				getImageFrameNumber(imageIndex));
	
		} catch (DicomException e) {
			DebugManager.getDefault().printException("Cannot obtain BitmapOverlayDescriptor list for " + imageIndex, e);
			return Collections.emptyList();
		}
		
	}
	
	public List getDicomObjectSuppliers() {
		return new ArrayList(mDicomObjectSupplierMap.values());
	}
	
	private static class DicomEntry {

		private final DicomObjectSupplier mDicomObjectSupplier;
		private final int mFrameIndex;

		DicomEntry(DicomObjectSupplier dicomObjectSupplier, int frameIndex) {
			mDicomObjectSupplier = dicomObjectSupplier;
			mFrameIndex = frameIndex;
		}
	}
}
