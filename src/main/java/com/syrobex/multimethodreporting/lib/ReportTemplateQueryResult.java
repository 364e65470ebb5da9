/*
 * Bundles the template list returned by getReportTemplates with the server status at the time of
 * the query. The list is stored as passed, without a copy, and read back through an unmodifiable
 * view. Equals and hashCode combine the status and the list, and the list is compared element by
 * element in order.
 */
package com.syrobex.multimethodreporting.lib;

import java.util.Collections;
import java.util.List;

/**
 * Report template list and server status
 *
 */
public class ReportTemplateQueryResult
{
    private final List mTemplates;
    private final ReportTemplateServerStatus mServerStatus;

    /**
     * Keeps references to both arguments, so later changes the caller makes to the templates list
     * stay visible through getTemplates.
     */
    public ReportTemplateQueryResult(final List templates, final ReportTemplateServerStatus status)
    {
        mTemplates = templates;
        mServerStatus = status;
    }

    public List getTemplates()
    {
        // Wraps the stored list on each call so callers cannot change it through this result; a
        // null list makes Collections.unmodifiableList throw NullPointerException.
        return Collections.unmodifiableList(mTemplates);
    }

    public ReportTemplateServerStatus getServerStatus()
    {
        return mServerStatus;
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
        result = prime * result + ((mServerStatus == null) ? 0 : mServerStatus.hashCode());
        result = prime * result + ((mTemplates == null) ? 0 : mTemplates.hashCode());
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
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ReportTemplateQueryResult other = (ReportTemplateQueryResult)obj;
        if (mServerStatus == null)
        {
            if (other.mServerStatus != null)
            {
                return false;
            }
        }
        else if (!mServerStatus.equals(other.mServerStatus))
        {
            return false;
        }
        // A null list equals only another null list; otherwise List.equals requires the same
        // elements in the same order.
        if (mTemplates == null)
        {
            if (other.mTemplates != null)
            {
                return false;
            }
        }
        else if (!mTemplates.equals(other.mTemplates))
        {
            return false;
        }
        return true;
    }

}
