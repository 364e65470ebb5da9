/*
 * Defines the editor's named commands, each with a command name, a runnable that performs it and
 * at least one key binding. Each constant's constructor registers its name in EditorCommandLookup
 * and its bindings' Windows virtual key codes in KeyCodeLookup while the enum initializes, so
 * those lookups only work once the enum class has loaded. Incoming events are resolved to a
 * command in one of two ways: an EditorKeyEvent is matched against a filtered list of commands,
 * and a JavaFX KeyEvent is matched against every constant. Running a command delegates to its
 * runnable, and the default runnable passes the command back to the editor skin's handleCommand.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.sun.javafx.scene.control.inputmap.KeyBinding;
import com.sun.javafx.scene.control.inputmap.KeyBinding.OptionalBoolean;
import com.sun.javafx.webkit.KeyCodeMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.event.EventType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang.ObjectUtils;

/**
 * Enum representing formatting commands
 * to be used in the editor.
 */
public enum EditorCommand {
   
   /**
    * Constants given no runnable (ORDERED_LIST, BOLD, ITALIC and UNDERLINE) get the default
    * runnable built in the constructor, which hands the command to the editor skin.
    */
   UNORDERED_LIST("insertUnorderedList", EditorCommandRunnable.TOGGLE_UNORDERED_LIST_RUNNABLE,
         new KeyBinding(KeyCode.DIGIT8).ctrl().shift()), 
   ORDERED_LIST("insertOrderedList", new KeyBinding(KeyCode.DIGIT7).ctrl().shift()), 
   TOGGLE_SECTION("toggleSection", EditorCommandRunnable.TOGGLE_SECTION_RUNNABLE,
         new KeyBinding(KeyCode.DIGIT1).ctrl().alt(OptionalBoolean.ANY)),
   NAVIGATE_TO_NEXT_SECTION("navigateToNextSection", EditorCommandRunnable.NAVIGATE_TO_NEXT_SECTION_RUNNABLE,
         new KeyBinding(KeyCode.DOWN).ctrl().alt()),
   NAVIGATE_TO_PREVIOUS_SECTION("navigateToPreviousSection", EditorCommandRunnable.NAVIGATE_TO_PREVIOUS_SECTION_RUNNABLE,
         new KeyBinding(KeyCode.UP).ctrl().alt()),
   DEBUG_DOM("debugDOM", EditorCommandRunnable.DEBUG_DOM_RUNNABLE,
         new KeyBinding(KeyCode.D).ctrl()),
   DEBUG_DOM_TREE("debugDOMTree", EditorCommandRunnable.PRINT_DOM_TREE_RUNNABLE,
         new KeyBinding(KeyCode.D).ctrl().shift()),
   /**
    * Bindings created with KeyEvent.ANY match every event type, while bindings built from a key
    * code alone keep the type KeyBinding assigns by default; hasSameEventType compares the event
    * against that stored type.
    */
   CUT("cut",
         EditorCommandRunnable.CUT_RUNNABLE,
       new KeyBinding(KeyCode.X, KeyEvent.ANY).ctrl(),
       new KeyBinding(KeyCode.DELETE, KeyEvent.ANY).shift()),
   COPY("copy",
       EditorCommandRunnable.COPY_RUNNABLE,
       new KeyBinding(KeyCode.C, KeyEvent.ANY).ctrl(),
       new KeyBinding(KeyCode.INSERT, KeyEvent.ANY).ctrl()),
   PASTE("paste",
       EditorCommandRunnable.PASTE_RUNNABLE,
       new KeyBinding(KeyCode.V).ctrl().shift(OptionalBoolean.ANY),
       new KeyBinding(KeyCode.INSERT, KeyEvent.ANY).shift()),
   ENTER("enter",
       EditorCommandRunnable.ENTER_RUNNABLE,
       new KeyBinding(KeyCode.ENTER, KeyEvent.ANY).shift(OptionalBoolean.ANY).alt(OptionalBoolean.ANY),
       new KeyBinding(KeyCode.ENTER, KeyEvent.ANY).ctrl()),
   BACK_SPACE("backSpace",
       EditorCommandRunnable.BACKSPACE_RUNNABLE,
       new KeyBinding(KeyCode.BACK_SPACE, KeyEvent.KEY_PRESSED)),
   DELETE("delete",
       EditorCommandRunnable.DELETE_RUNNABLE,
       new KeyBinding(KeyCode.DELETE, KeyEvent.KEY_PRESSED)),
   CTRL_LEFT("ctrlLeft",
       EditorCommandRunnable.CTRL_LEFT_RUNNABLE,
       new KeyBinding(KeyCode.LEFT, KeyEvent.ANY).ctrl()),
   BOLD("bold", new KeyBinding(KeyCode.B).ctrl()),
   ITALIC("italic", new KeyBinding(KeyCode.I).ctrl()),
   UNDERLINE("underline", new KeyBinding(KeyCode.U).ctrl());
   
   /**
    * ORDERED_LIST, TOGGLE_SECTION, BACK_SPACE and DELETE are not in this list. ImmutableList.of
    * rejects any change made through this reference.
    */
   public static final List DEFAULT_ENABLED_COMMANDS = ImmutableList.of(UNORDERED_LIST, NAVIGATE_TO_NEXT_SECTION,
         NAVIGATE_TO_PREVIOUS_SECTION, DEBUG_DOM, DEBUG_DOM_TREE, CUT, COPY, PASTE, BOLD, 
         ITALIC, UNDERLINE, ENTER, CTRL_LEFT);

   /**
    * Never empty, because validateKeyBindings rejects an empty array before this field is set;
    * both getCommandForEvent methods iterate it directly.
    */
   private final ImmutableList mKeyBindings;
   private final String mCommandName;
   private final EditorCommandRunnable mRunnable;

   /**
    * Runs once for each constant during enum initialization. Validation comes first, so a constant
    * without bindings fails before anything is registered.
    */
   private EditorCommand(String commandName, EditorCommandRunnable runnable, KeyBinding... keyBindings) {
      validateKeyBindings(keyBindings);

      mKeyBindings = ImmutableList.copyOf(keyBindings);
      mCommandName = commandName;
      // With a null runnable, an anonymous runnable forwards to handleCommand and passes the flag
      // true to AbstractEditorCommandRunnable unchanged; the key event is ignored on this path.
      mRunnable = runnable == null
            ? new EditorCommandRunnable.AbstractEditorCommandRunnable(true) {
               
               private final EditorCommand mCommand;
               {
                  // Stores the enclosing enum constant in a field, because inside the anonymous
                  // class a bare this refers to the runnable.
                  mCommand = EditorCommand.this;
               }

               @Override
               public boolean run(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
                  return editorSkin.handleCommand(mCommand);
               }
            }
            : runnable;
      
      // Registration happens inside the constructor, so getCommandForAction only finds constants
      // that have already been constructed; a repeated command name would replace the earlier
      // entry.
      EditorCommandLookup.add(mCommandName, this);
      // Records the key code of each binding so that hasSameKeyCode can later turn an
      // EditorKeyEvent's integer code back into a KeyCode.
      KeyCodeLookup.add(keyBindings);
   }

   private EditorCommand(String commandName, KeyBinding... keyBindings) {
      this(commandName, null, keyBindings);
   }

   /**
    * Get the name of the command.
    * 
    * @return name of the command
    */
   public String getCommandName() {
      return mCommandName;
   }

   /**
    * Get a list of key bindings for this command.
    * 
    * @return a list of key bindings for this command.
    */
   @SuppressWarnings("unchecked")
   public List getKeyBindings() {
      // Returns a fresh mutable copy on every call, so callers may change the result without
      // affecting the command's bindings.
      return Lists.newArrayList(mKeyBindings);
   }

   /**
    * Executes the command.
    * 
    * @return true if the command was executed successfully
    */
   public boolean executeCommand(CustomHtmlEditorSkin editorSkin) {
      // The runnable receives a null event on this path, so any runnable reached this way must not
      // depend on the event.
      return executeCommand(editorSkin, null);
   }

   /**
    * Executes the command given the event key.
    * 
    * @return true if the command was executed successfully
    */
   public boolean executeCommand(CustomHtmlEditorSkin editorSkin, KeyEvent event) {
      return mRunnable.run(editorSkin, event);
   }

   /**
    * @return true if this command mutates the editor's content, false otherwise.
    */
   public boolean isMutatingCommand() {
      return mRunnable.isMutatingCommand();
   }

   /**
    * Given an EditorKeyEvent, get the first unfiltered EditorCommand with a matching key binding.
    * 
    * @param event
    *           editor key event
    * @return a matching EditorCommand if one exists, null otherwise
    */
   public static EditorCommand getCommandForEvent(final EditorKeyEvent event) {
      // Tries only the commands in CustomHtmlEditorBehavior.EDITOR_COMMANDS_NOT_FILTERED, in that
      // collection's iteration order. The first binding whose event type, key code and modifiers
      // all match decides the result, so a later command bound to the same keys is never returned.
      for (EditorCommand command : (Iterable<EditorCommand>) CustomHtmlEditorBehavior.EDITOR_COMMANDS_NOT_FILTERED) {
         Iterator keyBindings = command.mKeyBindings.iterator();
         while (keyBindings.hasNext()) {
            KeyBinding binding = (KeyBinding) keyBindings.next();
            
            if (hasSameEventType(event.getKeyEventType(), binding)
                  && hasSameKeyCode(event, binding)
                  && hasSameModifierKeys(event, binding)) {
               return command;
            }
         }
      }

      return null;
   }

   /**
    * Given a KeyEvent, get the matching EditorCommand.
    * 
    * @param event
    *           key command event
    * @return a matching EditorCommand it one exists, null otherwise
    */
   public static EditorCommand getCommandForEvent(KeyEvent event) {
      // Unlike the EditorKeyEvent overload, this one tries every constant in declaration order
      // with no filtering, so DEBUG_DOM is tested before DEBUG_DOM_TREE for the D key.
      for (EditorCommand command : EditorCommand.values()) {
         Iterator keyBindings = command.mKeyBindings.iterator();
         while (keyBindings.hasNext()) {
            KeyBinding binding = (KeyBinding) keyBindings.next();

            if (hasSameEventType(event, binding) && hasSameKeyCombination(binding, event)) {
               return command;
            }
         }
      }

      return null;
   }

   /**
    * Given a String representation of a command, get the equivalent EditorCommand.
    * 
    * @param action
    *           a string representing a command
    * @return the matching EditorCommand if one exists, null otherwise
    */
   public static EditorCommand getCommandForAction(String action) {
      // Returns null for a name that no constant registered; the names are the first constructor
      // arguments, such as "bold".
      return EditorCommandLookup.get(action);
   }

   /**
    * Returns a new {@link Function} that extracts the KeyBindings from an {@link EditorCommand}.
    * 
    * @return the new Function
    */
   public static Function extractKeyBindings() {
      // Each application calls getKeyBindings, so every result is a separate list.
      return new Function<EditorCommand, List>() {

         @Override
         public List apply(EditorCommand from) {
            return from.getKeyBindings();
         }
      };
   }

   private static boolean hasSameModifierKeys(EditorKeyEvent event, KeyBinding binding) {
      if (!binding.getCtrl().equals(KeyEvent.ANY) && !binding.getCtrl().equals(event.isCtrlDown())) {
         return false;
      }

      if (!binding.getAlt().equals(KeyEvent.ANY) && !binding.getAlt().equals(event.isAltDown())) {
         return false;
      }

      if (!binding.getShift().equals(KeyEvent.ANY) && !binding.getShift().equals(event.isShiftDown())) {
         return false;
      }

      return true;
   }

   private static boolean hasSameModifierKeys(KeyEvent event, KeyBinding binding) {
      if (!binding.getCtrl().equals(KeyEvent.ANY) && !binding.getCtrl().equals(event.isControlDown())) {
         return false;
      }

      if (!binding.getAlt().equals(KeyEvent.ANY) && !binding.getAlt().equals(event.isAltDown())) {
         return false;
      }

      if (!binding.getShift().equals(KeyEvent.ANY) && !binding.getShift().equals(event.isShiftDown())) {
         return false;
      }

      return true;
   }
   
   private static boolean isModified(KeyEvent event) {
      return event.isAltDown() || event.isControlDown() || event.isMetaDown() 
            || event.isShiftDown() || event.isShortcutDown();
   }

   private static boolean hasSameKeyCode(EditorKeyEvent event, KeyBinding binding) {
      // The event's integer code is mapped back to a KeyCode through KeyCodeLookup. A code that no
      // binding registered yields null, which does not equal the binding's code unless that code
      // is also null.
      return ObjectUtils.equals(KeyCodeLookup.get(event.getKeyCode()), binding.getCode());
   }

   private static boolean hasSameEventType(KeyEvent event, KeyBinding binding) {
      return hasSameEventType(event.getEventType(), binding);
   }

   private static boolean hasSameEventType(EventType type, KeyBinding binding) {
      // A binding typed KeyEvent.ANY accepts every event type; otherwise the types must be equal,
      // so a KEY_TYPED event never matches a KEY_PRESSED binding.
      return KeyEvent.ANY.equals(binding.getType()) || type.equals(binding.getType());
   }

   private static boolean hasSameKeyCombination(KeyBinding binding, KeyEvent event) {
      // -1 means no code was found. It stays -1 for a typed event whose character is undefined
      // while a modifier is down, and such an event can only match a binding whose code also
      // converts to -1.
      int keyCode = -1;
      
      char ch = event.getCharacter().charAt(0);
      // Pressed and released events carry a KeyCode, which KeyCodeMap turns into the same kind of
      // Windows virtual key code that getKeyCodeFromBinding produces. Typed events carry only a
      // character, so its char value is used as the code instead.
      if (KeyEvent.KEY_PRESSED.equals(event.getEventType()) || KeyEvent.KEY_RELEASED.equals(event.getEventType())) {
         keyCode = KeyCodeMap.lookup(event.getCode()).getWindowsVirtualKeyCode();
      } else if (Character.isDefined(ch) || !isModified(event)) {
         keyCode = event.getCharacter().charAt(0);
      }
      
      if (keyCode != EditorKeyEventUtils.getKeyCodeFromBinding(binding)) {
         return false;
      }

      return hasSameModifierKeys(event, binding);
   }

   private static void validateKeyBindings(KeyBinding... keyBindings) {
      // Preconditions.checkArgument throws IllegalArgumentException. Because these checks run in
      // the enum constructor, a failure stops EditorCommand from initializing.
      Preconditions.checkArgument(keyBindings != null, "Key bindings is null!!");
      Preconditions.checkArgument(keyBindings.length > 0, "At least one key binding needed");
   }

   public static class EditorCommandLookup {
      
      private EditorCommandLookup() {
      }
      
      /**
       * Maps command names to constants and is filled through add from the enum constructor. It is
       * a plain HashMap with no synchronization.
       */
      private static final Map LOOKUP = Maps.newHashMap();
      
      @SuppressWarnings("unchecked")
      public static EditorCommand get(String key) {
         return (EditorCommand) LOOKUP.get(key);
      }
      
      @SuppressWarnings("unchecked")
      public static void add(String key, EditorCommand value) {
         LOOKUP.put(key, value);
      }
      
   }

   public static class KeyCodeLookup {
      
      private KeyCodeLookup() {
      }
      
      /**
       * Keyed by Windows virtual key code. Bindings that share a key, such as the two ENTER
       * bindings or CUT's Shift+DELETE and DELETE, write the same entry again.
       */
      private static final Map LOOKUP = Maps.newHashMap();
      
      public static KeyCode get(int key) {
         return (KeyCode) LOOKUP.get(key);
      }
      
      @SuppressWarnings("unchecked")
      public static void add(KeyBinding... keyBindings) {
         for (KeyBinding binding: keyBindings) {
            KeyCode code = binding.getCode();
            // Uses the same KeyCodeMap conversion that hasSameKeyCombination applies to pressed
            // and released events.
            int windowsVirtualKeyCode = KeyCodeMap.lookup(code).getWindowsVirtualKeyCode();
            
            LOOKUP.put(windowsVirtualKeyCode, code);
         }
      }
      
   }

}
