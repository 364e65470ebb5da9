/*
 * Computes a numeric value from a series header.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;

public interface SeriesValueProvider
{
	public double computeValue( SeriesHeader seriesHeader );
}
