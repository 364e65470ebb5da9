/*
 * Wraps one presentation-state DicomObject and turns it into rendering inputs: display parameters
 * for a given image, a display shutter, graphic annotation items, and the texts and shapes of each
 * item. The constructor classifies the object as third party from its manufacturer string. It then
 * rejects unsupported presentation size modes and unequal pixel scaling, so any constructed parser
 * has already passed those checks. Referenced series and image lookups are delegated to
 * PresentationStateObject. Other calls re-read the DicomObject on demand; the one cache is the
 * renderable text map, built once across all annotation items because the south-west line gap is
 * measured over all of them.
 */
package com.syrobex.lib.rendering.dicompr;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Person;
import com.garberex.dicom.tools.Sequences;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.dicomtools.DicomConstants;
import com.syrobex.lib.dicomtools.DicomObjectValueAccessor;
import com.syrobex.lib.dicomtools.DicomUtils;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.FileMetaInformation;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImagingDicomUtils;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.rendering.ColourmapParameters;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.renderableobject.Ellipse;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.renderableobject.RenderableText;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class DicomPresentationStateParser {
	/**
	 * Scale applied to normalized y positions before truncating to an int key in
	 * getMapOnYPosition, so texts whose y falls in the same 1/10000 step count as one line; for
	 * example 0.75 and 0.75004 both give key 7500.
	 */
	public static final int MULTIPLICATION_FACTOR = 10000;
	/**
	 * Renderable texts per graphic annotation index; null until the first getTextObjects call,
	 * then reused for the life of the parser.
	 */
	private Map mRenderableTextMap;
	private final DicomObject mDicomObject;
	private final PresentationStateObject mPresentationObject;
	/**
	 * Fixed at construction; decides which size-mode rules apply, whether a differing modality LUT
	 * throws or is ignored, and whether MAGNIFY forces scale-to-fit.
	 */
	private final boolean mIsThirdParty;

	public DicomPresentationStateParser(DicomObject presentationState, boolean ignorePresentationStateVersion)
			throws DicomException {
		this.mDicomObject = presentationState;
		mPresentationObject = new PresentationStateObject(presentationState, ignorePresentationStateVersion);
		// Must be assigned before checkDicomPixelAspectRatio runs, because the size-mode checks
		// branch on it; getManufacturerName in turn needs mDicomObject assigned above.
		mIsThirdParty = DicomPresentationStateParserUtilities.isThirdParty(getManufacturerName());
		// A blank or unsupported size mode or an unequal scaling pair throws here, so construction
		// fails rather than a later rendering call.
		checkDicomPixelAspectRatio();
	}

	public boolean isThirdParty() {
		return mIsThirdParty;
	}

	public String getSopInstanceUid() {
		return mPresentationObject.getSopInstanceUid();
	}

	public String getFirstReferencedSeriesInstanceUid() {
		return mPresentationObject.getFirstReferencedSeriesInstanceUid();
	}

	public List getReferencedSeriesInstanceUids() {
		return mPresentationObject.getReferencedSeriesInstanceUids();
	}

	public ReferencedImageIdentifier getFirstReferencedImageIdentifier() {
		return mPresentationObject.getFirstReferencedImageIdentifier();
	}

	public List getReferencedImageIdentifiers(String seriesUID) {
		return mPresentationObject.getReferencedImageIdentifiers(seriesUID);
	}

	public String getCreatorName() {
		Person creatorName = (Person) mDicomObject.get(1407);

		// Key 1407 may be absent, in which case there is no creator name to format.
		if (creatorName == null) {
			return null;
		}

		return creatorName.toString();
	}

	public Date getCreationDate() {
		return DicomUtils.getDateTime(mDicomObject, 1405, 1406);
	}

	public String getManufacturerName() throws DicomException {
		return mDicomObject.getS(84);
	}

	public int getInstanceNumber() throws DicomException {
		return mDicomObject.getI(430);
	}

	public String getSoftwareVersion() throws DicomException {
		return mDicomObject.getS(236);
	}

	private void checkDicomPixelAspectRatio() throws DicomException {
		// Size modes are checked before scaling; either check throws on the first offending
		// sequence item.
		checkPresentationSizeMode();
		this.checkPixelAspectRatio();
	}

	private void checkPresentationSizeMode() throws DicomException {
		Set presentationSizeModes = getPresentationSizeModes();
		// Both checks are called, but each returns at once for the other kind of manufacturer, so
		// exactly one set of rules applies.
		checkSyrobexPresentationSizeMode(presentationSizeModes);
		checkThirdPartyPresentationSizeMode(presentationSizeModes);
	}

	private void checkSyrobexPresentationSizeMode(Set presentationSizeModes) throws DicomException {
		if (mIsThirdParty) {
			return;
		}
		for (String presentationSizeMode : (Set<String>) presentationSizeModes) {
			// Every collected mode must be accepted by DICOM_SCALE_TO_FIT.contains; an empty set
			// passes.
			if (!DicomConstants.DICOM_SCALE_TO_FIT.contains(presentationSizeMode)) {
				throw new DicomException("Cannot handle presentation size mode " + presentationSizeMode
						+ " in Acme PR instance " + getPrInstanceUid());
			}
		}

	}

	private void checkThirdPartyPresentationSizeMode(Set presentationSizeModes) throws DicomException {
		if (!mIsThirdParty) {
			return;
		}
		for (String presentationSizeMode : (Set<String>) presentationSizeModes) {
			// Third-party objects may also use MAGNIFY in any letter case; isForcedScaleToFit
			// later turns such a mode into a true flag on the result.
			if (!DicomConstants.DICOM_SCALE_TO_FIT.contains(presentationSizeMode)
					&& !"MAGNIFY".equalsIgnoreCase(presentationSizeMode)) {
				throw new DicomException("Cannot handle presentation size mode " + presentationSizeMode
						+ " in 3rd Party PR instance " + getPrInstanceUid());
			}
		}
	}

	/**
	 * Collects the value at key 1415 of each item of sequence 1413 into a set, so repeated modes
	 * collapse to one entry and zero items give an empty set; a blank value in any item throws.
	 */
	private Set getPresentationSizeModes() throws DicomException {
		Set presentationSizeModes = Sets.newHashSet();
		Sequences sequences = new Sequences(mDicomObject);
		int pixelOffsetCount = mDicomObject.getSize(1413);
		for (int index = 0; index < pixelOffsetCount; ++index) {
			String presentationSizeMode = sequences.getS(1413, index, 1415);
			if (StringCheck.isStringBlank(presentationSizeMode)) {
				throw new DicomException(
						"Cannot handle missing presentation size mode in PR instance " + getPrInstanceUid());
			}
			presentationSizeModes.add(presentationSizeMode);
		}
		return presentationSizeModes;
	}

	/**
	 * For each item of sequence 1413, compares the first and second values at key 1417; only
	 * equality is checked, so 2 and 2 passes while 1 and 2 throws.
	 */
	private void checkPixelAspectRatio() throws DicomException {
		Sequences sequences = new Sequences(mDicomObject);
		int pixelOffsetCount = mDicomObject.getSize(1413);
		for (int index = 0; index < pixelOffsetCount; ++index) {
			int horizontalScaling = sequences.getI(1413, index, 1417, 0);
			int verticalScaling = sequences.getI(1413, index, 1417, 1);
			if (horizontalScaling != verticalScaling) {
				throw new DicomException("Can only handle 1:1 aspect ratio, got " + horizontalScaling + ":"
						+ verticalScaling + " in PR instance " + getPrInstanceUid());
			}
		}
	}

	public DisplayParametersParsingResult getDisplayParameters(ImageDicomValueAccessor imageObject)
			throws DicomException {
		// The selection holds just the identifier built from the image itself.
		return getDisplayParameters(imageObject,
				ImmutableSet.of(SeriesImageIdentifier.createFromDicomValueAccessor(imageObject)));
	}

	/**
	 * Allows overriding the default (single) selected image identifier set
	 * used by the one-argument overload.
	 */
	public DisplayParametersParsingResult getDisplayParameters(ImageDicomValueAccessor imageObject,
			ImmutableSet<SeriesImageIdentifier> imageIdentifiers) throws DicomException {
		DicomObjectValueAccessor prObject = new DicomObjectValueAccessor(mDicomObject);
		boolean isModalityLutConsistent = ModalityLutTransformUtilities.isModalityLutConsistent(prObject, imageObject);
		boolean isLinearModalityLut = ModalityLutTransformUtilities.isLinearModalityLut(prObject, imageObject);
		// A differing modality LUT is tolerated only for third-party objects, where it is then
		// ignored. Non-third-party and inconsistent throws in checkAllowDifferentModalityLut;
		// third party and inconsistent sets the flag and then requires a linear LUT; consistent
		// LUTs never reach the linearity rule.
		boolean isModalityLutIgnored = mIsThirdParty && !isModalityLutConsistent;

		// Both checks run before any extraction, so an unsupported object fails without building
		// the extractor.
		checkAllowDifferentModalityLut(isModalityLutConsistent, isModalityLutIgnored);
		checkAllowNonLinearModalityLut(isLinearModalityLut, isModalityLutIgnored);

		// The extractor combines the presentation state with the selected image identifiers, the
		// image width and height, its real pixel value range and its VOI lookup tables; every
		// value set below is read from it.
		DisplayParametersExtractor displayParametersExtractor = new DisplayParametersExtractor(mPresentationObject,
				imageIdentifiers, getImageDimension(imageObject), RenderingDicomUtils.getRealPixelValueRange(imageObject),
				RenderingDicomUtils.getVoiLookupTableList(imageObject));

		ColourmapParameters colourmapParameters = extractColourmapParameters(displayParametersExtractor);

		DisplayParameters displayParameters = new DisplayParameters(colourmapParameters);
		// Aspect ratio, zoom and pan all come from this one ZoomFactorAndPan result.
		ZoomFactorAndPan zoomFactorAndPan = displayParametersExtractor.getZoomFactorAndPan();
		displayParameters.setScreenAspectRatio(zoomFactorAndPan.getAspectRatio());
		displayParameters.setRelativeZoomFactor(zoomFactorAndPan.getZoomFactor());
		displayParameters.setPan(zoomFactorAndPan.getPanX(), zoomFactorAndPan.getPanY());
		displayParameters.setRotationAngle(displayParametersExtractor.getRotationAngleRadians());
		displayParameters.setFlipX(displayParametersExtractor.getHorizontalFlip());

		// isForcedScaleToFit re-reads the size modes from the DicomObject instead of using values
		// from construction.
		return new DisplayParametersParsingResult(displayParameters, isModalityLutIgnored, isForcedScaleToFit());
	}

	private void checkAllowDifferentModalityLut(boolean isModalityLutConsistent, boolean isModalityLutIgnored)
			throws DicomException {
		if (!mIsThirdParty && !isModalityLutConsistent) {
			throw new DicomException("Cannot handle PR object when modality LUT differs from original - PR instance "
					+ getPrInstanceUid());
		}
	}

	private void checkAllowNonLinearModalityLut(boolean isLinearModalityLut, boolean isModalityLutIgnored)
			throws DicomException {
		if (isModalityLutIgnored && !isLinearModalityLut) {
			throw new DicomException(
					"Cannot handle 3rd Party PR object when modality LUT is not LINEAR and differs from original - PR instance "
							+ getPrInstanceUid());
		}
	}

	/**
	 * True only for third-party objects with at least one MAGNIFY size mode, matched ignoring
	 * case; non-third-party objects always get false, their modes having been limited to
	 * scale-to-fit at construction.
	 */
	private boolean isForcedScaleToFit() throws DicomException {
		if (!mIsThirdParty) {
			return false;
		}

		for (String presentationSizeMode : (Set<String>) getPresentationSizeModes()) {
			if ("MAGNIFY".equalsIgnoreCase(presentationSizeMode)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Colour mapping takes the extractor's window level, pixel-to-display mapping function and
	 * inversion flag.
	 */
	private static ColourmapParameters extractColourmapParameters(
			DisplayParametersExtractor displayParametersExtractor) throws DicomException {
		WindowLevel windowLevel = displayParametersExtractor.getWindowLevel();
		ColourmapParameters colourmapParameters = new ColourmapParameters(windowLevel);
		colourmapParameters
				.setPixelDisplayValueMappingFunction(displayParametersExtractor.getPixelDisplayValueMappingFunction());
		colourmapParameters.setInvert(displayParametersExtractor.isInverted());
		return colourmapParameters;
	}

	private static Dimension getImageDimension(DicomValueAccessor imageObject) {
		return new Dimension(ImagingDicomUtils.getImageWidth(imageObject),
				ImagingDicomUtils.getImageHeight(imageObject));
	}

	public DisplayShutter getDisplayShutter() {
		// A null shutter is returned as is; only a non-null one gets the default below.
		DisplayShutter displayShutter = DisplayShutter.createDisplayShutter(mDicomObject);
		// Default the presentation value to 0 when the PR doesn't give one.
		if (displayShutter != null && displayShutter.getPresentationValue() == null) {
			displayShutter.setPresentationValue(0);
		}
		return displayShutter;
	}

	/**
	 * Builds one GraphicAnnotationItem per entry of the annotation layer list, in order, using the
	 * list index as the item number that getRenderableObjects and getGraphicItem later take. Every
	 * layer id must appear in the graphic layer list, or the whole call throws.
	 */
	public List getDicomGraphicItems() throws DicomException {
		List layerIds = mPresentationObject.readGraphicLayerSequenceLayers();
		List graphicLayerIds = mPresentationObject.readGraphicAnnotationSequenceLayers();
		ImmutableListMultimap graphicAnnotationReferencedImageIdentifierMap = mPresentationObject
				.getGraphicAnnotationReferencedImageIdentifierMap();

		List graphicAnnotationItems = new ArrayList(graphicLayerIds.size());
		for (int itemNumber = 0; itemNumber < graphicLayerIds.size(); itemNumber++) {
			String graphicLayerId = (String) graphicLayerIds.get(itemNumber);
			if (!layerIds.contains(graphicLayerId)) {
				throw new DicomException(
						"Unknown graphic layer " + graphicLayerId + " in PR object " + getPrInstanceUid());
			}
			// ImmutableListMultimap.get returns an empty list for an item number with no entries,
			// so each item receives a non-null list.
			graphicAnnotationItems.add(new GraphicAnnotationItem(graphicLayerId, itemNumber,
					graphicAnnotationReferencedImageIdentifierMap.get(itemNumber)));
		}
		return graphicAnnotationItems;
	}

	private List getTextObjects(int graphicAnnotationNumber) throws DicomException {
		// Built lazily on first use
		if (mRenderableTextMap == null) {
			mRenderableTextMap = getRenderableTextMap(mDicomObject);
		}
		// The map has keys from zero up to the size of sequence 1381 minus one, so the number must
		// lie in that range to find a list.
		return (List) mRenderableTextMap.get(graphicAnnotationNumber);
	}

	/**
	 * Reads the texts of every annotation before measuring, because the gap is computed over the
	 * south-west texts of all annotations together. Example: south-west texts at y 0.75 in
	 * annotation 0 and y 0.875 in annotation 1 give a gap of 0.125, and both are replaced by
	 * copies carrying it.
	 */
	private static Map getRenderableTextMap(DicomObject dicomObject) throws DicomException {
		Map renderableTextMap = Maps.newHashMap();
		int numberOfGraphicAnnotations = dicomObject.getSize(1381);
		for (int graphicAnnotationIndex = 0; graphicAnnotationIndex < numberOfGraphicAnnotations; graphicAnnotationIndex++) {
			List renderableTexts = getLayerRenderableTextObjects(dicomObject, graphicAnnotationIndex);
			renderableTextMap.put(graphicAnnotationIndex, renderableTexts);
		}

		Double lineGap = computeLineGap(CollectionUtilities.flatten(renderableTextMap.values()));
		if (lineGap != null) {
			return mutateRenderableTextWithLineGap(renderableTextMap, lineGap);
		}
		return renderableTextMap;
	}

	private static List getLayerRenderableTextObjects(DicomObject dicomObject, int graphicAnnotationNumber)
			throws DicomException {
		Sequences sequences = new Sequences(dicomObject);
		int numberOfTextObjects = sequences.getSize(1381, graphicAnnotationNumber, 1387);
		List renderableTexts = new ArrayList();
		for (int textNumber = 0; textNumber < numberOfTextObjects; textNumber++) {
			RenderableText renderableText = RenderableText.readFromDicom(dicomObject, graphicAnnotationNumber,
					textNumber);
			// Null results are skipped, so list positions need not match text indices in the
			// sequence.
			if (renderableText != null) {
				renderableTexts.add(renderableText);
			}
		}
		return renderableTexts;
	}

	/**
	 * Builds a new map with the same keys; each value is CollectionUtilities.collect of the old
	 * list through the transformer.
	 */
	private static Map mutateRenderableTextWithLineGap(Map originalRenderableTextMap, double lineGap) {
		Map newRenderableTextMap = new HashMap();
		Predicate SWRenderableTextPredicate = getSWRenderableTextPredicate();
		Transformer transformer = createSWRenderableTextTransformer(SWRenderableTextPredicate, lineGap);

		for (Integer key : (Set<Integer>) originalRenderableTextMap.keySet()) {
			newRenderableTextMap.put(key, CollectionUtilities.collect((Collection) originalRenderableTextMap.get(key),
					transformer));
		}

		return newRenderableTextMap;
	}

	private static Transformer createSWRenderableTextTransformer(Predicate SWRenderableTextPredicate,
			final double lineGap) {
		return new Transformer() {
			@Override
			public Object transform(Object renderableText) {
				// Only texts passing the south-west predicate are replaced; any other object is
				// returned as the same instance.
				if (SWRenderableTextPredicate.evaluate(renderableText)) {
					return copyRenderableText((RenderableText) renderableText, lineGap);
				}

				return renderableText;
			}
		};
	}

	private static RenderableText copyRenderableText(RenderableText sourceRenderableText, double lineGap) {
		// The copy keeps position, slice-coordinate flag and text, and takes the shared line gap.
		return new RenderableText(sourceRenderableText.getPosition(), sourceRenderableText.isSliceCoordinates(),
				sourceRenderableText.getText(), lineGap);
	}

	/**
	 * Dispatches each graphic object of annotation item graphicAnnotationNumber on its type string
	 * at key 1396, matched case-sensitively; any value other than POLYLINE, ELLIPSE or CIRCLE,
	 * null included, throws and discards objects already read.
	 */
	private List getGraphicObjects(int graphicAnnotationNumber) throws DicomException {
		Sequences sequences = new Sequences(mDicomObject);
		int numberOfGraphicObjects = sequences.getSize(1381, graphicAnnotationNumber, 1388);
		List graphicObjects = new ArrayList();
		for (int graphicObjectNumber = 0; graphicObjectNumber < numberOfGraphicObjects; graphicObjectNumber++) {
			String annotationType = sequences.getS(1381, graphicAnnotationNumber, 1388, graphicObjectNumber, 1396);
			if ("POLYLINE".equals(annotationType)) {
				graphicObjects.add(
						Polyline.readFromDicom(mDicomObject, graphicAnnotationNumber, graphicObjectNumber));
			} else if ("ELLIPSE".equals(annotationType)) {
				graphicObjects.add(Ellipse.readFromDicom(mDicomObject, graphicAnnotationNumber, graphicObjectNumber));
			} else if ("CIRCLE".equals(annotationType)) {
				// CIRCLE annotations are read as ellipses.
				graphicObjects.add(Ellipse.readFromDicom(mDicomObject, graphicAnnotationNumber, graphicObjectNumber));
			} else {
				throw new DicomException(
						"Unsupported graphic annotation " + annotationType + " in PR object " + getPrInstanceUid());
			}
		}
		return graphicObjects;
	}

	/**
	 * Texts come first, then graphics; texts come from the cached map while graphics are read
	 * afresh on each call.
	 */
	public List getRenderableObjects(int graphicAnnotationItemNumber) throws DicomException {
		List renderableObjects = new ArrayList();
		renderableObjects.addAll(getTextObjects(graphicAnnotationItemNumber));
		renderableObjects.addAll(getGraphicObjects(graphicAnnotationItemNumber));
		return renderableObjects;
	}

	public String getPrInstanceUid() throws DicomException {
		return mDicomObject.getS(63);
	}

	public int getTransferSyntax() throws DicomException {
		return FileMetaInformation.getTransferSyntax(mDicomObject);
	}

	public DicomObject getGraphicItem(int itemNumber) {
		// Uses the same numbering as GraphicAnnotationItem.getItemNumber.
		return (DicomObject) mDicomObject.get(1381, itemNumber);
	}

	/**
	 * Returns the vertical gap between the first two lines of south-west
	 * quadrant text, or null if there are fewer than two such lines.
	 */
	public static Double computeLineGap(List renderableTexts) {
		// Keeps only south-west texts outside slice coordinates, then groups them by scaled y;
		// texts on one line share a key, so a single line gives null.
		Predicate predicate = getSWRenderableTextPredicate();
		TreeMap renderableTextMapOnYPosition = getMapOnYPosition(CollectionUtilities.filter(renderableTexts,
				predicate));
		if (renderableTextMapOnYPosition.size() < 2) {
			return null;
		}

		return getLineGap(renderableTextMapOnYPosition);
	}

	/**
	 * Takes the smallest key and the next higher one, then subtracts the exact y of the first text
	 * in each group, so the gap is in normalized units rather than scaled keys; keys 7500 and 8750
	 * from y 0.75 and 0.875 give 0.125. Needs at least two keys, which computeLineGap ensures.
	 */
	public static double getLineGap(TreeMap renderableTextMapOnYPosition) {
		Integer firstLineYPosition = (Integer) renderableTextMapOnYPosition.firstKey();
		Integer secondLineYPosition = (Integer) renderableTextMapOnYPosition.higherKey(firstLineYPosition);

		List firstLineRenderableTexts = (List) renderableTextMapOnYPosition.get(firstLineYPosition);
		double firstLinePosition0 = ((RenderableText) firstLineRenderableTexts.get(0)).getPosition()
				.getY();

		List secondLineRenderableTexts = (List) renderableTextMapOnYPosition.get(secondLineYPosition);
		double secondLinePosition0 = ((RenderableText) secondLineRenderableTexts.get(0))
				.getPosition().getY();

		return secondLinePosition0 - firstLinePosition0;
	}

	public static TreeMap getMapOnYPosition(List renderableTexts) {
		TreeMap treeMap = new TreeMap();
		for (RenderableText renderableText : (List<RenderableText>) renderableTexts) {

			// The cast truncates toward zero instead of rounding, so for positive y the key is the
			// floor of the scaled value.
			Integer yPositionInteger = (int) (renderableText.getPosition().getY() * MULTIPLICATION_FACTOR);
			// Texts with equal keys go into one list in input order, and getLineGap reads only the
			// first of each.
			if (!treeMap.containsKey(yPositionInteger)) {
				treeMap.put(yPositionInteger, new ArrayList());
			}
			((List) treeMap.get(yPositionInteger)).add(renderableText);
		}
		return treeMap;
	}

	public static Predicate getSWRenderableTextPredicate() {
		return new Predicate() {
			@Override
			public boolean evaluate(Object object) {
				// Anything other than a RenderableText, null included, evaluates false.
				if ((object instanceof RenderableText)) {
					RenderableText renderableText = (RenderableText) object;
					return !renderableText.isSliceCoordinates() && isSWQuadrant(renderableText.getPosition());
				}
				return false;
			}
		};
	}

	/*
	 * Point position is normalized to image width and height assuming square
	 * pixel
	 */
	public static boolean isSWQuadrant(Point2D position) {
		// Both bounds are strict, so a point with x or y exactly 0.5 is outside the quadrant.
		return (position.getX() < 0.5D) && position.getY() > 0.5D;
	}
}
