/*
 * Chooses a codec: VolumeRenderStateConverter when MprUtils.isView3DFilter, or isViewer3DReslice
 * for a FilterKind, returns true; otherwise VolumeRenderSettingsCodec. Each call returns a new
 * instance.
 */
package MelvaVo;

import com.syrobex.volumerendering.lib.client.VolumeRenderParameters;

public final class FilterFactory {
	public static SeriesCallbackFactory createFilter(VolumeRenderParameters.FilterType filterType) {
		if (MprUtils.isView3DFilter(filterType)) {
			return new VolumeRenderStateConverter();
		}
		return new VolumeRenderSettingsCodec();
	}

	public static SettingsWriter createDefaultFilter(FilterKind kind) {
		if (MprUtils.isViewer3DReslice(kind)) {
			return new VolumeRenderStateConverter();
		}
		return new VolumeRenderSettingsCodec();
	}
}
