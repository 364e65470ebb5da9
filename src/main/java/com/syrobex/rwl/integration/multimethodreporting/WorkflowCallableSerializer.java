/*
 * Submits workflow callables through CallableUtilities.execute to a BoundedExecutor created with a
 * bound of 1, wrapping each in a CurrentDictationCallable that receives this serializer. It
 * records each task's controller together with its type and id. cleanCurrentDictationCallableList
 * later prunes that record on the event dispatch thread: it cancels the older members of each run
 * of consecutive coalescable entries and drops entries whose tasks are done or cancelled. Every
 * access to the record list happens inside a synchronized method of this instance.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.rwl.integration.multimethodreporting.WorkflowCallableInfo.Type;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkflowCallableSerializer {
    /**
     * WorkflowCallableInfo entries in submission order. add only appends to it, and only
     * cleanCurrentDictationCallableList removes entries.
     */
    private final List     mWorkflowCallableInfos;
    private final Executor mExecutor;

    public WorkflowCallableSerializer() {
        mWorkflowCallableInfos = new ArrayList();

        // Runs the callables one at a time
        mExecutor = new BoundedExecutor( 1 );
    }

    public synchronized TaskController add( final WorkflowCallable workflowCallable ) {
        return add( workflowCallable, Type.NORMAL, null );
    }

    public synchronized TaskController addCoalescable( final WorkflowCallable workflowCallable ) {
        return add( workflowCallable, Type.COALESCE, null );
    }

    public synchronized TaskController add( final WorkflowCallable workflowCallable, final Type type, final Object id ) {
        // CallableUtilities.execute receives the wrapped callable with a CallAdapter, the
        // event-thread invoker and the shared executor. The controller it returns is both recorded
        // and handed back to the caller.
        final TaskController taskController = CallableUtilities.execute( new CurrentDictationCallable( this ) {
            public Object callSpi() throws Exception {
                return workflowCallable.call();
            }
        }, new CallAdapter(), Invoker.EVENT_THREAD_INVOKER, mExecutor );

        mWorkflowCallableInfos.add( new WorkflowCallableInfo( type, id, taskController ) );
        return taskController;
    }

    public synchronized void cleanCurrentDictationCallableList() {
        // Must be called on the event dispatch thread, which is checked before any entry is
        // touched.
        EventQueueUtilities.ensureEventDispatcherThread();
        DebugManager.getDefault().printDebug( "============= Start a cancel =============" );

        DebugManager.getDefault().printDebug( "original: " + mWorkflowCallableInfos );
        // cancel all but the last of each run of coalescable callables
        final List coalesced = coalesce( mWorkflowCallableInfos );
        DebugManager.getDefault().printDebug( "discard: " + coalesced );

        // Remove done or cancelled callables.
        final List done = cleanDone( new ArrayList( coalesced ) );
        DebugManager.getDefault().printDebug( "done: " + done );

        mWorkflowCallableInfos.clear();
        mWorkflowCallableInfos.addAll( done );
        DebugManager.getDefault().printDebug( "Done with cancel" );
    }

    // Iterate backwards (newest first) so only the last of consecutive coalescable nodes is kept
    private static List coalesce( final List original ) {
        final List result = new ArrayList();

        boolean prevCoalescable = false;
        // Example: oldest to newest N1, C1, C2, N2, C3, C4 is walked as C4 kept, C3 cancelled, N2
        // kept, C2 kept, C1 cancelled, N1 kept, giving N1, C2, N2, C4 after the reversal. Finished
        // entries take part too, so a done newest coalescable entry still causes the older ones
        // next to it to be cancelled.
        for ( int i = original.size() - 1; i >= 0; i-- ) {
            final WorkflowCallableInfo info = (WorkflowCallableInfo)original.get( i );
            if ( info.getType() != Type.COALESCE ) {
                result.add( info );
                prevCoalescable = false;
            }
            else {
                if ( prevCoalescable ) {
                    info.getTaskController().cancel();
                }
                else {
                    result.add( info );
                }
                prevCoalescable = true;
            }
        }

        // Restores oldest-first order after the backwards walk.
        Collections.reverse( result );
        return result;
    }

    private static List cleanDone( final List workflowCallableInfos ) {
        final List result = new ArrayList();

        for ( int i = 0; i < workflowCallableInfos.size(); i++ ) {
            final WorkflowCallableInfo info = (WorkflowCallableInfo)workflowCallableInfos.get( i );
            DebugManager.getDefault().printDebug( info + " done? " + info.getTaskController().isDone() + ", cancelled? " +
                                                  info.getTaskController().isCancelled() );

            // Entries cancelled by coalesce never reach this list, so this pass removes tasks that
            // finished, or were cancelled through their controllers elsewhere.
            if ( !info.getTaskController().isDone() && !info.getTaskController().isCancelled() ) {
                result.add( info );
            }
        }

        return result;
    }
}
