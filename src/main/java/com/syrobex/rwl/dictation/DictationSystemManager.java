/*
 * Presents one replaceable dictation system behind the DictationSystem interface and forwards most
 * calls to whichever system is current. changeDictationSystems closes the old system under a modal
 * wait dialog, builds a new one from the factory, gives it the stored dictation control,
 * initializes it and then tells the registered listeners. The audio panel producer and the
 * SpeechMike options look up the current system or the preferences each time they are used, so
 * they keep working after a switch. mCurrent is null until initializeFromPreferences,
 * setNoDictationSystem or changeDictationSystems runs, and the forwarding methods other than
 * getPendingItems and setDictationControl expect a system to be present.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.preferences.PreferenceMetadataProvider;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.integration.speechmike.SpeechMikeOptions;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.preferences.gui.PreferencesEditor;
import com.syrobex.rwl.workflow.patientrecord.AudioPanelProducer;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowDictationControl;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DictationSystemManager implements DictationSystem, DictationSystemManagerTracker
{
   private final DictationSystemPreferences mDictationSystemPreferences;
   private final DictationSystemFactory mDictationFactory;
   private final DictationSystemFactoryDictationSystemParameters mDictationSystemParameters;
   /**
    * Kept here so that every newly built system can be given the same control, even when the
    * control is set before any system exists.
    */
   private WorkflowDictationControl mDictationListener;
   /**
    * Null until the first switch. Each switch replaces it with a newly built system rather than
    * reusing the old one.
    */
   private DictationSystem mCurrent;
   private final AudioPanelProducer mDynamicAudioPanelProducer;
   /**
    * Raw list of WeakReference objects, each wrapping a DictationSystemManagerListener. Entries
    * whose listener has been collected are removed during notification.
    */
   private final List mDictationSystemManagerListeners;

   public DictationSystemManager(DictationSystemFactory dictationFactory,
         DictationSystemPreferences dictationSystemPreferences,
         DictationSystemFactoryDictationSystemParameters dictationSystemParameters)
   {
      mDictationSystemPreferences = dictationSystemPreferences;
      mDictationFactory = dictationFactory;
      mDictationSystemParameters = dictationSystemParameters;
      // The SpeechMike options are set on the shared parameters at construction, before any system
      // can be built. They read the preferences only when asked.
      mDictationSystemParameters.setSpeechMikeOptions(createSpeechMikeOptions());
      // Delegates to whichever dictation system is current at call time
      mDynamicAudioPanelProducer = new AudioPanelProducer()
      {
         @Override
         public AsynchronousDictationSystemUtilities.AudioPanel getAudioPanel(
               WorklistOrder order, UniversalWorkflowItemId workflow)
         {
            // The current system is looked up on each call, so a panel request made after a switch
            // goes to the new system. A system must already be current.
            return mCurrent.getAudioPanelProducer().getAudioPanel(order,
                  workflow);
         }
      };
      mDictationSystemManagerListeners = new ArrayList();
      mCurrent = null;
   }

   public void setPreferencePaneParent(Component preferencesPanel)
   {
      mDictationSystemParameters.setUserPreferenceParent(preferencesPanel);
   }

   @Override
   public void initialize()
   {
   }

   @Override
   public OrderLinker createOrderLinker(PreferenceNodeInterface preferenceNode,
         Component instantiatingComponent)
   {
      // Callers get order linkers from the concrete system passed to dictationSystemChanged, not
      // from this wrapper.
      throw new IllegalStateException(
            "Callers use the dictation system passed by the DictationSystemManagerListener.");
   }

   @Override
   public void flagOrderLinkingEnabled()
   {
      mCurrent.flagOrderLinkingEnabled();
   }

   @Override
   public AudioPanelProducer getAudioPanelProducer()
   {
      return mDynamicAudioPanelProducer;
   }

   @Override
   public void flagOrderAsClosed(OrderEvent orderEvent)
   {
      mCurrent.flagOrderAsClosed(orderEvent);
   }

   @Override
   public List confirmClosing(
         UniversalWorkflowItemId itemWorkflowOrDictationItem)
   {
      return mCurrent.confirmClosing(itemWorkflowOrDictationItem);
   }

   @Override
   public void flagOrderAsCurrent(OrderEvent orderEvent)
   {
      mCurrent.flagOrderAsCurrent(orderEvent);
   }

   @Override
   public void flagOrderAsParked(OrderEvent orderEvent)
   {
      mCurrent.flagOrderAsParked(orderEvent);
   }

   @Override
   public void setDictationControl(WorkflowDictationControl dictationControl)
   {
      // The control is stored for systems built later and is forwarded at once only if a system
      // already exists.
      mDictationListener = dictationControl;
      if (mCurrent != null)
      {
         mCurrent.setDictationControl(mDictationListener);
      }
   }

   /**
    * Builds the editor, makes its panel the parent for user preference dialogs in the shared
    * parameters, and wraps the editor as a PreferencePane whose save and validate calls go to the
    * editor. The method is static but reads the manager's private preferences.
    */
   public static PreferencePane createPreferencePane(
         DictationSystemManager dictationSystemManager,
         List appropriateDictationSystems, final List dictationSystems)
   {
      final PreferencesEditor preferencesEditor = new PreferencesEditor(
            dictationSystemManager, appropriateDictationSystems,
            dictationSystemManager.mDictationSystemPreferences, dictationSystems);
      dictationSystemManager.setPreferencePaneParent(preferencesEditor
            .getPreferencePanel());
      return new PreferencePane()
      {
         @Override
         public String getName()
         {
            return PreferencesEditor.getName();
         }

         @Override
         public void save()
         {
            preferencesEditor.savePreferences();
         }

         @Override
         public void init()
         {
         }

         @Override
         public InvalidPreferencesMetadata validatePreferences()
         {
            return preferencesEditor.validatePreferences();
         }

         @Override
         public Component getComponent()
         {
            // guiInit runs every time the component is requested, before the panel is returned.
            preferencesEditor.guiInit();
            return preferencesEditor.getPreferencePanel();
         }
      };
   }

   public void changeDictationSystems(
         DictationSystemPreferenceParameters parameters)
         throws DictationSystemFactoryDictationSystemInitializationException,
         DictationSystemFactoryUnsupportedDictationSystemException
   {
      if (mCurrent != null)
      {
         // The order matters: first wait through the dialog for pending uploads, then close the
         // old system, then clear its dictation control.
         threadSafeCloseDictationSystem();
         closeDictationSystem();
         mCurrent.setDictationControl(null);
      }
      DictationSystemFactoryDictationSystemEnum dictationSystem = parameters.getDictationSystem();
      DebugManager.getDefault().printTrace(
            "About to initialize dictation system: "
                  + dictationSystem.getLabel());
      // If the factory throws here, mCurrent still holds the old system that was just closed, and
      // no listener is told.
      mCurrent = mDictationFactory.buildDictationSystem(parameters);
      // The control is set before initialize, so the system already has it while it initializes.
      mCurrent.setDictationControl(mDictationListener);
      mCurrent.initialize();
      DebugManager.getDefault().printTrace(
            "Current dictation system is now: " + dictationSystem);
      // Listeners hear about the change only after the new system has initialized.
      notifyDictationSystemManagerListeners(mCurrent);
   }

   public void setThirdPartyDictationMediator(
         ThirdPartyDictationMediator thirdPartyDictationMediator)
   {
      mDictationSystemParameters
            .setThirdPartyDictationMediator(thirdPartyDictationMediator);
   }

   @Override
   public void closeDictationSystem()
   {
      mCurrent.closeDictationSystem();
   }

   @Override
   public DictationLockStatus acquireDictationLock(
         UniversalWorkflowItemId universalId)
   {
      return mCurrent.acquireDictationLock(universalId);
   }

   @Override
   public int getNumberOfOpenDictations()
   {
      return mCurrent.getNumberOfOpenDictations();
   }

   @Override
   public void threadSafeCloseDictationSystem()
   {
      // The old system's close runs on a worker thread while this thread waits on a modal dialog.
      waitForPendingTransfers();
   }

   /**
    * setVisible on the modal dialog blocks the caller until the worker disposes the dialog or the
    * user presses Cancel. Cancel only closes the dialog; the background close keeps running.
    */
   private void waitForPendingTransfers()
   {
      final Object[] options = {"Cancel"};
      final JOptionPane optionPane = new JOptionPane(
            "Please wait while unsent dictations are uploaded...",
            JOptionPane.CLOSED_OPTION, JOptionPane.DEFAULT_OPTION,
            DesktopUtilitiesGuiCache
                  .loadImage("server_from_client.png"),
            options, options[0]);
      final JDialog dialog = optionPane.createDialog("Cleaning up");
      // Captured so the task closes the system that was current when the wait began, even if
      // mCurrent changes later.
      final DictationSystem closing = mCurrent;

      Runnable closeTask = new Runnable()
      {
         @Override
         public void run()
         {
            closing.threadSafeCloseDictationSystem();
            // Disposal is posted to the Swing event thread because Swing components must be used
            // on that thread.
            SwingUtilities.invokeLater(new Runnable()
            {
               @Override
               public void run()
               {
                  dialog.dispose();
               }
            });
         }
      };
      // The worker starts before the dialog is shown, so the close can proceed while setVisible
      // blocks.
      CallableUtilities.getDefaultThreadCache().execute(closeTask);
      dialog.setVisible(true);
   }

   @Override
   public Map getPendingItems()
   {
      // Before any system exists, this returns an empty map instead of forwarding the call.
      if (mCurrent != null)
      {
         return mCurrent.getPendingItems();
      }
      else
      {
         return Collections.emptyMap();
      }
   }

   public void initializeFromPreferences()
         throws DictationSystemFactoryDictationSystemInitializationException,
         DictationSystemFactoryUnsupportedDictationSystemException, IllegalStateException
   {
      // Only the first setup may come through here; later switches call changeDictationSystems
      // directly.
      if (mCurrent != null)
      {
         throw new IllegalStateException(
               "The dictation system has already been initialized. Cannot initialize.");
      }
      changeDictationSystems(buildFactoryParameterFromPreferences());
   }

   public static void applyDictationSystemPreferencesMetadata(
         PreferenceMetadataProvider preferenceMetadataProvider,
         String dictationPreferences)
   {
      // For dictationPreferences "Prefs" the prefix is "Prefs/DictationSystem/", so the first key
      // is "Prefs/DictationSystem/MultiMethod/Mutlti-Method Beep Before Recording".
      String prefix = dictationPreferences
            + "/"
            + "DictationSystem"
            + "/";

      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + "MultiMethod"
                  + "/" + "Mutlti-Method Beep Before Recording");
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + "MultiMethod"
                  + "/"
                  + "Mutlti-Method Beep On Recognized Voice Commands");
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + "MultiMethod"
                  + "/"
                  + "SpeechMikeMapping"
                  + "/.*");
      // The keys for each system are built from that enum value's label, so they match the nodes
      // named by those labels.
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel()
                  + "/"
                  + "Allow click to Record on SpeechMike");
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel()
                  + "/"
                  + "Inteledictation Beep Before Recording");
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel()
                  + "/"
                  + "Send to Transcriptionist on Command with SpeechMike");
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel()
                  + "/"
                  + "Send to Transcriptionist on EOL with SpeechMike");
      preferenceMetadataProvider
            .createGeneralPreferenceMetadata(prefix
                  + DictationSystemFactoryDictationSystemEnum.POWERSCRIBE.getLabel()
                  + "/" + "PowerScribe Synchronization Behavior");
      // This last registration is local, not general, and is built without the trailing slash,
      // which gives "Prefs/DictationSystem.*" for the example above.
      preferenceMetadataProvider
            .createLocalPreferenceMetadata(dictationPreferences
                  + "/"
                  + "DictationSystem"
                  + ".*");
   }

   private DictationSystemPreferenceParameters buildFactoryParameterFromPreferences()
         throws DictationSystemFactoryUnsupportedDictationSystemException
   {
      String dictationSystemPreference = mDictationSystemPreferences
            .getCurrentDictationSystem();
      DictationSystemFactoryDictationSystemEnum dictationSystemEnum = DictationSystemFactoryDictationSystemEnum
            .fromString(dictationSystemPreference);
      // A stored name that fromString does not recognize gives null and becomes an
      // unsupported-system exception; no default system is picked.
      if (null == dictationSystemEnum)
      {
         throw new DictationSystemFactoryUnsupportedDictationSystemException("Not recognized: "
               + dictationSystemPreference);
      }
      return DictationSystemPreferenceParameters.parseDictationSystemPreferences(
            dictationSystemEnum, mDictationSystemPreferences);
   }

   public void setNoDictationSystem()
   {
      try
      {
         // The switch happens first, and the selection is saved only if it succeeds. On a
         // DictationSystemFactoryDictationSystemException the error is logged, the saved selection
         // is left as it was and nothing is rethrown.
         changeDictationSystems(new DictationSystemPreferenceParameters(
               DictationSystemFactoryDictationSystemEnum.NO_DICTATION));
         mDictationSystemPreferences
               .saveCurrentDictationSystemSelection(DictationSystemFactoryDictationSystemEnum.NO_DICTATION
                     .getLabel());
      }
      catch (DictationSystemFactoryDictationSystemException e)
      {
         DebugManager.getDefault().printException(
               "Failed to initialize 'No Dictation' system.", e);
      }
   }

   private SpeechMikeOptions createSpeechMikeOptions()
   {
      // Each getter reads the preferences at call time, so a preference change takes effect
      // without rebuilding the options.
      return new SpeechMikeOptions()
      {
         @Override
         public boolean allowClickToRecord()
         {
            return mDictationSystemPreferences.getAllowClickToRecord();
         }

         @Override
         public boolean sendToTransciptionOnEol()
         {
            return mDictationSystemPreferences.getSendToTransciptionOnEol();
         }

         @Override
         public boolean sendToTranscriptionOnCommand()
         {
            return mDictationSystemPreferences.getSendToTranscriptionOnCommand();
         }
      };
   }

   /**
    * Returns null before the first initialization.
    */
   public DictationSystem getCurrent()
   {
      return mCurrent;
   }

   @Override
   public void addDictationSystemManagerListener(
         DictationSystemManagerListener listener)
   {
      // Held weakly so that registering does not keep a listener alive. Duplicates are not
      // checked, so a listener added twice is told twice.
      mDictationSystemManagerListeners.add(new WeakReference(listener));
   }

   private void notifyDictationSystemManagerListeners(
         DictationSystem newDictationSystem)
   {
      // An explicit Iterator is used so that collected entries can be removed during the loop.
      Iterator it = mDictationSystemManagerListeners.iterator();
      while (it.hasNext())
      {
         DictationSystemManagerListener listener = (DictationSystemManagerListener) ((WeakReference) it
               .next()).get();
         if (listener == null)
         {
            it.remove();
         }
         else
         {
            listener.dictationSystemChanged(newDictationSystem);
         }
      }
   }
}
