/*
 * Keeps custom words in the speech engine settings of a shared account dictionary author, and
 * links the logged-in author to that dictionary author as a parent. initialize must succeed before
 * anything else. It builds a user manager, finds or creates the dictionary author, loads that
 * author's settings and adds the parent link. Until then every public word method throws
 * IllegalStateException. Each change edits the cached settings, saves them through the user
 * manager and then notifies the registered listeners. getWords reloads the settings before reading
 * them.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword;

import StringUtilities.StringJoin;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.mmodal.Author;
import com.syrobex.lib.mmodal.AuthorCredential;
import com.syrobex.lib.mmodal.CdsNetWrapper;
import com.syrobex.lib.mmodal.MultiModalCommunicationException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalUtilities;
import com.mmodal.cds.cdslib.IServerConnection;
import com.mmodal.cds.interactive.AsyncRecognizerFactory;
import com.mmodal.cds.interactive.IUserManager;
import com.mmodal.cds.interactive.IUserSettings;
import com.mmodal.cds.interactive.UserWord;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MModalWordProvider implements CustomWordProvider {

	private final IServerConnection mServerConnection;
	private final AuthorCredential mAuthorCredential;
	private final CdsNetWrapper mCdsNetWrapper;
	private IUserManager mUserManager;
	private IUserSettings mDictionaryAuthorSettings;
	/**
	 * Set to true only after every step of initialize has finished. A
	 * MultiModalCommunicationException sets it back to false.
	 */
	private boolean mInitialized = false;
	private Author mDictionaryAuthor;
	private List mListeners;

	public MModalWordProvider(IServerConnection mServerConnection, AuthorCredential mAuthorCredential, CdsNetWrapper mCdsNetWrapper) {
		this.mServerConnection = mServerConnection;
		this.mAuthorCredential = mAuthorCredential;
		this.mCdsNetWrapper = mCdsNetWrapper;
		mListeners = Lists.newArrayList();
	}

	@Override
	public void initialize() throws CustomWordProviderInitializationException {
		try {
			DebugUtilities.printTrace("Initializing word provider %s", MModalWordProvider.class.getName());
			// The order matters. The settings lookup needs both the user manager and the
			// dictionary author, and the parent link needs all of them.
			mUserManager = getUserManager();
			mDictionaryAuthor = initializeDictionaryAuthor();
			mDictionaryAuthorSettings = MultiModalUtilities.getSettings(mUserManager, mDictionaryAuthor.getAuthorId());
			linkToAccountAuthorDictionary(mUserManager, mAuthorCredential, mDictionaryAuthor);

			mInitialized = true;
		} catch (MultiModalCommunicationException e) {
			mInitialized = false;
			throw new CustomWordProviderInitializationException("Failed to initialize account dictionary author", e);
		}
	}

	@Override
	public void addWord(MModalWord word) {
		DebugUtilities.printTrace("Adding word: %s", word);
		checkInitialization();

		// The change is made on the cached settings object and saved right away. Listeners are
		// told only after saveSettings returns.
		mDictionaryAuthorSettings.configureWord(MModalWordUtils.convert(word));
		mUserManager.saveSettings(mDictionaryAuthorSettings);

		fireChangeEvent();
	}

	@Override
	public Set getWords() {
		DebugUtilities.printTrace("Retrieving dictionary words");
		checkInitialization();

		Set words = new HashSet();
		// Replaces the cached settings with a fresh copy, so words saved elsewhere show up. Later
		// add and remove calls then work on this new copy.
		refreshSettings();

		UserWord[] userWords = mDictionaryAuthorSettings.getWords();
		for (UserWord word : userWords) {
			words.add(MModalWordUtils.convert(word));
		}

		return words;
	}

	@Override
	public void removeWords(List words) {
		DebugUtilities.printTrace("Removing words: %s", StringJoin.listJoin(words, ", "));
		checkInitialization();

		MModalWord word;
		// Each element is cast to MModalWord, so any other element type throws ClassCastException.
		// Words are removed by internal form only, so their other fields do not matter here. All
		// removals are saved together, and the change event fires once.
		for (Object wordObject : words) {
			word = (MModalWord) wordObject;
			mDictionaryAuthorSettings.removeWord(word.getInternalForm());
		}

		mUserManager.saveSettings(mDictionaryAuthorSettings);

		fireChangeEvent();
	}

	@Override
	public void updateWord(MModalWord oldWord, MModalWord newWord) {
		DebugUtilities.printTrace("Updating word %s with %s", oldWord, newWord);
		checkInitialization();

		// When the two internal forms match, nothing is removed and only addWord runs. The removal
		// below is not saved on its own. It is saved by the saveSettings call inside addWord,
		// together with the new word, and the change event fires once.
		if (!oldWord.getInternalForm().equals(newWord.getInternalForm())) {
			DebugUtilities.printTrace("Since words have different internal form, first we delete %s", oldWord);
			if (mDictionaryAuthorSettings.getWord(oldWord.getInternalForm()) != null) {
				mDictionaryAuthorSettings.removeWord(oldWord.getInternalForm());
			} else {
				DebugUtilities.printWarning("Word %s is not in current dictionary, not deleting it.", oldWord);
			}
		}

		addWord(newWord);
	}

	@Override
	public void addCustomWordChangeListener(CustomWordChangeListener listener) {
		mListeners.add(listener);
	}

	private void fireChangeEvent() {
		// Iterating over a copy lets a listener register another listener during the notification
		// without a ConcurrentModificationException.
		for (CustomWordChangeListener listener : (List<CustomWordChangeListener>) Lists.newArrayList(mListeners)) {
			listener.customWordChanged();
		}
	}

	private void refreshSettings() {
		DebugUtilities.printTrace("Updating user settings");
		mDictionaryAuthorSettings = MultiModalUtilities.getSettings(mUserManager, mDictionaryAuthor.getAuthorId());
	}

	private void checkInitialization() {
		if (!mInitialized) {
			throw new IllegalStateException("You need to initialize the word provider before using it");
		}
	}

	/**
	 * Returns the first author whose PACS username matches the fixed dictionary name. If none
	 * matches, a new dictionary author is created and returned.
	 */
	private Author initializeDictionaryAuthor() throws MultiModalCommunicationException {
		List authors = mCdsNetWrapper.getAuthors();
		for (Object object : authors) {
			Author author = (Author) object;
			if ("ACCOUNT_DICTIONARY_AUTHOR".equals(author.getPacsUsername())) {
				DebugUtilities.printDebug("Found author for extenal id: " + "ACCOUNT_DICTIONARY_AUTHOR");
				return author;
			}
		}

		DebugUtilities.printTrace(
			"Author for account dictionary not found, creating author with external ID %s",
			"ACCOUNT_DICTIONARY_AUTHOR"
		);
		Author author = mCdsNetWrapper.createAccountAuthorForDictionary();
		return author;
	}

	private static void linkToAccountAuthorDictionary(IUserManager userManager, AuthorCredential authorCredential, Author dictionaryAuthor) {
		updateParentId(userManager, authorCredential, dictionaryAuthor);
		// The merged settings are fetched only to log a word count, so this remote call is skipped
		// when debug output is off.
		if (DebugUtilities.canPrintDebug()) {
			IUserSettings mergedSettings = userManager.getEffectiveSettings(authorCredential.getAuthorId().toString());
			DebugUtilities.printDebug(
				"Author %s has %d words in their settings after merging with account dictionary author",
				authorCredential.getUsername(),
				mergedSettings.getWords().length
			);
		}
	}

	// Links the author to the account dictionary author by adding it as a parent,
	// so words added to the dictionary author apply to all linked authors.
	private static void updateParentId(IUserManager userManager, AuthorCredential authorCredential, Author dictionaryAuthor) {
		String parentAuthorId = dictionaryAuthor.getAuthorId().toString();
		String authorId = authorCredential.getAuthorId().toString();
		IUserSettings userSettings = MultiModalUtilities.getSettings(userManager, authorCredential.getAuthorId());
		List mmodalParentIds = Lists.newArrayList(userSettings.getParentIds());
		DebugUtilities.printDebug(
			"Account dictionary author id is: %s",
			parentAuthorId
		);
		DebugUtilities.printDebug(
			"Your author %s (%s) has parent author ids: (%s)",
			authorCredential.getUsername(),
			authorId,
			StringJoin.listJoin(mmodalParentIds, ",")
		);
		// Existing parents are kept, and the dictionary author is added last. The settings are
		// saved only when the list changes, so running initialize again neither adds a duplicate
		// link nor saves again.
		if (!mmodalParentIds.contains(parentAuthorId)) {
			DebugUtilities.printTrace("Author: " + authorId + " did not have the account dictionary author "
					+ "as parent, setting parent to: " + parentAuthorId);
			mmodalParentIds.add(parentAuthorId);
			userSettings.setParentIds((String[]) mmodalParentIds.toArray(new String[mmodalParentIds.size()]));
			userManager.saveSettings(userSettings);
		}
	}

	/**
	 * Builds a new user manager and storage manager each time it is called. initialize calls it
	 * once per run.
	 */
	private IUserManager getUserManager() {
		return AsyncRecognizerFactory.constructUserManager(AsyncRecognizerFactory.constructStorageManager(),
				mServerConnection);
	}
	
}
