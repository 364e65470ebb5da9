/*
 * Contract for a series-bound provider that lists presentation overlays, finds and selects one per
 * image key, and registers completion listeners and viewer-event observers.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

public interface PresentationContainer
		extends SeriesBoundProvider
{
	public ImmutableList getOverlays();

	public Optional findOverlay(ImageKey imageKey);

	public void setOverlayIndex(ImageKey imageKey, int index);

	public void addListener(CompletionListener l);

	public void removeListener(CompletionListener l);

	public void addObserver(ViewerEventListener l);

	public void removeObserver(ViewerEventListener l);
}
