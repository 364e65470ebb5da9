package com.syrobex.viewer.mainframe.load;

public enum LoadRequestType {
	/**
	 * Loading in current - current study or series
	 */
	LOAD_IN_CURRENT,

	/**
	 * Loading in new - windows
	 */
	LOAD_IN_NEW,

	/**
	 * Adding to current viewport or study
	 */
	ADD_TO_CURRENT,

	/**
	 * Filling an existing layout
	 */
	FILL_LAYOUT,

	/**
	 * Replace Primary Study with Selected Study.
	 */
	LOAD_IN_PRIMARY,

	/**
	 * Replace Secondary Study with Selected Study.
	 */
	LOAD_IN_SECONDARY;

	@Override
	public String toString() {
		// Prints the fully qualified enum class name before the constant, so this is not the bare
		// constant name that name() returns.
		return this.getClass().getName() + ": " + name();
	}
}
