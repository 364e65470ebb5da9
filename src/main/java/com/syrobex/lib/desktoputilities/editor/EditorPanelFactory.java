/*
 * Builds an EditorPanel from an editor wrapper; the shared box color scheme is built once from the
 * theme's preview pane background and border colors.
 */
package com.syrobex.lib.desktoputilities.editor;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.lib.guiutilities.color.UiColorSchemeFactory;

public interface EditorPanelFactory {
  UiColorScheme DEFAULT_BOX_SCHEME =
      UiColorSchemeFactory.createScheme(null, ColoredMetalTheme.getPreviewPaneBackgroundColor(),
                                        ColoredMetalTheme.getPreviewPaneBorderColor());

  EditorPanel buildEditorPanel(EditorWrapper editorWrapper);

}
