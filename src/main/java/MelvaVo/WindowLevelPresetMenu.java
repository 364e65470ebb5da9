/*
 * A popup menu of window/level presets for the image in the selected grid element, rebuilt from
 * the current view each time it is shown. rebuildMenu reads the current VOI LUT transform and
 * creates a VoiLutTransformBuilder. It then adds sections in a fixed order: an optional preset,
 * built transforms, source transforms, the full-range transform, then modality and series presets.
 * Each item runs a WindowLevelPresetAction on the shared ToolContext. The F2 shortcut marks the
 * optional preset and presets matching the current transform, and separated presets use their
 * window index as shortcut.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunctionFactory.TabularPixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.VoiLutTransform;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class WindowLevelPresetMenu extends JPopupMenu {
	private static final ImageIcon windowLevelIcon = IconLoader.getIcon("windowlevel.png");
	/**
	 * Uses the key text of VK_F2, which is "F2".
	 */
	private static final Hotkey presetKeyShortcut = shortcutFor(KeyEvent.VK_F2);
	private final ToolContext viewingArea;

	public WindowLevelPresetMenu(ToolContext viewingArea) {
		super(Messages.localize("WindowLevelPresetMenu.Menu.Label"));
		this.viewingArea = viewingArea;
		rebuildMenu();
	}

	private void rebuildMenu() {
		ViewingArea area = viewingArea.getImageLayout();
		// Both early returns come before removeAll, so the menu keeps the items that the previous
		// successful build added.
		if(area == null)
			return;
		GridElement gridElement = area.getSelectedGridElement();
		FilmBox filmBox = gridElement.getSeriesView();
		SeriesViewDescription options = gridElement.getDisplayOptions();
		ImageViewport viewState = filmBox.getCurrentView().getRenderContext();

		if(!viewState.hasValidImage()) // cannot do anything if no image (yet)
			return;

		ImageSeries imageContext = viewState.getSeriesModel();
		ImageId imageId = viewState.getPrimaryImageId();

		ImageRenderSource renderSource = VoiLutTransformFactory.getTransformProvider(imageContext, options);
		VoiLutTransform transform = renderSource.getLut(imageId);

		VoiLutTransformBuilder builder = new VoiLutTransformBuilder(imageContext, renderSource);

		// Clearing here makes each show start from an empty menu; the titled border reuses the
		// label passed to the constructor.
		removeAll();
		setBorder(BorderFactory.createTitledBorder(getLabel()));
		addOptionalPreset(builder.getOptionalTransform(options, imageId), transform);
		addPresetsOrDicomDefault(builder.buildTransforms(imageId), transform);
		addPresetsOrAutoDefault(builder.getSourceTransforms(imageId), transform);
		addPresets(ImmutableList.of(builder.getFullRangeTransform(imageId)), transform);
		addModalityPresets(builder, area, options, imageId);
	}

	private void addOptionalPreset(Optional<LutPreset> preset, VoiLutTransform current) {
		if (preset.isPresent()) {
			// The optional preset always gets the F2 shortcut, whether or not it matches the
			// current transform.
			add(createItem(preset.get(), presetKeyShortcut));
		}
	}

	private void addPresets(ImmutableList<LutPreset> presets, VoiLutTransform current) {
		for (LutPreset preset : presets) {
			add(createMatchingItem(preset, current));
		}
	}

	private void addPresetsOrDicomDefault(ImmutableList<LutPreset> presets, VoiLutTransform current) {
		// An empty list is replaced by one disabled DICOM placeholder item, so this section always
		// shows at least one entry.
		if (presets.isEmpty()) {
			addTextPresets(ImmutableList.of("DICOM"));
		} else {
			addPresets(presets, current);
		}
	}

	private void addPresetsOrAutoDefault(ImmutableList<LutPreset> presets, VoiLutTransform current) {
		// With no source transforms, three disabled placeholders show the auto low, medium and
		// high settings instead.
		if (presets.isEmpty()) {
			addTextPresets(ImmutableList.of(WindowLevelSetting.AUTO_LOW.getUiString(),
					WindowLevelSetting.AUTO_MEDIUM.getUiString(),
					WindowLevelSetting.AUTO_HIGH.getUiString()));
		} else {
			addPresets(presets, current);
		}
	}

	private void addTextPresets(ImmutableList<String> dicom) {
		for (String message : dicom) {
			// Placeholder items carry no action and are disabled, so they only show text.
			ActionMenuItem item = new ActionMenuItem("WINDOW-LEVEL-PRESETS", message, windowLevelIcon, 0, null);
			item.setEnabled(false);
			add(item);
		}
	}

	private void addModalityPresets(VoiLutTransformBuilder builder,
							ViewingArea area,
							SeriesViewDescription options,
							ImageId imageId) {
		// presets for the modality of the selected series come first; the series' own presets
		// follow when the first of them has a negative order
		Modality modality = area.getSelectedSeriesView().getCurrentView().getDataset().getModality();
		SeriesViewDescription modalityOptions = OverlayFactory.getDisplayOptions(viewingArea.getContext().getDisplaySettings(),
		                                                           modality);
		addSeparatedPresets(builder, modalityOptions, imageId);

		List<?> windowLevels = options.getWindowLevelPresets();
		// Only the first preset's order is checked; a null or empty list adds no series section.
		if(windowLevels != null && windowLevels.size() > 0) {
			if(((WindowLevelPreset) windowLevels.get(0)).getOrder() < 0)
				addSeparatedPresets(builder, options, imageId);
		}
	}

	private void addSeparatedPresets(VoiLutTransformBuilder builder, SeriesViewDescription options, ImageId imageId) {
		ImmutableList<LutPreset>  allPresets = builder.getRangeTransforms(options, imageId);
		// An empty list adds nothing, not even a separator. Otherwise the separator is added
		// before the label check, so it still appears if every label is empty.
		if(allPresets.isEmpty())
			return;
		addSeparator();
		for(LutPreset preset : allPresets) {
			if(preset.getLabel().equals(""))
				continue;
			JMenuItem prevItem = createPresetItem(preset);
			add(prevItem);
		}
	}

	private JMenuItem createPresetItem(LutPreset preset) {
		// The preset's window index is used as a KeyEvent key code to produce the hotkey text.
		return createItem(preset, shortcutFor(preset.getWindowIndex()));
	}

	private JMenuItem createMatchingItem(LutPreset preset, VoiLutTransform current) {
		// Only a preset that matches the current transform shows F2; the rest get no shortcut.
		return createItem(preset, matchesTransform(preset, current)
				? presetKeyShortcut
				: Hotkey.NONE);
	}

	private JMenuItem createItem(LutPreset preset, Hotkey shortcut) {
		// Labels read as the preset name, a space, then its window level in brackets.
		String label = preset.getLabel() + ' ' + windowLevelLabel(preset);
		return new ActionMenuItem("WINDOW-LEVEL-PRESETS", shortcut, label, windowLevelIcon, 0, new WindowLevelPresetAction(viewingArea, preset));
	}

	private boolean matchesTransform(LutPreset preset, VoiLutTransform current) {
		return sameWindowLevel(preset.getTransform(), current);
	}

	private static String windowLevelLabel(LutPreset preset) {
		return '[' + preset.getTransform().getWindowLevel().getUiString() + ']';
	}

	private static Hotkey shortcutFor(int windowIndex) {
		// A zero or negative index means no shortcut.
		if (windowIndex <= 0) {
			return Hotkey.NONE;
		}
		return new Hotkey(KeyEvent.getKeyText(windowIndex));
	}

	private static boolean sameWindowLevel(VoiLutTransform lhs, VoiLutTransform rhs) {
		// Both the window level and the lookup table must match. sameLookupTable checks the type
		// of lhs first, so a non-tabular lhs matches even a tabular rhs.
		return lhs.getWindowLevel().equals(rhs.getWindowLevel())
			&& sameLookupTable(lhs.getMappingFunction(), rhs.getMappingFunction());
	}

	private static boolean sameLookupTable(PixelDisplayValueMappingFunction lhs, PixelDisplayValueMappingFunction rhs) {
		// tabular functions are treated as the same when they share the lookup table index
		if (lhs.getFunctionType() == PixelDisplayValueMappingFunction.FunctionType.TABULAR) {
			// A tabular lhs only matches a tabular rhs.
			if (rhs.getFunctionType() != PixelDisplayValueMappingFunction.FunctionType.TABULAR) {
				return false;
			}
			TabularPixelDisplayValueMappingFunction lhst = (TabularPixelDisplayValueMappingFunction)lhs;
			TabularPixelDisplayValueMappingFunction rhst = (TabularPixelDisplayValueMappingFunction)rhs;
			return lhst.getLookupTableIndex() == rhst.getLookupTableIndex();
		}
		// non-tabular functions are assumed to match
		return true;
	}

	@Override
	public void show(Component invoker, int x, int y) {
		rebuildMenu(); // ensure newly selected series refreshes menu with new option
		SwingUtilities.updateComponentTreeUI(this); // because we change the menu's items, we need to call for the layout to be re-calculated
		super.show(invoker, x, y);
	}
}
