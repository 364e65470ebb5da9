/*
 * Builds anonymous SeriesSplittingPolicy instances whose three answers are fixed by the arguments
 * captured when the instance is created. The two-argument overload always leaves chronological
 * ordering off.
 */
package com.syrobex.lib.dicomtools;

public class SeriesSplittingPolicies {

	public static SeriesSplittingPolicy newSeriesSplittingPolicy(final boolean isSplitRf, final boolean isSplitXa) {
		return newSeriesSplittingPolicy(isSplitRf, isSplitXa, false);
	}

	public static SeriesSplittingPolicy newSeriesSplittingPolicy(final boolean isSplitRf, final boolean isSplitXa,
			final boolean isOrderDatasetsChronologically) {
		return new SeriesSplittingPolicy() {

			@Override
			public boolean isSplitRfDatasets() {
				return isSplitRf;
			}

			@Override
			public boolean isSplitXaDatasets() {
				return isSplitXa;
			}

			@Override
			public boolean isOrderDatasetsChronologically() {
				return isOrderDatasetsChronologically;
			}

		};
	}

}
