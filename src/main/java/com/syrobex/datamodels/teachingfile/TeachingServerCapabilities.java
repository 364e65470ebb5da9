/*
 * Holds the anatomy and pathology option lists and the search capabilities exactly as given at
 * construction. Each getter returns the stored reference itself, so a caller that changes a
 * returned list changes what every later caller sees.
 */
package com.syrobex.datamodels.teachingfile;

import java.util.List;

/**
 * What the teaching file server offers: the anatomy and pathology options and the search
 * capabilities.
 */
public class TeachingServerCapabilities
{
    private final List mAnatomyOptions;
    private final List mPathologyOptions;
    private final TeachingSearchCapabilities mSearchCapabilities;

    /**
     * Takes the three references as they are, with no null checks and no copies.
     */
    public TeachingServerCapabilities(final List anatomyOptions, final List pathologyOptions, final TeachingSearchCapabilities searchCapabilities)
    {
        mAnatomyOptions = anatomyOptions;
        mPathologyOptions = pathologyOptions;
        mSearchCapabilities = searchCapabilities;
    }

    public List getAnatomyOptions()
    {
        return mAnatomyOptions;
    }

    public List getPathologyOptions()
    {
        return mPathologyOptions;
    }

    public TeachingSearchCapabilities getSearchCapabilities()
    {
        return mSearchCapabilities;
    }
}
