/*
 * Holds a series UID and an optional accession number for log messages. getAccessionNum turns a
 * missing number into an empty string. getPrefix builds "accession:series:", or just "series:"
 * when there is no accession number, for example "A1:S9:" or "S9:".
 */
package com.syrobex.lib.waveletclient;

public class LogDebugInfo
{
    private final String mSeriesUID;
    private final String mAccessionNum;

    public LogDebugInfo(String seriesUID, String accessionNum)
    {
        mSeriesUID = seriesUID;
        mAccessionNum = accessionNum;
    }

    public LogDebugInfo(String seriesUID)
    {
        mSeriesUID = seriesUID;
        mAccessionNum = null;
    }

    public String getSeriesUID()
    {
        return mSeriesUID;
    }

    public String getAccessionNum()
    {
        if (null == mAccessionNum)
        {
            return "";
        }
        else
        {
            return mAccessionNum;
        }
    }

    public String getPrefix()
    {
        if (null == mAccessionNum)
        {
            return mSeriesUID + ":";
        }
        else
        {
            return mAccessionNum + ":" + mSeriesUID + ":";
        }
    }
}
