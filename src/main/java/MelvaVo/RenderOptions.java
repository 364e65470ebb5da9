/*
 * Callback pair notified when the slab thickness or the filter type changes.
 */
package MelvaVo;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters.FilterType;

public interface RenderOptions
{
    void onThicknessChanged(final Double thickness);
    
    void onFilterTypeChanged(final FilterType type);
}
