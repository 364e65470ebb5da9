/*
 * Builds the "Dictation System" preferences page: a combo box of dictation system names above a
 * card panel that holds one option panel per supported system, keyed by each editor's name. The
 * constructor builds the name-to-editor map once, and guiInit must run before validatePreferences
 * or savePreferences, because both read the combo box that guiInit creates. Selecting a combo item
 * flips the card through an item listener. guiInit disables the combo box and every editor while
 * dictations are open or transfers are pending. savePreferences gathers parameters from all
 * editors, asks the manager to switch systems, and persists settings only if that switch succeeds.
 */
package com.syrobex.rwl.preferences.gui;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryUnsupportedDictationSystemException;
import com.syrobex.rwl.dictation.DictationSystemManager;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWherePreferenceEditor;
import com.syrobex.rwl.integration.radwhere.bidirectional.powerscribe360.Powerscribe360PreferenceEditor;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class PreferencesEditor
{
   /**
    * Shown both as the guiInit warning banner and in the dialog that savePreferences raises when
    * it refuses to switch.
    */
   private static final String OPEN_DICTATIONS_ERROR_STRING = "You cannot change dictation systems when you have open dictations.\n" +
                                                              "Please complete the open dictation before changing dictation systems.";
   /**
    * Format slots, in order: verb, count, noun, noun; filled by generatePendingTransferMessage.
    */
   private static final String PENDING_TRANSFERS_ERROR_STRING = "There %s %d %s left to transfer. Please allow the %s to complete before changing dictation systems.";
   
   /**
    * Grid row for the warning banner; row 0 sits above the combo box, which guiInit places from
    * row 1.
    */
   private static final int ERROR_ROW = 0;
   
   private final DictationSystemManager mDictationSystemManager;
   private final DictationSystemPreferences mDictationPreferences;
   /**
    * Editor name to DictationSystemPreferenceEditor, in insertion order; these names are also the
    * card names, so combo items must match them for a card to show.
    */
   private final Map mSupportedDictationSystems;
   private final JPanel mPreferencePanel;
   /**
    * Enum values limiting the combo box; an empty list means every supported system is offered.
    */
   private final List mEnabledDictationSystems;
   private final List mUserPrivilegeList;
   /**
    * Created in guiInit and replaced each time it runs, so it is null until the first call.
    */
   private JComboBox mCurrentDictationSystemCombobox;
   
   public PreferencesEditor(final DictationSystemManager dictationSystemManager, final List enabledDictationSystems,
                            final DictationSystemPreferences dictationPreferences, final List userPrivilegeList)
   {
      mDictationSystemManager = dictationSystemManager;
      mEnabledDictationSystems = enabledDictationSystems;
      mDictationPreferences = dictationPreferences;
      mUserPrivilegeList = userPrivilegeList;
      mPreferencePanel = new JPanel(new GridBagLayout());
   
      // Built here rather than in guiInit, so the editors and their text fields keep any edits
      // when the page is rebuilt.
      mSupportedDictationSystems =
         initializeSupportedDictationSystemsMap(mDictationPreferences,
                                                mDictationSystemManager,
                                                mUserPrivilegeList);
   }
   
   /**
    * Creates one editor per known system and keys each by its getName(); the LinkedHashMap keeps
    * the array order, which becomes the combo order when no enabled list is given and the card
    * order always. A repeated name would replace the earlier editor's value but keep its original
    * position.
    */
   private static Map initializeSupportedDictationSystemsMap(final DictationSystemPreferences preferences,
                                                             final DictationSystemManager manager,
                                                             final List userPrivilegeList)
   {
      // The two TCP editors share one class and differ only in the preferences object and label
      // they receive.
      final SimpleTcpPreferenceEditor idsEditor =
         new SimpleTcpPreferenceEditor(new IdsEditorPreferences(preferences), DictationSystemFactoryDictationSystemEnum.IDS.getLabel());
      final SimpleTcpPreferenceEditor medInfomatixEditor =
         new SimpleTcpPreferenceEditor(new MedInformatixEditorPreferences(preferences), DictationSystemFactoryDictationSystemEnum.MEDINFORMATIX.getLabel());
      
      final List editors = CollectionUtilities.finalList(new DictationSystemPreferenceEditor[] {
         DictationSystemPreferenceEditorUtilities.createEmptyDictationSystemEditor(DictationSystemFactoryDictationSystemEnum.NO_DICTATION),
         new MultiMethodPreferenceEditor(preferences, manager, userPrivilegeList, true),
         new InteleDictationPreferenceEditor(preferences.getDictationSystemRoot()),
         new PowerScribePreferenceEditor(preferences),
         DictationSystemPreferenceEditorUtilities.createEmptyDictationSystemEditor(DictationSystemFactoryDictationSystemEnum.RADWHERE),
         idsEditor,
         medInfomatixEditor,
         new DolbeyPreferenceEditor(preferences),
         DictationSystemPreferenceEditorUtilities.createEmptyDictationSystemEditor(DictationSystemFactoryDictationSystemEnum.COMRAD),
         new WinscribePreferenceEditor(preferences),
         new BiDirectionalPowerScribePreferenceEditor(preferences),
         new BiDirectionalRadWherePreferenceEditor(preferences),
         new Powerscribe360PreferenceEditor(preferences),
         new RManPreferenceEditor(preferences),
         new Voice2DoxPreferenceEditor(preferences),
         new CrescendoPreferenceEditor(preferences),
         new ComdicPreferenceEditor(preferences)
      });
      
      final Map map = new LinkedHashMap();
   
      for (final Iterator iterator = editors.iterator(); iterator.hasNext();)
      {
         final DictationSystemPreferenceEditor editor = (DictationSystemPreferenceEditor) iterator.next();
      
         map.put(editor.getName(), editor);
      }
      
      return map;
   }
   
   public static String getName()
   {
      return "Dictation System";
   }
   
   /**
    * Rebuilds the whole page; removeAll lets this run again without stacking duplicate components.
    * Layout rows: banner at row 0 (only when blocked), combo at row 1, cards at row 2, and a
    * filler at row 3.
    */
   public void guiInit()
   {
      mCurrentDictationSystemCombobox = new JComboBox(createDictationList());
      int currentRow = 1;
      final GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets(5, 5, 5, 5);
      
      mPreferencePanel.removeAll();
      
      /////////////////////////////////////////////////////////////////////////////////////////////
      // Population of the gui
      /////////////////////////////////////////////////////////////////////////////////////////////
      final JLabel currentDictationSystemLabel = new JLabel("Current Dictation System :");
      mPreferencePanel.add(currentDictationSystemLabel,
                           gridBagBuilder.setLocation(0, currentRow).setAnchor(GridBagConstraints.WEST).getConstraints());
      mPreferencePanel.add(mCurrentDictationSystemCombobox,
                           gridBagBuilder.setLocation(1, currentRow).setAnchor(GridBagConstraints.WEST).setFill(
                              GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
      currentRow++;
      
      // Every editor's option panel is added as a card even if the combo box offers only some
      // systems.
      final JPanel dictationSystemsPanel = createDictationSytemsCards();
      mPreferencePanel.add(dictationSystemsPanel,
                           gridBagBuilder.setLocation(0, currentRow)
                                         .setAnchor(GridBagConstraints.NORTHWEST)
                                         .setSize(3, 1)
                                         .setFill(GridBagConstraints.HORIZONTAL, 1, 0)
                                         .getConstraints());
      currentRow++;
      
      // The listener is attached before setSelectedItem so that picking the stored system also
      // flips the card.
      mCurrentDictationSystemCombobox.addItemListener(createComboBoxItemListener(dictationSystemsPanel));
      mCurrentDictationSystemCombobox.setSelectedItem(mDictationPreferences.getCurrentDictationSystem());
      
      // Needed as well, because setSelectedItem fires no SELECTED event when the stored system is
      // already the combo's first, default item, and the card panel would otherwise stay on its
      // first card. For example, with the stored system being the first entry, only this call
      // shows it.
      selectDictationSystemPanel(dictationSystemsPanel, mDictationPreferences.getCurrentDictationSystem());
      
      // Re-enables everything on each rebuild, since an earlier call may have disabled the
      // editors.
      enablePreferenceComponents(currentDictationSystemLabel, true);
      
      final int pendingTransfers = mDictationSystemManager.getPendingItems().size();
      final int openDictations = mDictationSystemManager.getNumberOfOpenDictations();
      
      // Switching is blocked if either count is above zero; the banner and the disabling below
      // apply only then.
      if (openDictations > 0 || pendingTransfers > 0)
      {
         final JPanel errorPanel = new JPanel(new GridBagLayout());
         final GridBagBuilder builder = new GridBagBuilder().setInsets(5, 5, 5, 5).setAnchor(GridBagConstraints.NORTH);
         
         errorPanel.add(new JLabel("", DesktopUtilitiesGuiCache.loadImage("warning.png"), SwingConstants.LEFT),
                        builder.setLocation(0, ERROR_ROW).getConstraints());
         
         final StringBuilder errorMessageBuilder = new StringBuilder();
         
         // Open dictations take priority in the wording; pending transfers are appended after
         // "Also," or stand alone when nothing is open.
         if (openDictations > 0)
         {
            errorMessageBuilder.append(OPEN_DICTATIONS_ERROR_STRING);
            if (pendingTransfers > 0)
            {
               errorMessageBuilder.append("\nAlso, " + generatePendingTransferMessage(pendingTransfers));
            }
         }
         else
         {
            errorMessageBuilder.append(generatePendingTransferMessage(pendingTransfers));
         }
         
         final JTextArea errorText = new JTextArea(errorMessageBuilder.toString());
         errorText.setWrapStyleWord(true);
         errorText.setLineWrap(true);
         errorText.setEditable(false);
         errorText.setOpaque(false);
         // A small column count keeps the preferred width low, so the horizontal fill sets the
         // width and the wrap settings break the message across lines instead of widening the
         // dialog.
         errorText.setColumns(5);
         
         errorPanel.add(errorText, builder.setLocation(1, ERROR_ROW).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
         // Reuses the banner's builder, so the banner spans three columns at row 0 with the
         // builder's NORTH anchor.
         mPreferencePanel.add(errorPanel,
                              builder.setLocation(0, ERROR_ROW).setFill(GridBagConstraints.HORIZONTAL, 1, 0).setSize(3, 1).getConstraints());
         
         enablePreferenceComponents(currentDictationSystemLabel, false);
         mCurrentDictationSystemCombobox.setEnabled(false);
      }
      
      // Empty panel taking all spare weight in both directions, which pushes the real rows to the
      // top of the page.
      mPreferencePanel.add(new JPanel(),
                           gridBagBuilder.setFill(GridBagConstraints.BOTH, 1, 1)
                                         .setLocation(0, currentRow)
                                         .setSize(3, 1)
                                         .getConstraints());
   }
   
   /**
    * Applies one enabled state to every editor, not only the visible one, and greys the label
    * through the theme colour.
    */
   private void enablePreferenceComponents(final JLabel currentDictationSystemLabel, final boolean isEnabled)
   {
      for (final Iterator editorIterator = mSupportedDictationSystems.values().iterator(); editorIterator.hasNext();)
      {
         final DictationSystemPreferenceEditor editor =
            (DictationSystemPreferenceEditor) editorIterator.next();
         
         editor.setEnabled(isEnabled);
      }
      
      currentDictationSystemLabel.setForeground(ThemeUtils.getControlTextColor(isEnabled));
   }
   
   /**
    * Chooses singular or plural wording from the count. For 1: "There is 1 dictation left to
    * transfer. Please allow the transfer to complete..."; for 3: "There are 3 dictations ... allow
    * the transfers ...". Callers pass only counts above zero.
    */
   private static String generatePendingTransferMessage(final int pendingTransfers)
   {
      final String dictation = pendingTransfers > 1 ? "dictations" : "dictation";
      final String are = pendingTransfers > 1 ? "are" : "is";
      final String transfer = pendingTransfers > 1 ? "transfers" : "transfer";
      
      return String.format(PENDING_TRANSFERS_ERROR_STRING, are, pendingTransfers, dictation, transfer);
   }
   
   public JComponent getPreferencePanel()
   {
      return mPreferencePanel;
   }
   
   /**
    * Reacts only to SELECTED events; the DESELECTED event that a change also fires is ignored, so
    * each change flips the card once.
    */
   public static ItemListener createComboBoxItemListener(final JPanel dictationSystemsPanels)
   {
      return new ItemListener()
      {
         public void itemStateChanged(final ItemEvent itemEvent)
         {
            if (ItemEvent.SELECTED == itemEvent.getStateChange())
            {
               selectDictationSystemPanel(dictationSystemsPanels, (String) itemEvent.getItem());
            }
         }
      };
   }
   
   /**
    * The panel must use a CardLayout or the cast fails; a name with no matching card leaves the
    * current card showing.
    */
   public static void selectDictationSystemPanel(final JPanel dictationSystemsPanels, final String dictationSystemName)
   {
      final CardLayout layout = (CardLayout) dictationSystemsPanels.getLayout();
      
      layout.show(dictationSystemsPanels, dictationSystemName);
   }
   
   /**
    * Delegates to the selected system's editor only; returns null and logs a warning when the
    * combo value has no editor.
    */
   public InvalidPreferencesMetadata validatePreferences()
   {
      final String selectedDictationSystem = (String) mCurrentDictationSystemCombobox.getSelectedItem();
      
      final DictationSystemPreferenceEditor currentEditorPanel =
         (DictationSystemPreferenceEditor) mSupportedDictationSystems.get(selectedDictationSystem);
         
      if (currentEditorPanel == null)
      {
         DebugManager.getDefault().printWarning("Unknonwn dictation system, cannot fetch editor: " + selectedDictationSystem);
         return null;
      }
      
      return currentEditorPanel.validatePreferences();
   }
   
   /**
    * Does nothing when neither the system choice nor the selected editor's fields changed. Only
    * open dictations are checked here; pending transfers are handled by guiInit disabling the
    * combo box.
    */
   public void savePreferences()
   {
      if (!settingsHaveChanged())
      {
         return;
      }
      
      if (mDictationSystemManager.getNumberOfOpenDictations() > 0)
      {
         MultiMonitorOptionDialog.showOptionDialog(SwingUtilities.windowForComponent(getPreferencePanel()),
                                                   OPEN_DICTATIONS_ERROR_STRING, "Unable to change dictation systems", JOptionPane.DEFAULT_OPTION,
                                                   JOptionPane.WARNING_MESSAGE, null, null, null);
         return;
      }
      
      final String selectedDictationSystem = (String) mCurrentDictationSystemCombobox.getSelectedItem();
      
      // Converts the combo label back to the enum the manager expects.
      final DictationSystemFactoryDictationSystemEnum selectedDictationSystemEnum = DictationSystemFactoryDictationSystemEnum.fromString(selectedDictationSystem);
      
      try
      {
         final DictationSystemPreferenceParameters dictationSystemParameters = new DictationSystemPreferenceParameters(selectedDictationSystemEnum);
         
         // Every editor writes its fields into the same parameters object, not just the selected
         // one, so the manager receives values for all systems.
         for (final Iterator iterator = mSupportedDictationSystems.values().iterator(); iterator.hasNext();)
         {
            final DictationSystemPreferenceEditor editor = (DictationSystemPreferenceEditor) iterator.next();
            editor.addToDictationSystemFactoryParameters(dictationSystemParameters);
         }
         
         // The switch happens before anything is persisted; if it throws, the catches below report
         // it and neither the selection nor the editor settings are saved.
         mDictationSystemManager.changeDictationSystems(dictationSystemParameters);
         
         mDictationPreferences.saveCurrentDictationSystemSelection(selectedDictationSystem);
         
         // Only the selected system's editor saves its fields; edits in other editors stay unsaved
         // even though they were passed to the manager.
         final DictationSystemPreferenceEditor editor = (DictationSystemPreferenceEditor) mSupportedDictationSystems.get(selectedDictationSystem);
         
         if (editor != null)
         {
            editor.savePreferences();
         }
      }
      catch (final DictationSystemPreferencesException exp)
      {
         String errorMessage = "Failed to save dictation system preferences.";
         if (exp.getMessage() != null)
         {
            errorMessage += "\n\n" + exp.getMessage();
         }
         showErrorMessage("Failed to save dictation system preferences", errorMessage);
         
         DebugManager.getDefault().printException("Unable to save dictation "
            + "system preferences. Preferences not saved.",
                                                  exp);
      }
      catch (final DictationSystemFactoryDictationSystemInitializationException exp)
      {
         // Prefers the exception's own user-facing text and falls back to a generic line when it
         // has none.
         String errorMessage = exp.getGuiErrorMessage();
         
         if (errorMessage == null)
         {
            errorMessage = "The dictation system failed to initialize.";
         }
         
         showErrorMessage("Failed to change dictation system", errorMessage);
         
         DebugManager.getDefault().printException("Unable to select dictation "
            + "system. Preferences not saved.", exp);
      }
      catch (final DictationSystemFactoryUnsupportedDictationSystemException exp)
      {
         showErrorMessage("Failed to change dictation system", "The selected dictation system is unsupported");
         
         DebugManager.getDefault().printException("Selected dictation system is unsupported. "
            + "Preferences not saved.", exp);
      }
   }
   
   /**
    * Shows a modal error dialog parented to whatever window holds this page.
    */
   private int showErrorMessage(final String title, final String message)
   {
      return MultiMonitorOptionDialog.showOptionDialog(SwingUtilities.windowForComponent(getPreferencePanel()),
                                                       message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
   }
   
   /**
    * The system name is compared ignoring case, so "Dolbey" against "dolbey" counts as unchanged;
    * the editor check covers only the selected system.
    */
   private boolean settingsHaveChanged()
   {
      final String currentDictationSystem = mDictationPreferences.getCurrentDictationSystem();
      final String selectedSystem = (String) mCurrentDictationSystemCombobox.getSelectedItem();
      
      boolean settingsChanged = !currentDictationSystem.equalsIgnoreCase(selectedSystem);
      
      final DictationSystemPreferenceEditor editor = (DictationSystemPreferenceEditor) mSupportedDictationSystems.get(selectedSystem);
      
      if (editor != null)
      {
         settingsChanged = settingsChanged || editor.settingsHaveChanged();
      }
      
      return settingsChanged;
   }
   
   /**
    * With no enabled list, offers every supported name in map order; otherwise offers the enabled
    * enums' labels in the list's order, which must match editor names for their cards to show.
    */
   private Vector createDictationList()
   {
      final Vector dictationSystemList = new Vector();
      
      if (mEnabledDictationSystems.isEmpty())
      {
         for (final Iterator dictationSystems = mSupportedDictationSystems.keySet().iterator(); dictationSystems.hasNext();)
         {
            final String dictationSystem = (String) dictationSystems.next();
            dictationSystemList.add(dictationSystem);
         }
      }
      else
      {
         for (final Iterator iterator = mEnabledDictationSystems.iterator(); iterator.hasNext();)
         {
            final DictationSystemFactoryDictationSystemEnum dictationSystemEnum = (DictationSystemFactoryDictationSystemEnum) iterator.next();
            
            dictationSystemList.add(dictationSystemEnum.getLabel());
         }
      }
      
      return dictationSystemList;
   }
   
   /**
    * Card names are the editor names, the same keys selectDictationSystemPanel uses to show a
    * card.
    */
   private JPanel createDictationSytemsCards()
   {
      final JPanel panel = new JPanel(new CardLayout());
      
      for (final Iterator iterator = mSupportedDictationSystems.values().iterator(); iterator.hasNext();)
      {
         final DictationSystemPreferenceEditor editor = (DictationSystemPreferenceEditor) iterator.next();
         panel.add(editor.getOptionPanel(), editor.getName());
      }
      
      return panel;
   }
}
