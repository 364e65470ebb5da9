/*
 * Single callback taking a point handler, view-state listener and two layers.
 */
package MelvaVo;

public interface FilterResult
{
	public void handle(PointHandler view, ViewStateListener context, PlaneLineLayer layer, ImageLayerRenderer mainLayer);
}
