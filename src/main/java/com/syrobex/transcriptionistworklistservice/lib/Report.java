/*
 * Holds the text of one report; equality and hash depend only on that text, and two null texts
 * count as equal.
 */
package com.syrobex.transcriptionistworklistservice.lib;

public class Report
{
	private final String mReportText;

	public Report(String reportText)
	{
		mReportText = reportText;
	}

	public String getReportText()
	{
		return mReportText;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// A null text hashes to 31, from 31 * 1 + 0.
		result = prime * result + ((mReportText == null) ? 0 : mReportText.hashCode());

		return result;
	}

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

		Report other = (Report) obj;
		if (mReportText == null)
		{
			if (other.mReportText != null)
			{
				return false;
			}
		}
		else if (!mReportText.equals(other.mReportText))
		{
			return false;
		}

		return true;
	}
}
