/*
 * Checks that CustomUserField.update copies the notice-required flag from the edited field, which
 * differs from the stored one only in that flag and its null first argument.
 */
package com.syrobex.datamodels.workflowquality;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CustomUserFieldTest {

    @Test
    void anUpdateTakesTheEditedNoticeRequiredFlag() {
        CustomUserField stored = new CustomUserField(1L, "opinion_1", true, false, false, 1, CustomUserFieldType.PEER_REVIEW_OPINION);
        CustomUserField edited = new CustomUserField(null, "opinion_1", true, false, true, 1, CustomUserFieldType.PEER_REVIEW_OPINION);
        stored.update(edited);
        assertTrue(stored.isNoticeRequired());
    }
}
