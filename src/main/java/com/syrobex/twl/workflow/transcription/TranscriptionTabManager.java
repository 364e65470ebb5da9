/*
 * Keeps one TranscriptionPanel per UniversalTranscriptionItemId and drives how those panels are
 * created, refreshed, shown and removed in a TranscriptionContainer. The workflow side reaches it
 * through the TranscriptionModule returned by getTranscriptionModuleSubSystem. There, flagAsOpened
 * builds and shows a panel, and the TranscriptionWorkflowListener it hands back routes later
 * events to showTranscription and removeTranscription by item id. In the other direction,
 * selecting a tab in the container asks the TranscriptionControl to make that item current.
 * setTranscriptionControl has to be called before a panel is created or a tab is selected, because
 * both of these read mTranscriptionControl.
 */
package com.syrobex.twl.workflow.transcription;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.worklist.WorklistTabSelector;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.totranscribe.ReportRetriever;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;
import com.syrobex.twl.workflow.mediator.TranscriptionModule;
import com.syrobex.twl.workflow.mediator.TranscriptionWorkflowListener;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.util.List;
import java.util.Map;

public class TranscriptionTabManager {
	private final TranscriptionistDataService mTranscriptionistDataService;
	private final CachingPersister mQuickTextProvider;
	private final TranscriptionContainer mTranscriptionContainer;
	/**
	 * Raw map from UniversalTranscriptionItemId to its TranscriptionPanel. An id is present from
	 * its first show until removeTranscription, and createAndShowTranscription refuses an id that
	 * is already present.
	 */
	private final Map mPanels;
	private final AudioPanelProducer mAudioPanelProducer;
	private final PreferenceNodeInterface mPreferences;
	/**
	 * Not final and not set by the constructor, so it stays null until setTranscriptionControl
	 * runs. The ReportRetriever, each panel and the tab-selection listener all read it.
	 */
	private TranscriptionControl mTranscriptionControl;
	private final DictionaryProvider mDictionaryProvider;
	private final Repository mTemplateRepository;
	private final WorklistTabSelector mWorklistTabSelector;
	
	public TranscriptionTabManager(
			TranscriptionistDataService transcriptionistDataService,
			CachingPersister quickTextProvider,
			PreferenceNodeInterface preferences,
			TranscriptionContainer transcriptionContainer,
			AudioPanelProducer audioPanelProducer,
			DictionaryProvider dictionaryProvider,
			Repository templateRepository,
			WorklistTabSelector worklistTabSelector) {

		mTranscriptionistDataService = transcriptionistDataService;
		mQuickTextProvider = quickTextProvider;
		mPreferences = preferences;
		mTranscriptionContainer = transcriptionContainer;
		mAudioPanelProducer = audioPanelProducer;
		mDictionaryProvider = dictionaryProvider;
		mTemplateRepository = templateRepository;
		mWorklistTabSelector = worklistTabSelector;
		mPanels = Maps.newHashMap();
		// Registers the tab listener while the manager is being built, so every tab selection is
		// forwarded to mTranscriptionControl from the start.
		initTranscriptionContainerListener();		
	}

	public void setTranscriptionControl(TranscriptionControl transcriptionControl) {
		mTranscriptionControl = transcriptionControl;
	}

	/**
	 * Builds a fresh panel for an item id that has no panel yet, wiring in a ReportRetriever for
	 * the same id and the patient name from the item's first order metadata. It then refreshes,
	 * shows and records the panel, and a second call for the same id throws IllegalStateException
	 * instead of opening a duplicate tab.
	 */
	public TranscriptionPanel createAndShowTranscription(
			final UniversalTranscriptionItemId universalTranscriptionItemId,
			TranscriptionistWorklistItem transcriptionWorklistItem) {

		TranscriptionPanel transcriptionPanel = (TranscriptionPanel) mPanels.get(universalTranscriptionItemId);
		if (transcriptionPanel != null) {
			throw new IllegalStateException("We already have a panel!");
		}
		ReportRetriever reportRetriever = new ReportRetriever(mTranscriptionistDataService, mTranscriptionControl, universalTranscriptionItemId);
		transcriptionPanel = new TranscriptionPanel(
				universalTranscriptionItemId,
				transcriptionWorklistItem,
				mTranscriptionistDataService,
				mQuickTextProvider,
				mPreferences,
				mAudioPanelProducer,
				findPatientName(transcriptionWorklistItem),
				mDictionaryProvider,
				mTranscriptionControl,
				mTemplateRepository,
				reportRetriever);

		refreshAndShowPanel(universalTranscriptionItemId, transcriptionPanel);
		
		return transcriptionPanel;
	}

	/**
	 * Brings an existing panel back to the front after refreshing its order. Calling it for an id
	 * never created, or already removed, throws IllegalStateException.
	 */
	public void showTranscription(UniversalTranscriptionItemId universalTranscriptionItemId) {
		TranscriptionPanel transcriptionPanel = (TranscriptionPanel) mPanels.get(universalTranscriptionItemId);
		if (transcriptionPanel == null) {
			throw new IllegalStateException("Haven't built the panel yet.");
		}

		DebugManager.getDefault().printTrace("TranscriptionManager: Refresh order event "+universalTranscriptionItemId);

		refreshAndShowPanel(universalTranscriptionItemId, transcriptionPanel);
	}

	/**
	 * Shared by create and show: the order is refreshed before the container shows the panel. The
	 * put repeats on every show, which only places the same panel back under the same id.
	 */
	private void refreshAndShowPanel(
			final UniversalTranscriptionItemId universalTranscriptionItemId,
			TranscriptionPanel transcriptionPanel) {
		
		transcriptionPanel.refreshOrder();
		mTranscriptionContainer.showPanel(transcriptionPanel);
		mPanels.put(universalTranscriptionItemId, transcriptionPanel);
	}

	/**
	 * Reads the PatientName property of the item's first order metadata and casts it to
	 * WorklistPersonName to get the full name given to the panel.
	 */
	private String findPatientName(TranscriptionistWorklistItem transcriptionWorklistItem) {
		return ((WorklistPersonName) TranscriptionistWorklistItemUtils.getFirstOrderMetadata(transcriptionWorklistItem)
				.getProperty(TranscriptionistOrderMetadata.PatientName)).getFullName();
	}

	/**
	 * Drops the id from the map, closes the panel and takes it out of the container. Once no
	 * panels remain open, the worklist tab is selected, so focus returns to the worklist.
	 */
	public void removeTranscription(UniversalTranscriptionItemId universalTranscriptionItemId) {
		TranscriptionPanel transcriptionPanel = (TranscriptionPanel) mPanels.remove(universalTranscriptionItemId);
		transcriptionPanel.close();
		mTranscriptionContainer.removePanel(transcriptionPanel);
		if (mTranscriptionContainer.getNumberOfOpenPanels() == 0) {
			mWorklistTabSelector.selectWorklistTab();
		}
	}

	/**
	 * Returns a new adapter on each call. flagAsOpened opens the panel and, when allIndistinct is
	 * true, tells it the lock was acquired before the listener is handed back.
	 */
	public TranscriptionModule getTranscriptionModuleSubSystem() {
		return new TranscriptionModule() {
			@Override
			public TranscriptionWorkflowListener flagAsOpened(UniversalTranscriptionItemId universalTranscriptionItemId,
					TranscriptionistWorklistItem transcriptionWorklistItem, boolean allIndistinct) {

				TranscriptionPanel transcriptionPanel = createAndShowTranscription(universalTranscriptionItemId, transcriptionWorklistItem);
				if (allIndistinct) {
					transcriptionPanel.lockAcquired();
				}
				
				return createTranscriptionWorkflowListener(transcriptionPanel, universalTranscriptionItemId, allIndistinct);
			}
		};
	}

	/**
	 * The listener looks the panel up in mPanels by item id on each call. markedAsCurrent and
	 * toFront both reshow the panel, confirmItemClosing delegates to the panel's own closing
	 * check, and closed removes it. Backgrounding and refresh events do nothing.
	 */
	private TranscriptionWorkflowListener createTranscriptionWorkflowListener(
			TranscriptionPanel transcriptionPanel, final UniversalTranscriptionItemId universalTranscriptionItemId, boolean allIndistinct) {

		return new TranscriptionWorkflowListener() {
			@Override
			public void markedAsCurrent() {
				showTranscription(universalTranscriptionItemId);
			}

			@Override
			public void itemBackgrounded() {
				
			}

			@Override
			public void itemRefreshed(TranscriptionistWorklistItem newItem) {
			}

			@Override
			public void toFront() {
				showTranscription(universalTranscriptionItemId);
			}

			@Override
			public List confirmItemClosing() {
				return ((TranscriptionPanel) mPanels.get(universalTranscriptionItemId)).confirmTranscriptionClosing();
			}

			@Override
			public void closed() {
				removeTranscription(universalTranscriptionItemId);				
			}
		};
	}

	/**
	 * Bridges container tab events back to the workflow: selecting a tab makes its item current
	 * through mTranscriptionControl. A tab removal reported by the container throws
	 * UnsupportedOperationException, and the closing check here always returns an empty list.
	 */
	private void initTranscriptionContainerListener() {
		mTranscriptionContainer.setTabbedTranscriptionContainerListener(new TabbedTranscriptionContainer.TabbedTranscriptionContainerListener() {
			@Override
			public void tabRemoved(TranscriptionPanel removedTab) {
				throw new UnsupportedOperationException();
			}

			@Override
			public void tabSelected(TranscriptionPanel selectedTab) {
				mTranscriptionControl.makeCurrent(selectedTab.getUniversalTranscriptionItemId());
			}

			@Override
			public List confirmTranscriptionClosing(UniversalTranscriptionItemId universalTranscriptionItemId) {
				return Lists.newArrayList();
			}
		});
	}
}
