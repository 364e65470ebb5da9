/*
 * Keeps a tab title made of a prefix and an optional counter in parentheses, rebuilding it
 * whenever the counter value or the visibility of either part changes.
 */
package com.syrobex.lib.guiutilities.tab;

import StringUtilities.StringCheck;

public class CounterTabHeaderModel extends DefaultTabHeaderModel
{
    private String mPrefix = "";
    private String mCounterValue = "";
    private boolean mPrefixVisible = true;
    private boolean mCounterVisible = true;

    public CounterTabHeaderModel(final String prefix)
    {
        super(prefix);
        mPrefix = prefix;
        mCounterValue = "";
        setTitle(buildTitle());
    }

    public void setCounterValue(final String value)
    {
        mCounterValue = value;
        setTitle(buildTitle());
    }

    public String getPrefix()
    {
        return mPrefix;
    }

    public String getCounterValue()
    {
        return mCounterValue;
    }

    public void setItemVisibility(final boolean prefixVisible, final boolean counterVisible)
    {
        mPrefixVisible = prefixVisible;
        mCounterVisible = counterVisible;
        // setTitle notifies only when the title differs, and fireModelChanged then notifies again,
        // so listeners may hear two changes for one call.
        setTitle(buildTitle());
        fireModelChanged();
    }

    /**
     * Blank counters are left out. Prefix "Errors" with counter "3" gives "Errors (3)"; with the
     * prefix hidden it gives " (3)", leading space included; with counter "" it gives just
     * "Errors".
     */
    private String buildTitle()
    {
        String prefix = "";
        String counter = "";

        if (mPrefixVisible)
        {
            prefix = getPrefix();
        }
        if (mCounterVisible)
        {
            if (!StringCheck.isStringBlank(getCounterValue()))
            {
                counter = " (" + getCounterValue() + ")";
            }
        }

        return prefix + counter;
    }
}
