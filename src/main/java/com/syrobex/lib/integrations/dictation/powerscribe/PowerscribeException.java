/*
 * Carries a failure message plus an optional 32-bit error code. Each public constructor passes
 * through to the private one, which stores the code as an unsigned value. getMessage then appends
 * either the entry found for that code or the code in hex.
 */
package com.syrobex.lib.integrations.dictation.powerscribe;

public class PowerscribeException extends Exception {

    /**
     * 0x7FFFFFFF is unchanged by the unsigned mask in the constructor, so it is stored as is.
     */
    public static final int NO_ERROR_CODE = Integer.MAX_VALUE;

    private final long mErrorCode;

    public PowerscribeException(String message) {
        this(message, NO_ERROR_CODE);
    }

    public PowerscribeException(String message, long errorCode) {
        this(message, null, errorCode);
    }

    public PowerscribeException(String message, PowerscribeException cause) {
        // Reads the code from cause, so cause must not be null here. An argument whose static type
        // is only Throwable picks the other overload and gets NO_ERROR_CODE instead.
        this(message, cause, cause.getErrorCode());
    }

    public PowerscribeException(String message, Throwable cause) {
        this(message, cause, NO_ERROR_CODE);
    }

    private PowerscribeException(String message, Throwable cause, long errorCode) {
        super(message, cause);
        // Keeps only the low 32 bits as an unsigned value, so -1 is stored as 0xFFFFFFFF
        // (4294967295).
        mErrorCode = errorCode & 0xFFFFFFFFL;
    }

    public long getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.getMessage());

        // Casting through int restores the signed form, so 0xFFFFFFFF is looked up as -1. A null
        // result falls back to hex, giving for example "msg: Error code ffffffff".
        PowerscribeErrorCodes codes = PowerscribeErrorCodes.fromSymbol((long) (int) mErrorCode);
        if (codes == null) {
            builder.append(": Error code " + Long.toHexString(mErrorCode));
        } else {
            builder.append(": " + codes.toString());
        }
        return builder.toString();
    }
}
