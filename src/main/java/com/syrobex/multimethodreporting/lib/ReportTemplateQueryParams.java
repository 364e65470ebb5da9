/*
 * Immutable value pairing an author id with a flag for whether a refresh check should run; it is
 * the argument to ReportTemplateService.getReportTemplates and has its own transfer object in
 * ReportTemplateProtocol3. Equality and hashing cover both fields, so two instances with the same
 * author and flag behave as the same map key.
 */
package com.syrobex.multimethodreporting.lib;

/**
 * Class to hold the query parameters for fetching the templates
 *
 */
public class ReportTemplateQueryParams
{
    private final String mAuthorId;
    private final boolean mPerformRefreshCheck;

    /**
     * A null author id is accepted; equals and hashCode both handle it.
     */
    public ReportTemplateQueryParams(final String authorId, final boolean performRefreshCheck)
    {
        mAuthorId = authorId;
        mPerformRefreshCheck = performRefreshCheck;
    }

    public String getAuthorId()
    {
        return mAuthorId;
    }

    public boolean isPerformRefreshCheck()
    {
        return mPerformRefreshCheck;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAuthorId == null) ? 0 : mAuthorId.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; with a null
        // author and true the result is 31 * 31 + 1231 = 2192.
        result = prime * result + (mPerformRefreshCheck ? 1231 : 1237);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Comparing exact classes rather than using instanceof keeps equals symmetric when a
        // subclass instance is compared.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ReportTemplateQueryParams other = (ReportTemplateQueryParams)obj;
        if (mAuthorId == null)
        {
            if (other.mAuthorId != null)
            {
                return false;
            }
        }
        else if (!mAuthorId.equals(other.mAuthorId))
        {
            return false;
        }
        if (mPerformRefreshCheck != other.mPerformRefreshCheck)
        {
            return false;
        }
        return true;
    }
}
