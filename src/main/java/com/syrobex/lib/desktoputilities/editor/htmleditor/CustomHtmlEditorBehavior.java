/*
 * Routes keyboard input on the editor control to EditorCommands. A key event filter sees every key
 * event before the control's handlers. For an enabled command in the filtered set, it runs the
 * command with the event and consumes the event when the command returns true. Commands in
 * EDITOR_COMMANDS_TO_HANDLE are instead bound in the InputMap and run through callAction, which
 * ignores disabled commands and refuses filtered ones.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import DataStructures.CollectionUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorLogger;
import com.sun.javafx.scene.control.behavior.BehaviorBase;
import com.sun.javafx.scene.control.inputmap.InputMap;
import com.sun.javafx.scene.control.inputmap.KeyBinding;

import java.util.List;
import java.util.Set;

import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class CustomHtmlEditorBehavior extends BehaviorBase<CustomHtmlEditor> {
	private static final ImmutableSet EDITOR_COMMANDS_TO_HANDLE = ImmutableSet.of(
			EditorCommand.TOGGLE_SECTION,
			EditorCommand.DEBUG_DOM,
			EditorCommand.DEBUG_DOM_TREE);

	private static final ImmutableSet EDITOR_COMMANDS_TO_FILTER = ImmutableSet.of(
			EditorCommand.CUT,
			EditorCommand.COPY,
			EditorCommand.PASTE,
			EditorCommand.ENTER,
			EditorCommand.UNORDERED_LIST,
			EditorCommand.BACK_SPACE,
			EditorCommand.DELETE,
			EditorCommand.NAVIGATE_TO_NEXT_SECTION,
			EditorCommand.NAVIGATE_TO_PREVIOUS_SECTION,
			EditorCommand.CTRL_LEFT);

	/**
	 * Every EditorCommand value except the ten in EDITOR_COMMANDS_TO_FILTER.
	 */
	public static final ImmutableSet EDITOR_COMMANDS_NOT_FILTERED = ImmutableSet.copyOf(CollectionUtilities.removeAll(Lists.newArrayList(EditorCommand.values()), EDITOR_COMMANDS_TO_FILTER));

	private EventHandler mKeyEventFilter;
	private final List mEnabledCommands;
	private final InputMap mInputMap;

	public CustomHtmlEditorBehavior(CustomHtmlEditor control, List enabledCommands) {
		super(control);

		// Registered for KeyEvent.ANY, so pressed, released and typed events all pass through the
		// filter during the capture phase.
		mKeyEventFilter = createKeyEventFilter(EDITOR_COMMANDS_TO_FILTER);

		control.addEventFilter(KeyEvent.ANY, mKeyEventFilter);

		// Copies the list, so later changes to the caller's list do not change which commands run.
		mEnabledCommands = Lists.newArrayList(enabledCommands);

		// The key bindings of the handled commands run them through callAction.
		mInputMap = createInputMap();
		for (Object command : EDITOR_COMMANDS_TO_HANDLE) {
			final String actionName = ((EditorCommand) command).getCommandName();
			for (Object keyBinding : ((EditorCommand) command).getKeyBindings()) {
				// Each key binding of a command maps to the same action name, so every binding
				// triggers the same callAction path.
				mInputMap.getMappings().add(new InputMap.KeyMapping((KeyBinding) keyBinding, new EventHandler<KeyEvent>() {
					@Override
					public void handle(KeyEvent event) {
						callAction(actionName);
					}
				}));
			}
		}
	}

	@Override
	public InputMap getInputMap() {
		return mInputMap;
	}

	/**
	 * For example, an enabled TOGGLE_SECTION runs against the skin. A disabled command returns
	 * silently, and a filtered command such as PASTE is only logged as a warning and not run.
	 */
	public void callAction(String actionName) {
		EditorCommand command = EditorCommand.getCommandForAction(actionName);
		if (!mEnabledCommands.contains(command)) {
			return;
		}
		if (EDITOR_COMMANDS_TO_FILTER.contains(command)) {
			HtmlEditorLogger.printWarning("command: " + command + " should have been filtered.");
			return;
		}
		command.executeCommand(getEditorSkin());
	}

	private CustomHtmlEditorSkin getEditorSkin() {
		return (CustomHtmlEditorSkin) getNode().getSkin();
	}

	private EventHandler createKeyEventFilter(final Set commandsToFilter) {
		return new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// The event may match no command, giving null.
				EditorCommand command = EditorCommand.getCommandForEvent(event);
				if (!mEnabledCommands.contains(command)) {
					return;
				}
				if (command == null) {
					return;
				}
				if (!commandsToFilter.contains(command)) {
					return;
				}
				// The event is consumed only when the command returns true; otherwise it continues
				// to the control's normal key handling.
				if (command.executeCommand(getEditorSkin(), event)) {
					event.consume();
				}
			}
		};
	}
}
