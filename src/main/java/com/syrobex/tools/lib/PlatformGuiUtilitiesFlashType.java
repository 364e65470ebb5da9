package com.syrobex.tools.lib;

/**
 * How the flashing lasts. FLASH_UNTIL_IN_FOREGROUND is 0x4 | 0x8 = 0xC, which is continuous
 * flashing plus the foreground bit.
 */
public enum PlatformGuiUtilitiesFlashType {

	/** Stop flashing. The system restores the window to its original state. */
	FLASH_STOP(0x0), 

	/** Flash the window the number of times specified by dwCount. */
	FLASH_COUNT(0x0), 

	/** Flash the window continuously until the FLASHWINFO_STOP flag is set */
	FLASH_CONSTANTLY(0x4),

	/**
	 * Flash the window continuously until the window comes to the foreground.
	 */
	FLASH_UNTIL_IN_FOREGROUND((0x4 | 0x8))
	;
	
	private int mValue;

	private PlatformGuiUtilitiesFlashType(final int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
