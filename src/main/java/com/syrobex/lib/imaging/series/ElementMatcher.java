/*
 * Decides whether two series-to-dataset elements belong in the same dataset, and whether datasets
 * are ordered by time. The shared instance matches everything. The default factory builds a
 * matcher from a splitting policy and an image-size flag, and applies its rules in a fixed order
 * where the first decisive rule returns.
 */
package com.syrobex.lib.imaging.series;

import StringUtilities.StringCheck;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicies;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;

public abstract class ElementMatcher {
	public abstract boolean matches(SeriesToDatasetElement firstElement, SeriesToDatasetElement secondElement);

	public abstract boolean orderSeriesChronologically();

	public static final ElementMatcher MATCH_ALL_ELEMENT_MATCHER = new ElementMatcher() {
		@Override
		public boolean matches(SeriesToDatasetElement firstElement, SeriesToDatasetElement secondElement) {
			return true;
		}

		@Override
		public boolean orderSeriesChronologically() {
			return false;
		}
	};


	/**
	 * Turns the two ordering flags into a policy through SeriesSplittingPolicies and hands it to
	 * the policy-based overload.
	 */
	public static ElementMatcher createDefaultMatcher(boolean dontOrderSlicesSpatially, boolean orderDatasetsChronologically, boolean splitOnImageSize) {
		return createDefaultMatcher(SeriesSplittingPolicies.newSeriesSplittingPolicy(dontOrderSlicesSpatially, orderDatasetsChronologically), splitOnImageSize);
	}

	public static ElementMatcher createDefaultMatcher(SeriesSplittingPolicy seriesSplittingPolicy, boolean splitOnImageSize) {
		return new ElementMatcher() {
			@Override
			public boolean matches(SeriesToDatasetElement dataA, SeriesToDatasetElement dataB) {
				// A null on either side never matches, so the rules below can read both elements.
				if ((dataA == null | dataB == null)) {
					return false;
				}

				// Single image modalities: create 1 dataset per SOPInstance
				if (Modality.wantsSingleImageDatasets(dataA.getModality(), seriesSplittingPolicy)) {
					// When the first element's modality wants single-image datasets under the
					// policy, only equal SOP Instance UIDs match, and the echo, frame and size
					// rules are skipped.
					return isSameSopInstanceUid(dataA, dataB);
				}

				// Different MR echoes should never be considered associated.
				if (dataA.getModality() == Modality.MR && dataA.getEchoNumber() != dataB.getEchoNumber()) {
					return false;
				}

				// Create a new dataset if we're not the same SOP and both not single frame
				if (! isSameSopInstanceUid(dataA, dataB) && ! (dataA.isSingleFrame() && dataB.isSingleFrame())) {
					// Two different single-frame instances pass this rule, while a multi-frame
					// instance matches only elements of its own SOP instance.
					return false;
				}

				// Create a new dataset if the image size is different
				if (splitOnImageSize) {
					if (dataA.getImageWidth() != dataB.getImageWidth() || dataA.getImageHeight() != dataB.getImageHeight()) {
						return false;
					}
				}

				return true;
			}

			@Override
			public boolean orderSeriesChronologically() {
				// Chronological ordering follows the policy directly.
				return seriesSplittingPolicy.isOrderDatasetsChronologically();
			}

			private boolean isSameSopInstanceUid(SeriesToDatasetElement dataA, SeriesToDatasetElement dataB) {
				return StringCheck.stringsEqual(dataA.getSopInstanceUid(), dataB.getSopInstanceUid());
			}
		};
	}
}
