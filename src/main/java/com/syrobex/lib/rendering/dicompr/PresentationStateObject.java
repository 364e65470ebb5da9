/*
 * Wraps a parsed presentation state (PR) DicomObject and indexes the images it references. The
 * constructor walks the items of sequence 109. For each item it reads the series UID (426) and the
 * referenced image items (sequence 113), building a series-to-identifiers map and a flattened
 * list. It then checks that every image named in the graphic annotation, displayed area selection
 * and softcopy VOI LUT sequences appears in that list, and throws if one does not. Later getters
 * use the map and list to key sequence items by series, SOP instance and frame. Flip, rotation,
 * inversion and layer values are read straight from the object; the indexes never change after
 * construction.
 */
package com.syrobex.lib.rendering.dicompr;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.lib.dicomtools.FileMetaInformation;
import com.syrobex.lib.dicomtools.JdtUtil;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresentationStateObject {

    private static final String DICOM_FLIPPED_TRUE = "Y";
    private static final String DICOM_PRESENTATION_LUT_SHAPE_INVERSE = "INVERSE";
    private final DicomObject mPrDicomObject;
    /**
     * Keyed by the series UID read from each item of sequence 109, with one identifier per listed
     * frame in each value. It is a HashMap, so key order is unspecified, and that order decides
     * what every "first" getter returns.
     */
    private final Map<String, List<ReferencedImageIdentifier>> mImageIdentifiersPerSeriesUID;
    /**
     * Concatenation of all map values, filled once in the constructor in map iteration order. A
     * sequence item with no image list of its own applies to every entry here in
     * getSequenceReferencedImageItemMap.
     */
    private final List<ReferencedImageIdentifier> mReferencedImageIdentifiers;

    public PresentationStateObject(DicomObject dicomObject, boolean keyImagePresentationState) throws DicomException {

        mPrDicomObject = dicomObject;

        mImageIdentifiersPerSeriesUID = readReferencedSeriesSequence(keyImagePresentationState);
        // Empty only when sequence 109 has no items, since every item either adds an entry or
        // throws earlier.
        if (mImageIdentifiersPerSeriesUID.isEmpty()) {
            throw dicomException("Missing referenced series instance UID from DICOM PR object ");
        }

        mReferencedImageIdentifiers = Lists.newArrayList();
        for (List<ReferencedImageIdentifier> imgIds : mImageIdentifiersPerSeriesUID.values()) {
            mReferencedImageIdentifiers.addAll(imgIds);
        }
    }

    public String getSopInstanceUid() {

        return JdtUtil.getSopInstanceUid(mPrDicomObject);
    }

    public List<String> getReferencedSeriesInstanceUids() {

        return CollectionUtilities.finalList(mImageIdentifiersPerSeriesUID.keySet());
    }

    public String getFirstReferencedSeriesInstanceUid() {

        // With several series, the key returned depends on HashMap iteration order, not on item
        // order in the file; the warning only logs and does not stop the call.
        if (mImageIdentifiersPerSeriesUID.size() > 1) {
            DebugManager.getDefault().printWarning(
                    "PresentationStateObject: getFirstReferencedSeriesInstanceUid() called "
                            + " for dicom object which was parsed with more than one instance UID for the PR instance. ");
        }
        return mImageIdentifiersPerSeriesUID.keySet().iterator().next();
    }

    public ReferencedImageIdentifier getFirstReferencedImageIdentifier() {

        // The constructor's checks leave at least one identifier here, since each series needs one
        // or more image items and each item yields at least one identifier.
        return mReferencedImageIdentifiers.get(0);
    }

    public List<ReferencedImageIdentifier> getReferencedImageIdentifiers(String seriesInstanceUid) {

        // Returns null for a series UID this object does not reference, and hands back the stored
        // list itself.
        return mImageIdentifiersPerSeriesUID.get(seriesInstanceUid);
    }

    public int getTransferSyntax() throws DicomException {

        return FileMetaInformation.getTransferSyntax(mPrDicomObject);
    }

    private Map<String, List<ReferencedImageIdentifier>> readReferencedSeriesSequence(boolean keyImagePresentationState) throws DicomException {

        Map<String, List<ReferencedImageIdentifier>> map = Maps.newHashMap();
        List<ReferencedImageIdentifier> referencedImageIdentifiers = Lists.newArrayList();

        List<DicomObject> rss = JdtUtil.sequenceItems(mPrDicomObject, 109);

        for (DicomObject ref : rss) {

            String seriesInstanceUid = ref.getS(426);

            int itemCountReferencedImageSequence = JdtUtil.sequenceItemCount(ref, 113);

            // Only the item count is limited for key image objects; a single item that lists
            // several frames still passes and yields several identifiers.
            if (keyImagePresentationState && itemCountReferencedImageSequence > 1) {
                throw dicomException(mPrDicomObject, "We only support one referenced image in a key image PR object");
            }

            // A count below 1 covers both an empty sequence and a negative count, which
            // getSequenceReferencedImageItemMap reads as an absent sequence.
            if (itemCountReferencedImageSequence < 1) {

                throw dicomException(mPrDicomObject,
                        "Missing referenced image instance UID for PR instance ");

            } else {

                List<ReferencedImageIdentifier> referencedItemIdentifiers =
                        Lists.newArrayList(readReferencedImageIdentifiers(mPrDicomObject, ref));

                // A repeated series UID replaces the earlier map entry, while the flat list keeps
                // the identifiers of both items for the checks below.
                map.put(seriesInstanceUid, referencedItemIdentifiers);
                referencedImageIdentifiers.addAll(referencedItemIdentifiers);
            }
        }

        // Double check that all referenced images from graphic annotation, displayed area selection and
        // softcopy VOI LUT sequences had corresponding referenced image sequence entries in the PR file
        verifyReferencedImages(mPrDicomObject, referencedImageIdentifiers, 1381);
        // The three checks run only after the loop, against identifiers from every series, so a
        // sequence item may name an image from any referenced series.
        verifyReferencedImages(mPrDicomObject, referencedImageIdentifiers, 1413);
        verifyReferencedImages(mPrDicomObject, referencedImageIdentifiers, 1408);

        return map;
    }

    private static List<ReferencedImageIdentifier> readReferencedImageIdentifiers(DicomObject mPrDicomObject, DicomObject referencedItem)
            throws DicomException {

        // The frame-number flag is derived from the whole PR object on each call and decides
        // whether stored frame numbers are shifted down by one.
        return readReferencedImageIdentifiers(referencedItem,
                DicomPresentationStateParserUtilities.isWrongReferencedFrameNumber(mPrDicomObject));
    }

    private static void verifyReferencedImages(DicomObject mPrDicomObject, Collection<ReferencedImageIdentifier> referencedImages, int sequenceTag)
            throws DicomException {
        List<DicomObject> sequence = JdtUtil.sequenceItems(mPrDicomObject, sequenceTag);
        for (DicomObject fdss : sequence) {
            for (ReferencedImageIdentifier identifier : readReferencedImageIdentifiers(mPrDicomObject, fdss)) {
                // Membership uses ReferencedImageIdentifier equality; the first identifier not
                // found aborts the whole parse.
                if (!referencedImages.contains(identifier)) {
                    throw dicomException(mPrDicomObject, "Referenced image UIDs in DICOM PR object are inconsistent");
                }
            }
        }
    }

    public DicomObject getSequenceItem(int sequenceTag, int itemIndex) throws DicomException {

        return JdtUtil.sequenceItem(mPrDicomObject, sequenceTag, itemIndex);
    }

    public Map<SeriesImageIdentifier, DicomObject> getSoftcopyVoiLutItemMap() throws DicomException {

        return getSequenceReferencedImageItemMap(1408);
    }

    public Map<SeriesImageIdentifier, DicomObject> getDisplayedAreaSelectionItemMap() throws DicomException {

        return getSequenceReferencedImageItemMap(1413);
    }

    /**
     * Maps each image an item applies to onto that item. Example: a first item without its own
     * sequence 113 claims every referenced image, so a second such item collides on the first
     * identifier and throws.
     */
    private Map<SeriesImageIdentifier, DicomObject> getSequenceReferencedImageItemMap(int sequenceTag) throws DicomException {

        Map<SeriesImageIdentifier, DicomObject> map = new HashMap<>();
        List<DicomObject> sequence = JdtUtil.sequenceItems(mPrDicomObject, sequenceTag);

        for (DicomObject dicomObject : sequence) {
            List<ReferencedImageIdentifier> referencedImageIdentifiers;

            // A negative count is taken as no image list in the item, which then applies to every
            // image of the PR; a count of zero reads an empty list and maps nothing.
            if (JdtUtil.sequenceItemCount(dicomObject, 113) < 0) {
                referencedImageIdentifiers = mReferencedImageIdentifiers;
            } else {
                referencedImageIdentifiers = readReferencedImageIdentifiers(mPrDicomObject, dicomObject);
            }

            for (ReferencedImageIdentifier identifier : referencedImageIdentifiers) {
                // A null result, for an image in no series list, makes the SeriesImageIdentifier
                // null check throw NullPointerException.
                String seriesInstanceUid = lookupSeriesInstanceUid(identifier);
                SeriesImageIdentifier seriesImageIdentifier = createSeriesImageIdentifier(seriesInstanceUid, identifier);
                // Two items covering the same series, SOP instance and frame are rejected; a
                // wildcard-frame key and a specific-frame key for the same image do not collide.
                if (map.containsKey(seriesImageIdentifier)) {
                    throw dicomException("Multiple " + DDict.getDescription(sequenceTag) + " items "
                            + " for " + identifier);
                }
                map.put(seriesImageIdentifier, dicomObject);
            }
        }

        return map;
    }

    private String lookupSeriesInstanceUid(ReferencedImageIdentifier identifier) {
        // Linear scan over every series list; the first series whose list contains the identifier
        // wins.
        for (String seriesInstanceUid : mImageIdentifiersPerSeriesUID.keySet()) {
            if (mImageIdentifiersPerSeriesUID.get(seriesInstanceUid).contains(identifier)) {
                return seriesInstanceUid;
            }
        }
        return null;
    }

    private static SeriesImageIdentifier createSeriesImageIdentifier(String seriesInstanceUid, ReferencedImageIdentifier identifier) {
        // Negative frame numbers, including the -1 set for unreadable frame values, become the
        // wildcard key. Example: a stored frame 0 under the usual one-based conversion also ends
        // at -1 and so becomes a wildcard.
        if (identifier.getFrameNumber() < 0) {
            return SeriesImageIdentifier.createWithWildcardFrameNumber(seriesInstanceUid, identifier.getSopInstanceUid());
        } else {
            return SeriesImageIdentifier.create(seriesInstanceUid, identifier.getSopInstanceUid(), identifier.getFrameNumber());
        }
    }

    public boolean isInverted() throws DicomException {

        // The match is exact and case-sensitive; only the stored value INVERSE returns true.
        String presentationLutShape = mPrDicomObject.getS(1240);

        if (presentationLutShape == null) {

            return false;

        } else {

            return presentationLutShape.equals(DICOM_PRESENTATION_LUT_SHAPE_INVERSE);
        }
    }

    public boolean getHorizontalFlip() throws DicomException {

        // Constant-first equals makes an absent value read as not flipped; only the exact string Y
        // means flipped.
        return DICOM_FLIPPED_TRUE.equals(mPrDicomObject.getS(1398));
    }

    public int getRotationAngleDegrees() throws DicomException {

        // Note: We assume that rotation angle has been normalized to positive values
        int rotationAngle = mPrDicomObject.getI(1410);

        // Integer.MAX_VALUE is treated as absent and gives 0; any other value, negative or above
        // 359, is returned unchanged.
        return rotationAngle == Integer.MAX_VALUE ? 0 : rotationAngle;
    }

    public ImmutableListMultimap<Integer, ReferencedImageIdentifier> getGraphicAnnotationReferencedImageIdentifierMap()
            throws DicomException {

        ImmutableListMultimap.Builder<Integer, ReferencedImageIdentifier> builder = ImmutableListMultimap.builder();

        // Keys are zero-based item positions in sequence 1381. An item without referenced images
        // adds no entries, but the index still advances, so keys stay aligned with positions.
        // Example: images in items 0 and 2 but not 1 give keys 0 and 2.
        Integer index = 0;
        for (final DicomObject item : JdtUtil.sequenceItems(mPrDicomObject, 1381)) {

            List<ReferencedImageIdentifier> imageList = readReferencedImageIdentifiers(mPrDicomObject, item);

            builder.putAll(index++, imageList);
        }

        return builder.build();
    }

    public List<String> readGraphicLayerSequenceLayers() throws DicomException {

        return readSequenceGraphicLayers(1399);
    }

    public List<String> readGraphicAnnotationSequenceLayers() throws DicomException {

        return readSequenceGraphicLayers(1381);
    }

    private List<String> readSequenceGraphicLayers(int sequenceTag) throws DicomException {

        List<String> layerNames = new ArrayList<>();

        List<DicomObject> layerSequence = JdtUtil.sequenceItems(mPrDicomObject, sequenceTag);
        for (DicomObject layerDicomObject : layerSequence) {

            // A missing layer name is added as null, keeping one entry per item in sequence order;
            // duplicates are kept.
            String layerName = layerDicomObject.getS(1382);
            layerNames.add(layerName);
        }

        return layerNames;
    }

    private DicomException dicomException(String message) throws DicomException {

        return dicomException(mPrDicomObject, message);
    }

    /**
     * Builds but does not throw the exception, so callers write throw dicomException(...). Missing
     * values print as null, except the description, which prints empty, and the series UID, which
     * prints a fixed placeholder unless element 109 holds a DicomObject.
     */
    public static DicomException dicomException(DicomObject dicomObject, String message) throws DicomException {

        Object referencedSeriesInstanceUid = "COULD NOT BE READ";

        Object referencedSeriesSequence = dicomObject.get(109);
        if (referencedSeriesSequence instanceof DicomObject) {
            referencedSeriesInstanceUid = ((DicomObject) referencedSeriesSequence)
                    .get(426);
        }

        Object seriesDescription = dicomObject.get(97);
        if (seriesDescription == null) {
            seriesDescription = "";
        }

        String fullMessage = String.format(
                "%s.\n\tAcc. #[%s]. Referenced series UID: %s.\n\tPR description '%s' instance UID: %s SOP instance UID: %s",
                message,
                dicomObject.get(77),
                referencedSeriesInstanceUid,
                seriesDescription,
                dicomObject.get(426),
                dicomObject.get(63));

        return new DicomException(fullMessage);
    }

    /**
     * Reads sequence 113 of whichever object is passed, PR root or sequence item, and concatenates
     * each item's identifiers in item order.
     */
    public static List<ReferencedImageIdentifier> readReferencedImageIdentifiers(DicomObject mPrDicomObject,
            boolean wrongFrameNumber) throws DicomException {

        List<ReferencedImageIdentifier> referencedImageIdentifiers = new ArrayList<>();

        List<DicomObject> referencedImageItems = JdtUtil.sequenceItems(mPrDicomObject,
                113);

        for (DicomObject referencedImageItem : referencedImageItems) {

            referencedImageIdentifiers.addAll(readReferencedImageItemIdentifiers(referencedImageItem, wrongFrameNumber));
        }

        return referencedImageIdentifiers;
    }

    /**
     * @return a list of ReferencedImageIdentifiers, one for each frame. In the
     * case of no frames we will return a list containing one identifier
     * without a frame number.
     */
    private static List<ReferencedImageIdentifier> readReferencedImageItemIdentifiers(DicomObject referencedImageItem,
            boolean wrongFrameNumber) throws DicomException {

        String sopInstanceUid = referencedImageItem.getS(116);
        String sopClassUid = referencedImageItem.getS(115);

        if (sopInstanceUid == null) {
            throw new DicomException("Error obtaining referenced image identifier, null SOP instance UID");
        }
        if (sopClassUid == null) {
            throw new DicomException("Error obtaining referenced image identifier, null SOP class UID");
        }

        // A frame count below 1 means no frame list, giving one frame-less identifier in an
        // immutable list.
        int frameCount = referencedImageItem.getSize(117);

        if (frameCount < 1) {

            return ImmutableList.of(new ReferencedImageIdentifier(sopInstanceUid, sopClassUid));

        } else {

            List<ReferencedImageIdentifier> referencedImageIdentifiers = new ArrayList<>(frameCount);
            for (int index = 0; index < frameCount; index++) {

                int zeroBased;
                int actualFrameNumber = referencedImageItem.getI(117, index);

                // Integer.MAX_VALUE is taken as an unreadable value and becomes -1, the wildcard.
                // Example: stored frames 1 and 3 yield 0 and 2, or stay 1 and 3 when the object is
                // flagged.
                if (actualFrameNumber == Integer.MAX_VALUE) {

                    zeroBased = -1;

                } else {

                    zeroBased = getZeroBasedReferenceImageFrameNumber(wrongFrameNumber, actualFrameNumber);
                }

                referencedImageIdentifiers.add(new ReferencedImageIdentifier(sopInstanceUid, sopClassUid, zeroBased));
            }

            return referencedImageIdentifiers;
        }
    }

    // Frame numbers are converted from 1-based to 0-based, unless the PR object is flagged as having wrong frame numbers
    private static int getZeroBasedReferenceImageFrameNumber(boolean wrongFrameNumber, int actualFrameNumber) {

        // Example: 5 becomes 4 normally and stays 5 when flagged; a stored 0 becomes -1.
        return wrongFrameNumber ? actualFrameNumber : actualFrameNumber - 1;
    }
}
