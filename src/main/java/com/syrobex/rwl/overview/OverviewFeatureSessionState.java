package com.syrobex.rwl.overview;

import com.syrobex.rwl.feature.InteleWorklistFeatureSessionState;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.util.Map;

/**
 * Reads the overview query settings from the session properties; the limits are present only when
 * the feature is supported.
 */
public class OverviewFeatureSessionState extends InteleWorklistFeatureSessionState {

	private final boolean mOverviewQueryImplemented;
	private final Long mOverviewQueryLowerLimitTimeInHours;
	private final Long mOverviewQueryHigherLimitTimeInHours;

	@SuppressWarnings("unchecked")
	public OverviewFeatureSessionState(Map properties) {
		mOverviewQueryImplemented = WorklistOrderUtils.getBooleanProperty(
				"Overview Query Support",
				properties);

		// When the feature is supported, both limits are required; a missing value fails the
		// assertion and a non-Long value fails the cast.
		if (mOverviewQueryImplemented) {
			Object value = properties.get("Overview Query Lower Limit");
			WorklistOrderUtils.assertNotNullPropertyValue("Overview Query Lower Limit", value);

			mOverviewQueryLowerLimitTimeInHours = ((Long) value).longValue();

			value = properties.get("Overview Query Higher Limit");
			WorklistOrderUtils.assertNotNullPropertyValue("Overview Query Higher Limit", value);

			mOverviewQueryHigherLimitTimeInHours = ((Long) value).longValue();
		} else {
			// The limits are not available when the feature is unsupported.
			mOverviewQueryLowerLimitTimeInHours = null;
			mOverviewQueryHigherLimitTimeInHours = null;
		}
	}

	/**
	 * Get the Overview Query lower limit from the session properties.
	 *
	 * @return the Overview query lower limit, only if overview query feature is supported
	 * @throws IllegalStateException overview query feature is not supported
	 */
	public long getOverviewQueryLowerLimitTimeInHours() {
		// The check matters because the limit is null when unsupported, and unboxing it would
		// throw a NullPointerException instead.
		if (!mOverviewQueryImplemented) {
			throw new IllegalStateException("Overview feature is not supported, could not get the "
					+ "Overview Query Lower Limit");
		}
		return mOverviewQueryLowerLimitTimeInHours.longValue();
	}

	/**
	 * Get the Overview Query higher limit from the session properties.
	 *
	 * @return the Overview query higher limit, only if overview query feature is supported.
	 * @throws IllegalStateException overview feature is not supported
	 */
	public long getOverviewQueryHigherLimitTimeInHours() {
		// Same guard as the lower limit, since the higher limit is also null when the feature is
		// unsupported.
		if (!mOverviewQueryImplemented) {
			throw new IllegalStateException("Overview feature is not supported, could not get the "
					+ "Overview Query Higher Limit");
		}
		return mOverviewQueryHigherLimitTimeInHours.longValue();
	}

	/**
	 * Return if the Overview query feature is supported.
	 *
	 * @return true if supported, otherwise, false.
	 */
	public boolean isOverviewQueryImplemented() {
		return mOverviewQueryImplemented;
	}
}
