/*
 * Holds enums that pair SpeechMike device settings with integer codes read through getValue. The
 * codes are assigned by hand rather than taken from ordinal(), so reordering the constants does
 * not change their codes.
 */
package com.syrobex.rwl.integration.speechmike;

public class SpeechMikeControlUtilites {

    /**
     * Has a single constant, ALL, whose code is 0.
     */
    public enum SpeechMikeDeviceId {
        ALL(0);
        
        private final int mValue;

        private SpeechMikeDeviceId(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Codes start at 1, so STOP has code 1 although its ordinal is 0.
     */
    public enum SpeechMikeDisplayState
    {
    	STOP(1),
    	PLAY(2),
    	FAST_FORWARD(3),
    	FAST_REWIND(4),
    	VOR_STOP(5),
    	RECORD_INSERT(6),
    	RECORD_OVERWRITE(7),
    	RECORD_STANDBY_INSERT(8),
    	RECORD_STANDBY_OVERWRITE(9),
    	COMMAND(10),
    	RECORD_STANDBY_COMMAND(11),
    	INSTRUCTION(12),
    	IDENTIFY_DEVICE(13);

    	private int mValue;

    	private SpeechMikeDisplayState(int aValue)
    	{
    		mValue = aValue;
    	}

    	public int getValue()
    	{
    		return mValue;
    	}
    }

    public enum SpeechMikeLedColor {
        GREEN(0), 
        RED(1),
        BLUE(2);

        private final int mValue;

        private SpeechMikeLedColor(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum SpeechMikeLedState {
        OFF(0), 
        BLINK_SLOW(1),
        BLINK_FAST(2),
        ON(3),
        /**
         * Code 101 breaks the 0 to 3 run used by the other states.
         */
        ALL_LEDS_OFF(101);

        private final int mValue;

        private SpeechMikeLedState(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
