/*
 * Each link call is forwarded to whichever linker is current, and that linker is replaced only
 * from the listener. The listener is built in the constructor but registered with the tracker in
 * init, so no linker switch happens before init. On each dictation system change the system is
 * flagged for order linking, then asked for a linker built from the root preferences and the
 * dialog parent.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.base.Preconditions;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.DictationSystem;
import com.syrobex.rwl.dictation.DictationSystemManagerListener;
import com.syrobex.rwl.dictation.DictationSystemManagerTracker;
import com.syrobex.worklist.integration.OrderId;

import java.awt.Component;

/**
 * Starts with the identity linker and switches to the linker of each newly announced dictation
 * system.
 */
public class DefaultOrderLinkingManager implements OrderLinkingManager {

    private final PreferenceNodeInterface mRootPreferences;
    private final DictationSystemManagerListener mDictationSystemManagerListener;

    private OrderLinker mCurrentOrderLinker = OrderLinker.IDENTITY;
    private boolean mIsInitialized = false;
    /**
     * Null until init. Because the listener is registered in init after this is set, every linker
     * it creates receives the parent given there.
     */
    private Component mDialogParent;

    public DefaultOrderLinkingManager(PreferenceNodeInterface rootPreferences) {
        mRootPreferences = rootPreferences;
        mDictationSystemManagerListener = createDictationSystemManagerListener();
    }

    /**
     * Until a dictation system change arrives, this goes to OrderLinker.IDENTITY.
     */
    public LinkedOrders link(OrderId leadingOrderId) {
        return mCurrentOrderLinker.link(leadingOrderId);
    }

    public boolean isIdentityLinker() {
        return mCurrentOrderLinker.isIdentityLinker();
    }

    public void init(DictationSystemManagerTracker dictationSystemManagerTracker, Component dialogParent) {
        // init may be called only once. A second call throws IllegalStateException.
        Preconditions.checkState(!mIsInitialized);
        mIsInitialized = true;
        mDialogParent = dialogParent;

        dictationSystemManagerTracker.addDictationSystemManagerListener(mDictationSystemManagerListener);
    }

    private void setOrderLinker(OrderLinker orderLinker) {
        mCurrentOrderLinker = orderLinker;
    }

    private DictationSystemManagerListener createDictationSystemManagerListener() {
        return new DictationSystemManagerListener() {
            @Override
            public void dictationSystemChanged(DictationSystem dictationSystem) {
                dictationSystem.flagOrderLinkingEnabled();
                // A later change replaces this linker, so the latest announced system wins.
                setOrderLinker(dictationSystem.createOrderLinker(mRootPreferences, mDialogParent));
            }
        };
    }
}
