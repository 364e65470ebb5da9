package com.syrobex.rwl.toread;

import com.syrobex.lib.guiutilities.tab.CounterTabHeaderModel;

public class CounterTabHeaderModelWithIndicator extends CounterTabHeaderModel {

	private boolean mHasIndicator;

	public CounterTabHeaderModelWithIndicator(final String counterValue) {
		super(counterValue);
	}

	/**
	 * Updates the model's counter value and whether or not it has need of the indicator.
	 * Fires a model changed event.
	 * @param counterValue The new counter value.
	 * @param hasIndicator Whether or not this tab model has need of the indicator.
	 */
	public void updateCounterAndIndicator(final String counterValue, final boolean hasIndicator) {
		// The flag is set before the counter and before the event fires, so listeners reading
		// hasIndicator() in modelChanged() see the new value.
		mHasIndicator = hasIndicator;
		setCounterValue(counterValue);
		fireModelChanged();
	}

	public boolean hasIndicator() {
		return mHasIndicator;
	}

}
