/*
 * Works out the mammography view of one DICOM image. The constructor first builds a fallback view
 * by parsing text elements with MammographyViewParser, kept only when the modality or body part
 * marks the image as breast imaging. getMammographyView then prefers the coded laterality, view
 * code and modifiers from the image and falls back to that parsed view for whichever of them is
 * missing. A breast tomosynthesis SOP class adds BTO to the modifiers.
 */
package com.syrobex.datamodels.dicom.mammography;

import com.google.common.collect.Sets;
import com.syrobex.datamodels.dicom.BodyPartExamined;
import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.datamodels.dicom.ImageLateralityInspector;
import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.dicomtools.DicomValueAccessorUtilities;
import com.syrobex.lib.dicomtools.ImageDicomValueAccessor;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.CodeSequenceMacro;
import com.syrobex.lib.imaging.ViewCode;

import java.util.List;
import java.util.Set;

public class MammographyViewInspector {

	private static final String BREAST_TOMOSYNTHESIS_SOP_CLASS = "1.2.840.10008.5.1.4.1.1.13.1.3";

	/**
	 * Each call builds a fresh inspector, so the fallback is worked out again for every image.
	 */
	public static MammographyView getMammographyView(ImageDicomValueAccessor taggedImage, boolean considerOtherViewCodes) {
		return new MammographyViewInspector(taggedImage, considerOtherViewCodes).getMammographyView();
	}

	private final ImageDicomValueAccessor mDicomValueAccessor;
	private final MammographyView mFallbackView;

	/**
	 * getFallbackView reads mDicomValueAccessor, so the accessor must be assigned before it is
	 * called.
	 */
	private MammographyViewInspector(ImageDicomValueAccessor taggedImage, boolean considerOtherViewCodes) {
		mDicomValueAccessor = taggedImage;
		mFallbackView = getFallbackView(considerOtherViewCodes);
	}

	private MammographyView getFallbackView(boolean considerOtherViewCodes) {
		// Tries several text elements in turn until one parses to a known view
		MammographyView fallbackView = MammographyViewParser.parse(mDicomValueAccessor.getElementValueString(
				381, ""));
		// The empty default parses to UNKNOWN, so a missing element simply moves the search on to
		// the next one.
		if (fallbackView.getView() == MammographyViewCode.UNKNOWN) {
			fallbackView = MammographyViewParser.parse(mDicomValueAccessor.getElementValueString(239, ""));
		}
		// The third element is consulted only when the caller asks for other view codes.
		if (fallbackView.getView() == MammographyViewCode.UNKNOWN && considerOtherViewCodes) {
			fallbackView = MammographyViewParser.parse(mDicomValueAccessor.getElementValueString(97, ""));
		}

		// For images that are neither MG modality nor breast body part, the parsed text is
		// discarded and an Unpaired UNKNOWN view is used instead.
		if (useFallback()) {
			return fallbackView;
		} else {
			return MammographyView.create(ImageLaterality.Unpaired, MammographyViewCode.UNKNOWN);
		}
	}

	private boolean useFallback() {
		// Both reads default to null, and equals is called on the constant strings, so a missing
		// element counts as no match rather than throwing.
		String modality = mDicomValueAccessor.getElementValueString(81, null);
		String bodyPart = mDicomValueAccessor.getElementValueString(182, null);
		return (Modality.MG.getModalityString().equals(modality) || BodyPartExamined.BREAST.getDicomValue().equals(
				bodyPart));
	}

	private MammographyView getMammographyView() {
		ImageLaterality laterality = ImageLateralityInspector.lookup(mDicomValueAccessor);
		if (laterality == null ) {
			laterality = mFallbackView.getLaterality();
		}
		if (laterality == null ) {
			laterality = ImageLaterality.Unpaired;
		}
		boolean usedFallback = false;
		MammographyViewCode code = getViewCode();
		// An UNKNOWN coded view, such as when no valid view code sequence is present, switches to
		// the fallback's view code and records that the fallback was used.
		if (code == MammographyViewCode.UNKNOWN) {
			code = mFallbackView.getView();
			usedFallback = true;
		}
		Set<MammographyViewCode> viewModifiers = getViewModifiers();
		// Fallback modifiers are taken only together with the fallback view and only when the
		// image gave no coded modifiers; they are copied into a new HashSet so BTO can be added
		// below without writing into the fallback's set.
		if (viewModifiers.isEmpty() && usedFallback) {
			viewModifiers = Sets.newHashSet(mFallbackView.getModifiers());
		}
		if(isBreastTomosynthesis(mDicomValueAccessor)) {
			viewModifiers.add(MammographyViewCode.BTO);
		}
		return MammographyView.create(laterality, code, viewModifiers);
	}

	public static boolean isBreastTomosynthesis(ImageDicomValueAccessor imageDicomValueAccessor) {
		// The element value is compared with String.equals, so a missing or non-String value gives
		// false.
		Object sopClass = imageDicomValueAccessor.getElementValue(62);
		return BREAST_TOMOSYNTHESIS_SOP_CLASS.equals(sopClass);
	}

	private static ViewCode getViewCode(DicomValueAccessor image) {
		ViewCode viewCode = DicomValueAccessorUtilities.createViewCode(image);
		// An invalid view code is treated like an absent one, so both callers see null.
		return (DicomValueAccessorUtilities.isViewCodeValid(viewCode) ? viewCode : null);
	}

	private MammographyViewCode getViewCode() {
		ViewCode viewCode = getViewCode(mDicomValueAccessor);
		CodeSequenceMacro view = viewCode == null ? null : viewCode.getCode();
		return MammographyViewCodeUtils.lookup(view);
	}

	private Set<MammographyViewCode> getViewModifiers() {
		ViewCode viewCode = getViewCode(mDicomValueAccessor);
		Set<MammographyViewCode> modifiers = Sets.newHashSet();

		if (viewCode == null) {
			return modifiers;
		}
		for (CodeSequenceMacro each : (List<CodeSequenceMacro>) viewCode.getViewModifierCodes()) {
			modifiers.add(MammographyViewCodeUtils.lookup(each));
		}
		// Unrecognised modifier macros map to UNKNOWN; removing it keeps only known codes, so an
		// image whose modifiers are all unknown yields an empty set and can pick up the fallback's
		// modifiers.
		modifiers.remove(MammographyViewCode.UNKNOWN);
		return modifiers;
	}
}
