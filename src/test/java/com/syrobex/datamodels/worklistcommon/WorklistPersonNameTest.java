/*
 * Checks that a "last, given names" string is split into the last name before the comma, the first
 * given name, and the remaining given names kept together as the middle name.
 */
package com.syrobex.datamodels.worklistcommon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WorklistPersonNameTest {

    @Test
    void parsesANameWithTwoGivenNames() {
        WorklistPersonName name = WorklistPersonName.createPersonName("Doe, Jane Mary Ann");
        assertEquals("Doe", name.getLastName());
        assertEquals("Jane", name.getFirstName());
        assertEquals("Mary Ann", name.getMiddleName());
    }
}
