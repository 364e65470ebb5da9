/*
 * Carries the shared services that dictation systems are built from; DictationSystemFactory holds
 * one instance and hands it to every builder. Twelve values are fixed by the constructor. The
 * third-party mediator, speech mike options and user preference parent are mutable and stay null
 * until their setters run. Nothing is copied or checked: each value is stored and returned exactly
 * as given, null included. Builders that read the mutable values see whatever was set when the
 * getter is called.
 */
package com.syrobex.rwl.dictation;

import Notification.Notifier;

import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.util.ui.UserPromptInterface;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.integration.speechmike.SpeechMikeOptions;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.upgrader.client.Upgrader;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistErrorList;

import java.awt.Component;

/**
 * The services every dictation system is built from, shared by all builders. The mediator, the
 * speech mike options and the preference parent are installed later by the manager.
 */
public class DictationSystemFactoryDictationSystemParameters
{
   /**
    * InteleDictationSystem passes this service both to its superclass and to its transfer manager,
    * and reads the site configuration from it.
    */
   private final WorklistDataService mService;
   /**
    * Used by InteleDictationSystem only to build its transfer manager, together with the notifier.
    */
   private final WorklistAuditSender mAuditSender;
   private final Notifier mNotifier;
   private final WorklistErrorList mErrorList;
   private final LocalOrderStateTracker mTracker;
   /**
    * Handed to the dictation system's superclass.
    */
   private final NextOrderCommand mNextOrderCommand;
   /**
    * Root preference node for the audio GUI; InteleDictationSystem passes it to its superclass.
    */
   private final PreferenceNodeInterface mAudioGuiPreferencesRoot;
   private final DictationSystemPreferences mDictationSystemPreferences;
   private final SessionIdTracker mSessionIdTracker;
   private final UserPromptInterface mUserPromptInterface;
   private final DefaultPreferenceItemRepositoryUserPreferenceProvider mUserPreferenceProvider;
   private final Upgrader mUpgrader;
   /**
    * Null until setThirdPartyDictationMediator is called.
    */
   private ThirdPartyDictationMediator mThirdPartyDictationMediator;
   private SpeechMikeOptions mSpeechMikeOptions;
   /**
    * Null until setUserPreferenceParent is called; getUserPreferenceParent returns null before
    * that.
    */
   private Component mUserPreferenceParent;

   /**
    * Arguments are stored without null checks, so a null here surfaces only when a builder uses
    * the value.
    */
   public DictationSystemFactoryDictationSystemParameters(WorklistDataService service,
         WorklistAuditSender auditSender, Notifier notifier, WorklistErrorList errorList,
         LocalOrderStateTracker tracker, NextOrderCommand nextOrderCommand,
         PreferenceNodeInterface audioGuiPreferencesRoot,
         DictationSystemPreferences dictationSystemPreferences,
         SessionIdTracker sessionIdTracker, UserPromptInterface userPromptInterface,
         DefaultPreferenceItemRepositoryUserPreferenceProvider userPreferenceProvider, Upgrader upgrader)
   {
      mService = service;
      mAuditSender = auditSender;
      mNotifier = notifier;
      mErrorList = errorList;
      mTracker = tracker;
      mNextOrderCommand = nextOrderCommand;
      mAudioGuiPreferencesRoot = audioGuiPreferencesRoot;
      mDictationSystemPreferences = dictationSystemPreferences;
      mSessionIdTracker = sessionIdTracker;
      mUserPromptInterface = userPromptInterface;
      mUserPreferenceProvider = userPreferenceProvider;
      mUpgrader = upgrader;
   }

   public WorklistDataService getService()
   {
      return mService;
   }

   public WorklistAuditSender getAuditSender()
   {
      return mAuditSender;
   }

   public Notifier getNotifier()
   {
      return mNotifier;
   }

   public WorklistErrorList getErrorList()
   {
      return mErrorList;
   }

   public LocalOrderStateTracker getTracker()
   {
      return mTracker;
   }

   public NextOrderCommand getNextOrderCommand()
   {
      return mNextOrderCommand;
   }

   public PreferenceNodeInterface getAudioGuiPreferencesRoot()
   {
      return mAudioGuiPreferencesRoot;
   }

   public DictationSystemPreferences getDictationSystemPreferences()
   {
      return mDictationSystemPreferences;
   }

   public SessionIdTracker getSessionIdTracker()
   {
      return mSessionIdTracker;
   }

   public UserPromptInterface getUserPromptInterface()
   {
      return mUserPromptInterface;
   }

   public ThirdPartyDictationMediator getThirdPartyDictationMediator()
   {
      return mThirdPartyDictationMediator;
   }

   /**
    * May be called more than once. Each call replaces the value that later
    * getThirdPartyDictationMediator calls return.
    */
   public void setThirdPartyDictationMediator(ThirdPartyDictationMediator mediator)
   {
      mThirdPartyDictationMediator = mediator;
   }

   public void setSpeechMikeOptions(SpeechMikeOptions speechMikeOptions)
   {
      mSpeechMikeOptions = speechMikeOptions;
   }

   /**
    * Replaces any earlier parent; later getUserPreferenceParent calls return the new one.
    */
   public void setUserPreferenceParent(Component userPreferenceParent)
   {
      mUserPreferenceParent = userPreferenceParent;
   }

   public DefaultPreferenceItemRepositoryUserPreferenceProvider getUserPreferenceProvider()
   {
      return mUserPreferenceProvider;
   }

   public Upgrader getUpgrader()
   {
      return mUpgrader;
   }

   public Component getUserPreferenceParent()
   {
      return mUserPreferenceParent;
   }
}
