package com.syrobex.rwl.integration.multimethodreporting.model;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodConfirmation$SaveCommand;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDraftData;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;
import com.syrobex.rwl.integration.multimethodreporting.template.OrderInfoAttributeProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The dictation of one order: it starts live (audio recorded and sent for a draft) and turns
 * interactive (the report text is edited with recognition) once a draft is received or loaded. It
 * keeps the order information, the templates, the report text and the audio position.
 */
public class MultiMethodReportingDictation implements MultiMethodDictation {

	private final UniversalWorkflowItemId mUniversalItemId;
	private final LiveDictationFactory mLiveDictationFactory;
	private final InteractiveDictationFactory mInteractiveDictationFactory;
	private final String mExternalId;

	private LiveDictation mLiveDictation;
	private InteractiveDictation mInteractiveDictation;
	private MultiMethodDictation mActiveDictation;

	private OrderInfo mOrderInfo;
	private AttributeProvider mAttributeProvider;
	private List mFilteredTemplateIds = new ArrayList();
	private MultiModalTemplatePreview mSelectedTemplate;
	private String mInitialTemplateText;
	private String mReportText;
	private long mAudioPosition;
	private boolean mWorkingFromDraft;
	private boolean mDraftRequestFailed;
	private boolean mFailed;

	public MultiMethodReportingDictation(UniversalWorkflowItemId universalItemId,
			LiveDictationFactory liveDictationFactory, InteractiveDictationFactory interactiveDictationFactory,
			Object authorId) {
		mUniversalItemId = universalItemId;
		mLiveDictationFactory = liveDictationFactory;
		mInteractiveDictationFactory = interactiveDictationFactory;
		// The random UUID makes the id differ between dictations even for the same author. A null
		// author id gives "null-" followed by the UUID.
		mExternalId = authorId + "-" + UUID.randomUUID();
	}

	public UniversalWorkflowItemId getUniversalItemId() {
		return mUniversalItemId;
	}

	public String getExternalId() {
		return mExternalId;
	}

	public boolean isLive() {
		// Compared by identity. isLive and isInteractive are both false before startLive and after
		// a completed abort.
		return mActiveDictation != null && mActiveDictation == mLiveDictation;
	}

	public boolean isInteractive() {
		return mActiveDictation != null && mActiveDictation == mInteractiveDictation;
	}

	/**
	 * Creates and initializes the live dictation; recording starts only when asked.
	 */
	public void startLive(boolean start) throws MultiMethodDictationException {
		mLiveDictation = mLiveDictationFactory.createLiveDictation(mUniversalItemId, mExternalId);
		mLiveDictation.initialize();
		mActiveDictation = mLiveDictation;
		if (start) {
			mLiveDictation.start();
		}
	}

	/**
	 * Turns the dictation interactive on the live edit stream audio. Only an ongoing (current)
	 * dictation is initialized now; another one is initialized when it is resumed.
	 */
	public void startInteractive(boolean ongoing) throws MultiMethodDictationException {
		startInteractive(getEditStreamAudioFile(), ongoing);
		// Set only after startInteractive returns, so a failed start leaves the flag as it was.
		mWorkingFromDraft = true;
	}

	private void startInteractive(File audioFile, boolean ongoing) throws MultiMethodDictationException {
		// The live dictation is suspended, not dropped. Its audio file and streamer state are
		// still read by getAudioFile, isAudioSilent and confirmClosing.
		if (mLiveDictation != null && mLiveDictation.isInitialized()) {
			mLiveDictation.suspend();
		}
		mInteractiveDictation = mInteractiveDictationFactory.createInteractiveDictation(audioFile);
		// Carries over a template selected before the dictation turned interactive.
		mInteractiveDictation.setSelectedTemplate(mSelectedTemplate);
		mActiveDictation = mInteractiveDictation;
		if (ongoing) {
			mInteractiveDictation.initialize(isAudioSilent());
		}
	}

	/**
	 * Continues from the draft the order information carries: a live draft reloads its audio into
	 * the live dictation, an interactive draft restores the text on its audio, and a bypass draft
	 * restores the text alone.
	 */
	public void loadOrderInfo(OrderInfo orderInfo) throws MultiMethodDictationException {
		// Must come first: the bypass case below reads the draft's sound through
		// getEditStreamAudioFile, which falls back to mOrderInfo when there is no live dictation.
		setOrderInfo(orderInfo);
		if (!orderInfo.hasDraftData()) {
			return;
		}
		MultiMethodDraftData draftData = orderInfo.getDraftData();
		switch (draftData.getDraftType()) {
		case LIVE_DRAFT:
			// A live draft can be loaded before any live dictation exists; it is created here
			// without starting to record.
			if (mLiveDictation == null) {
				startLive(false);
			}
			mLiveDictation.startFromDraft(draftData, false);
			break;
		case INTERACTIVE_DRAFT:
			mReportText = draftData.getReportText();
			startInteractive(draftData.getSoundData(), true);
			mWorkingFromDraft = true;
			break;
		default:
			// Bypass draft: the text is restored on the edit stream audio, and the dictation does
			// not count as working from a draft.
			mReportText = draftData.getReportText();
			startInteractive(getEditStreamAudioFile(), true);
			mWorkingFromDraft = false;
			break;
		}
	}

	public boolean isInitialized() {
		return mActiveDictation != null && mActiveDictation.isInitialized();
	}

	public StreamerState getStreamerState() {
		return mActiveDictation == null ? null : mActiveDictation.getStreamerState();
	}

	public void suspend() throws MultiMethodDictationException {
		if (isInitialized()) {
			mActiveDictation.suspend();
		}
	}

	/**
	 * Keeps the editor text and the audio position, then suspends.
	 */
	public void suspend(String reportText, long audioPosition) throws MultiMethodDictationException {
		mReportText = reportText;
		mAudioPosition = audioPosition;
		suspend();
	}

	public void resume() throws MultiMethodDictationException {
		if (mActiveDictation == null) {
			return;
		}
		// An interactive dictation started with ongoing false is initialized on its first resume
		// instead of resumed.
		if (isInteractive() && !mInteractiveDictation.isInitialized()) {
			mInteractiveDictation.initialize(isAudioSilent());
		} else {
			mActiveDictation.resume();
		}
	}

	public void abort() throws MultiMethodDictationException {
		// The finally block aborts the live dictation even if the interactive abort throws.
		// mActiveDictation is cleared only when neither abort throws.
		try {
			if (mInteractiveDictation != null && mInteractiveDictation.isInitialized()) {
				mInteractiveDictation.abort();
			}
		} finally {
			if (mLiveDictation != null && mLiveDictation.isInitialized()) {
				mLiveDictation.abort();
			}
		}
		mActiveDictation = null;
	}

	public boolean isAudioSilent() {
		// While the live dictation is initialized, its silence decides, even when the interactive
		// dictation is active.
		if (mLiveDictation != null && mLiveDictation.isInitialized()) {
			return mLiveDictation.isAudioSilent();
		}
		return mActiveDictation != null && mActiveDictation.isAudioSilent();
	}

	public void interrupt() throws MultiMethodDictationException {
		// Requires startLive to have been called.
		mLiveDictation.interrupt();
	}

	/**
	 * Asks the speech server for the draft of a live dictation; it arrives through the workflow
	 * manager's draftAvailable.
	 */
	public void requestDraft() throws MultiMethodDictationException {
		if (mLiveDictation != null) {
			mLiveDictation.requestDraft();
		}
	}

	public void flushDataForDraft() throws MultiMethodDictationException {
		if (mLiveDictation != null && mLiveDictation.isInitialized()) {
			mLiveDictation.flushDataForDraft();
		}
	}

	public File getAudioFile() {
		return mLiveDictation == null ? null : mLiveDictation.getAudioFile();
	}

	public File getEditStreamAudioFile() {
		// Without a live dictation, the edit stream audio is the draft's sound data.
		if (mLiveDictation == null && mOrderInfo != null && mOrderInfo.hasDraftData()) {
			return mOrderInfo.getDraftData().getSoundData();
		}
		return mLiveDictation == null ? null : mLiveDictation.getEditStreamAudioFile();
	}

	/**
	 * A read-only order, or one with nothing recorded or written, needs no confirmation. An
	 * interactive report is to be signed; live audio, or a dictation whose draft or job failed, is
	 * to be sent to the transcriptionist.
	 */
	public MultiMethodConfirmation confirmClosing() {
		// Checked first, so a read-only order never asks for confirmation, whatever was recorded.
		if (mOrderInfo != null && mOrderInfo.getDictationType() == OrderInfo.DictationType.READ_ONLY) {
			return null;
		}
		// A failed dictation or draft request falls through to the live audio check instead of
		// asking for a signature.
		if (isInteractive() && !mFailed && !mDraftRequestFailed) {
			return new MultiMethodConfirmation("The report has not been signed.",
					MultiMethodConfirmation$SaveCommand.SIGN_REPORT);
		}
		// Only live audio counts. With no live dictation, nothing is confirmed.
		StreamerState streamerState = mLiveDictation == null ? null : mLiveDictation.getStreamerState();
		if (streamerState != null && streamerState.hasAudioContent()) {
			return new MultiMethodConfirmation("The dictation audio has not been sent to the transcriptionist.",
					MultiMethodConfirmation$SaveCommand.SEND_TO_TRANSCRIPTIONIST);
		}
		return null;
	}

	public void failed() {
		mFailed = true;
	}

	public void setDraftRequestFailed(boolean draftRequestFailed) {
		mDraftRequestFailed = draftRequestFailed;
	}

	public boolean isWorkingFromDraft() {
		return mWorkingFromDraft;
	}

	public OrderInfo getOrderInfo() {
		return mOrderInfo;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		// Compared by identity. Setting the same object again keeps the existing attribute
		// provider.
		if (orderInfo != mOrderInfo) {
			mOrderInfo = orderInfo;
			mAttributeProvider = new OrderInfoAttributeProvider(orderInfo);
		}
	}

	public AttributeProvider getAttributeProvider() {
		return mAttributeProvider;
	}

	public List getFilteredTemplateIds() {
		return mFilteredTemplateIds;
	}

	public void setFilteredTemplateId(List filteredTemplateIds) {
		// Null becomes an empty list, so the getter never returns null.
		mFilteredTemplateIds = filteredTemplateIds == null ? new ArrayList() : filteredTemplateIds;
	}

	public MultiModalTemplatePreview getSelectedTemplate() {
		return mSelectedTemplate;
	}

	public void setSelectedTemplate(MultiModalTemplatePreview selectedTemplate) {
		mSelectedTemplate = selectedTemplate;
		// startInteractive passes mSelectedTemplate to a new interactive dictation; this keeps an
		// existing one in step.
		if (mInteractiveDictation != null) {
			mInteractiveDictation.setSelectedTemplate(selectedTemplate);
		}
	}

	public String getInitialTemplateText() {
		return mInitialTemplateText;
	}

	public void setInitialTemplateText(String initialTemplateText) {
		mInitialTemplateText = initialTemplateText;
	}

	public String getReportText() {
		return mReportText;
	}

	public void setReportText(String reportText) {
		mReportText = reportText;
	}

	public long getAudioPosition() {
		return mAudioPosition;
	}

	@Override
	public String toString() {
		return "MultiMethodReportingDictation[" + mUniversalItemId + ", " + mExternalId + "]";
	}
}
