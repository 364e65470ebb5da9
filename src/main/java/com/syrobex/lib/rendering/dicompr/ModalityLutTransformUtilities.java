package com.syrobex.lib.rendering.dicompr;

import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.rendering.util.RenderingDicomUtils;

import java.util.Arrays;

/**
 * Utilities for dealing with ModalityLutTransform objects. A Modality Lut has
 * two possible forms:
 * - Linear, defined by rescale slope and rescale intercept values
 * - Tabular, defined by a modality LUT sequence.
 * The PR modality LUT should be consistent with the
 * Modality Lut attributes of the referenced instances.
 */
public class ModalityLutTransformUtilities {

    // PR objects from this manufacturer are not assumed to have an identity modality LUT when none is present.
    private static final String MANUFACTURER_SYROBEX = "SYROBEX MEDICAL SYSTEMS";

    /**
     * @return true if PR and Image modality lut are considered equivalent
     */
    public static boolean isModalityLutConsistent(DicomValueAccessor prDicomValueAccessor,
            DicomValueAccessor imageDicomValueAccessor) {

        // A null result only comes from the manufacturer rule: a PR from that manufacturer with no
        // LUT of its own yields null rather than an identity transform.
        ModalityLutTransform prLutTransform = getPresentationStateLutTransform(prDicomValueAccessor);
        if (prLutTransform == null) {

            // If PR modality Lut does not exist, it is considered consistent
            return true;

        } else {

            // The image side always assumes identity when empty, so this is never null and
            // isEqualTo gets a real transform to compare.
            ModalityLutTransform imageLutTransform = getModalityLutTransform(imageDicomValueAccessor, true);
            return prLutTransform.isEqualTo(imageLutTransform);
        }
    }

    /**
     * @return true if the modality Lut is exclusively linear
     */
    public static boolean isLinearModalityLut(DicomValueAccessor prDicomValueAccessor,
            DicomValueAccessor imageDicomValueAccessor) {

        ModalityLutTransform presentationStateTransform = getPresentationStateLutTransform(prDicomValueAccessor);

        // With the identity assumed, this is never null, so the imageTransform null branches below
        // cannot be reached.
        ModalityLutTransform imageTransform = getModalityLutTransform(imageDicomValueAccessor, true);

        if (presentationStateTransform == null && imageTransform == null) {

            return true;

        } else if (presentationStateTransform == null) {

            return imageTransform instanceof LinearModalityLutTransform;

        } else if (imageTransform == null) {

            return presentationStateTransform instanceof LinearModalityLutTransform;

        } else {

            return imageTransform instanceof LinearModalityLutTransform
                    && presentationStateTransform instanceof LinearModalityLutTransform;
        }
    }

    private static ModalityLutTransform getPresentationStateLutTransform(DicomValueAccessor dicomValueAccessor) {

        // Manufacturer
        String manufacturer = dicomValueAccessor.getElementValueString(84, null);
        // Every manufacturer except this one gets an implied identity LUT when no LUT elements are
        // present. A null manufacturer also counts as "not this one".
        return getModalityLutTransform(dicomValueAccessor, !MANUFACTURER_SYROBEX.equals(manufacturer));
    }

    private static ModalityLutTransform getModalityLutTransform(DicomValueAccessor dicomValueAccessor,
            boolean assumeIdentityTransformIfEmpty) {

        // Modality LUT Sequence
        DicomValueAccessor[] lutSequence = dicomValueAccessor.getSequence(505);

        if (lutSequence != null) {

            // A present sequence takes precedence over slope and intercept. Only the first item is
            // used. An empty array would throw here.
            return TabularModalityLutTransform.create(lutSequence[0]);

        } else if (dicomValueAccessor.hasElement(490)
                && dicomValueAccessor.hasElement(489)) {

            // Both slope and intercept must be present. A lone slope or a lone intercept falls
            // through to the identity or null case.
            return LinearModalityLutTransform.create(dicomValueAccessor);

        } else if (assumeIdentityTransformIfEmpty) {

            // Identity is slope 1 and intercept 0, so it compares equal to an explicit linear LUT
            // with those values.
            return LinearModalityLutTransform.IDENTITY;

        } else {

            return null;
        }
    }

    /**
     * If either of linear or tabular modality LUTs are present we represent the
     * transformation by this interface. This allows them to be easily compared.
     */
    public interface ModalityLutTransform {

        /**
         * @return true if modality LUT transforms are approximately equal
         */
        boolean isEqualTo(ModalityLutTransform modalityLutTransform);

    }

    /**
     * A Modality LUT transform defined by its rescale slope and rescale intercept values
     */
    public static class LinearModalityLutTransform implements ModalityLutTransform {

        /**
         * This is shared and not final. Reassigning it would change the implied LUT for every
         * caller.
         */
        static LinearModalityLutTransform IDENTITY = new LinearModalityLutTransform(1.0, 0.0);

        private final double mRescaleSlope;
        private final double mRescaleIntercept;

        private static final double RELATIVE_TOLERANCE = 1e-5;
        private static final double ABSOLUTE_TOLERANCE = 1e-5;

        public static LinearModalityLutTransform create(DicomValueAccessor dicomValueAccessor) {

            // Rescale Slope and Rescale Intercept
            double rescaleSlope = dicomValueAccessor.getElementValueDouble(490, 1.0);
            double rescaleIntercept = dicomValueAccessor.getElementValueDouble(489, 0.0);

            return new LinearModalityLutTransform(rescaleSlope, rescaleIntercept);
        }

        private LinearModalityLutTransform(double rescaleSlope, double rescaleIntercept) {

            mRescaleSlope = rescaleSlope;
            mRescaleIntercept = rescaleIntercept;
        }

        @Override
        public boolean isEqualTo(ModalityLutTransform modalityLutTransform) {

            // Linear and tabular transforms never compare equal, even if the table happens to
            // describe a straight line.
            if (!(modalityLutTransform instanceof LinearModalityLutTransform)) {

                return false;
            }

            LinearModalityLutTransform other = (LinearModalityLutTransform) modalityLutTransform;

            return isApproximatelyEqual(mRescaleSlope, other.mRescaleSlope) &&
                    isApproximatelyEqual(mRescaleIntercept, other.mRescaleIntercept);
        }

        private static boolean isApproximatelyEqual(double a, double b) {

            // The tolerance scales with the first argument, so the check is not symmetric. For a =
            // 1000, the allowed difference is 1000*1e-5 + 1e-5 = 0.01001. For a = 0, it is 1e-5.
            double absoluteDifference = Math.abs(RELATIVE_TOLERANCE * a) + Math.abs(ABSOLUTE_TOLERANCE);
            return Math.abs(a - b) <= absoluteDifference;
        }
    }

    /**
     * A Modality LUT transform defined using a modality Lut descriptor and modality data Lut value.
     */
    public static class TabularModalityLutTransform implements ModalityLutTransform {

        private final int[] mLutDescriptor;
        private final int[] mLutData;

        public static TabularModalityLutTransform create(DicomValueAccessor dicomValueAccessor) {

            int[] lutDescriptor = getLutDescriptor(dicomValueAccessor);
            int[] lutData = RenderingDicomUtils.getLutData(dicomValueAccessor);

            return new TabularModalityLutTransform(lutDescriptor, lutData);
        }

        private static int[] getLutDescriptor(DicomValueAccessor dicomValueAccessor) {

            Integer[] lutDescriptor = RenderingDicomUtils.getLutDescriptor(dicomValueAccessor);
            // Only the first three descriptor values take part in comparison. Fewer than three
            // would throw.
            return new int[] { lutDescriptor[0], lutDescriptor[1], lutDescriptor[2] };
        }

        private TabularModalityLutTransform(int[] lutDescriptor, int[] lutData) {

            mLutDescriptor = lutDescriptor;
            mLutData = lutData;
        }

        @Override
        public boolean isEqualTo(ModalityLutTransform modalityLutTransform) {

            if (!(modalityLutTransform instanceof TabularModalityLutTransform)) {

                return false;
            }

            TabularModalityLutTransform other = (TabularModalityLutTransform) modalityLutTransform;

            // Descriptor and data must match exactly, element by element, with no tolerance.
            return Arrays.equals(mLutDescriptor, other.mLutDescriptor) &&
                    Arrays.equals(mLutData, other.mLutData);
        }
    }
}
