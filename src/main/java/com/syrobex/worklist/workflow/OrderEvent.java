package com.syrobex.worklist.workflow;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugManager;

/**
 * Immutable apart from what the referenced objects do; the id is never null and the patient name
 * never null.
 */
public class OrderEvent {
	private final UniversalWorkflowItemId mId;
	private final WorklistLoadType mLoadType;
	private final boolean mIsAdjusting;
	private final WorklistLockingErrorHandler mWorklistLockErrorHandler;
	private final OrderClosingTabListener mOrderCloseTabListener;
	private final String mPatientName;

	/**
	 * @param isAdjusting:
	 *            True while double click on the worklist is occurring; not used for anything when applied to
	 *            OrderClosed
	 */
	public OrderEvent(UniversalWorkflowItemId id, boolean isAdjusting) {
		// Short form with no load type, handlers or patient name; getters for those return null,
		// and the name is empty.
		this(id, null, isAdjusting, null, null, "");
	}

	/**
	 * @param id
	 * @param loadType
	 * @param isAdjusting
	 * @param worklistLockErrorHandler
	 *            catches the error returned by the viewer
	 * @param orderCloseTabListener
	 *            listens for the order tab which the tab server signals as ready to close
	 * @param patientName
	 */
	public OrderEvent(final UniversalWorkflowItemId id, final WorklistLoadType loadType, final boolean isAdjusting,
			final WorklistLockingErrorHandler worklistLockErrorHandler, final OrderClosingTabListener orderCloseTabListener,
			final String patientName) {

		// Checked first so that no event exists without an id; toString and the getters rely on
		// it.
		if (id == null) {
			throw new IllegalArgumentException("UniversalWorkflowItemId cannot be null !");
		}

		mId = id;
		// May be null; getLoadType documents null as allowed.
		mLoadType = loadType;
		mIsAdjusting = isAdjusting;
		// The handler and listener may be null; callers should fall back to the NULL_INSTANCE
		// constants.
		mWorklistLockErrorHandler = worklistLockErrorHandler;
		mOrderCloseTabListener = orderCloseTabListener;
		// A null name is logged with a stack trace but not rejected; it is replaced by an empty
		// string so getPatientName never returns null.
		if (patientName == null) {
			DebugManager.getDefault().printException(
					"patientName shouldn't be null. Correcting this error and continuing as normal. Also printing a stack trace.",
					new NullPointerException("patientName should not be null"));
			mPatientName = "";
		} else {
			mPatientName = patientName;
		}
	}

	/**
	 * @return the callback that can be used to user error
	 */
	public WorklistLockingErrorHandler getWorklistLockErrorHandler() {
		return mWorklistLockErrorHandler;
	}

	/**
	 * @return the listener to use when order closes
	 */
	public OrderClosingTabListener getOrderClosingTabListener() {
		return mOrderCloseTabListener;
	}

	/**
	 * Used by both order loaded and order closed
	 * 
	 * @return True while double click on the worklist is occurring; not used for anything when applied to OrderClosed
	 */
	public boolean isAdjusting() {
		return mIsAdjusting;
	}

	/**
	 * Used in both order loaded and order closed
	 * 
	 * @return returns the UniversalId of the order that is loaded. Mainly this is used to match into an order on the
	 *         worklist so it can be brought back into focus if need be. In addition it should be used to pass back
	 *         callbacks to the mediator when the open/close order operation succeeds
	 */
	public UniversalWorkflowItemId getLoadedItemId() {
		return mId;
	}

	/**
	 * Used in both order loaded and order closed (but currently not in order closed, we leave this to the next iteration)
	 * the viewer needs to know what type of loading they need to do so that the tab label can update the icon and
	 * splitpane configuration can be properly set.
	 * 
	 * @return the loadType. can be null.
	 */
	public WorklistLoadType getLoadType() {
		return mLoadType;
	}

	public String getPatientName() {
		return mPatientName;
	}

	@Override
	public String toString() {
		// mId is never null after construction, so this cannot throw; loadType prints as its
		// display name, or "null".
		return mId.toString() + " isAdjusting[" + mIsAdjusting + "] loadType[" + mLoadType + "]";
	}
}
