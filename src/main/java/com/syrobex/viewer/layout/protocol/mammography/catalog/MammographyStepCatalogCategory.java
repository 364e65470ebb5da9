/*
 * Lists mammography step catalog categories, each paired with display text that getLabel returns
 * through the Labeled interface.
 */
package com.syrobex.viewer.layout.protocol.mammography.catalog;

import MelvaVo.Labeled;

//WARNING DO NOT UPDATE WITHOUT BUMPING SERIALIZATION VERSION!!!
public enum MammographyStepCatalogCategory implements Labeled
{
    /**
     * Constant names, not labels, are what valueOf and name() use; labels are display text only.
     */
    NO_PRIOR("No Priors"), PRIORS("With Priors"), STANDARD_VIEWS("Standard Views"),
    ADDITIONNAL_VIEWS("Additional Views"), IMPLANT_DISPLACED("Implant Displaced Views"),

    EIGHT_VIEWS("Eight Views"), FOUR_VIEWS("Four Views"), TWO_VIEWS("Two Views"), ONE_VIEW("One View"),
    FOUR_BY_TWO("4x2 Layouts"), TWO_BY_ONE("2x1 Layouts"), FOUR_BY_ONE("4x1 Layouts"),

    NON_UNIFORM("Non Uniform");

    private MammographyStepCatalogCategory(String label)
    {
        this.label = label;
    }

    @Override
    public String getLabel()
    {
        return label;
    }

    private final String label;
}
