/*
 * Static helpers that read and build DICOM-style values through ImageDicomValueAccessor and
 * DicomValueAccessor, with every attribute addressed by an integer tag. Lookups either go one
 * sequence level deeper or fall back from the shared functional group to the per-frame group and
 * then to the dataset itself. Item accessors are turned into CodeSequenceMacro, ViewCode and
 * SourceImageDescriptor objects. In the other direction, a CodeSequenceMacro or UltrasoundRegion
 * is wrapped as a read-only accessor whose getTags lists exactly the tags its switch answers.
 * getSequenceTags supplies the item tag lists that go with each supported sequence tag.
 */
package com.syrobex.lib.dicomtools;

import StringUtilities.StringCheck;

import com.syrobex.lib.imaging.CodeSequenceMacro;
import com.syrobex.lib.imaging.CodeSequenceMacro.ContextGroupExtensionFlag;
import com.syrobex.lib.imaging.SopPair;
import com.syrobex.lib.imaging.SourceImageDescriptor;
import com.syrobex.lib.imaging.SourceImageDescriptor.SpatialLocationsPreserved;
import com.syrobex.lib.imaging.ViewCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and has no state, so every method works on the arguments it is given.
 */
public class DicomValueAccessorUtilities {

    /**
     * Private so that the class cannot be instantiated.
     */
    private DicomValueAccessorUtilities() {

    }

    // code meaning, code value, coding scheme designator, coding scheme version, context group extension creator uid,
    // context group extension flag, context group local version, context group version, context identifier,
    // mapping resource
    private static final int[] CODE_SEQUENCE_MACRO_TAGS = { 93, 91,
        92, 1337, 1343, //
        1341, 1340, 1339, //
        1344, 1338 };
    // region spatial format, physical units x/y, physical delta x/y, region location min x0/y0, max x1/y1
    private static final int[] SEQUENCE_OF_ULTRASOUND_REGIONS_TAGS = { 386,
        395, 396, 399, //
        400, 389, 390, 391, //
        392 };
    /**
     * Shares 506, 507 and 509 with VOI_LUT_SEQUENCE_TAGS and adds 508.
     */
    private static final int[] MODALITY_LUT_SEQUENCE_TAGS = { 506, 507,
        508, 509 };
    private static final int[] VOI_LUT_SEQUENCE_TAGS = { 506, 507, 509 };

    /**
     * Returns null when the outer item is missing; otherwise it returns whatever the inner lookup
     * gives, which may itself be null. The dataset must not be null.
     */
    public static ImageDicomValueAccessor getSubSequenceItem(ImageDicomValueAccessor dataset, int firstSequenceTag,
            int firstSequenceIndex, int secondSequenceTag, int secondSequenceIndex) {
        ImageDicomValueAccessor firstSequence = dataset.getSequenceItem(firstSequenceTag, firstSequenceIndex);
        if (firstSequence == null) {
            return null;
        } else {
            return firstSequence.getSequenceItem(secondSequenceTag, secondSequenceIndex);
        }
    }

    /**
     * Each of these six getters only passes a different functional-group tag to
     * getOptionalFunctionalGroupsAccessor, so they never return null for a non-null accessor.
     */
    public static ImageDicomValueAccessor getImageOrientationPatientAccessor(ImageDicomValueAccessor accessor) {
        return getOptionalFunctionalGroupsAccessor(accessor, 1850);
    }

    public static ImageDicomValueAccessor getLateralityAccessor(ImageDicomValueAccessor accessor) {
        return getOptionalFunctionalGroupsAccessor(accessor, 1846);
    }

    public static ImageDicomValueAccessor getVoiLutAccessor(ImageDicomValueAccessor accessor) {
        return getOptionalFunctionalGroupsAccessor(accessor, 1873);
    }

    public static ImageDicomValueAccessor getPixelValueTransformAccessor(ImageDicomValueAccessor accessor) {
        return getOptionalFunctionalGroupsAccessor(accessor, 1874);
    }

    public static ImageDicomValueAccessor getImagePositionPatientAccessor(ImageDicomValueAccessor accessor) {
        return getOptionalFunctionalGroupsAccessor(accessor, 1849);
    }

    public static ImageDicomValueAccessor getPixelValueMeasuresAccessor(ImageDicomValueAccessor accessor) {
        return getOptionalFunctionalGroupsAccessor(accessor, 1872);
    }

    // These attributes can either be located in the top level 'dataset' or in the Shared/Per-Frame functional group
    // sequences.
    private static ImageDicomValueAccessor getOptionalFunctionalGroupsAccessor(ImageDicomValueAccessor dataset,
            int functionalGroupsSequenceTag) {
        // shared functional groups sequence
        ImageDicomValueAccessor returnValue = getSubSequenceItem(dataset,
                1899, 0, functionalGroupsSequenceTag, 0);
        // The shared group is checked first, so it wins when both groups hold an item. The
        // per-frame lookup uses the accessor's own frame number as the item index.
        if (returnValue == null) {
            // per-frame functional groups sequence
            returnValue = getSubSequenceItem(dataset,
                    1900, dataset.getFrameNumber(),
                    functionalGroupsSequenceTag, 0);
        }
        // The final fallback is the dataset itself, so callers always get an accessor but cannot
        // tell which level supplied it.
        if (returnValue == null) {
            returnValue = dataset;
        }

        return returnValue;
    }

    /**
     * Only the presence of a code and a non-blank code value are checked; the scheme, meaning and
     * modifiers are ignored.
     */
    public static boolean isViewCodeValid(ViewCode viewCode) {
        if (viewCode == null) {
            return false;
        }

        final CodeSequenceMacro viewCodeOpt = viewCode.getCode();
        if (viewCodeOpt == null) {
            return false;
        }

        if (StringCheck.isStringBlank(viewCodeOpt.getCodeValue())) {
            return false;
        }

        return true;
    }

    /**
     * Every element except the extension flag is cast to String, so a value of another type throws
     * ClassCastException. Fields are read in meaning-first order but passed to the constructor
     * with the code value first and the meaning fourth.
     */
    public static CodeSequenceMacro createCodeSequenceMacro(DicomValueAccessor codeSequenceItem) {
        final String codeMeaning = (String) codeSequenceItem.getElementValue(93);
        final String codeValue = (String) codeSequenceItem.getElementValue(91);
        final String codingSchemeDesignator = (String) codeSequenceItem.getElementValue(92);
        final String codingSchemeVersion = (String) codeSequenceItem.getElementValue(1337);
        final String contextGroupExtensionCreatorUid = (String) codeSequenceItem.getElementValue(1343);
        final ContextGroupExtensionFlag contextGroupExtensionFlag = ContextGroupExtensionFlag.parseDicomValue(
                (String) codeSequenceItem.getElementValue(1341));
        final String contextGroupLocalVersion = (String) codeSequenceItem.getElementValue(1340);
        final String contextGroupVersion = (String) codeSequenceItem.getElementValue(1339);
        final String contextIdentifier = (String) codeSequenceItem.getElementValue(1344);
        final String mappingResource = (String) codeSequenceItem.getElementValue(1338);

        return new CodeSequenceMacro(codeValue, codingSchemeDesignator, codingSchemeVersion, codeMeaning,
                mappingResource, contextGroupVersion, contextGroupLocalVersion, contextGroupExtensionFlag,
                contextGroupExtensionCreatorUid, contextIdentifier);
    }

    /**
     * Returns null when the view code sequence is missing or empty; only item 0 is used, and any
     * further items are ignored.
     */
    public static ViewCode createViewCode(DicomValueAccessor accessor) {
        // view code sequence
        DicomValueAccessor[] viewCodeSequence = accessor.getSequence(658);

        if (viewCodeSequence == null || viewCodeSequence.length == 0) {
            return null;
        }

        final DicomValueAccessor mainVCSequenceItem = viewCodeSequence[0];

        final List<CodeSequenceMacro> viewModifierSequence = new ArrayList<>();

        // view modifier code sequence, either inside the view code item or at the top level
        DicomValueAccessor[] modifiers = mainVCSequenceItem.getSequence(659);
        // The top-level modifier sequence is consulted only when the item has none at all; an
        // empty array inside the item counts as present and blocks the fallback.
        if (modifiers == null) {
            modifiers = accessor.getSequence(659);
        }

        // With no modifiers at either level, the ViewCode gets an empty list rather than null.
        if (modifiers != null) {
            for (final DicomValueAccessor viewModifierCs : modifiers) {
                viewModifierSequence.add(createCodeSequenceMacro(viewModifierCs));
            }
        }

        final CodeSequenceMacro viewCodeSequenceMacro = createCodeSequenceMacro(mainVCSequenceItem);

        return new ViewCode(viewCodeSequenceMacro, viewModifierSequence);
    }

    /**
     * Returns null both for tags that are not sequences and for sequences not handled below.
     */
    public static int[] getSequenceTags(int tag) {
        if (!DicomTagMultiplicity.isSequence(tag)) {
            return null;
        }

        if (tag == 658) {
            // view code sequence: code sequence macro plus the view modifier code sequence
            final int[] viewCodeSequenceSequenceTags = new int[CODE_SEQUENCE_MACRO_TAGS.length + 1];
            System.arraycopy(CODE_SEQUENCE_MACRO_TAGS, 0, viewCodeSequenceSequenceTags, 0, CODE_SEQUENCE_MACRO_TAGS.length);
            viewCodeSequenceSequenceTags[viewCodeSequenceSequenceTags.length - 1] = 659;
            return viewCodeSequenceSequenceTags;
        } else if (tag == 659) {
            // The view modifier sequence and the custom partial view code sequence both use the
            // plain code macro tag list.
            return CODE_SEQUENCE_MACRO_TAGS;
        } else if (tag == 123) {
            // referenced SOP class uid, referenced SOP instance uid, spatial locations preserved
            return new int[] { 115, 116, CustomDDictEntries.SPATIAL_LOCATIONS_PRESERVED.getKey() };
        } else if (tag == 505) {
            return MODALITY_LUT_SEQUENCE_TAGS;
        } else if (tag == 510) {
            return VOI_LUT_SEQUENCE_TAGS;
        } else if (tag == 1211) {
            return new int[] { 589, 582 };
        } else if (tag == CustomDDictEntries.PARTIAL_VIEW_CODE_SEQUENCE.getKey()) {
            return CODE_SEQUENCE_MACRO_TAGS;
        } else {
            return null;
        }
    }

    /**
     * Acts as the inverse of createCodeSequenceMacro: each of the ten tags in
     * CODE_SEQUENCE_MACRO_TAGS maps to one getter, and any other tag yields null.
     */
    public static DicomValueAccessor createCodeValueAccessor(CodeSequenceMacro code) {
        return new AbstractDicomValueAccessor() {

            @Override
            public Object getElementValue(int tag) {
                switch (tag) {
                case 93:
                    return code.getCodeMeaning();
                case 91:
                    return code.getCodeValue();
                case 92:
                    return code.getCodingSchemeDesignator();
                case 1337:
                    return code.getCodingSchemeVersion();
                case 1343:
                    return code.getContextGroupExtensionCreatorUid();
                case 1341:
                    // The enum is converted back to its DICOM string through getDicomValue, and a
                    // missing flag gives null instead of throwing.
                    return
                            code.getContextGroupExtensionFlag() != null
                                    ? code.getContextGroupExtensionFlag().getDicomValue()
                                    : null;
                case 1340:
                    return code.getContextGroupLocalVersion();
                case 1339:
                    return code.getContextGroupVersion();
                case 1344:
                    return code.getContextIdentifier();
                case 1338:
                    return code.getMappingResource();
                default:
                    return null;
                }
            }

            @Override
            public int[] getTags() {
                return CODE_SEQUENCE_MACRO_TAGS;
            }
        };
    }

    /**
     * The nine switch cases match the nine entries of SEQUENCE_OF_ULTRASOUND_REGIONS_TAGS, so
     * getTags never lists a tag that reads as null by default.
     */
    public static DicomValueAccessor createUltrasoundRegionAccessor(UltrasoundRegion ultrasoundRegion) {
        return new AbstractDicomValueAccessor() {
            @Override
            public Object getElementValue(int tag) {
                switch (tag) {
                case 386:
                    return ultrasoundRegion.getRegionSpatialFormat();
                case 395:
                    return ultrasoundRegion.getPhysicalUnitsX();
                case 396:
                    return ultrasoundRegion.getPhysicalUnitsY();
                case 399:
                    return ultrasoundRegion.getPhysicalDeltaX();
                case 400:
                    return ultrasoundRegion.getPhysicalDeltaY();
                case 389:
                    return ultrasoundRegion.getRegionLocationMinX0();
                case 390:
                    return ultrasoundRegion.getRegionLocationMinY0();
                case 391:
                    return ultrasoundRegion.getRegionLocationMaxX1();
                case 392:
                    return ultrasoundRegion.getRegionLocationMaxY1();
                default:
                    return null;
                }
            }

            @Override
            public int[] getTags() {
                return SEQUENCE_OF_ULTRASOUND_REGIONS_TAGS;
            }
        };
    }

    /**
     * The two UID elements are paired into a SopPair, and the spatial-locations value, found under
     * a custom dictionary key, is parsed into its enum; non-String values fail the casts.
     */
    public static SourceImageDescriptor createSourceImageDescriptor(DicomValueAccessor referencedImage) {
        final String referencedSopClassUid = (String) referencedImage.getElementValue(115);
        final String referencedSopInstanceUid = (String) referencedImage.getElementValue(116);
        final String spatialLocationsPreserved = (String)referencedImage.getElementValue(CustomDDictEntries.SPATIAL_LOCATIONS_PRESERVED.getKey());

        return new SourceImageDescriptor(new SopPair(referencedSopClassUid, referencedSopInstanceUid),
                SpatialLocationsPreserved.parseDicomValue(spatialLocationsPreserved));
    }

    /**
     * Keeps the order of the input array and gives an empty list for an empty array. A null array
     * throws NullPointerException in the for-each loop.
     */
    public static List<SourceImageDescriptor> createSourceImageDescriptors(DicomValueAccessor[] referencedImageSequence) {
        final List<SourceImageDescriptor> descriptors = new ArrayList<>();

        for (final DicomValueAccessor accessor : referencedImageSequence) {
            descriptors.add(DicomValueAccessorUtilities.createSourceImageDescriptor(accessor));
        }

        return descriptors;
    }
}
