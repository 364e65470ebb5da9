/*
 * Turns the image and study nodes of a parsed series header into arrays of DicomValueAccessor, one
 * accessor per item. Each public method returns null, not an empty array, when its source list is
 * empty or its value is absent. Each accessor is an anonymous AbstractDicomValueAccessor that
 * switches on the requested tag, returns null for any tag it does not handle, and lists its tags
 * through DicomValueAccessorUtilities.getSequenceTags. Accessors keep references to the node's
 * objects and read them only when getElementValue is called, so they see the objects' state at
 * that moment. The view code accessor nests a further sequence, the view modifier codes, under one
 * of its tags.
 */
package com.syrobex.lib.j2cprotocol;

import com.syrobex.lib.dicomtools.AbstractDicomValueAccessor;
import com.syrobex.lib.dicomtools.CustomDDictEntries;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.UltrasoundRegion;
import com.syrobex.lib.imaging.CodeSequenceMacro;
import com.syrobex.lib.imaging.SourceImageDescriptor;
import com.syrobex.lib.imaging.ViewCode;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.ImageNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.LutUtilities;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.ModalityLut;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.StudyNode;
import com.syrobex.lib.j2cprotocol.seriesheaderparser.VoiLut;

import java.util.List;

public final class SequenceUtilities {

    /**
     * Holds only static methods, so the constructor is private.
     */
    private SequenceUtilities() {
        /* Prevents instantiation. */
    }

    /**
     * Builds one accessor per descriptor, in list order. The cast requires every list element to
     * be a SourceImageDescriptor; any other element throws ClassCastException.
     */
    public static DicomValueAccessor[] getSourceImageSequence(final ImageNode imageNode) {
        List sourceImageDescriptorList = imageNode.getSourceImageDescriptorList();

        // Callers get null here, not a zero-length array.
        if (sourceImageDescriptorList.isEmpty()) {
            return null;
        }

        DicomValueAccessor[] sourceImageSequence = new DicomValueAccessor[sourceImageDescriptorList.size()];
        for (int i = 0; i < sourceImageSequence.length; i++) {
            final SourceImageDescriptor sourceImageDescriptor = (SourceImageDescriptor) sourceImageDescriptorList.get(i);
            sourceImageSequence[i] = createSourceImageValueAccessor(sourceImageDescriptor);
        }
        return sourceImageSequence;
    }

    /**
     * Always yields a one-item array when a view code exists. That item answers tag 659 with the
     * nested modifier sequence and passes every other tag to the plain code accessor.
     */
    public static DicomValueAccessor[] getViewCodeSequence(final ImageNode imageNode) {
        final ViewCode viewCode = imageNode.getViewCode();

        if (viewCode == null) {
            return null;
        }

        // Built once and shared by every later getElementValue call on the returned item.
        final DicomValueAccessor viewCodeValueAccessor = DicomValueAccessorUtilities.createCodeValueAccessor(viewCode.getCode());
        return new DicomValueAccessor[] { new AbstractDicomValueAccessor() {
            public Object getElementValue(final int tag) {
                /* The view modifier codes are nested inside the view code item. */
                if (tag == 659) {
                    // Builds a new array on each call, and yields null when the view code has no
                    // modifier codes.
                    return getViewModifierCodeSequence(viewCode.getViewModifierCodes());
                } else {
                    return viewCodeValueAccessor.getElementValue(tag);
                }
            }

            public int[] getTags() {
                return DicomValueAccessorUtilities.getSequenceTags(658);
            }
        } };
    }

    /**
     * Same pattern as the source image sequence, but each item is a plain code accessor built from
     * one CodeSequenceMacro.
     */
    public static DicomValueAccessor[] getPartialViewCodeSequence(final ImageNode imageNode) {
        final List partialViewCodeList = imageNode.getPartialViewCodeList();

        if (partialViewCodeList.isEmpty()) {
            return null;
        }

        DicomValueAccessor[] partialViewCodeSequence = new DicomValueAccessor[partialViewCodeList.size()];
        for (int i = 0; i < partialViewCodeSequence.length; i++) {
            final CodeSequenceMacro codeMacro = (CodeSequenceMacro) partialViewCodeList.get(i);
            partialViewCodeSequence[i] = DicomValueAccessorUtilities.createCodeValueAccessor(codeMacro);
        }
        return partialViewCodeSequence;
    }

    /**
     * Each list element must be an UltrasoundRegion; its accessor comes from
     * DicomValueAccessorUtilities.
     */
    public static DicomValueAccessor[] getSequenceOfUltrasoundRegions(final ImageNode imageNode) {
        List ultrasoundRegionList = imageNode.getUltrasoundRegionList();

        if (ultrasoundRegionList.isEmpty()) {
            return null;
        }

        DicomValueAccessor[] sequenceOfUltrasoundRegions = new DicomValueAccessor[ultrasoundRegionList.size()];
        for (int i = 0; i < sequenceOfUltrasoundRegions.length; i++) {
            final UltrasoundRegion ultrasoundRegion = (UltrasoundRegion) ultrasoundRegionList.get(i);
            sequenceOfUltrasoundRegions[i] = DicomValueAccessorUtilities.createUltrasoundRegionAccessor(ultrasoundRegion);
        }
        return sequenceOfUltrasoundRegions;
    }

    /**
     * Null only when both study tags are missing. If just one is present, the item still exists
     * and answers null for the missing one.
     */
    public static DicomValueAccessor[] getRequestAttributeSequence(final StudyNode studyNode) {
        final String requestedProcedureId = studyNode.getSimpleTag("REQUESTEDPROCEDUREID");
        final String scheduledProcedureId = studyNode.getSimpleTag("SCHEDULEDPROCEDURESTEPID");
        if (requestedProcedureId == null && scheduledProcedureId == null) {
            return null;
        }

        return new DicomValueAccessor[] { new AbstractDicomValueAccessor() {
            public Object getElementValue(final int tag) {
                switch (tag) {
                case 582:
                    return scheduledProcedureId;
                case 589:
                    return requestedProcedureId;
                default:
                    return null;
                }
            }

            public int[] getTags() {
                return DicomValueAccessorUtilities.getSequenceTags(1211);
            }
        } };
    }

    /**
     * Each handled tag checks its source object for null at call time. A missing referenced SOP or
     * spatial-locations value falls through to the final return null, as does any unhandled tag.
     */
    private static DicomValueAccessor createSourceImageValueAccessor(final SourceImageDescriptor sourceImageDescriptor) {
        return new AbstractDicomValueAccessor() {
            public Object getElementValue(final int tag) {
                if (tag == 115) {
                    if (sourceImageDescriptor.getReferencedSop() != null) {
                        return sourceImageDescriptor.getReferencedSop().getSopClassUid();
                    }
                } else if (tag == 116) {
                    if (sourceImageDescriptor.getReferencedSop() != null) {
                        return sourceImageDescriptor.getReferencedSop().getSopInstanceUid();
                    }
                } else if (tag == CustomDDictEntries.SPATIAL_LOCATIONS_PRESERVED.getKey()) {
                    if (sourceImageDescriptor.getSpatialLocationsPreserved() != null) {
                        return sourceImageDescriptor.getSpatialLocationsPreserved().getDicomValue();
                    }
                }
                return null;
            }

            public int[] getTags() {
                return DicomValueAccessorUtilities.getSequenceTags(123);
            }
        };
    }

    /**
     * Used only by the view code accessor; same empty-to-null rule as the public builders.
     */
    private static DicomValueAccessor[] getViewModifierCodeSequence(final List codeMacroList) {
        if (codeMacroList.isEmpty()) {
            return null;
        }

        DicomValueAccessor[] viewModifierCodeSequence = new DicomValueAccessor[codeMacroList.size()];
        for (int i = 0; i < viewModifierCodeSequence.length; i++) {
            final CodeSequenceMacro codeMacro = (CodeSequenceMacro) codeMacroList.get(i);
            viewModifierCodeSequence[i] = DicomValueAccessorUtilities.createCodeValueAccessor(codeMacro);
        }
        return viewModifierCodeSequence;
    }

    /**
     * The checked exception can arise only from the node's VOI LUT list lookup, because the list
     * overload declares none.
     */
    public static DicomValueAccessor[] getVoiLutSequence(final ImageNode imageNode) throws SeriesHeaderMissingValueException {
        return getVoiLutSequence(imageNode.getVoiLutList());
    }

    /**
     * Lets callers pass a VOI LUT list directly. The result has one accessor per VoiLut, in list
     * order.
     */
    public static DicomValueAccessor[] getVoiLutSequence(final List voiLutList) {
        if (voiLutList.isEmpty()) {
            return null;
        }

        DicomValueAccessor[] accessors = new DicomValueAccessor[voiLutList.size()];
        for (int i = 0; i < voiLutList.size(); i++) {
            final VoiLut voiLut = (VoiLut) voiLutList.get(i);
            accessors[i] = getVoiLutAccessor(voiLut);
        }
        return accessors;
    }

    /**
     * An image node has at most one modality LUT, so the result is null or a one-element array.
     */
    public static DicomValueAccessor[] getModalityLutSequence(final ImageNode imageNode) throws SeriesHeaderMissingValueException {
        final ModalityLut modalityLut = imageNode.getModalityLut();

        if (modalityLut == null) {
            return null;
        }
        // Calls the private overload of the same name, which returns a single item accessor rather
        // than an array.
        return new DicomValueAccessor[] { getModalityLutSequence(modalityLut) };
    }

    /**
     * Answers three tags: descriptor, explanation and data. Descriptor and data go through
     * LutUtilities.convertToObjectArray on every request.
     */
    private static DicomValueAccessor getVoiLutAccessor(final VoiLut voiLut) {
        return new AbstractDicomValueAccessor() {

            public Object getElementValue(final int tag) {
                switch (tag) {
                case 506:
                    return LutUtilities.convertToObjectArray(voiLut.getLutDescriptor());
                case 507:
                    return voiLut.getLutExplanation();
                case 509:
                    return LutUtilities.convertToObjectArray(voiLut.getLutData());
                default:
                    return null;
                }
            }

            public int[] getTags() {
                return DicomValueAccessorUtilities.getSequenceTags(510);
            }
        };
    }

    /**
     * Despite its name, returns one item accessor. It answers tag 508 with the modality LUT type,
     * which the VOI LUT accessor does not handle; the other three tags match the VOI LUT accessor.
     */
    private static DicomValueAccessor getModalityLutSequence(final ModalityLut modalityLut) {
        return new AbstractDicomValueAccessor() {

            public Object getElementValue(final int tag) {
                switch (tag) {
                case 506:
                    return LutUtilities.convertToObjectArray(modalityLut.getLutDescriptor());
                case 507:
                    return modalityLut.getLutExplanation();
                case 508:
                    return modalityLut.getModalityLutType();
                case 509:
                    return LutUtilities.convertToObjectArray(modalityLut.getLutData());
                default:
                    return null;
                }
            }

            public int[] getTags() {
                return DicomValueAccessorUtilities.getSequenceTags(505);
            }
        };
    }
}
