/*
 * Four requirement levels a template row can carry, each plain or conditional.
 */
package com.syrobex.datamodels.dicom.sr.template;

public enum RequirementType {
    Mandatory, MandatoryConditional, UserOption, UserOptionConditional
}
