/*
 * Builds the Swing action map for the HTML-based editor: five named actions, each pairing an
 * editor runnable with the editor, an optional icon and an optional key stroke, plus a shortcut
 * map copied from the superclass. The bold, underline, italic and list runnables come from
 * inherited factory methods. The spell-check toggle is defined here and casts the generic Editor
 * it receives to HtmlBasedEditor before calling it.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.editor.AbstractEditorActions;
import com.syrobex.lib.desktoputilities.editor.AbstractEditorActions.EditorRunnable;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

public class HtmlBasedEditorActions extends AbstractEditorActions
{
    private final String SPELL_CHECK_OPTION_DESCRIPTION = "Enable automatic spell checking";

    private final List mEnabledCommands;

    public HtmlBasedEditorActions(HtmlBasedEditor editor, List enabledCommands)
    {
        super(editor);

        mEnabledCommands = enabledCommands;
    }

    @Override
    public Map buildActionMap()
    {
        // Each key is also passed as the action's name, so the map key and the action label always
        // match.
        Map actions = Maps.newHashMap();

        actions.put("Bold", buildEditorAction(createToggleBoldRunnable(), getEditor(),
                    DesktopUtilitiesGuiCache.loadImage("bold.png"),
                    "Bold", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK)));

        actions.put("Underline", buildEditorAction(createToggleUnderlineRunnable(),
                    getEditor(),
                    DesktopUtilitiesGuiCache.loadImage("underline.png"),
                    "Underline", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK)));


        actions.put("Italic", buildEditorAction(createToggleItalicRunnable(), getEditor(),
                DesktopUtilitiesGuiCache.loadImage("italic.png"), "Italic",
                KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK)));

        // Ctrl+Shift+8 toggles the list; the two modifier masks are combined with a bitwise OR
        // into one key stroke.
        actions.put("List", buildEditorAction(createToggleListRunnable(), getEditor(),
                DesktopUtilitiesGuiCache.loadImage("list.png"),
                "List", KeyStroke.getKeyStroke(KeyEvent.VK_8,
                        InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)));

        // Uses the overload that also takes a description; icon and key stroke are both null, so
        // this action has neither an image nor a shortcut.
        actions.put("Spell Checking", buildEditorAction(createEnableSpellCheckRunnable(), getEditor(), null,
                    "Spell Checking", SPELL_CHECK_OPTION_DESCRIPTION, null));

        return actions;
    }

    @Override
    public Map buildShortcutKeyMap()
    {
        // Guava's Maps.newHashMap(map) copies the superclass entries into a new mutable map, so
        // the result can be changed without altering the map super returned.
        Map shortcutKeyMap = Maps.newHashMap(super.buildShortcutKeyMap());

        return shortcutKeyMap;
    }

    private static EditorRunnable createEnableSpellCheckRunnable()
    {
        return new EditorRunnable()
        {
            public void execute(HtmlBasedEditor editor) throws EditorException
            {
                editor.toggleAutomaticSpellCheck();
            }

            @Override
            public void execute(Editor editor) throws EditorException
            {
                // The cast picks the HtmlBasedEditor overload; without it this call would resolve
                // to this same method and recurse. An Editor of any other type raises
                // ClassCastException here.
                execute((HtmlBasedEditor) editor);
            }
        };
    }
}
