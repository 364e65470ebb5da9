package com.syrobex.tools.lib;

/**
 * Which part of a window flashes. getValue gives the bit flags, and FLASH_ALL combines caption and
 * tray as 0x1 | 0x2 = 0x3.
 */
public enum PlatformGuiUtilitiesFlashComponent {
	
	/** No flashing unless coupled with FlashType.FLASH_STOP */
	FLASH_NONE(0),

	/** 
	 * Flash the space reserved for a one line caption at the top of the rectangular region, if the window has one.
	 * Note that dwFlags specifies an aspect of the flashing, not whether it happens or not.
	 */
	FLASH_CAPTION(0x1), 

	/** 
	 * Flash the taskbar button of the window. Note that dwFlags specifies an aspect of the flashing, not whether it
	 * happens or not.
	 */
	FLASH_TRAY(0x2), 

	/** Flash both the window caption and taskbar button. This is equivalent to setting both OS_FLASHWCAPTION and
	 * OS_FLASHWTRAY. */
	FLASH_ALL((0x1 | 0x2)); 

	private int mValue;

	private PlatformGuiUtilitiesFlashComponent(final int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
