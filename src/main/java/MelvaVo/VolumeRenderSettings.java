/*
 * Describes volume-rendering settings as a filter type, an untyped list of entries, a start and
 * end value, and an enabled flag; EMPTY is a disabled instance with no entries, zero bounds and an
 * unspecified filter.
 */
package MelvaVo;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

import java.util.Collections;
import java.util.List;

public interface VolumeRenderSettings
{

    /**
     * Each getter of EMPTY returns a non-null value, so callers holding it need no null checks.
     */
    public static final VolumeRenderSettings EMPTY = new VolumeRenderSettings()
    {
        public boolean isEnabled()
        {
            return false;
        }

        public List getEntries()
        {
            // Shared immutable list; adding to it throws UnsupportedOperationException.
            return Collections.EMPTY_LIST;
        }

        public Double getStartValue()
        {
            return 0.;
        }

        public Double getEndValue()
        {
            return 0.;
        }

        public VolumeRenderParameters.FilterType getFilterType()
        {
            return VolumeRenderParameters.FilterType.UNSPECIFIED;
        }
    };

    VolumeRenderParameters.FilterType getFilterType();

    List getEntries();

    Double getStartValue();

    Double getEndValue();

    public boolean isEnabled();
}
