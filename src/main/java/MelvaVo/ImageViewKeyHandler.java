/*
 * Maps function keys on an image view to window/level changes. F2 alone resets the window/level.
 * Shift+F2 and Ctrl+F2 each step their own CyclingSelector through a list from the shared
 * VoiLutTransformBuilder and apply the chosen preset. F3 to F12 apply the preset whose window
 * index equals the key code. Handled keys are consumed, while any key with Alt, or with Shift and
 * Ctrl together, is ignored.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ImageViewKeyHandler extends KeyAdapter
{
	private final Modality modality;
	private final ImageView view;
	private final VoiLutTransformBuilder cycleState;
	/**
	 * The two cyclers keep separate positions, so Shift+F2 steps and Ctrl+F2 steps don't affect
	 * each other.
	 */
	private final CyclingSelector shiftCycler;
	private final CyclingSelector controlCycler;

	public ImageViewKeyHandler(final Modality modality, final ImageView view)
	{
		this.modality = Preconditions.checkNotNull(modality);
		this.view = Preconditions.checkNotNull(view);
		cycleState = createCycleState(view);
		shiftCycler = new CyclingSelector(shiftSelector(cycleState));
		controlCycler = new CyclingSelector(controlSelector(cycleState));
	}

	private static VoiLutTransformBuilder createCycleState(final ImageView view)
	{
		final ImageSeries dataset = view.getDataset();
		final ImageRenderSource provider = VoiLutTransformFactory.getTransformProvider(dataset, view.getDataSource().getDisplayOptions());
		return new VoiLutTransformBuilder(dataset, provider);
	}

	@Override
	public void keyPressed(final KeyEvent e)
	{
		final int keyCode = e.getKeyCode();
		final ImageId imageId = view.getRenderContext().getPrimaryImageId();
		if (e.isAltDown())
			return;
		if (e.isShiftDown() && e.isControlDown())
			return;
		// Only F2 is tested in the modifier branches. Shift+F5 or Ctrl+F5 fails all of them and
		// reaches the F3–F12 branch just like plain F5.
		if (e.isShiftDown() && keyCode == KeyEvent.VK_F2)
		{
			applyPreset(shiftCycler.next(imageId));
			e.consume();
		}
		else if (e.isControlDown() && keyCode == KeyEvent.VK_F2)
		{
			applyPreset(controlCycler.next(imageId));
			e.consume();
		}
		else if (keyCode == KeyEvent.VK_F2)
		{
			WindowLevelPresetAction.resetWindowLevel(view);

			e.consume();
		}
		else if (keyCode >= KeyEvent.VK_F3 && keyCode <= KeyEvent.VK_F12)
		{
			final DisplaySettings displaySettings = EventSources.getViewingContext(e).getContext().getDisplaySettings();
			applyMatching(keyCode, displaySettings, imageId);
			e.consume();
		}
	}

	private void applyPreset(final LutPreset preset)
	{
		WindowLevelPresetAction.applyWindowLevel(view, preset);
	}

	private void applyMatching(final int keyCode, final DisplaySettings displaySettings, final ImageId imageId)
	{
		// The view's own display options are searched first. Only if no preset there carries this
		// key does it fall back to the renderer configured for the handler's modality in the
		// display settings. If neither has one, nothing is applied.
		Optional match = findByKey(keyCode, cycleState.getRangeTransforms(view.getDataSource().getDisplayOptions(), imageId));
		if (match.isPresent() == false)
		{
			final SeriesViewDescription options = displaySettings.getModalitySettings(ModalityRegistry.forModality(modality)).getRenderer();
			match = findByKey(keyCode, cycleState.getRangeTransforms(options, imageId));
		}
		if (match.isPresent())
			WindowLevelPresetAction.applyWindowLevel(view, (LutPreset) match.get());
	}

	private Optional findByKey(final int keyCode, final ImmutableList list)
	{
		for (final Object element : list)
		{
			final LutPreset preset = (LutPreset) element;
			// The window index is compared directly with the virtual key code, so a preset whose
			// index is KeyEvent.VK_F5 is picked by F5. The first match in list order wins.
			if (preset.getWindowIndex() == keyCode)
				return Optional.of(preset);
		}
		return Optional.absent();
	}

	private static ImageListSource shiftSelector(final VoiLutTransformBuilder cycleState)
	{
		return new ImageListSource()
		{
			public ImmutableList getImages(final ImageId imageId)
			{
				return cycleState.buildTransforms(imageId);
			}
		};
	}

	private static ImageListSource controlSelector(final VoiLutTransformBuilder cycleState)
	{
		return new ImageListSource()
		{
			public ImmutableList getImages(final ImageId imageId)
			{
				return cycleState.getSourceTransforms(imageId);
			}
		};
	}

}
