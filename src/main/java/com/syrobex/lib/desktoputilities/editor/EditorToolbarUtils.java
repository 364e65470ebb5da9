/*
 * Builds editor toolbars by reading Swing actions from an EditorWrapper and adding them to a
 * ToolBar in a fixed order. The base is bold, italic and underline, then a separator, then list,
 * then the two section actions when withSections is set. The public factory methods start from
 * that base and append more groups, each led by a separator: a quick-text component, undo and
 * redo, and a spell-check checkbox whose initial state comes from a preference node.
 */
package com.syrobex.lib.desktoputilities.editor;

import com.syrobex.lib.desktoputilities.preferences.DesktopUtilitiesPreferenceUtils;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextControl;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class EditorToolbarUtils
{
   private EditorToolbarUtils()
   {
      // Single Purpose Utility
   }

   /**
    * Unlike the overload that takes a QuickTextControl, this one adds no undo or redo buttons. The
    * preference node is read only when withSpellCheck is true.
    */
   public static ToolBar createConfiguredToolBar(
           EditorWrapper editorWrapper, PreferenceNodeInterface preferenceNode,
           boolean withSections, boolean withSpellCheck)
   {
      ToolBar toolBar = createConfiguredToolBarNoSpellCheck(editorWrapper, withSections);
      if (withSpellCheck)
      {
         addSpellCheckOption(toolBar, editorWrapper, DesktopUtilitiesPreferenceUtils.getSpellCheckEnabledPreference(preferenceNode));
      }
      return toolBar;
   }

   public static ToolBar createConfiguredToolBar(
           EditorWrapper editorWrapper, QuickTextControl quickTextControl, PreferenceNodeInterface preferenceNode,
           boolean withSections, boolean withSpellCheck)
   {
      ToolBar toolBar = createConfiguredToolBarNoSpellCheck(editorWrapper, withSections);
      // Quick text goes before undo and redo, and spell check stays last so that it follows the
      // horizontal glue.
      addQuickTextControl(quickTextControl, toolBar);
      addUndoRedo(toolBar, editorWrapper);
      if (withSpellCheck)
      {
         addSpellCheckOption(toolBar, editorWrapper, DesktopUtilitiesPreferenceUtils.getSpellCheckEnabledPreference(preferenceNode));
      }

      return toolBar;
   }

   public static ToolBar createConfiguredToolBarNoSpellCheck(EditorWrapper wrapper, boolean withSections)
   {
      ToolBar toolBar = new ToolBar();
      initToolBarButtons(toolBar, wrapper, withSections);
      return toolBar;
   }

   public static void addUndoRedo(ToolBar toolbar, EditorWrapper editorWrapper)
   {
      toolbar.addSeparator();
      toolbar.addButton(editorWrapper.getUndoAction());
      toolbar.addButton(editorWrapper.getRedoAction());
   }

   public static void addQuickTextControl(QuickTextControl quickTextControl, ToolBar toolbar)
   {
      toolbar.addSeparator();
      toolbar.addComponent(quickTextControl.getComponent());
   }

   private static void initToolBarButtons(ToolBar toolbar, EditorWrapper wrapper, boolean withSections)
   {
      toolbar.addButton(wrapper.getBoldAction());
      toolbar.addButton(wrapper.getItalicAction());
      toolbar.addButton(wrapper.getUnderlineAction());
      toolbar.addSeparator();

      toolbar.addButton(wrapper.getListAction());

      if (withSections)
      {
         toolbar.addButton(wrapper.getAddSectionAction());
         toolbar.addButton(wrapper.getAddSubSectionAction());
      }
   }

   private static void addSpellCheckOption(ToolBar toolbar, EditorWrapper wrapper, boolean active)
   {
      toolbar.addSeparator();
      // The checkbox is added after the glue, so it is the last item in any toolbar built here.
      toolbar.addHorizontalGlue();
      toolbar.addCheckbox(wrapper.getEnableAutoSpellCheckAction(), active);
   }
}
