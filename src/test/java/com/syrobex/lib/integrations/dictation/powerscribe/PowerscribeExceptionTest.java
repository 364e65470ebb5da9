package com.syrobex.lib.integrations.dictation.powerscribe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PowerscribeExceptionTest {

    /** A COM status code has its top bit set, as every known error code does. */
    @Test
    void describesAKnownErrorCode() {
        // 0x8004042A exceeds Integer.MAX_VALUE, so as an int literal it is negative; the lookup
        // must still match it.
        PowerscribeException e = new PowerscribeException("Could not close", 0x8004042A);

        assertTrue(e.getMessage().contains(PowerscribeErrorCodes.MISSING_OR_DELETED_REPORT.toString()), e.getMessage());
    }
}
