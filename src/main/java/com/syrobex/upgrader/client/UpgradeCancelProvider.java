package com.syrobex.upgrader.client;

import com.syrobex.upgrader.client.exception.UpgradeCancelledException;

/**
 * Interface for classes that will provide the capacity to check whether or not the user of an upgrader has cancelled
 * the current upgrade-process.
 */
public interface UpgradeCancelProvider {
    /**
     * Null Object.
     */
    UpgradeCancelProvider EMPTY_CANCEL_PROVIDER = new UpgradeCancelProvider() {

        // Never throws, so work guarded by this provider always runs to completion.
        @Override
        public void checkCancelled() throws UpgradeCancelledException {
        }

        @Override
        public boolean isCancelled() {
            // Always false; use this provider where no cancellation is possible instead of passing
            // null.
            return false;
        }

    };

    /**
     * Checks for user's cancellation of an in-progress upgrade.
     *
     * @throws UpgradeCancelledException when the user has already requested for the upgrade to be stopped.
     */
    void checkCancelled()
        throws UpgradeCancelledException;

    /**
     * @return true if the upgrade has been cancelled.
     */
    boolean isCancelled();
}
