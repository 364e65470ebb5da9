/*
 * Holds three series sets (all associated, focused associated and exporting) together with a
 * VisibleImageSet of settings, all in final fields. Equality and hashing use all four fields.
 * toString prints each set through SeriesListFormatter and then the settings.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public class ViewerSeriesState
{
	private final ImmutableSet allAssociated;
	private final ImmutableSet focusedAssociated;
	private final ImmutableSet exporting;
	private final VisibleImageSet settings;

	public ViewerSeriesState(final ImmutableSet allAssociated,
	                                final ImmutableSet focusedAssociated,
	                                final ImmutableSet exporting,
	                                final VisibleImageSet settings)
	{
		// There are no null checks here, but hashCode and equals call methods on every field, so
		// all four arguments must be non-null.
		this.allAssociated = allAssociated;
		this.focusedAssociated = focusedAssociated;
		this.exporting = exporting;
		this.settings = settings;
	}

	public ImmutableSet getAllAssociated()
	{
		return allAssociated;
	}

	public boolean containsFocused(final String key)
	{
		// Tests membership in the focused set only; a key that is associated but not focused
		// returns false.
		return focusedAssociated.contains(key);
	}

	public ImmutableSet getExporting()
	{
		return exporting;
	}

	public VisibleImageSet getSettings()
	{
		return settings;
	}

	@Override
    public int hashCode()
	{
        final int prime = 31;
        int result = 1;
        // Uses the same 31-based combination over the four fields that equals compares, keeping
        // the two methods consistent.
        result = prime * result + allAssociated.hashCode();
        result = prime * result + focusedAssociated.hashCode();
        result = prime * result + exporting.hashCode();
        result = prime * result + settings.hashCode();
        return result;
    }

	@Override
    public boolean equals(final Object obj)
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
        final ViewerSeriesState other = (ViewerSeriesState) obj;
        if (!allAssociated.equals(other.allAssociated))
        {
			return false;
		}

        if (!focusedAssociated.equals(other.focusedAssociated))
        {
			return false;
		}
        if (!exporting.equals(other.exporting))
        {
			return false;
		}
        if (!settings.equals(other.settings))
        {
			return false;
		}
        return true;
    }

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("-------- Viewer Series State --------\n");
		// Each set is copied into a list for formatting; ImmutableSet iterates in insertion order,
		// so entries print in the order each set was built.
		builder.append(SeriesListFormatter.formatSeriesList("All Associated:", ImmutableList.copyOf(allAssociated)));
		builder.append(SeriesListFormatter.formatSeriesList("Focused Associated:", ImmutableList.copyOf(focusedAssociated)));
		builder.append(SeriesListFormatter.formatSeriesList("Exporting:", ImmutableList.copyOf(exporting)));
		builder.append(getSettings());
		return builder.toString();
	}
}
