/*
 * Drives a session with the dictation system through the facade: start-up loads it and logs in,
 * then orders are opened, kept in step, signed or closed, and finally the user logs out. Opening a
 * different order first closes the current report unsigned, and the open gives up if a report is
 * still open afterwards. Signing first reopens the target item when the system shows a different
 * dictation. Most facade failures are logged and turned into false returns instead of propagating,
 * except in start-up, where they are wrapped into an initialization exception.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import static DataStructures.CollectionUtilities.removeAll;
import static com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum.BIDIRECTIONAL_RADWHERE;
import static com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum.POWERSCRIBE360;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printException;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printTrace;
import static com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.printWarning;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.integration.radwhere.RadWhereInitializationException;
import com.syrobex.rwl.integration.radwhere.bidirectional.BiDirectionalRadWhereUtilities.UserCloseDictationAction;
import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class BiDirectionalRadWhereTransactionManager {

	private final BiDirectionalRadWhereFacade mRadWhere;
	private final String mUsername;
	private final String mPassword;
	private final String mDictationSystemLabel;
	/**
	 * When true, the window is maximized after every attempt to open a report, whether it
	 * succeeded or not.
	 */
	private final boolean mAlwaysShowRadWhere;

	public BiDirectionalRadWhereTransactionManager(final DictationSystemFactoryDictationSystemEnum dictationSystem,
			final BiDirectionalRadWhereFacade com32Server,
            final String username,
			final String password,
            final boolean alwaysShowRadWhere) {

		// The check runs before any field is assigned, so an unsupported system fails with
		// IllegalArgumentException before anything is stored.
		checkDictationSystem(dictationSystem);

		mRadWhere = com32Server;
		mUsername = username;
		mPassword = password;
		mDictationSystemLabel = dictationSystem.getLabel();
		mAlwaysShowRadWhere = alwaysShowRadWhere;
	}

	/**
	 * <p>
	 * Starts RadWhere for the current user.
	 *</p>
	 * @throws {@link RadWhereInitializationException} if the initialization of
	 *         RadWhere fails.
	 */
	public void startUp() throws RadWhereInitializationException {
		printTrace("starting up");
		try {
			// Load must come before login; a failure in either step is rethrown with the system
			// label and username in the message.
			mRadWhere.load();
			printTrace("initialized.");
			mRadWhere.login(mUsername, mPassword);
			printTrace("logged in as " + mUsername);
		} catch (final RadWhereException e) {
			throw new RadWhereInitializationException("Failed to connect to " + mDictationSystemLabel + ". "
					+ "Unable to login to " + mDictationSystemLabel + " with user[" + mUsername + "]", e);
		}
	}

	public void logout() {
		try {
			printTrace("Attempting to log out of:" + mDictationSystemLabel);
			mRadWhere.logout();
			printTrace("Logout succeeded.");
		} catch (final RadWhereException e) {
			// Logout failures are only logged, so shutdown continues.
			printException("Logout failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Opens the given order in RadWhere. If RadWhere already has another
	 * report open, that report is closed without signing before the order is
	 * opened.
	 *
     * @param itemId
     *            The itemId of the order to open in RadWhere
	 * @return true if the order is open in RadWhere, false otherwise
	 * @throws RadWhereException
	 */
	public boolean openReportInRadWhere(final UniversalWorkflowItemId itemId) throws RadWhereException {
		// A partial match is enough, so an item inside a multi-item dictation already on screen is
		// not reopened.
		if (isOpenedInRadWhere(itemId)) {
			printTrace(itemId + " is already opened in " + mDictationSystemLabel);
			return true;
		}

		if (isReportOpenedInRadWhere()) {
			// The returned flag is ignored because the next check asks the facade directly whether
			// a report is still open.
			mRadWhere.closeReport(false);
		}

		// If the unsigned close did not take effect, the open is refused and false is returned.
		if (!isReportOpenedInRadWhere()) {
			return openReportInternal(itemId);
		} else {
			printWarning("Ignoring the open command for: " + itemId + " because there is already an order opened in RadWhere");
		}
		return false;
	}

	/**
	 * Closes the report in RadWhere according to the given action and returns
	 * true if no report is left open in RadWhere.
	 */
	public boolean closeReportInRadWhere(final UniversalWorkflowItemId itemId,
                                         final UserCloseDictationAction closeAction) {
		try {
			// With nothing open, the close action is not examined and the call counts as a
			// success.
			if (!isReportOpenedInRadWhere()) {
				printTrace("No report open in " + mDictationSystemLabel
						+ " not closing: " + itemId + " in " + mDictationSystemLabel);
				return true;
			}

			// Only reached with a report open; a null action throws NullPointerException here, and
			// it is not caught below.
			switch (closeAction) {
			case SIGN : {
				printTrace("Signing and closing " + itemId + " in RadWhere");
				// Signing logs its own failures, so success is judged only by the open-report
				// check after the switch.
				signReportInRadWhere(itemId);
				break;
			}

			case CLOSE_WITHOUT_SIGNING: {
				printTrace("Closing " + itemId + " in RadWhere without signing it.");
				mRadWhere.closeReport(false);
				break;
			}
			// Leaves the report alone; the result is then true only if the system already shows no
			// open report.
			case NOTHING: {
				printTrace("Not closing " + itemId + " in " + mDictationSystemLabel
						+ " since it was already closed from " + mDictationSystemLabel + ".");
				break;
			}
			default :
				// Thrown for any action constant not handled above; it is not a RadWhereException,
				// so it propagates to the caller.
				throw new IllegalStateException("No information was saved regarding the state of the order in "
						+ mDictationSystemLabel + " " + itemId.getAccessionNumber());
			}
			// Success means no report is left open, whichever action ran.
			return !isReportOpenedInRadWhere();
		} catch (final RadWhereException e) {
			printException("Error closing order in RadWhere: " + itemId, e);
		}
		return false;
	}

	public RadWhereDictation getCurrentDictationInRadWhere() {
		return mRadWhere.getCurrentRadWhereDictation();
	}

	public boolean isReportOpenedInRadWhere() {
		return mRadWhere.isReportOpen();
	}

	/**
	 * Toggles the display of the RadWhere window and returns true if it is not
	 * minimized after toggling. Returns false otherwise.
	 */
	public boolean toggleShowHideRadWhere() throws RadWhereException {

		if (mRadWhere.isMinimized()) {
			mRadWhere.maximize();
		} else {
			mRadWhere.minimize();
		}

		return !mRadWhere.isMinimized();
	}

	public boolean isRadWhereOutOfSynch(final UniversalWorkflowItemId itemId) {
		final RadWhereDictation radWhereDictation = getCurrentDictationInRadWhere();
		// Out of sync means the current dictation shares no match with the item.
		return !radWhereDictation.isPartiallyMatching(itemId);
	}

	public boolean isRadWhereInSynchWith(final UniversalWorkflowItemId itemId) {
		return !isRadWhereOutOfSynch(itemId);
	}

	/**
	 * Returns true only when the current dictation ends up equal to the target. Example: target
	 * items [A, B, C] against current [A, B] are not equal but overlap, and 3 > 2, so the add
	 * branch runs with removeAll of the target against the current list. Equal sizes with
	 * different items go to the remove branch.
	 */
	public boolean updateAccessionNumbersForCurrentOrder(final RadWhereDictation orderInInfoView) {
		boolean atTarget = false;
		try {
            final List orderInInfoViewWorkflowItemIds = orderInInfoView.getItemIds();
            final RadWhereDictation currentRadWhereDictation = getCurrentDictationInRadWhere();
			final List currentRadWhereDictationWorkflowItemIds = currentRadWhereDictation.getItemIds();

			// Apache Commons compares element counts and ignores order.
			if (CollectionUtils.isEqualCollection(orderInInfoViewWorkflowItemIds, currentRadWhereDictationWorkflowItemIds)) {
				atTarget = true;
			} else if (orderInInfoView.isPartiallyMatching(currentRadWhereDictation)) {
                 if (orderInInfoViewWorkflowItemIds.size() > currentRadWhereDictationWorkflowItemIds.size()) {
					mRadWhere.addAccessionNumbers(removeAll(orderInInfoViewWorkflowItemIds, currentRadWhereDictationWorkflowItemIds));
				 } else {
					mRadWhere.removeAccessionNumbers(removeAll(currentRadWhereDictationWorkflowItemIds, orderInInfoViewWorkflowItemIds));
				}
				// Success is checked by fetching the dictation again rather than trusting the add
				// or remove return values.
				atTarget = getCurrentDictationInRadWhere().equals(orderInInfoView);
			} else {
				// Thrown inside the try, so it is logged below and the method returns false.
				throw new RadWhereException("Cannot update accession numbers to: "
						+ orderInInfoViewWorkflowItemIds + " for current dictation: "
						+ currentRadWhereDictationWorkflowItemIds + " because there are no matching items");
			}
		} catch (final RadWhereException e) {
			printException("Unexpected error while trying to update the accession numbers for the current order to: " + orderInInfoView, e);
		}
		return atTarget;
	}

	private void signReportInRadWhere(final UniversalWorkflowItemId itemId) throws RadWhereException {
		// If the system cannot be brought onto the item, nothing is signed and the report stays
		// open, so the caller returns false.
		if (!synchronizeRadWhereForSigning(itemId)) {
			printWarning("Unable to synchronize with " + mDictationSystemLabel + " for signing.");
			return;
		}
		try {
			// A sign that fails or reports false is only logged; it does not abort the close.
			if (!mRadWhere.closeReport(true)) {
				printWarning("report for: " + itemId + " not signed in " + mDictationSystemLabel);
			}
		} catch (final RadWhereException e) {
			printException("signing report: " + itemId + " failed in: " + mDictationSystemLabel, e);
		}
	}

	private boolean synchronizeRadWhereForSigning(final UniversalWorkflowItemId itemId) throws RadWhereException {
		if (isRadWhereOutOfSynch(itemId)) {
			printTrace("Trying to synch RadWhere with IV's current order: " + itemId);
			// Closes the mismatched report unsigned and reopens the target item; if the close
			// returns false, the final check below reports false.
			if (mRadWhere.closeReport(false)) {
				return mRadWhere.openReport(itemId);
			}
		}
		// Also the path when the system was already in step with the item.
		return isRadWhereInSynchWith(itemId);
	}

	private boolean openReportInternal(final UniversalWorkflowItemId itemId)
			throws RadWhereException {
		try {
			if (mRadWhere.openReport(itemId)) {
				return true;
			}
			printWarning("Unable to open report in RadWhere: " + itemId);
		} catch (final RadWhereException e) {
			printException("Unexpected error while trying to open: " + itemId, e);
		} finally {
			// Runs whether the open succeeded, returned false or threw, so the window is shown
			// even after a failed attempt.
			maximizeIfNeeded();
		}

		return false;
	}

    /**
     * Maximizes the RadWhere window if it should always be shown. A failure to
     * maximize is logged.
     */
    private void maximizeIfNeeded() throws RadWhereException {
		try {
			// Catching here keeps a maximize failure inside the finally from replacing the open
			// result.
			if (mAlwaysShowRadWhere) {
				mRadWhere.maximize();
			}
		} catch (final RadWhereException e) {
			printException("unable to maximize " + mDictationSystemLabel + "'s user interface", e);
		}
	}

	private boolean isOpenedInRadWhere(final UniversalWorkflowItemId itemId) {
		return getCurrentDictationInRadWhere().isPartiallyMatching(itemId);
	}

	/**
	 * Only {@link DictationSystemEnum#BIDIRECTIONAL_RADWHERE} and
	 * {@link DictationSystemEnum#POWERSCRIBE360} are supported.
	 */
	private static void checkDictationSystem(final DictationSystemFactoryDictationSystemEnum dictationSystem) {

		// Any other value, including null, is rejected.
		if ((dictationSystem != BIDIRECTIONAL_RADWHERE) && (dictationSystem != POWERSCRIBE360)) {
			throw new IllegalArgumentException("Cannot initialize RadWhere communication. Unknown dictation system type: " + dictationSystem);
		}
	}

}
