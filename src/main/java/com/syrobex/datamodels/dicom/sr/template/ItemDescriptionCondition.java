/*
 * Predicate that decides, from a parsed template instance, whether a row applies.
 */
package com.syrobex.datamodels.dicom.sr.template;

public interface ItemDescriptionCondition {
    boolean meetsCondition(SrTemplateInstance instance);
}
