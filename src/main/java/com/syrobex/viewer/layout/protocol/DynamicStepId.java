package com.syrobex.viewer.layout.protocol;

/**
 * The steps of a layout protocol whose datasets are chosen when the protocol is applied, each
 * realized by its own matcher.
 */
public enum DynamicStepId {
    /**
     * A new constant also needs a matcher that realizes it.
     */
    CATCH_ALL,
    KEY_IMAGES,
    MAMMOGRAPHY_CATCH_ALL,
    FOUR_BY_TWO_ADDITIONAL_VIEWS
}
