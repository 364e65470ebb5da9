/*
 * Switches the current dictation to the one belonging to a given workflow item, as a
 * WorkflowCallable. call does nothing if that item is already current. Otherwise it disables the
 * GUI, creates the item's dictation through DictationManager if none exists, suspends the current
 * dictation and makes the item's dictation current. It then resumes that dictation, or starts it
 * live if it was just created, and finally asks the manager to update the GUI. Any exception in
 * that sequence is logged and the GUI is disabled again, and call returns null on every path.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodDictationException;
import com.syrobex.rwl.integration.multimethodreporting.model.MultiMethodReportingDictation;

public final class SwitchDictationCallable implements WorkflowCallable {
    private final UniversalWorkflowItemId mUniversalItemId;
    private final DictationManager        mDictationManager;

    public SwitchDictationCallable( final DictationManager dictationManager, final UniversalWorkflowItemId universalWorkflowItemId ) {
        mDictationManager = dictationManager;
        mUniversalItemId  = universalWorkflowItemId;
    }

    public MultiMethodReportingDictation call() throws Exception {
        if ( MmrWorkflowManagerUtils.isCurrentDictation( mDictationManager, mUniversalItemId ) ) {
            DebugUtilities.printTrace( "setCurrent tried to change the order to the current order: " + mUniversalItemId +
                                       ". Doing nothing." );
            return null;
        }

        // The GUI is disabled before any dictation state changes. Only the success path reaches
        // updateGui afterwards.
        mDictationManager.disableGui();

        final boolean resume;
        try {

            final boolean wasCreated = ensureDictationExists( mUniversalItemId );

            //--- Only resume if the dictation was not just created.
            resume = !wasCreated;

            final MultiMethodReportingDictation dictation = mDictationManager.getDictation( mUniversalItemId );
            // This is thrown inside the try, so the catch below logs it and it never escapes call.
            if ( dictation == null ) {
                throw new IllegalStateException( "Dictation should exist at this point." );
            }

            // Suspending first means the previous dictation is paused while it is still the
            // current one, before setCurrentDictation replaces it.
            mDictationManager.suspendCurrentDictation();
            mDictationManager.setCurrentDictation( dictation );
            resumeOrStartLiveDictation( resume, dictation );
            mDictationManager.updateGui( mUniversalItemId );
        }
        catch ( final Exception e ) {
            DebugUtilities.printException( "Unexpected Exception.", e );
            mDictationManager.disableGui();
        }
        return null;
    }

    /**
     * A dictation that already existed is resumed, while a newly created one has nothing to resume
     * and is started live instead. A null dictation causes nothing to happen.
     */
    private static void resumeOrStartLiveDictation( final boolean resume, final MultiMethodReportingDictation dictation ) throws MultiMethodDictationException {
        if ( null != dictation ) {
            if ( resume ) {
                DebugUtilities.printTrace( "Resuming dictation " + dictation.getUniversalItemId() );
                dictation.resume();
                DebugUtilities.printTrace( "Dictation " + dictation.getUniversalItemId() + " resumed." );
            }
            else {
                DebugUtilities.printTrace( "Starting live dictation for " + dictation.getUniversalItemId() );
                dictation.startLive( true );
                DebugUtilities.printTrace( "Live dictation for " + dictation.getUniversalItemId() + " started, with external ID: " +
                                           dictation.getExternalId() );
            }
        }
    }

    /**
     * Returns true only when no dictation existed and the id was non-null, that is, only when
     * createDictation was called. A null id yields false without creating anything.
     */
    private boolean ensureDictationExists( final UniversalWorkflowItemId universalWorkflowItemId ) {
        boolean wasCreated = false;
        if ( mDictationManager.getDictation( universalWorkflowItemId ) == null ) {
            if ( universalWorkflowItemId != null ) {
                mDictationManager.createDictation( universalWorkflowItemId );
                wasCreated = true;
            }
        }
        return wasCreated;
    }
}
