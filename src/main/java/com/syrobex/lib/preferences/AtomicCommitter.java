/*
 * Defines the hook for running a group of preference writes as one commit, with a default that
 * simply runs the work.
 */
package com.syrobex.lib.preferences;

public interface AtomicCommitter {
    
    /**
     * Runs the runnable at once on the calling thread, and anything it throws propagates; nothing
     * is grouped or rolled back.
     */
    public static AtomicCommitter TRIVIAL_COMMITER = new AtomicCommitter() {
        public void runAtomicCommit(Runnable runnable) {
            runnable.run();
        }
    };
    
    public static AtomicCommitter TEST_COMMITER = TRIVIAL_COMMITER;
    
    void runAtomicCommit(java.lang.Runnable runnable);

}
