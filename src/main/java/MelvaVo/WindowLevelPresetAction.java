/*
 * A Swing action that applies a LutPreset to the current image view of the selected series view.
 * It uses static helpers that also apply a preset, or reset the window level, on any view. Each
 * path changes the view's display state, then refreshes the view's film box and posts a status
 * message.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.base.Preconditions;
import com.syrobex.lib.rendering.DisplayParameters;
import com.syrobex.lib.rendering.PixelDisplayValueMappingFunction;
import com.syrobex.lib.rendering.VoiLutTransform;

import java.awt.event.ActionEvent;

public class WindowLevelPresetAction extends OsxAwareAction
{
   private final ToolContext viewerContext;
   private final LutPreset windowLevelSetting;

   public WindowLevelPresetAction(ToolContext viewerContext, LutPreset lutPreset)
   {
      // Both arguments are checked here, so a missing context or preset fails when the action is
      // built rather than when it runs.
      this.viewerContext = Preconditions.checkNotNull(viewerContext);
      windowLevelSetting = Preconditions.checkNotNull(lutPreset);
   }

   @Override
   public void executeAction(ActionEvent event)
   {
      // This chain needs a selected series view with a current view; nothing here handles their
      // absence.
      ImageView imageView = viewerContext.getImageLayout().getSelectedSeriesView().getCurrentView();
      applyWindowLevel(imageView, windowLevelSetting);
   }

   public static void applyWindowLevel(ImageView imageView, LutPreset preset)
   {
      applyTransform(imageView.getRenderContext().getDisplayParameters(), preset.getTransform());
      // The message goes to the current object's status bar, unlike resetWindowLevel.
      refreshWithMessage(imageView.getDataSource(), imageView.getCurrentObject().getStatusBar(),
            "Applied window level: " + preset.getLabel());
   }

   // Apply the window level to the display parameters.
   private static void applyTransform(DisplayParameters displayParameters, VoiLutTransform transform)
   {
      PixelDisplayValueMappingFunction fn = transform.getMappingFunction();
      // Both the window and the mapping function come from the same transform, so the preset
      // replaces the view's window level and its pixel mapping together.
      displayParameters.setWindowLevel(transform.getWindowLevel());
      displayParameters.getColourmapParameters().setPixelDisplayValueMappingFunction(fn);
   }

   public static void resetWindowLevel(ImageView imageView)
   {
      // A reset goes through the viewport, not the display parameters. The message goes to the
      // status bar of the film box's frame.
      imageView.getViewport().resetDisplay();
      FilmBox filmBox = imageView.getDataSource();
      refreshWithMessage(filmBox, filmBox.getContext().getStatusBar(), "Window level reset.");
   }

   private static void refreshWithMessage(FilmBox filmBox, PixelReadoutPanel filmBoxReadoutPanel, String message)
   {
      // The refresh comes before the message, so the status bar reports a change that is already
      // drawn.
      filmBox.refreshAll();
      filmBoxReadoutPanel.setMessage(message);
   }
}
